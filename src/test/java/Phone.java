import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts Midlet in MicroEmulator headless with the handset descriptor, presses keys
 * through the emulator's display and reads the canvas's fields.
 */
public final class Phone {
    public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, SOFT_LEFT = -21, SOFT_RIGHT = -22;
    public static final int KEY_1 = 49, KEY_2 = 50, KEY_5 = 53;

    public static GomokuCanvas canvas;

    private Phone() {
    }

    /** Starts the MIDlet as the host does and waits for the carrier screen. */
    public static GomokuCanvas start() throws Exception {
        Headless.main(new String[] {"--device", "device/handset.xml", "--appclassloader", "system", "Midlet"});
        long end = System.currentTimeMillis() + 10000;
        while (!(display().getCurrent() instanceof GomokuCanvas)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the canvas is not shown");
            }
            Thread.sleep(20);
        }
        canvas = (GomokuCanvas) display().getCurrent();
        waitScreen(12345, 30000);
        return canvas;
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, then waits until the emulator's event thread has handled it. */
    public static void press(int... keys) throws Exception {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
            final CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("key " + key + " was not handled");
            }
        }
    }

    public static int screen() throws Exception {
        return ((Integer) get("screen")).intValue();
    }

    public static void waitScreen(int screen, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (screen() != screen) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + screen() + " instead of " + screen);
            }
            Thread.sleep(20);
        }
    }

    public static Object get(String name) throws Exception {
        return field(name).get(canvas);
    }

    public static void set(String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }

    private static Field field(String name) throws Exception {
        Field field = GomokuCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
