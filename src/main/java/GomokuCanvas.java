/*
 * Runs a complete Gomoku game on a MIDP GameCanvas. A background thread (run) ticks about every
 * 100 ms to load resources, drive blinking and the move timer, and repaint; keyPressed routes each
 * key through processKey to a handler for the current screen. The integer field screen selects
 * both the key handler and the paint branch. Paint also advances play: it resets the board, places
 * stones and lets the computer pick its move through evaluateMove. Statistics and settings persist
 * as eight little-endian ints in record 1 of a record store.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Implements Runnable so the canvas itself is the body of the game-loop thread started in the
 * constructor; key callbacks arrive on the platform's event thread, so the two threads read and
 * write the same fields, and repaint plus serviceRepaints from either side runs paint before
 * returning.
 */
public class GomokuCanvas extends GameCanvas implements Runnable {
    private Midlet midlet;
    /**
     * Current screen id, one of the SCREEN_ constants or the literal 19 used for the move time-out
     * dialog. Most changes go through setScreen, but several handlers assign it directly so that
     * setScreen's entry actions (music, loadProgress reset, immediate repaint) are skipped.
     */
    private int screen;
    /**
     * Screen the pause menu resumes. The game sets it to SCREEN_GAME when play is interrupted, and
     * setScreen(SCREEN_MAIN_MENU) sets it to the main menu. The score screen also reads it to tell
     * whether the current game has already been counted in totalGames.
     */
    public int returnScreen;
    /**
     * Set by the back key during play; the next SCREEN_GAME paint sees it after drawing and moves
     * to the pause menu, so the switch happens on a repaint rather than inside the key handler.
     */
    public boolean paused;
    /**
     * Set by playStone when a stone completes exactly five; the SCREEN_GAME paint then starts
     * the win animation, and every new game clears it again.
     */
    public boolean gameOver;
    /**
     * Counts loaded resources on the logo screen, where 29 means done (23 images and 6 MIDI
     * players). setScreen resets it to 0 on every switch, and the game loop reuses it as a 0/1
     * toggle while the home screen is shown.
     */
    public int loadProgress;
    public Thread thread;
    private Random random = new Random();
    /**
     * Key code being dispatched: keyPressed stores it before calling processKey, and processKey
     * clears it to 0 once the screen's handler has run.
     */
    private int lastKey;

    private static final int SCREEN_LOGO = 0;
    private static final int SCREEN_PAUSE = 2;
    private static final int SCREEN_HOME = 3;
    private static final int SCREEN_MAIN_MENU = 4;
    private static final int SCREEN_HELP = 5;
    private static final int SCREEN_SCORE = 6;
    private static final int SCREEN_SETTINGS = 7;
    private static final int SCREEN_ABOUT = 8;
    private static final int SCREEN_MODE_PICK = 10;
    private static final int SCREEN_CHARACTER_PICK = 11;
    private static final int SCREEN_GAME = 12;
    /**
     * Used as the first screen, set in the constructor while the logos load; run() replaces it
     * with SCREEN_LOGO as soon as loadLogos returns, and any key pressed meanwhile does the same.
     */
    private static final int SCREEN_STARTUP = 13;
    private static final int SCREEN_PLAY_AGAIN = 16;
    /**
     * Result overlay painted over the final board after a win as well as after a draw; drawResult
     * picks the text and face from winner, and 5 or -20 moves on to the play-again prompt.
     */
    private static final int SCREEN_RESULT = 17;
    /**
     * Blinks the frames around the five winning cells for about eleven game-loop ticks, after
     * which run() switches to SCREEN_RESULT.
     */
    private static final int SCREEN_WIN_ANIM = 18;
    /**
     * Shown when the confirmed cell would make two open threes at once (threatCount of 2 or more);
     * no stone is placed, and 5 or -20 returns to play.
     */
    private static final int SCREEN_FORBIDDEN = 20;
    /**
     * Prompt shown before every single-player game; confirming calls sendSms, and the character
     * selection opens only if that call returns true.
     */
    private static final int SCREEN_CONFIRM = 110;
    /**
     * First interactive screen after loading; the entry confirmed here decides the address that
     * sendSms sends to.
     */
    private static final int SCREEN_CARRIER_PICK = 12345;

    /**
     * Highlighted main-menu row 0..5, in the order of mainMenuItems; child screens restore it to
     * their own row when returning.
     */
    public int menuCursor;
    /**
     * Highlighted pause-menu row 0..5; help, score, settings and about set it back to their own
     * row when they return to the pause menu.
     */
    public int pauseCursor;
    /**
     * Nonzero while the menus are being used from a paused game. handlePauseKey sets it on every
     * key, and only quitting to the main menu from the pause or result screen clears it. Help,
     * score, settings and about use it to return to the pause menu, settings uses it to lock the
     * difficulty, and the score screen then shows sessionScore.
     */
    public int fromPausedGame = 0;
    public int settingsRow;
    /**
     * Help page 0..2, indexing both helpTitles and rulesText; handleHelpKey cycles it and
     * setScreen(SCREEN_HELP) restarts it at 0.
     */
    public int helpPage;
    public int bannerIndex;
    public int tick;
    /**
     * Game-loop period in milliseconds as tickTimer assumes it: 1000 / 100 gives 10 ticks per
     * second taken off timeLeft, matching the 100 ms sleep at the top of run().
     */
    public int framePeriodMs = 100;
    /**
     * Grows by 15 on each paint of SCREEN_STARTUP while startupImage is set; run() leaves that
     * screen once it exceeds 135, i.e. after ten such paints.
     */
    public int flashCounter;
    public int mode;
    private static final int MODE_SINGLE = 0;
    private static final int MODE_TWO_PLAYER = 1;
    /**
     * Stone colours indexed board[x][y], where x is the column the cursor moves left and right and
     * y the row: 0 empty, 1 and 2 the two sides. After resetBoard side 2 moves first, and in
     * two-player mode drawResult reports side 1 as white and side 2 as black.
     */
    public int[][] board = new int[BOARD_SIZE][BOARD_SIZE];
    public int cursorX;
    public int cursorY;
    /**
     * Side to move; playStone flips it between 1 and 2 after every committed stone, and the
     * opening steps set it directly.
     */
    public int currentSide;
    /**
     * Side that completed five, or -1 after a draw; drawResult compares it with humanSide and
     * aiSide to choose the message.
     */
    public int winner;
    /**
     * Sides of the human and the computer. handleConfirmKey and handleModeKey choose them before
     * the game, and the scripted opening may swap them once the player picks a colour.
     */
    public int humanSide;
    public int aiSide;
    /**
     * Two-player tallies kept only in memory: whiteWins counts games won by side 1 (humanSide in
     * that mode) and blackWins games won by side 2.
     */
    public int blackWins;
    public int whiteWins;
    /**
     * Evaluation of the move about to be played; playStone treats any value of 10000 or more
     * as a win, and drawGameScene also reuses it as the running maximum of the computer's search.
     */
    public int bestScore;
    public int centerX;
    public int centerY;
    /**
     * Counts frames while the computer is to move; its search result is only played on the fourth
     * frame, after which the counter returns to 0.
     */
    public int thinkTicks;
    public int boardOffsetX;
    public int boardOffsetY;
    /**
     * Start of the chosen opening inside an openingMoves array, always one of the openingOffsets
     * values.
     */
    public int openingIndex;
    /**
     * Highlighted character slot 0..5 on the selection screen. The player moves it with left and
     * right, and in single mode drawSelectionScreen also advances it every frame to animate the
     * computer's pick.
     */
    public int characterCursor;
    /**
     * Number of character slots on the selection screen (six), used for wrap-around and as the
     * size of computerUsed.
     */
    private static final int CHARACTER_COUNT = 6;
    /**
     * One row of pattern weights per opponent character. On difficulties 0 and 1 evaluateMove
     * reads row scoreSetIndex, and column k is what it adds when it finds pattern k; column 0 is
     * the value returned for a five. Column 0 is 10000 in every row, the threshold playStone
     * checks, and row 0 starts with the same 10000, 1000, 320, 200 that the difficulty-2 path uses
     * as fixed weights.
     */
    public int[][] scoreTable = new int[][]{
        {10000, 1000, 320, 200, 20, 20, 20, 20, 11, 11, 9, 9, 7, 7, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 1, 1},
        {10000, 3000, 1100, 700, 120, 200, 150, 125, 90, 85, 120, 115, 50, 50, 31, 31, 14, 14, 28, 28, 7, 5, 3, 2, 1, 1},
        {10000, 3000, 1100, 700, 350, 300, 130, 120, 80, 75, 100, 100, 50, 50, 31, 31, 14, 14, 20, 20, 7, 5, 3, 1, 2, 1},
        {10000, 3000, 1300, 700, 270, 190, 260, 125, 140, 130, 265, 110, 110, 130, 31, 31, 14, 14, 28, 28, 7, 5, 3, 2, 1, 1},
        {10000, 3000, 1100, 700, 200, 140, 350, 150, 50, 45, 120, 120, 30, 25, 40, 40, 10, 10, 30, 30, 5, 5, 3, 1, 2, 1},
        {10000, 3000, 1500, 900, 300, 350, 100, 110, 150, 130, 65, 65, 70, 70, 25, 20, 35, 30, 14, 14, 13, 10, 3, 2, 1, 2}
    };
    /**
     * Start offsets of the eight openings stored in each openingMoves array: one opening is three
     * (x, y, side) triples, 9 ints, so opening k starts at 9k.
     */
    public int[] openingOffsets = new int[] {0, 9, 18, 27, 36, 45, 54, 63};
    /**
     * Opening tables, one per opponent character, chosen through player2Pick in drawOpeningStones:
     * 72 ints each, eight openings of three (x, y, side) stones. Every opening starts with side 2
     * at (7, 7) followed by a side-1 and a side-2 stone, and all coordinates lie in 5..9, inside
     * the initial search window.
     */
    public int[] openingMoves0;
    public int[] openingMoves1;
    public int[] openingMoves2;
    public int[] openingMoves3;
    public int[] openingMoves4;
    public int[] openingMoves5;
    public int[] menuImageIds;
    public int[] levelCodes;
    /**
     * levelThresholds[i] is the score needed to hold level i, with index 0 left at 0; updateScore
     * compares score against it to move level up or down by one step.
     */
    public int[] levelThresholds;
    /**
     * Set to 1 for the computer's character after each single-player game that ends in five,
     * whoever won; the random opponent draw skips marked slots, and
     * setScreen(SCREEN_CHARACTER_PICK) clears all of them once no unmarked slot other than the
     * human's pick is left.
     */
    public int[] computerUsed;
    /**
     * Scratch space for the second-best search in drawGameScene: entry 1 holds the highest score
     * seen so far, entry 0 the one below it, and entry 2 is only swap space; bestCols store the x
     * index and bestRows the y index of each entry.
     */
    public int[] bestValues;
    public int[] bestCols;
    public int[] bestRows;
    /**
     * Selection progress: 0 choosing the first character, 1 choosing (two-player) or animating
     * (single) the second, 2 drawing both markers, 3 waiting for the confirm that starts the game.
     */
    public int phase;
    /**
     * Character drawn at random for the computer in single mode; -1 until the phase-1 scroll wraps
     * past slot 5 for the first time.
     */
    public int pickedCharacter;
    /**
     * Characters of the two players in two-player mode; drawBoard shows their portraits instead of
     * player1Pick and player2Pick.
     */
    public int player1Character;
    public int player2Character;
    /**
     * Destination URL for sendSms, assigned when the carrier choice is confirmed; the value
     * depends only on carrierIndex.
     */
    public String smsAddress;
    private int carrierIndex;
    /**
     * Persisted single-player statistics. totalGames goes up when a game starts and down again
     * when the human wins, so it ends up counting games that were not won, and the score screen
     * prints it on its last row.
     */
    public int winCount;
    public int drawCount;
    public int totalGames;
    /**
     * Difficulty 0, 1 or 2, shown with difficultyNames in that index order. Value 2 (the default
     * for a new record store) selects the fixed-weight evaluation, 0 the full scoreTable scoring
     * with threat bonuses, and 1 a shorter scoreTable list.
     */
    public int difficulty;
    /**
     * 0 means sound on (onOffNames index 0), 1 off; playMusic and stopMusic only touch the players
     * when it is 0.
     */
    public int soundOff;
    /**
     * When 0, single-player games begin with the scripted opening driven by stepIndex and the
     * human is always side 2. A new record store writes 1, which skips the opening and lets
     * handleConfirmKey pick sides at random on difficulties 0 and 1.
     */
    public int moveOrderMode;
    public int score;
    public int level;
    /**
     * Copy of score taken when a single-player game starts, before the entry penalty; the score
     * screen shows it instead of score while fromPausedGame is set.
     */
    public int sessionScore;
    private static final int BOARD_SIZE = 15;
    public int[][] moveCache = new int[BOARD_SIZE][BOARD_SIZE];
    /**
     * Move list in play order: slot k holds the x, y and side of the k-th stone, and drawBoard
     * draws slots 0..moveCount-1. setStone writes slot moveCount without advancing it, so every
     * caller bumps or sets moveCount itself.
     */
    public int[] moveCols = new int[BOARD_SIZE * BOARD_SIZE];
    public int[] moveRows = new int[BOARD_SIZE * BOARD_SIZE];
    public int[] moveTypes = new int[BOARD_SIZE * BOARD_SIZE];
    /**
     * Inclusive search window for computer moves: minCol..maxCol bounds the first board index (x)
     * and minRow..maxRow the second (y). resetBoard sets 5..9 both ways, and playStone widens
     * it to two cells beyond each committed stone, clamped to 0..14.
     */
    public int maxCol;
    public int minCol;
    public int maxRow;
    public int minRow;
    /**
     * Start cell of the five found by the latest evaluateMove call that returned a win; with
     * lineDirection (0 along +x, 1 along +x+y, 2 along +y, 3 along +x-y) it lets drawWinningLine
     * walk the five cells.
     */
    public int candX;
    public int candY;
    public int lineDirection;
    /**
     * Open threes counted by the latest evaluateMove call for the side being scored. Two or more
     * marks a double three: the human is shown SCREEN_FORBIDDEN and the computer's searches skip
     * the cell. Callers read it immediately after their own evaluateMove call, before any other
     * call overwrites it.
     */
    public int threatCount;
    public int moveCount;
    public int animTick;
    /**
     * Toggles between 0 and 1 on each game-loop tick on the selection, game and win-animation
     * screens; drawCursor and drawWinningLine draw red frames when it is 1 and white when it is 0.
     */
    public int blinkPhase;
    /**
     * Seconds left for the current move: 20 in single mode, 30 in two-player mode, restored after
     * every committed stone and after the time-out dialog.
     */
    public int timeLeft;
    public int tickCounter;
    public int hintFlag;
    /**
     * Set to 1 when the time-out dialog is dismissed; the next drawGameScene then places a stone
     * on a random empty cell for the side to move.
     */
    public int autoPlacePending;
    /**
     * Progress through the scripted opening, 0..7; drawGameScene and handleBoardKey treat values
     * up to 6 as the opening and 7 or more as normal play.
     */
    public int stepIndex;
    /**
     * Cell chosen by the most recent computerMove, read by the opening steps to remember which
     * computer stones may be removed later.
     */
    public int bestX;
    public int bestY;
    /**
     * Cells remembered during the opening so that one of two stones can be taken off the board
     * again at step 5 or 6.
     */
    public int firstX;
    public int firstY;
    public int lastX;
    public int lastY;
    /**
     * Opening branch picked with key 1 or 2 at stepIndex 1; 1 lets the computer add a side-1 stone
     * before the human places side-2 stones, 2 makes the human place a side-1 stone first.
     */
    public int openingChoice;
    /**
     * Characters of the human and of the computer in single mode; player2Pick also selects the
     * opening table, the scoreTable row and the slot marked in computerUsed.
     */
    public int player1Pick;
    public int player2Pick;
    /**
     * Row of scoreTable used by evaluateMove on difficulties 0 and 1; set from player2Pick when a
     * single-player game starts.
     */
    public int scoreSetIndex;
    public Font smallFont;
    public Font largeFont;
    /**
     * Fixed layout size of 128 × 149 pixels; all drawing except the carrier screen uses these
     * values rather than getWidth and getHeight.
     */
    public int screenWidth = 128;
    public int screenHeight = 149;
    /**
     * Tells the next SCREEN_GAME paint what to do: 0 place a stone at the cursor for currentSide
     * without evaluation, 1 commit the evaluated move at the cursor, 2 only redraw, 3 reset the
     * board for a new game. Modes 0, 1 and 3 drop back to 2 after running once.
     */
    public int repaintMode;
    private Image pieceSheet;
    private Image[] characterImages;
    private Image panelImage;
    private Image boardImage;
    private Image splashBg;
    private Image startupImage;
    private Image logoImage;
    private Image titleImage;
    private Image menuTile;
    private Image menuFrame;
    private Image resultSheet;
    private Image frameImage;
    private Image[] borderImages;
    private Image portraitImage;
    private Image arrowImage;
    private Image parImage;
    /**
     * One MIDI player per resource /0.mid../5.mid, shared by all instances. The code uses 4
     * looping on the home screen, 5 as the key click, 3 and 2 after a single-player win or loss,
     * and 1 after a two-player game.
     */
    private static Player[] musicPlayers = new Player[6];
    /**
     * Indexed by difficulty, so the first label belongs to difficulty 0; drawSettings lays them
     * out left to right in that order.
     */
    private static final String[] difficultyNames = new String[] {"高级", "中级", "初级"};
    private static final String[] onOffNames = new String[] {"开", "关"};
    private static final String[] modeNames = new String[] {"人机对战", "双人模式"};
    private static final String[] mainMenuItems = new String[] {"开    始", "说    明", "积    分", "选    项", "关    于", "退    出"};
    private static final String[] settingNames = new String[] {"级别", "声音"};
    /**
     * Help pages indexed by helpPage; each '&' marks a line break for drawWrappedText.
     */
    private static final String[] rulesText = new String[] {"玩家可以从众多&三国名将中选择&一名进行游戏，&游戏突出的特点&是全新的智能系&统，有三种难度&可以选择。", "上/下/左/右：&方向键或数字键&2/8/4/6&左上/右上/左下/&右下：数字键&1/3/7/9&确认：数字键5 ", "规则一：&五子连成一线胜&规则二：&    长连不算赢"};
    private static final String[] helpTitles = new String[] {"游戏描述", "操作说明", "游戏规则"};
    public Image splash;
    public int cheatWin;
    public RecordStore saveStore;

    /**
     * Maps nextInt into min..max-1 through its absolute value modulo the range width, so
     * randomRange(0, 10) gives 0..9; max must exceed min or the modulo divides by zero.
     */
    public int randomRange(int min, int max) {
        return min + Math.abs(this.random.nextInt()) % (max - min);
    }
    
    /**
     * Fills the fixed tables, restores persisted settings through initState and starts the
     * game-loop thread last, so run() only begins once every field it reads has been assigned.
     */
    public GomokuCanvas(Midlet midlet) {
        // false keeps key events going to keyPressed, which is the only input path used here.
        super(false);
        // Worked example: opening 1 of this table (index 9) places side 2 at (7, 7), side 1 at (8,
        // 7) and side 2 at (7, 8).
        this.openingMoves0 = new int[] {7, 7, 2, 7, 6, 1, 8, 7, 2, 7, 7, 2, 8, 7, 1, 7, 8, 2, 7, 7, 2, 7, 8, 1, 6, 7, 2, 7, 7, 2, 6, 7,
                1, 7, 6, 2, 7, 7, 2, 7, 6, 1, 7, 9, 2, 7, 7, 2, 8, 7, 1, 5, 7, 2, 7, 7, 2, 7, 8, 1, 7, 5, 2, 7, 7, 2, 6,
                7, 1, 9, 7, 2};
        this.openingMoves1 = new int[] {7, 7, 2, 7, 6, 1, 8, 6, 2, 7, 7, 2, 8, 7, 1, 8, 8, 2, 7, 7, 2, 7, 8, 1, 6, 8, 2, 7, 7, 2, 6, 7,
                1, 6, 6, 2, 7, 7, 2, 7, 6, 1, 8, 5, 2, 7, 7, 2, 8, 7, 1, 9, 8, 2, 7, 7, 2, 7, 8, 1, 6, 9, 2, 7, 7, 2, 6,
                7, 1, 5, 6, 2};
        this.openingMoves2 = new int[] {7, 7, 2, 8, 6, 1, 8, 9, 2, 7, 7, 2, 8, 8, 1, 5, 8, 2, 7, 7, 2, 6, 8, 1, 6, 5, 2, 7, 7, 2, 6, 6, 1,
                9, 6, 2, 7, 7, 2, 7, 6, 1, 9, 5, 2, 7, 7, 2, 8, 7, 1, 9, 9, 2, 7, 7, 2, 7, 8, 1, 5, 9, 2, 7, 7, 2, 6, 7,
                1, 5, 5, 2};
        this.openingMoves3 = new int[] {7, 7, 2, 8, 6, 1, 6, 9, 2, 7, 7, 2, 8, 8, 1, 5, 6, 2, 7, 7, 2, 6, 8, 1, 8, 5, 2, 7, 7, 2, 6, 6, 1,
                9, 8, 2, 7, 7, 2, 8, 6, 1, 9, 5, 2, 7, 7, 2, 8, 8, 1, 9, 9, 2, 7, 7, 2, 6, 8, 1, 5, 9, 2, 7, 7, 2, 6, 6,
                1, 5, 5, 2};
        this.openingMoves4 = new int[] {7, 7, 2, 8, 6, 1, 9, 7, 2, 7, 7, 2, 8, 8, 1, 7, 9, 2, 7, 7, 2, 6, 8, 1, 5, 7, 2, 7, 7, 2, 6, 6,
                1, 7, 5, 2, 7, 7, 2, 7, 6, 1, 9, 6, 2, 7, 7, 2, 8, 7, 1, 8, 9, 2, 7, 7, 2, 7, 8, 1, 5, 8, 2, 7, 7, 2, 6,
                7, 1, 6, 5, 2};
        this.openingMoves5 = new int[] {7, 7, 2, 7, 6, 1, 8, 8, 2, 7, 7, 2, 8, 7, 1, 6, 8, 2, 7, 7, 2, 7, 8, 1, 6, 6, 2, 7, 7, 2, 6, 7,
                1, 8, 6, 2, 7, 7, 2, 8, 6, 1, 7, 8, 2, 7, 7, 2, 8, 8, 1, 6, 7, 2, 7, 7, 2, 6, 8, 1, 7, 6, 2, 7, 7, 2, 6,
                6, 1, 8, 7, 2};
        this.menuImageIds = new int[] { 32, 30, 31, 31, 30, 33 };
        
        this.levelCodes = new int[] { 5, 7, 7, 5, 4, 7 };
        // Index 0 stays 0, so level 0 needs no points; updateScore only raises level while it is
        // below 14, so 14 is the highest level reachable.
        this.levelThresholds = new int[15];
        this.levelThresholds[1] = 1000;
        this.levelThresholds[2] = 2000;
        this.levelThresholds[3] = 4000;
        this.levelThresholds[4] = 7000;
        this.levelThresholds[5] = 11000;
        this.levelThresholds[6] = 16000;
        this.levelThresholds[7] = 25000;
        this.levelThresholds[8] = 40000;
        this.levelThresholds[9] = 60000;
        this.levelThresholds[10] = 90000;
        this.levelThresholds[11] = 130000;
        this.levelThresholds[12] = 180000;
        this.levelThresholds[13] = 240000;
        this.levelThresholds[14] = 300000;
        this.computerUsed = new int[CHARACTER_COUNT];
        this.bestValues = new int[3];
        this.bestCols = new int[3];
        this.bestRows = new int[3];
        this.carrierIndex = 0;
        this.moveCache = new int[BOARD_SIZE][BOARD_SIZE];
        this.moveCols = new int[BOARD_SIZE * BOARD_SIZE];
        this.moveRows = new int[BOARD_SIZE * BOARD_SIZE];
        this.moveTypes = new int[BOARD_SIZE * BOARD_SIZE];
        // Size 8 is Font.SIZE_SMALL and 0 is Font.SIZE_MEDIUM, both with the system face and plain
        // style.
        this.smallFont = Font.getFont(0, 0, 8);
        this.largeFont = Font.getFont(0, 0, 0);
        this.screenWidth = 128;
        this.screenHeight = 149;
        this.characterImages = new Image[6];
        this.borderImages = new Image[8];
        this.splash = null;
        this.cheatWin = 0;
        this.setFullScreenMode(true);
        this.paused = false;
        this.gameOver = false;
        // Runs before the thread starts, so loadGame has created record 1 before anything calls
        // saveGame, whose setRecord(1) needs that record.
        this.initState();
        this.midlet = midlet;
        // This screen only lasts while run() loads the logos; it then switches to SCREEN_LOGO.
        this.screen = SCREEN_STARTUP;
        this.startThread();
    }
    
