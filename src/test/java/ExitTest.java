/*
 * Checks that UP on the main menu wraps to the last entry, and that confirming it hands control
 * back to MicroEmulator's launcher.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class ExitTest extends GameTest {

    @Test
    public void lastMainMenuEntryEndsTheMidlet() {
        waitFor("the main menu", () -> FightCanvas.screenState == 2);
        press(UP);
        press(CONFIRM);
        waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
