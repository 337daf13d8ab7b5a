/*
 * Plays one fight with the keys: walking, the LEFT and RIGHT codes, a jump, a punch at the CPU and
 * two moves that cost power. For each powered move it first checks that one point too little power
 * starts nothing and leaves the meter alone, then starts the move through startMove.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FightTest extends GameTest {

    /** Presses a key as soon as the player stands, until the move it starts is seen. */
    public static void startMove(String what, int keyCode, int powerMeter, int actionState) {
        // Retries because a single tap may not be taken by the game. Each try waits for the
        // standing state and sets powerMeter again.
        waitFor(what, () -> {
            waitFor("the player standing", () -> canvas.actionState[0] == 0);
            canvas.powerMeter = powerMeter;
            canvas.keyPressed(keyCode);
            canvas.keyReleased(keyCode);
            return canvas.actionState[0] == actionState;
        });
    }

    @Test
    public void walkJumpPunchAndPoweredMoves() {
        fight();
        canvas.keyPressed(Canvas.KEY_NUM6);
        sleep(300);
        canvas.keyReleased(Canvas.KEY_NUM6);
        assertTrue(canvas.posX[0] > 60);
        for (int keyCode : new int[] { LEFT, RIGHT }) {
            canvas.keyPressed(keyCode);
            waitFor("the walk", () -> canvas.moveDirection != 0);
            canvas.keyReleased(keyCode);
            waitFor("the player standing after the walk", () -> canvas.actionState[0] == 0
                    && canvas.moveDirection == 0 && !FightCanvas.leftPressed && !FightCanvas.rightPressed);
        }

        waitFor("a jump", () -> {
            if (canvas.actionState[0] == 0) {
                press(Canvas.KEY_NUM2);
            }
            return canvas.posY[0] < 150 && (canvas.actionState[0] == 4 || canvas.actionState[0] == 5);
        });
        // A posY of 150 is taken as back on the ground.
        waitFor("the landing", () -> canvas.posY[0] == 150);

        waitFor("the CPU close", () -> Math.abs(canvas.posX[0] - canvas.posX[1]) < 20);
        waitFor("the punch to land or be guarded", () -> {
            press(Canvas.KEY_POUND);
            // The CPU's health is 47 in a fresh round, so any drop means a hit. CPU states 30 or
            // 31 count as the punch being guarded.
            return canvas.cpuHealth < 47 || canvas.actionState[1] == 30 || canvas.actionState[1] == 31;
        });

        // Each row holds the key, the power cost and the action state the move enters.
        for (int[] move : new int[][] { { Canvas.KEY_NUM8, 8, 24 }, { Canvas.KEY_NUM0, 38, 13 } }) {
            waitFor("the player standing", () -> canvas.actionState[0] == 0);
            canvas.powerMeter = move[1] - 1;
            canvas.keyPressed(move[0]);
            canvas.keyReleased(move[0]);
            assertNotEquals(move[2], canvas.actionState[0]);
            assertEquals(move[1] - 1, canvas.powerMeter);
            startMove("the move", move[0], move[1] + 2, move[2]);
            // Starting from cost plus 2, the 8-cost move leaves 10 - 8 = 2, while the 38-cost move
            // takes the meter from 40 to 0.
            assertEquals(move[2] == 24 ? 2 : 0, canvas.powerMeter);
        }
    }
}
