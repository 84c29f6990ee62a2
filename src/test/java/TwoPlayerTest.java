/*
 * Runs a two-player match from the main menu that OnMainMenu sets up. The first test checks that
 * each player picks a different character. The second plays two games with playFive, one won by
 * each side, and checks the win counters and the screens that follow.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/** Jobs 12 and 14 for two players on one keypad. */
public class TwoPlayerTest extends OnMainMenu {
    @Test
    public void bothPlayersPickInTurnNeverTheSameCharacter() throws Exception {
        Phone.press(Phone.SELECT);
        Phone.set("mode", 1);
        Phone.press(Phone.RIGHT);
        assertEquals(11, Phone.screen());
        // The cursor is set directly instead of being stepped there, so player 1 picks character
        // 2.
        this.canvas.characterCursor = 2;
        Phone.press(Phone.SELECT);
        assertEquals(2, this.canvas.player1Character);
        // After player 1 has taken 2, one LEFT must land on 3, so player 2 cannot get the same
        // character.
        Phone.press(Phone.LEFT);
        assertEquals(3, this.canvas.characterCursor);
        Phone.press(Phone.SELECT);
        Phone.waitPicked();
        assertEquals(3, this.canvas.player2Character);
        Phone.press(Phone.SELECT);
        assertEquals(12, Phone.screen());
        assertEquals(3, this.canvas.player2Character);
    }

    @Test
    public void sidesAlternateAndFiveWinsForEitherSide() throws Exception {
        Phone.startTwoPlayerGame();
        assertEquals(30, this.canvas.timeLeft);
        int black = this.canvas.blackWins, white = this.canvas.whiteWins;
        playFive(2, 1);
        assertEquals(2, this.canvas.winner);
        assertEquals(black + 1, this.canvas.blackWins);
        // Side 2's win must start the music player at index 1, read through the musicPlayers
        // field.
        assertEquals(Player.STARTED, ((Player[]) Phone.get("musicPlayers"))[1].getState());
        Phone.press(Phone.SELECT, Phone.SOFT_RIGHT);
        assertEquals(12, Phone.screen());
        assertEquals(0, this.canvas.moveCount);
        // This extra stone hands the turn to side 1, which playFive checks before side 1 plays the
        // winning line.
        Phone.moveTo(0, 0);
        Phone.press(Phone.SELECT);
        playFive(1, 2);
        assertEquals(1, this.canvas.winner);
        assertEquals(white + 1, this.canvas.whiteWins);
        Phone.press(Phone.SELECT, Phone.SOFT_LEFT);
        assertEquals(4, Phone.screen());
    }

    /** The winner lines up five on row 7 while the other side plays along row 0. */
    private void playFive(int winner, int other) throws Exception {
        for (int i = 0; i < 5; i++) {
            assertEquals(winner, this.canvas.currentSide);
            // Winner stones go to (4,7) through (8,7), five in a row. The other side's stones go
            // to (4,0), (6,0), (8,0) and (10,0), spaced two apart so they never line up.
            Phone.moveTo(4 + i, 7);
            Phone.press(Phone.SELECT);
            if (i < 4) {
                assertEquals(other, this.canvas.currentSide);
                Phone.moveTo(4 + 2 * i, 0);
                Phone.press(Phone.SELECT);
            }
        }
        // Waits for screen 17, with a limit of 5000, before the caller reads winner and the
        // counters.
        Phone.waitScreen(17, 5000);
    }
}
