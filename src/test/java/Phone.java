import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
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
        if (canvas != null) {
            return canvas;
        }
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
            onEventThread(new Runnable() {
                public void run() {
                }
            });
        }
    }

    /** Runs a call on the emulator's event thread, as the host makes its calls, after what is queued. */
    public static void onEventThread(final Runnable call) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                call.run();
                done.countDown();
            }
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the event thread is stuck on screen " + screen());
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

    /** From the main menu: the mode choice, single player, the paid prompt, both characters. */
    public static void startSingleGame() throws Exception {
        press(SELECT);
        set("mode", 0);
        press(KEY_5, SOFT_RIGHT, SELECT);
        waitPicked();
        press(SELECT);
    }

    /**
     * Brings the game from whatever screen it shows to the main menu, row 0, by keys (联通 on the
     * carrier screen).
     */
    public static void mainMenu() throws Exception {
        start();
        for (int i = 0; screen() != 4 || canvas.menuCursor != 0; i++) {
            if (i > 40) {
                throw new AssertionError("no way to the main menu from screen " + screen());
            }
            switch (screen()) {
                case 12345: press(DOWN, SELECT); break;
                case 3: case 11: case 110: case 10: case 16: press(SOFT_LEFT); break;
                case 12: press(SOFT_LEFT); Thread.sleep(200); break;
                case 2: press(canvas.pauseCursor == 5 ? SELECT : UP); break;
                case 17: case 19: case 20: press(SELECT); break;
                case 4: press(UP); break;
                default: press(SOFT_LEFT); Thread.sleep(200);
            }
        }
    }

    /** From the main menu: the mode choice, two players, both characters, then the board. */
    public static void startTwoPlayerGame() throws Exception {
        press(SELECT);
        set("mode", 1);
        press(RIGHT, SELECT, SELECT);
        waitPicked();
        press(SELECT);
    }

    /** Waits until both characters are picked and the selection waits for the start. */
    public static void waitPicked() throws Exception {
        waitFor("second pick", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return canvas.phase == 3;
            }
        });
    }

    /** Waits until the side to move is the human's on the game screen. */
    public static void humanTurn() throws Exception {
        waitFor("human turn", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return screen() == 12 && canvas.currentSide == canvas.humanSide;
            }
        });
    }

    /** Empties the board, with the given side to move and the whole board as search window. */
    public static void clearBoard(int side) {
        canvas.currentSide = side;
        for (int[] column : canvas.board) {
            Arrays.fill(column, 0);
        }
        canvas.minRow = 0;
        canvas.minCol = 0;
        canvas.maxRow = 14;
        canvas.maxCol = 14;
        canvas.moveCount = 10;
        canvas.timeLeft = 20;
    }

    /** Puts stones of a side on the board: x, y pairs. */
    public static void stones(int side, int... cells) {
        for (int i = 0; i < cells.length; i += 2) {
            canvas.board[cells[i]][cells[i + 1]] = side;
        }
    }

    /** Moves the game cursor by arrow keys to (x, y). */
    public static void moveTo(int x, int y) throws Exception {
        while (canvas.cursorX != x) {
            press(canvas.cursorX < x ? RIGHT : LEFT);
        }
        while (canvas.cursorY != y) {
            press(canvas.cursorY < y ? DOWN : UP);
        }
    }

    /** Record 1 of the record store "omok2" as eight little-endian ints. */
    public static int[] record() throws Exception {
        RecordStore store = RecordStore.openRecordStore("omok2", false);
        byte[] bytes = store.getRecord(1);
        store.closeRecordStore();
        int[] values = new int[8];
        for (int i = 0; i < 32; i++) {
            values[i / 4] |= (bytes[i] & 0xff) << (8 * (i % 4));
        }
        return values;
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, 20000, condition);
    }

    private static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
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

    public static void waitScreen(final int screen, long timeoutMs) throws Exception {
        waitFor("screen " + screen, timeoutMs, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return screen() == screen;
            }
        });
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
