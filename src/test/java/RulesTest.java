/*
 * Builds positions directly with Phone.clearBoard and Phone.stones, then presses single keys to
 * check five and six in a row, the double-three refusal, the computer's answers, score and level,
 * cursor moves and character picks. The rule tests repeat for difficulty 0, 1 and 2, and select
 * followed by the right soft key starts a new game for the next pass.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 15 and the rules the games rest on: five and six in a row and the double-three ban on each
 * evaluation path, the computer's answers, score and level, the cursor, the opponent pool.
 */
public class RulesTest extends OnMainMenu {
    @BeforeClass
    public static void pay() {
        Phone.payBilling();
    }

    @Test
    public void exactlyFiveWinsAndSixDoesNotOnEveryEvaluationPath() throws Exception {
        Phone.startTwoPlayerGame();
        // weights of an opponent whose blocks of a five add up past the five's value
        this.canvas.scoreSetIndex = 1;
        for (int difficulty = 0; difficulty < 3; difficulty++) {
            this.canvas.difficulty = difficulty;
            Phone.clearBoard(2);
            // Side 1 has x 3, 5, 6, 8, 9 on row 7 and y 3, 5, 6, 8, 9 on column 7; side 2 at (7,
            // 7) blocks both fives, and play goes on with side 1 to move.
            Phone.stones(1, 3, 7, 5, 7, 6, 7, 8, 7, 9, 7, 7, 3, 7, 5, 7, 6, 7, 8, 7, 9);
            Phone.moveTo(7, 7);
            Phone.press(Phone.SELECT);
            assertEquals("blocking two fours, difficulty " + difficulty, 12, Phone.screen());
            assertEquals(1, this.canvas.currentSide);
            Phone.clearBoard(2);
            // Filling x 5 between x 2 to 4 and x 6 to 7 makes six: the stone stands, but there is
            // no win.
            Phone.stones(2, 2, 7, 3, 7, 4, 7, 6, 7, 7, 7);
            Phone.moveTo(5, 7);
            Phone.press(Phone.SELECT);
            assertEquals(12, Phone.screen());
            assertEquals(2, this.canvas.board[5][7]);
            assertEquals(1, this.canvas.currentSide);
            Phone.clearBoard(2);
            // Filling y 5 on column 5 makes exactly five, so side 2 wins.
            Phone.stones(2, 5, 3, 5, 4, 5, 6, 5, 7);
            Phone.moveTo(5, 5);
            Phone.press(Phone.SELECT);
            Phone.waitScreen(17, 5000);
            assertEquals("difficulty " + difficulty, 2, this.canvas.winner);
            Phone.press(Phone.SELECT, Phone.SOFT_RIGHT);
        }
    }

    @Test
    public void twoOpenThreesAtOnceAreRefusedOnEveryEvaluationPath() throws Exception {
        Phone.startTwoPlayerGame();
        for (int difficulty = 0; difficulty < 3; difficulty++) {
            this.canvas.difficulty = difficulty;
            Phone.clearBoard(2);
            // A stone at (7, 7) would join (5, 7), (6, 7) and (7, 5), (7, 6) into two open threes:
            // screen 20 refuses it, and select returns with the cell empty and side 2 still to
            // move.
            Phone.stones(2, 5, 7, 6, 7, 7, 5, 7, 6);
            Phone.moveTo(7, 7);
            Phone.press(Phone.SELECT);
            assertEquals("difficulty " + difficulty, 20, Phone.screen());
            Phone.press(Phone.SELECT);
            assertEquals(12, Phone.screen());
            assertEquals(0, this.canvas.board[7][7]);
            assertEquals(2, this.canvas.currentSide);
        }
    }

    @Test
    public void computerCompletesItsFourAndBlocksAnOpenFourOnEveryEvaluationPath() throws Exception {
        Phone.startSingleGame();
        for (int difficulty = 0; difficulty < 3; difficulty++) {
            this.canvas.difficulty = difficulty;
            Phone.humanTurn();
            int ai = this.canvas.aiSide;
            Phone.clearBoard(this.canvas.humanSide);
            // Giving the turn to the computer against the human's four from x 3 to 6 on row 10
            // makes it take an end, (2, 10) or (7, 10).
            Phone.stones(this.canvas.humanSide, 3, 10, 4, 10, 5, 10, 6, 10);
            this.canvas.currentSide = ai;
            Phone.humanTurn();
            assertTrue("difficulty " + difficulty, this.canvas.board[2][10] == ai || this.canvas.board[7][10] == ai);
            Phone.clearBoard(this.canvas.humanSide);
            Phone.stones(ai, 3, 10, 4, 10, 5, 10, 6, 10);
            this.canvas.currentSide = ai;
            Phone.waitScreen(17, 5000);
            assertEquals(ai, this.canvas.winner);
            assertTrue(this.canvas.board[2][10] == ai || this.canvas.board[7][10] == ai);
            Phone.press(Phone.SELECT, Phone.SOFT_RIGHT);
        }
    }

