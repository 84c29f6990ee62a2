import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 1: the host starts the MIDlet; loading runs and the carrier screen follows. */
public class StartTest {
    @Test
    public void startLoadsEveryResourceAndShowsTheCarrierScreen() throws Exception {
        GomokuCanvas canvas = Phone.start();
        assertEquals(12345, Phone.screen());
        assertEquals(canvas, Phone.display().getCurrent());
        for (Field field : GomokuCanvas.class.getDeclaredFields()) {
            field.setAccessible(true);
            if (field.getType() == Image.class && !field.getName().matches("splash|splashBg|winImage|logoImage")) {
                assertNotNull(field.getName(), field.get(canvas));
            }
            if (field.getType() == Image[].class) {
                for (Object image : (Object[]) field.get(canvas)) {
                    assertNotNull(field.getName(), image);
                }
            }
        }
    }
}
