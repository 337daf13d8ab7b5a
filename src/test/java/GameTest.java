import static org.junit.Assert.fail;

import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts ChangeFight in MicroEmulator's headless runner, once for each test class's JVM. */
public abstract class GameTest {

    /**
     * Key codes as the game reads them for the soft keys and the direction pad; numeric keys use
     * the Canvas constants.
     */
    public static final int CONFIRM = -21;
    public static final int BACK = -22;
    public static final int UP = -1;
    public static final int DOWN = -6;
    public static final int LEFT = -2;
    public static final int RIGHT = -5;

    public static FightCanvas canvas;

    @BeforeClass
    public static void start() {
        // With the system class loader, the FightCanvas statics the game writes are the ones these
        // tests read.
        Headless.main(new String[] { "--usesystemclassloader", "--device", "device/device.xml", "ChangeFight" });
        // The MIDlet sets its canvas after start-up, so wait for it before casting.
        waitFor("the canvas", () -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
        canvas = (FightCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /**
     * Polls every 5 ms for up to 30 s; the condition runs on each poll and may press keys itself.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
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

    /** Presses a key in the game's own codes, and releases it a few frames after the game took it. */
    public static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        // The game clears each flag when it takes the key. In a fight, left and right stay set
        // while held, so they are not waited on there.
        waitFor("the key taken", () -> !FightCanvas.selectPressed && !FightCanvas.pausePressed
                && !FightCanvas.centerPressed && !FightCanvas.upPressed && !FightCanvas.downPressed
                && (FightCanvas.screenState == 8 || !FightCanvas.leftPressed && !FightCanvas.rightPressed));
        sleep(200);
        canvas.keyReleased(keyCode);
    }

    /** From the main menu, the first fighter against a CPU chosen by a seeded random, past the countdown. */
    public static void fight() {
        waitFor("the main menu", () -> FightCanvas.screenState == 2);
        press(CONFIRM);
        waitFor("character select", () -> FightCanvas.screenState == 6 && canvas.playerChoice == 0);
        // Seeded just before the pick, with the cursor on fighter 0, so the CPU fighter and the
        // fight repeat on every run.
        canvas.random = new Random(7);
        press(CONFIRM);
        waitFor("the fight", () -> FightCanvas.screenState == 8 && canvas.frameCount > 15);
    }
}
