import javax.microedition.lcdui.Image;

/**
 * One entry of GameScreen's image cache: a loaded image and the resource path it came from.
 */
public final class CachedImage {

    public Image image;

    public String path;
}
