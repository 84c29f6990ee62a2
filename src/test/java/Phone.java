import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Display;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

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

    /**
     * Test code alone: registers an sms connector that accepts every send, so single-player games
     * are paid; each sent message is recorded as "address payload".
     */
    public static List<String> payBilling() {
        final List<String> sent = new ArrayList<String>();
        ImplFactory.registerGCF("sms", new ConnectorAdapter() {
            public Connection open(final String name, int mode, boolean timeouts) {
                return new MessageConnection() {
                    public Message newMessage(String type) {
                        return new TextMessage() {
                            public void setPayloadText(String data) {
                                sent.add(name + " " + data);
                            }
                        };
                    }

                    public void send(Message msg) {
                    }

                    public void close() throws IOException {
                    }
                };
            }
        });
        return sent;
    }

    /** From the title screen: the mode choice, single player, the paid prompt, both characters. */
    public static void startSingleGame() throws Exception {
        press(SOFT_LEFT);
        set("mode", 0);
        press(KEY_5, SOFT_RIGHT, SELECT);
        waitFor("the computer's pick", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return canvas.phase == 3;
            }
        });
        press(SELECT);
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call().booleanValue()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what + " on screen " + screen());
            }
            Thread.sleep(20);
        }
    }

    /** The RGB colour of a pixel of the emulator's display. */
    public static int pixel(int x, int y) throws Exception {
        Field field = DeviceFactory.getDevice().getDeviceDisplay().getClass().getDeclaredField("context");
        field.setAccessible(true);
        EmulatorContext context = (EmulatorContext) field.get(DeviceFactory.getDevice().getDeviceDisplay());
        J2SEMutableImage image = (J2SEMutableImage) context.getDisplayComponent().getDisplayImage();
        return ((BufferedImage) image.getImage()).getRGB(x, y) & 0xffffff;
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
