/*
 * MIDlet entry point: it builds one GameScreen when constructed, shows it on start, and on destroy
 * clears the display and reports itself destroyed. The static instance field exposes the running
 * MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class PatternManMIDlet extends MIDlet {
    public static PatternManMIDlet instance;

    private GameScreen screen;
    public Display display;

    public PatternManMIDlet() {
        instance = this;
        this.display = Display.getDisplay(this);
        this.screen = new GameScreen();
    }

    public final void startApp() throws MIDletStateChangeException {
        this.display.setCurrent(this.screen);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        this.display.setCurrent(null);
        this.notifyDestroyed();
    }
}
