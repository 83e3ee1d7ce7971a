/*
 * Starts a new race in alternate mode (state 9) and checks the nitro. At top speed the car stays
 * within one unit of the top, and the meter starts at 96, not full, with nitroState 1. FIRE moves
 * nitroState to 2, which lifts the speed past the top and drains the meter.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AltRaceTest {

    /** The alternate mode races in state 9; FIRE fires the nitro, past the top speed. */
    @Test
    public void raceAlternateMode() throws Exception {
        Play.startToMenu();
        Play.newRace(1);
        assertTrue(GameScreen.alternateMode);
        final int top = GameScreen.getTopSpeed(GameScreen.carPack);
        // The test treats top << 8 in speedAccum as exactly top speed; for example, a top of 200
        // puts 51200 there.
        Play.engine().speedAccum = top << 8; // at top speed, as after a long straight
        Play.frames(8);
        assertTrue("past the top speed without nitro", GameScreen.playerSpeed <= top + 1);
        assertEquals("the meter does not start full", 96, Play.getInt(MainMidlet.game, "nitroMeter"));
        assertEquals(1, GameScreen.nitroState);
        Play.key(Play.SELECT);
        assertEquals("FIRE does not fire the nitro", 2, GameScreen.nitroState);
        // The speed climbs over several frames, so the check is polled every 10 ms for up to 3 s.
        assertTrue("the nitro does not pass the top speed", Play.waitFor(new Play.Check() {
            public boolean ok() {
                return GameScreen.playerSpeed > top + 1;
            }
        }, 3000));
        assertTrue("the nitro does not use the meter", Play.getInt(MainMidlet.game, "nitroMeter") < 96);
    }
}
