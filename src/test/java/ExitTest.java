/*
 * Drives two main-menu entries. On exit (6), confirmExit is raised, and SOFT_R cancels it back to
 * state 5. Selecting and confirming then reaches state 24 with the MIDlet still alive, and SOFT_R
 * there destroys it and stops the game loop. More games (2) passes a URL to platformRequest and
 * ends the new MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

    /** Exit asks first, then goes back or ends the MIDlet; more games opens the link, ends. */
    @Test
    public void exitAndMoreGames() throws Exception {
        Play.startToMenu();
        MainMidlet first = Play.midlet;
        Play.menu(6);
        assertTrue("exit does not ask first", GameScreen.confirmExit);
        Play.key(Play.SOFT_R);
        assertFalse("no way back from the exit question", GameScreen.confirmExit);
        assertEquals(5, GameScreen.screenState);
        Play.key(Play.SELECT);
        Play.key(Play.SELECT);
        Play.state(24);
        assertFalse(Play.destroyed(first));
        Play.key(Play.SOFT_R);
        assertTrue("exit does not end the MIDlet", Play.destroyed(first));
        assertFalse("the game loop still runs", GameScreen.loopRunning);

        // The first MIDlet has ended, so the next check starts a new one, and Play.start resets
        // the static state. The last URL is cleared so only this request is compared.
        Play.startToMenu();
        EmulatorSetup.lastPlatformRequest = null;
        Play.menu(2);
        assertEquals("http://portal.example/gamecms/go/jpgd", EmulatorSetup.lastPlatformRequest);
        assertTrue("more games does not end the MIDlet", Play.destroyed(Play.midlet));
    }
}
