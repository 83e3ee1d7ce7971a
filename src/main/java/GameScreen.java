import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import javay.microedition.lcdui.encode;

public final class GameScreen extends encode implements Runnable, GameData, Listener
{
    // --- Game states ---
    public static boolean active = false;
    public static boolean isOver = false;
    public static boolean connected;
    public static byte mode;

    // --- Unlock data ---
    public static boolean[][] unlocked;
    public static int counter;

    // --- Visual effects ---
    public static boolean blinkOn;
    public static boolean fighting;
    public static boolean boosting;
    public static int effectTimer;
    public static int aimIndex;
    public static int aimIndexAlt;
    public static Vector enteredCodes;
    public static boolean boostActive;
    public static boolean draining;
    public static boolean paused;

    // --- Timer / counters ---
    public static byte countdown = 5;
    public static int cursorX;
    public static int bonus2;
    public static int frameCount;
    public static int centis;
    public static int animY = -105;
    public static int frameCounter2 = 1;

    // --- Player stats ---
    public static int coins;
    public static int playerIndex;
    public static int bonus;

    // --- Stage ---
    public static byte stage = 0;
    public static byte cursorRow = 0;
    public static byte stage2;
    public static boolean isTutorial = false;

    // --- Images ---
    public static Image[] iconImages = new Image[GameData.ICONS.length];
    public static Image logoImage;
    public static Image[] sceneImages = new Image[GameData.SCENES.length];
    public static Image[] chapterIcons = new Image[GameData.CHAPTERS.length];
    public static Image backgroundImage;
    public static Image arrowImage;
    public static int frameCounter;
    public static Image blinkImage;
    public static Image bgImage;
    public static Image gameOverImage;
    public static Image coinImage;
    public static Image cursorImage;
    public static Image arrowImage2;
    public static Image bulletImage;
    public static Image digitImage;
    public static Image barImage;
    public static Image barImage2;
    public static Image keyImage;
    public static Image doorImage;
    public static Image portalImage;
    public static Image cornerImage;
    public static Image[] fontImages = new Image[GameData.FONT_GLYPHS.length];
    public static Image panelImage;
    public static Image gaugeImage;
    public static Image frameImage;
    public static Image confirmBg;
    public static Image menuBg;

    // --- Actors ---
    public static Actor mainMenu;
    public static Random rng;
    public static Actor[] cars = new Actor[7];
    public static Actor currentSlot;
    public static Actor animSlot;
    public static Actor bossSprite;

    // --- Sprites ---
    public static Animation[] actors = new Animation[GameData.ACTOR_ANIMATIONS.length];
    public static Vector enemies;
    public static Vector bullets;
    public static Vector effects;
    public static Vector actionQueue;
    public static Vector events;
    public static Vector explosions;
    public static byte speedLevel = 1;
    private static byte menuIndex;
    private static int lastTick;
    private static boolean loaded;
    public static boolean needsRefresh;
    public static int timeLimit = 300;
    public static boolean leftPressed;
    public static boolean rightPressed;
    public static boolean firePressed;

    // --- Data ---
    private static String dataFolder = "data";

    // --- Dialog flags ---
    public static boolean confirmExit = false;
    public static boolean confirmMenu = false;

    /**
     * Font.getFont(0, 0, 8) asks for the system face, plain style and small size.
     */
    private static Font smallFont = Font.getFont(0, 0, 8);
    public int score;
    public static boolean hasSave;
    public static byte saveSlot;
    private boolean loading;
    public static boolean vibrationOn;

    // --- Menu ---
    public static int bgScrollX = 40;
    private int scrollOffset;
    private int selectedItem;
    private int itemCount;
    private byte dialogType;
    private byte dialogChoice;
    private int textX;
    private int textY;
    private int textLine;
    private byte tutorialStep;
    private boolean firstRun = true;
    private byte prevState;
    private byte nextState;
    private short distance;
    private int lapTime;
    private int bestTime;
    private byte bonusLevel;
    private int page = 1;
    private String[] helpLines = null;
    private String[] aboutLines = null;
    private int pageCount;
    private int lineCount;
    private int lineHeight;
    public static String[] menuLabels;
    public static String[] stageNames;

