/*
 * Exercises GameScreen's rules on one GameScreen built once and never started, reaching its
 * private methods and fields through Play.call and Play.get. Before each test the unlock table and
 * the seven car slots are replaced with fresh arrays, and the message flags and car pack are
 * reset, so no test's saves, purchases or unlocks leak into the next. loadCarSprites then refills
 * the car slots, which the save and purchase tests index without null checks. The drawing tests
 * paint into an off-screen 240x320 Image and read its pixels back with getRGB, while the save
 * tests count stored records through Play.records.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** GameScreen's rules on a game screen that is not running: text, digits, saves, money, unlock. */
public class RulesTest {

    /**
     * Shared by every test; it is created in setUpEmulator only after EmulatorSetup.init has run.
     */
    private static GameScreen game;

    @BeforeClass
    public static void setUpEmulator() {
        EmulatorSetup.init();
        game = new GameScreen(null);
    }

    @Before
    public void setUp() throws Exception {
        GameScreen.unlocked = new boolean[5][3];
        GameScreen.cars = new Actor[7];
        GameScreen.carPack = 0;
        GameScreen.messageShown = false;
        GameScreen.messageType = 0;
        // Must run after cars is replaced above: it is what puts Actor objects into the slots that
        // cars[3].lives and cars[6].draws read later.
        Play.call(game, "loadCarSprites");
    }

    /**
     * Calls the private static wrapText with the default small font (face 0, style 0, size 8), a
     * width in pixels and '^' as the forced line break.
     */
    private static String[] wrap(String text, int width) throws Exception {
        return (String[]) Play.call(GameScreen.class, "wrapText", text, Font.getFont(0, 0, 8),
                Integer.valueOf(width), Character.valueOf('^'));
    }

    /**
     * '^' breaks a line; long text is cut to the width, with nothing lost, in Latin and in
     * Vietnamese letters at code 255 and above, which the default fonts draw.
     */
    @Test
    public void wrapText() throws Exception {
        // The '^' splits the text and appears in neither line.
        assertArrayEquals(new String[] {"one", "two"}, wrap("one^two", 240));
        // Empty input yields one empty line, not an empty array.
        assertArrayEquals(new String[] {""}, wrap("", 240));
        String[] texts = {"the quick brown fox jumps over the lazy dog, again and again",
            "\u01a1\u01b0\u1ebf\u01a1\u01b0\u1ebf\u01a1\u01b0\u1ebf\u01a1\u01b0\u1ebf\u01a1\u01b0\u1ebf\u01a1\u01b0\u1ebf"
            + "\u01a1\u01b0\u1ebf\u01a1\u01b0\u1ebf\u01a1\u01b0\u1ebf\u01a1\u01b0\u1ebf\u01a1\u01b0\u1ebf\u01a1\u01b0\u1ebf"};
        Font font = Font.getFont(0, 0, 8);
        for (int t = 0; t < texts.length; t++) {
            // At 60 pixels each text needs more than two lines, and joining the lines must rebuild
            // the text exactly, so a break may neither drop nor add a character, spaces included.
            String[] lines = wrap(texts[t], 60);
            assertTrue("not wrapped", lines.length > 2);
            StringBuffer all = new StringBuffer();
            for (int i = 0; i < lines.length; i++) {
                assertTrue("too wide: " + lines[i], font.stringWidth(lines[i]) <= 60);
                all.append(lines[i]);
            }
            assertEquals(texts[t], all.toString());
        }
    }