    /**
     * Called by the platform when the canvas leaves the display. During play it jumps straight to
     * the pause menu by assigning screen, without setScreen's music or repaint; because tickTimer
     * only runs on SCREEN_GAME, the move timer stops too.
     */
    public void hideNotify() {
        if (this.screen == SCREEN_GAME) {
            this.paused = true;
            this.returnScreen = this.screen;
            this.pauseCursor = 0;
            this.loadProgress = 0;
            this.screen = SCREEN_PAUSE;
        }
    }
    
    /**
     * Guarded so that a second call never starts another loop thread on the same shared fields.
     */
    public void startThread() {
        if (this.thread == null) {
            (this.thread = new Thread(this)).start();
        }
    }
    
    /**
     * Restores statistics and settings from the record store, then sets the board offset, the
     * screen centre and the default single-player sides (human 1, computer 2).
     */
    public void initState() {
        this.loadGame();
        this.boardOffsetX = 0;
        this.boardOffsetY = 4;
        this.centerX = this.screenWidth / 2;
        this.centerY = this.screenHeight / 2;
        this.humanSide = 1;
        this.aiSide = 2;
        this.scoreSetIndex = 0;
        this.menuCursor = 0;
    }
    
    /**
     * Each loadImage call adds one to loadProgress and repaints, so the bar moves with every file:
     * 9 images, 6 from the numbered name and 8 more give 23, and loadMusic adds up to 6. The final
     * assignment forces 29 so the logo screen moves on even after a failed load.
     */
    private void loadImages() {
        try {
            this.pieceSheet = this.loadImage("/group1.png");
            this.frameImage = this.loadImage("/kuang.png");
            this.resultSheet = this.loadImage("/diaocan.png");
            this.boardImage = this.loadImage("/board.png");
            this.menuTile = this.loadImage("/menu00.png");
            this.menuFrame = this.loadImage("/menu01.png");
            this.titleImage = this.loadImage("/title.png");
            this.portraitImage = this.loadImage("/hand.png");
            this.arrowImage = this.loadImage("/zhi.png");
            System.gc();
            // Index 12 is the last '0' of the name, so for i = 3 the buffer reads
            // "/smallchar103.png"; i runs 0..5.
            StringBuffer buffer = new StringBuffer("/smallchar100.png");
            for (int i = 0; i < 6; ++i) {
                // 48 is '0', so 48 + i gives the digit character for i.
                buffer.setCharAt(12, (char) (48 + i));
                this.characterImages[i] = this.loadImage(buffer.toString());
            }
            for (int i = 0; i < 8; i++) {
                // For i = 3 the name is "/0003.png"; these eight images form the frame and corners
                // drawn by drawBackground.
                this.borderImages[i] = this.loadImage("/000" + i + ".png");
            }
            System.gc();
            this.loadMusic();
            this.loadProgress = 29;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Creates, realizes and prefetches one MIDI player per resource so that a later start() call
     * plays without a load delay. The first failure abandons the remaining players and leaves them
     * null, and playMusic and stopMusic check for null before using a player.
     */
    private void loadMusic() {
        try {
            for (int i = 0; i < 6; ++i) {
                // The stream for "/i.mid" comes from the application's own resources, and a
                // missing one makes createPlayer throw, ending the loop.
                musicPlayers[i] = Manager.createPlayer(this.getClass().getResourceAsStream("/" + i + ".mid"), "audio/midi");
                musicPlayers[i].realize();
                musicPlayers[i].prefetch();
                ++this.loadProgress;
                this.repaint();
                this.serviceRepaints();
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Loads the images the logo and payment screens need, and the opening's prompt panel, outside
     * the loading bar's count; it is called from run() before the loop so the first logo frame has
     * its image.
     */
    private void loadLogos() {
        try {
            this.logoImage = Image.createImage("/logo.png");
            this.parImage = Image.createImage("/par.png");
            this.panelImage = Image.createImage("/panel.png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns null when the image cannot be created, but still counts it toward loadProgress and
     * repaints so the bar keeps moving; serviceRepaints blocks until paint has finished, including
     * its 300 ms sleep on the logo screen.
     */
    private Image loadImage(final String name) {
        Image image = null;
        try {
            image = Image.createImage(name);
        }
        catch (Exception ex) {}
        ++this.loadProgress;
        this.repaint();
        this.serviceRepaints();
        return image;
    }
    
    /**
     * Paints the shared menu backdrop: a tiled fill, an edge frame from borderImages and corner
     * pieces, and a decoration in the bottom-right corner on every screen except help.
     */
    public void drawBackground(Graphics g) {
        resetClip(g);
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 5; ++j) {
                // 4 × 5 tiles of 36 × 34 pixels cover 144 × 170, enough for the 128 × 149 screen.
                g.drawImage(this.menuTile, 0 + 36 * i, 0 + 34 * j, 0);
            }
        }
        // Ten 16-pixel steps lay edge pieces along all four sides: images 1 and 5 at the top and
        // bottom, 7 and 3 at the left and right, the right and bottom ones inset by 9 pixels.
        for (int i = 0; i < 10; ++i) {
            g.drawImage(this.borderImages[1], 0 + i * 16, 0, 0);
            g.drawImage(this.borderImages[5], 0 + i * 16, this.screenHeight - 9, 0);
            g.drawImage(this.borderImages[7], 0, 0 + i * 16, 0);
            g.drawImage(this.borderImages[3], this.screenWidth - 9, 0 + i * 16, 0);
        }
        g.drawImage(this.borderImages[0], 0, 0, 0);
        g.drawImage(this.borderImages[2], this.screenWidth - 19, 0, 0);
        g.drawImage(this.borderImages[4], this.screenWidth - 19, this.screenHeight - 19, 0);
        g.drawImage(this.borderImages[6], 0, this.screenHeight - 19, 0);
        if (this.screen != SCREEN_HELP) {
            g.drawImage(this.menuFrame, this.screenWidth - 54, this.screenHeight - 44, 0);
        }
    }
    
    /**
     * Draws the title image and six images from characterImages at fixed positions; drawChooseStep
     * draws the same six 17 pixels higher.
     */
    public void drawTitle(Graphics g) {
        resetClip(g);
        g.drawImage(this.titleImage, 0, 0, 0);
        g.drawImage(this.characterImages[5], 36, 64, 0);
        g.drawImage(this.characterImages[0], 8, 88, 0);
        g.drawImage(this.characterImages[4], 87, 91, 0);
        g.drawImage(this.characterImages[1], 39, 94, 0);
        g.drawImage(this.characterImages[3], 70, 93, 0);
        g.drawImage(this.characterImages[2], 46, 102, 0);
    }
    
    /**
     * Game loop: about every 100 ms it advances whatever the current screen needs and then
     * repaints synchronously. Since paint also places stones and runs the computer's search, play
     * advances on this thread roughly ten times a second, and the sleep comes on top of the paint
     * time.
     */
    public void run() {
        // Logos are loaded before SCREEN_LOGO is set so that its first paint already has the logo
        // image.
        this.loadLogos();
        this.setScreen(SCREEN_LOGO);
        while (true) {
            sleepMs(100);
            System.gc();
            switch (this.screen) {
                case SCREEN_LOGO: {
                    // loadImages runs again on each tick until loadProgress reaches 29; since it
                    // forces 29 at its end, one pass normally completes loading.
                    this.loadImages();
                    if (this.loadProgress == 29) {
                        // Once loading is done the logo and splash images are released and
                        // collected to free memory before the carrier screen.
                        this.logoImage = null;
                        this.splashBg = null;
                        System.gc();
                        sleepMs(500);
                        this.setScreen(SCREEN_CARRIER_PICK);
                    }
                    break;
                }
                case SCREEN_HOME: {
                    // Alternates loadProgress between 0 and 1 on every tick while the home screen
                    // is shown.
                    this.loadProgress = (this.loadProgress + 1) % 2;
                    break;
                }
                case SCREEN_CHARACTER_PICK: {
                    // blinkPhase flips each tick; the selection and game screens use it for
                    // red/white blinking.
                    this.blinkPhase = ((this.blinkPhase < 1) ? (this.blinkPhase + 1) : 0);
                    break;
                }
                case SCREEN_GAME: {
                    this.blinkPhase = ((this.blinkPhase < 1) ? (this.blinkPhase + 1) : 0);
                    // Only here does the move timer run, so it stops whenever another screen, such
                    // as the pause menu, is shown.
                    this.tickTimer();
                    break;
                }
                case SCREEN_STARTUP: {
                    // flashCounter rises by 15 per paint of this screen only while startupImage is
                    // set.
                    if (this.flashCounter > 135) {
                        sleepMs(500);
                        this.setScreen(SCREEN_LOGO);
                        this.startupImage = null;
                        System.gc();
                    }
                    break;
                }
                case SCREEN_WIN_ANIM: {
                    this.blinkPhase = ((this.blinkPhase < 1) ? (this.blinkPhase + 1) : 0);
                    ++this.animTick;
                    // After 11 ticks of blinking the winning line, about 1.1 seconds, the result
                    // overlay is shown.
                    if (this.animTick > 10) {
                        this.animTick = 0;
                        this.setScreen(SCREEN_RESULT);
                    }
                    break;
                }
            }
            // Every tick ends with a synchronous repaint, so the new state is drawn before the
            // next sleep.
            this.repaint();
            this.serviceRepaints();
        }
    }
    
    /**
     * Switches screens and runs each screen's entry actions; it always resets loadProgress and
     * repaints at once, which is why handlers that must avoid those effects assign screen directly
     * instead.
     */
    public void setScreen(final int screen) {
        // The old screen is painted once more before switching to the pause menu.
        if (screen == SCREEN_PAUSE) {
            this.repaint();
            this.serviceRepaints();
        }
        // Shared counter reset on every switch, since the logo and home screens give it different
        // meanings.
        this.loadProgress = 0;
        this.screen = screen;
        switch (screen) {
            case SCREEN_MAIN_MENU: {
                // Reaching the main menu makes it the pause menu's resume target and silences the
                // home music.
                this.returnScreen = SCREEN_MAIN_MENU;
                this.stopMusic();
                break;
            }
            case SCREEN_HOME: {
                // Track 4 starts with loop mode 0, i.e. a loop count of 255.
                this.playMusic(4, 0);
                break;
            }
            case SCREEN_MODE_PICK: {
                this.stopMusic();
                break;
            }
            case SCREEN_HELP: {
                this.bannerIndex = 0;
                this.tick = 4;
                this.helpPage = 0;
                break;
            }
            case SCREEN_CHARACTER_PICK: {
                // The highlight starts on the previous human pick, so a replayed selection begins
                // where the last one ended.
                this.characterCursor = this.player1Pick;
                boolean resetPool = false;
                // Looks for any slot other than the human's pick that is still unmarked; without
                // one, the do/while draw in drawSelectionScreen could never finish.
                for (int i = 0; i < CHARACTER_COUNT; i++) {
                    if (this.computerUsed[i] == 0 && i != this.characterCursor) {
                        resetPool = true;
                    }
                }
                // every other character has been beaten: make them all available again
                if (!resetPool) {
                    for (int i = 0; i < CHARACTER_COUNT; i++) {
                    	this.computerUsed[i] = 0;
                    }
                }
                break;
            }
            case SCREEN_WIN_ANIM: {
                this.animTick = 0;
                break;
            }
        }
        this.repaint();
        this.serviceRepaints();
    }
    
    /**
     * Platform callback for key presses: stores the code, dispatches it and repaints at once, so
     * state changes made by the handler are drawn before the next key.
     */
    public void keyPressed(final int keyCode) {
        // 42 is the star key code; it only sets cheatWin, prints a message and returns without
        // reaching processKey or repainting.
        if (keyCode == 42) {
            this.cheatWin = 1;
            System.out.println("tempWin = 1");
            return;
        }
        // processKey reads the key from this field rather than from a parameter.
        this.lastKey = keyCode;
        this.processKey();
        this.repaint();
        this.serviceRepaints();
    }
    
    /**
     * Dispatches lastKey to the handler of the current screen. Most handlers treat 53 (key 5) and
     * -20 as confirm, -21 as back, and the digit codes 50/56/52/54 like the negative codes
     * -1/-6/-2/-5 for up, down, left and right.
     */
    public void processKey() {
        switch (this.screen) {
        
        // -1 highlights the first entry, -6 the second, and -20 confirms; other keys do nothing
        // here.
        case SCREEN_CARRIER_PICK: {
            if (lastKey == -1) {
                carrierIndex = 0;
            } else if (lastKey == -6) {
                carrierIndex = 1;
            }  else if (this.lastKey == -20) {
            	if (carrierIndex == 1) {
            		smsAddress = "sms://00001";
            	} else {
            		   smsAddress = "sms://00000";
            	}
            	// Assigned directly, so setScreen's entry action for the home screen (starting
            	// track 4) does not run on this first arrival.
            	this.screen = SCREEN_HOME;
            }
            break;
        }
        case SCREEN_PAUSE: {
            this.handlePauseKey(this.lastKey);
            break;
        }
        case SCREEN_FORBIDDEN: {
            this.handleForbiddenKey(this.lastKey);
            break;
        }
        // -22 opens the main menu and -21 goes to the mode choice, matching the right and left
        // labels drawn on this screen; every key also resets menuCursor.
        case SCREEN_HOME: {
            if (this.lastKey == -22) {
            	this.setScreen(SCREEN_MAIN_MENU);
            	System.gc();
            }else if (this.lastKey == -21) {
                this.setScreen(SCREEN_MODE_PICK);
                System.gc();
            }
            // Runs for every key on this screen, including ones that did not change the screen.
            this.menuCursor = 0;
            break;
        }
        case SCREEN_MAIN_MENU: {
            this.handleMenuKey(this.lastKey);
            break;
        }
        // Single and two-player selections differ only in how the second character is chosen, so
        // each mode has its own handler.
        case SCREEN_CHARACTER_PICK: {
            if (this.mode == MODE_SINGLE) {
                this.handleSinglePickKey(this.lastKey);
                break;
            }
            if (this.mode == MODE_TWO_PLAYER) {
                this.handleTwoPlayerPickKey(this.lastKey);
                break;
            }
            break;
        }
        case SCREEN_GAME: {
            this.handleBoardKey(this.lastKey);
            break;
        }
        // 5, -22 and -20 start another game with the same characters and difficulty; -21 quits to
        // the main menu and clears fromPausedGame, and other keys do nothing.
        case SCREEN_PLAY_AGAIN: {
            if (this.lastKey != 53 && this.lastKey != -22 && this.lastKey != -20) {
                if (this.lastKey == -21) {
                    this.menuCursor = 0;
                    this.pauseCursor = 0;
                    this.setScreen(SCREEN_MAIN_MENU);
                    this.fromPausedGame = 0;
                }
            }
            else {
                // stepIndex is not reset here, so a replayed game skips the scripted opening even
                // with moveOrderMode 0.
                this.gameOver = false;
                this.paused = false;
                this.screen = SCREEN_GAME;
                this.repaintMode = 3;
                // As at the first start, each single-player game is counted and charged the entry
                // penalty up front, and the statistics are saved immediately.
                if (this.mode == MODE_SINGLE) {
                    ++this.totalGames;
                    this.sessionScore = this.score;
                    this.updateScore(1);
                    this.saveGame();
                }
                // setScreen follows the direct assignment so that the pending repaintMode 3 frame,
                // which resets the board, is painted at once.
                this.setScreen(SCREEN_GAME);
                break;
            }
            break;
        }
        // 5 or -20 dismisses the result overlay and opens the play-again prompt.
        case SCREEN_RESULT: {
            if (this.lastKey == 53 || this.lastKey == -20) {
                this.setScreen(SCREEN_PLAY_AGAIN);
            }
            break;
        }
        // Time-out dialog: confirming arms a random placement for the side whose time ran out and
        // restores the full move time before play resumes.
        case 19: {
            if (this.lastKey == 53 || this.lastKey == -20) {
                this.autoPlacePending = 1;
                if (this.mode == MODE_TWO_PLAYER) {
                    this.timeLeft = 30;
                }
                else {
                    this.timeLeft = 20;
                }
                this.setScreen(SCREEN_GAME);
            }
            break;
        }
        case SCREEN_MODE_PICK: {
            this.handleModeKey(this.lastKey);
            break;
        }
        case SCREEN_CONFIRM: {
            this.handleConfirmKey(this.lastKey);
            break;
        }
        // Any key on the startup screen skips straight to loading.
        case SCREEN_STARTUP: {
            this.setScreen(SCREEN_LOGO);
            this.startupImage = null;
            System.gc();
            break;
        }
        case SCREEN_HELP: {
            this.handleHelpKey(this.lastKey);
            break;
        }
        // -21 returns to the pause menu (row 2) when a game is paused, otherwise to the main menu
        // (row 2). -22 clears the statistics and saves them at once.
        case SCREEN_SCORE: {
            if (this.lastKey == -21) {
                if (this.fromPausedGame != 0) {
                    this.pauseCursor = 2;
                    this.setScreen(SCREEN_PAUSE);
                }
                else {
                    this.menuCursor = 2;
                    this.setScreen(SCREEN_MAIN_MENU);
                }
            }
            else if (this.lastKey == -22) {
                // Resetting mid-game keeps totalGames at 1 because the game in progress was
                // already added to it when it started.
                this.winCount = 0;
                this.drawCount = 0;
                if (this.fromPausedGame == 0) {
                    this.totalGames = 0;
                }
                else {
                    this.totalGames = 1;
                }
                this.score = 0;
                this.level = 0;
                this.sessionScore = 0;
                this.saveGame();
                break;
            }
            break;
        }
        // All settings keys, including back with its save, are handled by handleSettingsKey.
        case SCREEN_SETTINGS: {
            this.handleSettingsKey(this.lastKey);
            break;
        }
        // -21 returns to the pause menu (row 4) or the main menu (row 4), depending on
        // fromPausedGame; other keys are ignored.
        case SCREEN_ABOUT: {
            if (this.lastKey == -21) {
                if (this.fromPausedGame != 0) {
                    this.pauseCursor = 4;
                    this.setScreen(SCREEN_PAUSE);
                }
                else {
                    this.menuCursor = 4;
                    this.setScreen(SCREEN_MAIN_MENU);
                }
                break;
            }
            break;
        }
        }
        // Cleared after every dispatch so a later processKey call without a new key matches no
        // branch.
        this.lastKey = 0;
    }
    
    /**
     * Only 5 or -20 closes the dialog; the refused cell stays empty and the same side must choose
     * again.
     */
    private void handleForbiddenKey(final int key) {
        if (key == 53 || key == -20) {
            this.setScreen(SCREEN_GAME);
        }
    }
    
    /**
     * Single-player selection keys: confirm at phase 0 fixes the human's character and starts the
     * automatic draw of the computer's; confirm during phases 1 and 2 is ignored; confirm at phase
     * 3 starts the game. Left and right move the highlight with wrap-around and a click sound.
     */
    private void handleSinglePickKey(final int key) {
        switch (key) {
            case -22:
            case -20:
            case 53: {
                // player1Pick takes the highlighted slot; phase 1 lets drawSelectionScreen scroll
                // to a random opponent on the next frames.
                if (this.phase == 0) {
                    this.player1Pick = this.characterCursor;
                    this.phase = 1;
                    // Checks the opponent pool again against the pick just made, so the draw
                    // always has a character to land on.
                    this.setScreen(SCREEN_CHARACTER_PICK);
                }
                else if (this.phase == 3) {
                    // The computer's character chooses the scoreTable row, so each opponent plays
                    // with its own weights.
                    this.scoreSetIndex = this.player2Pick;
                    // With the scripted opening the human is always side 2, which also moves first
                    // after resetBoard; stepIndex 0 lets drawGameScene choose an opening on the
                    // first game frame.
                    if (this.moveOrderMode == 0) {
                        this.stepIndex = 0;
                        this.currentSide = this.humanSide;
                    }
                    this.gameOver = false;
                    this.paused = false;
                    // screen is assigned directly; the repaint issued by keyPressed then runs
                    // repaintMode 3 and resets the board.
                    this.screen = SCREEN_GAME;
                    this.repaintMode = 3;
                    // Each game is counted and charged before play; a human win undoes both in
                    // playStone. Example on difficulty 1 with 500 points: the start leaves
                    // 490, and a win adds 10 back and 50 more for 550, while a loss keeps 490.
                    if (this.mode == MODE_SINGLE) {
                        ++this.totalGames;
                        this.sessionScore = this.score;
                        this.updateScore(1);
                        this.saveGame();
                    }
                    break;
                }
                break;
            }
            case -21: {
                this.setScreen(SCREEN_MODE_PICK);
                break;
            }
            // Left (-2 or 52) steps back with wrap-around: slot 0 goes to 5; right (-5 or 54)
            // steps forward, 5 goes to 0. Both play the click track once.
            case -2:
            case 52: {
                --this.characterCursor;
                if (this.characterCursor < 0) {
                    this.characterCursor = CHARACTER_COUNT - 1;
                }
                this.playMusic(5, 1);
                break;
            }
            case -5:
            case 54: {
                ++this.characterCursor;
                if (this.characterCursor > CHARACTER_COUNT - 1) {
                    this.characterCursor = 0;
                }
                this.playMusic(5, 1);
                break;
            }
        }
    }
    
    /**
     * Two-player selection keys: confirm stores player 1's slot at phase 0 and player 2's at phase
     * 1, then drawSelectionScreen shows both markers and moves to phase 3, where confirm starts
     * the game.
     */
    private void handleTwoPlayerPickKey(final int key) {
        switch (key) {
            case -22:
            case -20:
            case 53: {
                if (this.phase == 0) {
                    this.player1Character = this.characterCursor;
                    this.phase = 1;
                    break;
                }
                // While phase is 1, drawSelectionScreen moves the highlight off player1Character on
                // every frame, so the slot stored here always differs from player 1's.
                if (this.phase == 1) {
                    this.player2Character = this.characterCursor;
                    this.phase = 2;
                    break;
                }
                // The game starts through repaintMode 3 on the repaint that keyPressed issues; no
                // statistics are touched in this mode.
                if (this.phase == 3) {
                    this.player2Character = this.characterCursor;
                    this.gameOver = false;
                    this.paused = false;
                    this.screen = SCREEN_GAME;
                    this.repaintMode = 3;
                    break;
                }
                break;
            }
            case -21: {
                this.setScreen(SCREEN_MODE_PICK);
                break;
            }
            case -2:
            case 52: {
                --this.characterCursor;
                if (this.characterCursor < 0) {
                    this.characterCursor = CHARACTER_COUNT - 1;
                }
                this.playMusic(5, 1);
                break;
            }
            case -5:
            case 54: {
                ++this.characterCursor;
                if (this.characterCursor > CHARACTER_COUNT - 1) {
                    this.characterCursor = 0;
                }
                this.playMusic(5, 1);
                break;
            }
        }
    }
    
    /**
     * Board keys. -21 requests the pause menu, the scripted opening consumes keys while stepIndex
     * is at most 6 in single mode, and otherwise keys move the cursor or confirm a move.
     */
    private void handleBoardKey(final int key) {
        // The pause itself happens on the next SCREEN_GAME paint, which sees paused after drawing
        // the frame.
        if (key == -21) {
            this.paused = true;
            return;
        }
        // In single mode input only counts on the human's turn, while the computer's search runs
        // in paint; in two-player mode both sides use the same keypad.
        if (this.currentSide == this.humanSide || this.mode == MODE_TWO_PLAYER) {
            // Opening input applies only with moveOrderMode 0 in single mode and ends once
            // drawGameScene moves stepIndex to 7.
            if (this.mode != MODE_TWO_PLAYER && this.moveOrderMode == 0 && this.stepIndex <= 6) {
                // Key 1 or 2 chooses the opening branch; any other key leaves stepIndex at 1, so
                // the black/white prompt stays.
                if (this.stepIndex == 1) {
                    if (key == 49) {
                        this.openingChoice = 1;
                        this.stepIndex = 2;
                    }
                    else if (key == 50) {
                        this.openingChoice = 2;
                        this.stepIndex = 2;
                    }
                    this.screen = SCREEN_GAME;
                    this.repaintMode = 2;
                    this.repaint();
                    this.serviceRepaints();
                }
                else if (this.openingChoice == 1) {
                    // Confirm on an empty cell places a side-2 stone through repaintMode 0.
                    // serviceRepaints paints it before moveCount is incremented, so setStone
                    // writes it into slot moveCount; the order matters because the slot is the
                    // next free one.
                    if (key == 53 || key == -20) {
                        if (this.board[this.cursorX][this.cursorY] == 0) {
                            this.currentSide = 2;
                            this.screen = SCREEN_GAME;
                            this.repaintMode = 0;
                            this.repaint();
                            this.serviceRepaints();
                            ++this.moveCount;
                            // The first stone is remembered at step 4, the second at step 5.
                            if (this.stepIndex == 4) {
                                this.firstX = this.cursorX;
                                this.firstY = this.cursorY;
                            }
                            else {
                                this.lastX = this.cursorX;
                                this.lastY = this.cursorY;
                            }
                            ++this.stepIndex;
                            this.screen = SCREEN_GAME;
                            this.repaintMode = 2;
                        }
                    }
                    else {
                        this.moveCursor(key);
                    }
                }
                else if (this.openingChoice == 2) {
                    // Branch 2, step 3: the human places one side-1 stone the same way, and
                    // stepIndex 4 lets drawGameScene answer with two side-2 stones.
                    if (this.stepIndex == 3) {
                        if (key == 53 || key == -20) {
                            if (this.board[this.cursorX][this.cursorY] == 0) {
                                this.currentSide = 1;
                                this.screen = SCREEN_GAME;
                                this.repaintMode = 0;
                                this.repaint();
                                this.serviceRepaints();
                                ++this.moveCount;
                                this.firstX = this.cursorX;
                                this.firstY = this.cursorY;
                                this.stepIndex = 4;
                                this.screen = SCREEN_GAME;
                                this.repaintMode = 2;
                            }
                        }
                        else {
                            this.moveCursor(key);
                        }
                    }
                    else if (this.stepIndex == 5) {
                        // Key 1 removes the second computer stone, stored last in slot 5: with six
                        // stones recorded, dropping moveCount to 5 takes that slot out of the
                        // drawn move list.
                        if (key == 49) {
                            this.board[this.lastX][this.lastY] = 0;
                            --this.moveCount;
                            this.stepIndex = 6;
                            this.screen = SCREEN_GAME;
                            this.repaintMode = 2;
                        }
                        else if (key == 50) {
                            // Key 2 removes the first computer stone instead: slot 5 is copied
                            // over slot 4 before moveCount drops to 5, so board and move list
                            // still agree.
                            this.board[this.firstX][this.firstY] = 0;
                            this.moveCols[4] = this.moveCols[5];
                            this.moveRows[4] = this.moveRows[5];
                            this.moveTypes[4] = this.moveTypes[5];
                            --this.moveCount;
                            this.stepIndex = 6;
                            this.screen = SCREEN_GAME;
                            this.repaintMode = 2;
                        }
                    }
                }
            }
            else if (key == 53 || key == -20) {
                // The move is scored before it is placed: the score tells playStone whether
                // it wins, and threatCount decides the double-three ban.
                this.bestScore = this.evaluateMove(this.cursorX, this.cursorY, this.currentSide);
                if (this.board[this.cursorX][this.cursorY] == 0) {
                    // Two or more open threes at once is refused for both human sides and both
                    // modes.
                    if (this.threatCount >= 2) {
                        this.setScreen(SCREEN_FORBIDDEN);
                    }
                    else {
                        // repaintMode 1 makes the next paint commit the move with the bestScore
                        // just computed.
                        this.screen = SCREEN_GAME;
                        this.repaintMode = 1;
                    }
                }
            }
            else {
                this.moveCursor(key);
            }
        }
    }
    
    /**
     * Digits 2/8/4/6 and codes -1/-6/-2/-5 move one cell and wrap around the 15 × 15 board, so
     * cursorX 14 with key 6 becomes 0; the diagonals 1/3/7/9 instead stop at the edge. Any key,
     * matched or not, also schedules a plain redraw.
     */
    private void moveCursor(final int key) {
        if (key == -1 || key == 50) {
            --this.cursorY;
            if (this.cursorY < 0) {
                this.cursorY = BOARD_SIZE - 1;
            }
        }
        else if (key == -6 || key == 56) {
            ++this.cursorY;
            if (this.cursorY > BOARD_SIZE - 1) {
                this.cursorY = 0;
            }
        }
        else if (key == -2 || key == 52) {
            --this.cursorX;
            if (this.cursorX < 0) {
                this.cursorX = BOARD_SIZE - 1;
            }
        }
        else if (key == -5 || key == 54) {
            ++this.cursorX;
            if (this.cursorX > BOARD_SIZE - 1) {
                this.cursorX = 0;
            }
        }
        else if (key == 49) {
            // A diagonal moves only when both coordinates can change, so from (0, 5) key 1 does
            // nothing rather than sliding along the edge.
            if (this.cursorY > 0 && this.cursorX > 0) {
                --this.cursorY;
                --this.cursorX;
            }
        }
        else if (key == 51) {
            if (this.cursorY > 0 && this.cursorX < BOARD_SIZE - 1) {
                --this.cursorY;
                ++this.cursorX;
            }
        }
        else if (key == 55) {
            if (this.cursorY < BOARD_SIZE - 1 && this.cursorX > 0) {
                ++this.cursorY;
                --this.cursorX;
            }
        }
        else if (key == 57 && this.cursorY < BOARD_SIZE - 1 && this.cursorX < BOARD_SIZE - 1) {
            ++this.cursorY;
            ++this.cursorX;
        }
        // Forces an ordinary redraw even when the caller came from an opening step.
        this.screen = SCREEN_GAME;
        this.repaintMode = 2;
    }
    
    /**
     * Pause menu keys. Rows are 0 resume, 1 help, 2 score, 3 settings, 4 about, 5 quit to the main
     * menu; -21 also resumes.
     */
    private void handlePauseKey(final int key) {
        // Set on every key here, so the child screens know they were opened from a paused game.
        this.fromPausedGame = 1;
        switch (key) {
            case -6:
            case 56: {
                this.pauseCursor = (this.pauseCursor + 1) % 6;
                break;
            }
            case -1:
            case 50: {
                // Adding 5 modulo 6 steps up with wrap-around: row 0 goes to row 5.
                this.pauseCursor = (this.pauseCursor + 5) % 6;
                break;
            }
            case -22:
            case -20:
            case 53: {
                switch (this.pauseCursor) {
                    case 0: {
                        this.paused = false;
                        this.pauseCursor = 0;
                        // Resuming through setScreen(SCREEN_GAME) keeps repaintMode as it was, so
                        // the board is redrawn, not reset.
                        this.setScreen(this.returnScreen);
                        break;
                    }
                    case 1: {
                        this.pauseCursor = 0;
                        this.setScreen(SCREEN_HELP);
                        break;
                    }
                    case 2: {
                        this.pauseCursor = 0;
                        this.setScreen(SCREEN_SCORE);
                        break;
                    }
                    case 3: {
                        this.pauseCursor = 0;
                        this.setScreen(SCREEN_SETTINGS);
                        break;
                    }
                    case 4: {
                        this.pauseCursor = 0;
                        this.setScreen(SCREEN_ABOUT);
                        break;
                    }
                    case 5: {
                        this.paused = false;
                        this.menuCursor = 0;
                        this.pauseCursor = 0;
                        this.setScreen(SCREEN_MAIN_MENU);
                        // Cleared after setScreen, so the main menu and later screens treat the
                        // game as abandoned.
                        this.fromPausedGame = 0;
                        break;
                    }
                }
                break;
            }
            case -21: {
                this.paused = false;
                this.pauseCursor = 0;
                this.setScreen(this.returnScreen);
                break;
            }
        }
    }
    
    /**
     * Main menu keys: up and down cycle the six rows with wrap-around, confirm opens the screen of
     * the row and resets menuCursor, and -21 goes back to the home screen.
     */
    public void handleMenuKey(final int key) {
        switch (key) {
            case -1:
            case 50: {
                // Adding 5 modulo 6 steps up with wrap-around: row 0 becomes 5.
                this.menuCursor = (this.menuCursor + 5) % 6;
                break;
            }
            case -6:
            case 56: {
                this.menuCursor = (this.menuCursor + 1) % 6;
                break;
            }
            case -22:
            case -20:
            case 53: {
                switch (this.menuCursor) {
                    case 0: {
                        this.setScreen(SCREEN_MODE_PICK);
                        this.menuCursor = 0;
                        break;
                    }
                    case 1: {
                        this.setScreen(SCREEN_HELP);
                        this.menuCursor = 0;
                        break;
                    }
                    case 2: {
                        this.setScreen(SCREEN_SCORE);
                        this.menuCursor = 0;
                        break;
                    }
                    case 3: {
                        this.setScreen(SCREEN_SETTINGS);
                        this.menuCursor = 0;
                        break;
                    }
                    case 4: {
                        this.setScreen(SCREEN_ABOUT);
                        this.menuCursor = 0;
                        break;
                    }
                    case 5: {
                        // Row 5 ends the application through the MIDlet.
                        this.midlet.destroyApp(false);
                        this.midlet.notifyDestroyed();
                        break;
                    }
                    case 6: {
                        this.midlet.destroyApp(false);
                        this.midlet.notifyDestroyed();
                        break;
                    }
                }
                break;
            }
            case -21: {
                this.setScreen(SCREEN_HOME);
                break;
            }
        }
    }
    
    /**
     * Mode choice keys: any of the four directional codes toggles between the two modes, -21 or
     * -11 goes back, and -22, -5 or 53 confirms. On this screen -5 confirms, while on the board it
     * moves the cursor right.
     */
    public void handleModeKey(final int key) {
        switch (key) {
            case -22:
            case -5:
            case 53: {
                switch (this.mode) {
                    case MODE_SINGLE: {
                        // Single mode first shows the payment prompt; this assignment skips
                        // setScreen, so only a repaint is requested.
                        this.screen = SCREEN_CONFIRM;
                        this.repaint();
                        return;
                    }
                    case MODE_TWO_PLAYER: {
                        // Two-player mode goes straight to the selection with side 1 for the first
                        // player and side 2 for the second.
                        this.mode = MODE_TWO_PLAYER;
                        this.phase = 0;
                        this.humanSide = 1;
                        this.aiSide = 2;
                        this.setScreen(SCREEN_CHARACTER_PICK);
                        return;
                    }
                }
                break;
            }
            case -21:
            case -11: {
                this.setScreen(SCREEN_MAIN_MENU);
                break;
            }
            case -2:
            case -1:
            case 50:
            case 56: {
                // With two modes, adding 1 modulo 2 flips the choice for every directional key.
                this.mode = (this.mode + 1) % 2;
                break;
            }
        }
    }
    
    /**
     * Payment prompt keys: confirm sends the message and, only when sendSms reports success,
     * assigns sides and opens the character selection; -21 or -11 returns to the main menu.
     */
    public void handleConfirmKey(final int key) {
        switch (key) {
            case -22:
            case -5:
            case 53: {
                // On failure nothing changes, so the prompt stays and the player can confirm again
                // or go back.
                if (this.sendSms()) {
                    // On difficulties 0 and 1 with moveOrderMode nonzero the human's side is
                    // random; every other case gives the human side 2, which moves first, and this
                    // always holds when the scripted opening runs.
                    if (this.difficulty == 0 || this.difficulty == 1) {
                        if (this.moveOrderMode != 0) {
                            // randomRange(0, 10) > 5 holds for 6..9, so the human gets side 1 in
                            // four cases of ten.
                            if (this.randomRange(0, 10) > 5) {
                                this.humanSide = 1;
                                this.aiSide = 2;
                            }
                            else {
                                this.humanSide = 2;
                                this.aiSide = 1;
                            }
                        }
                        else {
                            // With the scripted opening (moveOrderMode 0) the human must be side
                            // 2, because resetBoard hands the first move to side 2 and the opening
                            // keys only count on the human's turn.
                            this.humanSide = 2;
                            this.aiSide = 1;
                        }
                    }
                    else {
                        this.humanSide = 2;
                        this.aiSide = 1;
                    }
                    this.phase = 0;
                    // setScreen runs the opponent-pool reset here; mode is already MODE_SINGLE on
                    // this path, since this prompt is only opened from handleModeKey's single
                    // branch.
                    this.setScreen(SCREEN_CHARACTER_PICK);
                    this.mode = MODE_SINGLE;
                    this.repaint();
                    this.serviceRepaints();
                    break;
                }
                break;
            }
            case -21:
            case -11: {
                this.setScreen(SCREEN_MAIN_MENU);
                break;
            }
        }
    }
    
    /**
     * -22 turns the page and -21 returns to the pause menu (row 1) or the main menu (row 1).
     */
    public void handleHelpKey(final int key) {
        switch (key) {
            case -22: {
                // Three pages wrap around: page 2 goes back to 0.
                this.helpPage = (this.helpPage + 1) % 3;
                break;
            }
            case -21: {
                if (this.fromPausedGame != 0) {
                    this.pauseCursor = 1;
                    this.setScreen(SCREEN_PAUSE);
                    break;
                }
                this.menuCursor = 1;
                this.setScreen(SCREEN_MAIN_MENU);
                break;
            }
        }
    }
    
    /**
     * Settings keys: up and down switch between the difficulty row and the sound row, left and
     * right change the value, and -21 saves and returns.
     */
    public void handleSettingsKey(final int key) {
        switch (key) {
            case -21: {
                // Settings are saved on every exit from this screen, so a change survives even
                // when the player resumes a paused game.
                this.saveGame();
                if (this.fromPausedGame != 0) {
                    this.pauseCursor = 3;
                    this.setScreen(SCREEN_PAUSE);
                    break;
                }
                this.menuCursor = 3;
                this.setScreen(SCREEN_MAIN_MENU);
                break;
            }
            case -6:
            case 56: {
                this.settingsRow = (this.settingsRow + 1) % 2;
                break;
            }
            case -2:
            case 52: {
                switch (this.settingsRow) {
                    case 0: {
                        if (this.fromPausedGame == 0) {
                            // Difficulty changes only when no game is paused. Adding 2 modulo 3
                            // steps back (0 goes to 2), adding 1 steps forward (2 goes to 0).
                            this.difficulty = (this.difficulty + 2) % 3;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        this.soundOff = (this.soundOff + 1) % 2;
                        break;
                    }
                }
                break;
            }
            case -5:
            case 54: {
                switch (this.settingsRow) {
                    case 0: {
                        if (this.fromPausedGame == 0) {
                            this.difficulty = (this.difficulty + 1) % 3;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        // Sound has two values, so both directions just flip it.
                        this.soundOff = 1 - this.soundOff;
                        break;
                    }
                }
                break;
            }
            case -1:
            case 50: {
                this.settingsRow = 1 - this.settingsRow;
                break;
            }
        }
    }
    
    /**
     * Draws the current screen. For SCREEN_GAME it also advances play: resetting the board,
     * committing moves, running the opening and the computer's search. Any exception inside is
     * swallowed, leaving that frame partly drawn.
     */
    public void paint(final Graphics g) {
        try {
            switch (this.screen) {
            // The carrier screen lays out from getWidth and getHeight rather than the fixed 128 ×
            // 149 size, and marks the highlighted entry with a star 25 pixels left of centre.
            case SCREEN_CARRIER_PICK: {
                 g.setColor(0);
                 g.fillRect(0, 0, this.getWidth(), this.getHeight());
                 g.setColor(0xffffff);
                 g.drawString("请选择您的", this.getWidth() / 2 - 1, this.getHeight() / 2 - 1 - 40, Graphics.TOP | Graphics.HCENTER);
                 g.drawString("手机服务商!", this.getWidth() / 2 - 1, this.getHeight() / 2 - 1 - 20, Graphics.TOP | Graphics.HCENTER);
                 g.drawString("移动", this.getWidth() / 2 - 1, this.getHeight() / 2 - 1, Graphics.TOP | Graphics.HCENTER);
                 g.drawString("联通", this.getWidth() / 2 - 1, this.getHeight() / 2 - 1 + 30, Graphics.TOP | Graphics.HCENTER);
                 if (this.carrierIndex == 0) {
                      g.drawString("*", this.getWidth() / 2 - 1 - 25, this.getHeight() / 2 - 1, Graphics.TOP | Graphics.LEFT);   
                 } else if (this.carrierIndex == 1) {
                      g.drawString("*", this.getWidth() / 2 - 1 - 25, this.getHeight() / 2 - 1 + 30, Graphics.TOP | Graphics.LEFT);
                 }
                 g.drawString("确认", this.getWidth() / 2, this.getHeight() - 20, Graphics.TOP | Graphics.HCENTER);
                 break;
             }
            case SCREEN_LOGO: {
                // Sleeping inside paint also slows loading, since each loadImage waits in
                // serviceRepaints for this paint to finish.
                sleepMs(300);
                this.fillBackground(g, 16777215);
                g.drawImage(this.logoImage, this.screenWidth / 2, this.screenHeight / 2, 33);
                if (this.splashBg != null) {
                    g.drawImage(this.splashBg, 0, 0, 0);
                }
                g.setColor(0, 0, 0);
                g.setFont(this.smallFont);
                g.drawRect(15, 102, 97, 6);
                g.drawString("载入中...", 64, 110, Graphics.TOP | Graphics.HCENTER);
                g.setColor(255, 168, 17);
                // At 29 the bar fills the full 96-pixel interior of the 97-wide outline.
                if (this.loadProgress == 29) {
                    g.fillRect(16, 103, 96, 5);
                    break;
                }
                // The bar grows in proportion: with 10 of 29 resources loaded it is 97 × 10 / 29 =
                // 33 pixels wide.
                g.fillRect(16, 103, 97 * this.loadProgress / 29, 5);
                break;
            }
            case SCREEN_PAUSE: {
                this.drawGameMenu(g);
                break;
            }
            case SCREEN_HOME: {
                this.drawTitle(g);
                g.setColor(16512);
                g.setFont(this.smallFont);
                this.drawSoftKeys(g, "开始", null, "菜单", 16777215);
                break;
            }
            case SCREEN_MAIN_MENU: {
                this.drawMenuItems(g);
                break;
            }
            case SCREEN_HELP: {
                this.drawBackground(g);
                g.setFont(this.smallFont);
                this.drawSoftKeys(g, "返回", null, "翻页", 16777215);
                g.setFont(this.largeFont);
                this.drawOutlinedText(g, helpTitles[this.helpPage], this.screenWidth / 2 - 30, this.screenHeight / 4 - 30, 0, 16744448);
                g.setFont(this.smallFont);
                g.setColor(0);
                // The range test keeps rulesText from being indexed with an unexpected helpPage.
                if (this.helpPage >= 0 && this.helpPage <= 2) {
                    this.drawWrappedText(g, 10, 30, rulesText[this.helpPage]);
                }
                g.setFont(this.smallFont);
                g.setColor(16777215);
                break;
            }
            case SCREEN_SCORE: {
                // Labels start at a third of labelX and values sit at valueX - 20, with the unit
                // characters at valueX.
                final int labelX = this.screenWidth / 4;
                final int rowY = this.screenHeight / 2 - 10;
                final int valueX = this.screenWidth / 2 + 30;
                this.drawBackground(g);
                g.setFont(this.largeFont);
                this.drawOutlinedText(g, "对战积分", this.screenWidth / 2 - 30, this.screenHeight / 4 - 20, 0, 16744448);
                g.setFont(this.smallFont);
                this.drawOutlinedText(g, "最高分 :", labelX / 3, rowY - 10, 0, 16777215);
                this.drawOutlinedText(g, "战绩   :", labelX / 3, rowY + 14 - 5, 0, 16777215);
                // During a paused game the score from before the current game's entry penalty is
                // shown.
                if (this.fromPausedGame == 0) {
                    this.drawOutlinedText(g, String.valueOf(this.score), valueX - 20, rowY - 10, 0, 65535);
                }
                else {
                    this.drawOutlinedText(g, String.valueOf(this.sessionScore), valueX - 20, rowY - 10, 0, 65535);
                }
                this.drawOutlinedText(g, String.valueOf(this.winCount), valueX - 20, rowY + 15 - 10, 0, 65535);
                this.drawOutlinedText(g, String.valueOf(this.drawCount), valueX - 20, rowY + 30 - 10, 0, 65535);
                // While a game is in progress its start has already been added to totalGames, so
                // one is subtracted from the number on the last row.
                if (this.returnScreen == SCREEN_GAME) {
                    this.drawOutlinedText(g, String.valueOf((this.totalGames > 0) ? (this.totalGames - 1) : 0), valueX - 20, rowY + 45 - 10, 0, 65535);
                }
                else {
                    this.drawOutlinedText(g, String.valueOf(this.totalGames), valueX - 20, rowY + 45 - 10, 0, 65535);
                }
                this.drawOutlinedText(g, "分", valueX, rowY - 10, 0, 65535);
                this.drawOutlinedText(g, "胜", valueX, rowY + 15 - 10, 0, 65535);
                this.drawOutlinedText(g, "平", valueX, rowY + 30 - 10, 0, 65535);
                this.drawOutlinedText(g, "败", valueX, rowY + 45 - 10, 0, 65535);
                g.setFont(this.smallFont);
                this.drawSoftKeys(g, "返回", null, "刷新", 16777215);
                break;
            }
            case SCREEN_SETTINGS: {
                this.drawSettings(g);
                break;
            }
            case SCREEN_ABOUT: {
                this.drawBackground(g);
                g.setFont(this.largeFont);
                this.drawOutlinedText(g, "关于", this.screenWidth / 2 - 10, this.screenHeight / 4 - 50, 0, 16744448);
                g.setFont(this.smallFont);
                this.drawShadowText(g, "开发、发行商：", this.screenWidth / 2, (this.smallFont.getHeight() + 1) * 0 + 20, 0, 16777215, 17, this.smallFont);
                this.drawShadowText(g, "示例游戏", this.screenWidth / 2, (this.smallFont.getHeight() + 1) * 1 + 20, 0, 16777215, 17, this.smallFont);
                this.drawShadowText(g, "工作室", this.screenWidth / 2, (this.smallFont.getHeight() + 1) * 2 + 20, 0, 16777215, 17, this.smallFont);
                this.drawShadowText(g, "客服电话、Email：", this.screenWidth / 2, (this.smallFont.getHeight() + 1) * 3 + 20, 0, 16777215, 17, this.smallFont);
                this.drawShadowText(g, "000-00000000-000", this.screenWidth / 2, (this.smallFont.getHeight() + 1) * 4 + 20, 0, 16777215, 17, this.smallFont);
                this.drawShadowText(g, "service@studio", this.screenWidth / 2, this.smallFont.getHeight() * 5 + 20, 0, 16777215, 17, this.smallFont);
                this.drawShadowText(g, ".example", this.screenWidth / 2, this.smallFont.getHeight() * 6 + 20, 0, 16777215, 17, this.smallFont);
                g.setFont(this.smallFont);
                this.drawSoftKeys(g, "返回", null, null, 16777215);
                break;
            }
            case SCREEN_MODE_PICK: {
                this.drawModeMenu(g);
                break;
            }
            case SCREEN_CHARACTER_PICK: {
                this.drawSelectionScreen(g);
                g.setColor(16512);
                g.setFont(this.smallFont);
                this.drawSoftKeys(g, "返回", null, "选择", 16777215);
                break;
            }
            case SCREEN_GAME: {
                // repaintMode decides whether this frame places, commits, redraws or resets; see
                // the field comment for the modes.
                switch (this.repaintMode) {
                    case 0: {
                        // Mode 0 only adds the stone to the frame; the full board is drawn by the
                        // mode-2 repaint that follows.
                        this.setStone(g, this.cursorX, this.cursorY, this.currentSide);
                        this.repaintMode = 2;
                        break;
                    }
                    case 1: {
                        // The stone is committed before drawBoard so that the redraw from the move
                        // list already includes it.
                        this.playStone(g, this.cursorX, this.cursorY, this.bestScore);
                        this.drawBoard(g);
                        this.drawGameScene(g);
                        this.repaintMode = 2;
                        break;
                    }
                    case 2: {
                        this.drawBoard(g);
                        this.drawGameScene(g);
                        break;
                    }
                    case 3: {
                        // The reset happens here rather than in the key handler, so the new game
                        // begins on this frame; drawGameScene then runs the first opening step or
                        // lets side 2 move, without a board drawn in this frame.
                        this.resetBoard();
                        this.drawGameScene(g);
                        this.repaintMode = 2;
                        break;
                    }
                }
                // Checked after drawing, so the board is painted once more before the pause menu
                // replaces it.
                if (this.paused) {
                    this.returnScreen = this.screen;
                    this.pauseCursor = 0;
                    this.loadProgress = 0;
                    this.screen = SCREEN_PAUSE;
                }
                // playStone has already switched the screen on a win, and this call restarts
                // the animation counter.
                if (this.gameOver) {
                    this.setScreen(SCREEN_WIN_ANIM);
                    break;
                }
                break;
            }
            // Draws the startup image when set and advances flashCounter; with startupImage null
            // only the white fill is drawn.
            case SCREEN_STARTUP: {
                this.fillBackground(g, 16777215);
                if (this.startupImage != null) {
                    g.drawImage(this.startupImage, this.screenWidth / 2, this.screenHeight / 2 - 30, 17);
                    this.flashCounter += 15;
                    break;
                }
                break;
            }
            // Play-again prompt: the left label means no and the right means yes, matching
            // the -21 and -22 branches in processKey.
            case SCREEN_PLAY_AGAIN: {
                this.drawDialogFrame(g);
                g.setFont(this.smallFont);
                g.setColor(0);
                this.drawSprite(g, this.resultSheet, 80, 38, 0, 0, 29, 38);
                this.drawShadowText(g, "再来一局 !", this.screenWidth / 2 - 10, this.screenHeight / 2 - 21 - 12, 0, 16777215, 17, this.smallFont);
                g.setFont(this.smallFont);
                this.drawSoftKeys(g, "否", null, "是", 16777215);
                break;
            }
            // The final board stays visible under the result dialog.
            case SCREEN_RESULT: {
                this.drawBoard(g);
                this.drawGameScene(g);
                this.drawResult(g);
                break;
            }
            // Only the blinking frames are drawn, over whatever the previous frame left on the
            // canvas.
            case SCREEN_WIN_ANIM: {
                this.drawWinningLine(g);
                break;
            }
            case SCREEN_CONFIRM: {
                this.drawMessageBox(g);
                break;
            }
            case SCREEN_FORBIDDEN: {
                this.drawDialogFrame(g);
                g.setColor(0);
                // Double-three notice; the board behind it is not redrawn.
                this.drawShadowText(g, "3-3禁手 !", this.screenWidth / 2 - 10, this.screenHeight / 2 - 21 - 12, 0, 16777215, 17, this.smallFont);
                this.drawSprite(g, this.resultSheet, 80, 38, 29, 0, 29, 38);
                break;
            }
            // Time-out notice telling the player that play continues.
            case 19: {
                this.drawDialogFrame(g);
                g.setFont(this.smallFont);
                g.setColor(0);
                g.drawString("时间已过，", this.screenWidth / 2 + 5 - 13, this.screenHeight / 2 - 42 + 10, Graphics.HCENTER | Graphics.TOP);
                g.drawString("继续进行!", this.screenWidth / 2 - 11, this.screenHeight / 2 - 21 + 10, Graphics.HCENTER | Graphics.TOP);
                this.drawSprite(g, this.resultSheet, 80, 38, 29, 0, 29, 38);
                break;
            }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Draws the text in outlineColor at the eight surrounding one-pixel offsets and then in color
     * on top, giving an outline; callers pass anchor 17, TOP | HCENTER. It resets the clip first
     * and leaves smallFont selected.
     */
    private void drawShadowText(final Graphics g, final String text, final int x, final int y, final int outlineColor, final int color, final int anchor, final Font font) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setFont(font);
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
        g.setFont(this.smallFont);
    }
    
    /**
     * Builds the dialog frame from frameImage: a 7 × 61 left cap at x 8, twenty-five 4-pixel
     * middle slices from x 15, and a right cap at x 112.
     */
    private void drawDialogFrame(final Graphics g) {
        this.drawSprite(g, this.frameImage, 8, 26, 0, 0, 7, 61);
        // 25 slices of 4 pixels cover x 15 to 114, and the right cap drawn afterwards overlaps
        // their end.
        for (int i = 0; i < 25; ++i) {
            this.drawSprite(g, this.frameImage, 15 + i * 4, 29, 7, 3, 4, 56);
        }
        this.drawSprite(g, this.frameImage, 112, 26, 11, 0, 7, 61);
    }
    
    /**
     * Draws the main menu: with height 149 each row is 149 / 8 = 18 pixels below the previous,
     * starting at y 13, and the selected row is coloured 65535 instead of white.
     */
    private void drawMenuItems(Graphics g) {
        this.drawBackground(g);
        g.setFont(this.largeFont);
        for (int i = 0; i < mainMenuItems.length; ++i) {
            if (i == this.menuCursor) {
                this.drawOutlinedText(g, mainMenuItems[i], this.screenWidth / 2 - 20, this.screenHeight / 8 * i + 13, 0, 65535);
            }
            else {
                this.drawOutlinedText(g, mainMenuItems[i], this.screenWidth / 2 - 20, this.screenHeight / 8 * i + 13, 0, 16777215);
            }
        }
        // The marker's y works out to 18 × menuCursor + 14, one pixel above the text of the
        // selected row.
        this.drawSprite(g, this.pieceSheet, this.screenWidth / 2 - 50, this.screenHeight / 8 * (this.menuCursor + 1) + 3 - this.screenHeight / 8 + 15 - 4, 13, 0, 12, 12);
        g.setFont(this.smallFont);
        this.drawSoftKeys(g, "返回", null, "选择", 16777215);
    }
    
    /**
     * Payment prompt: the parImage picture centred on the menu background with no/yes labels
     * handled by handleConfirmKey.
     */
    private void drawMessageBox(final Graphics g) {
        this.drawBackground(g);
        g.drawImage(this.parImage, this.screenWidth / 2, this.screenHeight / 2, 17);
        this.drawSoftKeys(g, "否", null, "是", 16777215);
    }
    
    /**
     * Draws the two mode names 18 pixels apart from y 37 (149 / 4) with a marker 25 pixels left of
     * the selected one.
     */
    private void drawModeMenu(final Graphics g) {
        final int rowHeight = this.screenHeight / 8;
        g.setColor(16764672);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight - 40);
        this.drawBackground(g);
        g.setFont(this.smallFont);
        for (int i = 0; i < modeNames.length; ++i) {
            if (i == this.mode) {
                this.drawOutlinedText(g, modeNames[i], this.screenWidth / 3, rowHeight * i + this.screenHeight / 4, 0, 65535);
            }
            else {
                this.drawOutlinedText(g, modeNames[i], this.screenWidth / 3, rowHeight * i + this.screenHeight / 4, 0, 16777215);
            }
        }
        this.drawSprite(g, this.pieceSheet, this.screenWidth / 3 - 25, rowHeight * this.mode + this.screenHeight / 4, 13, 0, 12, 12);
        g.setColor(16512);
        g.setFont(this.smallFont);
        this.drawSoftKeys(g, "返回", null, "选择", 16777215);
    }
    
    /**
     * Blinks a frame around each of the five cells of the winning line, starting at candX/candY
     * and stepping along lineDirection. Cell (c, r) is framed at x = boardOffsetX + 8c + 3 and y =
     * boardOffsetY + 7r - 1, so (7, 7) is framed at (59, 52).
     */
    public void drawWinningLine(final Graphics g) {
        int offsetW = 8;
        int offsetH = 7;
        int incr;
        // With the fixed height of 149, incr is 0 and frames are exactly 8 × 7.
        if (this.screenHeight < 172) {
            incr = 0;
        } else {
        	incr = 1;
        }
        // Each case steps i from 0 to 4 from the start cell in the direction evaluateMove
        // recorded.
        switch (lineDirection)
        {
            case 0:
                for (int i = 0; i < 5; i++)
                {
                    if (board[candX + i][candY] != 0)
                    {
                        if (blinkPhase == 1)
                        {
                            g.setColor(255, 0, 0);
                            g.drawRect((boardOffsetX + (candX + i) * offsetW) + 3, (boardOffsetY + candY * offsetH) - 2 + 1, offsetW + incr, offsetH + incr);
                        } else
                        {
                            g.setColor(255, 255, 255);
                            g.drawRect((boardOffsetX + (candX + i) * offsetW) + 3, (boardOffsetY + candY * offsetH) - 2 + 1, offsetW + incr, offsetH + incr);
                        }
                    } else
                    if (blinkPhase == 1)
                    {
                        g.setColor(255, 0, 0);
                        g.drawRect((boardOffsetX + (candX - 1) * offsetW) + 3, (boardOffsetY + candY * offsetH) - 2 + 1, offsetW + incr, offsetH + incr);
                    } else
                    {
                        g.setColor(255, 255, 255);
                        g.drawRect((boardOffsetX + (candX - 1) * offsetW) + 3, (boardOffsetY + candY * offsetH) - 2 + 1, offsetW + incr, offsetH + incr);
                    }
                }

                break;

            case 1:
                for (int i = 0; i < 5; i++)
                {
                    if (board[candX + i][candY + i] != 0)
                    {
                        if (blinkPhase == 1)
                        {
                            g.setColor(255, 0, 0);
                            g.drawRect((boardOffsetX + (candX + i) * offsetW) + 3, (boardOffsetY + (candY + i) * offsetH) - 2 + 1, offsetW + incr, offsetH + incr);
                        } else
                        {
                            g.setColor(255, 255, 255);
                            g.drawRect((boardOffsetX + (candX + i) * offsetW) + 3, (boardOffsetY + (candY + i) * offsetH) - 2 + 1, offsetW + incr, offsetH + incr);
                        }
                    } else
                    if (blinkPhase == 1)
                    {
                        g.setColor(255, 0, 0);
                        g.drawRect((boardOffsetX + (candX - 1) * offsetW) + 3, (boardOffsetY + (candY - 1) * offsetH) - 2 + 1, offsetW + incr, offsetH + incr);
                    } else
                    {
                        g.setColor(255, 255, 255);
                        g.drawRect((boardOffsetX + (candX - 1) * offsetW) + 3, (boardOffsetY + (candY - 1) * offsetH) - 2 + 1, offsetW + incr, offsetH + incr);
                    }
                }

                break;

            case 2:
                for (int i = 0; i < 5; i++)
                {
                    if (board[candX][candY + i] != 0)
                    {
                        if (blinkPhase == 1)
                        {
                            g.setColor(255, 0, 0);
                            g.drawRect((boardOffsetX + candX * offsetW) + 3, (boardOffsetY + (candY + i) * offsetH) - 2 + 1, offsetW + incr, offsetH + incr);
                        } else
                        {
                            g.setColor(255, 255, 255);
                            g.drawRect((boardOffsetX + candX * offsetW) + 3, (boardOffsetY + (candY + i) * offsetH) - 2 + 1, offsetW + incr, offsetH + incr);
                        }
                    } else
                    if (blinkPhase == 1)
                    {
                        g.setColor(255, 0, 0);
                        g.drawRect((boardOffsetX + candX * offsetW) + 3, (boardOffsetY + (candY - 1) * offsetH) - 2 + 1, offsetW + incr, offsetH + incr);
                    } else
                    {
                        g.setColor(255, 255, 255);
                        g.drawRect((boardOffsetX + candX * offsetW) + 3, (boardOffsetY + (candY - 1) * offsetH) - 2 + 1, offsetW + incr, offsetH + incr);
                    }
                }

                break;

            case 3:
                for (int i = 0; i < 5; i++)
                {
                    if (board[candX + i][candY - i] != 0)
                    {
                        if (blinkPhase == 1)
                        {
                            g.setColor(255, 0, 0);
                            g.drawRect((boardOffsetX + (candX + i) * offsetW) + 3, (boardOffsetY + (candY - i) * offsetH) - 2 + 1, offsetW + incr, offsetH + incr);
                        } else
                        {
                            g.setColor(255, 255, 255);
                            g.drawRect((boardOffsetX + (candX + i) * offsetW) + 3, (boardOffsetY + (candY - i) * offsetH) - 2 + 1, offsetW + incr, offsetH + incr);
                        }
                    } else
                    if (blinkPhase == 1)
                    {
                        g.setColor(255, 0, 0);
                        g.drawRect((boardOffsetX + (candX - 1) * offsetW) + 3, (boardOffsetY + (candY + 1) * offsetH) - 2 + 1, offsetW + incr, offsetH + incr);
                    } else
                    {
                        g.setColor(255, 255, 255);
                        g.drawRect((boardOffsetX + (candX - 1) * offsetW) + 3, (boardOffsetY + (candY + 1) * offsetH) - 2 + 1, offsetW + incr, offsetH + incr);
                    }
                }

                break;
        }
       if (screenHeight >= 172) {
        g.setColor(0, 224, 255);
        g.drawRect(boardOffsetX + BOARD_SIZE * offsetH, boardOffsetY + 0, 1, screenWidth);
       }
    }
    
    /**
     * Advances the selection phases as frames are painted: phase 0 just shows the highlight, phase
     * 1 runs the computer's draw (single) or tracks player 2's highlight (two-player), and phase 2
     * draws both final markers and moves to phase 3.
     */
    public void drawSelectionScreen(final Graphics g) {
        try {
            switch (this.phase) {
                case 0: {
                    // phase 0 draws the human's highlight with the first arrow strip.
                    this.drawChooseStep(g, this.characterCursor);
                    // -1 matches no slot, so in phase 1 the scroll must wrap past slot 5 before
                    // the random pick is made and can be reached.
                    this.pickedCharacter = -1;
                    break;
                }
                case 1: {
                    // Each frame advances the highlight one slot, so the computer's pick appears
                    // to spin. The index is drawn before the wrap check, so a frame with index 6
                    // shows no arrow.
                    if (this.mode == MODE_SINGLE) {
                        ++this.characterCursor;
                        this.drawChooseStep(g, this.characterCursor);
                        // Wrapping past slot 5 draws the random opponent: neither the human's pick
                        // nor a slot marked in computerUsed. setScreen(SCREEN_CHARACTER_PICK) made
                        // sure one exists, so the loop ends.
                        if (this.characterCursor > CHARACTER_COUNT - 1) {
                            this.characterCursor = 0;
                            do {
                                this.pickedCharacter = this.randomRange(0, CHARACTER_COUNT);
                            } while (this.pickedCharacter == this.player1Pick || this.computerUsed[this.pickedCharacter] == 1);
                        }
                        // The human's own slot is stepped over so it can never become the
                        // computer's character.
                        if (this.characterCursor == this.player1Pick) {
                            ++this.characterCursor;
                        }
                        // The spin stops when the highlight lands on the drawn slot, which becomes
                        // player2Pick.
                        if (this.characterCursor == this.pickedCharacter) {
                            this.player2Pick = this.characterCursor;
                            this.phase = 2;
                        }
                        break;
                    }
                    // Two-player phase 1 follows the keys instead of spinning; player2Character
                    // tracks the highlight on every frame.
                    if (this.mode == MODE_TWO_PLAYER) {
                        this.drawChooseStep(g, this.characterCursor);
                        // Landing on player 1's slot moves the highlight one further, wrapping
                        // from 5 to 0.
                        if (this.characterCursor == this.player1Character) {
                            if (this.player1Character != CHARACTER_COUNT - 1) {
                                ++this.characterCursor;
                            }
                            else {
                                this.characterCursor = 0;
                            }
                        }
                        this.player2Character = this.characterCursor;
                    }
                    break;
                }
                // Single mode shows the human marker (strip 0) and the computer marker (strip 1);
                // two-player mode shows player 2 with strip 2.
                case 2: {
                    if (this.mode == MODE_SINGLE) {
                        this.drawPickHint(g, this.player1Pick, 0);
                        this.drawPickHint(g, this.player2Pick, 1);
                    }
                    else if (this.mode == MODE_TWO_PLAYER) {
                        this.drawPickHint(g, this.player1Character, 0);
                        this.drawPickHint(g, this.player2Character, 2);
                    }
                    // The markers are drawn once; phase 3 then waits for the confirm key in the
                    // mode's handler.
                    this.phase = 3;
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Draws one arrow next to character slot 0..5 at the same fixed positions as drawChooseStep;
     * marker 0 takes the arrowImage strip at y 0, marker 1 the one at y 22 and marker 2 the one at
     * y 11.
     */
    public void drawPickHint(final Graphics g, final int character, final int marker) {
        switch (character) {
            case 0: {
                if (marker == 0) {
                    this.drawSprite(g, this.arrowImage, 26, 59, 0, 0, 20, 11);
                    break;
                }
                else if (marker == 1) {
                    this.drawSprite(g, this.arrowImage, 26, 59, 0, 22, 20, 11);
                    break;
                }
                else if (marker == 2) {
                    this.drawSprite(g, this.arrowImage, 26, 59, 0, 11, 20, 11);
                    break;
                }
                break;
            }
            case 1: {
                if (marker == 0) {
                    this.drawSprite(g, this.arrowImage, 44, 60, 0, 0, 20, 11);
                    break;
                }
                else if (marker == 1) {
                    this.drawSprite(g, this.arrowImage, 44, 60, 0, 22, 20, 11);
                    break;
                }
                else if (marker == 2) {
                    this.drawSprite(g, this.arrowImage, 44, 60, 0, 11, 20, 11);
                    break;
                }
                break;
            }
            case 2: {
                if (marker == 0) {
                    this.drawSprite(g, this.arrowImage, 59, 69, 0, 0, 20, 11);
                    break;
                }
                else if (marker == 1) {
                    this.drawSprite(g, this.arrowImage, 59, 69, 0, 22, 20, 11);
                    break;
                }
                else if (marker == 2) {
                    this.drawSprite(g, this.arrowImage, 59, 69, 0, 11, 20, 11);
                    break;
                }
                break;
            }
            case 3: {
                if (marker == 0) {
                    this.drawSprite(g, this.arrowImage, 75, 61, 0, 0, 20, 11);
                    break;
                }
                else if (marker == 1) {
                    this.drawSprite(g, this.arrowImage, 75, 61, 0, 22, 20, 11);
                    break;
                }
                else if (marker == 2) {
                    this.drawSprite(g, this.arrowImage, 75, 61, 0, 11, 20, 11);
                    break;
                }
                break;
            }
            case 4: {
                if (marker == 0) {
                    this.drawSprite(g, this.arrowImage, 91, 59, 0, 0, 20, 11);
                    break;
                }
                else if (marker == 1) {
                    this.drawSprite(g, this.arrowImage, 91, 59, 0, 22, 20, 11);
                    break;
                }
                else if (marker == 2) {
                    this.drawSprite(g, this.arrowImage, 91, 59, 0, 11, 20, 11);
                    break;
                }
                break;
            }
            case 5: {
                if (marker == 0) {
                    this.drawSprite(g, this.arrowImage, 59, 40, 0, 0, 20, 11);
                    break;
                }
                else if (marker == 1) {
                    this.drawSprite(g, this.arrowImage, 59, 40, 0, 22, 20, 11);
                    break;
                }
                else if (marker == 2) {
                    this.drawSprite(g, this.arrowImage, 59, 40, 0, 11, 20, 11);
                    break;
                }
                break;
            }
        }
        if (this.screenHeight < 140) {
            g.setFont(this.smallFont);
            this.drawOutlinedText(g, "选择人物", this.centerX / 2 + 6, 10, 16777215, 0);
        }
        else {
            g.setFont(this.smallFont);
            this.drawOutlinedText(g, "选择人物", this.centerX / 2 + 6, 10, 16777215, 0);
        }
    }
    
    /**
     * Redraws the selection background with the six images 17 pixels higher than on the title
     * screen, the heading, and an arrow at the given slot; a slot outside 0..5 gets no arrow.
     */
    private void drawChooseStep(final Graphics g, final int character) {
        resetClip(g);
        this.drawBackground(g);
        g.drawImage(this.characterImages[5], 36, 60 - 17, 0);
        g.drawImage(this.characterImages[0], 8, 84 - 17, 0);
        g.drawImage(this.characterImages[4], 87, 87 - 17, 0);
        g.drawImage(this.characterImages[1], 39, 90 - 17, 0);
        g.drawImage(this.characterImages[3], 70, 89 - 17, 0);
        g.drawImage(this.characterImages[2], 46, 98 - 17, 0);
        if (this.screenHeight < 140) {
            g.setFont(this.smallFont);
            this.drawOutlinedText(g, "选择人物", this.centerX / 2 + 6, 10, 16777215, 0);
        }
        else {
            g.setFont(this.smallFont);
            this.drawOutlinedText(g, "选择人物", this.centerX / 2 + 6, 10, 16777215, 0);
        }
        // Phase 0 uses the first arrow strip; phase 1 uses the strip at y 22 in single mode and at
        // y 11 in two-player mode.
        switch (character) {
            case 0: {
                if (this.phase == 0) {
                    this.drawSprite(g, this.arrowImage, 26, 59, 0, 0, 20, 11);
                }
                if (this.phase == 1) {
                    if (this.mode == MODE_SINGLE) {
                        this.drawSprite(g, this.arrowImage, 26, 59, 0, 22, 20, 11);
                        break;
                    }
                    if (this.mode == MODE_TWO_PLAYER) {
                        this.drawSprite(g, this.arrowImage, 26, 59, 0, 11, 20, 11);
                    }
                }
                break;
            }
            case 1: {
                if (this.phase == 0) {
                    this.drawSprite(g, this.arrowImage, 44, 60, 0, 0, 20, 11);
                }
                if (this.phase == 1) {
                    if (this.mode == MODE_SINGLE) {
                        this.drawSprite(g, this.arrowImage, 44, 60, 0, 22, 20, 11);
                        break;
                    }
                    if (this.mode == MODE_TWO_PLAYER) {
                        this.drawSprite(g, this.arrowImage, 44, 60, 0, 11, 20, 11);
                    }
                }
                break;
            }
            case 2: {
                if (this.phase == 0) {
                    this.drawSprite(g, this.arrowImage, 59, 69, 0, 0, 20, 11);
                }
                if (this.phase == 1) {
                    if (this.mode == MODE_SINGLE) {
                        this.drawSprite(g, this.arrowImage, 59, 69, 0, 22, 20, 11);
                        break;
                    }
                    if (this.mode == MODE_TWO_PLAYER) {
                        this.drawSprite(g, this.arrowImage, 59, 69, 0, 11, 20, 11);
                    }
                }
                break;
            }
            case 3: {
                if (this.phase == 0) {
                    this.drawSprite(g, this.arrowImage, 75, 61, 0, 0, 20, 11);
                }
                if (this.phase == 1) {
                    if (this.mode == MODE_SINGLE) {
                        this.drawSprite(g, this.arrowImage, 75, 61, 0, 22, 20, 11);
                        break;
                    }
                    if (this.mode == MODE_TWO_PLAYER) {
                        this.drawSprite(g, this.arrowImage, 75, 61, 0, 11, 20, 11);
                    }
                }
                break;
            }
            case 4: {
                if (this.phase == 0) {
                    this.drawSprite(g, this.arrowImage, 91, 59, 0, 0, 20, 11);
                }
                if (this.phase == 1) {
                    if (this.mode == MODE_SINGLE) {
                        this.drawSprite(g, this.arrowImage, 91, 59, 0, 22, 20, 11);
                        break;
                    }
                    if (this.mode == MODE_TWO_PLAYER) {
                        this.drawSprite(g, this.arrowImage, 91, 59, 0, 11, 20, 11);
                    }
                }
                break;
            }
            case 5: {
                if (this.phase == 0) {
                    this.drawSprite(g, this.arrowImage, 59, 40, 0, 0, 20, 11);
                }
                if (this.phase == 1) {
                    if (this.mode == MODE_SINGLE) {
                        this.drawSprite(g, this.arrowImage, 59, 40, 0, 22, 20, 11);
                        break;
                    }
                    if (this.mode == MODE_TWO_PLAYER) {
                        this.drawSprite(g, this.arrowImage, 59, 40, 0, 11, 20, 11);
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Clears board and the move list, restores the 5..9 search window and the centre cursor, gives
     * the first move to side 2 and restarts the move timer for the mode.
     */
    private void resetBoard() {
        for (int i = 0; i < BOARD_SIZE; ++i) {
            for (int j = 0; j < BOARD_SIZE; ++j) {
                this.board[i][j] = 0;
                this.moveCache[i][j] = 0;
                // 15i + j walks all 225 slots, so every recorded move is cleared, not only those
                // below moveCount.
                this.moveCols[BOARD_SIZE * i + j] = 0;
                this.moveRows[BOARD_SIZE * i + j] = 0;
                this.moveTypes[BOARD_SIZE * i + j] = 0;
            }
        }
        // The initial window covers the 5 × 5 centre, where every opening stone and the default
        // centre move lie.
        this.minCol = 5;
        this.maxCol = 9;
        this.minRow = 5;
        this.maxRow = 9;
        this.cursorX = 7;
        this.cursorY = 7;
        // Side 2 always moves first in a fresh game.
        this.currentSide = 2;
        this.moveCount = 0;
        if (this.mode == MODE_TWO_PLAYER) {
            this.timeLeft = 30;
        }
        else {
            this.timeLeft = 20;
        }
    }
    
    /**
     * Draws timeLeft as two separate digits: 20 shows "2" at boardOffsetX + 58 and "0" at
     * boardOffsetX + 64.
     */
    private void drawTimer(final Graphics g) {
        g.setFont(this.smallFont);
        this.drawOutlinedText(g, String.valueOf(this.timeLeft / 10), this.boardOffsetX + 58, 124, 0, 324612);
        this.drawOutlinedText(g, String.valueOf(this.timeLeft % 10), this.boardOffsetX + 64, 124, 0, 324612);
    }
    
    /*
     * Scores placing a stone of the given side at (x, y). Direction indexes:
     * 0 +x, 1 +x+y, 2 +y, 3 -x+y, 4 -x, 5 -x-y, 6 -y, 7 +x-y; direction d and d + 4 form one line.
     * runs: stones of each color directly next to the cell; gapRuns: stones reached across one empty cell;
     * blocked / gapBlocked: whether those runs end without an empty cell.
     */
    private int evaluateMove(int x, int y, int side) {
        // Scores a cell without placing the stone; only the board around (x, y) is read, and (x,
        // y) must lie on the board. Difficulty 0 and 1 use the gapped scan and scoreTable, any
        // other value the fixed-weight path below. Any exception returns the score gathered so
        // far.
        int moveScore = 0;
        try {
            int[][] runs = new int[3][8];
            int[][] gapRuns = new int[3][8];
            int[][] blocked = new int[3][8];
            int[][] gapBlocked = new int[3][8];
            // Shared field reset for each call; callers read it right after this method returns.
            this.threatCount = 0;
            for (int k = 0; k < 8; k++) {
                runs[0][k] = 0;
                runs[1][k] = 0;
                runs[2][k] = 0;
                gapRuns[0][k] = 0;
                gapRuns[1][k] = 0;
                gapRuns[2][k] = 0;
                blocked[0][k] = 0;
                blocked[1][k] = 0;
                blocked[2][k] = 0;
                gapBlocked[0][k] = 0;
                gapBlocked[1][k] = 0;
                gapBlocked[2][k] = 0;
            }
            moveScore = 0;
            // These three counters only take part in the difficulty-0 bonuses at the end of each
            // line.
            int ownThreats = 0;
            int foeThreats = 0;
            int foeOpenThrees = 0;
            int opponent;
            // Side 1 faces 2, and any other value is treated as side 2 facing 1.
            if (side == 1) {
                opponent = 2;
            }
            else {
                opponent = 1;
            }
            // Fixed-weight path, taken for difficulty 2 or any value other than 0 and 1; it always
            // returns inside this block.
            if (this.difficulty != 0 && this.difficulty != 1) {
                if (x + 1 < 15) {
                    int stone = this.board[x + 1][y];
                    if (stone != 0) {
                        int cx = x + 1;
                        int cy = y;
                        // Counts up to five stones of the neighbour's colour; cx < x + 6 caps the
                        // look-ahead, so a run is at most 5.
                        for (; cx < x + 6 && cx < 15 && this.board[cx][cy] == stone; cx++) {
                            runs[stone][0]++;
                        }
                        // Both colours are first marked blocked in this direction, and only the
                        // neighbour's colour is unblocked below when an empty cell follows its
                        // run. A colour absent from the adjacent cell therefore counts as blocked
                        // here, while an empty neighbour leaves both colours unblocked with runs
                        // of 0.
                        blocked[1][0] = 1;
                        blocked[2][0] = 1;
                        // The bounds test makes a run that reaches the board edge stay blocked.
                        // After the empty cell, gapRuns counts further stones of the same colour
                        // beyond the one-cell gap.
                        if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                            blocked[stone][0] = 0;
                            cx++;
                            for (; cx < x + 6 && cx < 15 && this.board[cx][cy] == stone; cx++) {
                                gapRuns[stone][0]++;
                            }
                        }
                    }
                }
                if (x + 1 < 15 && y + 1 < 15) {
                    int stone = this.board[x + 1][y + 1];
                    if (stone != 0) {
                        int cx = x + 1;
                        int cy = y + 1;
                        for (; cx < x + 6 && cx < 15 && cy < y + 6 && cy < 15 && this.board[cx][cy] == stone; cx++, cy++) {
                            runs[stone][1]++;
                        }
                        blocked[1][1] = 1;
                        blocked[2][1] = 1;
                        if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                            blocked[stone][1] = 0;
                            cx++;
                            cy++;
                            for (; cx < x + 6 && cx < 15 && cy < y + 6 && cy < 15 && this.board[cx][cy] == stone; cx++, cy++) {
                                gapRuns[stone][1]++;
                            }
                        }
                    }
                }
                if (y + 1 < 15) {
                    int stone = this.board[x][y + 1];
                    if (stone != 0) {
                        int cx = x;
                        int cy;
                        for (cy = y + 1; cy < y + 6 && cy < 15 && this.board[cx][cy] == stone; cy++) {
                            runs[stone][2]++;
                        }
                        blocked[1][2] = 1;
                        blocked[2][2] = 1;
                        if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                            blocked[stone][2] = 0;
                            cy++;
                            for (; cy < y + 6 && cy < 15 && this.board[cx][cy] == stone; cy++) {
                                gapRuns[stone][2]++;
                            }
                        }
                    }
                }
                if (x - 1 >= 0 && y + 1 < 15) {
                    int stone = this.board[x - 1][y + 1];
                    if (stone != 0) {
                        int cx = x - 1;
                        int cy = y + 1;
                        for (; cx > x - 6 && cx >= 0 && cy < y + 6 && cy < 15 && this.board[cx][cy] == stone; cx--, cy++) {
                            runs[stone][3]++;
                        }
                        blocked[1][3] = 1;
                        blocked[2][3] = 1;
                        if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                            blocked[stone][3] = 0;
                            cx--;
                            cy++;
                            for (; cx > x - 6 && cx >= 0 && cy < y + 6 && cy < 15 && this.board[cx][cy] == stone; cx--, cy++) {
                                gapRuns[stone][3]++;
                            }
                        }
                    }
                }
                if (x - 1 >= 0) {
                    int stone = this.board[x - 1][y];
                    if (stone != 0) {
                        int cx = x - 1;
                        int cy = y;
                        for (; cx > x - 6 && cx >= 0 && this.board[cx][cy] == stone; cx--) {
                            runs[stone][4]++;
                        }
                        blocked[1][4] = 1;
                        blocked[2][4] = 1;
                        if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                            blocked[stone][4] = 0;
                            cx--;
                            for (; cx > x - 6 && cx >= 0 && this.board[cx][cy] == stone; cx--) {
                                gapRuns[stone][4]++;
                            }
                        }
                    }
                }
                if (x - 1 >= 0 && y - 1 >= 0) {
                    int stone = this.board[x - 1][y - 1];
                    if (stone != 0) {
                        int cx = x - 1;
                        int cy = y - 1;
                        for (; cx > x - 6 && cx >= 0 && cy > y - 6 && cy >= 0 && this.board[cx][cy] == stone; cx--, cy--) {
                            runs[stone][5]++;
                        }
                        blocked[1][5] = 1;
                        blocked[2][5] = 1;
                        if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                            blocked[stone][5] = 0;
                            cx--;
                            cy--;
                            for (; cx > x - 6 && cx >= 0 && cy > y - 6 && cy >= 0 && this.board[cx][cy] == stone; cx--, cy--) {
                                gapRuns[stone][5]++;
                            }
                        }
                    }
                }
                if (y - 1 >= 0) {
                    int stone = this.board[x][y - 1];
                    if (stone != 0) {
                        int cx = x;
                        int cy;
                        for (cy = y - 1; cy > y - 6 && cy >= 0 && this.board[cx][cy] == stone; cy--) {
                            runs[stone][6]++;
                        }
                        blocked[1][6] = 1;
                        blocked[2][6] = 1;
                        if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                            blocked[stone][6] = 0;
                            cy--;
                            for (; cy > y - 6 && cy >= 0 && this.board[cx][cy] == stone; cy--) {
                                gapRuns[stone][6]++;
                            }
                        }
                    }
                }
                if (y - 1 >= 0 && x + 1 < 15) {
                    int stone = this.board[x + 1][y - 1];
                    if (stone != 0) {
                        int cx = x + 1;
                        int cy = y - 1;
                        for (; cx < x + 6 && cx < 15 && cy > y - 6 && cy >= 0 && this.board[cx][cy] == stone; cx++, cy--) {
                            runs[stone][7]++;
                        }
                        blocked[1][7] = 1;
                        blocked[2][7] = 1;
                        if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                            blocked[stone][7] = 0;
                            cx++;
                            cy--;
                            for (; cx < x + 6 && cx < 15 && cy > y - 6 && cy >= 0 && this.board[cx][cy] == stone; cx++, cy--) {
                                gapRuns[stone][7]++;
                            }
                        }
                    }
                }
                // Each pass scores one line through (x, y): direction dir and its opposite dir +
                // 4, with the new stone adding 1 to the combined length.
                for (int dir = 0; dir < 4; ++dir) {
                    // The combined length must be exactly 5: four stones on one side and one on
                    // the other make 6, a line longer than five, which does not win.
                    if (runs[side][dir] + runs[side][dir + 4] + 1 == 5) {
                        switch (dir) {
                            case 0: {
                                // The start is the end with the smaller x, or the smaller y on the
                                // vertical line, so drawWinningLine can walk forward from it.
                                this.candX = x - runs[side][4];
                                this.candY = y;
                                this.lineDirection = 0;
                                break;
                            }
                            case 1: {
                                this.candX = x - runs[side][5];
                                this.candY = y - runs[side][5];
                                this.lineDirection = 1;
                                break;
                            }
                            case 2: {
                                this.candX = x;
                                this.candY = y - runs[side][6];
                                this.lineDirection = 2;
                                break;
                            }
                            case 3: {
                                this.candX = x - runs[side][3];
                                this.candY = y + runs[side][3];
                                this.lineDirection = 3;
                                break;
                            }
                        }
                        // A five ends the evaluation at once, whatever the other lines hold.
                        return 10000;
                    }
                    // Occupying the cell that would give the opponent five adds 1000.
                    if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 5) {
                        moveScore += 1000;
                    }
                    // Example: side 2 scoring (7, 7) with its own stones at (6, 7), (8, 7) and (9,
                    // 7) and empty (5, 7), (10, 7), (11, 7). Runs of 2 and 1 give 4 with no
                    // blocked end, so +320 here, and the gap test below adds 20 because
                    // gapRuns[2][0] is 0.
                    if (runs[side][dir] + runs[side][dir + 4] + 1 == 4 && blocked[side][dir] + blocked[side][dir + 4] == 0) {
                        moveScore += 320;
                    }
                    if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 4 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0) {
                        moveScore += 200;
                    }
                    // A four with one open end and an open three score the same 20.
                    if (runs[side][dir] + runs[side][dir + 4] + 1 == 4 && blocked[side][dir] + blocked[side][dir + 4] == 1) {
                        moveScore += 20;
                    } else if (runs[side][dir] + runs[side][dir + 4] + 1 == 3 && blocked[side][dir] + blocked[side][dir + 4] == 0) {
                        moveScore += 20;
                        // Only an own open three of length 3 counts toward the double-three ban on
                        // this path.
                        ++this.threatCount;
                    }
                    // Adds 20 when the stones across a gap on one side would complete a four with
                    // that side open; the dir + 4 side is only tried when the dir side does not
                    // match.
                    if (runs[side][dir] + runs[side][dir + 4] + gapRuns[side][dir] + 1 == 4 && blocked[side][dir] == 0) {
                        moveScore += 20;
                    } else if (runs[side][dir] + runs[side][dir + 4] + gapRuns[side][dir + 4] + 1 == 4 && blocked[side][dir + 4] == 0) {
                        moveScore += 20;
                    }
                    // The opponent's fours and threes score 11 here, the cell's blocking value.
                    if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 4 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 1) {
                        moveScore += 11;
                    } else if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 3 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0) {
                        moveScore += 11;
                    }
                    if (runs[opponent][dir] + runs[opponent][dir + 4] + gapRuns[opponent][dir] + 1 == 4 && blocked[opponent][dir] == 0) {
                        moveScore += 11;
                    } else if (runs[opponent][dir] + runs[opponent][dir + 4] + gapRuns[opponent][dir + 4] + 1 == 4 && blocked[opponent][dir + 4] == 0) {
                        moveScore += 11;
                    }
                    // Shorter own and opponent lines add 3 each, the smallest weights on this
                    // path.
                    if (runs[side][dir] + runs[side][dir + 4] + 1 == 3 && blocked[side][dir] + blocked[side][dir + 4] == 1) {
                        moveScore += 3;
                    } else if (runs[side][dir] + runs[side][dir + 4] + 1 == 2 && blocked[side][dir] + blocked[side][dir + 4] == 0) {
                        moveScore += 3;
                    }
                    if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 3 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 1) {
                        moveScore += 3;
                    } else if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 2 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0) {
                        moveScore += 3;
                    }
                    if (runs[side][dir] + runs[side][dir + 4] + 1 == 2 && blocked[side][dir] + blocked[side][dir + 4] == 1) {
                        moveScore += 3;
                    }
                    if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 2 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 1) {
                        moveScore += 3;
                    }
                }
                // Fixed-weight result; with no stones adjacent to (x, y) in any direction it is 0.
                return moveScore;
            }
            // Gapped scan used by difficulties 0 and 1. Here gapRuns holds the combined length of
            // a line that continues across one empty cell, including the adjacent run when one
            // exists, and gapBlocked tells whether that combined line ends without an empty cell.
            if (x + 1 < 15) {
                int stone = this.board[x + 1][y];
                if (stone != 0) {
                    int cx = x + 1;
                    int cy = y;
                    for (; cx < x + 6 && cx < 15 && this.board[cx][cy] == stone; cx++) {
                        runs[stone][0]++;
                    }
                    blocked[1][0] = 1;
                    blocked[2][0] = 1;
                    // The run must end in an empty cell before the scan may look across it.
                    if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                        blocked[stone][0] = 0;
                        cx++;
                        // A stone of the same colour right after the gap continues the line; the
                        // combined count is skipped when the adjacent run is already 4.
                        if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == stone && runs[stone][0] != 4) {
                            // Example: own stones at x+1, x+3 and x+4 with x+2 and x+5 empty give
                            // runs 1, blocked 0, gapRuns 1 + 2 = 3 and gapBlocked 0.
                            gapRuns[stone][0] = runs[stone][0];
                            for (; cx < x + 6 && cx < 15 && this.board[cx][cy] == stone; cx++) {
                                gapRuns[stone][0]++;
                            }
                            // Same convention as blocked: both colours start blocked and only the
                            // line's own colour is reopened when an empty cell follows.
                            gapBlocked[1][0] = 1;
                            gapBlocked[2][0] = 1;
                            if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                                gapBlocked[stone][0] = 0;
                            }
                        }
                    }
                } else if (x + 2 < 15) {
                    // With an empty neighbour, a line starting two cells away is counted into
                    // gapRuns alone; runs stays 0 and blocked stays 0 for both colours in this
                    // direction.
                    int farStone = this.board[x + 2][y];
                    if (farStone != 0) {
                        int fx = x + 2;
                        int fy = y;
                        for (; fx < x + 6 && fx < 15 && this.board[fx][fy] == farStone; fx++) {
                            gapRuns[farStone][0]++;
                        }
                        gapBlocked[1][0] = 1;
                        gapBlocked[2][0] = 1;
                        if (fx >= 0 && fx < 15 && fy >= 0 && fy < 15 && this.board[fx][fy] == 0) {
                            gapBlocked[farStone][0] = 0;
                        }
                    }
                }
            }
            if (x + 1 < 15 && y + 1 < 15) {
                int stone = this.board[x + 1][y + 1];
                if (stone != 0) {
                    int cx = x + 1;
                    int cy = y + 1;
                    for (; cx < x + 6 && cx < 15 && cy < y + 6 && cy < 15 && this.board[cx][cy] == stone; cx++, cy++) {
                        runs[stone][1]++;
                    }
                    blocked[1][1] = 1;
                    blocked[2][1] = 1;
                    if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                        blocked[stone][1] = 0;
                        cx++;
                        cy++;
                        if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == stone && runs[stone][1] != 4) {
                            gapRuns[stone][1] = runs[stone][1];
                            for (; cx < x + 6 && cx < 15 && cy < y + 6 && cy < 15 && this.board[cx][cy] == stone; cx++, cy++) {
                                gapRuns[stone][1]++;
                            }
                            gapBlocked[1][1] = 1;
                            gapBlocked[2][1] = 1;
                            if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                                gapBlocked[stone][1] = 0;
                            }
                        }
                    }
                } else if (x + 2 < 15 && y + 2 < 15) {
                    int farStone = this.board[x + 2][y + 2];
                    if (farStone != 0) {
                        int fx = x + 2;
                        int fy = y + 2;
                        for (; fx < x + 6 && fx < 15 && fy < y + 6 && fy < 15 && this.board[fx][fy] == farStone; fx++, fy++) {
                            gapRuns[farStone][1]++;
                        }
                        gapBlocked[1][1] = 1;
                        gapBlocked[2][1] = 1;
                        if (fx >= 0 && fx < 15 && fy >= 0 && fy < 15 && this.board[fx][fy] == 0) {
                            gapBlocked[farStone][1] = 0;
                        }
                    }
                }
            }
            if (y + 1 < 15) {
                int stone = this.board[x][y + 1];
                if (stone != 0) {
                    int cx = x;
                    int cy;
                    for (cy = y + 1; cy < y + 6 && cy < 15 && this.board[cx][cy] == stone; cy++) {
                        runs[stone][2]++;
                    }
                    blocked[1][2] = 1;
                    blocked[2][2] = 1;
                    if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                        blocked[stone][2] = 0;
                        cy++;
                        if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == stone && runs[stone][2] != 4) {
                            gapRuns[stone][2] = runs[stone][2];
                            for (; cy < y + 6 && cy < 15 && this.board[cx][cy] == stone; cy++) {
                                gapRuns[stone][2]++;
                            }
                            gapBlocked[1][2] = 1;
                            gapBlocked[2][2] = 1;
                            if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                                gapBlocked[stone][2] = 0;
                            }
                        }
                    }
                } else if (y + 2 < 15) {
                    int farStone = this.board[x][y + 2];
                    if (farStone != 0) {
                        int fx = x;
                        int fy;
                        for (fy = y + 2; fy < y + 6 && fy < 15 && this.board[fx][fy] == farStone; fy++) {
                            gapRuns[farStone][2]++;
                        }
                        gapBlocked[1][2] = 1;
                        gapBlocked[2][2] = 1;
                        if (fx >= 0 && fx < 15 && fy >= 0 && fy < 15 && this.board[fx][fy] == 0) {
                            gapBlocked[farStone][2] = 0;
                        }
                    }
                }
            }
            if (x - 1 >= 0 && y + 1 < 15) {
                int stone = this.board[x - 1][y + 1];
                if (stone != 0) {
                    int cx = x - 1;
                    int cy = y + 1;
                    for (; cx > x - 6 && cx >= 0 && cy < y + 6 && cy < 15 && this.board[cx][cy] == stone; cx--, cy++) {
                        runs[stone][3]++;
                    }
                    blocked[1][3] = 1;
                    blocked[2][3] = 1;
                    if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                        blocked[stone][3] = 0;
                        cx--;
                        cy++;
                        if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == stone && runs[stone][3] != 4) {
                            gapRuns[stone][3] = runs[stone][3];
                            for (; cx > x - 6 && cx >= 0 && cy < y + 6 && cy < 15 && this.board[cx][cy] == stone; cx--, cy++) {
                                gapRuns[stone][3]++;
                            }
                            gapBlocked[1][3] = 1;
                            gapBlocked[2][3] = 1;
                            if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                                gapBlocked[stone][3] = 0;
                            }
                        }
                    }
                } else if (x - 2 >= 0 && y + 2 < 15) {
                    int farStone = this.board[x - 2][y + 2];
                    if (farStone != 0) {
                        int fx = x - 2;
                        int fy = y + 2;
                        for (; fx > x - 6 && fx >= 0 && fy < y + 6 && fy < 15 && this.board[fx][fy] == farStone; fx--, fy++) {
                            gapRuns[farStone][3]++;
                        }
                        gapBlocked[1][3] = 1;
                        gapBlocked[2][3] = 1;
                        if (fx >= 0 && fx < 15 && fy >= 0 && fy < 15 && this.board[fx][fy] == 0) {
                            gapBlocked[farStone][3] = 0;
                        }
                    }
                }
            }
            if (x - 1 >= 0) {
                int stone = this.board[x - 1][y];
                if (stone != 0) {
                    int cx = x - 1;
                    int cy = y;
                    for (; cx > x - 6 && cx >= 0 && this.board[cx][cy] == stone; cx--) {
                        runs[stone][4]++;
                    }
                    blocked[1][4] = 1;
                    blocked[2][4] = 1;
                    if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                        blocked[stone][4] = 0;
                        cx--;
                        if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == stone && runs[stone][4] != 4) {
                            gapRuns[stone][4] = runs[stone][4];
                            for (; cx > x - 6 && cx >= 0 && this.board[cx][cy] == stone; cx--) {
                                gapRuns[stone][4]++;
                            }
                            gapBlocked[1][4] = 1;
                            gapBlocked[2][4] = 1;
                            if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                                gapBlocked[stone][4] = 0;
                            }
                        }
                    }
                } else if (x - 2 >= 0) {
                    int farStone = this.board[x - 2][y];
                    if (farStone != 0) {
                        int fx = x - 2;
                        int fy = y;
                        for (; fx > x - 6 && fx >= 0 && this.board[fx][fy] == farStone; fx--) {
                            gapRuns[farStone][4]++;
                        }
                        gapBlocked[1][4] = 1;
                        gapBlocked[2][4] = 1;
                        if (fx >= 0 && fx < 15 && fy >= 0 && fy < 15 && this.board[fx][fy] == 0) {
                            gapBlocked[farStone][4] = 0;
                        }
                    }
                }
            }
            if (x - 1 >= 0 && y - 1 >= 0) {
                int stone = this.board[x - 1][y - 1];
                if (stone != 0) {
                    int cx = x - 1;
                    int cy = y - 1;
                    for (; cx > x - 6 && cx >= 0 && cy > y - 6 && cy >= 0 && this.board[cx][cy] == stone; cx--, cy--) {
                        runs[stone][5]++;
                    }
                    blocked[1][5] = 1;
                    blocked[2][5] = 1;
                    if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                        blocked[stone][5] = 0;
                        cx--;
                        cy--;
                        if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == stone && runs[stone][5] != 4) {
                            gapRuns[stone][5] = runs[stone][5];
                            for (; cx > x - 6 && cx >= 0 && cy > y - 6 && cy >= 0 && this.board[cx][cy] == stone; cx--, cy--) {
                                gapRuns[stone][5]++;
                            }
                            gapBlocked[1][5] = 1;
                            gapBlocked[2][5] = 1;
                            if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                                gapBlocked[stone][5] = 0;
                            }
                        }
                    }
                } else if (x - 2 >= 0 && y - 2 >= 0) {
                    int farStone = this.board[x - 2][y - 2];
                    if (farStone != 0) {
                        int fx = x - 2;
                        int fy = y - 2;
                        for (; fx > x - 6 && fx >= 0 && fy > y - 6 && fy >= 0 && this.board[fx][fy] == farStone; fx--, fy--) {
                            gapRuns[farStone][5]++;
                        }
                        gapBlocked[1][5] = 1;
                        gapBlocked[2][5] = 1;
                        if (fx >= 0 && fx < 15 && fy >= 0 && fy < 15 && this.board[fx][fy] == 0) {
                            gapBlocked[farStone][5] = 0;
                        }
                    }
                }
            }
            if (y - 1 >= 0) {
                int stone = this.board[x][y - 1];
                if (stone != 0) {
                    int cx = x;
                    int cy;
                    for (cy = y - 1; cy > y - 6 && cy >= 0 && this.board[cx][cy] == stone; cy--) {
                        runs[stone][6]++;
                    }
                    blocked[1][6] = 1;
                    blocked[2][6] = 1;
                    if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                        blocked[stone][6] = 0;
                        cy--;
                        if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == stone && runs[stone][6] != 4) {
                            gapRuns[stone][6] = runs[stone][6];
                            for (; cy > y - 6 && cy >= 0 && this.board[cx][cy] == stone; cy--) {
                                gapRuns[stone][6]++;
                            }
                            gapBlocked[1][6] = 1;
                            gapBlocked[2][6] = 1;
                            if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                                gapBlocked[stone][6] = 0;
                            }
                        }
                    }
                } else if (y - 2 >= 0) {
                    int farStone = this.board[x][y - 2];
                    if (farStone != 0) {
                        int fx = x;
                        int fy;
                        for (fy = y - 2; fy > y - 6 && fy >= 0 && this.board[fx][fy] == farStone; fy--) {
                            gapRuns[farStone][6]++;
                        }
                        gapBlocked[1][6] = 1;
                        gapBlocked[2][6] = 1;
                        if (fx >= 0 && fx < 15 && fy >= 0 && fy < 15 && this.board[fx][fy] == 0) {
                            gapBlocked[farStone][6] = 0;
                        }
                    }
                }
            }
            if (y - 1 >= 0 && x + 1 < 15) {
                int stone = this.board[x + 1][y - 1];
                if (stone != 0) {
                    int cx = x + 1;
                    int cy = y - 1;
                    for (; cx < x + 6 && cx < 15 && cy > y - 6 && cy >= 0 && this.board[cx][cy] == stone; cx++, cy--) {
                        runs[stone][7]++;
                    }
                    blocked[1][7] = 1;
                    blocked[2][7] = 1;
                    if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                        blocked[stone][7] = 0;
                        cx++;
                        cy--;
                        if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == stone && runs[stone][7] != 4) {
                            gapRuns[stone][7] = runs[stone][7];
                            for (; cx < x + 6 && cx < 15 && cy > y - 6 && cy >= 0 && this.board[cx][cy] == stone; cx++, cy--) {
                                gapRuns[stone][7]++;
                            }
                            gapBlocked[1][7] = 1;
                            gapBlocked[2][7] = 1;
                            if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && this.board[cx][cy] == 0) {
                                gapBlocked[stone][7] = 0;
                            }
                        }
                    }
                } else if (y - 2 >= 0 && x + 2 < 15) {
                    int farStone = this.board[x + 2][y - 2];
                    if (farStone != 0) {
                        int fx = x + 2;
                        int fy = y - 2;
                        for (; fx < x + 6 && fx < 15 && fy > y - 6 && fy >= 0 && this.board[fx][fy] == farStone; fx++, fy--) {
                            gapRuns[farStone][7]++;
                        }
                        gapBlocked[1][7] = 1;
                        gapBlocked[2][7] = 1;
                        if (fx >= 0 && fx < 15 && fy >= 0 && fy < 15 && this.board[fx][fy] == 0) {
                            gapBlocked[farStone][7] = 0;
                        }
                    }
                }
            }
            // Difficulty 0: full pattern list with weights from row scoreSetIndex and bonuses for
            // two threats at once.
            if (this.difficulty == 0) {
                for (int dir = 0; dir < 4; ++dir) {
                    // An exact five with no stones across a gap on either side returns the row's
                    // win value.
                    if (runs[side][dir] + runs[side][dir + 4] + 1 == 5 && gapRuns[side][dir] + gapRuns[side][dir + 4] == 0) {
                        switch (dir) {
                            case 0: {
                                this.candX = x - runs[side][4];
                                this.candY = y;
                                this.lineDirection = 0;
                                break;
                            }
                            case 1: {
                                this.candX = x - runs[side][5];
                                this.candY = y - runs[side][5];
                                this.lineDirection = 1;
                                break;
                            }
                            case 2: {
                                this.candX = x;
                                this.candY = y - runs[side][6];
                                this.lineDirection = 2;
                                break;
                            }
                            case 3: {
                                this.candX = x - runs[side][3];
                                this.candY = y + runs[side][3];
                                this.lineDirection = 3;
                                break;
                            }
                        }
                        return scoreTable[scoreSetIndex][0];
                    }
                    // Any other exact five returns the same value, so together the two tests
                    // accept every exact five.
                    if (runs[side][dir + 4] + runs[side][dir] + 1 == 5) {
                        switch (dir) {
                            case 0: {
                                this.candX = x - runs[side][4];
                                this.candY = y;
                                this.lineDirection = 0;
                                break;
                            }
                            case 1: {
                                this.candX = x - runs[side][5];
                                this.candY = y - runs[side][5];
                                this.lineDirection = 1;
                                break;
                            }
                            case 2: {
                                this.candX = x;
                                this.candY = y - runs[side][6];
                                this.lineDirection = 2;
                                break;
                            }
                            case 3: {
                                this.candX = x - runs[side][3];
                                this.candY = y + runs[side][3];
                                this.lineDirection = 3;
                                break;
                            }
                        }
                        return scoreTable[scoreSetIndex][0];
                    }
                    // Column 1 rewards taking the cell that would give the opponent five.
                    if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 5) {
                        moveScore += scoreTable[scoreSetIndex][1];
                    }
                    // Column 1 is added a second time when the opponent's gap counts on this line
                    // sum to 2, 3 or 4 as well.
                    if (gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 5 && runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 5) {
                        moveScore += scoreTable[scoreSetIndex][1];
                    }
                    else if (gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 4 && runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 5) {
                        moveScore += scoreTable[scoreSetIndex][1];
                    }
                    else if (gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 3 && runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 5) {
                        moveScore += scoreTable[scoreSetIndex][1];
                    }
                    // Column 2 is the mover's own open four, column 3 the opponent's.
                    if (runs[side][dir] + runs[side][dir + 4] + 1 == 4 && blocked[side][dir] + blocked[side][dir + 4] == 0) {
                        moveScore += scoreTable[scoreSetIndex][2];
                    }
                    if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 4 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0) {
                        moveScore += scoreTable[scoreSetIndex][3];
                    }
                    // Column 4: an open four made across a gap, or an open two or three whose
                    // gapped extension is an open three or two. The first case also counts as a
                    // threat unless (x, y) is on the outer ring.
                    if (gapRuns[side][dir] + gapRuns[side][dir + 4] + 1 == 4 && gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 0
                            && blocked[side][dir] + blocked[side][dir + 4] == 0) {
                        moveScore += scoreTable[scoreSetIndex][4];
                        // Cells on the outermost ring never count toward ownThreats.
                        if (x > 0 && x < 14 && y > 0 && y < 14) {
                            ++ownThreats;
                        }
                    }
                    else if (runs[side][dir] + runs[side][dir + 4] + 1 == 2 && blocked[side][dir] + blocked[side][dir + 4] == 0
                            && gapRuns[side][dir] + gapRuns[side][dir + 4] + 1 == 3 && gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 0) {
                        moveScore += scoreTable[scoreSetIndex][4];
                    }
                    else if (runs[side][dir] + runs[side][dir + 4] + 1 == 3 && blocked[side][dir] + blocked[side][dir + 4] == 0
                            && gapRuns[side][dir] + gapRuns[side][dir + 4] + 1 == 2 && gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 0) {
                        moveScore += scoreTable[scoreSetIndex][4];
                    }
                    // Column 5 mirrors column 4 for the opponent; only the first case feeds
                    // foeThreats.
                    if (gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 4 && gapBlocked[opponent][dir] + gapBlocked[opponent][dir + 4] == 0
                            && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0) {
                        moveScore += scoreTable[scoreSetIndex][5];
                        ++foeThreats;
                    }
                    else if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 2 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0
                            && gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 3 && gapBlocked[opponent][dir] + gapBlocked[opponent][dir + 4] == 0) {
                        moveScore += scoreTable[scoreSetIndex][5];
                    }
                    else if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 3 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0
                            && gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 2 && gapBlocked[opponent][dir] + gapBlocked[opponent][dir + 4] == 0) {
                        moveScore += scoreTable[scoreSetIndex][5];
                    }
                    // Column 6: own four with one blocked end. The edge correction below removes
                    // the weight again for lines that leave the edge.
                    if (runs[side][dir] + runs[side][dir + 4] + 1 == 4 && blocked[side][dir] + blocked[side][dir + 4] == 1) {
                        moveScore += scoreTable[scoreSetIndex][6];
                        // On x = 0 or 14 only the vertical line (dir 2) keeps the weight, on y = 0
                        // or 14 only the horizontal one (dir 0). In a corner both corrections
                        // apply, so a diagonal there nets minus the weight.
                        if ((x == 0 || x == 14) && dir != 2) {
                            moveScore -= scoreTable[scoreSetIndex][6];
                        }
                        if ((y == 0 || y == 14) && dir != 0) {
                            moveScore -= scoreTable[scoreSetIndex][6];
                        }
                        // Interior cells only: the same ring rule as for the gapped fours.
                        if (x > 0 && x < 14 && y > 0 && y < 14) {
                            ++ownThreats;
                        }
                    }
                    else if (runs[side][dir] + runs[side][dir + 4] + 1 == 3 && blocked[side][dir] + blocked[side][dir + 4] == 0
                            && gapRuns[side][dir] + gapRuns[side][dir + 4] == 0) {
                        moveScore += scoreTable[scoreSetIndex][7];
                        if ((x == 0 || x == 14) && dir != 2) {
                            moveScore -= scoreTable[scoreSetIndex][7];
                        }
                        if ((y == 0 || y == 14) && dir != 0) {
                            moveScore -= scoreTable[scoreSetIndex][7];
                        }
                        if (x > 0 && x < 14 && y > 0 && y < 14) {
                            ++ownThreats;
                        }
                        // Only this branch, an own open three with no stones across a gap, counts
                        // toward the double-three ban on difficulty 0.
                        ++this.threatCount;
                    }
                    // Columns 8 and 9 weigh the opponent's four with one blocked end and open
                    // three; both count as opponent threats on interior cells.
                    if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 4 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 1) {
                        moveScore += scoreTable[scoreSetIndex][8];
                        if (x > 0 && x < 14 && y > 0 && y < 14) {
                            ++foeThreats;
                        }
                    }
                    else if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 3 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0) {
                        moveScore += scoreTable[scoreSetIndex][9];
                        if (x > 0 && x < 14 && y > 0 && y < 14) {
                            ++foeThreats;
                        }
                        // Counted on any cell, edge or not; two or more of these block the
                        // opponent double-threat bonus below.
                        ++foeOpenThrees;
                    }
                    // Columns 10 and 11: own gapped fours with one closed end and the related
                    // two-plus-gap shapes, with the same edge correction for the plain gapped
                    // cases.
                    if (gapRuns[side][dir] + gapRuns[side][dir + 4] + 1 == 4) {
                        if (gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 1 && blocked[side][dir] + blocked[side][dir + 4] == 0
                                || gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 0 && blocked[side][dir] + blocked[side][dir + 4] == 1) {
                            moveScore += scoreTable[scoreSetIndex][10];
                            if ((x == 0 || x == 14) && dir != 2) {
                                moveScore -= scoreTable[scoreSetIndex][10];
                            }
                            if ((y == 0 || y == 14) && dir != 0) {
                                moveScore -= scoreTable[scoreSetIndex][10];
                            }
                            if (x > 0 && x < 14 && y > 0 && y < 14) {
                                ++ownThreats;
                            }
                        }
                    }
                    else if (runs[side][dir] + runs[side][dir + 4] + 1 == 2 && blocked[side][dir] + blocked[side][dir + 4] == 1
                            && gapRuns[side][dir] + gapRuns[side][dir + 4] + 1 == 3 && gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 0) {
                        moveScore += scoreTable[scoreSetIndex][10];
                        if (x > 0 && x < 14 && y > 0 && y < 14) {
                            ++ownThreats;
                        }
                    }
                    else if (runs[side][dir] + runs[side][dir + 4] + 1 == 2 && blocked[side][dir] + blocked[side][dir + 4] == 0
                            && gapRuns[side][dir] + gapRuns[side][dir + 4] + 1 == 3 && gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 1) {
                        moveScore += scoreTable[scoreSetIndex][10];
                        if (x > 0 && x < 14 && y > 0 && y < 14) {
                            ++ownThreats;
                        }
                    }
                    else if (runs[side][dir] + runs[side][dir + 4] + 1 == 3 && blocked[side][dir] + blocked[side][dir + 4] == 1
                            && gapRuns[side][dir] + gapRuns[side][dir + 4] + 1 == 2 && gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 0) {
                        moveScore += scoreTable[scoreSetIndex][10];
                        if (x > 0 && x < 14 && y > 0 && y < 14) {
                            ++ownThreats;
                        }
                    }
                    else if (runs[side][dir] + runs[side][dir + 4] + 1 == 3 && blocked[side][dir] + blocked[side][dir + 4] == 0
                            && gapRuns[side][dir] + gapRuns[side][dir + 4] + 1 == 2 && gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 1) {
                        moveScore += scoreTable[scoreSetIndex][10];
                        if (x > 0 && x < 14 && y > 0 && y < 14) {
                            ++ownThreats;
                        }
                    }
                    else if (gapRuns[side][dir] + gapRuns[side][dir + 4] + 1 == 3 && gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 0
                            && blocked[side][dir] + blocked[side][dir + 4] == 0) {
                        moveScore += scoreTable[scoreSetIndex][11];
                        if ((x == 0 || x == 14) && dir != 2) {
                            moveScore -= scoreTable[scoreSetIndex][11];
                        }
                        if ((y == 0 || y == 14) && dir != 0) {
                            moveScore -= scoreTable[scoreSetIndex][11];
                        }
                        if (x > 0 && x < 14 && y > 0 && y < 14) {
                            ++ownThreats;
                        }
                    }
                    else if (runs[side][dir] + runs[side][dir + 4] + 1 == 2 && blocked[side][dir] + blocked[side][dir + 4] == 0
                            && gapRuns[side][dir] + gapRuns[side][dir + 4] + 1 == 2 && gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 0) {
                        moveScore += scoreTable[scoreSetIndex][11];
                        if (x > 0 && x < 14 && y > 0 && y < 14) {
                            ++ownThreats;
                        }
                    }
                    // Columns 12 and 13 mirror columns 10 and 11 for the opponent and feed
                    // foeThreats on interior cells.
                    if (gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 4) {
                        if (gapBlocked[opponent][dir] + gapBlocked[opponent][dir + 4] == 1 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0
                                || gapBlocked[opponent][dir] + gapBlocked[opponent][dir + 4] == 0 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 1) {
                            moveScore += scoreTable[scoreSetIndex][12];
                            if (x > 0 && x < 14 && y > 0 && y < 14) {
                                ++foeThreats;
                            }
                        }
                    }
                    else if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 2 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 1
                            && gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 3 && gapBlocked[opponent][dir] + gapBlocked[opponent][dir + 4] == 0) {
                        moveScore += scoreTable[scoreSetIndex][12];
                        if (x > 0 && x < 14 && y > 0 && y < 14) {
                            ++foeThreats;
                        }
                    }
                    else if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 2 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0
                            && gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 3 && gapBlocked[opponent][dir] + gapBlocked[opponent][dir + 4] == 1) {
                        moveScore += scoreTable[scoreSetIndex][12];
                        if (x > 0 && x < 14 && y > 0 && y < 14) {
                            ++foeThreats;
                        }
                    }
                    else if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 3 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0
                            && gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 2 && gapBlocked[opponent][dir] + gapBlocked[opponent][dir + 4] == 1) {
                        moveScore += scoreTable[scoreSetIndex][12];
                        if (x > 0 && x < 14 && y > 0 && y < 14) {
                            ++foeThreats;
                        }
                    }
                    else if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 3 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 1
                            && gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 2 && gapBlocked[opponent][dir] + gapBlocked[opponent][dir + 4] == 0) {
                        moveScore += scoreTable[scoreSetIndex][12];
                        if (x > 0 && x < 14 && y > 0 && y < 14) {
                            ++foeThreats;
                        }
                    }
                    else if (gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 3 && gapBlocked[opponent][dir] + gapBlocked[opponent][dir + 4] == 0
                            && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0) {
                        moveScore += scoreTable[scoreSetIndex][13];
                        if (x > 0 && x < 14 && y > 0 && y < 14) {
                            ++foeThreats;
                        }
                    }
                    else if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 2 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0
                            && gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 2 && gapBlocked[opponent][dir] + gapBlocked[opponent][dir + 4] == 0) {
                        moveScore += scoreTable[scoreSetIndex][13];
                        if (x > 0 && x < 14 && y > 0 && y < 14) {
                            ++foeThreats;
                        }
                    }
                    // Columns 14 to 17: plain threes with one blocked end and open twos, own then
                    // opponent.
                    if (runs[side][dir] + runs[side][dir + 4] + 1 == 3 && blocked[side][dir] + blocked[side][dir + 4] == 1) {
                        moveScore += scoreTable[scoreSetIndex][14];
                    }
                    else if (runs[side][dir] + runs[side][dir + 4] + 1 == 2 && blocked[side][dir] + blocked[side][dir + 4] == 0) {
                        moveScore += scoreTable[scoreSetIndex][15];
                    }
                    if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 3 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 1) {
                        moveScore += scoreTable[scoreSetIndex][16];
                    }
                    else if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 2 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0) {
                        moveScore += scoreTable[scoreSetIndex][17];
                    }
                    // Columns 18 to 21: gapped threes with exactly one closed end and gapped open
                    // twos.
                    if (gapRuns[side][dir] + gapRuns[side][dir + 4] + 1 == 3) {
                        if (gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 1 && blocked[side][dir] + blocked[side][dir + 4] == 0
                                || gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 0 && blocked[side][dir] + blocked[side][dir + 4] == 1) {
                            moveScore += scoreTable[scoreSetIndex][18];
                        }
                    }
                    else if (gapRuns[side][dir] + gapRuns[side][dir + 4] + 1 == 2 && gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 0
                            && blocked[side][dir] + blocked[side][dir + 4] == 0) {
                        moveScore += scoreTable[scoreSetIndex][19];
                    }
                    if (gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 3) {
                        if (gapBlocked[opponent][dir] + gapBlocked[opponent][dir + 4] == 1 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0
                                || gapBlocked[opponent][dir] + gapBlocked[opponent][dir + 4] == 0 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 1) {
                            moveScore += scoreTable[scoreSetIndex][20];
                        }
                    }
                    else if (gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 2 && gapBlocked[opponent][dir] + gapBlocked[opponent][dir + 4] == 0
                            && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0) {
                        moveScore += scoreTable[scoreSetIndex][21];
                    }
                    // Columns 22 to 25: twos with one blocked end, plain and gapped, own then
                    // opponent.
                    if (runs[side][dir] + runs[side][dir + 4] + 1 == 2 && blocked[side][dir] + blocked[side][dir + 4] == 1) {
                        moveScore += scoreTable[scoreSetIndex][22];
                    }
                    if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 2 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 1) {
                        moveScore += scoreTable[scoreSetIndex][23];
                    }
                    if (gapRuns[side][dir] + gapRuns[side][dir + 4] + 1 == 2 && (gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 1
                            && blocked[side][dir] + blocked[side][dir + 4] == 0
                            || gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 0 && blocked[side][dir] + blocked[side][dir + 4] == 1)) {
                        moveScore += scoreTable[scoreSetIndex][24];
                    }
                    if (gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 2 && (gapBlocked[opponent][dir] + gapBlocked[opponent][dir + 4] == 1
                            && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0
                            || gapBlocked[opponent][dir] + gapBlocked[opponent][dir + 4] == 0 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 1)) {
                        moveScore += scoreTable[scoreSetIndex][25];
                    }
                    // two threats at once count as another open four
                    if (ownThreats >= 2) {
                        moveScore += scoreTable[scoreSetIndex][4];
                        // Resetting after each bonus means a further bonus on a later line needs
                        // two new threats.
                        ownThreats = 0;
                    }
                    // The opponent double-threat bonus (column 5) is paid only while fewer than
                    // two opponent open threes have been seen; the counters carry over from line
                    // to line.
                    if (foeThreats >= 2 && foeOpenThrees < 2) {
                        moveScore += scoreTable[scoreSetIndex][5];
                        foeThreats = 0;
                    }
                }
                // Difficulty-0 result; fives return earlier, and any other total stays below the
                // win value however many lines add to it.
                return Math.min(moveScore, scoreTable[scoreSetIndex][0] - 1);
            }
            // Reached only on difficulty 1: the same gapped scan scored with a shorter pattern
            // list and no double-threat bonuses.
            for (int dir = 0; dir < 4; ++dir) {
                // Exact fives return the row's win value exactly as on difficulty 0.
                if (runs[side][dir] + runs[side][dir + 4] + 1 == 5 && gapRuns[side][dir] + gapRuns[side][dir + 4] == 0) {
                    switch (dir) {
                        case 0: {
                            this.candX = x - runs[side][4];
                            this.candY = y;
                            this.lineDirection = 0;
                            break;
                        }
                        case 1: {
                            this.candX = x - runs[side][5];
                            this.candY = y - runs[side][5];
                            this.lineDirection = 1;
                            break;
                        }
                        case 2: {
                            this.candX = x;
                            this.candY = y - runs[side][6];
                            this.lineDirection = 2;
                            break;
                        }
                        case 3: {
                            this.candX = x - runs[side][3];
                            this.candY = y + runs[side][3];
                            this.lineDirection = 3;
                            break;
                        }
                    }
                    return scoreTable[scoreSetIndex][0];
                }
                if (runs[side][dir + 4] + runs[side][dir] + 1 == 5) {
                    switch (dir) {
                        case 0: {
                            this.candX = x - runs[side][4];
                            this.candY = y;
                            this.lineDirection = 0;
                            break;
                        }
                        case 1: {
                            this.candX = x - runs[side][5];
                            this.candY = y - runs[side][5];
                            this.lineDirection = 1;
                            break;
                        }
                        case 2: {
                            this.candX = x;
                            this.candY = y - runs[side][6];
                            this.lineDirection = 2;
                            break;
                        }
                        case 3: {
                            this.candX = x - runs[side][3];
                            this.candY = y + runs[side][3];
                            this.lineDirection = 3;
                            break;
                        }
                    }
                    return scoreTable[scoreSetIndex][0];
                }
                // From here on each column has the same meaning as on difficulty 0, without the
                // threat counting.
                if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 5) {
                    moveScore += scoreTable[scoreSetIndex][1];
                }
                if (gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 5 && runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 5) {
                    moveScore += scoreTable[scoreSetIndex][1];
                }
                else if (gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 4 && runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 5) {
                    moveScore += scoreTable[scoreSetIndex][1];
                }
                else if (gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 3 && runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 5) {
                    moveScore += scoreTable[scoreSetIndex][1];
                }
                if (runs[side][dir] + runs[side][dir + 4] + 1 == 4 && blocked[side][dir] + blocked[side][dir + 4] == 0) {
                    moveScore += scoreTable[scoreSetIndex][2];
                }
                if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 4 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0) {
                    moveScore += scoreTable[scoreSetIndex][3];
                }
                if (gapRuns[side][dir] + gapRuns[side][dir + 4] + 1 == 4 && gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 0
                        && blocked[side][dir] + blocked[side][dir + 4] == 0) {
                    moveScore += scoreTable[scoreSetIndex][4];
                    if (x > 0 && x < 14 && y > 0 && y < 14) {
                        ++ownThreats;
                    }
                }
                if (gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 4 && gapBlocked[opponent][dir] + gapBlocked[opponent][dir + 4] == 0
                        && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0) {
                    moveScore += scoreTable[scoreSetIndex][5];
                }
                if (runs[side][dir] + runs[side][dir + 4] + 1 == 4 && blocked[side][dir] + blocked[side][dir + 4] == 1) {
                    moveScore += scoreTable[scoreSetIndex][6];
                    if ((x == 0 || x == 14) && dir != 2) {
                        moveScore -= scoreTable[scoreSetIndex][6];
                    }
                    if ((y == 0 || y == 14) && dir != 0) {
                        moveScore -= scoreTable[scoreSetIndex][6];
                    }
                }
                else if (runs[side][dir] + runs[side][dir + 4] + 1 == 3 && blocked[side][dir] + blocked[side][dir + 4] == 0
                        && gapRuns[side][dir] + gapRuns[side][dir + 4] == 0) {
                    moveScore += scoreTable[scoreSetIndex][7];
                    if ((x == 0 || x == 14) && dir != 2) {
                        moveScore -= scoreTable[scoreSetIndex][7];
                    }
                    if ((y == 0 || y == 14) && dir != 0) {
                        moveScore -= scoreTable[scoreSetIndex][7];
                    }
                    // On difficulty 1 the double-three ban counts the same own open threes as on
                    // difficulty 0.
                    ++this.threatCount;
                }
                if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 4 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 1) {
                    moveScore += scoreTable[scoreSetIndex][8];
                }
                else if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 3 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0) {
                    moveScore += scoreTable[scoreSetIndex][9];
                }
                if (gapRuns[side][dir] + gapRuns[side][dir + 4] + 1 == 4) {
                    if (gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 1 && blocked[side][dir] + blocked[side][dir + 4] == 0
                            || gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 0 && blocked[side][dir] + blocked[side][dir + 4] == 1) {
                        moveScore += scoreTable[scoreSetIndex][10];
                        if ((x == 0 || x == 14) && dir != 2) {
                            moveScore -= scoreTable[scoreSetIndex][10];
                        }
                        if ((y == 0 || y == 14) && dir != 0) {
                            moveScore -= scoreTable[scoreSetIndex][10];
                        }
                    }
                }
                else if (gapRuns[side][dir] + gapRuns[side][dir + 4] + 1 == 3 && gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 0
                        && blocked[side][dir] + blocked[side][dir + 4] == 0) {
                    moveScore += scoreTable[scoreSetIndex][11];
                    if ((x == 0 || x == 14) && dir != 2) {
                        moveScore -= scoreTable[scoreSetIndex][11];
                    }
                    if ((y == 0 || y == 14) && dir != 0) {
                        moveScore -= scoreTable[scoreSetIndex][11];
                    }
                }
                if (gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 4 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 1) {
                    moveScore += scoreTable[scoreSetIndex][12];
                }
                else if (gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 3 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0) {
                    moveScore += scoreTable[scoreSetIndex][13];
                }
                if (runs[side][dir] + runs[side][dir + 4] + 1 == 3 && blocked[side][dir] + blocked[side][dir + 4] == 1) {
                    moveScore += scoreTable[scoreSetIndex][14];
                }
                else if (runs[side][dir] + runs[side][dir + 4] + 1 == 2 && blocked[side][dir] + blocked[side][dir + 4] == 0) {
                    moveScore += scoreTable[scoreSetIndex][15];
                }
                if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 3 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 1) {
                    moveScore += scoreTable[scoreSetIndex][16];
                }
                else if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 2 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0) {
                    moveScore += scoreTable[scoreSetIndex][17];
                }
                if (gapRuns[side][dir] + gapRuns[side][dir + 4] + 1 == 3) {
                    if (gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 1 && blocked[side][dir] + blocked[side][dir + 4] == 0
                            || gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 0 && blocked[side][dir] + blocked[side][dir + 4] == 1) {
                        moveScore += scoreTable[scoreSetIndex][18];
                    }
                }
                else if (gapRuns[side][dir] + gapRuns[side][dir + 4] + 1 == 2 && gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 0
                        && blocked[side][dir] + blocked[side][dir + 4] == 0) {
                    moveScore += scoreTable[scoreSetIndex][19];
                }
                if (gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 3) {
                    if (gapBlocked[opponent][dir] + gapBlocked[opponent][dir + 4] == 1 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0
                            || gapBlocked[opponent][dir] + gapBlocked[opponent][dir + 4] == 0 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 1) {
                        moveScore += scoreTable[scoreSetIndex][20];
                    }
                }
                else if (gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 2 && gapBlocked[opponent][dir] + gapBlocked[opponent][dir + 4] == 0
                        && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0) {
                    moveScore += scoreTable[scoreSetIndex][21];
                }
                if (runs[side][dir] + runs[side][dir + 4] + 1 == 2 && blocked[side][dir] + blocked[side][dir + 4] == 1) {
                    moveScore += scoreTable[scoreSetIndex][22];
                }
                if (runs[opponent][dir] + runs[opponent][dir + 4] + 1 == 2 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 1) {
                    moveScore += scoreTable[scoreSetIndex][23];
                }
                if (gapRuns[side][dir] + gapRuns[side][dir + 4] + 1 == 2 && (gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 1
                        && blocked[side][dir] + blocked[side][dir + 4] == 0
                        || gapBlocked[side][dir] + gapBlocked[side][dir + 4] == 0 && blocked[side][dir] + blocked[side][dir + 4] == 1)) {
                    moveScore += scoreTable[scoreSetIndex][24];
                }
                if (gapRuns[opponent][dir] + gapRuns[opponent][dir + 4] + 1 == 2 && (gapBlocked[opponent][dir] + gapBlocked[opponent][dir + 4] == 1
                        && blocked[opponent][dir] + blocked[opponent][dir + 4] == 0
                        || gapBlocked[opponent][dir] + gapBlocked[opponent][dir + 4] == 0 && blocked[opponent][dir] + blocked[opponent][dir + 4] == 1)) {
                    moveScore += scoreTable[scoreSetIndex][25];
                }
            }
            // Difficulty-1 result, accumulated over all four lines and kept below the win value.
            return Math.min(moveScore, scoreTable[scoreSetIndex][0] - 1);
        }
        catch (Exception ex) {
            // Prints the scored cell before the stack trace; the method then returns the partial
            // score.
            System.out.println("x=" + x + ";y=" + y);
            ex.printStackTrace();
        }
        return moveScore;
    }
    
    /**
     * Blinks a frame around the cursor cell, one pixel taller than a cell: for (7, 7) it is 8 × 8
     * at (59, 51).
     */
    private void drawCursor(final Graphics g) {
        int incr;
        if (this.screenHeight < 172) {
            incr = 0;
        } else {
        	incr = 1;
        }
        if (this.blinkPhase == 1) {
            g.setColor(16711680);
            // Red when blinkPhase is 1, white otherwise, so the frame flashes once per two loop
            // ticks.
            g.drawRect(this.boardOffsetX + this.cursorX * 8 + 3, this.boardOffsetY + this.cursorY * 7 - 2 + 1 - 1, 8 + incr, 7 + incr + 1);
        }
        else {
            g.setColor(16777215);
            g.drawRect(this.boardOffsetX + this.cursorX * 8 + 3, this.boardOffsetY + this.cursorY * 7 - 2 + 1 - 1, 8 + incr, 7 + incr + 1);
        }
    }
    
    /**
     * Places the best legal stone for side inside the search window at once, with no thinking
     * delay; only the scripted opening uses it. Cells scoring at least the current best replace it
     * (ties half the time), cells with threatCount of 2 or more are skipped, and with no candidate
     * the stone goes to the cursor cell.
     */
    private void computerMove(final Graphics g, final int side) {
        this.currentSide = side;
        int x = this.cursorX;
        int y = this.cursorY;
        // Starting at 0 means a cell whose score is negative, for example after edge corrections,
        // is never chosen.
        this.bestScore = 0;
        for (int i = this.minCol; i < this.maxCol + 1; ++i) {
            for (int j = this.minRow; j < this.maxRow + 1; ++j) {
                if (this.board[i][j] == 0) {
                    final int cellScore = this.evaluateMove(i, j, this.currentSide);
                    // Trace: with scores 40, 40, 30 in scan order, the first 40 is taken outright,
                    // the second replaces it when randomRange(0, 10) < 5 (half the time), and 30
                    // never does.
                    if (this.bestScore <= cellScore && this.threatCount < 2 && (this.bestScore < cellScore || this.randomRange(0, 10) < 5)) {
                        this.bestScore = cellScore;
                        x = i;
                        y = j;
                        this.bestX = i;
                        this.bestY = j;
                    }
                }
            }
        }
        // The stone goes into slot moveCount and the count advances afterwards; the window and
        // turn are not updated here, unlike playStone.
        this.setStone(g, x, y, this.currentSide);
        ++this.moveCount;
    }
    
    /**
     * Places the three stones of opening openingIndex from the table chosen by player2Pick,
     * setting moveCount to 1, 2 and 3 so setStone fills slots 0..2. Calling it again rewrites the
     * same slots, so drawGameScene can repeat it on every frame.
     */
    private void drawOpeningStones(final Graphics g) {
        switch (this.player2Pick) {
            case 0: {
                // Each stone is an (x, y, side) triple taken from consecutive entries.
                this.setStone(g, this.openingMoves0[this.openingIndex], this.openingMoves0[this.openingIndex + 1], this.openingMoves0[this.openingIndex + 2]);
                this.moveCount = 1;
                this.setStone(g, this.openingMoves0[this.openingIndex + 3], this.openingMoves0[this.openingIndex + 4], this.openingMoves0[this.openingIndex + 5]);
                this.moveCount = 2;
                this.setStone(g, this.openingMoves0[this.openingIndex + 6], this.openingMoves0[this.openingIndex + 7], this.openingMoves0[this.openingIndex + 8]);
                this.moveCount = 3;
                break;
            }
            case 1: {
                this.setStone(g, this.openingMoves1[this.openingIndex], this.openingMoves1[this.openingIndex + 1], this.openingMoves1[this.openingIndex + 2]);
                this.moveCount = 1;
                this.setStone(g, this.openingMoves1[this.openingIndex + 3], this.openingMoves1[this.openingIndex + 4], this.openingMoves1[this.openingIndex + 5]);
                this.moveCount = 2;
                this.setStone(g, this.openingMoves1[this.openingIndex + 6], this.openingMoves1[this.openingIndex + 7], this.openingMoves1[this.openingIndex + 8]);
                this.moveCount = 3;
                break;
            }
            case 2: {
                this.setStone(g, this.openingMoves2[this.openingIndex], this.openingMoves2[this.openingIndex + 1], this.openingMoves2[this.openingIndex + 2]);
                this.moveCount = 1;
                this.setStone(g, this.openingMoves2[this.openingIndex + 3], this.openingMoves2[this.openingIndex + 4], this.openingMoves2[this.openingIndex + 5]);
                this.moveCount = 2;
                this.setStone(g, this.openingMoves2[this.openingIndex + 6], this.openingMoves2[this.openingIndex + 7], this.openingMoves2[this.openingIndex + 8]);
                this.moveCount = 3;
                break;
            }
            case 3: {
                this.setStone(g, this.openingMoves3[this.openingIndex], this.openingMoves3[this.openingIndex + 1], this.openingMoves3[this.openingIndex + 2]);
                this.moveCount = 1;
                this.setStone(g, this.openingMoves3[this.openingIndex + 3], this.openingMoves3[this.openingIndex + 4], this.openingMoves3[this.openingIndex + 5]);
                this.moveCount = 2;
                this.setStone(g, this.openingMoves3[this.openingIndex + 6], this.openingMoves3[this.openingIndex + 7], this.openingMoves3[this.openingIndex + 8]);
                this.moveCount = 3;
                break;
            }
            case 4: {
                this.setStone(g, this.openingMoves4[this.openingIndex], this.openingMoves4[this.openingIndex + 1], this.openingMoves4[this.openingIndex + 2]);
                this.moveCount = 1;
                this.setStone(g, this.openingMoves4[this.openingIndex + 3], this.openingMoves4[this.openingIndex + 4], this.openingMoves4[this.openingIndex + 5]);
                this.moveCount = 2;
                this.setStone(g, this.openingMoves4[this.openingIndex + 6], this.openingMoves4[this.openingIndex + 7], this.openingMoves4[this.openingIndex + 8]);
                this.moveCount = 3;
                break;
            }
            case 5: {
                this.setStone(g, this.openingMoves5[this.openingIndex], this.openingMoves5[this.openingIndex + 1], this.openingMoves5[this.openingIndex + 2]);
                this.moveCount = 1;
                this.setStone(g, this.openingMoves5[this.openingIndex + 3], this.openingMoves5[this.openingIndex + 4], this.openingMoves5[this.openingIndex + 5]);
                this.moveCount = 2;
                this.setStone(g, this.openingMoves5[this.openingIndex + 6], this.openingMoves5[this.openingIndex + 7], this.openingMoves5[this.openingIndex + 8]);
                this.moveCount = 3;
                break;
            }
        }
    }
    
    /**
     * Writes slot moveCount of the move list and the board cell, moves the cursor there and draws
     * the stone; the caller decides whether moveCount advances.
     */
    private void setStone(final Graphics g, int x, int y, int side) {
        // Not incremented here, so two calls without a moveCount change overwrite the same slot.
        this.moveCols[this.moveCount] = x;
        this.moveRows[this.moveCount] = y;
        this.moveTypes[this.moveCount] = side;
        this.board[x][y] = side;
        this.cursorX = x;
        this.cursorY = y;
        this.drawStone(g, x, y, side);
    }
    
    /**
     * Commits a stone for currentSide, whether from the human, the computer or a time-out: records
     * and draws it, checks value against 10000 for a win and 220 stones for a draw, then passes
     * the turn, widens the search window and restarts the move timer.
     */
    private void playStone(final Graphics g, final int x, final int y, final int value) {
        try {
            this.playMusic(5, 1);
            this.moveCols[this.moveCount] = x;
            this.moveRows[this.moveCount] = y;
            this.moveTypes[this.moveCount] = this.currentSide;
            ++this.moveCount;
            this.board[x][y] = this.currentSide;
            this.cursorX = x;
            this.cursorY = y;
            this.drawStone(g, x, y, this.currentSide);
            // A win only counts while still on the game screen, and value is the evaluateMove
            // score computed for this cell.
            if (this.screen == SCREEN_GAME && value >= 10000) {
                this.gameOver = true;
                // The computer's search evaluates other cells after the one it keeps, so the cell
                // is evaluated again to set candX, candY and lineDirection to this stone's five
                // for the win animation.
                this.evaluateMove(x, y, this.currentSide);
                this.winner = this.currentSide;
                this.setScreen(SCREEN_WIN_ANIM);
                if (this.mode != MODE_SINGLE) {
                    this.drawBoard(g);
                }
                if (this.mode == MODE_SINGLE) {
                    // A human win removes the game from totalGames, refunds the entry penalty,
                    // counts the win and adds the reward, in that order.
                    if (this.winner == this.humanSide) {
                        --this.totalGames;
                        this.updateScore(2);
                        ++this.winCount;
                        this.updateScore(0);
                        this.playMusic(3, 1);
                    }
                    else {
                        this.playMusic(2, 1);
                    }
                    // The computer's character is marked after every single-player five, win or
                    // loss, and the result is saved at once.
                    this.computerUsed[this.player2Pick] = 1;
                    this.saveGame();
                }
                else {
                    // Two-player tallies: in that mode humanSide is 1.
                    if (this.winner == this.humanSide) {
                        ++this.whiteWins;
                    }
                    else {
                        ++this.blackWins;
                    }
                    this.playMusic(1, 1);
                }
            }
            else if (this.moveCount >= 220) {
                // At 220 stones on the 225-cell board the game is called a draw; only single mode
                // saves the draw.
                if (this.mode == MODE_SINGLE) {
                    ++this.drawCount;
                    this.saveGame();
                }
                // moveCount is cleared and winner set to -1 so drawResult shows the draw message.
                this.moveCount = 0;
                this.winner = -1;
                this.setScreen(SCREEN_RESULT);
            }
            // The turn always passes, even after the game has ended.
            if (this.currentSide == 1) {
                this.currentSide = 2;
            }
            else {
                this.currentSide = 1;
            }
            // widen the search window around the new stone
            if (x + 1 >= this.maxCol) {
                // For example, a stone at x = 9 with maxCol 9 gives maxCol 11; since the new bound
                // is always x + 2, above the old one, the window only grows.
                this.maxCol = x + 2;
            }
            if (x - 1 <= this.minCol) {
                this.minCol = x - 2;
            }
            if (y + 1 >= this.maxRow) {
                this.maxRow = y + 2;
            }
            if (y - 1 <= this.minRow) {
                this.minRow = y - 2;
            }
            // Clamping keeps the window inside 0..14 so the searches never index past the board.
            if (this.maxCol > BOARD_SIZE - 1) {
                this.maxCol = BOARD_SIZE - 1;
            }
            if (this.minCol < 0) {
                this.minCol = 0;
            }
            if (this.maxRow > BOARD_SIZE - 1) {
                this.maxRow = BOARD_SIZE - 1;
            }
            if (this.minRow < 0) {
                this.minRow = 0;
            }
            // The next mover gets the full time.
            if (this.mode == MODE_TWO_PLAYER) {
                this.timeLeft = 30;
            }
            else {
                this.timeLeft = 20;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Updates score and level: kind 0 adds the win reward, kind 2 refunds the start penalty, kind
     * 1 is the start penalty. Points change only below level 14, and level moves at most one step
     * per call.
     */
    private void updateScore(final int kind) {
        // Win reward: 100, 50 or 20 points on difficulty 0, 1 or 2.
        if (kind == 0) {
            if (this.level < 14) {
                if (this.difficulty == 0) {
                    this.score += 100;
                }
                else if (this.difficulty == 1) {
                    this.score += 50;
                }
                else {
                    this.score += 20;
                }
            }
            // Raises level when score reaches the next threshold: at level 0 with 950 points, a
            // win on difficulty 1 gives 1000 = levelThresholds[1], so level becomes 1.
            for (int i = 0; i < 14; ++i) {
                if (this.level == i) {
                    if (this.score >= this.levelThresholds[i + 1]) {
                        ++this.level;
                    }
                    return;
                }
            }
            return;
        }
        // Refund of the entry penalty: 20 or 10 points on difficulty 0 or 1, nothing on difficulty
        // 2, and only while score is positive.
        if (kind != 1) {
            if (this.level < 14 && this.score > 0) {
                if (this.difficulty == 0) {
                    this.score += 20;
                }
                else if (this.difficulty == 1) {
                    this.score += 10;
                }
            }
            for (int i = 0; i < 14; ++i) {
                if (this.level == i) {
                    if (this.score >= this.levelThresholds[i + 1]) {
                        ++this.level;
                    }
                    return;
                }
            }
            return;
        }
        // Entry penalty: 20 or 10 points on difficulty 0 or 1; difficulty 2 charges nothing.
        if (this.level < 14) {
            if (this.difficulty == 0) {
                this.score -= 20;
            }
            else if (this.difficulty == 1) {
                this.score -= 10;
            }
        }
        // At level 0 the score is clamped at 0, so a penalty of 10 on 5 points leaves 0.
        if (this.level == 0) {
            if (this.score < 0) {
                this.level = 0;
                this.score = 0;
            }
        }
        else {
            // Above level 0, dropping below the current level's threshold loses one level: level 1
            // with 1005 points on difficulty 1 becomes 995 and level 0.
            for (int i = 1; i < 15; ++i) {
                if (this.level == i) {
                    if (this.score < this.levelThresholds[i]) {
                        --this.level;
                    }
                    return;
                }
            }
        }
    }
    
    /**
     * Side 1 uses the 7 × 7 sprite at (18, 34) and side 2 the one at (18, 27) in pieceSheet,
     * placed one pixel right of the cursor frame's corner.
     */
    private void drawStone(final Graphics g, final int col, final int row, final int side) {
        if (side == 1) {
            this.drawSprite(g, this.pieceSheet, this.boardOffsetX + col * 8 + 3 + 1, this.boardOffsetY + row * 7 - 2 + 1, 18, 34, 7, 7);
        }
        else {
            this.drawSprite(g, this.pieceSheet, this.boardOffsetX + col * 8 + 3 + 1, this.boardOffsetY + row * 7 - 2 + 1, 18, 27, 7, 7);
        }
    }
    
    /**
     * Redraws the whole board from the move list, not from board, so a stone taken off board must
     * also leave the move list, as the opening code does.
     */
    private void drawBoard(final Graphics g) {
        try {
            resetClip(g);
            g.drawImage(this.boardImage, 0, 0, 0);
            if (this.mode == MODE_SINGLE) {
                // Portraits come from 22-pixel-wide strips of portraitImage, one per character
                // slot.
                this.drawSprite(g, this.portraitImage, 8, 116, 0 + this.player1Pick * 22, 0, 22, 26);
                this.drawSprite(g, this.portraitImage, 98, 116, 0 + this.player2Pick * 22, 0, 22, 26);
            }
            else {
                this.drawSprite(g, this.portraitImage, 8, 116, 0 + this.player1Character * 22, 0, 22, 26);
                this.drawSprite(g, this.portraitImage, 98, 116, 0 + this.player2Character * 22, 0, 22, 26);
            }
            // Only slots below moveCount are drawn, which is how the opening removes a stone by
            // lowering the count.
            for (int i = 0; i < this.moveCount; ++i) {
                if (this.moveTypes[i] == 1) {
                    this.drawSprite(g, this.pieceSheet, this.boardOffsetX + this.moveCols[i] * 8 + 3 + 1, this.boardOffsetY + this.moveRows[i] * 7 - 2 + 1, 18, 34, 7, 7);
                }
                else if (this.moveTypes[i] == 2) {
                    this.drawSprite(g, this.pieceSheet, this.boardOffsetX + this.moveCols[i] * 8 + 3 + 1, this.boardOffsetY + this.moveRows[i] * 7 - 2 + 1, 18, 27, 7, 7);
                }
            }
            if (this.mode == MODE_SINGLE) {
                if (this.humanSide == 2) {
                    this.drawSprite(g, this.pieceSheet, 40, this.screenHeight - 23, 0, 27, 9, 9);
                    this.drawSprite(g, this.pieceSheet, 78, this.screenHeight - 23, 9, 27, 9, 9);
                }
                else {
                    this.drawSprite(g, this.pieceSheet, 78, this.screenHeight - 23, 9, 27, 9, 9);
                    this.drawSprite(g, this.pieceSheet, 40, this.screenHeight - 23, 0, 27, 9, 9);
                }
                this.drawSprite(g, this.portraitImage, 8, 116, 0 + this.player1Pick * 22, 0, 22, 26);
                this.drawSprite(g, this.portraitImage, 98, 116, 0 + this.player2Pick * 22, 0, 22, 26);
            }
            else {
                this.drawSprite(g, this.pieceSheet, 40, 126, 0, 27, 9, 9);
                this.drawSprite(g, this.pieceSheet, 78, 126, 9, 27, 9, 9);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Draws the pause menu: six rows 14 pixels apart from y 22 and a marker at y 21 + 14 ×
     * pauseCursor with the fixed height of 149.
     */
    private void drawGameMenu(final Graphics g) {
        this.drawBackground(g);
        final int top = 42;
        g.setFont(this.smallFont);
        g.drawString("继     续", this.screenWidth / 2, this.screenHeight / 2 + 0 - top - 10, Graphics.HCENTER | Graphics.TOP);
        g.drawString("说     明", this.screenWidth / 2, this.screenHeight / 2 + 14 - top - 10, Graphics.HCENTER | Graphics.TOP);
        g.drawString("积     分", this.screenWidth / 2, this.screenHeight / 2 + 28 - top - 10, Graphics.HCENTER | Graphics.TOP);
        g.drawString("选     项", this.screenWidth / 2, this.screenHeight / 2 + 42 - top - 10, Graphics.HCENTER | Graphics.TOP);
        g.drawString("关     于", this.screenWidth / 2, this.screenHeight / 2 + 56 - top - 10, Graphics.HCENTER | Graphics.TOP);
        g.drawString("退     出", this.screenWidth / 2, this.screenHeight / 2 + 70 - top - 10, Graphics.HCENTER | Graphics.TOP);
        // 149 / 2 = 74, and 74 + 14c - 42 + 4 - 15 gives 21 + 14c.
        this.drawSprite(g, this.pieceSheet, this.screenWidth / 2 - 46, this.screenHeight / 2 + 14 * this.pauseCursor - top + 2 + 2 - 15, 13, 0, 12, 12);
        g.setFont(this.smallFont);
        this.drawSoftKeys(g, "返回", null, "选择", 16777215);
    }
    
    /**
     * Draws the result dialog over the final board: in single mode it compares winner with
     * humanSide and aiSide, and any other winner (-1 after a draw) shows the draw message.
     */
    public void drawResult(final Graphics g) {
        this.drawDialogFrame(g);
        g.setFont(this.smallFont);
        g.setColor(0);
        // Single mode names the human's result, while two-player mode names the winning colour.
        if (this.mode == MODE_SINGLE) {
            if (this.winner == this.humanSide) {
                g.drawString("您赢了", 48, 40, Graphics.TOP | Graphics.HCENTER);
                this.drawSprite(g, this.resultSheet, 80, 38, 31, 0, 29, 38);
            }
            else if (this.winner == this.aiSide) {
                g.drawString("您输了", 48, 40, Graphics.TOP | Graphics.HCENTER);
                this.drawSprite(g, this.resultSheet, 80, 38, 61, 0, 29, 38);
            }
            else {
                g.drawString("平局", 48, 40, Graphics.TOP | Graphics.HCENTER);
                this.drawSprite(g, this.resultSheet, 80, 38, 0, 0, 29, 38);
            }
        }
        else if (this.winner == this.humanSide) {
            // In two-player mode humanSide is 1, reported as white, and aiSide 2 as black.
            g.drawString("白棋胜", 48, 40, Graphics.TOP | Graphics.HCENTER);
            this.drawSprite(g, this.resultSheet, 80, 38, 29, 0, 29, 38);
        }
        else if (this.winner == this.aiSide) {
            g.drawString("黑棋胜", 48, 40, Graphics.TOP | Graphics.HCENTER);
            this.drawSprite(g, this.resultSheet, 80, 38, 29, 0, 29, 38);
        }
        else {
            g.drawString("平局", 48, 40, Graphics.TOP | Graphics.HCENTER);
            this.drawSprite(g, this.resultSheet, 80, 38, 0, 0, 29, 38);
        }
    }
    
    /**
     * Per-frame game driver called from paint: a pending time-out placement comes first, then the
     * scripted opening steps, and otherwise the timer is drawn and either the computer searches or
     * the human's cursor is shown.
     */
    private void drawGameScene(final Graphics g) {
        try {
            if (this.autoPlacePending == 1) {
                // time ran out: place a stone on a random empty cell
                if (this.moveCount < BOARD_SIZE * BOARD_SIZE - 8) {
                    int randomX;
                    int randomY;
                    do {
                        randomX = this.randomRange(0, BOARD_SIZE);
                        randomY = this.randomRange(0, BOARD_SIZE);
                    } while (this.board[randomX][randomY] != 0);
                    // The side number is passed as the value, so this placement is checked against
                    // the 10000 win threshold with 1 or 2.
                    this.playStone(g, randomX, randomY, this.currentSide);
                    this.autoPlacePending = 0;
                }
                else if (this.currentSide == 1) {
                    this.currentSide = 2;
                }
                else {
                    this.currentSide = 1;
                    this.autoPlacePending = 0;
                }
            }
            else if (this.mode != MODE_TWO_PLAYER && this.moveOrderMode == 0 && this.stepIndex <= 6) {
                // The first frame of the opening picks which of the eight openings to play.
                if (this.stepIndex == 0) {
                    // randomRange(0, 8) = 3, for example, gives openingOffsets[3] = 27.
                    this.openingIndex = this.openingOffsets[this.randomRange(0, 8)];
                    this.stepIndex = 1;
                }
                else if (this.stepIndex == 1) {
                    // Each frame at step 1 re-places the same three opening stones and shows the
                    // black/white prompt until key 1 or 2 is pressed.
                    this.drawOpeningStones(g);
                    this.drawTwoLineDialog(g, "选择 黑/白", "1.黑 2.白");
                }
                // Branch 1: the computer adds a side-1 stone after the opening, then the human
                // becomes side 2 and places stones with the cursor.
                if (this.openingChoice == 1) {
                    switch (this.stepIndex) {
                        // The opening is redrawn before the computer's side-1 stone so that it
                        // goes into slot 3.
                        case 2: {
                            if (this.screenHeight < 172) {
                                this.drawSprite(g, this.pieceSheet, 78, 126, 9, 27, 9, 9);
                                this.drawSprite(g, this.pieceSheet, 40, 126, 0, 27, 9, 9);
                            }
                            this.drawOpeningStones(g);
                            // The computer's stone is placed without the thinking delay of normal
                            // play.
                            this.computerMove(g, 1);
                            this.stepIndex = 3;
                            break;
                        }
                        // The human takes side 2 from here on and moves next.
                        case 3: {
                            this.drawTwoLineDialog(g, "选择两处落", "黑子的地方.");
                            this.currentSide = 2;
                            this.humanSide = 2;
                            this.aiSide = 1;
                            this.stepIndex = 4;
                            break;
                        }
                        // Steps 4 and 5 only show the prompt and the cursor; stones are placed by
                        // handleBoardKey.
                        case 4: {
                            this.drawTwoLineDialog(g, "选择两处落", "黑子的地方.");
                            this.drawCursor(g);
                            break;
                        }
                        case 5: {
                            this.drawTwoLineDialog(g, "选择两处落", "黑子的地方.");
                            this.drawCursor(g);
                            break;
                        }
                        case 6: {
                            // One of the two remembered stones is removed at random: firstX/firstY
                            // with slot 5 copied into slot 4, or lastX/lastY. The count then drops
                            // by one before the computer answers with a side-1 stone.
                            if (this.randomRange(0, 2) == 0) {
                                this.board[this.firstX][this.firstY] = 0;
                                this.moveCols[4] = this.moveCols[5];
                                this.moveRows[4] = this.moveRows[5];
                                this.moveTypes[4] = this.moveTypes[5];
                            }
                            else {
                                this.board[this.lastX][this.lastY] = 0;
                            }
                            // Lowering the count drops the last slot from the drawn move list,
                            // after the copy has saved it when needed.
                            --this.moveCount;
                            this.computerMove(g, 1);
                            this.currentSide = 2;
                            this.stepIndex = 7;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                else {
                    // Branch 2: the human places a side-1 stone, the computer answers with two
                    // side-2 stones, and the human picks one to remove.
                    switch (this.stepIndex) {
                        // Shows the side indicators and the white-stone prompt once, then waits at
                        // step 3 for the human's stone.
                        case 2: {
                            if (this.screenHeight < 172) {
                                this.drawSprite(g, this.pieceSheet, 40, 126, 0, 27, 9, 9);
                                this.drawSprite(g, this.pieceSheet, 78, 126, 9, 27, 9, 9);
                            }
                            this.drawTwoLineDialog(g, "落白子", "");
                            this.stepIndex = 3;
                            break;
                        }
                        // The human places the side-1 stone through handleBoardKey, which advances
                        // to step 4.
                        case 3: {
                            this.drawTwoLineDialog(g, "落白子", "");
                            this.drawCursor(g);
                            break;
                        }
                        // The computer answers immediately on the next frame, with no key needed.
                        case 4: {
                            this.drawTwoLineDialog(g, "选择一个", "黑子");
                            // The two side-2 stones are placed in turn, so the second search
                            // already sees the first; their cells are remembered so the human can
                            // choose which one goes at step 5.
                            this.computerMove(g, 2);
                            this.firstX = this.bestX;
                            this.firstY = this.bestY;
                            this.computerMove(g, 2);
                            this.lastX = this.bestX;
                            this.lastY = this.bestY;
                            this.currentSide = 1;
                            this.humanSide = 1;
                            this.aiSide = 2;
                            this.stepIndex = 5;
                            break;
                        }
                        // Waits for key 1 or 2 in handleBoardKey.
                        case 5: {
                            this.drawTwoLineDialog(g, "选择一个", "黑子");
                            this.drawCellMarker(g, this.lastX, this.lastY, 1);
                            this.drawCellMarker(g, this.firstX, this.firstY, 0);
                            break;
                        }
                        // Removal is done; the human keeps side 1 and moves next, and step 7 ends
                        // the opening.
                        case 6: {
                            if (this.screenHeight < 172) {
                                this.drawSprite(g, this.pieceSheet, 40, 126, 0, 27, 9, 9);
                                this.drawSprite(g, this.pieceSheet, 78, 126, 9, 27, 9, 9);
                            }
                            this.humanSide = 1;
                            this.aiSide = 2;
                            this.stepIndex = 7;
                            break;
                        }
                    }
                }
            }
            else {
                // Normal play: the move timer is drawn on every frame.
                this.drawTimer(g);
                // The computer only searches while still on the game screen, so a finished game
                // stops it.
                if (this.mode == MODE_SINGLE && this.currentSide != this.humanSide && this.screen == SCREEN_GAME) {
                    this.bestScore = 0;
                    int bestCol = this.cursorX;
                    int bestRow = this.cursorY;
                    // On the computer's second or third stone, on difficulties 0 and 1 and against
                    // characters 1 and 2, the search below keeps the two best scores.
                    if ((this.moveCount == 2 || this.moveCount == 3) && this.difficulty != 2 && (this.player2Pick == 1 || this.player2Pick == 2)) {
                        // take the second best move instead of the best one
                        for (int k = 0; k < 2; ++k) {
                            this.bestValues[k] = 0;
                            this.bestCols[k] = 0;
                            this.bestRows[k] = 0;
                        }
                        for (int i = this.minCol; i < this.maxCol + 1; ++i) {
                            for (int j = this.minRow; j < this.maxRow + 1; ++j) {
                                if (this.board[i][j] == 0) {
                                    final int cellScore = this.evaluateMove(i, j, this.currentSide);
                                    // Trace with scores 5, 8, 3 in scan order: 5 moves into entry
                                    // 1 and entry 0 becomes 0; 8 pushes 5 down to entry 0 and
                                    // takes entry 1; 3 is below entry 0 and ignored, so the cell
                                    // scoring 5 is chosen. A score equal to entry 1 is skipped.
                                    if (this.bestValues[0] <= cellScore && this.bestValues[1] != cellScore && this.threatCount < 2) {
                                        this.bestValues[0] = cellScore;
                                        // Entry 2 is the swap space used to exchange entries 0 and
                                        // 1.
                                        if (this.bestValues[0] >= this.bestValues[1]) {
                                            this.bestValues[2] = this.bestValues[0];
                                            this.bestCols[2] = i;
                                            this.bestRows[2] = j;
                                            this.bestValues[0] = this.bestValues[1];
                                            this.bestCols[0] = this.bestCols[1];
                                            this.bestRows[0] = this.bestRows[1];
                                            this.bestValues[1] = this.bestValues[2];
                                            this.bestCols[1] = this.bestCols[2];
                                            this.bestRows[1] = this.bestRows[2];
                                        }
                                        // With only one candidate, entry 0 keeps score 0, and the
                                        // centre override below then applies.
                                        this.bestScore = this.bestValues[0];
                                        bestCol = this.bestCols[0];
                                        bestRow = this.bestRows[0];
                                    }
                                }
                            }
                        }
                    }
                    else if (this.moveCount == 1 && this.difficulty != 2 && (this.player2Pick == 1 || this.player2Pick == 2)) {
                        // On the computer's first stone in the same cases only every other row
                        // is searched, starting at minRow.
                        for (int i = this.minCol; i < this.maxCol + 1; ++i) {
                            for (int j = this.minRow; j < this.maxRow + 1; j += 2) {
                                if (this.board[i][j] == 0) {
                                    final int cellScore = this.evaluateMove(i, j, this.currentSide);
                                    if (this.bestScore <= cellScore && this.threatCount < 2 && (this.bestScore < cellScore || this.randomRange(0, 10) < 5)) {
                                        this.bestScore = cellScore;
                                        bestCol = i;
                                        bestRow = j;
                                    }
                                }
                            }
                        }
                    }
                    else {
                        // Standard search: highest score wins, ties are replaced half the time,
                        // and double-three cells are skipped.
                        for (int i = this.minCol; i < this.maxCol + 1; ++i) {
                            for (int j = this.minRow; j < this.maxRow + 1; ++j) {
                                if (this.board[i][j] == 0) {
                                    final int cellScore = this.evaluateMove(i, j, this.currentSide);
                                    if (this.bestScore <= cellScore && this.threatCount < 2 && (this.bestScore < cellScore || this.randomRange(0, 10) < 5)) {
                                        this.bestScore = cellScore;
                                        bestCol = i;
                                        bestRow = j;
                                    }
                                }
                            }
                        }
                    }
                    // No candidate scored above 0, so the computer plays the centre.
                    if (this.bestScore == 0) {
                        bestCol = 7;
                        bestRow = 7;
                    }
                    // The search is redone on every frame, but only the fourth frame's choice is
                    // played, about 0.4 seconds at the 100 ms loop.
                    ++this.thinkTicks;
                    if (this.thinkTicks > 3) {
                        this.playStone(g, bestCol, bestRow, this.bestScore);
                        this.thinkTicks = 0;
                    }
                }
                else {
                    this.drawCursor(g);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Called once per loop tick on SCREEN_GAME: every 1000 / framePeriodMs = 10 ticks takes one
     * second off timeLeft, and once it goes below 0 the time-out dialog (screen 19) opens. From 20
     * seconds the dialog appears after the 21st decrement.
     */
    private void tickTimer() {
        ++this.tickCounter;
        // With framePeriodMs 100 the tick count resets after 10 ticks, roughly one second.
        if (this.tickCounter == 1000 / this.framePeriodMs) {
            --this.timeLeft;
            this.tickCounter = 0;
        }
        this.hintFlag = -1;
        // The dialog is opened through setScreen, so the timer stops until the player dismisses
        // it.
        if (this.timeLeft < 0) {
            this.setScreen(19);
            return;
        }
    }
    
    /**
     * Draws the two setting rows a quarter of the screen apart, the values under each, and a
     * marker next to the selected row.
     */
    private void drawSettings(final Graphics g) {
        this.drawBackground(g);
        g.setFont(this.smallFont);
        for (int i = 0; i < settingNames.length; ++i) {
            if (i == this.settingsRow) {
                this.drawOutlinedText(g, settingNames[i], 40, this.screenHeight / 4 * i + 10, 0, 16744448);
            }
            else {
                this.drawOutlinedText(g, settingNames[i], 40, this.screenHeight / 4 * i + 10, 0, 16777215);
            }
        }
        // While a game is paused only the current difficulty is drawn, matching the lock in
        // handleSettingsKey.
        for (int i = 0; i < difficultyNames.length; ++i) {
            if (i == this.difficulty) {
                this.drawOutlinedText(g, difficultyNames[i], i * 32 + 20, this.screenHeight / 4 * 0 + 10 + 17, 0, 315122);
            }
            else if (this.fromPausedGame == 0) {
                this.drawOutlinedText(g, difficultyNames[i], i * 32 + 20, this.screenHeight / 4 * 0 + 10 + 17, 0, 16777215);
            }
        }
        for (int i = 0; i < onOffNames.length; ++i) {
            if (i == this.soundOff) {
                this.drawOutlinedText(g, onOffNames[i], i * 40 + 40, this.screenHeight / 4 * 1 + 10 + 15, 0, 315122);
            }
            else {
                this.drawOutlinedText(g, onOffNames[i], i * 40 + 40, this.screenHeight / 4 * 1 + 10 + 15, 0, 16777215);
            }
        }
        this.drawSprite(g, this.pieceSheet, 14, this.screenHeight / 4 * this.settingsRow + 10, 13, 0, 12, 12);
        g.setColor(16512);
        g.setFont(this.smallFont);
        this.drawSoftKeys(g, "返回", null, null, 16777215);
    }
    
    /**
     * Copies a width × height region from (srcX, srcY) of img to (x, y) by clipping to the
     * destination and shifting the whole image by minus the source position. A stone at (4, 52)
     * taken from (18, 34) draws the image at (-14, 18). The clip is restored to the full screen
     * afterwards.
     */
    private void drawSprite(final Graphics g, final Image img, final int x, final int y, final int srcX, final int srcY, final int width, final int height) {
        g.setClip(x, y, width, height);
        g.drawImage(img, x - srcX, y - srcY, 0);
        resetClip(g);
    }
    
    /**
     * An interruption just ends the sleep early.
     */
    private void sleepMs(final int ms) {
        try {
            Thread.sleep(ms);
        }
        catch (Exception ex) {}
    }
    
    private void resetClip(final Graphics g) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }
    
    /**
     * Anchors 36 (BOTTOM | LEFT), 40 (BOTTOM | RIGHT) and 33 (BOTTOM | HCENTER) place the labels
     * on the bottom edge; a null label is skipped, and color replaces the first setColor.
     */
    private void drawSoftKeys(final Graphics g, final String left, final String center, final String right, final int color) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(16512);
        g.setColor(color);
        if (left != null) {
            g.drawString(left, 0, this.screenHeight - 2, 36);
        }
        if (right != null) {
            g.drawString(right, this.screenWidth, this.screenHeight - 2, 40);
        }
        if (center != null) {
            g.drawString(center, this.screenWidth / 2, this.screenHeight - 2, 33);
        }
    }
    
    /**
     * Draws the text in outlineColor one pixel left, right, above and below, then in color on top;
     * anchor 20 is TOP | LEFT.
     */
    private void drawOutlinedText(final Graphics g, final String text, final int x, final int y, final int outlineColor, final int color) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x, y + 1, 20);
        g.setColor(color);
        g.drawString(text, x, y, 20);
    }
    
    // draws text whose lines are separated by '&'
    public void drawWrappedText(final Graphics g, final int x, int y, final String text) {
        // start walks from one '&' to the next.
        int start = 0;
        // The clip keeps the bottom 16 pixels, where the soft-key labels sit, free of text.
        g.setClip(0, 0, this.screenWidth, this.screenHeight - 16);
        int separator;
        do {
            separator = text.indexOf("&", start);
            // For "a&bc", "a" is drawn at y and "bc" at y + 14; text without '&' is drawn as one
            // line, and an empty string draws one empty line.
            g.drawSubstring(text, start, (separator == -1) ? (text.length() - start) : (separator - start), x, y, 20);
            start = separator + 1;
            y += 14;
        } while (separator != -1);
    }

    /**
     * Resets the clip to the full screen before filling, so an earlier sprite clip cannot limit
     * the fill.
     */
    public void fillBackground(final Graphics g, final int color) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(color);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Marks cell (x, y) with arrow strip 0 or 1 of arrowImage, as drawPickHint marks characters,
     * just above the stone as drawStone places it.
     */
    public void drawCellMarker(final Graphics g, final int x, final int y, final int marker) {
        this.drawSprite(g, this.arrowImage, this.boardOffsetX + x * 8 + 3 + 1, this.boardOffsetY + y * 7 - 2 + 1 - 11, 0, marker * 22, 20, 11);
    }

    /**
     * Called from drawGameScene during the opening steps to show the prompt for the current step,
     * the second line possibly empty.
     */
    private void drawTwoLineDialog(final Graphics g, final String line1, final String line2) {
        this.drawSprite(g, this.panelImage, this.centerX - 49 - 2, 4, 16, 37, 99, 37);
        this.drawOutlinedText(g, line1, this.centerX, 8, 0, 0);
        this.drawOutlinedText(g, line2, this.centerX, 21, 0, 0);
    }
    
    /**
     * Stops whatever is playing, then, when sound is on (soundOff 0) and the player loaded, starts
     * track index: loopMode 0 sets a loop count of 255, any other value plays once.
     */
    public void playMusic(final int index, final int loopMode) {
        try {
            this.stopMusic();
            if (this.soundOff == 0 && musicPlayers[index] != null) {
                // The loop count must be set before start() for it to apply to this playback.
                musicPlayers[index].setLoopCount((loopMode == 0) ? 255 : 1);
                musicPlayers[index].start();
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Stops all six players, skipping ones that failed to load; with sound off (soundOff 1) nothing
     * is touched.
     */
    public void stopMusic() {
        try {
            if (this.soundOff == 0) {
                for (int i = 0; i < 6; ++i) {
                    if (musicPlayers[i] != null) {
                        musicPlayers[i].stop();
                    }
                }
                return;
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Writes the eight persisted fields as little-endian ints into a 32-byte array and stores it
     * as record 1. That record must already exist, since loadGame creates it; otherwise setRecord
     * throws and the save is dropped silently.
     */
    public void saveGame() {
        try {
            final byte[] array = new byte[32];
            final int[] values = new int[8];
            values[0] = this.winCount;
            values[1] = this.drawCount;
            values[2] = this.totalGames;
            values[3] = this.difficulty;
            values[4] = this.soundOff;
            values[5] = this.moveOrderMode;
            values[6] = this.score;
            values[7] = this.level;
            // Field i goes to bytes 4i..4i+3; score (field 6), for example, occupies bytes 24 to
            // 27.
            for (int i = 0; i < values.length; ++i) {
                this.writeInt(values[i], array, i * 4);
            }
            // Opened and closed on every save, so no open store is kept between calls.
            this.saveStore = RecordStore.openRecordStore("omok2", true);
            this.saveStore.setRecord(1, array, 0, array.length);
            this.saveStore.closeRecordStore();
        }
        catch (RecordStoreException ex) {}
    }
    
    /**
     * Opens or creates the store. On first use it writes defaults as record 1 (difficulty 2, sound
     * on, moveOrderMode 1, everything else 0); otherwise it reads record 1 back in the same field
     * order that saveGame writes.
     */
    public void loadGame() {
        try {
            final byte[] array = new byte[32];
            final int[] values = new int[8];
            this.saveStore = RecordStore.openRecordStore("omok2", true);
            // An empty store means first use: the defaults are set in the fields and written as
            // the first record.
            if (this.saveStore.getNumRecords() < 1) {
                this.winCount = 0;
                values[0] = 0;
                this.drawCount = 0;
                values[1] = 0;
                this.totalGames = 0;
                values[2] = 0;
                this.difficulty = 2;
                values[3] = 2;
                this.soundOff = 0;
                values[4] = 0;
                this.moveOrderMode = 1;
                values[5] = 1;
                this.score = 0;
                values[6] = 0;
                this.level = 0;
                values[7] = 0;
                for (int i = 0; i < values.length; ++i) {
                    this.writeInt(values[i], array, i * 4);
                }
                // The first record added to a store gets id 1, which is the id saveGame and the
                // else branch use.
                this.saveStore.addRecord(array, 0, array.length);
            }
            else {
                // Fields are read back in the same order saveGame writes them, 4 bytes each.
                final byte[] record = this.saveStore.getRecord(1);
                for (int j = 0; j < values.length; ++j) {
                    values[j] = this.readInt(record, j * 4);
                }
                this.winCount = values[0];
                this.drawCount = values[1];
                this.totalGames = values[2];
                this.difficulty = values[3];
                this.soundOff = values[4];
                this.moveOrderMode = values[5];
                this.score = values[6];
                this.level = values[7];
            }
            this.saveStore.closeRecordStore();
        }
        catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }
    
    // little-endian
    private void writeInt(int value, final byte[] buffer, int offset) {
        // Writes the low byte first: 300 is stored as 0x2C, 0x01, 0x00, 0x00, and since the shift
        // keeps the sign, -1 becomes four 0xFF bytes.
        int count = 0;
        while (count < 4) {
            buffer[offset] = (byte) (value & 0xFF);
            value >>= 8;
            ++count;
            ++offset;
        }
    }
    
    /**
     * Starts at the highest byte (offset + 3) and shifts each earlier byte in below it, reversing
     * writeInt: bytes 0x2C, 0x01, 0, 0 give 0x0000012C = 300, and four 0xFF bytes give -1.
     */
    private int readInt(final byte[] buffer, int offset) {
        int value = 0;
        offset += 3;
        int count = 0;
        while (count < 4) {
            value = (value << 8 | (buffer[offset] & 0xFF));
            ++count;
            --offset;
        }
        return value;
    }
    
    /**
     * Sends one text message whose payload is s to smsAddress over a MessageConnection and reports
     * whether it went out. Any exception gives false, and the finally block closes the connection
     * either way.
     */
    public boolean sendSms() {
        MessageConnection open = null;
        InputStream stream = null;
        String s = "BILLING_CODE_PLACEHOLDER";
        try {
            if (stream != null) {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int read = 0;
                while ((read = stream.read()) != -1) {
                    byteArrayOutputStream.write(read);
                }
                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                final String content = new String(byteArray);
                final int index = content.indexOf(";");
                if (index < 0) {
                    return false;
                }
                s = content.substring(0, index);
                this.smsAddress = content.substring(index + 1);
                this.smsAddress = "SMS://" + this.smsAddress;
            }
            // smsAddress comes from the carrier screen, which is always confirmed before this can
            // be reached.
            open = (MessageConnection)Connector.open(this.smsAddress);
            final TextMessage textMessage = (TextMessage) open.newMessage("text");
            textMessage.setPayloadText(s);
            open.send(textMessage);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
        finally {
            // Closing happens whether the send succeeded or failed, and a failure to close is
            // ignored.
            if (open != null) {
                try {
                    open.close();
                    open = null;
                }
                catch (Exception ex) {}
            }
            if (stream != null) {
                try {
                    stream.close();
                    stream = null;
                }
                catch (Exception ex) {}
            }
            System.gc();
        }
    }
}
