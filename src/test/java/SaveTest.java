/*
 * Plays one game through the running MIDlet: a new game, pack B, car 2 bought with the starting
 * 300, the first stage, and a race finished last. Dismissing the loss must leave exactly one f1
 * record. A fresh start then continues from it and must restore money 0, pack 1, car 2 owned, car
 * 3 unowned and the unlocks. A data record must also exist, with today's day of month as its first
 * byte.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class SaveTest {

    /** A lost race saves f1 and data; a new start reads them back. */
    @Test
    public void savedProgress() throws Exception {
        Play.startToMenu();
        Play.menu(0);
        Play.state(26);
        Play.key(Play.SELECT);
        Play.state(15);
        Play.key(Play.RIGHT); // pack B
        Play.key(Play.SELECT);
        Play.state(16);
        Play.keys(Play.RIGHT, 2);
        Play.key(Play.SELECT);
        Play.key(Play.SOFT_L); // buy car 2 with the 300
        Play.key(Play.SELECT);
        Play.state(17);
        Play.key(Play.LEFT);
        Play.key(Play.SELECT);
        Play.state(18);
        Play.key(Play.SELECT);
        Play.raceStarted(10);
        Play.finishRace(Play.engine().limit + 5000); // every opponent ahead: sixth
        // Polls for up to 5 seconds until the loss is flagged and the popup's animY is past 80;
        // only then does SELECT leave the popup.
        assertTrue("a sixth place does not lose", Play.waitFor(new Play.Check() {
            public boolean ok() {
                return GameScreen.raceLost && GameScreen.animY > 80;
            }
        }, 5000));
        assertFalse(GameScreen.raceWon);
        assertFalse("a loss unlocks the next stage", GameScreen.unlocked[1][0]);
        Play.key(Play.SELECT);
        Play.state(16);
        assertEquals(1, Play.records("f1"));

        Play.startToMenu();
        Play.menu(1);
        Play.state(26);
        assertEquals("money", 0, GameScreen.money);
        assertEquals("car pack", 1, GameScreen.carPack);
        assertTrue("car 2 not owned", GameScreen.cars[2].lives > 0);
        assertEquals(0, GameScreen.cars[3].lives);
        assertTrue(GameScreen.unlocked[0][2]);
        assertFalse(GameScreen.unlocked[1][0]);
        byte[] day = Play.record("data");
        assertNotNull("the data store is not written", day);
        // The day of month, 1 to 31, fits in the first byte unchanged.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), day[0]);
    }
}