    // --- More images ---
    public Image[] vehicleImages = new Image[GameData.VEHICLES.length];
    private Image[] roadImages = new Image[GameData.ROAD_TILES.length];
    private Image[] sideImages = new Image[GameData.ROADSIDE.length];
    private Image[] skyImages = new Image[GameData.SKY.length];
    private Image[] hudImages = new Image[GameData.HUD.length];
    private Image[] menuImages = new Image[GameData.MENU_ITEMS.length];
    private Image[] buttonImages = new Image[GameData.BUTTONS.length];
    private Image[] labelImages = new Image[GameData.LABELS.length];
    private Image[] slotImages = new Image[7];
    private Image titleImage;
    public static Image[] numberImages = new Image[GameData.NUMBERS.length];
    private Image[] rankImages = new Image[GameData.RANKS.length];
    private Image[] directionImages = new Image[4];
    private Image splashImage;
    private Image loadingImage;
    private Image pauseImage;
    private Image winImage;
    private Image loseImage;
    private Image dialogImage;
    private Image helpImage;
    private Image scoreImage;
    private Image lifeImage;
    private Image speedImage;
    private Image[] itemImages = new Image[GameData.ITEMS.length];
    private Image[] trafficImages = new Image[GameData.TRAFFIC.length];
    private Image finishImage;
    private Image startImage;
    private Image flagImage;
    private Image[] signImages = new Image[GameData.SIGNS.length];
    private Image needleImage;
    private Image dialImage;
    private Image fuelImage;
    private Image mapImage;
    private Image markerImage;
    private Image shadowImage;
    private Image smokeImage;
    private Image sparkImage;
    private Image boostImage;
    private Image[] bonusImages = new Image[GameData.BONUSES.length];
    public static Image[] playerImages = new Image[GameData.PLAYERS.length];
    private Image popupImage;
    private Image borderImage;
    private Image lockImage;
    private Image starImage;
    private Image medalImage;
    private Image trophyImage;
    private Image soundOnImage;
    private Image soundOffImage;
    private Image leftArrowImage;
    private Image rightArrowImage;
    private Image upArrowImage;
    private Image downArrowImage;
    private Image selectImage;

    // --- Components ---
    private MainMidlet midlet;
    public Thread gameThread;
    private RoadRenderer engine;
    private Actor activeMenu;
    private Animation[] activeSprites = new Animation[Listener.SPRITE_SET.length];
    public static Animation[] enemyTypes = new Animation[GameData.ENEMY_TYPES.length];
    private Animation actorA;
    private Animation actorB;
    private Vector animations;
    public int musicOn;
    private Camera camera2;

    // --- Game state ---
    public boolean isDialogOpen;
    private byte inputState;
    public Camera2 camera;
    public static int lives;
    public static boolean gameWon;
    public static boolean gameLost;
    public static int targetX;
    public static int targetY;
    public static int startTime;
    public static Vector messages;
    public static int attackState;
    public static int attackTimer;
    private long lastFrameTime = 0L;
    private long frameStart = 0L;
    private int fps;
    public long elapsedTime;
    public static long totalTime;
    private long pauseStart;
    private long pauseTime;
    private long lastKeyTime;
    public static boolean showDebug;
    public static String[] commentary;
    public static int commentaryIndex;
    public static int commentaryY;
    public static int commentaryX;
    private static int[] sineTable;

