import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import javay.microedition.lcdui.encode;

public final class GameScreen extends encode implements Runnable, GameData, Listener
{
    public static boolean active = false;
    public static boolean running;
    public static byte mode;
    public static boolean[][] unlocked;
    public static int counter;
    public static boolean blinkOn;
    public static boolean fighting;
    public static boolean boosting;
    public static int effectTimer;
    public static int aimIndex;
    public static Vector enteredCodes;
    public static boolean draining;
    public static boolean paused;
    public static byte countdown = 5;
    public static int cursorX;
    public static int bonus2;
    public static int frameCount;
    public static int raceTimer;
    public static int animY = -105;
    public static int coins;
    public static int playerIndex;
    public static int bonus;
    public static byte selectedStage = 0;
    public static byte stage2;
    public static Image menuTitleImage;
    public static Image lapImage;
    public static Image lapDigitsImage;
    public static Image timeImage;
    public static Image timeDigitsImage;
    public static Image kmhImage;
    public static Image kmhDigitsImage;
    public static Image speedometerImage;
    public static Image rankImage;
    public static Image[] cloudImages = new Image[cloudPaths.length];
    public static Image gaugeFrameImage;
    public static Image gaugeFillImage;
    public static Image pauseBannerImage;
    public static Actor[] cars = new Actor[7];
    public static Actor currentSlot;
    public static Actor bossSprite;
    public static Animation[] actors = new Animation[actorAnimPaths.length];
    public static Vector enemies;
    public static Vector bullets;
    public static Vector effects;
    public static Vector actionQueue;
    public static Vector events;
    public static Vector explosions;
    public static byte screenState = 1;
    private static int slotIndex;
    public static boolean gameEnded;
    public static int bestScore = 300;
    private static String dataFolder = "data";
    private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static boolean hasSave;
    public static boolean isCheatEnabled;
    public static int bgScrollX = 40;
    private int cameraX2;
    private boolean firstRun = true;
    private byte animFrame;
    private byte animFrame2;
    private short fadeTimer;
    private int coinStep;
    private int comboCount;
    private byte bonusLevel;
    private int lapCount;
    private int loadProgress2;
    public static String[] hintLines;
    public static String[] carInfo;
    public static Image[] hudImages = new Image[hudPaths.length];
    private Image[] sceneryImages = new Image[sceneryPaths.length];
    private Image[] effectImages = new Image[effectPaths.length];
    private Image firstSignImage;
    private Image fourthSignImage;
    private Image[] tileImages = new Image[tilePaths.length];
    private Image uiSignImage;
    private Image menuBgImage;
    private Image[] menuImages = new Image[menuPaths.length];
    public static Image[] actorImages = new Image[actorImagePaths.length];
    private Image digitsImage;
    private Image pauseImage;
    private MainMidlet midlet;
    private Engine engine;
    private Actor activeMenu;
    private Animation itemAnim;
    private Animation effectAnim;
    private Vector animations;
    private Camera camera2;
    public boolean isDialogOpen;
    private byte inputState;
    public static int loadProgress;
    public static int attackState;
    private long stepInterval = 0L;
    private int stepCount;
    public static long startTime;
    public static boolean messageShown;
    public static int messageType;
    public static int cameraX;
    public static int cameraY;

