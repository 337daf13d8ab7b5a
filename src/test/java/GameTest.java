import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts ChangeFight in MicroEmulator's headless runner, once for each test class's JVM. */
public abstract class GameTest {

    public static FightCanvas canvas;

    @BeforeClass
    public static void start() {
        Headless.main(new String[] { "--usesystemclassloader", "--device", "device/device.xml", "ChangeFight" });
        waitFor("the canvas", () -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
        canvas = (FightCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(5);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses and releases a key in the game's own codes, held for a few frames. */
    public static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        sleep(300);
        canvas.keyReleased(keyCode);
    }
}
