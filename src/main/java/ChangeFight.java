import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class ChangeFight extends MIDlet {

    public FightCanvas canvas;

    public final void startApp() {
        // Built only on the first start, so a later startApp after a pause reuses the same canvas.
        if (canvas == null) {
            canvas = new FightCanvas(Display.getDisplay(this), this);
        }
        // Runs on every start, which shows the canvas again after a resume.
        Display.getDisplay(this).setCurrent(canvas);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }
}