    // Creates a sprite of the given type and puts it at the front of the effect list.
    private void addSprite(int layer, int type, int variant, boolean flip) {
        // Builds a sprite from the shared animation table; actors[type] must already be loaded for
        // the current stage, or the sprite gets no animation data.
        Actor sprite;
        (sprite = new Actor(actors[type])).distance = engine.distance;
        sprite.frame = 0;
        switch(type){
            case 1:
                switch(variant)
                {
                    case 0:
                        sprite.delay = 180;
                        break;
                    case 1:
                        sprite.delay = 98;
                        break;
                    case 2:
                        sprite.delay = 48;
                        break;
                    default:
                        // Any variant above 2 is taken as a literal delay, so callers can pass a
                        // frame count directly; variants 0 to 2 pick a preset from long to short.
                        sprite.delay = variant;
                        break;
                }
                break;
            case 2:
                switch(variant)
                {
                    case 0:
                        sprite.delay = 180;
                        break;
                    case 1:
                        sprite.delay = 98;
                        break;
                    case 2:
                        sprite.delay = 48;
                        break;
                    default:
                        sprite.delay = variant;
                        break;
                }
                break;
            case 3:
                switch(variant)
                {
                    case 0:
                        // Type 3 uses its own longer presets (185, 105, 58) instead of the 180,
                        // 98, 48 shared by the other types.
                        sprite.delay = 185;
                        break;
                    case 1:
                        sprite.delay = 105;
                        break;
                    case 2:
                        sprite.delay = 58;
                        break;
                    default:
                        sprite.delay = variant;
                        break;
                }
                break;
            case 4:
                switch(variant)
                {
                    case 0:
                        sprite.delay = 180;
                        break;
                    case 1:
                        sprite.delay = 98;
                        break;
                    case 2:
                        sprite.delay = 48;
                        break;
                    default:
                        sprite.delay = variant;
                        break;
                }
                break;
            case 5:
                switch(variant)
                {
                    case 0:
                        sprite.delay = 180;
                        break;
                    case 1:
                        sprite.delay = 98;
                        break;
                    case 2:
                        sprite.delay = 48;
                        break;
                    default:
                        sprite.delay = variant;
                        break;
                }
                break;
            case 6:
                switch(variant)
                {
                    case 0:
                        sprite.delay = 180;
                        break;
                    case 1:
                        sprite.delay = 98;
                        break;
                    case 2:
                        sprite.delay = 48;
                        break;
                    default:
                        sprite.delay = variant;
                        break;
                }
                break;
            case 7:
                switch(variant)
                {
                    case 0:
                        sprite.delay = 180;
                        break;
                    case 1:
                        sprite.delay = 98;
                        break;
                    case 2:
                        sprite.delay = 48;
                        break;
                    default:
                        sprite.delay = variant;
                        break;
                }
                break;
            case 8:
                switch(variant)
                {
                    case 0:
                        sprite.delay = 180;
                        break;
                    case 1:
                        sprite.delay = 98;
                        break;
                    case 2:
                        sprite.delay = 48;
                        break;
                    default:
                        sprite.delay = variant;
                        break;
                }
                break;
            case 9:
                switch(variant)
                {
                    case 0:
                        sprite.delay = 180;
                        break;
                    case 1:
                        sprite.delay = 98;
                        break;
                    case 2:
                        sprite.delay = 48;
                        break;
                    default:
                        sprite.delay = variant;
                        break;
                }
                break;
            case 10:
                switch(variant)
                {
                    case 0:
                        sprite.delay = 180;
                        break;
                    case 1:
                        sprite.delay = 98;
                        break;
                    case 2:
                        sprite.delay = 48;
                        break;
                    default:
                        sprite.delay = variant;
                        break;
                }
                break;
            case 11:
                switch(variant)
                {
                    case 0:
                        sprite.delay = 180;
                        break;
                    case 1:
                        sprite.delay = 98;
                        break;
                    case 2:
                        sprite.delay = 48;
                        break;
                    default:
                        sprite.delay = variant;
                        break;
                }
                break;
            case 12:
                switch(variant)
                {
                    case 0:
                        sprite.delay = 180;
                        break;
                    case 1:
                        sprite.delay = 98;
                        break;
                    case 2:
                        sprite.delay = 48;
                        break;
                    default:
                        sprite.delay = variant;
                        break;
                }
                break;
            case 13:
                switch(variant)
                {
                    case 0:
                        sprite.delay = 180;
                        break;
                    case 1:
                        sprite.delay = 98;
                        break;
                    case 2:
                        sprite.delay = 48;
                        break;
                    default:
                        sprite.delay = variant;
                        break;
                }
                break;
            case 14:
                switch(variant)
                {
                    case 0:
                        sprite.delay = 180;
                        break;
                    case 1:
                        sprite.delay = 98;
                        break;
                    case 2:
                        sprite.delay = 48;
                        break;
                    default:
                        sprite.delay = variant;
                        break;
                }
                break;
            case 15:
                switch(variant)
                {
                    case 0:
                        sprite.delay = 180;
                        break;
                    case 1:
                        sprite.delay = 98;
                        break;
                    case 2:
                        sprite.delay = 48;
                        break;
                    default:
                        sprite.delay = variant;
                        break;
                }
                break;
            case 16:
                switch(variant)
                {
                    case 0:
                        sprite.delay = 180;
                        break;
                    case 1:
                        sprite.delay = 98;
                        break;
                    case 2:
                        sprite.delay = 48;
                        break;
                    default:
                        sprite.delay = variant;
                        break;
                }
                break;
            default:
                break;
        }
        // The type is stored as a short, so type values must fit in 16 bits; type 0 and types
        // above 16 keep whatever delay the Actor constructor gave.
        sprite.type = (short)type;
        sprite.flip = flip;
        sprite.state = 0;
        sprite.layer = layer;
        if(effects.size() != 0)
        {
            // Inserting at index 0 puts the newest sprite first, so later passes over effects meet
            // it before older ones; the empty check only picks addElement for the first sprite and
            // has the same result.
            effects.insertElementAt(sprite, 0);
            return;
        }
        effects.addElement(sprite);
    }

