/*
 * Checks that the background music starts in a fight and stops in the in-fight menu. It also stays
 * stopped after resuming once musicOn[0] is cleared.
 */
import static org.junit.Assert.assertNotEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest extends GameTest {

    @Test
    public void musicPlaysOnlyInAFightWithMusicOn() {
        fight();
        waitFor("the music", () -> canvas.bgMusic.getState() == Player.STARTED);
        press(CONFIRM);
        waitFor("the in-fight menu", () -> FightCanvas.screenState == 9);
        // The 300 ms wait gives the game time to stop the player.
        sleep(300);
        assertNotEquals(Player.STARTED, canvas.bgMusic.getState());
        FightCanvas.musicOn[0] = false;
        press(CONFIRM);
        waitFor("the fight again", () -> FightCanvas.screenState == 8);
        sleep(300);
        assertNotEquals(Player.STARTED, canvas.bgMusic.getState());
    }
}
