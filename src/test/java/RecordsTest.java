/*
 * Checks the score and settings screens, the music players and record 1 of the store, whose eight
 * ints are wins, draws, games, difficulty, sound off, move order, score and level, as job20 lays
 * them out. Tests run in name order, so job20, which builds a second canvas from the store, comes
 * last.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 6, 7, 19 and 20: score, settings, sound and the saved record; the restart comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordsTest extends OnMainMenu {
    @Test
    public void job06ScoreClearsAndSavesAtOnce() throws Exception {
        // Nonzero values are saved first, so the zeros read after the clear show that the clear
        // wrote at once.
        this.canvas.winCount = 3;
        this.canvas.drawCount = 2;
        this.canvas.totalGames = 7;
        this.canvas.score = 450;
        this.canvas.level = 0;
        this.canvas.saveGame();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertEquals(6, Phone.screen());
        Phone.press(Phone.SOFT_RIGHT);
        int[] record = Phone.record();
        assertArrayEquals(new int[] {0, 0, 0}, new int[] {record[0], record[1], record[2]});
        assertEquals(0, record[6]);
        assertEquals(0, this.canvas.score + this.canvas.winCount + this.canvas.drawCount + this.canvas.totalGames);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(4, Phone.screen());
        assertEquals(2, this.canvas.menuCursor);
    }

    @Test
    public void job07SettingsChangeDifficultyAndSoundAndSaveOnReturn() throws Exception {
        Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.SELECT);
        assertEquals(7, Phone.screen());
        int difficulty = this.canvas.difficulty;
        // Difficulty wraps over three values: from 2, right gives 0 and two lefts give 1, that is
        // (2 + 2) % 3; the up and right further on make a third step, back to the start.
        Phone.press(Phone.RIGHT);
        assertEquals((difficulty + 1) % 3, this.canvas.difficulty);
        Phone.press(Phone.LEFT, Phone.LEFT);
        assertEquals((difficulty + 2) % 3, this.canvas.difficulty);
        Phone.press(Phone.DOWN, Phone.RIGHT);
        assertEquals(1, this.canvas.soundOff);
        Phone.press(Phone.LEFT);
        assertEquals(0, this.canvas.soundOff);
        Phone.press(Phone.UP, Phone.RIGHT);
        assertEquals(difficulty, this.canvas.difficulty);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(4, Phone.screen());
        assertEquals(3, this.canvas.menuCursor);
        // Leaving by the left soft key saves, so record index 3 holds the difficulty.
        assertEquals(difficulty, Phone.record()[3]);
    }

    @Test
    public void job19SoundPlaysOnlyWhenOn() throws Exception {
        Player[] players = (Player[]) Phone.get("musicPlayers");
        setSound(1);
        Phone.press(Phone.SOFT_LEFT);
        assertNotEquals(Player.STARTED, players[4].getState());
        Phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT, Phone.SELECT);
        Phone.set("mode", 1);
        // The first right confirms two players and opens screen 11; the second moves the
        // selection's cursor.
        Phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals(11, Phone.screen());
        assertNotEquals(Player.STARTED, players[5].getState());
        Phone.mainMenu();
        setSound(0);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(Player.STARTED, players[4].getState());
        Phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT, Phone.SELECT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(11, Phone.screen());
        assertEquals(Player.STARTED, players[5].getState());
    }

    private void setSound(int soundOff) throws Exception {
        // Row 3 opens settings and down reaches the sound row, where one right is pressed only
        // when soundOff differs from the wanted value; up, the left soft key and three ups return
        // to row 0.
        Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.SELECT, Phone.DOWN);
        if (this.canvas.soundOff != soundOff) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.UP, Phone.SOFT_LEFT, Phone.UP, Phone.UP, Phone.UP);
        assertEquals(0, this.canvas.menuCursor);
    }

    @Test
    public void job20RecordHoldsStatisticsAndSettingsAndAFreshCanvasReadsThem() throws Exception {
        Phone.payBilling();
        Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.SELECT, Phone.LEFT, Phone.SOFT_LEFT, Phone.UP, Phone.UP, Phone.UP);
        assertEquals(1, this.canvas.difficulty);
        this.canvas.score = 300;
        Phone.startSingleGame();
        Phone.humanTurn();
        int games = this.canvas.totalGames, wins = this.canvas.winCount;
        Phone.clearBoard(this.canvas.humanSide);
        Phone.stones(this.canvas.humanSide, 3, 12, 4, 12, 5, 12, 6, 12);
        // Four human stones at x 3 to 6 on row 12 and a fifth at x 7 make exactly five, so screen
        // 17 follows.
        Phone.moveTo(7, 12);
        Phone.press(Phone.SELECT);
        Phone.waitScreen(17, 5000);
        // Score 300 loses 10 at the start and gains 60 for the win, so the record holds 350; the
        // level stays 0.
        int[] expected = {wins + 1, this.canvas.drawCount, games - 1, 1, this.canvas.soundOff, 1, 350, 0};
        assertArrayEquals(expected, Phone.record());
        // A fresh canvas on the running MIDlet loads the same eight values from the store.
        GomokuCanvas fresh = new GomokuCanvas((Midlet) MIDletBridge.getCurrentMIDlet());
        assertArrayEquals(expected, new int[] {fresh.winCount, fresh.drawCount, fresh.totalGames, fresh.difficulty,
                fresh.soundOff, fresh.moveOrderMode, fresh.score, fresh.level});
    }
}
