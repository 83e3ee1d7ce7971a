import javax.microedition.lcdui.Image;

/**
 * Stand-in for the game's missing image helper: makes an image from PNG bytes and scales it,
 * nearest neighbour, keeping the alpha.
 */
public class Camera2 {

    /** The image of the PNG bytes scaled to width x height; null when the bytes are no image. */
    public Image scaleImage(byte[] data, int width, int height) {
        if (data == null) {
            return null;
        }
        Image src;
        try {
            src = Image.createImage(data, 0, data.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        // At the requested size the decoded image is returned as it is, without an RGB copy.
        if (w == width && h == height) {
            return src;
        }
        int[] in = new int[w * h];
        src.getRGB(in, 0, w, 0, 0, w, h);
        // width and height must be above zero, because createRGBImage throws
        // IllegalArgumentException otherwise.
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Nearest source row: h = 96 scaled to height 48 makes output row 10 read source row
            // 20. Columns are picked the same way.
            int row = (y * h / height) * w;
            for (int x = 0; x < width; x++) {
                out[y * width + x] = in[row + x * w / width];
            }
        }
        return Image.createRGBImage(out, width, height, true);
    }
}
