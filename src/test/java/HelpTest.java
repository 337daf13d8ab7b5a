/*
 * Opens help from the third main-menu entry and pages with CONFIRM, KEY_NUM5, UP and BACK,
 * checking the page index after each step.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HelpTest extends GameTest {

    @Test
    public void pagesForwardToAboutAndBack() {
        waitFor("the main menu", () -> FightCanvas.screenState == 2);
        press(DOWN);
        press(DOWN);
        press(CONFIRM);
        waitFor("help", () -> FightCanvas.screenState == 5);
        press(UP);
        assertEquals(0, FightCanvas.pageIndex);
        press(CONFIRM);
        press(Canvas.KEY_NUM5);
        assertEquals(2, FightCanvas.pageIndex);
        press(CONFIRM);
        press(CONFIRM);
        assertEquals(3, FightCanvas.pageIndex);
        press(UP);
        assertEquals(2, FightCanvas.pageIndex);
        // On page 2, BACK is expected to move on to page 3, and BACK on page 3 returns to the main
        // menu.
        press(BACK);
        assertEquals(3, FightCanvas.pageIndex);
        press(BACK);
        waitFor("the main menu", () -> FightCanvas.screenState == 2);
    }
}
