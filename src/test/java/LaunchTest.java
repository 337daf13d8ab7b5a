/*
 * Checks that the logo screen comes before the main menu, and that the menu, cursor and player
 * icon images get loaded.
 */
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class LaunchTest extends GameTest {

    @Test
    public void logoThenMainMenu() {
        waitFor("logo", () -> FightCanvas.screenState == 1);
        waitFor("main menu", () -> FightCanvas.screenState == 2);
        waitFor("menu images", () -> canvas.menuImage != null && canvas.cursorImages[3] != null);
        assertNotNull(canvas.playerIcons[2]);
    }
}
