/*
 * Checks that the right soft key pauses and resumes a fight, with frameCount holding still while
 * paused. Showing another screen pauses the fight as well.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest extends GameTest {

    @Test
    public void rightSoftKeyPausesAndResumesAndHidingPauses() {
        fight();
        press(BACK);
        assertTrue(canvas.paused);
        int frame = canvas.frameCount;
        sleep(500);
        assertEquals(frame, canvas.frameCount);
        press(BACK);
        waitFor("the fight going on", () -> !canvas.paused && canvas.frameCount > frame);
        // Making a Form current takes the canvas off the display.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).setCurrent(new Form("other"));
        waitFor("the pause on hiding", () -> canvas.paused);
    }
}
