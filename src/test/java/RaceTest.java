/*
 * Plays one first game on a single MIDlet started in setUp: mode and car pack, buying a car, stage
 * and difficulty, a normal-mode race with its HUD read back from the screen, the pause paths, and
 * a won race with its reward and save. The steps run in name order, and each starts in the screen
 * state the previous one left. Renaming a step or running one alone breaks the chain. Game state
 * is read through GameScreen's statics and through Play's reflection helpers for private fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** On one MIDlet, as a first game goes: new game to race to its end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest {

    /**
     * Runs once for the class and leaves the main menu (state 5), where step1 begins.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        Play.startToMenu();
    }

    /**
     * A private field of the game screen, read by reflection: 0 is normal mode, 1 is alternate.
     */
    private static int modeChoice() throws Exception {
        return Play.getInt(MainMidlet.game, "modeChoice");
    }

    /**
     * Description texts split their lines at '^', and info row 0 holds only the first line; for
     * example, "Fast^Light" gives "Fast", and a text without '^' is kept whole.
     */
    private static String firstLine(String text) {
        int cut = text.indexOf('^');
        return cut < 0 ? text : text.substring(0, cut);
    }

    /** Normal or alternate mode (26); on a first game LEFT/RIGHT choose a car pack (15). */
    @Test
    public void step1_modeAndCarPack() throws Exception {
        Play.menu(0);
        Play.state(26);
        // The two-entry choice wraps: from 0, DOWN gives 1, DOWN again wraps to 0, and UP wraps
        // back to 1.
        Play.key(Play.DOWN);
        assertEquals(1, modeChoice());
        Play.key(Play.DOWN);
        assertEquals(0, modeChoice());
        Play.key(Play.UP);
        assertEquals(1, modeChoice());
        Play.key(Play.SELECT);
        Play.state(15);
        assertTrue("alternate mode not chosen", GameScreen.alternateMode);
        // SOFT_R on the pack screen returns to 26 with modeChoice still 1, so one UP selects
        // normal mode.
        Play.key(Play.SOFT_R);
        Play.state(26);
        Play.key(Play.UP);
        Play.key(Play.SELECT);
        Play.state(15);
        assertFalse("normal mode not chosen", GameScreen.alternateMode);

        // With two packs, both keys toggle: RIGHT goes 0 to 1 to 0, LEFT goes 0 to 1, and the info
        // line follows each change.
        assertEquals(0, GameScreen.carPack);
        Play.key(Play.RIGHT);
        assertEquals(1, GameScreen.carPack);
        assertEquals(firstLine(GameData.DESCRIPTIONS[1]), GameScreen.carPackInfo[0]);
        Play.key(Play.RIGHT);
        assertEquals(0, GameScreen.carPack);
        assertEquals(firstLine(GameData.DESCRIPTIONS[0]), GameScreen.carPackInfo[0]);
        Play.key(Play.LEFT);
        assertEquals(1, GameScreen.carPack);
        Play.key(Play.SELECT);
        Play.state(16);
        assertEquals("pack B not kept", 1, GameScreen.carPack);
    }

    /** LEFT/RIGHT browse 7 cars with their text; an unowned one is bought, then the map. */
    @Test
    public void step2_carChoiceAndPurchase() throws Exception {
        assertEquals(0, GameScreen.playerIndex);
        // LEFT from car 0 wraps to 6. The seven RIGHTs that follow walk 0 through 6, the first one
        // wrapping 6 to 0.
        Play.key(Play.LEFT);
        assertEquals(6, GameScreen.playerIndex);
        assertEquals(firstLine(GameData.CAR_DESCRIPTIONS[6]), GameScreen.carInfo[0]);
        for (int i = 0; i < 7; i++) {
            Play.key(Play.RIGHT);
            assertEquals(i, GameScreen.playerIndex);
            assertEquals(firstLine(GameData.CAR_DESCRIPTIONS[i]), GameScreen.carInfo[0]);
        }
        // From car 6, three RIGHTs give 0, 1, 2. Car 2 is unowned and costs all of the 300, so
        // money drops to 0 and the car gets 5 lives.
        Play.keys(Play.RIGHT, 3);
        assertEquals(2, GameScreen.playerIndex);
        assertEquals(300, GameScreen.money);
        // The purchase question opens inside state 16 rather than as a new state, and SOFT_L
        // accepts it.
        Play.key(Play.SELECT);
        assertTrue("no purchase question", GameScreen.messageShown);
        assertEquals(16, GameScreen.screenState);
        Play.key(Play.SOFT_L);
        assertFalse(GameScreen.messageShown);
        assertEquals("price not taken", 0, GameScreen.money);
        assertEquals("lives not given", 5, GameScreen.cars[2].lives);
        // Once the car is owned, SELECT leaves for the map (17).
        Play.key(Play.SELECT);
        Play.state(17);
    }

    /** Stages walk with LEFT/RIGHT, a locked one shows a message; 3 rows; select: race. */
    @Test
    public void step3_stageAndDifficulty() throws Exception {
        assertEquals(0, GameScreen.stage);
        Set seen = new HashSet();
        // The five keys must land on five different stages; the stage they end on is locked, so
        // SELECT only shows a message, which a second SELECT closes.
        int[] walk = {Play.LEFT, Play.RIGHT, Play.RIGHT, Play.LEFT, Play.LEFT};
        for (int i = 0; i < walk.length; i++) {
            Play.key(walk[i]);
            seen.add(Integer.valueOf(GameScreen.stage));
        }
        assertEquals("stages reached: " + seen, 5, seen.size());
        Play.key(Play.SELECT);
        assertTrue("a locked stage opens without a message", GameScreen.messageShown);
        assertEquals(17, GameScreen.screenState);
        Play.key(Play.SELECT);
        assertFalse(GameScreen.messageShown);
        // Three RIGHTs and a LEFT land on stage 1, the stage this race uses.
        Play.keys(Play.RIGHT, 3);
        Play.key(Play.LEFT);
        assertEquals(1, GameScreen.stage);
        Play.key(Play.SELECT);
        Play.state(18);
        // The three difficulty rows wrap: UP from 0 gives 2, DOWN gives 0, DOWN gives 1, and UP
        // returns to 0.
        assertEquals(0, GameScreen.difficulty);
        Play.key(Play.UP);
        assertEquals(2, GameScreen.difficulty);
        Play.key(Play.DOWN);
        assertEquals(0, GameScreen.difficulty);
        Play.key(Play.DOWN);
        assertEquals(1, GameScreen.difficulty);
        Play.key(Play.UP);
        Play.key(Play.SELECT);
        // Normal mode races in state 10. The engine takes the chosen row, and its limit comes from
        // raceLengths indexed by stage and row.
        Play.state(10);
        RoadRenderer engine = Play.engine();
        assertEquals(0, engine.difficulty);
        assertEquals(GameData.raceLengths[1][0], engine.limit);
        assertNotNull("no road image", GameScreen.raceBackgroundImage);
    }

    /** Countdown, then speed, steering, opponents, items, and the HUD on the screen. */
    @Test
    public void step4_raceNormalMode() throws Exception {
        RoadRenderer engine = Play.engine();
        // Before the countdown ends, it stands at 5 and the player is stopped; raceStarted waits
        // for it to reach 0.
        assertEquals(5, GameScreen.countdown);
        assertEquals(0, GameScreen.playerSpeed);
        Play.raceStarted(10);
        int speed = GameScreen.playerSpeed;
        Actor lead = (Actor) GameScreen.enemies.elementAt(0);
        int ahead = lead.distance;
        Play.frames(5);
        assertTrue("no speed", GameScreen.playerSpeed > speed);
        assertTrue("opponents do not move", lead.distance > ahead);

        // The camera moves opposite to the steering: LEFT raises cameraX and RIGHT lowers it.
        int x = GameScreen.cameraX;
        Play.hold(Play.LEFT, 6);
        assertTrue("LEFT does not steer", GameScreen.cameraX > x);
        x = GameScreen.cameraX;
        Play.hold(Play.RIGHT, 6);
        assertTrue("RIGHT does not steer", GameScreen.cameraX < x);

        int items = GameScreen.trackEffects.size();
        int obstacles = GameScreen.roadItems.size();
        // Road items and obstacles appear by distance driven, so moving the distance forward makes
        // new ones spawn within a few frames.
        engine.distance = 10200; // driven on: road items and obstacles appear
        Play.frames(3);
        assertTrue("no road items", GameScreen.trackEffects.size() > items);
        assertTrue("no obstacles", GameScreen.roadItems.size() > obstacles);
        assertTrue("no place", GameScreen.racePosition >= 1 && GameScreen.racePosition <= 6);
        assertNotNull("no obstacle images", ((Image[]) Play.get(MainMidlet.game, "roadItemImages"))[0]);

        // The HUD, drawn with test digit strips, read from the screen.
        GameScreen.kmhDigitsImage = Play.strip(12, 13, 10);
        GameScreen.timeDigitsImage = Play.strip(14, 14, 11);
        GameScreen.lapDigitsImage = Play.strip(20, 20, 11);
        GameScreen.rankImage = Play.strip(16, 16, 6);
        final int[] shown = new int[6];
        // The values are copied right after the frame is drawn, so they match the picture while
        // the race keeps running. The rank cell sits at the car's screenX - 10 and screenY - 90 -
        // offsetY.
        int[] px = Play.screen(new Runnable() {
            public void run() {
                Actor car = GameScreen.cars[GameScreen.playerIndex];
                int[] now = {GameScreen.playerSpeed, GameScreen.raceMinutes, GameScreen.raceSeconds,
                    GameScreen.racePosition, car.screenX - 10, car.screenY - 90 - car.offsetY};
                System.arraycopy(now, 0, shown, 0, 6);
            }
        });
        assertEquals("speed", shown[0], Play.digits(px, 0, 287, 12, 13, 3));
        assertEquals("lap", 1, Play.digits(px, 65, 7, 20, 20, 1));
        assertEquals("minutes", shown[1], Play.digits(px, 37, 32, 14, 14, 2));
        assertEquals("seconds", shown[2], Play.digits(px, 73, 32, 14, 14, 2));
        // The rank strip's cell index is place - 1; for example, third place draws cell 2.
        assertEquals("place", shown[3] - 1, Play.digits(px, shown[4], shown[5], 16, 16, 1));
        boolean minimap = false;
        // The minimap area, x 160 to 239 and y 40 to 169, must contain a pure red pixel.
        for (int y = 40; y < 170; y++) {
            for (int i = 160; i < 240; i++) {
                minimap |= (px[y * 240 + i] & 0xFFFFFF) == 0xFF0000;
            }
        }
        assertTrue("no player on the minimap", minimap);

        // Knocked out of control (mode 2) at the road's lower edge, the car is thrown back on.
        GameScreen.mode = 2;
        GameScreen.cameraX = -268;
        Play.hold(Play.RIGHT, 8);
        int thrown = GameScreen.cameraX;
        GameScreen.mode = 0;
        assertTrue("off the road: " + thrown, thrown >= -270 && thrown <= 40);
    }

    /** Right soft key or the MIDlet hidden: 14, which resumes; left soft key: pause menu. */
    @Test
    public void step5_pause() throws Exception {
        RoadRenderer engine = Play.engine();
        // SOFT_R pauses into state 14 with the distance frozen, and SOFT_R again resumes state 10.
        Play.key(Play.SOFT_R);
        Play.state(14);
        int at = engine.distance;
        Play.frames(3);
        assertEquals("the race runs on in pause", at, engine.distance);
        Play.key(Play.SOFT_R);
        Play.state(10);

        // Showing another Displayable hides the canvas, which also enters state 14. After the game
        // is shown again, two frames let it repaint before SOFT_R resumes.
        MainMidlet.display.setCurrent(new Form("call"));
        Play.state(14);
        MainMidlet.display.setCurrent(MainMidlet.game);
        Play.frames(2);
        Play.key(Play.SOFT_R);
        Play.state(10);

        // The pause menu (13) lists resume, help, sound and main menu; each is reached by one more
        // DOWN.
        Play.key(Play.SOFT_L);
        Play.state(13);
        Play.key(Play.SELECT); // resume
        Play.state(10);
        Play.key(Play.SOFT_L);
        Play.state(13);
        Play.key(Play.DOWN);
        Play.key(Play.SELECT); // help
        Play.state(7);
        Play.frames(2);
        Play.key(Play.SOFT_R);
        Play.state(13);
        Play.key(Play.DOWN);
        boolean musicOff = MainMidlet.game.musicMuted;
        Play.key(Play.SELECT); // sound
        assertTrue("sound not toggled", MainMidlet.game.musicMuted != musicOff);
        // Selecting sound again toggles it back, so the later steps keep the original setting.
        Play.key(Play.SELECT);
        Play.key(Play.DOWN);
        // The question can be cancelled with SOFT_R, which keeps state 13. SELECT then reopens it,
        // and SOFT_L confirms it, returning to the main menu (5).
        Play.key(Play.SELECT); // main menu: asks first
        assertTrue(GameScreen.confirmMenu);
        Play.key(Play.SOFT_R);
        assertFalse(GameScreen.confirmMenu);
        assertEquals(13, GameScreen.screenState);
        Play.key(Play.SELECT);
        Play.key(Play.SOFT_L);
        Play.state(5);
    }

    /** First place wins: popup, next stage unlocked, confirm adds the reward, saves, 16. */
    @Test
    public void step6_endOfRace() throws Exception {
        Play.newRace(0);
        assertFalse(GameScreen.unlocked[1][0]);
        // Opponents are parked at distance 0 with speed 0 and the player is moved past the limit,
        // so the player finishes first.
        Play.finishRace(0);
        assertTrue("no win", Play.waitFor(new Play.Check() {
            public boolean ok() {
                return GameScreen.raceWon;
            }
        }, 3000));
        assertFalse(GameScreen.raceLost);
        assertEquals("place", 1, GameScreen.racePosition);
        // The time is overwritten once the race is over, so the popup draws 12:34. The popup's
        // digit image is a private field, replaced by reflection.
        GameScreen.raceMinutes = 12; // the race is over: say it took 12:34
        GameScreen.raceSeconds = 34;
        Play.set(MainMidlet.game, "resultDigitsImage", Play.strip(16, 16, 11));
        assertTrue("the popup does not open", Play.waitFor(new Play.Check() {
            public boolean ok() {
                return GameScreen.animY > 80 && !GameScreen.messageShown;
            }
        }, 5000));
        int[] px = Play.screen();
        assertEquals("minutes", 12, Play.digits(px, 138, 187, 16, 16, 2));
        assertEquals("seconds", 34, Play.digits(px, 178, 187, 16, 16, 2));
        assertEquals("place", 1, Play.digits(px, 138, 212, 16, 16, 1));
        // The reward is drawn as four cells; 0, 2, 0 and 0 read back as 200. Any cell not from the
        // strip would make digits return -1.
        assertEquals("reward", 200, Play.digits(px, 138, 237, 16, 16, 4));
        for (int i = 0; i < 3; i++) {
            assertTrue("next stage not unlocked", GameScreen.unlocked[1][i]);
        }
        int money = GameScreen.money;
        // Confirming adds the reward and goes to state 16. The newest f1 record starts with money,
        // as in Play.seedSave's layout.
        Play.key(Play.SELECT);
        Play.state(16);
        assertEquals("reward not added", money + 200, GameScreen.money);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Play.record("f1")));
        assertEquals("not saved", GameScreen.money, saved.readInt());

        // After a game over (the flag the race reads), state 21 offers a retry.
        Play.key(Play.SELECT);
        Play.state(17);
        Play.key(Play.SELECT);
        Play.state(18);
        Play.key(Play.SELECT);
        Play.raceStarted(10);
        // With gameOver set, SOFT_R goes to state 21 instead of pausing into 14, and SOFT_R there
        // restarts the race in state 10.
        GameScreen.gameOver = true;
        Play.key(Play.SOFT_R);
        Play.state(21);
        Play.key(Play.SOFT_R);
        Play.raceStarted(10);
    }
}
