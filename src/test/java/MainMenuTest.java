/*
 * Moves the main-menu cursor both ways across four entries, checking that it wraps, then opens
 * settings from entry 1.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MainMenuTest extends GameTest {

    public void assertEntry(int index) {
        assertEquals(index, FightCanvas.menuIndex);
        // The cursor is 28 plus 20 per entry, so entry 3 sits at 88.
        assertEquals(28 + 20 * index, canvas.menuCursorY);
    }

    @Test
    public void cursorWrapsAndConfirmOpensTheEntry() {
        waitFor("the main menu", () -> FightCanvas.screenState == 2);
        press(UP);
        assertEntry(3);
        press(Canvas.KEY_NUM8);
        assertEntry(0);
        press(DOWN);
        assertEntry(1);
        press(DOWN);
        press(DOWN);
        assertEntry(3);
        press(DOWN);
        assertEntry(0);
        press(DOWN);
        // KEY_NUM2 undoes the DOWN before it, so the next DOWN lands on 1.
        press(Canvas.KEY_NUM2);
        press(DOWN);
        assertEntry(1);
        press(CONFIRM);
        waitFor("settings", () -> FightCanvas.screenState == 4);
    }
}