    public final void keyPressed(int key)
    {
        // While a message is shown, every key goes to the message and none reaches the screen
        // handlers below.
        if (messageShown)
        {
            switch(messageType)
            {
            case 0:
                switch(key)
                {
                // In message type 0, either soft key, select or '5' (key code 53) closes the
                // message.
                case -7:
                case -6:
                case -5:
                case 53:
                    messageShown = false;
                    messageType = 0;
                    break;
                default:
                    break;
                }
                return;

            case 1:
                switch(key)
                {
                case -7:
                    messageShown = false;
                    messageType = 0;
                    return;

                case -6:
                    // Message type 1 is a confirmation: the left soft key (-6) clears the saved
                    // game, the right soft key (-7) cancels.
                    clearSavedGame();
                    messageShown = false;
                    messageType = 0;
                    break;

                default:
                    break;
                }
                return;

            case 2:
                switch(key)
                {
                case -7:
                    messageShown = false;
                    messageType = 0;
                    return;

                case -6:
                    // Message type 2 is a purchase: it charges prices[playerIndex] against
                    // bestScore and refills the car's lives to its default count. The balance is
                    // not checked here, so it can go negative if the caller has not checked it.
                    bestScore -= prices[playerIndex];
                    cars[playerIndex].lives = defaults[playerIndex];
                    messageShown = false;
                    messageType = 0;
                    return;

                default:
                    return;
                }

            default:
                break;
            }
            return;
        }
        // Each screen state sends keys to its own handler; states 9 and 10 are both race modes and
        // share one handler.
        switch(screenState)
        {
        case 4:
            // State 4 is the screen shown after loading, where any key returns to the menu.
            returnToMenu();
            return;

        case 5:
            handleMainMenuKey(key);
            return;

        case 7:
            handleScrollKey2(key);
            return;

        case 8:
            handleScrollKey(key);
            return;

        case 9:
            handleActionKey(key);
            return;

        case 10:
            handleActionKey(key);
            return;

        // Keys are ignored in state 11.
        case 11:
            return;

        case 12:
            handleSoundKey(key);
            return;

        case 13:
            handleOptionsKey(key);
            return;

        case 14:
            handleInfoKey(key);
            return;

        case 15:
            handleMenuKey(key);
            return;

        case 16:
            handleCarKey(key);
            return;

        case 17:
            handleMapKey(key);
            return;

        case 18:
            handleLevelKey(key);
            return;

        case 19:
            handleResultKey(key);
            return;

        case 21:
            handleStartKey(key);
            return;

        case 22:
            handleFireKey(key);
            return;

        case 23:
        case 24:
            handleExitKey(key);
            // This case ends with break instead of return; both simply leave the method, because
            // nothing follows the switch.
            break;

        case 26:
            handleToggleKey(key);
            return;

        default:
            break;
        }
    }

