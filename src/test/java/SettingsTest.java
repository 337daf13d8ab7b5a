/*
 * Opens settings from the second main-menu entry and checks that music starts on and that each
 * CONFIRM flips it. BACK then returns to the main menu.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest extends GameTest {

    @Test
    public void confirmTogglesMusicAndBackReturnsToMainMenu() {
        waitFor("the main menu", () -> FightCanvas.screenState == 2);
        press(DOWN);
        press(CONFIRM);
        waitFor("settings", () -> FightCanvas.screenState == 4);
        assertTrue(FightCanvas.musicOn[0]);
        press(CONFIRM);
        assertFalse(FightCanvas.musicOn[0]);
        press(CONFIRM);
        assertTrue(FightCanvas.musicOn[0]);
        press(BACK);
        waitFor("the main menu", () -> FightCanvas.screenState == 2);
    }
}
