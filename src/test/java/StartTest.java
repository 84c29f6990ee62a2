/*
 * Drives one MIDlet through the Phone helper in three tests that JUnit runs in name order, so the
 * exit test, which ends the MIDlet, runs last. The tests check, in turn, the loaded images after
 * start, the carrier cursor and choice, and leaving from the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 1, 2 and 9: the start, the carrier choice and the exit, in that order in one MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    @Test
    public void job01StartLoadsEveryResourceAndShowsTheCarrierScreen() throws Exception {
        GomokuCanvas canvas = Phone.start();
        assertEquals(12345, Phone.screen());
        assertEquals(canvas, Phone.display().getCurrent());
        for (Field field : GomokuCanvas.class.getDeclaredFields()) {
            field.setAccessible(true);
            // String.matches needs the whole name to match, so only these four exact fields may
            // stay null after start.
            if (field.getType() == Image.class && !field.getName().matches("splash|splashBg|startupImage|logoImage")) {
                assertNotNull(field.getName(), field.get(canvas));
            }
            if (field.getType() == Image[].class) {
                for (Object image : (Object[]) field.get(canvas)) {
                    assertNotNull(field.getName(), image);
                }
            }
        }
    }

    @Test
    public void job02CarrierChoiceStoresTheAddressAndShowsTheTitle() throws Exception {
        GomokuCanvas canvas = Phone.start();
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.get("carrierIndex"));
        Phone.press(Phone.UP);
        assertEquals(0, Phone.get("carrierIndex"));
        // DOWN then SELECT picks carrier index 1, which must store the second address and show
        // screen 3.
        Phone.press(Phone.DOWN, Phone.SELECT);
        assertEquals(3, Phone.screen());
        assertEquals("sms://00001", canvas.smsAddress);
    }

    @Test
    public void job09ExitEndsTheMidlet() throws Exception {
        Phone.mainMenu();
        // Captured before the exit key so the wait can tell when a different MIDlet has become
        // current.
        final Object midlet = MIDletBridge.getCurrentMIDlet();
        Phone.press(Phone.UP);
        assertEquals(5, Phone.canvas.menuCursor);
        Phone.display().keyPressed(Phone.SELECT);
        Phone.waitFor("other MIDlet", new Callable<Boolean>() {
            public Boolean call() {
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
    }
}