    @Test
    public void scoreAndLevelFollowStartsAndWins() throws Exception {
        this.canvas.difficulty = 1;
        // score clamped at 0 on level 0
        startWith(5, 0);
        assertEquals(0, this.canvas.score);
        // falling below the level's threshold
        Phone.mainMenu();
        startWith(1005, 1);
        // Each start takes 10, as 1005 going to 995 shows; 995 is under level 1's threshold, so
        // the level falls to 0.
        assertEquals(995, this.canvas.score);
        assertEquals(0, this.canvas.level);
        // refund and reward, rising at the threshold
        Phone.mainMenu();
        startWith(990, 0);
        assertEquals(980, this.canvas.score);
        Phone.humanTurn();
        Phone.clearBoard(this.canvas.humanSide);
        Phone.stones(this.canvas.humanSide, 3, 12, 4, 12, 5, 12, 6, 12);
        Phone.moveTo(7, 12);
        Phone.press(Phone.SELECT);
        Phone.waitScreen(17, 5000);
        // The win adds 60 to 980, and 1040 reaches the threshold, so level 0 rises to 1.
        assertEquals(1040, this.canvas.score);
        assertEquals(1, this.canvas.level);
    }

    private void startWith(int score, int level) throws Exception {
        this.canvas.score = score;
        this.canvas.level = level;
        Phone.startSingleGame();
    }

    @Test
    public void cursorWrapsAroundAndDiagonalsStopAtTheEdge() throws Exception {
        Phone.startTwoPlayerGame();
        Phone.moveTo(0, 0);
        // Each step is a key and the expected x and y: arrows and keys 2, 4, 6 and 8 wrap at the
        // edges, while keys 1, 3, 7 and 9 move diagonally and stay put when either coordinate
        // would leave 0 to 14, as key 7 at (0, 2) does.
        int[][] steps = {{Phone.LEFT, 14, 0}, {Phone.UP, 14, 14}, {54, 0, 14}, {56, 0, 0}, {52, 14, 0}, {50, 14, 14},
                {Phone.RIGHT, 0, 14}, {Phone.DOWN, 0, 0}, {Phone.KEY_1, 0, 0}, {57, 1, 1}, {55, 0, 2}, {55, 0, 2},
                {51, 1, 1}, {Phone.KEY_1, 0, 0}};
        for (int[] step : steps) {
            Phone.press(step[0]);
            // x * 15 + y gives each cell of the 15 by 15 board its own number.
            assertEquals("key " + step[0], step[1] * 15 + step[2], this.canvas.cursorX * 15 + this.canvas.cursorY);
        }
        Phone.moveTo(14, 14);
        // At (14, 14), keys 9 and 3 would leave the right edge, so the cursor stays.
        Phone.press(57, 51);
        assertEquals(14 * 15 + 14, this.canvas.cursorX * 15 + this.canvas.cursorY);
    }

    @Test
    public void opponentPoolIsRefilledOnceEveryOtherCharacterHasBeenPlayed() throws Exception {
        // One unplayed opponent left: the computer takes it.
        int[] pick = pickAgainst(new int[] {1, 1, 1, 0, 1, 1}, 0);
        assertEquals(3, pick[1]);
        // Only the human's own character is unplayed: the pool is refilled.
        Phone.mainMenu();
        // The human takes slot 3, the only unplayed one, so the computer finds none; the pool is
        // refilled and it picks another slot, and slots 0 and 5 then read 0.
        pick = pickAgainst(new int[] {1, 1, 1, 0, 1, 1}, 3);
        assertNotEquals(3, pick[1]);
        assertEquals(0, this.canvas.computerUsed[0] + this.canvas.computerUsed[5]);
    }

    /** Selection with the given pool, the highlight on slot 0: the human picks slot choice. */
    private int[] pickAgainst(int[] used, int choice) throws Exception {
        System.arraycopy(used, 0, this.canvas.computerUsed, 0, 6);
        this.canvas.player1Pick = 0;
        // The keys go to the title, then the mode choice set to single player, key 5 to the paid
        // prompt and the right soft key into the selection.
        Phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT);
        Phone.set("mode", 0);
        Phone.press(Phone.KEY_5, Phone.SOFT_RIGHT);
        for (int i = 0; i < choice; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.SELECT);
        Phone.waitPicked();
        return new int[] {this.canvas.player1Pick, this.canvas.player2Pick};
    }

    @Test
    public void secondPlayerSkipsTheFirstPlayersLastSlotToSlotZero() throws Exception {
        Phone.press(Phone.SELECT);
        Phone.set("mode", 1);
        Phone.press(Phone.RIGHT);
        this.canvas.characterCursor = 0;
        // From slot 0, left wraps to slot 5 for the first player; the second player's cursor then
        // rests on slot 0, which becomes its pick.
        Phone.press(Phone.LEFT, Phone.SELECT);
        assertEquals(5, this.canvas.player1Character);
        Phone.press(Phone.RIGHT, Phone.LEFT);
        assertEquals(0, this.canvas.characterCursor);
        Phone.press(Phone.SELECT);
        assertEquals(0, this.canvas.player2Character);
    }
}
