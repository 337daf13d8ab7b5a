/*
 * Wins two stages by setting the CPU's health to zero, and loses a match by pushing playerHealthX
 * to 76. Checks round resets, the stage-2 CPU and where the game goes afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoundsTest extends GameTest {

    public static void knockOutCpu() {
        canvas.cpuHealth = 0;
        waitFor("the round won", () -> FightCanvas.p1Won[0]);
    }

    @Test
    public void winningTwoStagesReturnsToMainMenu() {
        fight();
        knockOutCpu();
        // A new round restores 47 and 29 and restarts the countdown, so frameCount is back at 15
        // or less.
        assertEquals(47, canvas.cpuHealth);
        assertEquals(29, canvas.playerHealthX);
        assertTrue(canvas.frameCount <= 15);
        waitFor("the next round", () -> canvas.frameCount > 15);
        // Fighter types 0, 1 and 2 add up to 3, so with 0 against 1 the third is 2, the one not
        // yet used.
        int third = 3 - canvas.fighterType[0] - canvas.fighterType[1];
        canvas.cpuHealth = 0;
        waitFor("loading stage 2", () -> FightCanvas.screenState == 10);
        waitFor("stage 2", () -> FightCanvas.screenState == 8 && canvas.frameCount > 15);
        assertEquals(2, canvas.phase);
        assertEquals(third, canvas.fighterType[1]);
        assertEquals(third, canvas.cpuChoice);
        // With the player now on the CPU's right, the CPU must turn to face it before the
        // knockout.
        canvas.posX[0] = 140;
        canvas.posX[1] = 60;
        waitFor("the CPU facing the player", () -> !canvas.facingLeft[1]);
        knockOutCpu();
        waitFor("the next round", () -> canvas.frameCount > 15);
        canvas.cpuHealth = 0;
        waitFor("the main menu", () -> FightCanvas.screenState == 2);
    }

    @Test
    public void losingTwoRoundsEndsTheMatch() {
        fight();
        InFightMenuTest.openMenu();
        InFightMenuTest.openSettingsAndBack();
        press(CONFIRM);
        waitFor("the fight again", () -> FightCanvas.screenState == 8);
        canvas.playerHealthX = 76;
        waitFor("the round lost", () -> canvas.p2Won[0]);
        waitFor("the next round", () -> canvas.frameCount > 15);
        canvas.playerHealthX = 76;
        waitFor("the match lost", () -> canvas.p2Won[1]);
        waitFor("the main menu", () -> FightCanvas.screenState == 2);
        press(DOWN);
        press(CONFIRM);
        waitFor("settings", () -> FightCanvas.screenState == 4);
        // Settings was visited from the in-fight menu earlier, yet BACK must now lead to the main
        // menu.
        press(BACK);
        waitFor("leaving settings", () -> FightCanvas.screenState != 4);
        assertEquals(2, FightCanvas.screenState);
    }
}
