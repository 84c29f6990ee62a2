/*
 * Checks by key presses how the title, the six-row main menu, help, about and the mode choice lead
 * into one another, with each test starting on main menu row 0. Phone.press waits for the event
 * thread after every key, so each assertion sees what that key has just set.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/** Jobs 3, 4, 5, 8, 10 and 11 unpaid: the title, the menus and the screens they open. */
public class MenuTest extends OnMainMenu {
    @Test
    public void titleOpensTheModeChoiceAndTheMainMenu() throws Exception {
        // The left soft key goes back from the menu to the title and from the title on to the mode
        // choice; the title's right soft key opens the menu.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(3, Phone.screen());
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(10, Phone.screen());
        Phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT, Phone.SOFT_RIGHT);
        assertEquals(4, Phone.screen());
    }

    @Test
    public void mainMenuMovesWithWrapAroundOpensRowsAndGoesBackToTheTitleMusic() throws Exception {
        // Up from row 0 wraps to row 5, and key 8 from row 5 wraps back to 0; key 2 moves up as
        // the arrow does.
        Phone.press(Phone.UP);
        assertEquals(5, this.canvas.menuCursor);
        Phone.press(56);
        assertEquals(0, this.canvas.menuCursor);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.KEY_2);
        assertEquals(1, this.canvas.menuCursor);
        Phone.press(Phone.KEY_5);
        assertEquals(5, Phone.screen());
        // The right soft key opens a row as select does: row 3 gives screen 7.
        Phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.SOFT_RIGHT);
        assertEquals(7, Phone.screen());
        Phone.press(Phone.SOFT_LEFT, Phone.UP, Phone.SELECT);
        assertEquals(6, Phone.screen());
        Phone.press(Phone.SOFT_LEFT, Phone.UP, Phone.UP, Phone.SELECT);
        assertEquals(10, Phone.screen());
        Phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT);
        assertEquals(3, Phone.screen());
        // Back on the title, its music, index 4 of musicPlayers, must be running again.
        assertEquals(Player.STARTED, ((Player[]) Phone.get("musicPlayers"))[4].getState());
    }

    @Test
    public void helpTurnsThreePagesAndReturnsToItsRow() throws Exception {
        Phone.press(Phone.DOWN, Phone.SELECT);
        assertEquals(5, Phone.screen());
        assertEquals(0, this.canvas.helpPage);
        // Pages wrap after three: from page 2 a third press gives page 0.
        Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
        assertEquals(2, this.canvas.helpPage);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, this.canvas.helpPage);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(4, Phone.screen());
        assertEquals(1, this.canvas.menuCursor);
    }

    @Test
    public void aboutReturnsToItsRow() throws Exception {
        // Up twice from row 0 wraps through row 5 to row 4.
        Phone.press(Phone.UP, Phone.UP, Phone.SELECT);
        assertEquals(8, Phone.screen());
        Phone.press(Phone.SELECT);
        assertEquals(8, Phone.screen());
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(4, Phone.screen());
        assertEquals(4, this.canvas.menuCursor);
    }

    @Test
    public void modeChoiceTogglesConfirmsAndGoesBack() throws Exception {
        Phone.press(Phone.SELECT);
        assertEquals(10, Phone.screen());
        int mode = this.canvas.mode;
        // Up, left, key 2 and key 8 each flip mode between 0 and 1, while down does not.
        for (int key : new int[] {Phone.UP, Phone.LEFT, Phone.KEY_2, 56}) {
            Phone.press(key);
            assertEquals(1 - mode, this.canvas.mode);
            mode = this.canvas.mode;
        }
        Phone.press(Phone.DOWN);
        assertEquals(mode, this.canvas.mode);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(4, Phone.screen());
        Phone.press(Phone.SELECT);
        // The last chosen mode stays when the choice is reopened, so up is pressed only on 0;
        // right then confirms two players and opens the selection.
        if (this.canvas.mode == 0) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.RIGHT);
        assertEquals(11, Phone.screen());
        assertEquals(0, this.canvas.phase);
        assertEquals(1, this.canvas.humanSide);
    }

    @Test
    public void unpaidPromptStaysAndNoReturnsToTheMainMenu() throws Exception {
        Phone.press(Phone.SELECT);
        if (this.canvas.mode == 1) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.KEY_5);
        assertEquals(110, Phone.screen());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(110, Phone.screen());
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(4, Phone.screen());
    }
}
