/**
 * Starts the game. MainMidlet builds it with the game screen, whose thread is created but not
 * started; the thread's first state shows the loading screen, then the title and the menus follow.
 */
public final class Launcher {

    public Launcher(MainMidlet midlet, GameScreen game) {
        // Starting here runs the loading state; starting this thread a second time throws
        // IllegalThreadStateException.
        game.gameThread.start();
    }
}
