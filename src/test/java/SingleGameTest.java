/*
 * Plays against the computer: the paid prompt, character selection, whole games with score and
 * record, the move timer, the draw at stone 220 and the pause screen. Billing is registered once
 * and its sent texts are kept; each test starts at difficulty 2 on main menu row 0 unless it sets
 * another, and polls while the computer moves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 11 paid, 12, 13, 16, 17 and 18: the game against the computer. */
public class SingleGameTest extends OnMainMenu {
    private static List<String> sent;
    @BeforeClass
    public static void pay() {
        sent = Phone.payBilling();
    }

    @Before
    public void easiest() {
        this.canvas.difficulty = 2;
    }

    @Test
    public void paidPromptSendsTheBillingTextToTheCarrierAndOpensTheSelection() throws Exception {
        // The list is cleared so it holds only this prompt's text, as address then payload.
        sent.clear();
        Phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT);
        Phone.set("mode", 0);
        Phone.press(Phone.KEY_5);
        assertEquals(110, Phone.screen());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(11, Phone.screen());
        assertEquals("[sms://00001 BILLING_CODE_PLACEHOLDER]", sent.toString());
        // Single player puts the human on side 2 and the computer on side 1.
        assertEquals(2, this.canvas.humanSide);
        assertEquals(1, this.canvas.aiSide);
    }

    @Test
    public void selectionWrapsAndTheComputerPicksAnotherUnplayedCharacter() throws Exception {
        Phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT);
        Phone.set("mode", 0);
        Phone.press(Phone.KEY_5, Phone.SOFT_RIGHT);
        int slot = this.canvas.characterCursor;
        // Left wraps: from slot 0 it lands on 5, that is (0 + 5) % 6, and two rights then give
        // slot 1.
        Phone.press(Phone.LEFT);
        assertEquals((slot + 5) % 6, this.canvas.characterCursor);
        Phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals((slot + 1) % 6, this.canvas.characterCursor);
        Phone.press(Phone.SELECT);
        assertEquals((slot + 1) % 6, this.canvas.player1Pick);
        Phone.waitPicked();
        // The computer picks another character, whose computerUsed flag still reads 0.
        assertNotEquals(this.canvas.player1Pick, this.canvas.player2Pick);
        assertEquals(0, this.canvas.computerUsed[this.canvas.player2Pick]);
        Phone.press(Phone.SELECT);
        assertEquals(12, Phone.screen());
    }

    @Test
    public void gameAgainstTheComputerIsPlayedToItsEndAndReplayedOrLeft() throws Exception {
        this.canvas.difficulty = 1;
        this.canvas.score = 500;
        this.canvas.level = 0;
        int games = this.canvas.totalGames;
        Phone.startSingleGame();
        // Starting takes 10 from 500; a loss gives nothing back, so 490 stays and is saved at
        // record index 6, with the game count at index 2.
        assertEquals(490, this.canvas.score);
        playUntilTheComputerWins();
        assertEquals(this.canvas.aiSide, this.canvas.winner);
        assertEquals(490, this.canvas.score);
        assertEquals(0, this.canvas.level);
        assertEquals(games + 1, this.canvas.totalGames);
        assertEquals(games + 1, Phone.record()[2]);
        assertEquals(490, Phone.record()[6]);
        assertEquals(Player.STARTED, ((Player[]) Phone.get("musicPlayers"))[2].getState());
        Phone.press(Phone.SELECT);
        assertEquals(16, Phone.screen());
        // From screen 16 the right soft key replays: another 10 goes, leaving 480, on a board with
        // at most one stone.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(12, Phone.screen());
        assertEquals(480, this.canvas.score);
        assertTrue(this.canvas.moveCount <= 1);
        playUntilTheComputerWins();
        Phone.press(Phone.SELECT, Phone.SOFT_LEFT);
        assertEquals(4, Phone.screen());
    }

    /** The human plays along the edges, two cells apart, until the computer has its five. */
    private void playUntilTheComputerWins() throws Exception {
        int next = 0;
        while (Phone.screen() == 12) {
            Phone.humanTurn();
            // Moves go along row 0 at x 0, 2, and so on up to 14, then along row 14, so next 9
            // gives (2, 14); cells already taken are skipped.
            int x = next % 8 * 2, y = next / 8 * 14;
            next++;
            if (this.canvas.board[x][y] == 0) {
                Phone.moveTo(x, y);
                Phone.press(Phone.SELECT);
                assertEquals(this.canvas.humanSide, this.canvas.board[x][y]);
                // The wait ends once the screen leaves the game or the turn is the human's again.
                Phone.waitFor("computer's answer", new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        return Phone.screen() != 12 || SingleGameTest.this.canvas.currentSide == SingleGameTest.this.canvas.humanSide;
                    }
                });
            }
        }
        Phone.waitScreen(17, 5000);
    }

    @Test
    public void expiredTimePlacesARandomStoneForTheSideToMove() throws Exception {
        Phone.startSingleGame();
        Phone.humanTurn();
        final int side = this.canvas.humanSide;
        final int stones = count(side);
        // Time 0 opens screen 19; select returns to the board with one more stone of the human's
        // side and the timer at 19 or more.
        this.canvas.timeLeft = 0;
        Phone.waitScreen(19, 5000);
        Phone.press(Phone.SELECT);
        assertEquals(12, Phone.screen());
        assertEquals(stones + 1, count(side));
        assertTrue(this.canvas.timeLeft >= 19);
    }

    private int count(int side) {
        int stones = 0;
        for (int[] column : this.canvas.board) {
            for (int cell : column) {
                stones += cell == side ? 1 : 0;
            }
        }
        return stones;
    }

    @Test
    public void stone220EndsTheGameAsADraw() throws Exception {
        Phone.startSingleGame();
        Phone.humanTurn();
        int draws = this.canvas.drawCount;
        Phone.clearBoard(this.canvas.humanSide);
        // With 219 stones counted, select puts the 220th on the cursor's empty cell and the game
        // ends drawn, with winner -1, saved at index 1.
        this.canvas.moveCount = 219;
        Phone.press(Phone.SELECT);
        assertEquals(17, Phone.screen());
        assertEquals(-1, this.canvas.winner);
        assertEquals(draws + 1, this.canvas.drawCount);
        assertEquals(draws + 1, Phone.record()[1]);
    }

    @Test
    public void pauseKeepsTheBoardAndItsScreensReturnToIt() throws Exception {
        Phone.startSingleGame();
        Phone.humanTurn();
        int stones = this.canvas.moveCount;
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitScreen(2, 2000);
        // Pause rows 1 to 4 open screens 5 to 8, and each returns to the pause menu on its own
        // row.
        for (int row = 1; row <= 4; row++) {
            Phone.press(Phone.DOWN);
            Phone.press(Phone.SELECT);
            assertEquals(4 + row, Phone.screen());
            if (row == 3) {
                int difficulty = this.canvas.difficulty;
                // Settings opened from a paused game leave difficulty unchanged on right.
                Phone.press(Phone.RIGHT);
                assertEquals(difficulty, this.canvas.difficulty);
            }
            Phone.press(Phone.SOFT_LEFT);
            assertEquals(2, Phone.screen());
            assertEquals(row, this.canvas.pauseCursor);
        }
        Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.SELECT);
        assertEquals(12, Phone.screen());
        assertEquals(stones, this.canvas.moveCount);
        // hideNotify, called on the event thread as the host would call it, brings up the pause
        // screen.
        Phone.onEventThread(new Runnable() {
            public void run() {
                SingleGameTest.this.canvas.hideNotify();
            }
        });
        assertEquals(2, Phone.screen());
        Phone.press(Phone.SELECT);
        assertEquals(12, Phone.screen());
        assertEquals(stones, this.canvas.moveCount);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitScreen(2, 2000);
        // Up from row 0 wraps to row 5, which leaves for the main menu and clears fromPausedGame.
        Phone.press(Phone.UP, Phone.SELECT);
        assertEquals(4, Phone.screen());
        assertEquals(0, this.canvas.fromPausedGame);
    }
}
