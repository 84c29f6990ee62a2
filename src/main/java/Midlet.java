/*
 * Launches the game by showing a GomokuCanvas and starting its thread once; pause and destroy do
 * nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {

    private GomokuCanvas canvas = null;
    public void startApp() {
        // startApp can run again after a pause, so this check keeps one canvas and thread.
        if (canvas == null) {
            canvas = new GomokuCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startThread();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
