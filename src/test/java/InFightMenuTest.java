/*
 * Opens the in-fight menu and uses each entry in turn: resume, settings, help, new game and exit.
 * RoundsTest reuses openMenu and openSettingsAndBack, so both leave the game in the in-fight menu,
 * state 9.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class InFightMenuTest extends GameTest {

    public static void openMenu() {
        press(CONFIRM);
        waitFor("the in-fight menu", () -> FightCanvas.screenState == 9);
    }

    public static void openSettingsAndBack() {
        press(DOWN);
        press(DOWN);
        press(CONFIRM);
        waitFor("settings", () -> FightCanvas.screenState == 4);
        // BACK from settings opened here goes to the in-fight menu, not to the main menu.
        press(BACK);
        waitFor("the in-fight menu", () -> FightCanvas.screenState == 9);
    }

    @Test
    public void resumeSettingsHelpNewGameAndExit() {
        fight();
        openMenu();
        press(CONFIRM);
        waitFor("the fight again", () -> FightCanvas.screenState == 8);
        openMenu();
        openSettingsAndBack();
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM8);
        press(CONFIRM);
        waitFor("help", () -> FightCanvas.screenState == 5);
        press(CONFIRM);
        press(CONFIRM);
        press(CONFIRM);
        // After three CONFIRMs help is on its last page, where BACK leaves help.
        press(BACK);
        waitFor("the in-fight menu", () -> FightCanvas.screenState == 9);
        press(DOWN);
        press(CONFIRM);
        // New game passes through state 11 before character select.
        waitFor("character select", () -> FightCanvas.screenState == 11);
        waitFor("character select", () -> FightCanvas.screenState == 6 && canvas.playerChoice == 0);
        press(CONFIRM);
        waitFor("the fight", () -> FightCanvas.screenState == 8);
        openMenu();
        press(UP);
        press(CONFIRM);
        waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
