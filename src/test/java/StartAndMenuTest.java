/*
 * Runs as one session on a single MIDlet: name-ascending method order makes step1 to step5 run in
 * sequence, and each step starts from the screen the previous one left, mostly the main menu
 * (state 5). Play helpers press keys, wait for screen states and seed or count saved records, and
 * the checks read GameScreen's static fields after each key. Running a step alone, or renaming one
 * out of alphabetical order, breaks that chain.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** On one MIDlet, in order: start, main menu, new game, continue, help and about. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndMenuTest {

    /**
     * Only the emulator is set up here; step1 starts the MIDlet itself with Play.start.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        EmulatorSetup.init();
    }

    /** Loading screen with its progress, then the title animation (4), any key: menu (5). */
    @Test
    public void step1_start() throws Exception {
        Play.start();
        boolean loadingShown = false;
        boolean progressShown = false;
        // Polls every millisecond for up to 8 seconds, so the brief loading screen is sampled
        // while it is current.
        long end = System.currentTimeMillis() + 8000;
        while (GameScreen.screenState != 4 && System.currentTimeMillis() < end) {
            if (Play.current() instanceof LoadingScreen) {
                loadingShown = true;
                // Progress counts only strictly between 0 and 240, since 240 is the value once
                // loading has finished.
                progressShown |= GameScreen.loadProgress > 0 && GameScreen.loadProgress < 240;
            }
            Thread.sleep(1);
        }
        assertTrue("the loading screen is never shown", loadingShown);
        assertTrue("no loading progress while it is shown", progressShown);
        Play.state(4);
        assertEquals(240, GameScreen.loadProgress);
        assertTrue("the title animation does not play to its end", Play.waitFor(new Play.Check() {
            public boolean ok() {
                return Play.current() == MainMidlet.game && GameScreen.titleIntroDone;
            }
        }, 3000));
        // 49 is the MIDP key code of the '1' key.
        Play.key(49); // '1': any key
        assertEquals(5, GameScreen.screenState);
    }

    /** The highlight walks 7 entries with wrap-around; entry 3 toggles the music. */
    @Test
    public void step2_mainMenu() throws Exception {
        // From 6, the first DOWN wraps to 0, so the loop ends back on entry 6, the last one.
        assertEquals(0, Play.menuIndex());
        Play.key(Play.UP);
        assertEquals(6, Play.menuIndex());
        for (int i = 0; i < 7; i++) {
            Play.key(Play.DOWN);
            assertEquals(i, Play.menuIndex());
        }
        GameScreen game = MainMidlet.game;
        assertFalse("the music starts on", game.musicMuted);
        // The first SELECT on entry 3 sets musicMuted and sound to 1; a second SELECT on the same
        // entry reverses both and stays in the menu.
        Play.menu(3);
        assertTrue("music not turned off", game.musicMuted);
        assertEquals(1, game.sound);
        Play.key(Play.SELECT);
        assertFalse("music not turned on again", game.musicMuted);
        assertEquals(0, game.sound);
        assertEquals(5, GameScreen.screenState);
    }

    /** Without a save, progress is reset and the mode choice opens; with one, a warning. */
    @Test
    public void step3_newGame() throws Exception {
        // Leftovers of an earlier game, namely 5000 money, rows 0 to 3 unlocked and an Actor in
        // slot 4, that a new game must clear.
        GameScreen.money = 5000; // a previous game's progress
        for (int row = 0; row < 5; row++) {
            java.util.Arrays.fill(GameScreen.unlocked[row], row < 4);
        }
        GameScreen.cars[4] = new Actor(null);
        Play.menu(0);
        Play.state(26);
        assertEquals(300, GameScreen.money);
        for (int row = 0; row < 5; row++) {
            for (int i = 0; i < 3; i++) {
                assertEquals("stage row " + row, row == 0, GameScreen.unlocked[row][i]);
            }
        }
        for (int i = 0; i < 7; i++) {
            assertNull("car " + i + " kept", GameScreen.cars[i]);
        }
        Play.key(Play.SOFT_R);
        Play.state(5);

        // Writes an f1 record with the given money, pack and seven per-car values, so the next new
        // game finds a save.
        Play.seedSave(700, 0, new int[] {1, 1, 5, 0, 0, 0, 0}, 2);
        Play.menu(0);
        assertTrue("no warning with a save", GameScreen.messageShown);
        Play.key(Play.SOFT_R); // cancel
        assertFalse(GameScreen.messageShown);
        assertEquals(5, GameScreen.screenState);
        // Cancel must keep the single f1 record; delete below removes it, after which a new game
        // opens state 26 directly.
        assertEquals("cancel deleted the save", 1, Play.records("f1"));
        Play.menu(0);
        assertTrue(GameScreen.messageShown);
        Play.key(Play.SOFT_L); // delete
        assertFalse(GameScreen.messageShown);
        assertEquals("the save is not deleted", 0, Play.records("f1"));
        Play.menu(0);
        Play.state(26);
        Play.key(Play.SOFT_R);
        Play.state(5);
    }

    /** Without a save a message; with one, money, cars and unlocks read back, then 26. */
    @Test
    public void step4_continue() throws Exception {
        // The save was deleted in step3, so there is nothing to continue from here.
        Play.menu(1);
        assertTrue("no 'no save' message", GameScreen.messageShown);
        Play.key(Play.SELECT);
        assertFalse(GameScreen.messageShown);
        assertEquals(5, GameScreen.screenState);

        Play.seedSave(1234, 1, new int[] {1, 1, 0, 4, 0, 0, 0}, 2);
        Play.menu(1);
        Play.state(26);
        assertEquals(1234, GameScreen.money);
        assertEquals(1, GameScreen.carPack);
        assertEquals(4, GameScreen.cars[3].lives);
        assertEquals(0, GameScreen.cars[2].lives);
        assertTrue(GameScreen.unlocked[1][2]);
        assertFalse(GameScreen.unlocked[2][0]);
        Play.key(Play.SOFT_R);
        Play.state(5);
    }

    /** Help (7) and credits (8) scroll with UP/DOWN within their text; right soft key: back. */
    @Test
    public void step5_helpAndAbout() throws Exception {
        Play.menu(4);
        Play.state(7);
        scrolls("helpLines");
        Play.key(Play.SOFT_R);
        Play.state(5);
        Play.menu(5);
        Play.state(8);
        scrolls("creditLines");
        Play.key(Play.SOFT_R);
        Play.state(5);
    }

    /** Text taller than the 275-pixel view scrolls down to its last line and back to 0. */
    private static void scrolls(String linesField) throws Exception {
        Play.frames(2); // the first paint lays the text out
        String[] lines = (String[]) Play.get(MainMidlet.game, linesField);
        int h = javax.microedition.lcdui.Font.getFont(0, 0, 8).getHeight();
        Play.keys(Play.DOWN, 60);
        int scrollY = Play.getInt(MainMidlet.game, "scrollY");
        // Where the text ends on screen: it starts at y 30 and moves up by the negative scrollY.
        // With h = 16 and 20 lines, the check needs bottom in (257, 320], so scrollY lies in (-93,
        // -30].
        int bottom = 30 + scrollY + lines.length * h;
        // 275 is the visible height, from y 30 to y 305.
        if (lines.length * h > 275) {
            assertTrue("scrolled to " + bottom + ", not to the last line", bottom > 305 - 3 * h && bottom <= 320);
        } else {
            assertEquals("text that fits scrolls", 0, scrollY);
        }
        // Sixty UP presses must stop at exactly 0 and never go past it.
        Play.keys(Play.UP, 60);
        assertEquals(0, Play.getInt(MainMidlet.game, "scrollY"));
    }
}