    static
    {
        // These four corner offsets are local to this block and are not kept after it ends.
        int[] offsetsX = {-3, 3, 3, -3};
        int[] offsetsY = {-3, -3, 3, 3};
        // The start time is truncated to an int, so it wraps; subtract two such values rather than
        // comparing them.
        startTime = (int) System.currentTimeMillis();
        messages = new Vector();
        attackState = 0;
        attackTimer = 0;
        commentaryY = -110;
        commentaryX = 40;
        // Sine of 0..90 degrees, scaled to 2^20
        int[] table = new int[91];
        table[1] = 18300;
        table[2] = 36594;
        table[3] = 54878;
        table[4] = 73144;
        table[5] = 91389;
        table[6] = 109606;
        table[7] = 127789;
        table[8] = 145933;
        table[9] = 164033;
        table[10] = 182083;
        table[11] = 200077;
        table[12] = 218011;
        table[13] = 235878;
        table[14] = 253673;
        table[15] = 271391;
        table[16] = 289026;
        table[17] = 306573;
        table[18] = 324027;
        table[19] = 341382;
        table[20] = 358634;
        table[21] = 375776;
        table[22] = 392803;
        table[23] = 409711;
        table[24] = 426494;
        table[25] = 443147;
        table[26] = 459665;
        table[27] = 476043;
        table[28] = 492276;
        table[29] = 508359;
        table[30] = 524288;
        table[31] = 540056;
        table[32] = 555660;
        table[33] = 571095;
        table[34] = 586356;
        table[35] = 601438;
        table[36] = 616337;
        table[37] = 631048;
        table[38] = 645567;
        table[39] = 659890;
        table[40] = 674011;
        table[41] = 687927;
        table[42] = 701634;
        table[43] = 715127;
        table[44] = 728402;
        table[45] = 741455;
        table[46] = 754282;
        table[47] = 766879;
        table[48] = 779243;
        table[49] = 791370;
        table[50] = 803255;
        table[51] = 814896;
        table[52] = 826289;
        table[53] = 837430;
        table[54] = 848315;
        table[55] = 858943;
        table[56] = 869308;
        table[57] = 879409;
        table[58] = 889242;
        table[59] = 898805;
        table[60] = 908093;
        table[61] = 917105;
        table[62] = 925837;
        table[63] = 934288;
        table[64] = 942453;
        table[65] = 950332;
        table[66] = 957921;
        table[67] = 965219;
        table[68] = 972222;
        table[69] = 978930;
        table[70] = 985339;
        table[71] = 991448;
        table[72] = 997255;
        table[73] = 1002758;
        table[74] = 1007955;
        table[75] = 1012846;
        table[76] = 1017428;
        table[77] = 1021701;
        table[78] = 1025662;
        table[79] = 1029310;
        table[80] = 1032645;
        table[81] = 1035666;
        table[82] = 1038371;
        table[83] = 1040760;
        table[84] = 1042831;
        table[85] = 1044585;
        table[86] = 1046021;
        table[87] = 1047138;
        table[88] = 1047937;
        table[89] = 1048416;
        table[90] = 1048575;
        sineTable = table;
    }

    public GameScreen(MainMidlet midlet)
    {
        camera = new Camera2();
        this.midlet = midlet;
        connected = true;
        // The thread is created here but not started; run() begins only when something calls start
        // on it.
        gameThread = new Thread(this);
        rng = new Random();
        setFullScreenMode(true);
    }

    // ================================================================
    // Static helper methods
    // ================================================================

    private static void drawImageRegion(Graphics g, Image img, int x, int y, int type)
    {
        int w = img.getWidth();
        // The whole image is drawn with the given transform, anchored at x,y by its top-left
        // corner.
        int h = img.getHeight();
        g.drawRegion(img, 0, 0, w, h, type, x, y, 0);
    }

    private static void logError(Exception e, String context)
    {
        StringBuffer log = new StringBuffer();
        log.append("Exception: ").append(context);
        e.printStackTrace();
        System.out.println(log.toString());
        // This second message string is built and then discarded; only the context line and the
        // stack trace reach the output.
        new StringBuffer(String.valueOf(e.getMessage())).append("^:").append(context).toString();
    }

    public static int randomRange(int min, int max)
    {
        // Both bounds are inclusive, so max must be at least min; when max equals min the range is
        // 1 and min is always returned, and a max below min makes the modulus zero or negative.
        int range = max + 1 - min;
        // The value is in 0..range-1 for every rng.nextInt() except Integer.MIN_VALUE, where
        // Math.abs returns a negative number and the result can fall below min. The range is
        // inclusive of max: randomRange(1, 5) gives range 5 and values 1..5.
        int val = Math.abs(rng.nextInt()) % range;
        return val + min;
    }

