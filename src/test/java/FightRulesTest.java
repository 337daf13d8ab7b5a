/*
 * Runs one fight that all three tests share, and checks guarding, judging on time-out and the
 * qigong projectile. JUnit runs superclass class setup first, so startFight runs after GameTest's
 * launch. Each test first waits until the countdown is over and both fighters are idle, so a round
 * ended by an earlier test has restarted by then.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class FightRulesTest extends GameTest {

    @BeforeClass
    public static void startFight() {
        fight();
    }

    public static void waitRoundStarted() {
        waitFor("the round going", () -> canvas.frameCount > 15 && canvas.actionState[0] == 0
                && (canvas.actionState[1] == 0 || canvas.actionState[1] == 1));
    }

    @Test
    public void holdingBackGuardsTheCpuAttack() {
        waitRoundStarted();
        int health = canvas.playerHealthX;
        canvas.keyPressed(Canvas.KEY_NUM4);
        waitFor("a guard", () -> canvas.actionState[0] == 30);
        canvas.keyReleased(Canvas.KEY_NUM4);
        assertEquals(health, canvas.playerHealthX);
    }

    @Test
    public void timeOutGivesTheRoundToTheMoreLife() {
        waitRoundStarted();
        // A fresh round gives the CPU 47 (see RoundsTest), so at 40 the CPU is behind when the
        // timer runs out.
        canvas.cpuHealth = 40;
        canvas.timeLeft = 1;
        waitFor("the round won on time", () -> FightCanvas.p1Won[0]);
        waitRoundStarted();
        canvas.playerHealthX = 40;
        canvas.timeLeft = 1;
        waitFor("the round lost on time", () -> canvas.p2Won[0]);
    }

    @Test
    public void qigongProjectileReachesTheCpu() {
        // Repeats whole attempts until one hurts the CPU by exactly 6. An attempt ends early once
        // the player leaves states 24 and 25.
        waitFor("the projectile to hurt the CPU", () -> {
            waitRoundStarted();
            int health = canvas.cpuHealth;
            canvas.posX[0] = 40;
            canvas.posX[1] = 100;
            canvas.powerMeter = 8;
            canvas.keyPressed(Canvas.KEY_NUM8);
            canvas.keyReleased(Canvas.KEY_NUM8);
            waitFor("the qigong over", () -> canvas.cpuHealth <= health - 6
                    || canvas.actionState[0] != 24 && canvas.actionState[0] != 25);
            return canvas.cpuHealth == health - 6;
        });
    }
}
