import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Stand-in for the game's missing music player, built on the MIDP 2.0 audio API
 * (javax.microedition.media). Sound n is the MIDI resource SOUNDS[n]; the one resource is a short
 * placeholder tune. When a player cannot be made or started (no audio device, no resource), the
 * error is swallowed, the slot stays null and the game goes on silent.
 */
public class Camera {
    /** The MIDI resource of each sound index. */
    public static final String[] SOUNDS = { "/sound/music.mid" };

    /** One player per sound index; null while not created or after release. */
    public Player[] players = new Player[SOUNDS.length];
    /** The sound index play, stop and setVolume act on: the last one created. */
    public byte current;
    /** Start time in milliseconds and loop count (-1: for ever) that load plays with. */
    public int offset;
    /**
     * 1 plays the sound once.
     */
    public int loops = 1;
    /** Set once a player could not be made: later creates do not try again. */
    public static boolean silent;

    public synchronized void setOffset(int time, int loopCount) {
        offset = time;
        loops = loopCount;
    }

    /** Makes the player of sound n (realized and prefetched) unless it already exists. */
    public synchronized void create(byte n) {
        // Set before the checks, so play, stop and setVolume follow n even when its player is
        // null. They then do nothing.
        current = n;
        if (silent || n < 0 || n >= players.length || players[n] != null) {
            return;
        }
        try {
            InputStream in = getClass().getResourceAsStream(SOUNDS[n]);
            if (in == null) {
                return;
            }
            Player p = Manager.createPlayer(in, "audio/midi");
            // A player that could not open its device comes back closed.
            if (p == null || p.getState() == Player.CLOSED) {
                // silent is static, so after one failure no Camera makes players again. A missing
                // resource returns before this and is tried again on the next create.
                silent = true;
                return;
            }
            p.realize();
            p.prefetch();
            players[n] = p;
        } catch (Throwable e) {
            silent = true;
        }
    }

    /** Starts the current sound at time ms, played loopCount times (-1: for ever). */
    public synchronized void play(int time, int loopCount) {
        Player p = player();
        if (p == null) {
            return;
        }
        try {
            // Stopped first because setLoopCount throws IllegalStateException on a started player.
            p.stop();
            // setLoopCount rejects 0, so 0 keeps the loop count set before.
            if (loopCount != 0) {
                p.setLoopCount(loopCount);
            }
            // Media time is in microseconds. The long multiply avoids int overflow, which would
            // start at 2,147,484 ms.
            p.setMediaTime(time * 1000L);
            p.start();
        } catch (Throwable e) {
        }
    }

    /** Creates sound n if needed and plays it with the setOffset values. */
    public synchronized void load(byte n) {
        create(n);
        play(offset, loops);
    }

    /** Stops the current sound; it stays ready to play again. */
    public synchronized void stop() {
        Player p = player();
        if (p != null) {
            try {
                p.stop();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Stops sound n and frees it, like release, so that the resume from the pause screen
     * (which recreates a null player) starts it again.
     */
    public synchronized void pause(byte n) {
        release(n);
    }

    /** Stops, deallocates and closes the player of sound n. */
    public synchronized void release(byte n) {
        if (n < 0 || n >= players.length || players[n] == null) {
            return;
        }
        Player p = players[n];
        // The slot is cleared before stopping, so a failure in stop or close still leaves it null
        // for create to rebuild.
        players[n] = null;
        try {
            p.stop();
            p.deallocate();
            p.close();
        } catch (Throwable e) {
        }
    }

    /** Sets the volume (0 to 100) of the current sound. */
    public synchronized void setVolume(int level) {
        Player p = player();
        if (p == null) {
            return;
        }
        try {
            VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(level);
            }
        } catch (Throwable e) {
        }
    }

    private Player player() {
        return current >= 0 && current < players.length ? players[current] : null;
    }
}
