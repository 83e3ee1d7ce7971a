import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The race engine's rules, through RoadRenderer.update on stage 1, difficulty 0, normal mode. */
public class RoadRendererTest {

    private RoadRenderer race;
    private Actor player;

    @BeforeClass
    public static void setUpEmulator() {
        EmulatorSetup.init();
    }

    @Before
    public void setUp() {
        // A fixed seed gives every run the same random numbers inside update, so the asserted
        // values repeat.
        GameScreen.rng = new Random(1);
        // A fresh list per test, so opponents left by another test neither rank nor collide.
        GameScreen.enemies = new Vector();
        GameScreen.stage = 1;
        GameScreen.carPack = 0;
        GameScreen.playerIndex = 0;
        player = new Actor(null);
        player.speedBonus = 20;
        player.screenX = 130;
        player.screenY = 292;
        GameScreen.cars[0] = player;
        GameScreen.cameraX = -110;
        race = new RoadRenderer(0, 0);
        race.countdownRunning = false; // the countdown is over
        race.started = true;
    }

    private Actor opponent(int distance, int screenY) {
        Actor car = new Actor(null);
        car.distance = distance;
        // Opponents hold road x, so 130 - (-110) = 240 puts each one level with the player; only
        // screenY then decides a touch.
        car.screenX = player.screenX - GameScreen.cameraX;
        car.screenY = screenY;
        GameScreen.enemies.addElement(car);
        return car;
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            race.update();
        }
    }

    /** Opponents are sorted by distance; the place counts those ahead (or < 500 behind) + 1. */
    @Test
    public void ranking() {
        int[] at = {3000, 9000, 1000, 5000, 2000};
        for (int i = 0; i < at.length; i++) {
            opponent(at[i], 0);
        }
        race.distance = 4000;
        race.update();
        // At 4000 only 9000 and 5000 are ahead, and 3000 is a full 1000 behind: 2 + 1 = 3.
        assertEquals(3, GameScreen.racePosition);
        // The player holds place 3, so the five opponents' ranks skip it.
        int[] ranks = {1, 2, 4, 5, 6};
        for (int i = 0; i < ranks.length; i++) {
            Actor car = (Actor) GameScreen.enemies.elementAt(i);
            assertEquals(ranks[i], car.rank);
            assertTrue("not sorted", i == 0
                    || car.distance <= ((Actor) GameScreen.enemies.elementAt(i - 1)).distance);
        }
        race.distance = 3400; // 400 ahead of the third car still counts as behind it
        race.update();
        // 1000 and 2000 are behind, while 9000, 5000 and 3000 count as ahead: 3 + 1 = 4.
        assertEquals(4, GameScreen.racePosition);
        race.distance = 20000;
        race.update();
        assertEquals(1, GameScreen.racePosition);
        race.distance = 0;
        race.update();
        // Behind all five opponents: 5 + 1 = 6.
        assertEquals(6, GameScreen.racePosition);
    }

    /** A segment ends when its length is driven; the next one's curve is followed; it wraps. */
    @Test
    public void segmentAdvance() {
        int[] ends = GameData.segmentLengths[0];
        // speedAccum carries the speed shifted left 8 bits, so 100 << 8 = 25600 is speed 100.
        race.speedAccum = 100 << 8;
        // The next assertion relies on one tick at speed 100 covering these 50, so the segment
        // ends on this update.
        race.segmentLeft = 50;
        race.update();
        assertEquals(1, race.segment);
        // segmentLengths holds each segment's end, so a segment's length is the difference of two
        // ends.
        assertEquals(ends[1] - ends[0], race.segmentLeft);
        // The curve is checked only after 20 more ticks, which gives the road time to reach the
        // segment's value.
        ticks(20);
        assertEquals("the road does not bend to the segment's curve",
                GameData.segmentCurves[0][1], race.curve);
        // After the last segment, the next one is segment 0, and its length is its own end.
        race.segment = ends.length - 1;
        race.segmentLeft = 0;
        race.update();
        assertEquals(0, race.segment);
        assertEquals(ends[0], race.segmentLeft);
    }

    /** The speed climbs to the car's top speed and stays there; it never goes below 0. */
    @Test
    public void speedClamp() {
        int top = GameScreen.getTopSpeed(0);
        int max = 0;
        for (int i = 0; i < 300; i++) {
            race.update();
            max = Math.max(max, GameScreen.playerSpeed);
        }
        // One unit over the top speed is tolerated.
        assertTrue("top speed " + top + " passed: " + max, max <= top + 1);
        assertTrue("top speed not reached", GameScreen.playerSpeed >= top - 1);
        race.speedAccum = (top + 40) << 8; // as a nitro ends
        ticks(40);
        assertTrue("the speed stays above the top", GameScreen.playerSpeed <= top + 1);
        race.speedAccum = 10 << 8;
        // Same distance and same y: the opponent is touched on every tick.
        opponent(race.distance, player.screenY); // crashes at low speed, tick after tick
        for (int i = 0; i < 3; i++) {
            int at = race.distance;
            race.update();
            assertTrue("negative speed " + GameScreen.playerSpeed, GameScreen.playerSpeed >= 0);
            assertTrue("driven backwards", race.distance >= at);
        }
        assertEquals(0, GameScreen.playerSpeed);
    }

    /** Touching an opponent (within 30 pixels both ways) costs 125 speed a tick; 31 away, nothing. */
    @Test
    public void collisions() {
        race.speedAccum = 150 << 8;
        Actor other = opponent(race.distance, player.screenY + 31);
        race.update();
        // At 31 pixels there is no touch, so only the tick's 320 of acceleration is added.
        assertEquals((150 << 8) + 320, race.speedAccum);
        other.screenY = player.screenY - 30;
        race.update();
        // A touch costs 125 << 8 = 32000 after the same 320 is added.
        assertEquals((150 << 8) + 320 + 320 - 32000, race.speedAccum);
        race.update();
        // 38400 + 640 - 32000 = 7040 is speed 27 before this tick.
        assertTrue("the crash does not slow the car", GameScreen.playerSpeed < 30);
    }
}