    private void resetGame()
    {
        engine.started = false;
        bgScrollX = 40;
        cameraX2 = 0;
        bonus = 0;
        countdown = 5;
        counter = 0;
        slotIndex = 0;
        mode = 0;
        bonus2 = 0;
        cursorX = 0;
        frameCount = 0;
        loadProgress2 = 0;
        // The draining mode starts with bonusLevel at 96 and attackState at 1; the other mode
        // starts both at zero.
        if(draining)
        {
            bonusLevel = 96;
            attackState = 1;
        } else
        {
            bonusLevel = 0;
            attackState = 0;
        }
        animY = -105;
        stage2 = 0;
        effectTimer = 0;
        coinStep = 0;
        comboCount = 0;
        lapCount = 0;
        fighting = false;
        paused = false;
        firstRun = true;
        isCheatEnabled = false;
        gameEnded = false;
        // The camera restarts at the same offset (-110, 40) on every reset, so every race opens
        // with the same view.
        cameraX = -110;
        cameraY = 40;
        // Only cars past index 1 use up a life at each restart; cars 0 and 1 race without limit.
        if(playerIndex > 1)
        {
            cars[playerIndex].lives--;
        }
        engine.distance = 0;
        cars[playerIndex].hidden = false;
        cars[playerIndex].setAnim(0);
        cars[playerIndex].frame = 0;
        cars[playerIndex].tick = 0;
        cars[playerIndex].homeX = 292;
        // Every per-race list is emptied, so no enemies, bullets or effects carry over into the
        // next race. The lists must already exist, which the loading state (screenState 1) makes
        // sure of.
        actionQueue.removeAllElements();
        animations.removeAllElements();
        events.removeAllElements();
        explosions.removeAllElements();
        bullets.removeAllElements();
        effects.removeAllElements();
        enemies.removeAllElements();
    }

    private void loadGame()
    {
        Object unusedA = null;
        try
        {
            // Opens the "f1" store, creating it if it is missing. A new store has no records, so
            // getRecord throws and the catch below only logs it, leaving the defaults in place.
            RecordStore store = RecordStore.openRecordStore("f1", true);
            Object unusedB = null;
            byte[] record;
            // Reads the last record written. When the next ID is 1 the store was never written, so
            // record 1 is asked for and that throws.
            if(store.getNextRecordID() == 1)
            {
                record = store.getRecord(1);
            } else
            {
                record = store.getRecord(store.getNextRecordID() - 1);
            }
            ByteArrayInputStream stream = new ByteArrayInputStream(record);
            DataInputStream dataIn;
            bestScore = (dataIn = new DataInputStream(stream)).readInt();
            coins = dataIn.readInt();
            // The car sprites are loaded partway through the read, because the cars array must
            // hold objects before the per-car fields below are filled in.
            loadCarSprites();
            hasSave = dataIn.readBoolean();
            // The field order here (7 cars with 5 ints each, then a 5 by 3 grid of unlock flags)
            // must match saveGame exactly. Any change in one method must be made in the other, or
            // later fields are read at the wrong offsets.
            for(int i = 0; i < 7; i++)
            {
                cars[i].wins = dataIn.readInt();
                cars[i].losses = dataIn.readInt();
                cars[i].best = dataIn.readInt();
                cars[i].draws = dataIn.readInt();
                cars[i].lives = dataIn.readInt();
            }
            for(int i = 0; i < 5; i++)
            {
                for(int k = 0; k < 3; k++)
                {
                    // The unlocked array must already exist; it is created in the loading state
                    // (screenState 1).
                    unlocked[i][k] = dataIn.readBoolean();
                }
            }
            store.closeRecordStore();
            dataIn.close();
            return;
        }
        catch(Exception e)
        {
            Exception error;
            logError(error = e, "read rs");
        }
    }

