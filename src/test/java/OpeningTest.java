/*
 * Plays the scripted opening with move order 0 through both branches in one test, with billing
 * paid and standard error captured. The helpers poll canvas fields and display pixels, since the
 * opening and the computer advance on their own between key presses.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Job 21: the scripted opening with move order 0, both branches. */
public class OpeningTest {
    private static final int PANEL = 0xebd7a0, BOARD = 0xc8a05a, ARROW = 0xfa3c3c;

    @Test
    public void bothBranchesRunFromTheirFirstPromptToNormalPlay() throws Exception {
        final GomokuCanvas canvas = Phone.start();
        canvas.moveOrderMode = 0;
        // Saving 0 and then loading over 1 shows that moveOrderMode goes through the record, and
        // it leaves 0 in place for the games.
        canvas.saveGame();
        canvas.moveOrderMode = 1;
        canvas.loadGame();
        assertEquals(0, canvas.moveOrderMode);
        Phone.payBilling();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream oldErr = System.err;
        // Whatever is printed to standard error is kept; afterwards it must not name GomokuCanvas,
        // as a stack trace would.
        System.setErr(new PrintStream(err, true));
        try {
            Phone.press(Phone.SELECT, Phone.SOFT_RIGHT);
            Phone.startSingleGame();
            // Branch 2: a white stone, two black answers, key 1 takes off the second.
            promptShown(canvas, 1);
            Phone.press(Phone.KEY_2);
            promptShown(canvas, 3);
            placeOnEmptyCell(canvas);
            promptShown(canvas, 5);
            int lastX = canvas.lastX, lastY = canvas.lastY;
            assertEquals(2, canvas.board[lastX][lastY]);
            assertEquals(2, canvas.board[canvas.firstX][canvas.firstY]);
            // Both stones that may come off are marked.
            assertEquals(ARROW, Phone.pixel(4 + 8 * lastX, 7 * lastY - 8));
            // A stone at (x, y) has its arrow at (4 + 8x, 7y - 8), so one at (3, 5) would be
            // checked at (28, 27).
            assertEquals(ARROW, Phone.pixel(4 + 8 * canvas.firstX, 7 * canvas.firstY - 8));
            Phone.press(Phone.KEY_1);
            reachesNormalPlay(canvas, 1, 5);
            assertEquals(0, canvas.board[lastX][lastY]);
            assertEquals(2, canvas.board[canvas.firstX][canvas.firstY]);

            // A new game from the main menu: branch 1, the computer's white stone, two black ones.
            Phone.press(Phone.SOFT_LEFT);
            Phone.waitScreen(2, 5000);
            // From pause screen 2, up and select leave for the main menu, where the second game
            // starts.
            Phone.press(Phone.UP, Phone.SELECT);
            Phone.startSingleGame();
            promptShown(canvas, 1);
            Phone.press(Phone.KEY_1);
            promptShown(canvas, 4);
            assertEquals(1, canvas.moveTypes[3]);
            placeOnEmptyCell(canvas);
            promptShown(canvas, 5);
            placeOnEmptyCell(canvas);
            reachesNormalPlay(canvas, 2, 6);
            // One black stone came off; the computer's white stone may stand where it was.
            assertTrue(canvas.board[canvas.firstX][canvas.firstY] != 2 ^ canvas.board[canvas.lastX][canvas.lastY] != 2);
            assertEquals(1, canvas.moveTypes[5]);
        }
        finally {
            System.setErr(oldErr);
        }
        assertFalse(err.toString(), err.toString().contains("GomokuCanvas."));
    }

    /** The opening waits at the step, and its prompt stands on the panel over the board. */
    private static void promptShown(final GomokuCanvas canvas, final int step) throws Exception {
        Phone.waitFor("opening step " + step, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return canvas.stepIndex == step && Phone.pixel(110, 10) == PANEL;
            }
        });
        // The 300 ms pause shows that the opening stays on its step, with the board still drawn
        // beside the panel.
        Thread.sleep(300);
        assertEquals(step, canvas.stepIndex);
        assertEquals(PANEL, Phone.pixel(110, 10));
        assertEquals(BOARD, Phone.pixel(2, 60));
    }

    private static void placeOnEmptyCell(GomokuCanvas canvas) throws Exception {
        // Right wraps at the row's end, so the loop stops on the first empty cell of the cursor's
        // row.
        while (canvas.board[canvas.cursorX][canvas.cursorY] != 0) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.SELECT);
    }

    private static void reachesNormalPlay(final GomokuCanvas canvas, int human, int stones) throws Exception {
        Phone.waitFor("normal play", new Callable<Boolean>() {
            public Boolean call() {
                // Step 7 marks the end of the opening.
                return canvas.stepIndex == 7;
            }
        });
        assertEquals(human, canvas.humanSide);
        assertEquals(human, canvas.currentSide);
        assertEquals(stones, canvas.moveCount);
    }
}