    /** A message of two lines shows both lines in its box. */
    @Test
    public void messageBoxLines() throws Exception {
        GameScreen.messageLines = new String[] {"WWWW", "WWWW"};
        Image screen = Image.createImage(240, 320);
        Play.call(game, "drawMessageBox", screen.getGraphics());
        int[] px = new int[240 * 320];
        screen.getRGB(px, 0, 240, 0, 0, 240, 320);
        Font font = (Font) Play.get(GameScreen.class, "smallFont");
        // Expected layout: each line is centred in the 240-pixel width, and the two-line block
        // plus 6 pixels is centred in the 320-pixel height, then moved 5 down; with a 16-pixel
        // font, top = (320 - 32 - 6) / 2 + 5 = 146.
        int left = (240 - font.stringWidth("WWWW")) / 2;
        int top = (320 - 2 * font.getHeight() - 6) / 2 + 5;
        for (int line = 0; line < 2; line++) {
            boolean text = false;
            for (int y = top + line * font.getHeight(); y < top + (line + 1) * font.getHeight(); y++) {
                // Scans a band that starts just right of the text's left edge; any pixel in a
                // line's band that differs from the box colour counts as that line being drawn.
                for (int x = left + 2; x < left + font.stringWidth("WWWW") + 4; x++) {
                    text |= (px[y * 240 + x] & 0xFFFFFF) != 0x1280D5; // not the box's blue
                }
            }
            assertTrue("line " + line + " not drawn", text);
        }
    }

    /**
     * Draws value at (0,0) from a synthetic strip of ten cellW x cellH digit cells made by
     * Play.strip, then reads the drawn digits back with Play.digits.
     */
    private static int drawn(int value, int count, int style, int cellW, int cellH) throws Exception {
        Image screen = Image.createImage(240, 320);
        Play.call(GameScreen.class, "drawNumber", screen.getGraphics(), Integer.valueOf(value),
                Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(count),
                Play.strip(cellW, cellH, 10), Integer.valueOf(style));
        int[] px = new int[240 * 320];
        screen.getRGB(px, 0, 240, 0, 0, 240, 320);
        // Halfway down, the first pixel past count cells must still be white, as a new mutable
        // Image starts, so drawNumber drew no more cells than count.
        assertEquals("drawn past the last digit", 0xFFFFFF, px[cellH / 2 * 240 + count * cellW + 1] & 0xFFFFFF);
        return Play.digits(px, 0, 0, cellW, cellH, count);
    }

    /** drawNumber draws the last digitCount digits, zero-padded; a negative value draws zeros. */
    @Test
    public void drawNumberDigits() throws Exception {
        // The style and cell size change from case to case, so the digit count and padding must
        // not depend on either.
        assertEquals(1234, drawn(1234, 4, 2, 16, 16));
        assertEquals(65, drawn(98765, 2, 2, 16, 16));
        assertEquals(98765, drawn(98765, 5, 0, 12, 13));
        assertEquals(7, drawn(7, 3, 4, 10, 11)); // "007"
        assertEquals(0, drawn(-5, 2, 1, 14, 14));
    }

    /** saveGame then loadGame gives back money, pack, car stats and unlocks; clear deletes. */
    @Test
    public void saveLoadRoundTripAndClear() throws Exception {
        // Each value sits in a different car slot or unlock row, so a load that mixed up indices
        // would fail the checks below.
        GameScreen.money = 4321;
        GameScreen.carPack = 1;
        GameScreen.cars[3].lives = 2;
        GameScreen.cars[3].wins = 7;
        GameScreen.cars[6].draws = 9;
        GameScreen.unlocked[0][0] = true;
        GameScreen.unlocked[2][1] = true;
        Play.call(GameScreen.class, "saveGame");
        // Two saves in a row must still leave exactly one f1 record.
        Play.call(GameScreen.class, "saveGame");
        assertEquals("each save adds a record", 1, Play.records("f1"));
        GameScreen.money = 0;
        GameScreen.carPack = 0;
        // A fresh all-null car array means loadGame itself has to create the Actor objects that
        // the checks read.
        GameScreen.cars = new Actor[7];
        GameScreen.unlocked = new boolean[5][3];
        Play.call(game, "loadGame");
        assertEquals(4321, GameScreen.money);
        assertEquals(1, GameScreen.carPack);
        assertEquals(2, GameScreen.cars[3].lives);
        assertEquals(7, GameScreen.cars[3].wins);
        assertEquals(9, GameScreen.cars[6].draws);
        assertTrue(GameScreen.unlocked[0][0] && GameScreen.unlocked[2][1]);
        // An entry left false stays false, so loading restores single entries rather than whole
        // rows.
        assertFalse(GameScreen.unlocked[2][0]);
        assertEquals(Boolean.TRUE, Play.call(GameScreen.class, "hasSavedGame"));

        // Clearing also resets hasSave and empties the car slots, as checked below.
        Play.call(GameScreen.class, "clearSavedGame");
        assertEquals(Boolean.FALSE, Play.call(GameScreen.class, "hasSavedGame"));
        assertFalse(GameScreen.hasSave);
        assertNull(GameScreen.cars[3]);
    }