    private static String[] wrapText(String text, Font font, int maxWidth, char newlineChar)
    {
        Vector lines = new Vector();
        try
        {
            // Appending the newline marker ensures the last piece of text is flushed as a line
            // even when the input has no trailing marker. An empty text therefore yields one empty
            // line.
            String remaining = text + newlineChar;
            int breakAt = 0;
            int lineStart = 0;
            for (int offset = 0; offset < remaining.length(); offset++)
            {
                char ch = remaining.charAt(offset);
                boolean isNewline = (ch == newlineChar);
                // A break point is recorded at a space or comma, at the newline marker, or at any
                // character whose code is 255 or more, so text in non-Latin scripts can wrap
                // between any two characters.
                if ((ch == ' ' || ch == ',')
                        && isBasicChar(ch) || isNewline || !isBasicChar(ch))
                    breakAt = offset;
                // The width is measured on the current line including this character, so the line
                // is cut as soon as adding the character would overflow maxWidth.
                boolean isWrapped = font.stringWidth(remaining.substring(lineStart, offset + 1)) > maxWidth;
                if (isWrapped || isNewline)
                {
                    // On overflow the cut falls at the current character, not at the last space,
                    // so this character starts the next line rather than being dropped.
                    if (isWrapped) breakAt = offset;
                    String line = remaining.substring(lineStart, breakAt);
                    lines.addElement(line);
                    // A newline marker is skipped by starting after it; an overflow cut keeps the
                    // current character as the first one of the next line.
                    if (isNewline)
                        lineStart = breakAt + 1;
                    else
                        lineStart = breakAt;
                }
            }
        }
        catch (Exception e)
        {
            logError(e, "subS");
        }
        // If an exception stops the loop, the lines collected so far are still returned rather
        // than none.
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static boolean isBasicChar(char c)
    {
        char control = 255;
        // Characters below code 255 count as basic; code 255 itself and above do not.
        if ((short)c < control)
            return true;
        return false;
    }

    public static int absDifference(int a, int b)
    {
        return Math.abs(a - b);
    }

    // Trigger screen repaint
    public static void requestRepaint()
    {
        needsRefresh = true;
    }

    // Value for the current stage2 level, raised by half a step per cursor row
    private static int computeSlotOffset()
    {
        int slotOffset = 0;
        switch (stage2)
        {
            case 1:
                // Integer division rounds the half step down: at stage2 1 with cursorRow 3, 200 *
                // 3 / 2 is 300, giving 500. Any stage2 outside 1..6 gives 0.
                slotOffset = 200 + 200 * cursorRow / 2;
                break;
            case 2:
                slotOffset = 170 + 170 * cursorRow / 2;
                break;
            case 3:
                slotOffset = 140 + 140 * cursorRow / 2;
                break;
            case 4:
                slotOffset = 100 + 100 * cursorRow / 2;
                break;
            case 5:
                slotOffset = 50 + 50 * cursorRow / 2;
                break;
            case 6:
                slotOffset = 10 + 10 * cursorRow / 2;
                break;
        }
        return slotOffset;
    }

    // Check if persistent record store has saved data
    private static boolean hasSavedGame()
    {
        try
        {
            // The store is opened without creating it, so a device that has never saved throws
            // here and the method reports no save.
            RecordStore store = RecordStore.openRecordStore("f1", false);
            if (store.getNumRecords() <= 0)
                return false;
            return true;
        }
        catch (Exception e)
        {
            logError(e, "Have rs");
        }
        return false;
    }

    // Delete the newest saved record and clear the cars
    private static void clearSavedGame()
    {
        try
        {
            // The save flag is lowered first, so it reads false even when the record store cannot
            // be opened.
            hasSave = false;
            RecordStore store = RecordStore.openRecordStore("f1", false);
            if (store.getNumRecords() > 0)
            {
                // The newest record is taken to be the one just before the next free ID. When the
                // next ID is 1 it deletes record 1 directly, which throws if no such record exists
                // and is caught below.
                int nextId = store.getNextRecordID();
                if (nextId == 1)
                    store.deleteRecord(1);
                else
                    store.deleteRecord(nextId - 1);
                // The store is closed only on the path that deleted a record; the empty-store path
                // leaves it open.
                store.closeRecordStore();
            }
            // The cars are cleared only if the deletion did not throw, since an exception skips
            // this loop.
            for (int i = 0; i < cars.length; i++)
                cars[i] = null;
        }
        catch (Exception e)
        {
            logError(e, "Clear rs");
        }
    }

    // ================================================================
    // Stage setup
    // ================================================================

    // Add the stage's starting sprites and its two rows of effects
    private void loadStageItems(int stageIndex)
    {
        // While draining, each stage starts at bonus level 96 with attack state 1; otherwise the
        // bonus level is reset to 0.
        if (draining)
        {
            bonusLevel = 96;
            attackState = 1;
        }
        else
        {
            bonusLevel = 0;
        }

        switch (stageIndex)
        {
        case 0:
            // Every stage begins with the same first sprite, with 85 as its third value, before
            // the stage-specific ones. The remaining sprites are added in pairs, with third values
            // 2 and 1.
            addSprite(3, 2, 85, false);
            addSprite(2, 3, 2, false);
            addSprite(2, 3, 1, false);
            addSprite(1, 4, 2, true);
            addSprite(1, 4, 1, true);
            addSprite(2, 1, 2, false);
            addSprite(2, 1, 1, false);
            // The effects go into explosions, while clearItemLists empties both effects and
            // explosions, so a reload starts with no leftover rows.
            for (int row = 0; row < 2; row++)
                for (int col = 0; col < 5; col++)
            {
                Effect effect = new Effect();
                effect.kind = (byte)row;
                // Each of the two rows holds five effects, spaced 40 apart from x 200 down to 40.
                effect.x = (short)(200 - col * 40);
                if (effect.kind == 0)
                {
                    effect.image = GameData.BASE_EFFECTS[0];
                }
                else if (effect.kind == 1)
                {
                    // The stage field, not the stageIndex argument, chooses the effect set and
                    // must be at least 1 here, otherwise the index is -1. Each second-row effect
                    // takes one of four random images.
                    effect.image = GameData.STAGE_EFFECTS[stage - 1][randomRange(0, 3)];
                }
                explosions.addElement(effect);
            }
            // Every stage ends its setup by spawning item 2. An index outside 0..4 adds nothing at
            // all, and bonusLevel is still set.
            spawnItem(2);
            return;

        case 1:
            addSprite(3, 2, 85, false);
            addSprite(2, 1, 2, false);
            addSprite(2, 1, 1, false);
            addSprite(1, 5, 2, false);
            addSprite(1, 5, 1, false);
            addSprite(1, 6, 2, false);
            addSprite(1, 6, 1, false);
            for (int row = 0; row < 2; row++)
                for (int col = 0; col < 5; col++)
            {
                Effect effect = new Effect();
                effect.kind = (byte)row;
                effect.x = (short)(200 - col * 40);
                if (effect.kind == 0)
                {
                    effect.image = GameData.BASE_EFFECTS[0];
                }
                else if (effect.kind == 1)
                {
                    effect.image = GameData.STAGE_EFFECTS[stage - 1][randomRange(0, 3)];
                }
                explosions.addElement(effect);
            }
            spawnItem(2);
            return;

        case 2:
            addSprite(3, 2, 85, false);
            addSprite(2, 10, 2, false);
            addSprite(2, 10, 1, false);
            addSprite(2, 1, 2, false);
            addSprite(2, 1, 1, false);
            addSprite(1, 9, 2, false);
            addSprite(1, 9, 1, false);
            addSprite(1, 11, 2, false);
            addSprite(1, 11, 1, false);
            for (int row = 0; row < 2; row++)
                for (int col = 0; col < 5; col++)
            {
                Effect effect = new Effect();
                effect.kind = (byte)row;
                effect.x = (short)(200 - col * 40);
                if (effect.kind == 0)
                {
                    effect.image = GameData.BASE_EFFECTS[0];
                }
                else if (effect.kind == 1)
                {
                    effect.image = GameData.STAGE_EFFECTS[stage - 1][randomRange(0, 3)];
                }
                explosions.addElement(effect);
            }
            spawnItem(2);
            return;

        case 3:
            addSprite(3, 2, 85, false);
            addSprite(1, 12, 2, false);
            addSprite(1, 12, 1, false);
            addSprite(1, 13, 2, true);
            addSprite(1, 13, 1, true);
            addSprite(2, 7, 2, false);
            addSprite(2, 7, 1, false);
            addSprite(2, 1, 2, false);
            addSprite(2, 1, 1, false);
            for (int row = 0; row < 2; row++)
                for (int col = 0; col < 5; col++)
            {
                Effect effect = new Effect();
                effect.kind = (byte)row;
                effect.x = (short)(200 - col * 40);
                if (effect.kind == 0)
                {
                    effect.image = GameData.BASE_EFFECTS[0];
                }
                else if (effect.kind == 1)
                {
                    effect.image = GameData.STAGE_EFFECTS[stage - 1][randomRange(0, 3)];
                }
                explosions.addElement(effect);
            }
            spawnItem(2);
            return;

        case 4:
            addSprite(3, 2, 85, false);
            addSprite(1, 14, 2, false);
            addSprite(1, 14, 1, false);
            addSprite(1, 15, 2, true);
            addSprite(1, 15, 1, true);
            addSprite(2, 16, 2, false);
            addSprite(2, 16, 1, false);
            addSprite(2, 1, 2, false);
            addSprite(2, 1, 1, false);
            for (int row = 0; row < 2; row++)
                for (int col = 0; col < 5; col++)
            {
                Effect effect = new Effect();
                effect.kind = (byte)row;
                effect.x = (short)(200 - col * 40);
                if (effect.kind == 0)
                {
                    effect.image = GameData.BASE_EFFECTS[0];
                }
                else if (effect.kind == 1)
                {
                    effect.image = GameData.STAGE_EFFECTS[stage - 1][randomRange(0, 3)];
                }
                explosions.addElement(effect);
            }
            spawnItem(2);
            return;
        }
    }

    // Clear the effect and explosion lists
    private static void clearItemLists()
    {
        effects.removeAllElements();
        explosions.removeAllElements();
    }

    // Add one random sprite from the stage's set for the given kind
    private void pickActionForStage(int stageIndex, int kind)
    {
        // The roll covers 1..5 inclusive. Some results share a sprite, which weights that choice,
        // as in stage 0 kind 0 where rolls 1 and 2 both give sprite 1.
        int action = randomRange(1, 5);

        // A stageIndex outside 0..4, or a kind other than 0 or 1, adds no sprite.
        switch (stageIndex)
        {
        case 0:
            if (kind == 0)
            {
                if (action == 2 || action == 1)
                    addSprite(2, 1, 0, false);
                else if (action == 3)
                    addSprite(2, 3, 0, false);
                else if (action == 4)
                    addSprite(2, 8, 0, false);
                else if (action == 5)
                    addSprite(2, 10, 0, false);
            }
            else if (kind == 1)
            {
                if (action == 1)
                    addSprite(1, 4, 0, true);
                else if (action == 2)
                    addSprite(1, 4, 0, true);
                else if (action == 3)
                    addSprite(1, 8, 0, false);
                else if (action == 4)
                    addSprite(1, 8, 0, false);
                else if (action == 5)
                    addSprite(1, 10, 0, false);
            }
            break;

        case 1:
            if (kind == 0)
            {
                if (action == 1)
                    addSprite(2, 14, 0, false);
                else if (action == 2)
                    addSprite(2, 1, 0, false);
                else if (action == 3)
                    addSprite(2, 6, 0, false);
                else if (action == 4)
                    addSprite(2, 5, 0, false);
                else if (action == 5)
                    addSprite(2, 7, 0, false);
            }
            else if (kind == 1)
            {
                if (action == 1)
                    addSprite(1, 5, 0, false);
                else if (action == 2)
                    addSprite(1, 6, 0, false);
                else if (action == 3)
                    addSprite(1, 7, 0, false);
                else if (action == 4 || action == 5)
                    addSprite(1, 14, 0, false);
            }
            break;

        case 2:
            if (kind == 0)
            {
                if (action == 1)
                    addSprite(2, 8, 0, false);
                else if (action == 2)
                    addSprite(2, 1, 0, false);
                else if (action == 3)
                    addSprite(2, 9, 0, false);
                else if (action == 4)
                    addSprite(2, 10, 0, false);
                else if (action == 5)
                    addSprite(2, 11, 0, false);
            }
            else if (kind == 1)
            {
                if (action == 1)
                    addSprite(1, 8, 0, false);
                else if (action == 2)
                    addSprite(1, 9, 0, false);
                else if (action == 3)
                    addSprite(1, 10, 0, false);
                else if (action == 4 || action == 5)
                    addSprite(1, 11, 0, false);
            }
            break;

        case 3:
            if (kind == 0)
            {
                if (action == 1)
                    addSprite(2, 5, 0, false);
                else if (action == 2)
                    addSprite(2, 1, 0, false);
                else if (action == 3)
                    addSprite(2, 7, 0, false);
                else if (action == 4)
                    addSprite(2, 12, 0, false);
                else if (action == 5)
                    addSprite(2, 13, 0, true);
            }
            else if (kind == 1)
            {
                if (action == 1)
                    addSprite(1, 5, 0, false);
                else if (action == 2)
                    addSprite(1, 7, 0, false);
                else if (action == 3)
                    addSprite(1, 13, 0, false);
                else if (action == 4 || action == 5)
                    addSprite(1, 12, 0, false);
            }
            break;

        case 4:
            if (kind == 0)
            {
                if (action == 1)
                    addSprite(2, 14, 0, false);
                else if (action == 2)
                    addSprite(2, 15, 0, false);
                else if (action == 3)
                    addSprite(2, 16, 0, false);
                else if (action == 4 || action == 5)
                    addSprite(2, 1, 0, false);
            }
            else if (kind == 1)
            {
                if (action == 1)
                    addSprite(1, 15, 0, true);
                else if (action == 2)
                    addSprite(1, 14, 0, false);
                else if (action == 3 || action == 4 || action == 5)
                    addSprite(1, 16, 0, false);
            }
            break;
        }
    }
}
