/*
 * Starts the app and keeps static references to itself, the Display and the single GameScreen so
 * other classes can switch screens, exit or open a link. Construction builds the GameScreen and
 * hands it to a Launcher. showLoading resets loadProgress and shows a fresh LoadingScreen;
 * showGame then shows the game and stops and frees that screen.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet implements CommandListener {
	private boolean paused = false;
	public LoadingScreen loadingScreen;
	public static GameScreen game;
	public static Display display;
	public static MainMidlet instance;
	private Form form;
	private Command linkCommand;
	private Command exitCommand;

	public MainMidlet() {
		initialize();
	}

	private void initialize() {
		// Statics are set first so they are already non-null when GameScreen and Launcher are
		// built.
		instance = this;
		display = Display.getDisplay(this);
		game = new GameScreen(this);
		new Launcher(instance, game);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (displayable == form) {
			if (command == exitCommand) {
				exitApp();
			} else if (command == linkCommand) {
				openUrl();
			}
		}
	}

	/**
	 * destroyApp does nothing here; notifyDestroyed is what ends the MIDlet.
	 */
	public static void exitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	public void startApp() {
		paused = false;
	}

	public void pauseApp() {
		paused = true;
	}

	public void destroyApp(boolean unconditional) {
	}

	public final void showLoading() {
		// Reset before the new screen exists so its first paint starts from zero progress.
		GameScreen.loadProgress = 0;
		loadingScreen = null;
		loadingScreen = new LoadingScreen(this);
		display.setCurrent(loadingScreen);
	}

	public static void openUrl() {
		try {
			// Asks the device to open the link; a failure is only logged.
			instance.platformRequest("http://portal.example/gamecms/go/jpgd");
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}

	public final void showGame() {
		display.setCurrent(game);
		// Needs showLoading to have run first, otherwise loadingScreen is null; clearing running
		// ends the loop after its current sleep.
		loadingScreen.running = false;
		loadingScreen.thread = null;
		loadingScreen.release();
	}
}
