import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: runs MainMidlet headless as the host does and plays it as a player does, with keys.
 * The game state is static, so one MIDlet runs at a time; each test class gets its own JVM.
 */
final class Play {
    /**
     * Key codes as the emulated device sends them; SELECT is fire, SOFT_L and SOFT_R the soft
     * keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_L = -6,
            SOFT_R = -7;

    static MainMidlet midlet;
    static DisplayAccess display;

    interface Check {
        boolean ok() throws Exception;
    }

    /** Starts MainMidlet (ending a running one first, as a new start of the phone app would). */
    static void start() throws Exception {
        EmulatorSetup.init();
        // The static game state still belongs to the last MIDlet: its loop is stopped and its
        // thread joined for up to 5 s before the new one starts.
        if (MainMidlet.game != null) {
            GameScreen.loopRunning = false;
            MainMidlet.game.gameThread.join(5000);
            // A new start loads the classes afresh: put back the static state a player changes.
            GameScreen.screenState = 1;
            GameScreen.messageShown = false;
            GameScreen.messageType = 0;
            GameScreen.confirmExit = false;
            GameScreen.confirmMenu = false;
            GameScreen.money = 300;
            GameScreen.carPack = 0;
            // A fresh array, so the lives a purchase gives do not carry into the next game.
            GameScreen.cars = new Actor[7];
            GameScreen.stage = 0;
            GameScreen.difficulty = 0;
            GameScreen.playerIndex = 0;
            GameScreen.alternateMode = false;
            GameScreen.raceWon = false;
            GameScreen.raceLost = false;
        }
        midlet = new MainMidlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Starts the MIDlet and opens the main menu with a key, as the player does. */
    static void startToMenu() throws Exception {
        start();
        // State 4 waits for a key before the main menu, state 5.
        state(4);
        key(SELECT);
        state(5);
    }

    /** Presses and releases a key, and waits until the game has handled both. */
    static void key(int code) throws Exception {
        // Press and release back to back: handlers on either event see the key once.
        display.keyPressed(code);
        display.keyReleased(code);
        sync();
    }

    static void keys(int code, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    /** Holds a key down for a number of game frames (about 60 ms each). */
    static void hold(int code, int frames) throws Exception {
        // The key stays down through the sleep, so every frame in between sees it held.
        display.keyPressed(code);
        sync();
        // 60 ms per frame, as frames uses: 6 frames hold the key for 360 ms.
        Thread.sleep(60L * frames);
        display.keyReleased(code);
        sync();
    }

    /** Waits until the events queued so far (keys, repaints) have been handled. */
    static void sync() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events already queued, so the latch opens once those are
        // handled.
        MainMidlet.display.callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        // After 3 s the wait gives up without failing; the next read may then see older state.
        done.await(3, TimeUnit.SECONDS);
    }

    /**
     * Polls every 10 ms; true once the check holds, false after millis; an exception from the
     * check ends the wait.
     */
    static boolean waitFor(Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    /** Waits for a screen state and fails if the game does not reach it. */
    static void state(final int s) throws Exception {
        boolean reached = waitFor(new Check() {
            public boolean ok() {
                return GameScreen.screenState == s;
            }
        }, 8000);
        Assert.assertTrue("state " + s + " not reached, state is " + GameScreen.screenState,
                reached);
        // Synced so the keys that follow reach the new state's handling.
        sync();
    }

    /** Waits a number of game frames. */
    static void frames(int n) throws Exception {
        Thread.sleep(60L * n);
        sync();
    }

    static Displayable current() {
        return display.getCurrent();
    }

    static boolean destroyed(MIDlet m) throws Exception {
        // The emulator's MIDlet keeps its destroyed flag in a private field, read by reflection.
        Field f = MIDlet.class.getDeclaredField("destroyed");
        f.setAccessible(true);
        return f.getBoolean(m);
    }

    // --- Fields and methods the rules have no public path to ---

    static Object get(Object target, String name) throws Exception {
        // A Class target names a static field, so no instance is passed.
        return field(target, name).get(target instanceof Class ? null : target);
    }

    static int getInt(Object target, String name) throws Exception {
        // Any numeric field; a long wider than int is cut to its low 32 bits.
        return ((Number) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        // The first declared method with this name and argument count is used; inherited methods
        // are not searched.
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(target instanceof Class ? null : target, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    // Rethrows what the method itself threw, not the reflection wrapper.
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object target, String name) throws Exception {
        // Only fields declared on the exact class are found, not inherited ones.
        Field f = (target instanceof Class ? (Class) target : target.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static RoadRenderer engine() throws Exception {
        return (RoadRenderer) get(MainMidlet.game, "engine");
    }

    static int menuIndex() throws Exception {
        return getInt(MainMidlet.game, "selectedOptionIndex");
    }

    /** Walks the main-menu highlight to an entry with DOWN and selects it. */
    static void menu(int entry) throws Exception {
        // At most 7 presses, one per menu entry; the assert below fails if the entry was not
        // reached.
        for (int i = 0; i < 7 && menuIndex() != entry; i++) {
            key(DOWN);
        }
        Assert.assertEquals(entry, menuIndex());
        key(SELECT);
    }

    /** From the main menu with no save: new game, a mode (1: alternate), car 0, stage 1, row 0. */
    static void newRace(int mode) throws Exception {
        menu(0);
        state(26);
        // DOWN toggles modeChoice between 0 and 1, so two presses reach either.
        for (int i = 0; i < 2 && getInt(MainMidlet.game, "modeChoice") != mode; i++) {
            key(DOWN);
        }
        key(SELECT);
        state(15);
        key(SELECT);
        state(16);
        // LEFT wraps from 0 to 6, so at most 6 presses reach car 0 from any car.
        for (int i = 0; i < 7 && GameScreen.playerIndex != 0; i++) {
            key(LEFT);
        }
        key(SELECT); // car 0 is free: the purchase question
        // SOFT_L answers yes; SELECT then leaves for the stage map.
        key(SOFT_L);
        key(SELECT);
        state(17);
        // At most 6 moves along the map's walk reach stage 1 from any stage.
        for (int i = 0; i < 6 && GameScreen.stage != 1; i++) {
            key(GameScreen.stage >= 3 ? RIGHT : LEFT); // the map's walk: 0 1 2 3 4 5
        }
        key(SELECT);
        state(18);
        key(SELECT);
        // Mode 1 races in state 9, any other mode in 10.
        raceStarted(mode == 1 ? 9 : 10);
    }

    /** Waits until a race (state 9 or 10) has loaded and its countdown is over. */
    static void raceStarted(int raceState) throws Exception {
        state(raceState);
        Assert.assertTrue("the race does not start", waitFor(new Check() {
            public boolean ok() throws Exception {
                // Both needed: the engine has loaded and the countdown reached zero.
                return engine().started && GameScreen.countdown == 0;
            }
        }, 8000));
    }

    /** Ends the race: every opponent at the given distance, the player far past the limit. */
    static void finishRace(int opponentsAt) throws Exception {
        RoadRenderer e = engine();
        for (int i = 0; i < GameScreen.enemies.size(); i++) {
            Actor car = (Actor) GameScreen.enemies.elementAt(i);
            // Speed 0 holds each opponent at the set distance.
            car.distance = opponentsAt;
            car.speed = 0;
        }
        // The player is at limit + 2500, ahead of every opponent set below that.
        e.distance = e.limit + 2500;
    }

    // --- What is drawn ---

    /** A strip of opaque cells, cell d filled with a colour that names d (see digits). */
    static Image strip(int cellW, int cellH, int cells) {
        Image img = Image.createImage(cellW * cells, cellH);
        Graphics g = img.getGraphics();
        for (int d = 0; d < cells; d++) {
            // Cell d is coloured 0x12A000 | d, so cell 3 is 0x12A003; digits reads d back from the
            // low byte, up to 255 cells.
            g.setColor(0x12A000 | d);
            g.fillRect(d * cellW, 0, cellW, cellH);
        }
        return img;
    }

    /** The next frame drawn on the phone screen, 240 x 320 RGB pixels. */
    static int[] screen() throws Exception {
        return screen(null);
    }

    /** The next frame drawn, and a run of atFrame right after it is drawn. */
    static int[] screen(final Runnable atFrame) throws Exception {
        // An array so the listener's inner class can hand back the pixels.
        final int[][] shot = new int[1][];
        final CountDownLatch done = new CountDownLatch(1);
        DisplayComponent screen = DeviceImpl.getEmulatorContext().getDisplayComponent();
        screen.addDisplayRepaintListener(new DisplayRepaintListener() {
            public void repaintInvoked(MutableImage frame) {
                // Only the first frame is taken; later repaints find shot[0] set and do nothing.
                if (shot[0] == null) {
                    BufferedImage img = (BufferedImage) ((J2SEMutableImage) frame).getImage();
                    // Row stride 240: pixel (x, y) lands at index y * 240 + x.
                    shot[0] = img.getRGB(0, 0, 240, 320, null, 0, 240);
                    if (atFrame != null) {
                        // Run right after the copy, so the values it reads match the frame taken.
                        atFrame.run();
                    }
                    done.countDown();
                }
            }
        });
        // If nothing is drawn within 3 s, shot[0] stays null and the assert below fails.
        done.await(3, TimeUnit.SECONDS);
        Assert.assertNotNull("nothing drawn", shot[0]);
        return shot[0];
    }

    /** Reads n cells drawn from a strip, left to right from x, y; a cell not from a strip is -1. */
    static int digits(int[] px, int x, int y, int cellW, int cellH, int n) {
        int value = 0;
        for (int k = 0; k < n; k++) {
            // Samples each cell's centre: x 0, y 287 and 12 by 13 cells read cell 1 at (18, 293).
            int rgb = px[(y + cellH / 2) * 240 + x + k * cellW + cellW / 2] & 0xFFFFFF;
            if ((rgb & 0xFFFF00) != 0x12A000) {
                return -1;
            }
            // Cells join as decimal digits: cells 1 then 2 read 12.
            value = value * 10 + (rgb & 0xFF);
        }
        return value;
    }

    // --- Record stores ---

    /** The newest record of a store, or null. */
    static byte[] record(String store) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            // The newest id is the next id less one; if that record was deleted the exception
            // gives null.
            byte[] data = rs.getRecord(rs.getNextRecordID() - 1);
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            // A missing store or record gives null.
            return null;
        }
    }

    static int records(String store) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            int n = rs.getNumRecords();
            rs.closeRecordStore();
            return n;
        } catch (Exception e) {
            // -1: the store does not exist or could not be read.
            return -1;
        }
    }

    /** Writes a save in the game's f1 layout: money, pack, lives per car, unlocked stage rows. */
    static void seedSave(int money, int pack, int[] lives, int openRows) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(money);
        out.writeInt(pack);
        // A true flag, then 5 ints per car for 7 cars with lives last.
        out.writeBoolean(true);
        for (int i = 0; i < 7; i++) {
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(lives[i]);
        }
        // 15 stage flags, 3 per row: openRows 2 opens flags 0 to 5.
        for (int i = 0; i < 15; i++) {
            out.writeBoolean(i / 3 < openRows);
        }
        byte[] data = bytes.toByteArray();
        // Creates f1 if missing and appends, so record reads this save as the newest.
        RecordStore rs = RecordStore.openRecordStore("f1", true);
        rs.addRecord(data, 0, data.length);
        rs.closeRecordStore();
    }

    private Play() {
    }
}
