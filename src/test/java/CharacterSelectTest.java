/*
 * Goes from the main menu through loading into character select, and checks that the cursor wraps
 * both ways with the directional codes and the 4 and 6 keys. It then confirms fighter 1 and checks
 * that the CPU got a different fighter.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CharacterSelectTest extends GameTest {

    @Test
    public void chosenFighterMeetsAnotherCpuFighter() {
        waitFor("the main menu", () -> FightCanvas.screenState == 2);
        press(CONFIRM);
        waitFor("loading", () -> FightCanvas.screenState == 11);
        waitFor("character select", () -> FightCanvas.screenState == 6);
        press(LEFT);
        assertEquals(3, FightCanvas.menuIndex);
        press(Canvas.KEY_NUM4);
        assertEquals(2, FightCanvas.menuIndex);
        // From entry 2, RIGHT gives 3 and KEY_NUM6 wraps forward to 0.
        press(RIGHT);
        press(Canvas.KEY_NUM6);
        assertEquals(0, FightCanvas.menuIndex);
        press(RIGHT);
        assertEquals(1, FightCanvas.menuIndex);
        press(CONFIRM);
        waitFor("loading the fight", () -> FightCanvas.screenState == 7);
        waitFor("the fight", () -> FightCanvas.screenState == 8);
        assertEquals(1, canvas.fighterType[0]);
        assertEquals(canvas.cpuChoice, canvas.fighterType[1]);
        assertNotEquals(1, canvas.cpuChoice);
    }
}
