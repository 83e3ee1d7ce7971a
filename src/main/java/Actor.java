import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One sprite the game moves and draws: cars, road signs, items and effects. It plays one sequence
 * of a shared Animation at a time, and each draw paints the current frame and then advances the
 * animation by one tick; nothing else advances it.
 */
public final class Actor {

    // Shared animation data; null when its file failed to load, and then nothing is drawn.
    public Animation animation;

    // Index of the sequence being played, in animation.frames.
    private int sequence;

    // Index of the current frame within the sequence, and the draws it has been shown for.
    public int frame;
    /**
     * Reset to 0 whenever frame moves on.
     */
    public int tick;

    // Whether the sequence starts over after its last frame; otherwise it stays on that frame.
    public boolean loop = true;

    /**
     * Set once the sequence has shown its last frame for its full duration, looping or not, and
     * kept until another sequence is selected. Effects are removed and menus move on when it is
     * set. A missing animation or sequence counts as ended at once.
     */
    public boolean animationEnded;

    // Mirrors the sprite horizontally, on top of the flip argument given to draw.
    public boolean flip;

    // Read by the callers; draw does not test it. False until set, so a fresh Actor is not yet
    // shown.
    public boolean visible;

    // Place on the screen, and the lift above screenY that the player's car is drawn with.
    public int screenX;
    public int screenY;
    public int offsetY;

    // Track distance covered, the distance a road sign or obstacle still lies ahead, and the
    // obstacle-relative travel of an enemy.
    public int distance;
    public int depth;
    public int travel;
    public int travelAccum;

    // What the sprite is: the sign, enemy, item, obstacle or effect kind.
    public int type;
    public int state;
    public int layer;
    public int slot;
    public int stage;
    public int lap;
    public int rank;
    public boolean tracking;

    // Speeds: the current one, the one it is heading for, and the steps an enemy picks from.
    public int speed;
    public int targetSpeed;
    public int[] speedSteps = new int[5];
    public int startSpeed;
    public int explosionSpeed;
    public int offsetX;

    // Car stats, lives bought, and race results kept with the save.
    public int lives;
    public int chargeRate;
    public int firepower;
    public int speedBonus;
    public int agility;
    public int gaugeLevel;
    public int size;
    public int wins;
    public int losses;
    public int best;
    public int draws;

    // Set while the player's car is kept off the race; a fresh car races.
    public boolean hidden;

    // Collision and effect counters, and the road edges the car touches.
    public int hits;
    public int age;
    public int timer;
    public boolean atLeftEdge;
    public boolean atRightEdge;

    /**
     * animation may be null. The Actor then draws nothing and reports animationEnded.
     */
    public Actor(Animation animation) {
        this.animation = animation;
    }

    /**
     * Selects a sequence and starts it from its first frame. Selecting the one already playing
     * changes nothing, so callers may set it every frame; to replay it, clear frame and tick.
     */
    public void setAnimation(int index) {
        if (index != sequence) {
            sequence = index;
            frame = 0;
            tick = 0;
            animationEnded = false;
        }
    }

    public int getAnimation() {
        return sequence;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Draws the current frame at x, y with every part cut from the one image, then advances one
     * tick.
     */
    public void draw(Graphics g, Image image, int x, int y, boolean flip) {
        paint(g, image, null, x, y, flip);
    }

    /**
     * Draws the current frame at x, y with each part cut from images[part image index], then
     * advances one tick. Parts whose image is missing are skipped.
     */
    public void draw(Graphics g, Image[] images, int x, int y, boolean flip) {
        paint(g, null, images, x, y, flip);
    }

    private void paint(Graphics g, Image image, Image[] images, int x, int y, boolean flip) {
        short[][] frames = currentFrames();
        // No tick is counted, and frame and tick stay as they are.
        if (frames == null) {
            animationEnded = true;
            return;
        }
        // frame is public and can be left past the end of a shorter sequence. It then starts over
        // instead of indexing out of the array.
        if (frame < 0 || frame >= frames.length) {
            frame = 0;
        }
        short[] parts = frames[frame];
        // The two flips cancel: both true draws unmirrored.
        boolean mirror = flip != this.flip;
        // Starts at 1 to skip the duration. Numbers left over after the last full group of
        // PART_SIZE are ignored.
        for (int i = 1; i + Animation.PART_SIZE <= parts.length; i += Animation.PART_SIZE) {
            Image source = image;
            if (images != null) {
                int index = parts[i];
                // An image index outside the array counts as a missing image, so the part is
                // skipped.
                source = index >= 0 && index < images.length ? images[index] : null;
            }
            if (source != null) {
                drawPart(g, source, parts, i, x, y, mirror);
            }
        }
        // This runs even when every part was skipped, so timing does not depend on the images
        // being present.
        advance(frames);
    }

    private short[][] currentFrames() {
        if (animation == null || animation.frames == null || sequence < 0
                || sequence >= animation.frames.length) {
            return null;
        }
        short[][] frames = animation.frames[sequence];
        if (frames == null || frames.length == 0) {
            return null;
        }
        return frames;
    }

    // Draws one part, its source rectangle cut to the image so drawRegion never throws.
    private static void drawPart(Graphics g, Image image, short[] parts, int i, int x, int y,
            boolean mirror) {
        int sx = parts[i + 1];
        int sy = parts[i + 2];
        int left = Math.max(sx, 0);
        int top = Math.max(sy, 0);
        // Cuts the source rectangle to the image. Example: sx = -4, w = 10 on a 100-wide image
        // gives left 0, right 6, and x + dx + 4 as the destination, so the pixels that remain stay
        // where the uncut part would put them.
        int right = Math.min(sx + parts[i + 3], image.getWidth());
        int bottom = Math.min(sy + parts[i + 4], image.getHeight());
        if (right <= left || bottom <= top) {
            return;
        }
        int dx = parts[i + 5];
        // Vertical placement does not depend on mirror. Rows cut off at the top move the
        // destination down by the same amount: sy = -3 draws 3 pixels lower.
        int destY = y + parts[i + 6] + (top - sy);
        // Mirroring keeps the part's offset from x. Example: x = 50, dx = 2, sx = 0, w = 10 draws
        // columns 52..61 plain and 38..47 mirrored.
        if (mirror) {
            // The part lands on the other side of x, its right edge at x - dx.
            g.drawRegion(image, left, top, right - left, bottom - top, Sprite.TRANS_MIRROR,
                    x - dx - (right - sx), destY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawRegion(image, left, top, right - left, bottom - top, Sprite.TRANS_NONE,
                    x + dx + (left - sx), destY, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void advance(short[][] frames) {
        int duration = frames[frame][0];
        // A frame with duration 3 is shown for three draws, with tick going 1, 2, 3. A duration of
        // 0 or below acts like 1.
        if (++tick >= duration) {
            tick = 0;
            if (++frame >= frames.length) {
                // This is set on every pass past the last frame, looping or not. A non-looping
                // sequence then stays on its last frame, and animationEnded stays true.
                animationEnded = true;
                frame = loop ? 0 : frames.length - 1;
            }
        }
    }
}
