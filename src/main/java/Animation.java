import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sprite animation data read from an .anim resource: a list of sequences, each a list of timed
 * frames, each frame a list of image parts. One Animation is shared by every Actor made from it;
 * the playing state lives in the Actor.
 *
 * File format, big-endian, every number a signed 16-bit short (DataInputStream.readShort):
 *   sequenceCount
 *     for each sequence: frameCount
 *       for each frame: duration (ticks, one tick per draw), partCount
 *         for each part: image, x, y, w, h, dx, dy
 * image indexes the Image[] given to Actor.draw; x, y, w, h is the source rectangle in that image;
 * dx, dy is where its top-left corner goes, relative to the point the Actor is drawn at.
 */
public final class Animation {

    // Numbers per part in a frame array, after the duration.
    public static final int PART_SIZE = 7;

    /**
     * frames[sequence][frame] = { duration, then PART_SIZE numbers per part:
     * image, x, y, w, h, dx, dy }. frames.length is the number of sequences the Actor can select.
     */
    public short[][][] frames;

    /**
     * Reads an .anim resource from the class path. Returns null if the resource is missing or
     * cannot be read.
     */
    public static Animation load(String path) {
        InputStream in = Animation.class.getResourceAsStream(path);
        if (in == null) {
            System.out.println("Animation not found: " + path);
            return null;
        }
        DataInputStream data = new DataInputStream(in);
        try {
            Animation animation = new Animation();
            int sequenceCount = readCount(data);
            // Counts of zero are accepted. An empty sequence then plays as an ended, undrawn one
            // in Actor.
            animation.frames = new short[sequenceCount][][];
            for (int s = 0; s < sequenceCount; s++) {
                int frameCount = readCount(data);
                animation.frames[s] = new short[frameCount][];
                for (int f = 0; f < frameCount; f++) {
                    short duration = data.readShort();
                    int partCount = readCount(data);
                    // One slot for the duration plus PART_SIZE per part: 2 parts give 15 shorts.
                    short[] frame = new short[1 + partCount * PART_SIZE];
                    frame[0] = duration;
                    for (int i = 1; i < frame.length; i++) {
                        frame[i] = data.readShort();
                    }
                    animation.frames[s][f] = frame;
                }
            }
            return animation;
        } catch (IOException e) {
            System.out.println("Animation unreadable: " + path + " " + e.toString());
            return null;
        } finally {
            // Runs on success and on failure. A close error is ignored, so it does not replace the
            // result.
            try {
                data.close();
            } catch (IOException e) {
            }
        }
    }

    private static int readCount(DataInputStream data) throws IOException {
        int count = data.readShort();
        // A negative count would make the following array allocation throw
        // NegativeArraySizeException, which the IOException catch in load would not handle.
        if (count < 0) {
            throw new IOException("negative count " + count);
        }
        return count;
    }
}
