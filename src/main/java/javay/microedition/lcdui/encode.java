package javay.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the missing base canvas of GameScreen and LoadingScreen: a Canvas whose paint
 * hands the Graphics to the subclass's pai_m. Key and visibility hooks stay those of Canvas.
 */
public abstract class encode extends Canvas {

    protected void paint(Graphics g) {
        pai_m(g);
    }

    public abstract void pai_m(Graphics g);
}