    /** A car costs its price: one short refuses, the exact sum buys (lives given), 'no' keeps it. */
    @Test
    public void purchaseAndMoneyCheck() throws Exception {
        // In state 16, SELECT acts on the car at playerIndex.
        GameScreen.screenState = 16;
        GameScreen.playerIndex = 3;
        int price = GameData.CAR_PRICES[3];
        GameScreen.money = price - 1;
        game.keyPressed(Play.SELECT);
        assertTrue(GameScreen.messageShown);
        assertTrue("a purchase offered without the money", GameScreen.messageType != 2);
        // SOFT_L dismisses the refusal without charging money or giving lives.
        game.keyPressed(Play.SOFT_L);
        assertEquals(price - 1, GameScreen.money);
        assertEquals(0, GameScreen.cars[3].lives);

        GameScreen.messageShown = false;
        GameScreen.money = price;
        game.keyPressed(Play.SELECT);
        // With exactly the price in hand, the offer is message type 2.
        assertEquals(2, GameScreen.messageType);
        game.keyPressed(Play.SOFT_R); // no
        assertEquals(price, GameScreen.money);
        assertEquals(0, GameScreen.cars[3].lives);
        game.keyPressed(Play.SELECT);
        // Yes takes exactly the price, leaving 0, and gives the car its CAR_LIVES count.
        game.keyPressed(Play.SOFT_L); // yes
        assertEquals(0, GameScreen.money);
        assertEquals(GameData.CAR_LIVES[3], GameScreen.cars[3].lives);
        // Once the car has lives, SELECT moves to state 17 instead of offering it again.
        game.keyPressed(Play.SELECT);
        assertEquals("an owned car does not go on to the map", 17, GameScreen.screenState);
    }

    /**
     * Sets the stage and the win or loss flags, restarts animY at -105 so every call replays the
     * popup from the same point, and draws it 40 times off-screen so its win or loss outcome takes
     * effect.
     */
    private static void popup(int stage, boolean won) throws Exception {
        GameScreen.stage = (byte) stage;
        GameScreen.raceWon = won;
        GameScreen.raceLost = !won;
        GameScreen.animY = -105;
        Graphics g = Image.createImage(240, 320).getGraphics();
        for (int i = 0; i < 40; i++) {
            Play.call(game, "drawResultPopup", g);
        }
    }

    /** A win unlocks the next stage's three rows once, with a message; a loss unlocks nothing. */
    @Test
    public void unlockAfterWin() throws Exception {
        // Loads what drawResultPopup draws: the result images and a synthetic 11-cell digit strip.
        game.loadResultImages();
        GameScreen.timeDigitsImage = Play.strip(14, 14, 11);
        GameScreen.playerIndex = 0;
        popup(3, false);
        assertFalse("a loss unlocks", GameScreen.unlocked[3][0]);
        assertFalse(GameScreen.messageShown);
        // A win on stage 2 sets unlocked[2][0..2] and leaves unlocked[3][0] false, so the stage
        // number itself is the row that opens.
        popup(2, true);
        for (int i = 0; i < 3; i++) {
            assertTrue(GameScreen.unlocked[2][i]);
        }
        assertFalse(GameScreen.unlocked[3][0]);
        assertTrue("no unlock message", GameScreen.messageShown);
        // The message names that row's entry in STAGE_NAMES, trimmed.
        assertTrue(GameScreen.messageLines[0].indexOf(GameData.STAGE_NAMES[2].trim()) >= 0);
        GameScreen.messageShown = false;
        // The row is already open, so a second win on stage 2 shows no message.
        popup(2, true);
        assertFalse("a replayed stage unlocks again", GameScreen.messageShown);
        popup(5, true); // the last stage has no next one
        assertFalse(GameScreen.messageShown);
    }
}