    // Stores the current day of the month.
    private static void saveDay()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(dataFolder, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(stream);
            // Calendar field 5 is DAY_OF_MONTH, so the stored value is from 1 to 31 and fits in
            // one byte.
            dataOut.writeByte(Calendar.getInstance().get(5));
            byte[] data = stream.toByteArray();
            // The store keeps a single record: record 1 is overwritten once it exists, otherwise
            // it is created.
            if(store.getNumRecords() > 0)
            {
                store.setRecord(1, data, 0, data.length);
            } else
            {
                store.addRecord(data, 0, data.length);
            }
            dataOut.close();
            store.closeRecordStore();
            return;
        }
        catch(Exception e)
        {
            Exception error;
            logError(error = e, "data");
        }
    }

    private static void saveGame()
    {
        try
        {
            // hasSave is set before writing, so the saved flag is always true.
            hasSave = true;
            RecordStore store = RecordStore.openRecordStore("f1", true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dataOut;
            (dataOut = new DataOutputStream(stream)).writeInt(bestScore);
            dataOut.writeInt(coins);
            dataOut.writeBoolean(hasSave);
            for(int i = 0; i < 7; i++)
            {
                dataOut.writeInt(cars[i].wins);
                dataOut.writeInt(cars[i].losses);
                dataOut.writeInt(cars[i].best);
                dataOut.writeInt(cars[i].draws);
                dataOut.writeInt(cars[i].lives);
            }
            for(int j = 0; j < 5; j++)
            {
                for(int k = 0; k < 3; k++)
                {
                    dataOut.writeBoolean(unlocked[j][k]);
                }
            }
            // The stream is closed before toByteArray so that everything written is flushed into
            // the byte buffer.
            dataOut.close();
            byte[] data = stream.toByteArray();
            if(store.getNumRecords() > 0)
            {
                // Overwrites the newest record (next ID minus one), the same record loadGame
                // reads, so the store does not grow with each save.
                if(store.getNextRecordID() == 1)
                {
                    store.setRecord(1, data, 0, data.length);
                } else
                {
                    store.setRecord(store.getNextRecordID() - 1, data, 0, data.length);
                }
            } else
            {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
            return;
        }
        catch(Exception e)
        {
            Exception error;
            logError(error = e, "sav");
        }
    }

    public final void run()
    {
        while(running)
        {
            // The frame start time is taken here so the sleep at the end can keep a fixed 60 ms
            // frame, about 16 frames per second.
            long currentTimeMillis = System.currentTimeMillis();
            switch(screenState)
            {
            case 1:
                midlet.showLoading();
                enemies = new Vector();
                bullets = new Vector();
                animations = new Vector();
                events = new Vector();
                explosions = new Vector();
                effects = new Vector();
                actionQueue = new Vector();
                // loadProgress is raised in steps while loading to drive the loading screen. Its
                // values are only markers and, as between 150 and 120 in state 20, need not rise
                // steadily.
                loadProgress = 10;
                uiSignImage = loadImage("/Image/UI/sign.png");
                pauseImage = loadImage("/Image/UI/pause.png");
                loadProgress = 30;
                loadProgress = 50;
                firstSignImage = loadImage(signPaths[0]);
                fourthSignImage = loadImage(signPaths[3]);
                loadMainImages();
                loadProgress = 100;
                loadStageImages();
                loadProgress = 150;
                loadRoleImages();
                pauseBannerImage = loadImage("/zhanting.png");
                hintLines = wrapText(hintTexts[0], smallFont, 180, '^');
                carInfo = wrapText(carTexts[0], smallFont, 180, '^');
                loadProgress = 190;
                currentSlot = new Actor(Animation.load("/XR.anim"));
                currentSlot.setAnim(0);
                currentSlot.loop = true;
                loadProgress = 210;
                bossSprite = new Actor(Animation.load("/c_piao.anim"));
                activeMenu = new Actor(effectAnim);
                activeMenu.setAnim(17);
                camera2 = new Camera();
                camera2.setOffset(0, -1);
                inputState = 0;
                // A fresh unlock grid has only the first row open (all 3 entries of index 0).
                // loadGame later overwrites it from the saved data.
                unlocked = new boolean[5][3];
                for(int i = 0; i < 3; i++)
                {
                    unlocked[0][i] = true;
                }
                loadProgress = 240;
                midlet.showGame();
                // The first command is only sent when no dialog is open, so an open dialog keeps
                // its input.
                if (!isDialogOpen) {
                    sendCommand(inputState);
                }
                // After loading, control moves to state 4, so this block runs once per start.
                screenState = 4;
                break;

            case 9:
                // The race stops updating once the game has ended or the cheat flag is set.
                // Drawing still runs, because repaint is below the switch.
                if(gameEnded || isCheatEnabled) { break; }
                try {
                    updateTimer();
                    engine.update();
                    if(engine.started && cars[playerIndex] != null)
                    {
                        // Fighting ends when the speed drops to 20 or less, reaches the car's top
                        // of 240 minus its size, or a boost is active. For example, a car with
                        // size 40 stops fighting at 200.
                        if(cars[playerIndex].currentSpeed <= 20 || cars[playerIndex].currentSpeed >= 240 - cars[playerIndex].size || boosting)
                        {
                            fighting = false;
                        }
                        spawnWaves();
                        if(blinkOn && countdown == 0)
                        {
                            fighting = true;
                            updateStageEvents();
                        }
                        updatePlayer();
                        updateCombat();
                        sortEffects();
                        updateScrollState();
                        scrollBackground();
                        if(!blinkOn)
                        {
                            checkWaveState();
                        }
                        // Every 900 frames of active racing (about 54 s at 60 ms a frame), if code
                        // "12" has been entered, the screen moves to state 22.
                        if(blinkOn && countdown == 0 && frameCount % 900 == 0)
                        {
                            for(int i = 0; i < enteredCodes.size(); i++)
                            {
                                String s;
                                if((s = (String)enteredCodes.elementAt(i)).equals(String.valueOf(12)))
                                {
                                    aimIndex = 12;
                                    screenState = 22;
                                }
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    // Any exception in a race frame is logged and that frame is skipped, so one
                    // bad update does not end the thread.
                    Throwable ex = e;
                    e.printStackTrace();
                    System.out.println(new StringBuffer("Logic").append(ex.toString()).toString());
                }
                break;

            case 10:
                if(gameEnded || isCheatEnabled) { break; }
                updateTimer();
                engine.update();
                // Unlike state 9, the updates in state 10 wait until the player's car is visible,
                // while the timed events and background scroll run every frame anyway.
                if(engine.started && !cars[playerIndex].hidden)
                {
                    if(cars[playerIndex].currentSpeed <= 20 || cars[playerIndex].currentSpeed >= 240 - cars[playerIndex].size || boosting)
                    {
                        fighting = false;
                    }
                    spawnWaves();
                    trySpawnWave();
                    updateRoadItems();
                    syncProjectiles();
                    updatePlayer();
                    updateCombat();
                    sortEffects();
                    updateScrollState();
                }
                if(blinkOn && countdown == 0)
                {
                    fighting = true;
                    updateTimedEvents();
                }
                scrollBackground();
                if(!blinkOn)
                {
                    checkWaveState();
                }
                break;

            case 13:
                try {
                    Thread.sleep(100L);
                }
                catch(InterruptedException e)
                {
                    InterruptedException ex = e;
                    e.printStackTrace();
                }
                break;

            case 16:
            case 17:
                animFrame++;
                // Toggles animFrame2 every second frame, making a blink that the car and map
                // screens (states 16 and 17) can use.
                if(animFrame % 2 == 0)
                {
                    animFrame = 0;
                    if(animFrame2 == 0)
                    {
                        animFrame2 = 1;
                    }
                    else animFrame2 = 0;
                }
                break;

            case 19:
                frameCount++;
                // loadProgress2 goes up once every 10 frames, which paces the animation on the
                // result screen.
                if(frameCount % 10 == 0)
                {
                    loadProgress2++;
                }
                break;

            case 20:
                midlet.showLoading();
                // Menu and role images are released and garbage is collected before the race
                // assets load, to keep peak memory low on small devices.
                unloadMainImages();
                unloadRoleImages();
                loadProgress = 30;
                unloadStageImages();
                releaseImage(menuTitleImage);
                menuTitleImage = null;
                releaseImage(menuBgImage);
                menuBgImage = null;
                for(int i = 0; i < menuImages.length; i++)
                {
                    releaseImage(menuImages[i]);
                    menuImages[i] = null;
                }
                loadProgress = 70;
                System.gc();
                stepCount = 3;
                stepInterval = 12L;
                raceTimer = 0;
                startTime = 0L;
                loadProgress = 80;
                for(int i = 0; i < tileImages.length; i++)
                {
                    tileImages[i] = loadImage(tilePaths[i]);
                }
                for(int i = 0; i < effectImages.length; i++)
                {
                    effectImages[i] = loadImage(effectPaths[i]);
                }
                effectAnim = Animation.load("/texiao.anim");
                loadProgress = 90;
                itemAnim = Animation.load("/daoju.anim");
                loadProgress = 110;
                actorImages[1] = loadImage(actorImagePaths[1]);
                actors[1] = Animation.load(actorAnimPaths[1]);
                // selectedStage counts from 1, so stage 1 maps to case 0. Each stage loads only
                // the actor image and animation slots it uses, and other slots stay null;
                // addSprite with an unloaded type would have no animation data.
                switch(selectedStage - 1)
                {
                case 0:
                    actorImages[3] = loadImage(actorImagePaths[3]);
                    actorImages[4] = loadImage(actorImagePaths[4]);
                    actorImages[8] = loadImage(actorImagePaths[8]);
                    actorImages[10] = loadImage(actorImagePaths[10]);
                    actors[3] = Animation.load(actorAnimPaths[3]);
                    actors[4] = Animation.load(actorAnimPaths[4]);
                    actors[8] = Animation.load(actorAnimPaths[8]);
                    actors[10] = Animation.load(actorAnimPaths[10]);
                    break;
                case 1:
                    actorImages[5] = loadImage(actorImagePaths[5]);
                    actorImages[6] = loadImage(actorImagePaths[6]);
                    actorImages[7] = loadImage(actorImagePaths[7]);
                    actorImages[14] = loadImage(actorImagePaths[14]);
                    actors[5] = Animation.load(actorAnimPaths[5]);
                    actors[6] = Animation.load(actorAnimPaths[6]);
                    actors[7] = Animation.load(actorAnimPaths[7]);
                    actors[14] = Animation.load(actorAnimPaths[14]);
                    break;
                case 2:
                    actorImages[8] = loadImage(actorImagePaths[8]);
                    actorImages[9] = loadImage(actorImagePaths[9]);
                    actorImages[10] = loadImage(actorImagePaths[10]);
                    actorImages[11] = loadImage(actorImagePaths[11]);
                    actors[8] = Animation.load(actorAnimPaths[8]);
                    actors[9] = Animation.load(actorAnimPaths[9]);
                    actors[10] = Animation.load(actorAnimPaths[10]);
                    actors[11] = Animation.load(actorAnimPaths[11]);
                    break;
                case 3:
                    actorImages[5] = loadImage(actorImagePaths[5]);
                    actorImages[7] = loadImage(actorImagePaths[7]);
                    actorImages[12] = loadImage(actorImagePaths[12]);
                    actorImages[13] = loadImage(actorImagePaths[13]);
                    actors[5] = Animation.load(actorAnimPaths[5]);
                    actors[7] = Animation.load(actorAnimPaths[7]);
                    actors[12] = Animation.load(actorAnimPaths[12]);
                    actors[13] = Animation.load(actorAnimPaths[13]);
                    break;
                case 4:
                    actorImages[14] = loadImage(actorImagePaths[14]);
                    actorImages[15] = loadImage(actorImagePaths[15]);
                    actorImages[16] = loadImage(actorImagePaths[16]);
                    actors[14] = Animation.load(actorAnimPaths[14]);
                    actors[15] = Animation.load(actorAnimPaths[15]);
                    actors[16] = Animation.load(actorAnimPaths[16]);
                    break;
                default:
                    break;
                }
                gaugeFillImage = loadImage("/qym.png");
                gaugeFrameImage = loadImage("/qyk.png");
                for(int i = 0; i < cloudPaths.length; i++)
                {
                    cloudImages[i] = loadImage(cloudPaths[i]);
                }
                loadProgress = 120;
                speedometerImage = loadImage("/sd01.png");
                kmhImage = loadImage("/kmh.png");
                kmhDigitsImage = loadImage("/kmh_shu.png");
                loadProgress = 140;
                timeDigitsImage = loadImage("/shijianshuzi.png");
                timeImage = loadImage("/shijian.png");
                lapDigitsImage = loadImage("/lap_shu.png");
                lapImage = loadImage("/lap.png");
                digitsImage = loadImage("/shu.png");
                loadProgress = 150;
                rankImage = loadImage("/mc.png");
                for(int i = 0; i < sceneryImages.length; i++)
                {
                    sceneryImages[i] = loadImage(sceneryPaths[i]);
                }
                loadRaceImages();
                loadProgress = 200;
                for(int i = 0; i < hudImages.length; i++)
                {
                    hudImages[i] = loadImage(hudPaths[i]);
                }
                // The track is loaded after every image it may draw has been loaded.
                loadTrack(selectedStage - 1);
                if(draining)
                {
                    for(int i = 0; i < 5; i++)
                    {
                        initRacer(i);
                    }
                } else
                {
                    for(int i = 0; i < 5; i++)
                    {
                        initRacer(i);
                    }
                }
                loadProgress = 240;
                // The draining flag picks the race mode: state 9 or state 10.
                if(draining)
                {
                    screenState = 9;
                } else
                {
                    screenState = 10;
                }
                repaint();
                midlet.showGame();
                midlet.audio.play();
                break;

            case 22:
                fadeTimer++;
                break;

            case 27:
                midlet.showLoading();
                // Going back to the menu resets the race state first, then swaps the race assets
                // for the menu assets, then moves to state 5.
                resetGame();
                loadProgress = 40;
                releaseMenuImages();
                releaseAllImages();
                loadProgress = 60;
                loadMainImages();
                loadProgress = 140;
                loadRoleImages();
                loadProgress = 180;
                loadStageImages();
                loadProgress = 220;
                midlet.showGame();
                screenState = 5;
                break;

            default:
                break;
            }
            repaint();
            serviceRepaints();
            long elapsed;
            // Sleeps for whatever is left of the 60 ms frame. A frame that runs over only yields,
            // so slow frames are not made up for later.
            if((elapsed = System.currentTimeMillis() - currentTimeMillis) < 60L)
            {
                try
                {
                    Thread.sleep(60L - elapsed);
                }
                catch(InterruptedException interruptedexception1) { }
            } else
            {
                Thread.yield();
            }
        }
    }
}
