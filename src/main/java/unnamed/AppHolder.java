package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. The screen reaches it through the static fields: instance is this
 * MIDlet, canvas the GameScreen it shows.
 */
public class AppHolder extends MIDlet {
    public static Object instance;
    public static Object canvas;

    protected void startApp() {
        if (instance != this) {
            instance = this;
            canvas = new GameScreen();
        }
        // The phone resumes a paused MIDlet with startApp too. Showing the canvas that is already
        // current would make MicroEmulator hide it again after showing it, which pauses the game.
        if (Display.getDisplay(this).getCurrent() != canvas) {
            Display.getDisplay(this).setCurrent((GameScreen) canvas);
        }
        ((GameScreen) canvas).start2();
    }

    protected void pauseApp() {
        ((GameScreen) canvas).pauseGame();
    }

    protected void destroyApp(boolean unconditional) {
        ((GameScreen) canvas).stopThread(unconditional);
    }
}
