/*
 * Shows a full-screen canvas while the game loads: a background, a logo at the bottom centre and
 * an animated sprite driven by the shared GameScreen.loadProgress. The constructor starts the
 * screen's own thread, which repaints about every 300 ms until the volatile running flag is
 * cleared; release then drops the images and animation.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends Canvas implements Runnable, GameData {
	public volatile boolean  running;
	public Thread   thread;
	public byte frame = 0;
	public Image loadingSprite = loadImage("/Image/UI/loading/xiaoren.png");
	public Image backgroundImage;
	public Image logoImage = loadImage("/Image/UI/loading/duquzhong.png");
	public Actor animator;
	public Animation animation;
	
	public LoadingScreen(MainMidlet midlet)
	{
		backgroundImage = loadImage("/Image/UI/Main.png");
		animation = Animation.load("/Image/UI/loading/loading.anim");
        animator = new Actor(animation);
		running = true;
		GameScreen.randomRange(1, 7);
		thread = new Thread(this);
		thread.start();
		setFullScreenMode(true);
    }
	
	public final void release() {
		loadingSprite = null;
		logoImage = null;
		backgroundImage = null;
		animation = null;
        animator = null;
	}
	
	public final void paint(Graphics g) {
		g.drawImage(backgroundImage, 0, 0, 0);
		g.setClip(0, 0, 240, 320);
		// Centres the logo horizontally and sits it on the bottom edge, e.g. a 100x40 logo is
		// drawn at x=70, y=280.
		g.drawImage(logoImage, (240 - logoImage.getWidth()) / 2, 320 - logoImage.getHeight(), 0);
		// Reads GameScreen.loadProgress on every paint, so the animation follows progress set
		// elsewhere.
		animator.draw(g, loadingSprite, GameScreen.loadProgress, 245, false);
	}

	public final void run() {
		while (running) {
			frame++;
			repaint();
			// Blocks until the pending paint finishes, so repaints don't pile up between sleeps.
			serviceRepaints();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null instead of throwing when the resource can't be read.
	 */
	private static Image loadImage(String path)
	{
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
