/*
 * Runs a whole racing game on one full-screen MIDP Canvas. The run() loop does the work for the
 * current screenState, then repaints and waits until paint has finished, and pads each pass to
 * about 60 ms. paint() draws from the same screenState, and keyPressed passes each key to a
 * per-state handler. Handlers move between screens by writing screenState, and the loop acts on
 * the new value on its next pass. Nearly all state is in static fields that the update, draw and
 * key code share directly. Images go through a path-keyed cache in loadImage and are released in
 * groups when the game moves between menus and races, and progress is saved in the record store
 * "f1".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Implementing GameData and Listener lets the body use tables such as CAR_PRICES, signPaths,
 * cloudPaths and the OPPONENT image path arrays without a prefix. Because most fields are static,
 * static and instance methods read the same values. Anything one race leaves behind stays in place
 * until resetGame, a loading state or a handler overwrites it.
 */
public final class GameScreen extends Canvas implements Runnable, GameData, Listener
{
    // --- Game states ---
    public static boolean active = false;
    /**
     * Read only when the stat screen closes. If set, the game returns to the main menu (state 5)
     * and the flag is cleared; otherwise it goes to the car screen (state 16).
     */
    public static boolean isOver = false;
    /**
     * run() keeps looping while this is true. The quit paths set it false before stopping the
     * music, and hideNotify pauses only while it is still true.
     */
    public static boolean loopRunning;
    /**
     * Steering mode. In handleRaceKey, 1 swaps the left and right keys. queueAction codes 7 to 9
     * set 2, which takes steering away: steerLeft and steerRight then creep one pixel per tick.
     * drawItemEffect sets it back to 0 when those effects finish, and resetGame also clears it.
     */
    public static byte mode;

    // --- Unlock data ---
    public static boolean[][] unlocked;
    /**
     * Speed shown on the HUD. Steering uses its square over 22500 as the curve drift, gaugeLevel
     * divides it by a fifth of the top speed, and the background scrolls only while it is above
     * 10.
     */
    public static int playerSpeed;

    // --- Visual effects ---
    public static boolean tutorialOn;
    /**
     * Set by the nitro triggers and by the tutorial every tick. The run loop clears it when speed
     * leaves the range 21 to 239 minus the car size, or while boosting, and crash animations 21
     * and 22 clear it too.
     */
    public static boolean accelerating;
    /**
     * Cleared whenever a key is released during a race. While it is set, updatePlayer takes 320
     * from the engine's speed accumulator every tick and the run loop stops acceleration.
     */
    public static boolean boosting;
    /**
     * Nitro effect level from 0 to 3, derived from nitroState at the start of each updatePlayer.
     * It picks the boosted car animations, holds gaugeLevel at 5, draws the radial flash, and a
     * shake stops as soon as it is 0.
     */
    public static int nitroLevel;
    /**
     * Hint code for the alternate-mode tutorial. A code whose decimal string is still in
     * pendingHints opens the tip screen (state 22). On that screen code 12 ends the tutorial, and
     * FIRE on any other code removes it and resets this to 0.
     */
    public static int altHintIndex;
    /**
     * Hint code for the normal-mode tutorial, set to 4 or 12 by updateTutorialSteps. Unlike
     * altHintIndex it keeps its value after the tip is dismissed.
     */
    public static int hintIndex;
    /**
     * Decimal strings of hint codes not yet shown. The tutorial checks compare against these
     * strings with String.valueOf, and handleTutorialTipKey removes a code once its tip is
     * confirmed, so a tip stops firing once its string is gone.
     */
    public static Vector pendingHints;
    /**
     * While set, steering gets extra agility: steerLeft reads the bonus from getBoostSteerBonus
     * and steerRight adds a flat 5.
     */
    public static boolean boostActive;
    /**
     * Selects the alternate race. It runs in state 9 with paintAlternateRace, and its nitro meter
     * starts full at 96 and recharges over time. The loop spawns no road items and queues no item
     * attacks in this mode, and FIRE fires nitro instead of using a held item.
     */
    public static boolean alternateMode;
    /**
     * resetGame sets it back to false. While it is true, spawnRoadItemsAndAttacks queues no
     * hazards.
     */
    public static boolean paused;

    // --- Timer / counters ---
    public static byte countdown = 5;
    public static int raceMinutes;
    public static int raceSeconds;
    /**
     * Tick counter shared by many timers. During the countdown it counts up to 12 and restarts,
     * and during the race it grows by 2 per tick. Every race check of the form frameCount % k
     * therefore sees only even values: % 180 matches every 90 ticks and % 900 every 450.
     */
    public static int frameCount;
    /**
     * Hundredths of a second of the race clock, written by setTimeParts and drawn last in the time
     * readout.
     */
    public static int centis;
    /**
     * Vertical position of the result banner. resetGame puts it back at -105 and drawResultPopup
     * moves it each paint. handleRaceKey accepts the result keys only once it is at least 60.
     */
    public static int animY = -105;
    /**
     * Ticks spent away from both road edges in the alternate mode. Each multiple of 60 times
     * (difficulty + 1) adds charge, and touching an edge sets it back to 1.
     */
    public static int nitroChargeFrames = 1;

    // --- Player stats ---
    public static int carPack;
    /**
     * Index 0 to 6 into cars for the player's car. The car screen cycles it with wraparound and
     * rewraps the description each time.
     */
    public static int playerIndex;
    /**
     * Counts nitro charge gains; resetGame zeroes it.
     */
    public static int bonus;

    // --- Stage ---
    public static byte stage = 0;
    /**
     * Difficulty row from 0 to 2, wrapped by the level screen. Each step adds 4 to every rival's
     * target speed, stretches the alternate-mode charge interval and raises computeRaceReward.
     */
    public static byte difficulty = 0;
    /**
     * Player's place, counted from 1 and set to 0 by resetGame. It selects the rank frame, the
     * reward, the hazard chance and, through getCarAhead, which rival item effects target.
     */
    public static byte racePosition;
    /**
     * Becomes true once the splash header has slid fully in. After that the splash draws its
     * bottom sign and the extra header strip.
     */
    public static boolean titleIntroDone = false;

    // --- Images ---
    public static Image[] optionImages = new Image[GameData.OPTION_IMAGE_PATHS.length];
    public static Image minimapImage;
    public static Image[] carPictureImages = new Image[GameData.carPicturePaths.length];
    public static Image[] stageLabelImages = new Image[GameData.stageLabelPaths.length];
    public static Image carPlatformImage;
    public static Image arrowImage;
    /**
     * Advanced on each paint of the car and car-pack screens. Every fifth paint the side arrows
     * shift one pixel outward, which makes them bob.
     */
    public static int frameCounter;
    public static Image blinkImage;
    public static Image tutorialPanelImage;
    public static Image gameOverImage;
    public static Image coinImage;
    public static Image cursorImage;
    public static Image raceBackgroundImage;
    public static Image lapImage;
    public static Image lapDigitsImage;
    public static Image timeImage;
    public static Image timeDigitsImage;
    public static Image kmhImage;
    public static Image kmhDigitsImage;
    public static Image speedometerImage;
    public static Image rankImage;
    public static Image panelImage;
    public static Image gaugeFillImage;
    public static Image resultLabelsImage;
    public static Image confirmBg;
    public static Image menuBg;

    // --- Actors ---
    public static Actor mainMenu;
    /**
     * Created in the constructor. randomRange reads it, so no randomRange call can come before a
     * GameScreen has been built.
     */
    public static Random rng;
    /**
     * One Actor per selectable car, filled by loadCarSprites and indexed by playerIndex. saveGame,
     * loadGame and the fastStart loop touch all 7 slots, so they need every slot present. New game
     * and clearSavedGame null them all.
     */
    public static Actor[] cars = new Actor[7];
    /**
     * Switch animation on the car-pack screen. While it is playing it is drawn in place of the
     * static pack labels.
     */
    public static Actor carPackActor;
    /**
     * Waving flag on the splash, main menu and mode screen. loadMainImages builds it and
     * releaseMainImages drops it.
     */
    public static Actor flagActor;
    /**
     * Its animation is picked per map when spawnTrackEffect(2) runs at stage setup.
     */
    public static Actor boss;

    // --- Sprites ---
    public static Animation[] roadSignAnims = new Animation[GameData.roadSignAnimPaths.length];
    /**
     * Rival Actors in the order spawnRival added them. getCarAhead reads the entry at racePosition
     * - 2, so list order decides which rival counts as the one ahead.
     */
    public static Vector enemies;
    /**
     * Pickups and hazards spawned by spawnObstacles, drawn by paintRoadItems and tested against
     * the player in updateRoadItems.
     */
    public static Vector roadItems;
    /**
     * Roadside sprite Actors built by addSprite. sortRoadSigns reorders them by screenY each tick
     * and drops those at y 280 or lower, except type 4.
     */
    public static Vector roadSigns;
    /**
     * Item-effect Actors from queueAction. drawItemEffect removes each one when its animation or
     * timer ends, and a type 3 entry at the front blocks hazards.
     */
    public static Vector actionQueue;
    /**
     * Holds at most one stored item as an InputEvent. setHeldItem replaces it and useHeldItem
     * consumes it.
     */
    public static Vector heldItems;
    /**
     * Effect rows along the road, of kinds 0 to 2. paintRace draws kind 1 before the road surface
     * and the other kinds after it.
     */
    public static Vector trackEffects;
    public static byte speedLevel = 1;
    private static byte menuIndex;
    private static int lastTick;
    private static boolean loaded;
    public static boolean raceWon;
    /**
     * Balance, set to 300 for a new game. Race rewards add to it and buying a car subtracts its
     * CAR_PRICES entry, and it is saved with the game.
     */
    public static int money = 300;
    public static boolean leftPressed;
    public static boolean rightPressed;
    public static boolean firePressed;

    // --- Data ---
    private static String dataFolder = "data";

    // --- Dialog flags ---
    public static boolean confirmExit = false;
    /**
     * While set, the pause menu shows a return-to-menu prompt. -6 confirms with state 27 and -7
     * cancels.
     */
    public static boolean confirmMenu = false;

    /**
     * Shared font for drawing and for wrapText width checks. drawTutorialTip replaces it with a
     * bold font and the help and about screens switch back to plain, so text wrapped later is
     * measured with whichever font was set last.
     */
    private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public int score;
    /**
     * Set true by saveGame and written into the record; clearSavedGame sets it false.
     */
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
    /**
     * Guards the stat screen: after the tutorial flag is cleared, the next key only clears this,
     * and later keys act.
     */
    private boolean firstDraw = true;
    /**
     * Screen to return to from help (state 7) and from the hidden-app pause (state 14).
     */
    private byte prevGameState;
    private byte nextState;
    private short distance;
    private int lapTime;
    /**
     * Nitro charge between 0 and 96. The gauge draws it as a share of 96, 32 or more makes nitro
     * ready, and the alternate mode burns one unit per burn step.
     */
    private byte nitroMeter;
    /**
     * Help page index. The menus set it to 0 before opening help, and wrapPage cuts page 0 by
     * character count but wraps other pages by pixel width.
     */
    private int pageIndex = 1;
    /**
     * Cached wrapped help text. paint rebuilds it while it is null, and handleHelpKey nulls it on
     * leaving.
     */
    private String[] helpLines = null;
    /**
     * Cached wrapped credits, built on the first paint of state 8 and kept afterwards.
     */
    private String[] creditLines = null;
    private int pageCount;
    private int lineCount;
    private int lineHeight;
    public static String[] menuLabels;
    public static String[] stageNames;
    /**
     * Speed gauge segments. drawHud shows the first gaugeLevel of them at fixed positions.
     */
    private Image[] hudImages = new Image[GameData.hudPaths.length];
    private Image[] menuImages = new Image[GameData.menuPaths.length];
    private Image[] slotImages = new Image[7];
    private Image titleImage;
    private Image[] directionImages = new Image[4];
    private Image splashImage;
    private Image loadingImage;
    private Image pauseImage;
    private Image winImage;
    private Image loseImage;
    private Image resultPanelImage;
    private Image helpImage;
    private Image scoreImage;
    private Image lifeImage;
    private Image speedImage;
    private Image finishImage;
    private Image startImage;
    private Image flagImage;
    private Image needleImage;
    private Image dialImage;
    private Image fuelImage;
    private Image pauseBannerImage;
    private Image markerImage;
    private Image shadowImage;
    private Image smokeImage;
    private Image sparkImage;
    private Image boostImage;
    private Image[] opponentImages4 = new Image[GameData.OPPONENT4_IMAGE_PATHS.length];
    private Image popupImage;
    private Image borderImage;
    private Image trackLabelImage;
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
    /**
     * Created over this Runnable by the constructor; starting it is up to the owner.
     */
    public Thread gameThread;
    /**
     * Road renderer for the current race, built from stage - 1 and difficulty by the start and
     * level handlers. Race update and drawing read its distance, limit, curve, started flag and
     * lap count.
     */
    private RoadRenderer engine;
    private Actor activeMenu;
    private Animation[] carAnimations = new Animation[Listener.CAR_ANIMATIONS_PACK1.length];
    /**
     * Rival animations loaded by loadRivalImages; spawnRival(i) builds rival i from entry i.
     */
    public static Animation[] enemyTypes = new Animation[GameData.ENEMY_ANIMATION_PATHS.length];
    /**
     * Shared road-item animation, loaded in state 20 and nulled by releaseRaceImages.
     */
    private Animation itemAnim;
    /**
     * Shared effect animation that every queued effect Actor is copied from. It is loaded in state
     * 20 and nulled by releaseRaceImages.
     */
    private Animation effectAnim;
    private Vector animations;
    /**
     * Menu sound setting, 0 for on and 1 for off. Every toggle keeps it in step with musicMuted.
     */
    public int sound;
    /**
     * Music player object. playMusic stops, loads and sets the volume, hideNotify pauses it, and
     * the quit paths release and null it.
     */
    private Camera musicPlayer;

    // --- Game state ---
    public boolean musicMuted;
    /**
     * Track number, set to 0 in state 1 and passed to every play, pause and release call.
     */
    private byte musicIndex;
    /**
     * Scales raw image bytes to a given size; only a few rival images go through it.
     */
    public Camera2 imageScaler;
    public static int lives;
    public static boolean gameWon;
    public static boolean gameLost;
    public static int targetX;
    public static int targetY;
    /**
     * Last averaged frame time in ms added to the race clock. The static block starts it at the
     * class load time, and state 20 zeroes it.
     */
    public static long frameMillis;
    /**
     * Path-keyed list of CachedImage entries. loadImage adds to it and releaseImage trims it.
     */
    public static Vector imageCache;
    /**
     * Nitro phase: 0 none, 1 ready, 2 to 4 burning at levels 1 to 3. Pickups, held items and FIRE
     * raise it, and updatePlayer burns it back down.
     */
    public static int nitroState;
    public static int attackTimer;
    /**
     * Time of the previous syncFrame call. 0 means there has been no frame yet, so the first delta
     * comes out 0.
     */
    private long lastFrameTime = 0L;
    private long frameStart = 0L;
    private int fps;
    public long elapsedTime;
    /**
     * Race clock in ms, the running sum of averaged frame times. State 20 zeroes it.
     */
    public static long raceTimeMillis;
    private long pauseStart;
    private long pauseTime;
    private long lastKeyTime;
    public static boolean showDebug;
    public static String[] commentary;
    public static int commentaryIndex;
    /**
     * Sideways road offset added to most race drawing. Steering and curve drift move it, mostly
     * within -270 to 40, and at either end updateEdgesAndNitroCharge flags the car as being at
     * that edge.
     */
    public static int cameraX;
    /**
     * Vertical offset of the race background and the player car; resetGame puts it back at 40.
     */
    public static int cameraY;
    /**
     * 91 entries of sine in 20-bit fixed point, read only by sin and cos.
     */
    private static int[] sineTable;
    public static Image menuTitleImage;
    public static Image[] cloudImages = new Image[cloudPaths.length];
    public static Image gaugeFrameImage;
    /**
     * Screen code checked by run, paint and keyPressed. Values in use: 1 boot load, 4 splash, 5
     * main menu, 7 help, 8 about, 9 alternate race, 10 race, 12 sound prompt, 13 pause menu, 14
     * paused, 15 car pack, 16 car, 17 map, 18 level, 19 stat screen, 20 race load, 21 tutorial
     * end, 22 tutorial tip, 23 and 24 exit screens, 25 options, 26 mode, 27 return to menu.
     */
    public static byte screenState = 1;
    /**
     * Counts checkRaceLost calls while a loss condition holds; the call that makes it exactly 5
     * ends the race. resetGame zeroes it.
     */
    private static int effectFrameIndex;
    public static boolean raceLost;
    /**
     * Moves with bgScrollX during the race but is never wrapped; resetGame zeroes it.
     */
    public static int sceneryScrollX;
    /**
     * Pass counter for states 16 and 17; every second pass flips animFrame2 between 0 and 1.
     */
    private byte animFrame;
    private byte animFrame2;
    /**
     * Counts loop passes while a tutorial tip is shown; FIRE on the tip sets it back to 0.
     */
    private short fadeTimer;
    /**
     * coinStep, comboCount and lapCount count how many 500, 800 and 10000 unit spawns have
     * happened. Comparing distance / step with them fires one spawn per step passed.
     */
    private int coinStep;
    private int comboCount;
    private int lapCount;
    /**
     * Goes up once every 10 passes of state 19; the stat screen ignores keys until it reaches 7,
     * about 70 passes.
     */
    private int loadProgress2;
    /**
     * Wrapped description lines for the selected pack and car, rebuilt whenever the selection
     * changes.
     */
    public static String[] carPackInfo;
    public static String[] carInfo;
    public static Image[] sceneryImages = new Image[sceneryPaths.length];
    /**
     * Held-item icons, indexed by item type minus 1.
     */
    private Image[] heldItemIcons = new Image[heldItemIconPaths.length];
    private Image firstSignImage;
    private Image fourthSignImage;
    /**
     * Frames shared by all item-effect Actors.
     */
    private Image[] itemEffectImages = new Image[itemEffectPaths.length];
    private Image uiSignImage;
    private Image menuBgImage;
    /**
     * Roadside sprite images, indexed by sprite type like roadSignAnims.
     */
    public static Image[] roadSignImages = new Image[roadSignImagePaths.length];
    private Image digitsImage;
    /**
     * Raised in steps during each loading sequence, up to 240.
     */
    public static int loadProgress;
    /**
     * Target frames per second for syncFrame. State 20 sets 12 before a race, and syncFrame
     * divides by it, so it must be nonzero by the time the race clock runs.
     */
    private long frameRate = 0L;
    /**
     * Rating kept between 1 and 6 by syncFrame: very early frames raise it and very late ones
     * lower it. State 20 starts it at 3.
     */
    private int fpsCounter;
    /**
     * While true, keyPressed gives every key to the message box and paint draws the box over the
     * current screen.
     */
    public static boolean messageShown;
    /**
     * 0 is a plain notice closed by -5, -6, -7 or 53. 1 asks whether to clear the save, and 2 asks
     * whether to buy the current car.
     */
    public static int messageType;

    /**
     * Splash counter whose value sets the flag and header y offsets.
     */
    private int attackCounter;

    /**
     * How far the splash header strip has slid in from the right, growing by 34 per paint.
     */
    private int fadeOffset;

    public Image[] pauseMenuImages = new Image[GameData.pauseMenuPaths.length];
    /**
     * The player car's frames for the current pack, filled by loadStageImages(int).
     */
    private Image[] playerCarImages = new Image[7];

    private Image moneyIconImage;

    /**
     * Label images for the car and pack screens, loaded in two groups by loadRoleImages and
     * loadStageImages().
     */
    private Image[] carScreenLabels = new Image[GameData.characterNames.length];
    private Image[] carPackAnimImages = new Image[4];

    private Image winBannerImage;
    private Image resultFrameImage;
    private Image resultDigitsImage;
    private Image smallDigitsImage;
    private Image livesSuffixImage;
    private Image livesLabelImage;
    private Image[] effectImages2 = new Image[GameData.effectNames2.length];
    private Image animImage;
    private Image[] roadItemImages = new Image[GameData.ROAD_ITEM_IMAGE_PATHS.length];
    private Image menuHighlightImage;
    private Image menuItemsImage;
    private Image modeHighlightImage;
    private Image modeButtonsImage;
    private Image headerImage;
    private Image menuBackgroundImage;
    private Image mapHeaderImage;

    private Image[] soundToggleImages = new Image[GameData.soundTogglePaths.length];
    private Image lockedStage2Image;
    private Image lockedStage3Image;
    private Image lockedStage4Image;
    private Image lockedStage5Image;
    private Image selectorImage;
    private Image mapBarImage;
    private Image mapTitleImage;
    private Image levelTitleImage;
    private Image levelRowSelectedImage;
    private Image levelRowImage;
    private Image emblemImage;
  /**
   * Main menu row from 0 to 6, wrapping both ways; row 3 is the sound toggle.
   */
  private byte selectedOptionIndex;
  /**
   * Pause menu row from 0 to 3: resume, help, sound, back to the main menu.
   */
  private int pauseMenuIndex;
  private Image chestImage;
  /**
   * Set by startShake; while it is set, paint jitters every screen except the pause menu.
   */
  public static boolean shaking;
  /**
   * Set by shakeScreen when the shake should end. paint then calls stopShake at the start of the
   * next frame.
   */
  public static boolean shakeEnding;
  public static int shakeFrame;
  public static int shakeDuration;
  /**
   * State of the generator that nextRandom advances. Unlike rng, the same starting value always
   * gives the same sequence.
   */
  public static int randomSeed;
  /**
   * Wrapped lines of the message box. drawMessageBox sizes the box from the width of the last
   * line.
   */
  public static String[] messageLines;

        /**
         * Flipped by the start screen's keys when the chosen map is locked.
         */
        private boolean isLoaded;

        /**
         * Toggle shown on the options screen. When set, loadStageImages(int) gives every car a
         * startSpeed of 80.
         */
        public static boolean fastStart;

        /**
         * Vertical offset of the help and about text: 0 or negative, moved 10 pixels per key.
         */
        private int scrollY;

        /**
         * Rival image sets, one array per rival type; drawRivals picks the array from actor.type.
         */
        private Image[] opponentImages0 = new Image[GameData.OPPONENT0_IMAGE_PATHS.length];

        private Image[] opponentImages1 = new Image[GameData.OPPONENT1_IMAGE_PATHS.length];

        private Image[] opponentImages2 = new Image[GameData.OPPONENT2_IMAGE_PATHS.length];

        private Image[] opponentImages3 = new Image[GameData.OPPONENT3_IMAGE_PATHS.length];

        private Image[] opponentImages5 = new Image[GameData.OPPONENT5_IMAGE_PATHS.length];

        private Image[] opponentImages6 = new Image[GameData.OPPONENT6_IMAGE_PATHS.length];

	/**
	 * When set during a race, only -7 does anything, and it ends the run on state 21.
	 */
	public static boolean gameOver;

	/**
	 * Set by UP or FIRE (action) and DOWN (playerAction) during a race.
	 */
	public static boolean action, playerAction;

	/**
	 * Steering input read by updatePlayer: 0 none, 1 left, 2 right. Key release resets it to 0,
	 * and a value of 3 stops the arrow keys from changing it.
	 */
	public static byte steerInput;

	/**
	 * pX and pY are copied into the player's car as chargeRate and firepower when the stat screen
	 * closes.
	 */
	private int pX;

	private int pY;

	/**
	 * Mode screen row: 0 for the normal race, 1 for the alternate race.
	 */
	private byte modeChoice;

	/**
	 * drawItemEffect draws type 2 effects only while this is 0 or more.
	 */
	private byte nitroTimerActive;

  /**
   * Chooses the second row of BOOST_STEER_BONUS for steerLeft.
   */
  public static boolean gateOpen;

  /**
   * Ticks the current steer key has been held. Below 15 steerLeft and steerRight take the smaller
   * step, and the counts 3 and 15 change the car animation.
   */
  public int steerHoldFrames;
  /**
   * Burn steps used in the current nitro charge. Levels 1 to 3 end at 32, 64 and 96 steps.
   */
  public static int nitroBurned;
  /**
   * Running totals behind computeAverageFrameTime. They are never reset in this class, so the mean
   * covers every race since the screen was built.
   */
  private long sampleCount;
  private long frameTimeSum;
  private long averageMillis;
    /**
     * Toggle shown on the options screen.
     */
    public static boolean isExiting;

    static
    {
        // Initial values set when the class loads. The frame clock starts at load time, and
        // cameraX and cameraY get the same values resetGame restores.
        frameMillis = System.currentTimeMillis();
        imageCache = new Vector();
        nitroState = 0;
        attackTimer = 0;
        cameraX = -110;
        cameraY = 40;
        // Sine of 0..90 degrees, scaled to 2^20
        int[] table = new int[91];
        // table[0] keeps the array default of 0. The values then rise to 1048575 at index 90, and
        // sin and cos mirror this one quadrant to cover the full circle.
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

    /**
     * Builds the screen without loading anything; state 1 of run() does the first load. The thread
     * is created over this object but not started here, and setting loopRunning lets run() loop
     * once it starts.
     */
    public GameScreen(MainMidlet midlet)
    {
        imageScaler = new Camera2();
        this.midlet = midlet;
        loopRunning = true;
        gameThread = new Thread(this);
        rng = new Random();
        setFullScreenMode(true);
    }

    // ================================================================
    // Static helper methods
    // ================================================================

    private static void drawImageRegion(Graphics g, Image img, int x, int y, int type)
    {
        // Draws the whole image with a transform, anchor 0 being top-left. The car screens use it
        // with TRANS_MIRROR, so the left arrow is the right arrow image flipped.
        int w = img.getWidth();
        int h = img.getHeight();
        g.drawRegion(img, 0, 0, w, h, type, x, y, 0);
    }

    /**
     * Prints the stack trace and a line tagged with context. The record store and wrapping code
     * use it to log a failure and carry on with whatever state they had reached.
     */
    private static void logError(Exception e, String context)
    {
        StringBuffer log = new StringBuffer();
        log.append("Exception: ").append(context);
        e.printStackTrace();
        System.out.println(log.toString());
        new StringBuffer(String.valueOf(e.getMessage())).append("^:").append(context).toString();
    }

    /**
     * Inclusive on both ends. randomRange(1, 5) takes the absolute value of nextInt() modulo 5,
     * giving 0 to 4, and adds 1 for 1 to 5. min equal to max always returns min.
     */
    public static int randomRange(int min, int max)
    {
        int range = max + 1 - min;
        int val = Math.abs(rng.nextInt()) % range;
        return val + min;
    }

    /**
     * Splits text into lines no wider than maxWidth, also breaking at each newlineChar. A newline
     * character is dropped, while a character that would overflow the line becomes the first
     * character of the next line. The extra newlineChar appended to the text flushes the last
     * line. So "ab^cd" gives "ab" and "cd", "ab^" gives "ab" and an empty line, and an empty text
     * gives one empty line.
     */
    private static String[] wrapText(String text, Font font, int maxWidth, char newlineChar)
    {
        Vector lines = new Vector();
        try
        {
            String remaining = text + newlineChar;
            int breakAt = 0;
            int lineStart = 0;
            for (int offset = 0; offset < remaining.length(); offset++)
            {
                char ch = remaining.charAt(offset);
                boolean isNewline = (ch == newlineChar);
                if ((ch == ' ' || ch == ',')
                        && isBasicChar(ch) || isNewline || !isBasicChar(ch))
                    breakAt = offset;
                boolean isWrapped = font.stringWidth(remaining.substring(lineStart, offset + 1)) > maxWidth;
                if (isWrapped || isNewline)
                {
                    if (isWrapped) breakAt = offset;
                    String line = remaining.substring(lineStart, breakAt);
                    lines.addElement(line);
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
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Compares the char cast to short against 255. Values from 32768 up turn negative under the
     * cast, so they count as basic too, and only chars from 255 to 32767 return false.
     */
    private static boolean isBasicChar(char c)
    {
        char control = 255;
        if ((short)c < control)
            return true;
        return false;
    }

    /**
     * Distance between two coordinates; updateRoadItems uses it for the hit box.
     */
    public static int absDifference(int a, int b)
    {
        return Math.abs(a - b);
    }

    // The race is won
    public static void markRaceWon()
    {
        raceWon = true;
    }

    // Reward for the place in racePosition, raised by half a step per difficulty row
    private static int computeRaceReward()
    {
        int slotOffset = 0;
        switch (racePosition)
        {
            case 1:
                // Integer division rounds the half step down: at racePosition 1 with difficulty 3,
                // 200 * 3 / 2 is 300, giving 500. Any racePosition outside 1..6 gives 0.
                slotOffset = 200 + 200 * difficulty / 2;
                break;
            case 2:
                slotOffset = 170 + 170 * difficulty / 2;
                break;
            case 3:
                slotOffset = 140 + 140 * difficulty / 2;
                break;
            case 4:
                slotOffset = 100 + 100 * difficulty / 2;
                break;
            case 5:
                slotOffset = 50 + 50 * difficulty / 2;
                break;
            case 6:
                slotOffset = 10 + 10 * difficulty / 2;
                break;
        }
        return slotOffset;
    }

    // Check if persistent record store has saved data
    private static boolean hasSavedGame()
    {
        // Opens "f1" without creating it, so a store that does not exist throws, is logged, and
        // counts as no save. The store is closed before the record count is tested.
        try
        {
            RecordStore store = RecordStore.openRecordStore("f1", false);
            int records = store.getNumRecords();
            store.closeRecordStore();
            if (records <= 0)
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
        // The record removed is getNextRecordID() - 1, the same record saveGame overwrites. If
        // that record no longer exists, deleteRecord throws into the catch before the store is
        // closed or the cars are cleared.
        try
        {
            hasSave = false;
            RecordStore store = RecordStore.openRecordStore("f1", false);
            if (store.getNumRecords() > 0)
            {
                int nextId = store.getNextRecordID();
                if (nextId == 1)
                    store.deleteRecord(1);
                else
                    store.deleteRecord(nextId - 1);
            }
            store.closeRecordStore();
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
    private void loadStageScenery(int stageIndex)
    {
        // In the alternate mode, each stage starts at bonus level 96 with attack state 1; otherwise
        // the bonus level is reset to 0.
        if (alternateMode)
        {
            nitroMeter = 96;
            nitroState = 1;
        }
        else
        {
            nitroMeter = 0;
        }

        switch (stageIndex)
        {
        case 0:
            // Arguments are layer, sprite type and variant. The first sprite is type 2 at a
            // literal depth of 85, and the rest come in pairs at variants 2 and 1, the 48 and 98
            // presets.
            addSprite(3, 2, 85, false);
            addSprite(2, 3, 2, false);
            addSprite(2, 3, 1, false);
            addSprite(1, 4, 2, true);
            addSprite(1, 4, 1, true);
            addSprite(2, 1, 2, false);
            addSprite(2, 1, 1, false);
            // The effects go into trackEffects, while clearSceneryLists empties both roadSigns and
            // trackEffects, so a reload starts with no leftover rows.
            for (int row = 0; row < 2; row++)
                for (int col = 0; col < 5; col++)
            {
                Effect effect = new Effect();
                effect.kind = (byte)row;
                // Each row holds five effects 40 apart, at distances 200, 160, 120, 80 and 40.
                effect.distance = 200 - col * 40;
                if (effect.kind == 0)
                {
                    effect.color = GameData.ROAD_MARK_COLORS[0];
                }
                else if (effect.kind == 1)
                {
                    // The colour row comes from the static stage, not from stageIndex, so the two
                    // must agree; state 20 passes stage - 1. Each band effect takes one of its
                    // map's first four colours at random.
                    effect.color = GameData.ROADSIDE_BAND_COLORS[stage - 1][randomRange(0, 3)];
                }
                trackEffects.addElement(effect);
            }
            // Every stage ends its setup by spawning item 2. An index outside 0..4 adds nothing at
            // all, and nitroMeter is still set.
            spawnTrackEffect(2);
            return;

        case 1:
            addSprite(3, 2, 85, false);
            addSprite(2, 1, 2, false);
            addSprite(2, 1, 1, false);
            // Map 1 uses unflipped type 5 and type 6 pairs where map 0 used flipped type 4
            // sprites.
            addSprite(1, 5, 2, false);
            addSprite(1, 5, 1, false);
            addSprite(1, 6, 2, false);
            addSprite(1, 6, 1, false);
            for (int row = 0; row < 2; row++)
                for (int col = 0; col < 5; col++)
            {
                Effect effect = new Effect();
                effect.kind = (byte)row;
                effect.distance = 200 - col * 40;
                if (effect.kind == 0)
                {
                    effect.color = GameData.ROAD_MARK_COLORS[0];
                }
                else if (effect.kind == 1)
                {
                    effect.color = GameData.ROADSIDE_BAND_COLORS[stage - 1][randomRange(0, 3)];
                }
                trackEffects.addElement(effect);
            }
            spawnTrackEffect(2);
            return;

        case 2:
            addSprite(3, 2, 85, false);
            // Map 2 sets up four sprite pairs instead of three, adding type 10 and type 11 to
            // types 1 and 9.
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
                effect.distance = 200 - col * 40;
                if (effect.kind == 0)
                {
                    effect.color = GameData.ROAD_MARK_COLORS[0];
                }
                else if (effect.kind == 1)
                {
                    effect.color = GameData.ROADSIDE_BAND_COLORS[stage - 1][randomRange(0, 3)];
                }
                trackEffects.addElement(effect);
            }
            spawnTrackEffect(2);
            return;

        case 3:
            addSprite(3, 2, 85, false);
            addSprite(1, 12, 2, false);
            addSprite(1, 12, 1, false);
            // Map 3 flips its type 13 pair, as map 0 flips type 4 and map 4 flips type 15.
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
                effect.distance = 200 - col * 40;
                if (effect.kind == 0)
                {
                    effect.color = GameData.ROAD_MARK_COLORS[0];
                }
                else if (effect.kind == 1)
                {
                    effect.color = GameData.ROADSIDE_BAND_COLORS[stage - 1][randomRange(0, 3)];
                }
                trackEffects.addElement(effect);
            }
            spawnTrackEffect(2);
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
                effect.distance = 200 - col * 40;
                if (effect.kind == 0)
                {
                    effect.color = GameData.ROAD_MARK_COLORS[0];
                }
                else if (effect.kind == 1)
                {
                    effect.color = GameData.ROADSIDE_BAND_COLORS[stage - 1][randomRange(0, 3)];
                }
                trackEffects.addElement(effect);
            }
            spawnTrackEffect(2);
            return;
        }
    }

    // Clear the effect and explosion lists
    private static void clearSceneryLists()
    {
        roadSigns.removeAllElements();
        trackEffects.removeAllElements();
    }

    // Add one random sprite from the stage's set for the given kind
    private void addRandomRoadSign(int stageIndex, int kind)
    {
        // One roll from 1 to 5 picks the sprite, so a type listed for two rolls appears twice as
        // often; on map 0 kind 0, type 1 covers rolls 1 and 2. Every sprite uses variant 0, the
        // deepest preset of 180 (185 for type 3). spawnScenery passes comboCount % 2 as kind, so
        // the kinds alternate, and a stageIndex outside 0 to 4 adds nothing.
        int action = randomRange(1, 5);

        switch (stageIndex)
        {
        case 0:
            if (kind == 0)
            {
                // Kind 0 adds sprites on layer 2 and kind 1 on layer 1, the same layer numbers
                // loadStageScenery uses for its pairs.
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

    // Creates a sprite of the given type and puts it at the front of the effect list.
    private void addSprite(int layer, int type, int variant, boolean flip) {
        // Builds a sprite from the shared animation table; roadSignAnims[type] must already be
        // loaded for the current stage, or the sprite gets no animation data.
        Actor sprite;
        (sprite = new Actor(roadSignAnims[type])).distance = engine.distance;
        // The new sprite copies engine.distance, so engine must exist before any sprite is added.
        // State 20 builds scenery only after the start handlers have created the RoadRenderer.
        sprite.frame = 0;
        // For types 1 to 16, variants 0, 1 and 2 map to depths 180, 98 and 48, except type 3,
        // which uses 185, 105 and 58.
        switch(type){
            case 1:
                switch(variant)
                {
                    case 0:
                        sprite.depth = 180;
                        break;
                    case 1:
                        sprite.depth = 98;
                        break;
                    case 2:
                        sprite.depth = 48;
                        break;
                    default:
                        // Any variant above 2 is taken as a literal depth, so callers can pass a
                        // frame count directly; variants 0 to 2 pick a preset from long to short.
                        sprite.depth = variant;
                        break;
                }
                break;
            case 2:
                switch(variant)
                {
                    case 0:
                        sprite.depth = 180;
                        break;
                    case 1:
                        sprite.depth = 98;
                        break;
                    case 2:
                        sprite.depth = 48;
                        break;
                    default:
                        sprite.depth = variant;
                        break;
                }
                break;
            case 3:
                switch(variant)
                {
                    case 0:
                        sprite.depth = 185;
                        break;
                    case 1:
                        sprite.depth = 105;
                        break;
                    case 2:
                        sprite.depth = 58;
                        break;
                    default:
                        sprite.depth = variant;
                        break;
                }
                break;
            case 4:
                switch(variant)
                {
                    case 0:
                        sprite.depth = 180;
                        break;
                    case 1:
                        sprite.depth = 98;
                        break;
                    case 2:
                        sprite.depth = 48;
                        break;
                    default:
                        sprite.depth = variant;
                        break;
                }
                break;
            case 5:
                switch(variant)
                {
                    case 0:
                        sprite.depth = 180;
                        break;
                    case 1:
                        sprite.depth = 98;
                        break;
                    case 2:
                        sprite.depth = 48;
                        break;
                    default:
                        sprite.depth = variant;
                        break;
                }
                break;
            case 6:
                switch(variant)
                {
                    case 0:
                        sprite.depth = 180;
                        break;
                    case 1:
                        sprite.depth = 98;
                        break;
                    case 2:
                        sprite.depth = 48;
                        break;
                    default:
                        sprite.depth = variant;
                        break;
                }
                break;
            case 7:
                switch(variant)
                {
                    case 0:
                        sprite.depth = 180;
                        break;
                    case 1:
                        sprite.depth = 98;
                        break;
                    case 2:
                        sprite.depth = 48;
                        break;
                    default:
                        sprite.depth = variant;
                        break;
                }
                break;
            case 8:
                switch(variant)
                {
                    case 0:
                        sprite.depth = 180;
                        break;
                    case 1:
                        sprite.depth = 98;
                        break;
                    case 2:
                        sprite.depth = 48;
                        break;
                    default:
                        sprite.depth = variant;
                        break;
                }
                break;
            case 9:
                switch(variant)
                {
                    case 0:
                        sprite.depth = 180;
                        break;
                    case 1:
                        sprite.depth = 98;
                        break;
                    case 2:
                        sprite.depth = 48;
                        break;
                    default:
                        sprite.depth = variant;
                        break;
                }
                break;
            case 10:
                switch(variant)
                {
                    case 0:
                        sprite.depth = 180;
                        break;
                    case 1:
                        sprite.depth = 98;
                        break;
                    case 2:
                        sprite.depth = 48;
                        break;
                    default:
                        sprite.depth = variant;
                        break;
                }
                break;
            case 11:
                switch(variant)
                {
                    case 0:
                        sprite.depth = 180;
                        break;
                    case 1:
                        sprite.depth = 98;
                        break;
                    case 2:
                        sprite.depth = 48;
                        break;
                    default:
                        sprite.depth = variant;
                        break;
                }
                break;
            case 12:
                switch(variant)
                {
                    case 0:
                        sprite.depth = 180;
                        break;
                    case 1:
                        sprite.depth = 98;
                        break;
                    case 2:
                        sprite.depth = 48;
                        break;
                    default:
                        sprite.depth = variant;
                        break;
                }
                break;
            case 13:
                switch(variant)
                {
                    case 0:
                        sprite.depth = 180;
                        break;
                    case 1:
                        sprite.depth = 98;
                        break;
                    case 2:
                        sprite.depth = 48;
                        break;
                    default:
                        sprite.depth = variant;
                        break;
                }
                break;
            case 14:
                switch(variant)
                {
                    case 0:
                        sprite.depth = 180;
                        break;
                    case 1:
                        sprite.depth = 98;
                        break;
                    case 2:
                        sprite.depth = 48;
                        break;
                    default:
                        sprite.depth = variant;
                        break;
                }
                break;
            case 15:
                switch(variant)
                {
                    case 0:
                        sprite.depth = 180;
                        break;
                    case 1:
                        sprite.depth = 98;
                        break;
                    case 2:
                        sprite.depth = 48;
                        break;
                    default:
                        sprite.depth = variant;
                        break;
                }
                break;
            case 16:
                switch(variant)
                {
                    case 0:
                        sprite.depth = 180;
                        break;
                    case 1:
                        sprite.depth = 98;
                        break;
                    case 2:
                        sprite.depth = 48;
                        break;
                    default:
                        sprite.depth = variant;
                        break;
                }
                break;
            default:
                break;
        }
        // Type 0 and types above 16 keep whatever depth the Actor constructor gave.
        sprite.type = type;
        sprite.flip = flip;
        sprite.state = 0;
        sprite.layer = layer;
        if(roadSigns.size() != 0)
        {
            // Inserting at index 0 puts the newest sprite first, so later passes over roadSigns
            // meet it before older ones; the empty check only picks addElement for the first sprite
            // and has the same result.
            roadSigns.insertElementAt(sprite, 0);
            return;
        }
        roadSigns.addElement(sprite);
    }

    /**
     * Key entry point. An open message box takes every key and the screen under it sees none.
     * Otherwise the key goes to the handler for screenState. Both race states share handleRaceKey,
     * state 11 ignores keys, and states with no case, such as the loading states 1 and 20, drop
     * them.
     */
    public final void keyPressed(int key)
    {
        if (messageShown)
        {
            // A type 0 notice closes on -7, -6, -5 or 53, the 5 key.
            switch(messageType)
            {
            case 0:
                switch(key)
                {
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

                // On a type 1 prompt, -6 wipes the save record before closing and -7 only closes.
                // Either way the menu stays where it was, so New game must be chosen again.
                case -6:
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
                    // money and refills the car's lives to its default count. The balance is
                    // not checked here, so it can go negative if the caller has not checked it.
                    money -= CAR_PRICES[playerIndex];
                    cars[playerIndex].lives = CAR_LIVES[playerIndex];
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
        switch(screenState)
        {
        // Any key on the splash releases its images and opens the main menu.
        case 4:
            returnToMenu();
            return;

        case 5:
            handleMainMenuKey(key);
            return;

        case 7:
            handleHelpKey(key);
            return;

        case 8:
            handleAboutKey(key);
            return;

        case 9:
            handleRaceKey(key);
            return;

        case 10:
            handleRaceKey(key);
            return;

        case 11:
            return;

        case 12:
            handleSoundKey(key);
            return;

        case 13:
            handlePauseMenuKey(key);
            return;

        case 14:
            handlePausedKey(key);
            return;

        case 15:
            handleCarPackKey(key);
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
            handleStatUpgradeKey(key);
            return;

        case 21:
            handleStartKey(key);
            return;

        case 22:
            handleTutorialTipKey(key);
            return;

        case 23:
        case 24:
            handleExitKey(key);
            break;

        case 26:
            handleModeKey(key);
            return;

        default:
            break;
        }
    }

    /**
     * Puts race state back to its start values. engine and cars[playerIndex] must exist. It runs
     * when a race starts from the start screen, when a result is accepted, when the stat screen
     * closes and every 450 ticks of the tutorial. raceTimeMillis is not touched here; only state
     * 20 zeroes it.
     */
    private void resetGame()
    {
        engine.started = false;
        bgScrollX = 40;
        sceneryScrollX = 0;
        bonus = 0;
        countdown = 5;
        playerSpeed = 0;
        effectFrameIndex = 0;
        mode = 0;
        raceSeconds = 0;
        raceMinutes = 0;
        frameCount = 0;
        loadProgress2 = 0;
        // The alternate mode starts with nitroMeter at 96 and nitroState at 1; the other mode
        // starts both at zero.
        if(alternateMode)
        {
            nitroMeter = 96;
            nitroState = 1;
        } else
        {
            nitroMeter = 0;
            nitroState = 0;
        }
        animY = -105;
        racePosition = 0;
        nitroLevel = 0;
        coinStep = 0;
        comboCount = 0;
        lapCount = 0;
        accelerating = false;
        paused = false;
        firstDraw = true;
        raceLost = false;
        raceWon = false;
        cameraX = -110;
        cameraY = 40;
        // For cars with index above 1, every call here takes one life. drawCarScreen shows 99 for
        // cars 0 and 1 in place of a count.
        if(playerIndex > 1)
        {
            cars[playerIndex].lives--;
        }
        engine.distance = 0;
        cars[playerIndex].hidden = false;
        cars[playerIndex].setAnimation(0);
        cars[playerIndex].frame = 0;
        cars[playerIndex].tick = 0;
        // 292 is the same start row that configureCar gives every car.
        cars[playerIndex].screenY = 292;
        // Every per-race list is emptied, so no enemies, roadItems or roadSigns carry over into the
        // next race. The lists must already exist, which the loading state (screenState 1) makes
        // sure of.
        actionQueue.removeAllElements();
        animations.removeAllElements();
        heldItems.removeAllElements();
        trackEffects.removeAllElements();
        roadItems.removeAllElements();
        roadSigns.removeAllElements();
        enemies.removeAllElements();
    }

    /**
     * Reads the record in the order saveGame wrote it: money, car pack, save flag, five ints for
     * each of the 7 cars, then the 15 unlock flags. carPack is read before the cars because
     * loadCarSprites creates the Actors the per-car reads fill in.
     */
    private void loadGame()
    {
        Object unusedA = null;
        try
        {
            // Opened with create set, so a store that does not exist is created empty. The
            // following getRecord then throws into the catch before any field changes.
            RecordStore store = RecordStore.openRecordStore("f1", true);
            Object unusedB = null;
            byte[] record;
            // getNextRecordID() - 1 is the record saveGame writes to. A next id of 1 means the
            // store has never held a record, so getRecord(1) fails into the catch.
            if(store.getNextRecordID() == 1)
            {
                record = store.getRecord(1);
            } else
            {
                record = store.getRecord(store.getNextRecordID() - 1);
            }
            ByteArrayInputStream stream = new ByteArrayInputStream(record);
            DataInputStream dataIn;
            money = (dataIn = new DataInputStream(stream)).readInt();
            carPack = dataIn.readInt();
            loadCarSprites();
            hasSave = dataIn.readBoolean();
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
                    unlocked[i][k] = dataIn.readBoolean();
                }
            }
            // The store and stream are closed only when every read succeeds. A failure part-way
            // leaves the store open and the fields read so far already overwritten.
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
            // Rewrites record 1 when any record exists and adds one otherwise, so the store keeps
            // one record as long as that record has id 1.
            RecordStore store = RecordStore.openRecordStore(dataFolder, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(stream);
            dataOut.writeByte(Calendar.getInstance().get(5));
            byte[] data = stream.toByteArray();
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

    /**
     * Writes the fields in the order loadGame reads them. hasSave is set before writing, so the
     * stored flag is always true. An existing newest record is overwritten rather than a new one
     * added.
     */
    private static void saveGame()
    {
        try
        {
            hasSave = true;
            RecordStore store = RecordStore.openRecordStore("f1", true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dataOut;
            (dataOut = new DataOutputStream(stream)).writeInt(money);
            dataOut.writeInt(carPack);
            dataOut.writeBoolean(hasSave);
            // All 7 cars are written, so every cars slot must be non-null. Otherwise the write
            // throws and nothing reaches the store.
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
            dataOut.close();
            byte[] data = stream.toByteArray();
            if(store.getNumRecords() > 0)
            {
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

    /**
     * Game loop. Each pass does the work for screenState, then repaints and waits for paint to
     * finish, and sleeps so a pass lasts at least 60 ms. The loading states 1, 20 and 27 do all
     * their work in one pass and then change state, with the MIDlet's loading display up
     * meanwhile.
     */
    public final void run()
    {
        while(loopRunning)
        {
            long currentTimeMillis = System.currentTimeMillis();
            switch(screenState)
            {
            // First boot load. It creates the shared lists, loads menu and selection art, builds
            // the actors and music player, opens map 0, then moves to the splash (state 4).
            case 1:
                midlet.showLoading();
                enemies = new Vector();
                roadItems = new Vector();
                animations = new Vector();
                heldItems = new Vector();
                trackEffects = new Vector();
                roadSigns = new Vector();
                actionQueue = new Vector();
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
                // Both description lists start at entry 0, matching the initial carPack and
                // playerIndex of 0.
                carPackInfo = wrapText(DESCRIPTIONS[0], smallFont, 180, '^');
                carInfo = wrapText(CAR_DESCRIPTIONS[0], smallFont, 180, '^');
                loadProgress = 190;
                carPackActor = new Actor(Animation.load("/XR.anim"));
                carPackActor.setAnimation(0);
                carPackActor.loop = true;
                loadProgress = 210;
                boss = new Actor(Animation.load("/c_piao.anim"));
                activeMenu = new Actor(effectAnim);
                activeMenu.setAnimation(17);
                musicPlayer = new Camera();
                musicPlayer.setOffset(0, -1);
                musicIndex = 0;
                // Map 0 is open at all three difficulties; a later loadGame overwrites the whole
                // table.
                unlocked = new boolean[5][3];
                for(int i = 0; i < 3; i++)
                {
                    unlocked[0][i] = true;
                }
                loadProgress = 240;
                midlet.showGame();
                if (!musicMuted) {
                    playMusic(musicIndex);
                }
                screenState = 4;
                break;

            // Alternate race tick. Once the race is won or lost it stops updating and leaves the
            // popup and keys to paint and handleRaceKey.
            case 9:
                if(raceWon || raceLost) { break; }
                // Any exception in the tick is printed and the loop goes on to repaint, so one bad
                // tick does not stop run().
                try {
                    updateTimer();
                    engine.update();
                    if(engine.started && cars[playerIndex] != null)
                    {
                        // Accelerating ends when the speed drops to 20 or less, reaches the car's
                        // top of 240 minus its size, or a boost is active. For example, a car with
                        // size 40 stops accelerating at 200.
                        if(cars[playerIndex].speed <= 20 || cars[playerIndex].speed >= 240 - cars[playerIndex].size || boosting)
                        {
                            accelerating = false;
                        }
                        spawnScenery();
                        // In the tutorial the car accelerates on its own once the countdown is
                        // over, and the alternate hint checks run.
                        if(tutorialOn && countdown == 0)
                        {
                            accelerating = true;
                            updateAlternateTutorialSteps();
                        }
                        updatePlayer();
                        updateRivals();
                        sortRoadSigns();
                        updateEdgesAndNitroCharge();
                        scrollBackground();
                        if(!tutorialOn)
                        {
                            checkRaceLost();
                        }
                        // frameCount steps by 2, so this matches every 450 ticks. A pending code
                        // 12 then opens the closing tip.
                        if(tutorialOn && countdown == 0 && frameCount % 900 == 0)
                        {
                            for(int i = 0; i < pendingHints.size(); i++)
                            {
                                String s;
                                if((s = (String)pendingHints.elementAt(i)).equals(String.valueOf(12)))
                                {
                                    altHintIndex = 12;
                                    screenState = 22;
                                }
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    Throwable ex = e;
                    e.printStackTrace();
                    System.out.println(new StringBuffer("Logic").append(ex.toString()).toString());
                }
                break;

            // Normal race tick. It adds road items, hazard rolls and effect tracking to what state
            // 9 does, and the tutorial steps run even before the engine starts. There is no try
            // block here, so an exception propagates out of run().
            case 10:
                if(raceWon || raceLost) { break; }
                updateTimer();
                engine.update();
                // A hidden player car stops these updates, while the timer and engine above still
                // advance.
                if(engine.started && !cars[playerIndex].hidden)
                {
                    if(cars[playerIndex].speed <= 20 || cars[playerIndex].speed >= 240 - cars[playerIndex].size || boosting)
                    {
                        accelerating = false;
                    }
                    spawnScenery();
                    spawnRoadItemsAndAttacks();
                    updateRoadItems();
                    syncProjectiles();
                    updatePlayer();
                    updateRivals();
                    sortRoadSigns();
                    updateEdgesAndNitroCharge();
                }
                if(tutorialOn && countdown == 0)
                {
                    accelerating = true;
                    updateTutorialSteps();
                }
                scrollBackground();
                if(!tutorialOn)
                {
                    checkRaceLost();
                }
                break;

            // The pause menu only sleeps an extra 100 ms per pass, so nothing in the race moves.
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

            // On the car and map screens animFrame2 flips between 0 and 1 every second pass.
            case 16:
            case 17:
                animFrame++;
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

            // Drives the delay that gates the stat screen's keys.
            case 19:
                frameCount++;
                if(frameCount % 10 == 0)
                {
                    loadProgress2++;
                }
                break;

            // Race load. It frees menu and selection art, loads the effect, item, sign, HUD and
            // rival assets for the chosen map, builds the scenery and five rivals, and then enters
            // state 9 or 10.
            case 20:
                midlet.showLoading();
                releaseMainImages();
                releaseRoleImages();
                loadProgress = 30;
                releaseStageImages();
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
                // frameRate is set here before the race, so syncFrame has a nonzero rate to divide
                // by; the race clock also starts from 0.
                fpsCounter = 3;
                frameRate = 12L;
                raceTimeMillis = 0;
                frameMillis = 0L;
                loadProgress = 80;
                for(int i = 0; i < itemEffectImages.length; i++)
                {
                    itemEffectImages[i] = loadImage(itemEffectPaths[i]);
                }
                for(int i = 0; i < heldItemIcons.length; i++)
                {
                    heldItemIcons[i] = loadImage(heldItemIconPaths[i]);
                }
                effectAnim = Animation.load("/texiao.anim");
                loadProgress = 90;
                itemAnim = Animation.load("/daoju.anim");
                for(int i = 0; i < roadItemImages.length; i++)
                {
                    roadItemImages[i] = loadImage(GameData.ROAD_ITEM_IMAGE_PATHS[i]);
                }
                loadProgress = 110;
                roadSignImages[1] = loadImage(roadSignImagePaths[1]);
                roadSignAnims[1] = Animation.load(roadSignAnimPaths[1]);
                // Every stage starts with a type 2 sprite, so its image and animation load too.
                roadSignImages[2] = loadImage(roadSignImagePaths[2]);
                roadSignAnims[2] = Animation.load(roadSignAnimPaths[2]);
                // stage counts from 1, so stage 1 maps to case 0. Each stage loads only
                // the actor image and animation slots it uses, and other slots stay null;
                // addSprite with an unloaded type would have no animation data.
                switch(stage - 1)
                {
                case 0:
                    roadSignImages[3] = loadImage(roadSignImagePaths[3]);
                    roadSignImages[4] = loadImage(roadSignImagePaths[4]);
                    roadSignImages[8] = loadImage(roadSignImagePaths[8]);
                    roadSignImages[10] = loadImage(roadSignImagePaths[10]);
                    roadSignAnims[3] = Animation.load(roadSignAnimPaths[3]);
                    roadSignAnims[4] = Animation.load(roadSignAnimPaths[4]);
                    roadSignAnims[8] = Animation.load(roadSignAnimPaths[8]);
                    roadSignAnims[10] = Animation.load(roadSignAnimPaths[10]);
                    break;
                case 1:
                    roadSignImages[5] = loadImage(roadSignImagePaths[5]);
                    roadSignImages[6] = loadImage(roadSignImagePaths[6]);
                    roadSignImages[7] = loadImage(roadSignImagePaths[7]);
                    roadSignImages[14] = loadImage(roadSignImagePaths[14]);
                    roadSignAnims[5] = Animation.load(roadSignAnimPaths[5]);
                    roadSignAnims[6] = Animation.load(roadSignAnimPaths[6]);
                    roadSignAnims[7] = Animation.load(roadSignAnimPaths[7]);
                    roadSignAnims[14] = Animation.load(roadSignAnimPaths[14]);
                    break;
                case 2:
                    roadSignImages[8] = loadImage(roadSignImagePaths[8]);
                    roadSignImages[9] = loadImage(roadSignImagePaths[9]);
                    roadSignImages[10] = loadImage(roadSignImagePaths[10]);
                    roadSignImages[11] = loadImage(roadSignImagePaths[11]);
                    roadSignAnims[8] = Animation.load(roadSignAnimPaths[8]);
                    roadSignAnims[9] = Animation.load(roadSignAnimPaths[9]);
                    roadSignAnims[10] = Animation.load(roadSignAnimPaths[10]);
                    roadSignAnims[11] = Animation.load(roadSignAnimPaths[11]);
                    break;
                case 3:
                    roadSignImages[5] = loadImage(roadSignImagePaths[5]);
                    roadSignImages[7] = loadImage(roadSignImagePaths[7]);
                    roadSignImages[12] = loadImage(roadSignImagePaths[12]);
                    roadSignImages[13] = loadImage(roadSignImagePaths[13]);
                    roadSignAnims[5] = Animation.load(roadSignAnimPaths[5]);
                    roadSignAnims[7] = Animation.load(roadSignAnimPaths[7]);
                    roadSignAnims[12] = Animation.load(roadSignAnimPaths[12]);
                    roadSignAnims[13] = Animation.load(roadSignAnimPaths[13]);
                    break;
                case 4:
                    roadSignImages[14] = loadImage(roadSignImagePaths[14]);
                    roadSignImages[15] = loadImage(roadSignImagePaths[15]);
                    roadSignImages[16] = loadImage(roadSignImagePaths[16]);
                    roadSignAnims[14] = Animation.load(roadSignAnimPaths[14]);
                    roadSignAnims[15] = Animation.load(roadSignAnimPaths[15]);
                    roadSignAnims[16] = Animation.load(roadSignAnimPaths[16]);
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
                // Loads the rival images and the enemyTypes animations that spawnRival needs
                // below. It also sets nitroMeter and nitroState for the mode.
                loadRivalImages();
                loadProgress = 200;
                for(int i = 0; i < hudImages.length; i++)
                {
                    hudImages[i] = loadImage(hudPaths[i]);
                }
                // Builds the starting sprites and effect rows for the map; this needs
                // roadSignAnims and engine, both set up by this point.
                loadStageScenery(stage - 1);
                // Both branches spawn the same five rivals.
                if(alternateMode)
                {
                    for(int i = 0; i < 5; i++)
                    {
                        spawnRival(i);
                    }
                } else
                {
                    for(int i = 0; i < 5; i++)
                    {
                        spawnRival(i);
                    }
                }
                loadProgress = 240;
                // The alternateMode flag picks the race mode: state 9 or state 10.
                if(alternateMode)
                {
                    screenState = 9;
                } else
                {
                    screenState = 10;
                }
                repaint();
                midlet.showGame();
                if (!musicMuted) playMusic(musicIndex);
                break;

            // Counts passes while a tutorial tip is shown.
            case 22:
                fadeTimer++;
                break;

            // Leaving a race for the main menu. It resets the race, drops menu and race art,
            // reloads the menu and selection sets, then opens state 5.
            case 27:
                midlet.showLoading();
                resetGame();
                loadProgress = 40;
                releaseMenuImages();
                releaseRaceImages();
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
            // Every pass repaints, loading ones included. serviceRepaints returns only after paint
            // has run, so paint never overlaps the next update; key events can still arrive in
            // between.
            repaint();
            serviceRepaints();
            long elapsed;
            // A pass that took 25 ms sleeps 35 more, which caps the loop at about 16 passes per
            // second. A pass over 60 ms only yields.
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

    /**
     * Frees the two splash images; leaving the splash through returnToMenu calls this.
     */
    private void releaseSplash() {
        releaseImage(firstSignImage);
        firstSignImage = null;
        releaseImage(fourthSignImage);
        fourthSignImage = null;
    }

    /**
     * Loads title, menu and mode-screen art and rebuilds flagActor marked as ended. A path already
     * in imageCache comes back as the same Image object.
     */
    private void loadMainImages() {
        menuBackgroundImage = loadImage("/Image/UI/Main.png");
        cursorImage = loadImage("/Image/UI/shouzhi.png");
        animImage = loadImage("/Image/UI/qi.png");
        flagActor = new Actor(Animation.load("/Image/UI/qi.anim"));
        flagActor.setAnimation(0);
        flagActor.animationEnded = true;
        headerImage = loadImage("/Image/UI/biaoti.png");
        for (int i = 0; i < soundToggleImages.length; i++) {
            soundToggleImages[i] = loadImage(GameData.soundTogglePaths[i]);
        }
        emblemImage = loadImage("/Image/UI/MainIcon.png");
        menuItemsImage = loadImage("/Image/UI/cover/z04.png");
        menuHighlightImage = loadImage("/Image/UI/cover/z03.png");
        modeHighlightImage = loadImage(GameData.buttonNames[0]);
        modeButtonsImage = loadImage(GameData.buttonNames[1]);
    }

    /**
     * Frees most of loadMainImages. menuBackgroundImage, cursorImage and soundToggleImages stay,
     * and releaseMenuImages frees those.
     */
    private void releaseMainImages() {
        releaseImage(animImage);
        animImage = null;
        flagActor = null;
        releaseImage(headerImage);
        headerImage = null;
        releaseImage(emblemImage);
        emblemImage = null;
        releaseImage(menuItemsImage);
        menuItemsImage = null;
        releaseImage(menuHighlightImage);
        menuHighlightImage = null;
        releaseImage(modeHighlightImage);
        modeHighlightImage = null;
        releaseImage(modeButtonsImage);
        modeButtonsImage = null;
    }

    /**
     * Loads the pack screen labels 1, 2 and 5 to 8; loadStageImages() loads label slots 0, 3, 4
     * and 9.
     */
    private void loadRoleImages() {
        carScreenLabels[1] = loadImage(GameData.characterNames[1]);
        carScreenLabels[2] = loadImage(GameData.characterNames[2]);
        carScreenLabels[6] = loadImage(GameData.characterNames[6]);
        carScreenLabels[5] = loadImage(GameData.characterNames[5]);
        carScreenLabels[8] = loadImage(GameData.characterNames[8]);
        carScreenLabels[7] = loadImage(GameData.characterNames[7]);
        // The arrow slots share the same Image objects as carScreenLabels 5 to 8, so releasing
        // both lists passes each image to releaseImage twice.
        carPackAnimImages[0] = carScreenLabels[6];
        carPackAnimImages[1] = carScreenLabels[5];
        carPackAnimImages[2] = carScreenLabels[8];
        carPackAnimImages[3] = carScreenLabels[7];
    }

    /**
     * Clears every slot loadRoleImages filled and then the four aliases in carPackAnimImages.
     */
    private void releaseRoleImages() {
        releaseImage(carScreenLabels[1]);
        carScreenLabels[1] = null;
        releaseImage(carScreenLabels[2]);
        carScreenLabels[2] = null;
        releaseImage(carScreenLabels[6]);
        carScreenLabels[6] = null;
        releaseImage(carScreenLabels[5]);
        carScreenLabels[5] = null;
        releaseImage(carScreenLabels[8]);
        carScreenLabels[8] = null;
        releaseImage(carScreenLabels[7]);
        carScreenLabels[7] = null;
        releaseImage(carPackAnimImages[0]);
        carPackAnimImages[0] = null;
        releaseImage(carPackAnimImages[1]);
        carPackAnimImages[1] = null;
        releaseImage(carPackAnimImages[2]);
        carPackAnimImages[2] = null;
        releaseImage(carPackAnimImages[3]);
        carPackAnimImages[3] = null;
    }

    /**
     * Loads map, level and car selection art. This no-argument overload is separate from
     * loadStageImages(int), which configures a car and loads its race frames.
     */
    private void loadStageImages() {
        trackLabelImage = loadImage("/saidao.png");
        for (int i = 0; i < stageLabelImages.length; i++) {
            stageLabelImages[i] = loadImage(GameData.stageLabelPaths[i]);
        }
        mapHeaderImage = loadImage("/UI_1.png");
        lockedStage2Image = loadImage("/UI_06.png");
        lockedStage3Image = loadImage("/UI_04.png");
        lockedStage4Image = loadImage("/UI_05.png");
        lockedStage5Image = loadImage("/UI_02.png");
        selectorImage = loadImage("/UI_09.png");
        mapBarImage = loadImage("/tiao.png");
        mapTitleImage = loadImage("/xzmdd.png");
        levelTitleImage = loadImage("/xztzrw.png");
        levelRowSelectedImage = loadImage("/renwu_1.png");
        levelRowImage = loadImage("/renwu_2.png");
        for (int i = 0; i < carPictureImages.length; i++) {
            carPictureImages[i] = loadImage(GameData.carPicturePaths[i]);
        }
        carPlatformImage = loadImage("/Image/dipan.png");
        arrowImage = loadImage("/Image/jiantou.png");
        moneyIconImage = loadImage("/Image/jb.png");
        carScreenLabels[0] = loadImage(GameData.characterNames[0]);
        carScreenLabels[3] = loadImage(GameData.characterNames[3]);
        carScreenLabels[4] = loadImage(GameData.characterNames[4]);
        carScreenLabels[9] = loadImage(GameData.characterNames[9]);
        smallDigitsImage = loadImage("/uizi.png");
        livesSuffixImage = loadImage("/ci.png");
        livesLabelImage = loadImage("/sy.png");
    }

    /**
     * Releases everything loadStageImages() loads, plus the carPackAnimImages aliases.
     */
    private void releaseStageImages() {
        releaseImage(trackLabelImage);
        trackLabelImage = null;
        for (int i = 0; i < stageLabelImages.length; i++) {
            releaseImage(stageLabelImages[i]);
            stageLabelImages[i] = null;
        }
        releaseImage(mapHeaderImage);
        mapHeaderImage = null;
        releaseImage(lockedStage2Image);
        lockedStage2Image = null;
        releaseImage(lockedStage3Image);
        lockedStage3Image = null;
        releaseImage(lockedStage4Image);
        lockedStage4Image = null;
        releaseImage(lockedStage5Image);
        lockedStage5Image = null;
        releaseImage(selectorImage);
        selectorImage = null;
        releaseImage(mapBarImage);
        mapBarImage = null;
        releaseImage(mapTitleImage);
        mapTitleImage = null;
        releaseImage(levelTitleImage);
        levelTitleImage = null;
        releaseImage(levelRowSelectedImage);
        levelRowSelectedImage = null;
        releaseImage(levelRowImage);
        levelRowImage = null;
        for (int i = 0; i < carPictureImages.length; i++) {
            releaseImage(carPictureImages[i]);
            carPictureImages[i] = null;
        }
        releaseImage(carPlatformImage);
        carPlatformImage = null;
        releaseImage(arrowImage);
        arrowImage = null;
        releaseImage(moneyIconImage);
        moneyIconImage = null;
        releaseImage(carScreenLabels[0]);
        carScreenLabels[0] = null;
        releaseImage(carScreenLabels[3]);
        carScreenLabels[3] = null;
        releaseImage(carScreenLabels[4]);
        carScreenLabels[4] = null;
        releaseImage(carScreenLabels[9]);
        carScreenLabels[9] = null;
        for (int i = 0; i < carPackAnimImages.length; i++) {
            releaseImage(carPackAnimImages[i]);
            carPackAnimImages[i] = null;
        }
        releaseImage(smallDigitsImage);
        smallDigitsImage = null;
        releaseImage(livesSuffixImage);
        livesSuffixImage = null;
        releaseImage(livesLabelImage);
        livesLabelImage = null;
    }

    /**
     * Loads only part of the main screen set; releaseMenuImages also releases menuItemsImage, which
     * is loaded by loadMainImages.
     */
    private void loadMenuImages() {
        menuBackgroundImage = loadImage("/Image/UI/Main.png");
        menuHighlightImage = loadImage("/Image/UI/cover/z03.png");
        emblemImage = loadImage("/Image/UI/MainIcon.png");
        cursorImage = loadImage("/Image/UI/shouzhi.png");
        pauseMenuImages[0] = loadImage(GameData.pauseMenuPaths[0]);
        pauseMenuImages[1] = loadImage(GameData.pauseMenuPaths[1]);
        for (int i = 0; i < soundToggleImages.length; i++) {
            soundToggleImages[i] = loadImage(GameData.soundTogglePaths[i]);
        }
    }

    /**
     * Undoes loadMenuImages, including menuItemsImage. It runs when the pause menu closes back
     * into the race.
     */
    private void releaseMenuImages() {
        releaseImage(menuBackgroundImage);
        menuBackgroundImage = null;
        releaseImage(menuHighlightImage);
        menuHighlightImage = null;
        releaseImage(menuItemsImage);
        menuItemsImage = null;
        releaseImage(emblemImage);
        emblemImage = null;
        releaseImage(cursorImage);
        cursorImage = null;
        releaseImage(pauseMenuImages[0]);
        pauseMenuImages[0] = null;
        releaseImage(pauseMenuImages[1]);
        pauseMenuImages[1] = null;
        for (int i = 0; i < soundToggleImages.length; i++) {
            releaseImage(soundToggleImages[i]);
            soundToggleImages[i] = null;
        }
    }

    /**
     * Loads the win and lose banners and the result panel art. checkRaceLost calls it when a race
     * ends in a loss, and handleRaceKey calls it again after a result is accepted.
     */
    public final void loadResultImages() {
        winBannerImage = loadImage(GameData.resultImagePaths[1]);
        loseImage = loadImage(GameData.resultImagePaths[2]);
        resultFrameImage = loadImage("/kuang02.png");
        resultPanelImage = loadImage("/cj.png");
        resultLabelsImage = loadImage("/cj01.png");
        resultDigitsImage = loadImage("/chengjizi.png");
    }

    /**
     * Background of the exit screens 23 and 24, freed by releaseLogoImage.
     */
    private static void loadLogoImage() {
        confirmBg = loadImage("/logo/last.png");
    }

    private static void releaseLogoImage() {
        releaseImage(confirmBg);
        confirmBg = null;
    }

    /**
     * Frees race art and empties the scenery and rival lists. Cloud images 0 and 2 and
     * roadSignAnims[0] survive, since both loops start at 1 and the cloud loop skips 2.
     */
    private void releaseRaceImages() {
        for (int i = 0; i < roadItemImages.length; i++) {
            releaseImage(roadItemImages[i]);
            roadItemImages[i] = null;
        }
        for (int i = 0; i < effectImages2.length; i++) {
            releaseImage(effectImages2[i]);
            effectImages2[i] = null;
        }
        effectAnim = null;
        itemAnim = null;
        for (int i = 1; i < GameData.cloudPaths.length; i++) {
            if (i != 2) {
                releaseImage(cloudImages[i]);
                cloudImages[i] = null;
            }
        }
        for (int i = 1; i < GameData.roadSignAnimPaths.length; i++) {
            roadSignAnims[i] = null;
        }
        for (int i = 0; i < playerCarImages.length; i++) {
            releaseImage(playerCarImages[i]);
            playerCarImages[i] = null;
        }
        releaseImage(gaugeFillImage);
        gaugeFillImage = null;
        releaseImage(gaugeFrameImage);
        gaugeFrameImage = null;
        for (int i = 0; i < GameData.levelMarkPaths.length; i++) {
            releaseImage(hudImages[i]);
            hudImages[i] = null;
        }
        releaseImage(speedometerImage);
        speedometerImage = null;
        releaseImage(kmhImage);
        kmhImage = null;
        releaseImage(kmhDigitsImage);
        kmhDigitsImage = null;
        releaseImage(timeDigitsImage);
        timeDigitsImage = null;
        releaseImage(timeImage);
        timeImage = null;
        releaseImage(lapDigitsImage);
        lapDigitsImage = null;
        releaseImage(lapImage);
        lapImage = null;
        releaseImage(winBannerImage);
        winBannerImage = null;
        releaseImage(loseImage);
        loseImage = null;
        releaseImage(digitsImage);
        digitsImage = null;
        releaseImage(rankImage);
        rankImage = null;
        releaseImage(resultFrameImage);
        resultFrameImage = null;
        releaseImage(resultPanelImage);
        resultPanelImage = null;
        releaseImage(resultLabelsImage);
        resultLabelsImage = null;
        releaseImage(resultDigitsImage);
        resultDigitsImage = null;
        for (int i = 0; i < heldItemIcons.length; i++) {
            releaseImage(heldItemIcons[i]);
            heldItemIcons[i] = null;
        }
        for (int i = 0; i < hudImages.length; i++) {
            releaseImage(hudImages[i]);
            hudImages[i] = null;
        }
        releaseRivalImages();
        clearSceneryLists();
        enemies.removeAllElements();
    }

    // Drops the cache entries that hold the given image.
    private static void releaseImage(Image image) {
        // Walks imageCache as a list of CachedImage entries and clears each whose image equals the
        // argument. Removing an element shifts the later ones down, so the entry right after a
        // removed one is skipped by this index loop. A null argument fails on equals only if an
        // entry's image is itself null.
        for (int i = 0; i < imageCache.size(); i++) {
            CachedImage cached;
            if ((cached = (CachedImage) imageCache.elementAt(i)).image.equals(image)) {
                cached.image = null;
                imageCache.removeElement(cached);
            }
        }
    }

    /**
     * Reads a bundled resource byte by byte into memory for imageScaler. For a resource that does
     * not exist, getResourceAsStream gives null, the first read throws into the catch, and the
     * method returns null.
     */
    private byte[] readResourceBytes(String path) {
        byte[] result = (byte[]) null;
        InputStream resourceAsStream = getClass().getResourceAsStream(path);
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int i = 0;
            int read;
            while ((read = resourceAsStream.read()) != -1) {
                stream.write(read);
            }
            return stream.toByteArray();
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Turns an action code into a queued effect Actor copied from effectAnim. Codes 0 and 2 do
     * nothing. Codes 1, 5 and 6 act only when racePosition is above 1. Code 4 acts only while
     * nitroState is 1 and moves it to 2. Codes 7, 8 and 9 end the fight and set mode to 2.
     */
    private void queueAction(int action) {
        switch (action) {
            case 0:
                return;
            case 1:
                if (racePosition > 1) {
                    Actor actor = new Actor(effectAnim);
                    // A freshly built Actor is checked for done before it is set, so this branch
                    // depends on the copy constructor leaving done false. It also needs at least
                    // one enemy, since getCarAhead is read only inside.
                    if (enemies.size() != 0 && !actor.visible) {
                        actor.screenY = getCarAhead().screenY;
                        actor.screenX = getCarAhead().screenX;
                        // queueAction cases 5 and 6 and drawItemEffect use the same 228 and 208
                        // screenY thresholds, so the animation picked here is the one
                        // drawItemEffect keeps picking while the effect plays.
                        if (getCarAhead().screenY > 228) {
                            actor.setAnimation(10);
                        } else if (getCarAhead().screenY > 208) {
                            actor.setAnimation(11);
                        } else {
                            actor.setAnimation(12);
                        }
                    }
                    actor.type = 1;
                    actor.visible = true;
                    actionQueue.addElement(actor);
                    return;
                }
                break;
            case 2:
                return;
            case 3:
                {
                    Actor actor;
                    (actor = new Actor(effectAnim)).setAnimation(0);
                    actor.type = 3;
                    actor.visible = true;
                    actionQueue.addElement(actor);
                    return;
                }
            case 4:
                if (nitroState == 1) {
                    nitroState = 2;
                    accelerating = true;
                    // Firepower 10 gives 96 * (5 + 0 - 1) = 384 shake frames, and firepower 50
                    // gives 96 * (5 + 2 - 1) = 576. updatePlayer uses the same 5 + (firepower +
                    // 10) / 30 - 1 as its burn interval.
                    startShake(96 * (5 + (cars[playerIndex].firepower + 10) / 30 - 1));
                    return;
                }
                break;
            case 5:
                if (racePosition > 1) {
                    Actor actor = new Actor(effectAnim);
                    // A target more than 600 ahead is pulled back to 600 ahead, and its screenY is
                    // set to 248 minus a tenth of the gap, 188 at a gap of 600.
                    if (getCarAhead().distance > engine.distance + 600) {
                        getCarAhead().distance = engine.distance + 600;
                        getCarAhead().screenY = 248 - (getCarAhead().distance - engine.distance) / 10;
                    }
                    // The target's speed is set equal to playerSpeed while the effect plays.
                    getCarAhead().speed = playerSpeed;
                    if (enemies.size() != 0 && !actor.visible) {
                        actor.screenY = getCarAhead().screenY;
                        actor.screenX = getCarAhead().screenX;
                        if (getCarAhead().screenY > 228) {
                            actor.setAnimation(13);
                            // The target jumps up by 82, 50 or 35 pixels and plays animation 11,
                            // 12 or 13, with the larger jump for targets lower on screen.
                            getCarAhead().screenY = getCarAhead().screenY - 82;
                            getCarAhead().setAnimation(11);
                        } else if (getCarAhead().screenY > 208) {
                            actor.setAnimation(14);
                            getCarAhead().screenY = getCarAhead().screenY - 50;
                            getCarAhead().setAnimation(12);
                        } else {
                            actor.setAnimation(15);
                            getCarAhead().screenY = getCarAhead().screenY - 35;
                            getCarAhead().setAnimation(13);
                        }
                    }
                    actor.visible = true;
                    actor.type = 5;
                    actionQueue.addElement(actor);
                    return;
                }
                break;
            case 6:
                if (racePosition > 1) {
                    Actor actor = new Actor(effectAnim);
                    if (getCarAhead().distance > engine.distance + 600) {
                        getCarAhead().distance = engine.distance + 600;
                        getCarAhead().screenY = 248 - (getCarAhead().distance - engine.distance) / 10;
                    }
                    getCarAhead().speed = playerSpeed;
                    actor.type = 6;
                    if (enemies.size() != 0 && !actor.visible) {
                        actor.screenY = getCarAhead().screenY;
                        actor.screenX = getCarAhead().screenX;
                        if (getCarAhead().screenY > 228) {
                            actor.setAnimation(7);
                        } else if (getCarAhead().screenY > 208) {
                            actor.setAnimation(8);
                        } else {
                            actor.setAnimation(9);
                        }
                    }
                    actor.visible = true;
                    actionQueue.addElement(actor);
                    return;
                }
                break;
            case 7:
                {
                    Actor actor;
                    (actor = new Actor(effectAnim)).type = 7;
                    actor.screenY = cars[playerIndex].screenY;
                    actor.screenX = cars[playerIndex].screenX;
                    actor.setAnimation(7);
                    // Codes 7 to 9 share this ending: mode 2, car animation 21, accelerating off,
                    // nitroState and nitroLevel reset. Only the effect animation and, for 8, the
                    // car timer differ.
                    mode = 2;
                    cars[playerIndex].setAnimation(21);
                    accelerating = false;
                    nitroState = 0;
                    nitroLevel = 0;
                    actor.visible = true;
                    actionQueue.addElement(actor);
                    return;
                }
            case 8:
                {
                    Actor actor;
                    (actor = new Actor(effectAnim)).type = 8;
                    actor.screenY = cars[playerIndex].screenY;
                    actor.screenX = cars[playerIndex].screenX;
                    cars[playerIndex].timer = 82;
                    actor.setAnimation(13);
                    mode = 2;
                    cars[playerIndex].setAnimation(21);
                    accelerating = false;
                    nitroState = 0;
                    nitroLevel = 0;
                    actor.visible = true;
                    actionQueue.addElement(actor);
                    return;
                }
            case 9:
                {
                    Actor actor;
                    (actor = new Actor(effectAnim)).type = 9;
                    actor.screenY = cars[playerIndex].screenY;
                    actor.screenX = cars[playerIndex].screenX;
                    actor.setAnimation(4);
                    mode = 2;
                    cars[playerIndex].setAnimation(21);
                    accelerating = false;
                    nitroState = 0;
                    nitroLevel = 0;
                    actor.visible = true;
                    actionQueue.addElement(actor);
                    break;
                }
        }
    }

    /**
     * Stores a new held item. Type 1 also fires queueAction(1) at once: once for each queued
     * effect that is not type 1, or once if the queue is empty. Type 4 arms nitro by setting
     * nitroState to 1.
     */
    private void setHeldItem(int type) {
        InputEvent event;
        (event = new InputEvent()).type = type;
        if (event.type == 1) {
            if (actionQueue.size() != 0) {
                for (int i = 0; i < actionQueue.size(); i++) {
                    Actor actor;
                    if ((actor = (Actor) actionQueue.elementAt(i)).type != 1) {
                        queueAction(event.type);
                    }
                }
            } else {
                queueAction(event.type);
            }
        }
        if (event.type == 4) {
            nitroState = 1;
        }
        // Only the latest input is kept; drawHud shows its icon from heldItemIcons at index type -
        // 1, so a type must be at least 1.
        heldItems.removeAllElements();
        heldItems.addElement(event);
    }

    /**
     * Draws the speed readout, gauge segments, nitro bar, held item icon and pause icon at fixed
     * positions on a 240 by 320 layout.
     */
    private void drawHud(Graphics graphics) {
        graphics.drawImage(speedometerImage, 3, 261, 0);
        drawNumber(graphics, playerSpeed, 0, 287, 3, kmhDigitsImage, 0);
        graphics.drawImage(kmhImage, 11, 306, 0);
        // gaugeLevel 1 to 5 draws that many segments from hudImages; other values draw none.
        switch (cars[playerIndex].gaugeLevel) {
            case 1:
                graphics.drawImage(hudImages[0], 46, 302, 0);
                break;
            case 2:
                graphics.drawImage(hudImages[0], 47, 302, 0);
                graphics.drawImage(hudImages[1], 41, 286, 0);
                break;
            case 3:
                graphics.drawImage(hudImages[0], 47, 302, 0);
                graphics.drawImage(hudImages[1], 41, 286, 0);
                graphics.drawImage(hudImages[2], 31, 273, 0);
                break;
            case 4:
                graphics.drawImage(hudImages[0], 47, 302, 0);
                graphics.drawImage(hudImages[1], 41, 286, 0);
                graphics.drawImage(hudImages[2], 31, 273, 0);
                graphics.drawImage(hudImages[3], 19, 264, 0);
                break;
            case 5:
                graphics.drawImage(hudImages[0], 47, 302, 0);
                graphics.drawImage(hudImages[1], 41, 286, 0);
                graphics.drawImage(hudImages[2], 31, 273, 0);
                graphics.drawImage(hudImages[3], 18, 264, 0);
                graphics.drawImage(hudImages[4], 3, 262, 0);
                break;
        }
        graphics.drawImage(gaugeFrameImage, 68, 296, 0);
        // The gauge width scales with nitroMeter out of 96: at 48 half the image shows, at 96 all
        // of it.
        drawClippedImage(graphics, gaugeFillImage, 87, 304, 0, 0, gaugeFillImage.getWidth() * nitroMeter / 96, gaugeFillImage.getHeight());
        if (heldItems.size() != 0) {
            InputEvent event = (InputEvent) heldItems.elementAt(0);
            graphics.drawImage(heldItemIcons[event.type - 1], 204, 263, 0);
        }
        graphics.drawImage(pauseImage, 225, 301, 0);
    }

    private void drawLevelScreen(Graphics graphics) {
        graphics.drawImage(menuBackgroundImage, 0, 0, 0);
        graphics.drawImage(levelTitleImage, 0, 8, 0);
        for (int i = 0; i < 3; i++) {
            // Three rows 60 pixels apart starting at y 80, horizontally centred on a 240-wide
            // screen. The orb marks the row given by difficulty, which is expected to be 0 to 2.
            graphics.drawImage(levelRowImage, (240 - levelRowImage.getWidth()) / 2, 80 + i * 60, 0);
        }
        graphics.drawImage(levelRowSelectedImage, (240 - levelRowSelectedImage.getWidth()) / 2, 80 + difficulty * 60, 0);
        // The track label image is cut at source x 0, 60 and 80 to build the three row captions.
        drawClippedImage(graphics, trackLabelImage, 90, 84, 0, 0, 60, trackLabelImage.getHeight());
        drawClippedImage(graphics, trackLabelImage, 90, 144, 0, 0, 40, trackLabelImage.getHeight());
        drawClippedImage(graphics, trackLabelImage, 130, 144, 60, 0, 20, trackLabelImage.getHeight());
        drawClippedImage(graphics, trackLabelImage, 90, 208, 0, 0, 40, trackLabelImage.getHeight());
        drawClippedImage(graphics, trackLabelImage, 130, 208, 80, 0, 20, trackLabelImage.getHeight());
        // Slot 0 shows label 2 and slot 1 shows label 1, the same pair used on every selection
        // screen.
        drawSoftKeyLabel(graphics, 0, 2);
        drawSoftKeyLabel(graphics, 1, 1);
    }

    /**
     * Car selection screen: labels, the car picture at its per-car position, bobbing arrows, the
     * wrapped description, money and remaining lives.
     */
    private void drawCarScreen(Graphics graphics) {
        graphics.drawImage(menuBackgroundImage, 0, 0, 0);
        graphics.drawImage(carScreenLabels[0], 0, 5, 0);
        graphics.drawImage(carScreenLabels[4], (240 - carScreenLabels[4].getWidth()) / 2, 45, 0);
        graphics.drawImage(carScreenLabels[3], (240 - carScreenLabels[3].getWidth()) / 2, 210, 0);
        graphics.drawImage(carScreenLabels[9], (240 - carScreenLabels[9].getWidth()) / 2, 180, 0);
        graphics.drawImage(carPlatformImage, 48, 105, 0);
        graphics.drawImage(carPictureImages[playerIndex], GameData.carPositions[playerIndex][0], GameData.carPositions[playerIndex][1], 0);
        int i = 0;
        frameCounter++;
        if (frameCounter % 5 == 0) {
            i = 1;
        }
        graphics.drawImage(arrowImage, 230 - arrowImage.getWidth() + i, 100, 0);
        drawImageRegion(graphics, arrowImage, 10 - i, 100, Sprite.TRANS_MIRROR);
        graphics.setColor(0);
        for (int i1 = 0; i1 < carInfo.length; i1++) {
            graphics.drawString(carInfo[i1], 27, 215 + i1 * smallFont.getHeight(), 0);
        }
        graphics.drawImage(moneyIconImage, carScreenLabels[0].getWidth() + 10, 4, 0);
        drawNumber(graphics, money, carScreenLabels[0].getWidth() + 10 + moneyIconImage.getWidth() + 10, 6, 5, smallDigitsImage, 4);
        // Cars above index 1, and any car with no lives, show the real count; cars 0 and 1 with
        // lives left show 99.
        if (playerIndex > 1 || cars[playerIndex].lives <= 0) {
            graphics.drawImage(livesLabelImage, carScreenLabels[0].getWidth() + 10, 24, 0);
            drawNumber(graphics, cars[playerIndex].lives, carScreenLabels[0].getWidth() + 10 + moneyIconImage.getWidth() + 20, 26, 1, smallDigitsImage, 4);
            graphics.drawImage(livesSuffixImage, carScreenLabels[0].getWidth() + 10 + moneyIconImage.getWidth() + 43, 24, 0);
        } else {
            graphics.drawImage(livesLabelImage, carScreenLabels[0].getWidth() + 10, 24, 0);
            drawNumber(graphics, 99, carScreenLabels[0].getWidth() + 10 + moneyIconImage.getWidth() + 10, 26, 2, smallDigitsImage, 4);
            graphics.drawImage(livesSuffixImage, carScreenLabels[0].getWidth() + 10 + moneyIconImage.getWidth() + 43, 24, 0);
        }
        drawSoftKeyLabel(graphics, 0, 2);
        drawSoftKeyLabel(graphics, 1, 1);
    }

    /**
     * While carPackActor's switch animation plays, it is drawn from carPackAnimImages; once it has
     * ended, the static labels for the chosen pack appear.
     */
    private void drawCarPackScreen(Graphics graphics) {
        graphics.drawImage(menuBackgroundImage, 0, 0, 0);
        if (carPackActor.animationEnded) {
            if (carPack == 0) {
                graphics.drawImage(carScreenLabels[6], 65, 15, 0);
                graphics.drawImage(carScreenLabels[7], 65, 35, 0);
            } else if (carPack == 1) {
                graphics.drawImage(carScreenLabels[8], 65, 35, 0);
                graphics.drawImage(carScreenLabels[5], 65, 15, 0);
            }
        } else {
            carPackActor.draw(graphics, carPackAnimImages, 95, 245, false);
        }
        graphics.drawImage(carScreenLabels[1], 0, 5, 0);
        graphics.drawImage(carScreenLabels[2], (240 - carScreenLabels[2].getWidth()) / 2, 190, 0);
        graphics.drawImage(carScreenLabels[3], (240 - carScreenLabels[3].getWidth()) / 2, 215, 0);
        graphics.setColor(0);
        for (int i = 0; i < carPackInfo.length; i++) {
            graphics.drawString(carPackInfo[i], 25, 220 + i * smallFont.getHeight(), 0);
        }
        int i = 0;
        frameCounter++;
        if (frameCounter % 5 == 0) {
            i = 1;
        }
        graphics.drawImage(arrowImage, 230 - arrowImage.getWidth() + i, 100, 0);
        drawImageRegion(graphics, arrowImage, 10 - i, 100, Sprite.TRANS_MIRROR);
        drawSoftKeyLabel(graphics, 0, 2);
        drawSoftKeyLabel(graphics, 1, 1);
    }

    /**
     * Splash sequence driven by attackCounter. It climbs 0, 31, 62, 93 with the flag drawn
     * flipped, then goes 93 to 91 to 94 for a small bounce. It stays at 94 while the header strip
     * slides in.
     */
    private void drawSplashScreen(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(firstSignImage, 0, 0, 0);
        int i = 0;
        boolean flip;
        if (attackCounter < 93 && attackCounter != 91) {
            flip = true;
            attackCounter += 31;
        } else {
            flip = false;
            if (attackCounter == 93) {
                attackCounter -= 2;
            } else if (attackCounter == 91) {
                attackCounter += 3;
            } else if (attackCounter == 94) {
                // Once attackCounter is 94, the header slides in by 34 per frame until the offset
                // passes the header width minus 35. After that, titleIntroDone turns on and the
                // fire image and extra header strip are drawn.
                if (fadeOffset < headerImage.getWidth() - 50 + 15) {
                    fadeOffset += 34;
                } else {
                    titleIntroDone = true;
                }
            }
        }
        if (titleIntroDone) {
            graphics.drawImage(fourthSignImage, (240 - fourthSignImage.getWidth()) / 2, 280, 0);
            drawClippedImage(graphics, headerImage, 240 - fadeOffset + 66, 90, 32, 57, 63, 20);
        }
        flagActor.draw(graphics, animImage, 44, -13 + attackCounter, flip);
        drawClippedImage(graphics, headerImage, 35, -48 + attackCounter, 0, 0, headerImage.getWidth(), 51);
        drawClippedImage(graphics, headerImage, 240 - fadeOffset - 15, 90, 96, 51, 75, 28);
    }
  
  /**
   * Draws the hint for textIndex over the tutorial panel and changes the shared smallFont to bold.
   * In the alternate mode, codes 1 to 3 draw a heading that starts with the code number plus one
   * ALT_HINTS line, and other codes draw two consecutive ALT_HINTS lines. Code 12 and the normal
   * mode draw two consecutive HINTS lines.
   */
  private static void drawTutorialTip(Graphics graphics, int textIndex)
  {
    graphics.drawImage(tutorialPanelImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    graphics.setFont(smallFont);
    graphics.setColor(0);
    if (alternateMode)
    {
      if (altHintIndex != 12)
      {
        if (altHintIndex <= 3)
        {
          graphics.drawString(new StringBuffer(String.valueOf(String.valueOf(textIndex))).append("Kh\u1ea3 n\u0103ng to\u00e0n \u0111\u01b0\u1eddng \u1ed1ng").toString(), 20, 140, 0);
          graphics.drawString(GameData.ALT_HINTS[textIndex], 20, 140 + smallFont.getHeight(), 0);
        }
        else
        {
          graphics.drawString(GameData.ALT_HINTS[textIndex], 20, 140, 0);
          graphics.drawString(GameData.ALT_HINTS[(textIndex + 1)], 20, 140 + smallFont.getHeight(), 0);
        }
      }
      else
      {
        graphics.drawString(GameData.HINTS[textIndex], 20, 140, 0);
        graphics.drawString(GameData.HINTS[(textIndex + 1)], 20, 140 + smallFont.getHeight(), 0);
      }
    }
    else
    {
      graphics.drawString(GameData.HINTS[textIndex], 20, 140, 0);
      graphics.drawString(GameData.HINTS[(textIndex + 1)], 20, 140 + smallFont.getHeight(), 0);
    }
    mainMenu.draw(graphics, menuBg, 220, 173, false);
  }
  
  /**
   * Map screen. Each locked map gets an overlay at its position shifted 4 pixels in, the selector
   * marks the current stage, and that stage's label is centred near the bottom.
   */
  private void drawMapScreen(Graphics graphics)
  {
    graphics.drawImage(menuBackgroundImage, 0, 0, 0);
    graphics.drawImage(mapHeaderImage, (240 - mapHeaderImage.getWidth()) / 2, 30, 0);
    graphics.drawImage(mapBarImage, 0, 252, 0);
    // Row i of unlocked is map i, drawn at STAGE_POSITIONS[i + 1] because positions count from
    // stage 1; map 0 never gets an overlay.
    for (int i = 0; i < unlocked.length; i++) {
      if (!unlocked[i][0]) {
        if (i == 1) {
          graphics.drawImage(lockedStage2Image, GameData.STAGE_POSITIONS[(i + 1)][0] + 4, GameData.STAGE_POSITIONS[(i + 1)][1] + 4, 0);
        } else if (i == 2) {
          graphics.drawImage(lockedStage3Image, GameData.STAGE_POSITIONS[(i + 1)][0] + 4, GameData.STAGE_POSITIONS[(i + 1)][1] + 4, 0);
        } else if (i == 3) {
          graphics.drawImage(lockedStage4Image, GameData.STAGE_POSITIONS[(i + 1)][0] + 4, GameData.STAGE_POSITIONS[(i + 1)][1] + 4, 0);
        } else if (i == 4) {
          graphics.drawImage(lockedStage5Image, GameData.STAGE_POSITIONS[(i + 1)][0] + 4, GameData.STAGE_POSITIONS[(i + 1)][1] + 5, 0);
        }
      }
    }
    graphics.drawImage(selectorImage, GameData.STAGE_POSITIONS[stage][0], GameData.STAGE_POSITIONS[stage][1], 0);
    graphics.drawImage(mapTitleImage, 0, 8, 0);
    graphics.drawImage(stageLabelImages[stage], (240 - stageLabelImages[stage].getWidth()) / 2, 270, 0);
    drawSoftKeyLabel(graphics, 0, 2);
    drawSoftKeyLabel(graphics, 1, 1);
  }
  
  /**
   * Arms the shake. shakeFrame is reset to 0 and used as the frame counter, and duration becomes
   * the frame limit checked in shakeScreen.
   */
  private static void startShake(int duration)
  {
    shaking = true;
    shakeEnding = false;
    shakeFrame = 0;
    shakeDuration = duration;
  }
  
  /**
   * Marks the shake finished and parks both counters at -1 until the next startShake.
   */
  private static void stopShake()
  {
    shaking = false;
    shakeEnding = true;
    shakeFrame = -1;
    shakeDuration = -1;
  }
  
  // Linear congruential generator
  private static int nextRandom()
  {
    // int overflow wraps, so the arithmetic is modulo 2^32.
    randomSeed = randomSeed * 1664525 + 1013904223;
    return randomSeed;
  }
  
  /**
   * Returns 0 to max from the generator; max 0 returns 0 without advancing the seed. A negative
   * draw is negated first, so randomUpTo(5) gives 0 to 5.
   */
  private static int randomUpTo(int max)
  {
    int i = 0;
    if (max != 0)
    {
      int j;
      if ((j = nextRandom()) < 0) {
        j = -j;
      }
      i = j % (max + 1);
    }
    return i;
  }
  
  /**
   * Returns a value from min to max inclusive. The max == 0 test skips the draw, so
   * randomInRange(0, 0) returns 0; drawRadialFlash uses it for radii and angle.
   */
  private static int randomInRange(int min, int max)
  {
    int i = 0;
    if (max != 0)
    {
      int j;
      if ((j = nextRandom()) < 0) {
        j = -j;
      }
      i = j % (max + 1 - min) + min;
    }
    return i;
  }
  
  /**
   * Jitters the whole frame by 0..5 pixels on each axis. shakeFrame counts shake frames up from 0
   * until it passes shakeDuration, so startShake(10) shakes for about eleven frames. It stops
   * early when nitroLevel is 0.
   */
  private static void shakeScreen(Graphics graphics)
  {
    graphics.translate(randomUpTo(5), randomUpTo(5));
    // The post-increment compares the old count before adding one, so the count equal to
    // shakeDuration still shakes.
    if ((shakeFrame++ > shakeDuration) || (nitroLevel == 0))
    {
      shakeEnding = true;
      graphics.translate(0, 0);
    }
  }
  
  /**
   * Result popup for a win (raceWon) or for raceLost. animY starts at -105 and rises by 5
   * per frame, so it hits 10 after 23 frames and 60 after 33 frames. After that it grows by 1 per
   * frame.
   */
  private void drawResultPopup(Graphics graphics)
  {
    if (raceWon || raceLost)
    {
      nitroLevel = 0;
      if (animY == 10) {
        cars[playerIndex].setAnimation(0);
      }
      if (animY < 60)
      {
        animY += 5;
      }
      else if (animY == 60)
      {
        animY++;
        startShake(10);
        // Only the first win on a map opens the next map at all three difficulties and shows the
        // unlock message. Stage 5 has no next map.
        if ((raceWon) && (stage < 5) && (!unlocked[stage][0]))
        {
          for (int i = 0; i < 3; i++) {
            unlocked[stage][i] = true;
          }
          messageLines = wrapText(new StringBuffer("M\u01a1\u0309").append(GameData.STAGE_NAMES[stage]).append("Theo d\u00f5i.").toString(), smallFont, 240, '^');
          messageShown = true;
        }
      }
      else
      {
        animY++;
      }
      graphics.drawImage(resultFrameImage, (240 - resultFrameImage.getWidth()) / 2, 148, 0);
      graphics.drawImage(resultPanelImage, (240 - resultPanelImage.getWidth()) / 2, 158, 0);
      graphics.drawImage(resultLabelsImage, 40, 185, 0);
      drawNumber(graphics, raceMinutes, 138, 187, 2, resultDigitsImage, 2);
      // The separator is the eleventh cell (index 10) of the result digit strip, cut to the height
      // of timeDigitsImage.
      drawClippedImage(graphics, resultDigitsImage, 167, 187, 0 + resultDigitsImage.getWidth() * 10 / 11, 0, resultDigitsImage.getWidth() / 11, timeDigitsImage.getHeight());
      drawNumber(graphics, raceSeconds, 178, 187, 2, resultDigitsImage, 2);
      drawNumber(graphics, racePosition, 138, 212, 1, resultDigitsImage, 2);
      drawNumber(graphics, computeRaceReward(), 138, 237, 4, resultDigitsImage, 2);
    }
    // The unlock message appears when animY passes 60 and closes on its own at 80, about 19 paints
    // later; until then it takes every key.
    if ((animY == 80) && (messageShown)) {
      messageShown = false;
    }
    if (raceWon) {
      if (animY > 60) {
        graphics.drawImage(winBannerImage, (240 - winBannerImage.getWidth()) / 2, 60, 0);
      } else {
        graphics.drawImage(winBannerImage, (240 - winBannerImage.getWidth()) / 2, animY, 0);
      }
    }
    if (raceLost) {
      if (animY > 60) {
        // The x offset uses winBannerImage's width, so loseImage centres correctly only if both
        // images are equally wide.
        graphics.drawImage(loseImage, (240 - winBannerImage.getWidth()) / 2, 60, 0);
      } else {
        graphics.drawImage(loseImage, (240 - winBannerImage.getWidth()) / 2, animY, 0);
      }
    }
  }
  
  /**
   * Title art, then either the exit prompt over a black screen or the seven-row menu with its
   * highlight, sound toggle and cursor.
   */
  private void drawMainMenu(Graphics graphics)
  {
    graphics.drawImage(menuBackgroundImage, 0, 0, 0);
    graphics.drawImage(emblemImage, (240 - emblemImage.getWidth()) / 2, 80, 0);
    flagActor.draw(graphics, animImage, 154, 80, false);
    drawClippedImage(graphics, headerImage, 20, 10, 0, 0, headerImage.getWidth(), 51);
    drawClippedImage(graphics, headerImage, 60, 50, 96, 51, 75, 28);
    drawClippedImage(graphics, headerImage, 142, 50, 32, 57, 63, 20);
    if (confirmExit)
    {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.drawString("X\u00e1c nh\u1eadn thoa\u0301t?", 240 - smallFont.stringWidth("X\u00e1c nh\u1eadn thoa\u0301t?") >> 1, 160, Graphics.BOTTOM | Graphics.LEFT);
      graphics.drawString("X\u00e1c nh\u1eadn", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
      graphics.drawString("Quay tr\u1edf l\u1ea1i", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
      return;
    }
    graphics.drawImage(menuItemsImage, (240 - menuItemsImage.getWidth()) / 2, 90, 0);
    // menuHighlightImage is a strip of 7 equal rows. selectedOptionIndex selects the highlighted row,
    // which is redrawn over menuItemsImage at the same offset.
    drawClippedImage(graphics, menuHighlightImage, (240 - menuHighlightImage.getWidth()) / 2, 90 + menuHighlightImage.getHeight() / 7 * selectedOptionIndex, 0, menuHighlightImage.getHeight() / 7 * selectedOptionIndex, menuHighlightImage.getWidth(), menuHighlightImage.getHeight() / 7);
    // The sound toggle uses images 0 and 2 when its row is selected and 1 and 3 otherwise; the
    // first of each pair means sound on, the second muted.
    if (selectedOptionIndex == 3)
    {
      if (musicMuted) {
        graphics.drawImage(soundToggleImages[2], 141, 170, 0);
      } else {
        graphics.drawImage(soundToggleImages[0], 141, 170, 0);
      }
    }
    else if (musicMuted) {
      graphics.drawImage(soundToggleImages[3], 141, 170, 0);
    } else {
      graphics.drawImage(soundToggleImages[1], 141, 170, 0);
    }
    // The cursor sits just right of the highlight, 20 pixels below the top of the selected row.
    graphics.drawImage(cursorImage, (240 - menuHighlightImage.getWidth()) / 2 + menuHighlightImage.getWidth(), 90 + menuHighlightImage.getHeight() / 7 * selectedOptionIndex + 20, 0);
  }
  
  /**
   * Exit prompt for state 23 and the closing text for state 24. Both show the same left label and
   * differ in the right one.
   */
  private static void drawConfirmScreen(Graphics graphics)
  {
    graphics.drawImage(confirmBg, 0, 0, 0);
    graphics.setColor(16777215);
    if (screenState == 23)
    {
      graphics.drawString("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn b\u1ea1n mu\u1ed1n truy c\u1eadp c\u00e1c k\u00eanh tr\u00f2 ch\u01a1i", 240 - smallFont.stringWidth("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn b\u1ea1n mu\u1ed1n truy c\u1eadp c\u00e1c k\u00eanh tr\u00f2 ch\u01a1i") >> 1, 160 - 2 * smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
      graphics.drawString("V\u00e0 t\u1eeb b\u1ecf c\u00e1c tr\u00f2 ch\u01a1i?", 240 - smallFont.stringWidth("V\u00e0 t\u1eeb b\u1ecf c\u00e1c tr\u00f2 ch\u01a1i?") >> 1, 160, Graphics.TOP | Graphics.LEFT);
      graphics.drawString("Quay tr\u1edf l\u1ea1i", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
    }
    else if (screenState == 24)
    {
      graphics.drawString("C\u00e1c tr\u00f2 ch\u01a1i th\u00fa v\u1ecb h\u01a1n", 240 - smallFont.stringWidth("C\u00e1c tr\u00f2 ch\u01a1i th\u00fa v\u1ecb h\u01a1n") >> 1, 160 - 2 * smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
      graphics.drawString("T\u1ed1t nh\u1ea5t trong c\u00e1c k\u00eanh tr\u00f2 ch\u01a1i", 240 - smallFont.stringWidth("T\u1ed1t nh\u1ea5t trong c\u00e1c k\u00eanh tr\u00f2 ch\u01a1i") >> 1, 160 - smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
      graphics.drawString("wap.gamechannel.example", 240 - smallFont.stringWidth("wap.gamechannel.example") >> 1, 160, Graphics.TOP | Graphics.LEFT);
      graphics.drawString("Thoa\u0301t", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
    }
    graphics.drawString("X\u00e1c \u0111\u1ecbnh", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
  }
  
  private void drawPlayerCar(Graphics graphics)
  {
    // With screenY 292, offsetY 114 and cameraY 40, the car is drawn at y 218.
    if (!cars[playerIndex].hidden)
    {
      cars[playerIndex].draw(graphics, playerCarImages, cars[playerIndex].screenX, cars[playerIndex].screenY - cars[playerIndex].offsetY + cameraY, false);
      if (engine.started) {
        // rankImage holds 6 frames side by side, so racePosition is expected in 1..6 to pick frame
        // racePosition-1.
        drawClippedImage(graphics, rankImage, cars[playerIndex].screenX - 10, cars[playerIndex].screenY - 90 - cars[playerIndex].offsetY, (racePosition - 1) * rankImage.getWidth() / 6, 0, rankImage.getWidth() / 6, rankImage.getHeight());
      }
    }
  }
  
  /**
   * drawItemEffect can remove entries while this loop walks the list, so the entry after a removed
   * one is drawn on the next paint.
   */
  private void drawItemEffects(Graphics graphics)
  {
    if (actionQueue.size() == 0) {
      return;
    }
    for (int i = 0; i < actionQueue.size(); i++) {
      drawItemEffect(graphics, (Actor)actionQueue.elementAt(i));
    }
  }
  
  /**
   * Sound prompt shown in state 12; handleSoundKey reads the answer.
   */
  private void drawSoundPromptScreen(Graphics graphics)
  {
    graphics.setClip(0, 0, 240, 320);
    graphics.setColor(0);
    graphics.fillRect(0, 0, 240, 320);
    graphics.drawImage(chestImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    drawSoftKeyLabel(graphics, 0, 2);
    drawSoftKeyLabel(graphics, 1, 3);
  }
  
  private void drawPauseMenu(Graphics graphics)
  {
    graphics.drawImage(emblemImage, (240 - emblemImage.getWidth()) / 2, (320 - emblemImage.getHeight()) / 2, 0);
    graphics.drawImage(pauseMenuImages[0], (240 - pauseMenuImages[0].getWidth()) / 2, (320 - pauseMenuImages[0].getHeight()) / 2, 0);
    // pauseMenuImages[1] holds 4 stacked rows, and pauseMenuIndex (0..3) selects the highlighted
    // one.
    drawClippedImage(graphics, pauseMenuImages[1], (240 - pauseMenuImages[1].getWidth()) / 2, (320 - pauseMenuImages[1].getHeight()) / 2 + pauseMenuImages[1].getHeight() / 4 * pauseMenuIndex, 0, pauseMenuImages[1].getHeight() / 4 * pauseMenuIndex, pauseMenuImages[1].getWidth(), pauseMenuImages[1].getHeight() / 4);
    if (pauseMenuIndex == 2)
    {
      if (musicMuted) {
        graphics.drawImage(soundToggleImages[2], 141, 165, 0);
      } else {
        graphics.drawImage(soundToggleImages[0], 141, 165, 0);
      }
    }
    else if (musicMuted) {
      graphics.drawImage(soundToggleImages[3], 141, 165, 0);
    } else {
      graphics.drawImage(soundToggleImages[1], 141, 165, 0);
    }
    graphics.drawImage(cursorImage, (240 - pauseMenuImages[1].getWidth()) / 2 + pauseMenuImages[1].getWidth(), (320 - pauseMenuImages[1].getHeight()) / 2 + pauseMenuImages[1].getHeight() / 4 * pauseMenuIndex + 25, 0);
    // The confirm prompt draws the emblem over the menu before the question, covering the menu
    // rows.
    if (confirmMenu)
    {
      graphics.drawImage(emblemImage, (240 - emblemImage.getWidth()) / 2, (320 - emblemImage.getHeight()) / 2, 0);
      graphics.setColor(0);
      graphics.drawString("X\u00e1c minh r\u1eb1ng s\u1ef1 tr\u1edf l\u1ea1i menu ch\u00ednh?", 240 - smallFont.stringWidth("X\u00e1c minh r\u1eb1ng s\u1ef1 tr\u1edf l\u1ea1i menu ch\u00ednh?") >> 1, 160, Graphics.BOTTOM | Graphics.LEFT);
      drawSoftKeyLabel(graphics, 0, 2);
      drawSoftKeyLabel(graphics, 1, 1);
    }
  }
  
  /**
   * Shows the width by height cell at (srcX, srcY) of the image at (x, y) by clipping and
   * offsetting the whole image. It then resets the clip to the full 240 by 320 screen, so callers
   * cannot keep an earlier clip across it.
   */
  private static void drawClippedImage(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height)
  {
    graphics.setClip(x, y, width, height);
    graphics.drawImage(image, x - srcX, y - srcY, 0);
    graphics.setClip(0, 0, 240, 320);
  }
  
  // Draws the last digitCount digits of value from a strip of digit glyphs
  private static void drawNumber(Graphics graphics, int value, int x, int y, int digitCount, Image digits, int style)
  {
    int[] digitValues = new int[5];
    int i = 0;
    int j = 0;
    // style picks the glyph cell width i and height j for each digit strip. An unknown style
    // leaves both at 0, so nothing is drawn.
    switch (style)
    {
    case 0: 
      i = 12;
      j = 13;
      break;
    case 1: 
      i = 14;
      j = 14;
      break;
    case 2: 
      i = 16;
      j = 16;
      break;
    case 3: 
      i = 23;
      j = 23;
      break;
    case 4: 
      i = 10;
      j = 11;
    }
    if (value < 0) {
      value = 0;
    }
    // digitValues holds the five decimal digits, high first, and the loop draws the last
    // digitCount of them. For 347 with two digits, m runs 3 and 4 and draws 4 then 7.
    digitValues[0] = (value / 10000);
    digitValues[1] = (value % 10000 / 1000);
    digitValues[2] = (value % 10000 % 1000 / 100);
    digitValues[3] = (value % 100000 % 10000 % 1000 % 100 / 10);
    digitValues[4] = (value % 1000000 % 100000 % 10000 % 1000 % 100 % 10);
    for (int k = 0; k < digitCount; k++)
    {
      int m = k + 5 - digitCount;
      graphics.setClip(x + k * i, y, i, j);
      // Each digit d is drawn by shifting the strip left d cells inside a one-cell clip, so the
      // glyph for d must sit at x = d * i in the strip.
      graphics.drawImage(digits, x + k * i - digitValues[m] * i, y, Graphics.TOP | Graphics.LEFT);
    }
    graphics.setClip(0, 0, 240, 320);
  }
  
  /**
   * After the first 10 counts, the background moves twice the engine's lateral value, opposite to
   * it. It snaps back to 0 once it drifts more than one raceBackgroundImage width either way.
   */
  private void scrollBackground()
  {
    // sceneryScrollX moves by the same amount but is not wrapped.
    if (playerSpeed > 10)
    {
      if (engine.curve > 0)
      {
        bgScrollX -= engine.curve * 2;
        sceneryScrollX -= engine.curve * 2;
      }
      else if (engine.curve < 0)
      {
        bgScrollX += -engine.curve * 2;
        sceneryScrollX += -engine.curve * 2;
      }
      if (bgScrollX < -raceBackgroundImage.getWidth()) {
        bgScrollX = 0;
      }
      if (bgScrollX > raceBackgroundImage.getWidth()) {
        bgScrollX = 0;
      }
    }
  }
  
  /**
   * Row 1 of BOOST_STEER_BONUS when second is true, row 0 otherwise; steerLeft always asks for
   * column 1.
   */
  private static int getBoostSteerBonus(int index, boolean second)
  {
    if (second) {
      return GameData.BOOST_STEER_BONUS[1][index];
    }
    return GameData.BOOST_STEER_BONUS[0][index];
  }
  
  /**
   * Wraps one help page. The first line is a title and is kept whole. On page 0 each later line
   * longer than j characters, j being how many widths of a wide ideograph fit in 225 pixels, is
   * cut once, so a line over 2j still leaves one long tail. Other pages wrap by pixel width at
   * '^'.
   */
  private String[] wrapPage(String[] lines)
  {
    int j = 225 / smallFont.charWidth('中');
    Vector wrapped;
    (wrapped = new Vector()).addElement(lines[0]);
    for (int k = 1; k < lines.length; k++)
    {
      if (pageIndex != 0)
      {
        String[] parts = wrapText(lines[k], smallFont, 225, '^');
        for (int m = 0; m < parts.length; m++) {
          wrapped.addElement(parts[m]);
        }
      }
      else if (lines[k].length() > j)
      {
        String head = lines[k].substring(0, j);
        String tail = lines[k].substring(j, lines[k].length());
        wrapped.addElement(head);
        wrapped.addElement(tail);
      }
      else
      {
        wrapped.addElement(lines[k]);
      }
    }
    String[] result = new String[wrapped.size()];
    wrapped.copyInto(result);
    return result;
  }
  
  /**
   * Builds rival 0 to 4 with its own lane, row, type and speed offset, and appends it to enemies.
   * An index outside 0 to 4 still appends an Actor with none of these set.
   */
  private static void spawnRival(int index)
  {
    Actor actor = new Actor(enemyTypes[index]);
    switch (index)
    {
    case 0: 
      actor.slot = index;
      // Lane speed drops with index (0, -4, -14, -20, -25) and rises by 4 per difficulty.
      actor.targetSpeed = (getTopSpeed(carPack) + (difficulty + 1) * 4);
      actor.type = 1;
      // Lane x subtracts cameraX, so with the reset cameraX of -110 the three lanes sit at 155,
      // 230 and 305.
      actor.screenX = (45 - cameraX);
      actor.screenY = 252;
      actor.layer = 9;
      actor.distance = 0;
      for (int i = 0; i < actor.speedSteps.length; i++) {
        // With n steps, entry i is targetSpeed * (i + n) / (2(n - 1)). For n = 5 and targetSpeed
        // 200 that gives 125, 150, 175, 200 and 225.
        actor.speedSteps[i] = (actor.targetSpeed * (i + actor.speedSteps.length) / ((actor.speedSteps.length - 1) * 2));
      }
      actor.setAnimation(0);
      break;
    case 1: 
      actor.slot = index;
      actor.targetSpeed = (getTopSpeed(carPack) - 4 + (difficulty + 1) * 4);
      actor.type = 2;
      actor.screenX = (120 - cameraX);
      actor.screenY = 252;
      actor.layer = 9;
      actor.distance = 0;
      for (int j = 0; j < actor.speedSteps.length; j++) {
        actor.speedSteps[j] = (actor.targetSpeed * (j + actor.speedSteps.length) / ((actor.speedSteps.length - 1) * 2));
      }
      actor.setAnimation(0);
      break;
    case 2: 
      actor.slot = index;
      actor.targetSpeed = (getTopSpeed(carPack) - 14 + (difficulty + 1) * 4);
      actor.type = 3;
      actor.screenX = (195 - cameraX);
      actor.screenY = 252;
      actor.layer = 9;
      actor.distance = 0;
      for (int k = 0; k < actor.speedSteps.length; k++) {
        actor.speedSteps[k] = (actor.targetSpeed * (k + actor.speedSteps.length) / ((actor.speedSteps.length - 1) * 2));
      }
      actor.setAnimation(0);
      break;
    case 3: 
      actor.slot = index;
      actor.targetSpeed = (getTopSpeed(carPack) - 20 + (difficulty + 1) * 4);
      actor.type = 4;
      actor.screenX = (45 - cameraX);
      actor.screenY = 292;
      actor.layer = 9;
      // A negative distance holds the back-row enemies (screenY 292) behind the front row at start.
      actor.distance = (-500);
      for (int m = 0; m < actor.speedSteps.length; m++) {
        actor.speedSteps[m] = (actor.targetSpeed * (m + actor.speedSteps.length) / ((actor.speedSteps.length - 1) * 2));
      }
      actor.setAnimation(0);
      break;
    case 4: 
      actor.slot = index;
      actor.targetSpeed = (getTopSpeed(carPack) - 25 + (difficulty + 1) * 4);
      actor.type = 6;
      actor.screenX = (195 - cameraX);
      actor.screenY = 292;
      actor.layer = 9;
      actor.distance = (-500);
      for (int n = 0; n < actor.speedSteps.length; n++) {
        actor.speedSteps[n] = (actor.targetSpeed * (n + actor.speedSteps.length) / ((actor.speedSteps.length - 1) * 2));
      }
      actor.setAnimation(0);
    }
    enemies.addElement(actor);
  }
  
  /**
   * Two jobs per tick. It adds an obstacle batch for each 10000 units of distance. Every 180
   * counts of frameCount in a moving normal race with rivals, it rolls for a hazard from 7 to 9
   * against the player, unless a type 3 effect is first in actionQueue.
   */
  private void spawnRoadItemsAndAttacks()
  {
    // lapCount tracks batches already spawned. If distance jumps more than 10000 in one tick, only
    // one batch is added now and the rest follow on later ticks.
    if (this.engine.distance / 10000 > this.lapCount)
    {
      this.lapCount++;
      spawnObstacles();
    }
    // frameCount grows by 2 per tick, so this passes once every 90 ticks.
    if ((frameCount % 180 != 0) || (playerSpeed <= 0) || (alternateMode) || (paused) || (enemies.size() == 0)) {
      return;
    }
    if (actionQueue.size() != 0)
    {
      if (((Actor)actionQueue.firstElement()).type == 3) {
        return;
      }
      // The chance of queueing one of actions 7..9 is 1 in racePosition+1, e.g. 1 in 2 at
      // racePosition 1 and 1 in 6 at racePosition 5. Any other racePosition queues nothing.
      if (racePosition == 1)
      {
        if (randomRange(1, 2) == 1) {
          queueAction(randomRange(7, 9));
        }
      }
      else if (racePosition == 2)
      {
        if (randomRange(1, 3) == 1) {
          queueAction(randomRange(7, 9));
        }
      }
      else if (racePosition == 3)
      {
        if (randomRange(1, 4) == 1) {
          queueAction(randomRange(7, 9));
        }
      }
      else if (racePosition == 4)
      {
        if (randomRange(1, 5) == 1) {
          queueAction(randomRange(7, 9));
        }
      }
      else if ((racePosition == 5) && 
        (randomRange(1, 6) == 1)) {
        queueAction(randomRange(7, 9));
      }
    }
    else if (racePosition == 1)
    {
      if (randomRange(1, 2) == 1) {
        queueAction(randomRange(7, 9));
      }
    }
    else if (racePosition == 2)
    {
      if (randomRange(1, 3) == 1) {
        queueAction(randomRange(7, 9));
      }
    }
    else if (racePosition == 3)
    {
      if (randomRange(1, 4) == 1) {
        queueAction(randomRange(7, 9));
      }
    }
    else if (racePosition == 4)
    {
      if (randomRange(1, 5) == 1) {
        queueAction(randomRange(7, 9));
      }
    }
    else if ((racePosition == 5) && 
      (randomRange(1, 6) == 1)) {
      queueAction(randomRange(7, 9));
    }
  }

        /**
         * Loads every image set and the enemy animations. In the alternate mode the bonus meter
         * starts full at 96 with nitroState 1; otherwise both start at zero.
         */
        private void loadRivalImages() {
                int i;

                if (alternateMode) {
                        nitroMeter = 96;
                        nitroState = 1;
                } else {
                        nitroMeter = 0;
                        nitroState = 0;
                }

                // Six named backgrounds are rescaled through the imageScaler to fixed sizes taken
                // from GameData. Every other path is loaded at its native size. The names are
                // matched exactly, so renaming a file moves it into the unscaled branch.
                for (i = 0; i < OPPONENT0_IMAGE_PATHS.length; i++) {
                        if (OPPONENT0_IMAGE_PATHS[i].equals("/zcg.png")) {
                                opponentImages0[i] = imageScaler.scaleImage(readResourceBytes("/zcg.png"), ZCG_WIDTH,
                                                ZCG_HEIGHT);
                        } else if (OPPONENT0_IMAGE_PATHS[i].equals("/guai01_s.png")) {
                                opponentImages0[i] = imageScaler.scaleImage(
                                                readResourceBytes("/guai01_s.png"), ZCG_WIDTH, ZCG_HEIGHT);
                        } else if (OPPONENT0_IMAGE_PATHS[i].equals("/guai01_t.png")) {
                                opponentImages0[i] = imageScaler.scaleImage(
                                                readResourceBytes("/guai01_t.png"), ZG_WIDTH, ZG_HEIGHT);
                        } else if (OPPONENT0_IMAGE_PATHS[i].equals("/zg.png")) {
                                opponentImages0[i] = imageScaler.scaleImage(readResourceBytes("/zg.png"), ZG_WIDTH,
                                                ZG_HEIGHT);
                        } else if (OPPONENT0_IMAGE_PATHS[i].equals("/xg1.png")) {
                                opponentImages0[i] = imageScaler.scaleImage(readResourceBytes("/xg1.png"),
                                                XG_WIDTH, XG1_HEIGHT);
                        } else if (OPPONENT0_IMAGE_PATHS[i].equals("/xg2.png")) {
                                opponentImages0[i] = imageScaler.scaleImage(readResourceBytes("/xg2.png"),
                                                XG_WIDTH, XG2_HEIGHT);
                        } else {
                                opponentImages0[i] = loadImage(OPPONENT0_IMAGE_PATHS[i]);
                        }

                }
                for (i = 0; i < OPPONENT1_IMAGE_PATHS.length; i++) {
                        opponentImages1[i] = loadImage(OPPONENT1_IMAGE_PATHS[i]);
                }
                for (i = 0; i < OPPONENT2_IMAGE_PATHS.length; i++) {
                        opponentImages2[i] = loadImage(OPPONENT2_IMAGE_PATHS[i]);
                }
                for (i = 0; i < OPPONENT3_IMAGE_PATHS.length; i++) {
                        opponentImages3[i] = loadImage(OPPONENT3_IMAGE_PATHS[i]);
                }
                for (i = 0; i < OPPONENT4_IMAGE_PATHS.length; i++) {
                        opponentImages4[i] = loadImage(OPPONENT4_IMAGE_PATHS[i]);
                }
                for (i = 0; i < OPPONENT5_IMAGE_PATHS.length; i++) {
                        opponentImages5[i] = loadImage(OPPONENT5_IMAGE_PATHS[i]);
                }
                for (i = 0; i < OPPONENT6_IMAGE_PATHS.length; i++) {
                        opponentImages6[i] = loadImage(OPPONENT6_IMAGE_PATHS[i]);
                }

                // enemyTypes must be filled before spawnRival runs; state 20 calls this first.
                for (i = 0; i < ENEMY_ANIMATION_PATHS.length; i++) {
                        enemyTypes[i] = Animation.load(ENEMY_ANIMATION_PATHS[i]);
                }
        }

        /**
         * Releases the loaded images and clears their slots so they can be collected. Every array
         * is indexed with the length of OPPONENT0_IMAGE_PATHS, so the other image arrays must be
         * at least that long.
         */
        private void releaseRivalImages() {
                for (int i = 0; i < OPPONENT0_IMAGE_PATHS.length; i++) {
                        releaseImage(opponentImages0[i]);
                        releaseImage(opponentImages1[i]);
                        releaseImage(opponentImages2[i]);
                        releaseImage(opponentImages3[i]);
                        releaseImage(opponentImages4[i]);
                        releaseImage(opponentImages5[i]);
                        releaseImage(opponentImages6[i]);

                        opponentImages0[i] = null;
                        opponentImages1[i] = null;
                        opponentImages2[i] = null;
                        opponentImages3[i] = null;
                        opponentImages4[i] = null;
                        opponentImages5[i] = null;
                        opponentImages6[i] = null;

                        for (int j = 0; j < ENEMY_ANIMATION_PATHS.length; j++) {
                                enemyTypes[j] = null;
                        }
                }
        }

        /**
         * Top speed of the current player's car, based on its speedBonus. Car pack 0 adds a further
         * twentieth of the base. With speedBonus 20, pack 0 gives 180 + 180/20 = 189 and the other
         * pack gives 180. cars[playerIndex] must be non-null.
         */
        public static int getTopSpeed(int pack) {

                if (pack == 0) {
                        return 160 + cars[playerIndex].speedBonus + (160 + cars[playerIndex].speedBonus) / 20;
                }

                return 160 + cars[playerIndex].speedBonus;
        }

        /**
         * Sets the starting stats of cars[carIndex], which must already exist. speedBonus is
         * derived from firepower, and handling from chargeRate, except where carPack is 1 in
         * the 2/3 and 6 cases. An index outside 0..6 leaves the car untouched.
         */
        private static void configureCar(int carIndex) {

                switch (carIndex) {
                case 0:
                case 1:
                        // In the alternate mode every car pack gives the same screenX of 125, so
                        // this branch differs from the else branch only for cars whose else value
                        // is 130.
                        if (alternateMode) {
                                switch (carPack) {
                                case 0:
                                        cars[carIndex].screenX = 125;
                                        break;
                                case 1:
                                        cars[carIndex].screenX = 125;
                                        break;
                                case 2:
                                        cars[carIndex].screenX = 125;
                                        break;
                                case 3:
                                        cars[carIndex].screenX = 125;
                                        break;
                                }

                        } else {
                                cars[carIndex].screenX = 130;
                        }

                        cars[carIndex].screenY = 292;
                        cars[carIndex].type = carIndex;
                        cars[carIndex].chargeRate = 10;
                        cars[carIndex].firepower = 10;
                        // With firepower 10, speedBonus is 20. Handling is 80 when carPack is
                        // 1 and 60 otherwise.
                        cars[carIndex].speedBonus = 10 + cars[carIndex].firepower;

                        if (carPack == 1) {
                                cars[carIndex].agility = 70 + cars[carIndex].chargeRate;
                        } else {
                                cars[carIndex].agility = 50 + cars[carIndex].chargeRate;
                        }

                        // startSpeed is 60 here and 80 for cars 2, 3 and 6. fastStart can raise
                        // every car to 80.
                        cars[carIndex].startSpeed = 60;
                        cars[carIndex].offsetY = 114;
                        cars[carIndex].explosionSpeed = 20;
                        break;

                case 2:
                case 3:
                        if (alternateMode) {
                                switch (carPack) {
                                case 0:
                                        cars[carIndex].screenX = 125;
                                        break;
                                case 1:
                                        cars[carIndex].screenX = 125;
                                        break;
                                case 2:
                                        cars[carIndex].screenX = 125;
                                        break;
                                case 3:
                                        cars[carIndex].screenX = 125;
                                        break;
                                }

                        } else {
                                cars[carIndex].screenX = 125;
                        }

                        cars[carIndex].screenY = 292;
                        cars[carIndex].type = carIndex;
                        // firepower is 20 for car 2 and 30 for car 3, so speedBonus is 50 or 60.
                        cars[carIndex].firepower = (carIndex) * 10;
                        cars[carIndex].chargeRate = 20;
                        cars[carIndex].speedBonus = 30 + cars[carIndex].firepower;
                        if (carPack == 1) {
                                cars[carIndex].agility = 80;
                        } else {
                                cars[carIndex].agility = 60 + cars[carIndex].chargeRate;
                        }

                        cars[carIndex].startSpeed = 80;
                        cars[carIndex].offsetY = 114;
                        cars[carIndex].explosionSpeed = 20;
                        break;

                case 4:
                        if (alternateMode) {
                                switch (carPack) {
                                case 0:
                                        cars[carIndex].screenX = 125;
                                        break;
                                case 1:
                                        cars[carIndex].screenX = 125;
                                        break;
                                case 2:
                                        cars[carIndex].screenX = 125;
                                        break;
                                case 3:
                                        cars[carIndex].screenX = 125;
                                        break;
                                }

                        } else {
                                cars[carIndex].screenX = 130;
                        }

                        cars[carIndex].screenY = 292;
                        cars[carIndex].type = carIndex;
                        cars[carIndex].chargeRate = 20;
                        cars[carIndex].firepower = 10;
                        cars[carIndex].speedBonus = cars[carIndex].firepower + 20;
                        if (carPack == 1) {
                                cars[carIndex].agility = 70 + cars[carIndex].chargeRate;
                        } else {
                                cars[carIndex].agility = 50 + cars[carIndex].chargeRate;
                        }

                        cars[carIndex].startSpeed = 70;
                        cars[carIndex].explosionSpeed = 20;
                        cars[carIndex].offsetY = 114;
                        break;

                case 5:
                        if (alternateMode) {
                                switch (carPack) {
                                case 0:
                                        cars[carIndex].screenX = 125;
                                        break;
                                case 1:
                                        cars[carIndex].screenX = 125;
                                        break;
                                case 2:
                                        cars[carIndex].screenX = 125;
                                        break;
                                case 3:
                                        cars[carIndex].screenX = 125;
                                        break;
                                }

                        } else {
                                cars[carIndex].screenX = 130;
                        }

                        cars[carIndex].screenY = 292;
                        cars[carIndex].type = carIndex;
                        cars[carIndex].chargeRate = 30;
                        cars[carIndex].firepower = 10;
                        cars[carIndex].speedBonus = 10 + cars[carIndex].firepower;
                        if (carPack == 1) {
                                cars[carIndex].agility = 90 + cars[carIndex].chargeRate;
                        } else {
                                cars[carIndex].agility = 70 + cars[carIndex].chargeRate;
                        }

                        cars[carIndex].startSpeed = 60;
                        cars[carIndex].explosionSpeed = 20;
                        cars[carIndex].offsetY = 114;
                        break;

                case 6:
                        if (alternateMode) {
                                switch (carPack) {
                                case 0:
                                        cars[carIndex].screenX = 125;
                                        break;
                                case 1:
                                        cars[carIndex].screenX = 125;
                                        break;
                                case 2:
                                        cars[carIndex].screenX = 125;
                                        break;
                                case 3:
                                        cars[carIndex].screenX = 125;
                                        break;
                                }

                        } else {
                                cars[carIndex].screenX = 125;
                        }

                        cars[carIndex].screenY = 292;
                        cars[carIndex].type = carIndex;
                        // firepower 40 gives speedBonus 70, so getTopSpeed returns 230 for pack 1
                        // and 230 + 11 = 241 for pack 0.
                        cars[carIndex].firepower = 40;
                        cars[carIndex].chargeRate = 40;
                        cars[carIndex].speedBonus = 30 + cars[carIndex].firepower;
                        if (carPack == 1) {
                                cars[carIndex].agility = 80;
                        } else {
                                cars[carIndex].agility = 60 + cars[carIndex].chargeRate;
                        }

                        cars[carIndex].startSpeed = 80;
                        cars[carIndex].offsetY = 114;
                        cars[carIndex].explosionSpeed = 20;
                        break;
                }

        }

        /**
         * Loads the animation set for carPack and attaches it to each car. New Actors are created
         * only for empty slots, so stats already loaded or earned stay. A carPack other than 0 or
         * 1 changes nothing.
         */
        private void loadCarSprites() {
                int i;

                switch (carPack) {
                case 0:
                        for (i = 0; i < CAR_ANIMATIONS_PACK0.length; i++) {
                                carAnimations[i] = Animation.load(CAR_ANIMATIONS_PACK0[i]);

                                if (cars[i] == null) {
                                        cars[i] = new Actor(carAnimations[i]);
                                } else {
                                        cars[i].animation = carAnimations[i];
                                }
                        }
                        break;
                case 1:
                        for (i = 0; i < CAR_ANIMATIONS_PACK1.length; i++) {
                                carAnimations[i] = Animation.load(CAR_ANIMATIONS_PACK1[i]);

                                if (cars[i] == null) {
                                        cars[i] = new Actor(carAnimations[i]);
                                } else {
                                        cars[i].animation = carAnimations[i];
                                }
                        }
                        break;
                }

        }

        /**
         * Despite its name, this also applies configureCar to the chosen car before loading that
         * car's images for the current pack into playerCarImages.
         */
        private void loadStageImages(int stageIndex) {
                int i;
                // A failure part-way is only printed, which can leave playerCarImages partly
                // holding the previous car's frames.
                try {
                        configureCar(stageIndex);
                        // fastStart sets startSpeed for all seven cars, so every cars slot must
                        // exist.
                        for (i = 0; i < 7; i++) {
                                if (fastStart) {
                                        cars[i].startSpeed = 80;
                                }

                        }
                        switch (carPack) {
                        case 0:
                                switch (stageIndex) {
                                case 0:
                                        for (i = 0; i < PACK0_CAR0_IMAGES.length; i++) {
                                                playerCarImages[i] = loadImage(PACK0_CAR0_IMAGES[i]);
                                        }
                                        break;

                                case 1:
                                        for (i = 0; i < PACK0_CAR1_IMAGES.length; i++) {
                                                playerCarImages[i] = loadImage(PACK0_CAR1_IMAGES[i]);
                                        }
                                        break;
                                case 2:
                                        for (i = 0; i < PACK0_CAR2_IMAGES.length; i++) {
                                                playerCarImages[i] = loadImage(PACK0_CAR2_IMAGES[i]);
                                        }
                                        break;

                                case 3:
                                        for (i = 0; i < PACK0_CAR3_IMAGES.length; i++) {
                                                playerCarImages[i] = loadImage(PACK0_CAR3_IMAGES[i]);
                                        }
                                        break;
                                case 4:
                                        for (i = 0; i < PACK0_CAR4_IMAGES.length; i++) {
                                                playerCarImages[i] = loadImage(PACK0_CAR4_IMAGES[i]);
                                        }
                                        break;
                                case 5:
                                        for (i = 0; i < PACK0_CAR5_IMAGES.length; i++) {
                                                playerCarImages[i] = loadImage(PACK0_CAR5_IMAGES[i]);
                                        }
                                        break;
                                case 6:
                                        for (i = 0; i < PACK0_CAR6_IMAGES.length; i++) {
                                                playerCarImages[i] = loadImage(PACK0_CAR6_IMAGES[i]);
                                        }
                                        break;
                                }

                                break;
                        case 1:
                                switch (stageIndex) {
                                case 0:
                                        for (i = 0; i < PACK1_CAR0_IMAGES.length; i++) {
                                                playerCarImages[i] = loadImage(PACK1_CAR0_IMAGES[i]);
                                        }
                                        break;

                                case 1:
                                        for (i = 0; i < PACK1_CAR1_IMAGES.length; i++) {
                                                playerCarImages[i] = loadImage(PACK1_CAR1_IMAGES[i]);
                                        }
                                        break;
                                case 2:
                                        for (i = 0; i < PACK1_CAR2_IMAGES.length; i++) {
                                                playerCarImages[i] = loadImage(PACK1_CAR2_IMAGES[i]);
                                        }
                                        break;

                                case 3:
                                        for (i = 0; i < PACK1_CAR3_IMAGES.length; i++) {
                                                playerCarImages[i] = loadImage(PACK1_CAR3_IMAGES[i]);
                                        }
                                        break;
                                case 4:
                                        for (i = 0; i < PACK1_CAR4_IMAGES.length; i++) {
                                                playerCarImages[i] = loadImage(PACK1_CAR4_IMAGES[i]);
                                        }
                                        break;
                                case 5:
                                        for (i = 0; i < PACK1_CAR5_IMAGES.length; i++) {
                                                playerCarImages[i] = loadImage(PACK1_CAR5_IMAGES[i]);
                                        }
                                        break;
                                case 6:
                                        for (i = 0; i < PACK1_CAR6_IMAGES.length; i++) {
                                                playerCarImages[i] = loadImage(PACK1_CAR6_IMAGES[i]);
                                        }
                                        break;
                                }

                                break;

                        }

                } catch (Exception ex) {
                        System.out.println("Loaded xe" + ex.toString());
                }

        }

        /**
         * Adds new road items to roadItems. Cases 1, 4 and 5 add one item; cases 2 and 3 add as
         * many items as the case number. In the alternate mode the range 4..5 picks only the
         * single-item path, and that item is always type 4.
         */
        private void spawnObstacles() {
                int action;
                int j;

                if (alternateMode) {
                        action = randomRange(4, 5);
                } else {
                        action = randomRange(1, 5);
                }

                switch (action) {
                case 1:
                case 4:
                case 5:
                        Actor item = new Actor(itemAnim);

                        if (alternateMode) {
                                item.type = 4;
                        } else {
                                if (actionQueue.size() == 0) {
                                        item.type = randomRange(1, 3);
                                } else {
                                        // randomRange(2, 2) is always 2, so with effects queued a
                                        // single spawn is a type 2 hazard, unless the place-1 rule
                                        // below replaces it.
                                        item.type = randomRange(2, 2);
                                }

                                // When racePosition is 1, type 2 is mapped to 3, so only types 1
                                // and 3 occur.
                                if (racePosition == 1) {
                                        item.type = randomRange(1, 2);
                                        if (item.type == 2) {
                                                item.type = 3;
                                        }
                                }
                        }

                        // depth 6 to 15 places the item along the road ahead; paintRoadItems
                        // passes it to drawObstacle.
                        item.depth = randomRange(6, 15);

                        if (item.type == 1) {
                                item.setAnimation(0);
                        }

                        roadItems.addElement(item);
                        break;

                case 2:
                        for (j = 0; j < action; j++) {
                                item = new Actor(itemAnim);

                                if (!alternateMode) {
                                        // In the multi-item cases the alternate mode leaves type
                                        // as the Actor constructor set it.
                                        item.type = randomRange(1, 1);
                                }

                                // Items in a batch are 5 apart: case 2 at 5 and 10, each plus 0 to
                                // 3, and case 3 at exactly 5, 10 and 15.
                                item.depth = j * 5 + 5 + randomRange(0, 3);

                                if (item.type == 1) {
                                        item.setAnimation(0);
                                }
                                roadItems.addElement(item);
                        }
                        break;

                case 3:
                        for (j = 0; j < action; j++) {
                                item = new Actor(itemAnim);
                                if (!alternateMode) {
                                        item.type = randomRange(1, 1);
                                }

                                item.depth = j * 5 + 5;

                                if (item.type == 1) {
                                        item.setAnimation(0);
                                }

                                roadItems.addElement(item);
                        }
                        break;
                }

        }

        /**
         * Draws each road item through the engine at its depth, offset by cameraX.
         */
        private void paintRoadItems(Graphics g) {

                Actor item;
                if (roadItems.size() != 0) {
                        for (int i = 0; i < roadItems.size(); i++) {
                                item = (Actor) roadItems.elementAt(i);

                                engine.drawObstacle(g, item, 165, item.depth, cameraX, roadItemImages);
                        }

                }
        }

        /**
         * Checks each road item against the player's car. A hit needs |dx| < 40 and |dy| <= 30.
         * Items are removed from roadItems while it is being walked by index, from the end, so none
         * is skipped.
         */
        private void updateRoadItems() {
                Actor item;
                if (roadItems.size() != 0) {
                        for (int i = roadItems.size() - 1; i >= 0; i--) {
                                item = (Actor) roadItems.elementAt(i);
                                if (absDifference(item.screenX, cars[playerIndex].screenX) < 40
                                                && absDifference(item.screenY, cars[playerIndex].screenY) <= 30) {
                                        if (item.type == 1) {
                                                if (alternateMode) {
                                                        nitroMeter += 4 + cars[playerIndex].chargeRate / 20;

                                                        if (tutorialOn) {
                                                                // With tutorialOn set and code "4"
                                                                // entered, the pickup switches to
                                                                // state 22 with altHintIndex 4.
                                                                for (int j = 0; j < pendingHints
                                                                                .size(); j++) {
                                                                        String s = (String) pendingHints
                                                                                        .elementAt(j);
                                                                        if (s.equals(String
                                                                                        .valueOf(4))) {
                                                                                System.out.println("Jiaoxue_Sprint_number="
                                                                                                + altHintIndex);
                                                                                altHintIndex = 4;
                                                                                screenState = 22;
                                                                        }
                                                                }
                                                        }

                                                        bonus++;
                                                        // Reaching 96 pins the meter and sets
                                                        // nitroState to 1, the same state
                                                        // loadRivalImages gives to an
                                                        // alternate-mode start.
                                                        if (nitroMeter >= 96) {
                                                                nitroMeter = 96;
                                                                nitroState = 1;
                                                        }
                                                }

                                                // A type 1 pickup is not removed on contact. It
                                                // switches to animation 21 and is removed below once
                                                // that animation ends, which is also when the random
                                                // held item is granted.
                                                if (item.getAnimation() != 21) {
                                                        item.setAnimation(21);
                                                }

                                        } else if (item.type == 2) {
                                                // A type 2 hit is cancelled, along with the whole
                                                // action queue, when the first queued action has
                                                // type 3. Otherwise the player is put into
                                                // state 21.
                                                if (actionQueue.size() != 0) {
                                                        Actor first = (Actor) actionQueue
                                                                        .firstElement();
                                                        if (first.type == 3) {
                                                                actionQueue.removeAllElements();
                                                                roadItems.removeElement(item);
                                                        } else {

                                                                cars[playerIndex].setAnimation(21);

                                                                roadItems.removeElement(item);
                                                        }
                                                } else {
                                                        cars[playerIndex].setAnimation(21);
                                                        roadItems.removeElement(item);
                                                }
                                        } else if (item.type == 3) {

                                                // Type 3 starts nitro at once at burn level 1, with
                                                // the same shake length formula as queueAction(4).
                                                nitroState = 2;
                                                System.out.println("Red");
                                                accelerating = true;
                                                startShake(96 * (5 + (cars[playerIndex].firepower + 10)
                                                        / 30 - 1));
                                                roadItems.removeElement(item);
                                        } else if (item.type == 4) {
                                                cars[playerIndex].setAnimation(21);
                                                roadItems.removeElement(item);
                                        }
                                }

                                // an item whose state-21 animation has finished is removed
                                if (item.getAnimation() == 21) {
                                        if (item.animationEnded) {
                                                // When a finished item is removed, an input value
                                                // is recorded: 1..6 from racePosition 2 upward, or
                                                // 1..3 plus 1 when racePosition is 1. Nothing is
                                                // recorded when racePosition is 0.
                                                if (racePosition > 1) {
                                                        setHeldItem(randomRange(1, 6));
                                                } else if (racePosition == 1) {
                                                        setHeldItem(randomRange(1, 3) + 1);
                                                }

                                                roadItems.removeElement(item);
                                        }

                                }

                        }

                }

        }

        /**
         * The two soft keys differ only in the tutorialOn value they set. Both reset the game and
         * start the selected map when unlocked[stage-1][difficulty] is set. stage must be at least
         * 1 here, or the array index is -1.
         */
        private void handleStartKey(int keyCode) {
                switch (keyCode) {

                case -7:

                        resetGame();
                        tutorialOn = false;

                        // A locked map only flips isLoaded; resetGame has already run either way.
                        if (unlocked[stage - 1][difficulty]) {
                                engine = new RoadRenderer(stage - 1,
                                                difficulty);
                                // Both modes go through the race load state 20, which then picks
                                // state 9 or 10.
                                if (alternateMode) {
                                        screenState = 20;
                                } else {
                                        screenState = 20;
                                }
                        } else {
                                if (!isLoaded) {
                                        isLoaded = true;
                                } else {
                                        isLoaded = false;
                                }
                        }

                        break;
                case -6:

                        resetGame();

                        tutorialOn = true;

                        if (unlocked[stage - 1][difficulty]) {
                                engine = new RoadRenderer(stage - 1,
                                                difficulty);
                                if (alternateMode) {
                                        screenState = 20;
                                } else {
                                        screenState = 20;
                                }
                        } else {
                                if (!isLoaded) {
                                        isLoaded = true;
                                } else {
                                        isLoaded = false;
                                }
                        }

                        break;

                }

        }

        /**
         * Soft key -7 leaves for state 21. FIRE removes the current code from pendingHints and
         * moves on, unless the index is 12, which also leads to state 21. Draining uses
         * altHintIndex and resets it; otherwise hintIndex is used and kept.
         */
        private void handleTutorialTipKey(int keyCode) {
                switch (keyCode) {
                case -7:

                        resetGame();
                        gameOverImage = null;
                        screenState = 21;

                        break;

                }

                switch (getGameAction(keyCode)) {
                case FIRE:
                        if (alternateMode) {

                                fadeTimer = 0;
                                if (altHintIndex == 12) {
                                        gameOverImage = null;
                                        screenState = 21;

                                        return;
                                }
                                pendingHints.removeElement(String.valueOf(altHintIndex));
                                altHintIndex = 0;
                                screenState = 9;

                        } else {
                                fadeTimer = 0;

                                if (hintIndex == 12) {
                                        gameOverImage = null;
                                        screenState = 21;

                                        return;

                                }

                                pendingHints.removeElement(
                                                String.valueOf(hintIndex));
                                screenState = 10;
                        }

                        break;

                }

        }

        /**
         * Credits screen: -7 returns to the menu, and UP and DOWN scroll 10 pixels. DOWN stops
         * near the end of the text: with 20 lines of height 15, the limit is -(20 - 19 + 1) * 15 =
         * -30.
         */
        private void handleAboutKey(int keyCode) {
                switch (keyCode) {

                case -7:
                        screenState = 5;
                        break;

                }

                switch (getGameAction(keyCode)) {

                case UP:
                        if (scrollY < 0)
                                scrollY = scrollY + 10;
                        break;
                case DOWN:
                        if (scrollY > -(creditLines.length - 285 / smallFont.getHeight() + 1)
                                        * smallFont.getHeight()) {
                                scrollY = scrollY - 10;
                        }
                        break;

                }

        }

        /**
         * Map screen: -7 returns to the car screen, the confirm keys move on or refuse, and the
         * arrows move the cursor over a fixed map layout.
         */
        private void handleMapKey(int keyCode) {

                switch (keyCode) {

                case -7:
                        screenState = 16;
                        break;
                // On stage 0, confirming returns to the car screen. Otherwise a locked map shows a
                // message and an open one goes to the level screen, the same as FIRE below.
                case -6:
                        if (stage == 0) {
                                screenState = 16;
                        } else {
                                if (unlocked[stage - 1][difficulty]) {
                                        screenState = 18;
                                } else {
                                        messageLines = wrapText(
                                                        "Map na\u0300ykh\u00f4ng \u0111\u01b0\u1ee3c m\u1edf.", smallFont, 240, '^');
                                        messageShown = true;
                                        return;
                                }

                        }
                        break;
                case KEY_NUM0:
                        if (active) {
                                screenState = 25;
                        }

                        break;

                }
                switch (getGameAction(keyCode)) {

                case UP:
                        break;
                // RIGHT moves 1 to 2, 2 to 3, 3 to 2, 4 to 3 and 5 to 4, and stage 0 stays. LEFT
                // moves 0 to 1, 1 to 0, 2 to 1, 3 to 4 and 4 to 5, and stage 5 stays.
                case RIGHT:

                        if (stage == 1) {
                                stage = 2;

                        } else if (stage == 2) {
                                stage = 3;
                        } else if (stage == 3) {
                                stage = 2;
                        } else if (stage == 4) {
                                stage = 3;
                        } else if (stage == 5) {
                                stage = 4;
                        }

                        break;
                case LEFT:
                        if (stage == 0) {
                                stage = 1;

                        } else {
                                if (stage == 1) {
                                        stage = 0;
                                } else if (stage == 2) {
                                        stage = 1;
                                } else if (stage == 3) {
                                        stage = 4;
                                } else if (stage == 4) {
                                        stage = 5;
                                }

                        }

                        break;
                case FIRE:

                        if (stage == 0) {
                                screenState = 16;
                        } else {
                                if (unlocked[stage - 1][difficulty]) {
                                        screenState = 18;
                                } else {
                                        messageLines = wrapText(
                                                        "Map na\u0300ykh\u00f4ng \u0111\u01b0\u1ee3c m\u1edf.", smallFont, 240, '^');
                                        messageShown = true;
                                }

                        }

                        break;
                case DOWN:

                        break;

                }

        }

        /**
         * Level selection. The soft key -6 and FIRE both build a RoadRenderer for stage-1 and
         * difficulty, so stage must be at least 1.
         */
        private void handleLevelKey(int keyCode) {

                switch (keyCode) {

                case -7:
                        screenState = 17;
                        break;
                case -6:
                        // This path does not call resetGame first, unlike handleStartKey, and goes
                        // straight to the race load.
                        engine = new RoadRenderer(stage - 1,
                                        difficulty);
                        screenState = 20;
                        break;

                }
                switch (getGameAction(keyCode)) {

                case UP:
                        // difficulty wraps within 0..2 in both directions: UP from 0 gives 2, and
                        // DOWN from 2 gives 0.
                        difficulty--;
                        if (difficulty < 0) {
                                difficulty = 2;
                        }
                        break;
                case FIRE:

                        engine = new RoadRenderer(stage - 1, difficulty);
                        screenState = 20;

                        break;
                case DOWN:
                        difficulty += 1;
                        difficulty = (byte) (difficulty % 3);
                        break;

                }

        }

        /**
         * Car selection. The chosen car is set up and its images are loaded before ownership is
         * checked, so the stats are in place whichever message follows. An owned car leads to
         * state 17. An unowned one asks to buy when money reaches CAR_PRICES for that car;
         * otherwise a shortfall message is shown.
         */
        private void handleCarKey(int keyCode) {
                switch (keyCode) {

                case -7:
                        screenState = 15;
                        break;
                case -6:

                        loadStageImages(playerIndex);

                        // Negative lives match neither test, so nothing happens.
                        if (cars[playerIndex].lives > 0) {
                                screenState = 17;
                        } else if (cars[playerIndex].lives == 0) {
                                if (money >= CAR_PRICES[playerIndex]) {
                                        messageLines = wrapText(
                                                        "C\u00f3 hay kh\u00f4ng \u0111\u1ec3 mua chi\u1ebfc xe n\u00e0y?",
                                                        smallFont, 240, '^');
                                        messageType = 2;
                                        messageShown = true;
                                } else {
                                        messageLines = wrapText(
                                                        "Ti\u1ec1n kh\u00f4ng \u0111\u1ee7.",
                                                        smallFont, 240, '^');
                                        messageShown = true;
                                        return;
                                }
                        }

                        break;

                }

                switch (getGameAction(keyCode)) {

                case UP:

                        break;
                case RIGHT:

                        // RIGHT and LEFT wrap playerIndex through 0 to 6 and rewrap the
                        // description at 180 pixels.
                        playerIndex = (playerIndex + 1) % 7;
                        carInfo = wrapText(CAR_DESCRIPTIONS[playerIndex], smallFont, 180, '^');

                        break;
                case LEFT:

                        playerIndex--;
                        if (playerIndex < 0)

                        {
                                playerIndex = 6;
                        }
                        carInfo = wrapText(CAR_DESCRIPTIONS[playerIndex], smallFont, 180, '^');
                        break;
                case FIRE:

                        loadStageImages(playerIndex);

                        if (cars[playerIndex].lives > 0) {
                                screenState = 17;
                        } else if (cars[playerIndex].lives == 0) {
                                if (money >= CAR_PRICES[playerIndex]) {
                                        messageLines = wrapText(
                                                        "C\u00f3 hay kh\u00f4ng \u0111\u1ec3 mua chi\u1ebfc xe n\u00e0y?",
                                                        smallFont, 240, '^');
                                        messageType = 2;
                                        messageShown = true;
                                } else {
                                        messageLines = wrapText(
                                                        "Ti\u1ec1n kh\u00f4ng \u0111\u1ee7.",
                                                        smallFont, 240, '^');
                                        messageShown = true;
                                }
                        }

                        break;
                case DOWN:

                        break;

                }

        }

	/**
	 * Pack screen. LEFT and RIGHT switch carPack between 0 and 1, restart the pack animation only
	 * if the last one had finished, and rewrap the description. -6 or FIRE loads the pack's car
	 * animations and opens the car screen, and -7 resets the pack to 0 and goes back to the mode
	 * screen.
	 */
	private void handleCarPackKey(int keyCode) {
		switch (keyCode) {
			case -6: // [L]
				loadCarSprites();
				screenState = 16;
				break;

			case -7: // [R]
				carPack = 0;
				screenState = 26;
				break;
		}

		switch (getGameAction(keyCode)) {
			case LEFT:
				if (--carPack < 0) {
					carPack = 1;
				}
				if (carPack == 0 && carPackActor.animationEnded) {
					carPackActor.setAnimation(0);
				}
				if (carPack == 1 && carPackActor.animationEnded) {
					carPackActor.setAnimation(1);
				}
				carPackInfo = wrapText(GameData.DESCRIPTIONS[carPack], smallFont, 180, '^');
				break;
			case FIRE:
				loadCarSprites();
				screenState = 16;
				break;
			case RIGHT:
				carPack = (carPack + 1) % 2;
				if (carPack == 0 && carPackActor.animationEnded) {
					carPackActor.setAnimation(0);
				}
				if (carPack == 1 && carPackActor.animationEnded) {
					carPackActor.setAnimation(1);
				}
				carPackInfo = wrapText(GameData.DESCRIPTIONS[carPack], smallFont, 180, '^');
				break;
		}
	}

	/**
	 * Leaving the splash frees its images before the main menu shows.
	 */
	private void returnToMenu() {
		releaseSplash();
		screenState = 5;
	}

	private void handleStatUpgradeKey(int keyCode) {
		// Keys are ignored until the effect sequence reaches index 7. The first presses after that
		// only clear tutorialOn and firstDraw.
		if (loadProgress2 >= 7) {
			if (tutorialOn) {
				tutorialOn = false;
			} else if (firstDraw) {
				firstDraw = false;
			} else if (!firstDraw) {

				switch (keyCode) {
					// -6 saves the game before resetting; -7 applies the same stats but does not
					// save.
					case -6: // [L]
						cars[playerIndex].chargeRate = pX;
						cars[playerIndex].firepower = pY;
						saveGame();
						resetGame();
			            saveDay();
			            if (isOver) {
			                isOver = false;
			                screenState = 5;
			            } else {
			            	screenState = 16;
			            }
						break;
					case -7: // [R]
						cars[playerIndex].chargeRate = pX;
			            cars[playerIndex].firepower = pY;
			            resetGame();
			            saveDay();
			            if (isOver) {
			                isOver = false;
			                screenState = 5;
			            } else {
			            	screenState = 16;
			            }
						break;
				}
			}
		}
	}

	/**
	 * During a race, -7 pauses into state 14 and releases the music, -6 opens the pause menu, the
	 * arrows steer or set action flags, and FIRE fires nitro or uses the held item. After a
	 * result, -6 or FIRE pays any reward, swaps art back to the menus, saves and opens the car
	 * screen.
	 */
	private void handleRaceKey(int keyCode) {
		if (engine.started && !raceWon && !raceLost) {
			if (!gameOver) {
				switch (keyCode) {
					case -7: // [R]
						musicPlayer.release(musicIndex);
						prevGameState = screenState;
						screenState = 14;
						break;
					case -6: // [L]
						loadMenuImages();
						screenState = 13;
						break;
				}
				switch (getGameAction(keyCode)) {
					case UP:
						action = true;
						break;
					case LEFT:
						// steerInput 3 locks steering against these keys, and mode 1 swaps the two
						// directions.
						if (steerInput != 3) {
							if (mode == 1) {
								steerInput = 2;
							} else {
								steerInput = 1;
							}
						}
						break;
					case RIGHT:
						if (steerInput != 3) {
							if (mode == 1) {
								steerInput = 1;
							} else {
								steerInput = 2;
							}
						}
						break;
					case DOWN:
						playerAction = true;
						break;
					case FIRE:
							if (alternateMode) {
								// The FIRE nitro only fires while exactly one charge is held and
								// the charge cost (nitroState-1)*32 fits in nitroMeter. With
								// one charge the cost is 0.
								if (nitroState == 1 && nitroMeter - (nitroState - 1) * 32 >= 0) {
									if (nitroState < 4) {
										++nitroState;
									}
									action = true;
									// The boost is scaled by top speed. For example, firepower 80
									// gives (90)/30+4 = 7, and after the increment to two charges
									// the strength is 7*32 = 224.
									startShake(((10 + cars[playerIndex].firepower) / 30 + 4) * (nitroState - 1) * 32);
								}
							} else {
								// The held item is used only while rivals exist.
								if (enemies.size() != 0) {
									useHeldItem();
								}
							}
						break;
				}
			} else {
				switch (keyCode) {
					case -7: // [R]
						resetGame();
						gameOverImage = null;
						screenState = 21;
						break;
				}
			}
		} else {
			if (raceWon) {
				if (animY >= 60) {
					switch (keyCode) {
						case -6: // [L]
							// The reward is added before saveGame, so the saved balance includes
							// it. Both keys run the same sequence.
							money += computeRaceReward();
							releaseRaceImages();
							loadMainImages();
							loadStageImages();
							loadResultImages();
							saveGame();
							resetGame();
							saveDay();
							screenState = 16;
							break;
					}
					switch (getGameAction(keyCode)) {
						case FIRE:
							money += computeRaceReward();
							releaseRaceImages();
							loadMainImages();
							loadStageImages();
							loadResultImages();
							saveGame();
							resetGame();
							saveDay();
							screenState = 16;
							break;
					}
				}
			} else {
				// A loss runs the same sequence without a reward.
				if (raceLost) {
					if (animY >= 60) {
						switch (keyCode) {
							case -6: // [L]
								releaseRaceImages();
								loadMainImages();
								loadStageImages();
								loadResultImages();
								saveGame();
								resetGame();
								saveDay();
								screenState = 16;
								break;
						}
						switch (getGameAction(keyCode)) {
							case FIRE:
								releaseRaceImages();
								loadMainImages();
								loadStageImages();
								loadResultImages();
								saveGame();
								resetGame();
								saveDay();
								screenState = 16;
								break;
						}
					}
				}
			}
		}
	}

	/**
	 * -7 drops the cached help lines and returns to prevGameState, the menu or pause menu that
	 * opened help. UP and DOWN scroll like the credits screen.
	 */
	private void handleHelpKey(int keyCode) {
		switch (keyCode) {
			case -7: // [R]
				helpLines = null;
				screenState = prevGameState;
				break;
		}
		switch (getGameAction(keyCode)) {
			case UP:
				if (scrollY < 0) {
					scrollY += 10;
				}
				break;
			case DOWN:
				if (scrollY > -(helpLines.length - 285 / smallFont.getHeight() + 1)
						* smallFont.getHeight()) {
					scrollY -= 10;
				}
				break;
		}
	}

	/**
	 * Mode screen. UP and DOWN wrap modeChoice between 0 and 1. -6 or FIRE sets alternateMode from
	 * it and, unless active, opens the car screen when a save exists (loading its car animations)
	 * or the pack screen otherwise.
	 */
	private void handleModeKey(int keyCode) {

		switch (keyCode) {
			case -7: // [R]
				screenState = 5;
				break;
			case -6: // [L]
				if (modeChoice == 0) {
					alternateMode = false;
					if (!active) {
						if (hasSavedGame()) {
							loadCarSprites();
							screenState = 16;
						} else {
							screenState = 15;
						}
					}
				} else if (modeChoice == 1) {
					alternateMode = true;
					if (!active) {
						if (hasSavedGame()) {
							loadCarSprites();
							screenState = 16;
						} else {
							screenState = 15;
						}
					}
				}
				break;
		}
		switch (getGameAction(keyCode)) {
			case UP:
				if(--modeChoice < 0){
					modeChoice = 1 ;
				}

				break;
			case DOWN:
				modeChoice = (byte) ((modeChoice + 1) % 2);
				break;
			case FIRE:
				if (modeChoice == 0) {
					alternateMode = false;
					if (!active) {
						if (hasSavedGame()) {
							loadCarSprites();
							screenState = 16;
						} else {
							screenState = 15;
						}
					}
				} else if (modeChoice == 1) {
					alternateMode = true;
					if (!active) {
						if (hasSavedGame()) {
							loadCarSprites();
							screenState = 16;
						} else {
							screenState = 15;
						}
					}
				}
				break;
		}
	}

	/**
	 * Main menu. UP and DOWN wrap selectedOptionIndex over 0 to 6, and -6, -5 and 5 act on the
	 * selected row, or confirm exit while the exit prompt is up.
	 */
	private void handleMainMenuKey(int keyCode) {
		switch (keyCode) {
			case -7: // [R]
				if (confirmExit) {
					confirmExit = false;
				}
				break;
			case -6: // [L]
			case -5: // center key
			case KEY_NUM5:
				if (confirmExit) {
					loadLogoImage();
					screenState = 24;
					break;
				}
				switch (selectedOptionIndex) {
					case 0: // New game
						// With a save present, New game first asks to clear it (message type 1)
						// and returns. After clearing, New game must be chosen again.
						if (hasSavedGame()) {
							messageLines = wrapText("Ch\u01a1i m\u01a1\u0301i se\u0303 xo\u0301a l\u01b0u game", smallFont, 240, '^');
							messageType = 1;
							messageShown = true;
							return;
						}
						if (!active)
						{
							// A new game sets money to 300, opens only map 0 and empties cars, so
							// loadCarSprites builds fresh Actors.
							money = 300;
							for (int i = 0; i < 3; i++) {
								unlocked[0][i] = true;
								unlocked[1][i] = false;
								unlocked[2][i] = false;
								unlocked[3][i] = false;
								unlocked[4][i] = false;
							}
							for (int i = 0; i < cars.length; i++) {
								cars[i] = null;
							}
							screenState = 26;
						}
						break;
					case 1: // Load
						if (hasSavedGame())
						{
							loadGame();
							screenState = 26;
						} else {
							messageLines = wrapText("K\u00f4 co\u0301 l\u01b0u tr\u01b0\u0303.", smallFont, 240, '^');
							messageShown = true;
							return;
						}
						break;
					case 2: // URL
						// Stops the loop and music, then asks the MIDlet to open its link and
						// quit.
						loopRunning = false;
						musicPlayer.stop();
						musicPlayer.release(musicIndex);
						musicPlayer = null;
						MainMidlet.openUrl();
						MainMidlet.exitApp();
						break;
					case 3: // Sound
						// sound 1 means off. The toggle flips it and starts or stops the music to
						// match.
						if (sound == 1) {
							sound = 0;
							if (musicMuted) {
								musicMuted = false;
								playMusic(musicIndex);
							}
						} else if (sound == 0) {
							sound = 1;
							if (!musicMuted) {
								musicMuted = true;
								musicPlayer.stop();
							}
						}
						break;
					case 4: // Help me
						pageIndex = 0;
						scrollY = 0;
						prevGameState = screenState;
						screenState = 7;
						break;
					case 5: // About
						scrollY = 0;
						screenState = 8;
						break;
					case 6: // Exit
						confirmExit = true;
						break;
				}
				break;
		}
		switch (getGameAction(keyCode)) {
			case UP:
				if (--selectedOptionIndex < 0) {
					selectedOptionIndex = 6;
				}
				break;
			case DOWN:
				selectedOptionIndex = (byte) ((selectedOptionIndex + 1) % 7);
				break;
		}
	}

	/**
	 * Resume from state 14. If the track's player has been released, as -7 in handleRaceKey does,
	 * it is recreated and started before returning. If the player still exists, only the state is
	 * restored.
	 */
	private void handlePausedKey(int keyCode) {
		switch (keyCode) {
			case -7: // [R]
				if (musicPlayer.players[musicIndex] == null) {
					musicPlayer.create(musicIndex);
					musicPlayer.play(0, -1);
					if (!musicMuted) {
						playMusic(musicIndex);
					} else {
						musicPlayer.stop();
					}
				}
				screenState = prevGameState;
				break;
		}
	}

	/**
	 * Answer to the sound prompt: -6 turns sound on and starts the music, and -7 turns it off.
	 * Both go to the splash (state 4).
	 */
	private void handleSoundKey(int keyCode) {
		switch (keyCode) {
			case -6: // [L]
				sound = 0;
				musicMuted = false;
				screenState = 4;
				if (!musicMuted) {
					playMusic(musicIndex);
				}
				break;
			case -7: // [R]
				sound = 1;
				musicMuted = true;
				screenState = 4;
				break;
		}
	}

	/**
	 * Pause menu over the race. -7 or Resume returns to the race state for the mode and frees the
	 * pause art, and Help opens state 7 with this menu as the return point. Sound toggles the
	 * music, and Main menu raises the confirm prompt, whose -6 goes to state 27.
	 */
	private void handlePauseMenuKey(int keyCode) {
		if (confirmMenu) {
			switch (keyCode) {
				case -7: // [R]
					confirmMenu = false;
					break;
				case -6: // [L]
					confirmMenu = false;
					screenState = 27;
					break;
			}
		} else {
			switch (keyCode) {
				case -6: // [L]
					if (pauseMenuIndex == 0) {
						if (alternateMode) {
							screenState = 9;
						} else {
							screenState = 10;
						}
						releaseMenuImages();
					} else if (pauseMenuIndex == 1) {
						pageIndex = 0;
						scrollY = 0;
						prevGameState = screenState;
						screenState = 7;
					} else if (pauseMenuIndex == 2) { // Sound
						if (sound == 1) {
							sound = 0;
							if (musicMuted) {
								musicMuted = false;
								playMusic(musicIndex);
							}
						} else if (sound == 0) {
							sound = 1;
							if (!musicMuted) {
								musicMuted = true;
								musicPlayer.stop();
							}
						}
					} else if (pauseMenuIndex == 3) {
						confirmMenu = true;
					}
					break;
				case -7: // [R]
					if (alternateMode) {
						screenState = 9;
					} else {
						screenState = 10;
					}
					releaseMenuImages();
					break;
			}
			switch (getGameAction(keyCode)) {
				case UP:
					if (--pauseMenuIndex < 0) {
						pauseMenuIndex = 3;
					}
					break;
				case DOWN:
					pauseMenuIndex = (pauseMenuIndex + 1) % 4;
					break;
				case FIRE:
					if (pauseMenuIndex == 0) {
						if (alternateMode) {
							screenState = 9;
						} else {
							screenState = 10;
						}
						releaseMenuImages();
					} else if (pauseMenuIndex == 1) {
						pageIndex = 0;
						scrollY = 0;
						prevGameState = screenState;
						screenState = 7;
					} else if (pauseMenuIndex == 2) { // Sound
						// FIRE flips sound first and then matches the music to it, the same result
						// as -6.
						if (sound == 1) {
							sound = 0;
						} else if (sound == 0) {
							sound = 1;
						}
						switch (sound) {
							case 0:
								if (musicMuted) {
									musicMuted = false;
									playMusic(musicIndex);
								}
								break;
							case 1:
								if (!musicMuted) {
									musicMuted = true;
									musicPlayer.stop();
								}
								break;
						}
					} else if (pauseMenuIndex == 3) {
						confirmMenu = true;
					}
					break;
			}
		}
	}

	/**
	 * States 23 and 24. -6 quits through the MIDlet's link-opening exit, and -7 returns to the
	 * menu from 23 or quits directly from 24.
	 */
	private void handleExitKey(int keyCode) {
		switch (keyCode) {
			case -6: // [L]
				loopRunning = false;
				musicPlayer.stop();
				musicPlayer.release(musicIndex);
				musicPlayer = null;
				MainMidlet.openUrl();
				MainMidlet.exitApp();
				break;
			case -7: // [R]
				if (screenState == 23) {
					releaseLogoImage();
					screenState = 5;
				} else if (screenState == 24) {
					loopRunning = false;
					musicPlayer.stop();
					musicPlayer.release(musicIndex);
					musicPlayer = null;
					MainMidlet.exitApp();
				}
				break;
		}

	}

	/**
	 * Linear search of imageCache by path.
	 */
	private static boolean containsImage(CachedImage image) {
		for (int i = 0; i < imageCache.size(); i++) {
			CachedImage cache = (CachedImage) imageCache.elementAt(i);
			if (image.path.equals(cache.path)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the cached Image with the same path, or null when none matches.
	 */
	private static Image findCachedImage(CachedImage image) {
		for (int i = 0; i < imageCache.size(); i++) {
			CachedImage cache = (CachedImage) imageCache.elementAt(i);
			if (image.path.equals(cache.path)) {
				return cache.image;
			}
		}
		return null;
	}

	/**
	 * Images are cached by path in imageCache. A path already cached returns the earlier Image, so
	 * the freshly created one is dropped. A load failure is only logged and returns null.
	 */
	private static Image loadImage(String path) {
		CachedImage image;
		Image img = null;
		try {
			// The image is decoded before the cache is checked, so a path that is already cached
			// still costs one decode.
			img = Image.createImage(path);
			image = new CachedImage();
			image.image = img;
			image.path = path;
			if (imageCache.size() == 0) {
				imageCache.addElement(image);
				return img;
			} else {
				if (!containsImage(image)) {
					imageCache.addElement(image);
					return img;
				} else {
					return findCachedImage(image);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(path + e.toString());
		}
		return img;
	}

	/**
	 * Two loss conditions: the player is 2000 or more past the track limit while placed 4th or
	 * worse, or no rival is still below the limit. Each condition that holds adds one to
	 * effectFrameIndex, and the race ends as lost when the count becomes exactly 5. Setting
	 * engine.started false stops the race updates.
	 */
	private void checkRaceLost() {
		if (engine.distance - engine.limit >= 2000 && !raceWon && !raceLost && racePosition >3) {
			if (++effectFrameIndex == 5) {
				loadResultImages();
				raceLost = true;
				engine.started = false;
			}
		}
		if (!hasUnfinishedRival()) {
			if (++effectFrameIndex == 5) {
				loadResultImages();
				raceLost = true;
				engine.started = false;
			}
		}
	}

	/**
	 * True while any rival's distance is below engine.limit; an empty enemies list gives false.
	 */
	private boolean hasUnfinishedRival() {
		Actor unit;
		for (int i = 0; i < enemies.size(); i++) {
			unit = (Actor) enemies.elementAt(i);
			if (unit.distance < engine.limit) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Draws one queued effect and moves it along its life cycle. Entries leave actionQueue here
	 * when their animation ends, and the hitting effects slow the car ahead by 5 per hit. Types 1,
	 * 5 and 6 act on getCarAhead().
	 */
	private void drawItemEffect(Graphics g, Actor entry) {
		if (entry.visible) {
			switch (entry.type) {
				case 0:
					break;
				case 1:
					if (enemies.size() != 0) {
						if (racePosition >1) {
							entry.screenY = getCarAhead().screenY;
							entry.screenX = getCarAhead().screenX;
							if (entry.getAnimation() != 5 && entry.getAnimation() != 6 && entry.getAnimation() != 4) {
								if (racePosition >1) {
									if (getCarAhead().screenY > 228) {
										entry.setAnimation(10);
									} else if (getCarAhead().screenY > 208) {
										entry.setAnimation(11);
									} else {
										entry.setAnimation(12);
									}
								}
							}
						}
					}
					if (entry.getAnimation() == 5 || entry.getAnimation() == 6 || entry.getAnimation() == 4) {
						if (getCarAhead().distance > engine.distance + 600) {
							getCarAhead().distance = engine.distance + 600;
							getCarAhead().screenY = 248 - (getCarAhead().distance - engine.distance) / 10;
						}
						getCarAhead().speed = playerSpeed;
						if (entry.animationEnded) {
							if (entry.getAnimation() == 4) {
								getCarAhead().setAnimation(11);
							} else if (entry.getAnimation() == 5) {
								getCarAhead().setAnimation(12);
							} else if (entry.getAnimation() == 6) {
								getCarAhead().setAnimation(13);
							}
							getCarAhead().hits++;
							// Each hit slows the enemy by 5 from the base playerSpeed. For
							// example, playerSpeed 40 with three hits gives 25.
							getCarAhead().speed = playerSpeed - 5 * getCarAhead().hits;
							actionQueue.removeElement(entry);
						}
					}
					if (enemies.size() != 0) {
						if (racePosition >1) {
							// Once the target rises above y 180, the effect is hidden instead of
							// drawn.
							if (getCarAhead().screenY > 180) {
								entry.draw(g, itemEffectImages, cameraX + entry.screenX, entry.screenY, false);
							} else {
								entry.setVisible(false);
							}
						}
					}
					break;
				case 2:
					if (nitroTimerActive >= 0) {
						entry.draw(g, itemEffectImages, cameraX + entry.screenX, entry.screenY + 5, false);
					}
					break;
				case 3: // shown above the player for 50 frames
					entry.draw(g, itemEffectImages, cars[playerIndex].screenX, cars[playerIndex].screenY - 50, false);
					entry.age++;
					if (entry.age > 50) {
						actionQueue.removeElement(entry);
					}
					break;
				case 4:
					break;
				case 5:
					entry.draw(g, itemEffectImages, cameraX + getCarAhead().screenX, entry.screenY, false);
					if (entry.animationEnded) {
						if ((entry.getAnimation()) == 13) {
							getCarAhead().setAnimation(11);
						} else if ((entry.getAnimation() == 14)) {
							getCarAhead().setAnimation(12);
						} else if ((entry.getAnimation()) == 15) {
							getCarAhead().setAnimation(13);
						}
						getCarAhead().hits++;
						getCarAhead().speed = playerSpeed - 5 * getCarAhead().hits;
						actionQueue.removeElement(entry);
					}
					break;
				case 6:
					entry.draw(g, itemEffectImages, cameraX + getCarAhead().screenX, entry.screenY, false);
					if (entry.animationEnded) {
						getCarAhead().hits++;
						getCarAhead().speed = playerSpeed - 5 * getCarAhead().hits;
						actionQueue.removeElement(entry);
					}
					break;
				case 7:
					entry.draw(g, itemEffectImages, entry.screenX, entry.screenY, false);
					if (entry.animationEnded) {
						// Ending effects 7 to 9 set mode back to 0, which gives steering back to
						// the player.
						mode = 0;
						actionQueue.removeElement(entry);
					}
					break;
				case 8:
					entry.draw(g, itemEffectImages, entry.screenX, entry.screenY, false);
					if (entry.animationEnded) {
						cars[playerIndex].frame = 0;
						mode = 0;
						actionQueue.removeElement(entry);
					}
					break;
				case 9:
					entry.draw(g, itemEffectImages, entry.screenX, entry.screenY, false);
					if (entry.animationEnded) {
						mode = 0;
						actionQueue.removeElement(entry);
					}
					break;
			}
		}
	}

	/**
	 * Each tick, keeps type 1 effects on the first rival's position; drawItemEffect moves them to
	 * the car ahead while drawing.
	 */
	private static void syncProjectiles() {
		if (actionQueue.size() != 0) {
			Actor entry;
			for (int i = 0; i < actionQueue.size(); i++) {
				entry = (Actor) actionQueue.elementAt(i);
				switch (entry.type) {
					case 1:
						// follows the first enemy
						if (enemies.size() != 0) {
							Actor unit = (Actor) enemies.elementAt(0);
							entry.screenX = unit.screenX;
							entry.screenY = unit.screenY;
						}
						break;
				}
			}
		}
	}

	/**
	 * Stops what is playing, loads the track and sets the volume to 60.
	 */
	private void playMusic(byte track) {
		musicPlayer.stop();
		musicPlayer.load(track);
		musicPlayer.setVolume(60);
	}

	/**
	 * Fills the whole 240 by 320 screen with white and resets the clip.
	 */
	private static void clearScreen(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 240, 320);
	}

	/**
	 * Draws roadSigns in list order. sortRoadSigns has put them in rising screenY, so lower
	 * sprites are drawn over higher ones.
	 */
	private void drawRoadSigns(Graphics g) {
		g.setClip(0, 0, 240, 320);
		if (roadSigns.size() != 0) {
			Actor effect;

			for (int i = 0; i < roadSigns.size(); i++) {
				effect = (Actor) roadSigns.elementAt(i);
				engine.drawRoadSign(g, effect, roadSignImages[(effect.type)], effect.depth, cameraX);
			}
		}
	}

	/**
	 * Runs once per race tick. Only strictly greater screenY values swap, so sprites with equal
	 * screenY keep their order.
	 */
	private static void sortRoadSigns() {

		Actor[] sorted = new Actor[roadSigns.size()];
		Actor e;

		for (int i = 0; i < roadSigns.size(); i++) {
			e = (Actor) roadSigns.elementAt(i);
			sorted[i] = e;
		}

		int last = sorted.length - 1;

		// bubble sort by screen Y
		for (int i = 0; i < sorted.length - 1; i++) {
			for (int j = 0; j < last - i; j++) {
				if (sorted[j].screenY > sorted[j + 1].screenY) {
					// Đổi chỗ đối tượng j và j+1
					Actor tam = sorted[j];
					sorted[j] = sorted[j + 1];
					sorted[j + 1] = tam;
				}
			}
		}

		roadSigns.removeAllElements();

		// keep entries above y 280, and type 4 entries anywhere
		for (int i = 0; i < sorted.length; i++) {

			if (sorted[i].screenY < 280) {
				roadSigns.addElement(sorted[i]);
			} else {

				if (sorted[i].type == 4) {
					roadSigns.addElement(sorted[i]);
				}

			}
		}
	}

	/**
	 * Handles both the countdown and the race clock. The countdown takes 60 ticks, 12 per step
	 * from 5. After it frameCount restarts, and each tick adds an averaged frame time to the
	 * clock.
	 */
	private void updateTimer() {
		if (countdown > 0) {
			frameCount++;
			if (frameCount % 12 == 0) {
				if (countdown == 0) {
					countdown = -1;
					frameCount = 0;
				}
				countdown--;
				frameCount = 0;
			}
		} else if (countdown == -1) {
			countdown = 0;
		}
		// The race clock only accumulates once the countdown is 0 and the engine has started.
		// Elapsed frame time is summed into raceTimeMillis and split into display parts.
		if (countdown == 0 && engine.started) {
			frameCount += 2;
			frameMillis = syncFrame();
			frameMillis = computeAverageFrameTime(frameMillis);
			raceTimeMillis += frameMillis;
			setTimeParts((int) raceTimeMillis);
		}
	}

	private void spawnTrackEffect(int type) {
		Effect unit = new Effect();
		unit.kind = (byte) type;
		// New effects start 200 ahead, the far end of the first rows built in loadStageScenery.
		unit.distance = 200;
		// types 0 and 1 pick an image, type 2 sets the boss animation for the stage
		if (unit.kind == 0) {
			// Colours cycle with engine.distance % 3 and % 4, so they depend on where along the
			// road the effect spawns.
			unit.color = GameData.ROAD_MARK_COLORS[engine.distance % 3];
		} else
			if (unit.kind == 1) {
			unit.color = GameData.ROADSIDE_BAND_COLORS[stage - 1][engine.distance % 4];
		}
		else if (unit.kind == 2) {
			switch (stage - 1) {
				case 0:
					boss.setAnimation(1);
					break;
				case 1:
					boss.setAnimation(0);
					break;
				case 2:
					boss.setAnimation(2);
					break;
				case 3:
					boss.setAnimation(2);
					break;
				case 4:
					boss.setAnimation(0);
					break;
			}
		}
		trackEffects.addElement(unit);
	}

	/**
	 * Distance-driven spawning. Every 500 units adds a mark effect and a band effect, and every
	 * 800 adds a random roadside sign, alternating the kind by comboCount parity.
	 */
	private void spawnScenery() {
		if (engine.distance / 500 > coinStep) {
			coinStep++;
			spawnTrackEffect(0);
			spawnTrackEffect(1);
		}

		if (engine.distance / 800 > comboCount) {
			comboCount++;
			addRandomRoadSign(stage - 1, comboCount % 2);
			randomRange(1, 3);
		}

		// Spawns the next roadside sprite once the road is within 1500 units of the next third of
		// the track limit, and playerLap advances one third per spawn. For example, limit 9000 and
		// playerLap 2 gives a threshold of 6000, so the spawn fires once distance reaches 4500.
		if (engine.limit / 3 * engine.playerLap - engine.distance <= 1500) {
			engine.playerLap++;
			addSprite(3, 2, 0, false);
		}
	}

	private void updateEdgesAndNitroCharge() {
		// cameraX is limited to the range -270 to 40. At either end the edge flag is set and
		// nitroChargeFrames resets, which pauses charge gain.
		if (cameraX <= -270) {
			nitroChargeFrames = 1;
			cars[playerIndex].atRightEdge = true;
		} else {
			cars[playerIndex].atRightEdge = false;
		}
		if (cameraX >= 40) {
			nitroChargeFrames = 1;
			cars[playerIndex].atLeftEdge = true;
		} else {
			cars[playerIndex].atLeftEdge = false;
		}
		if (alternateMode && !cars[playerIndex].atLeftEdge && !cars[playerIndex].atRightEdge) {
			nitroChargeFrames++;
			// Charge comes every 60 ticks at difficulty 0, 120 at 1 and 180 at 2. It stops once
			// the meter is exactly 96.
			if ((nitroChargeFrames % (60 * (difficulty + 1))) == 0 && nitroMeter != 96) {
				// Each tick adds 4 plus power/20. For example, power 60 adds 7 per tick, and
				// nitroMeter is a byte, so the clamp below keeps it from wrapping.
				nitroMeter += (4 + cars[playerIndex].chargeRate / 20);
				bonus++;
				if (nitroMeter >= 32 && nitroState < 2) {
					nitroState = 1;
				}
				if (nitroMeter >= 96) {
					nitroMeter = 96;
				}
			}
		}
	}

  private void steerLeft()
  {
    int n = 0;

    if (boostActive) {
      // While boosting, n adds getBoostSteerBonus(1, gateOpen) to agility, so a boosted car moves
      // sideways faster; steerRight uses a fixed 5 for the same purpose.
      n = getBoostSteerBonus(1, gateOpen);
    }

    // In mode 2 the player cannot steer. cameraX creeps up by 1 per tick, and at 40 it jumps to
    // -20 with the crash animation.
    if (mode != 2) {
      if (engine.curve < 0) {
        // steerHoldFrames counts frames the steer key has been held; below 15 the step uses agility
        // - 10 and +3, from 15 on it uses full agility and +4.
        if (steerHoldFrames < 15) {
          if (cameraX < 40) {
            // Against the curve (curve < 0 while steering left) the curve term
            // playerSpeed*playerSpeed/22500 - curve is subtracted. With agility 50, playerSpeed 300
            // and curve -2: (50+0-10)/20 + 3 - (4 + 2) = -1, so at high speed on a sharp curve
            // cameraX can move back instead of up.
            cameraX += (cars[playerIndex].agility + n - 10) / 20 + 3 - (playerSpeed * playerSpeed / 22500 + -engine.curve);
          }
        }
        else {
          if (cameraX < 20) {
            cameraX += ( (cars[playerIndex].agility + n)) / 20 + 4 - (playerSpeed * playerSpeed / 22500 + -engine.curve);
          }
        }
      }

      if (engine.curve > 0) {
        if (steerHoldFrames < 15) {
          if (cameraX < 40) {
            // With the curve (curve > 0) the curve term is added. With agility 50, playerSpeed 300
            // and curve 2: 2 + 3 + (4 + 2) = 11 per frame.
            cameraX += (cars[playerIndex].agility - 10 + n) / 20 + 3 + (playerSpeed * playerSpeed / 22500 + engine.curve);
          }
        }
        else {
          if (cameraX < 0) {
            cameraX += (cars[playerIndex].agility + n) / 20 + 4 + (playerSpeed * playerSpeed / 22500 + engine.curve);
          }
        }
      }

      // On a straight road with agility 60 and no boost, early steps are (60 - 10) / 20 + 3 = 5
      // and held steps are 60 / 20 + 4 = 7.
      if (engine.curve == 0) {
        if (steerHoldFrames < 15) {
          if (cameraX < 40) {
            cameraX += (cars[playerIndex].agility - 10 + n) / 20 + 3;
          }
        }
        else {
          if (cameraX < 20) {
            cameraX += (cars[playerIndex].agility + n) / 20 + 4;
          }
        }
      }
    }
    else {
      if (cameraX < 40) {
        cameraX = cameraX + 1;
      }
      else {
        cameraX = -20;
        cars[playerIndex].setAnimation(21);
      }
    }

  }

  private void steerRight()
  {
    // Boost adds a flat 5 to agility here, unlike steerLeft, which reads its bonus from
    // getBoostSteerBonus.
    int n = 0;

    if (boostActive) {
      n = 5;
    }

    if (mode != 2)
    {
      if (engine.curve < 0) {
        if (steerHoldFrames < 15) {
          if (cameraX > -270) {
            cameraX -= (cars[playerIndex].agility + n - 10) / 20 + 3 + (playerSpeed * playerSpeed / 22500 + -engine.curve);
          }
        }
        else {
          if (cameraX > -270) {
            cameraX -= (cars[playerIndex].agility + n) / 20 + 4 + (playerSpeed * playerSpeed / 22500 + -engine.curve);
          }
        }
      }

      if (engine.curve > 0) {
        if (steerHoldFrames < 15) {
          if (cameraX > -270) {
            // Here the curve opposes the move, so its term is subtracted from the step. A large
            // playerSpeed can make the step negative and push cameraX up instead of down.
            cameraX -= (cars[playerIndex].agility + n - 10) / 20 + 3 - (playerSpeed * playerSpeed / 22500 + engine.curve);
          }
        }
        else {
          // Held steps on a rightward curve or a straight road stop at -250, which mirrors
          // steerLeft's limit of 20.
          if (cameraX > -250) {
            cameraX -= (cars[playerIndex].agility + n) / 20 + 4 - (playerSpeed * playerSpeed / 22500 + engine.curve);
          }
        }
      }

      if (engine.curve == 0) {
        if (steerHoldFrames < 15) {
          if (cameraX > -270) {
            cameraX -= (cars[playerIndex].agility + n - 10) / 20 + 3;
          }
        }
        else {
          if (cameraX > -250) {
            cameraX -= (cars[playerIndex].agility + n) / 20 + 4;
          }
        }
      }
    }
    else {
      // In mode 2 the lower limit is -270. Past it cameraX is thrown back 180 up and the crash
      // animation 21 is set.
      if (cameraX > -270) {
        cameraX = cameraX - 1;
      }
      else {
        cameraX = cameraX + 180;
        cars[playerIndex].setAnimation(21);
      }
    }

  }

  private void updateTutorialSteps() {
    // random wobble of the player every 10 frames
    if (frameCount % 10 == 0) {
      int n;
      if ( (n = GameScreen.randomRange(1, 6)) == 1) {
        cars[playerIndex].screenY += 10;
      }
      if (n == 2) {
        cars[playerIndex].screenY -= 10;
      }
    }

    Actor actor;

    // frameCount % 300 passes every 150 ticks. At that point, if an item is held and the first
    // rival is in state 2, the tutorial uses the item for the player and shows tip 4 if it is
    // still pending.
    if (heldItems.size() != 0) {
      if (frameCount % 300 == 0) {
        if (enemies.size() != 0) {
          actor = (Actor) enemies.elementAt(0);
          if (actor.state == 2) {
            useHeldItem();

            hintIndex = 4;
            for (int n = 0; n < pendingHints.size(); n++) {
              String string;
              // pendingHints holds strings, so the numeric code is compared through
              // String.valueOf; any match switches screenState to 22.
              if ( (string = (String) pendingHints.elementAt(n)).equals(String.valueOf(hintIndex))) {
                screenState = 22;
              }
            }

          }
        }
      }
    }
    // Every 900 frames resetGame runs even when pendingHints is empty; the check for code 12
    // happens after the reset.
    if (frameCount % 900 == 0) {
      resetGame();
      if (tutorialOn) {
        hintIndex = 12;
        for (int n = 0; n < pendingHints.size(); n++) {
          String string;
          if ( (string = (String) pendingHints.elementAt(n)).equals(String.valueOf(hintIndex))) {
            screenState = 22;
          }
        }
      }
    }
   }

  /**
   * Alternate-mode tutorial. It applies the same random wobble, opens a tip whenever altHintIndex
   * is 1 to 3 and still pending, and checks for tip 6 every 200 counts of frameCount.
   */
  private static void updateAlternateTutorialSteps()
  {
    if (frameCount % 10 == 0) {
      int n;
      if ( (n = randomRange(1, 6)) == 1) {
        cars[playerIndex].screenY += 10;
      }

      if (n == 2) {
        cars[playerIndex].screenY -= 10;
      }

    }

    if (altHintIndex >= 1 && altHintIndex <= 3) {
      String string;
      for (int n = 0; n < pendingHints.size(); n++) {
        if ( (string = (String) pendingHints.elementAt(n)).equals(String.valueOf(altHintIndex))) {
          screenState = 22;
        }
      }
    }

    if (frameCount % 200 == 0) {
      if (tutorialOn) {
        for (int n = 0; n < pendingHints.size(); n++) {
          String string;
          if ( (string = (String) pendingHints.elementAt(n)).equals(String.valueOf(6))) {
            altHintIndex = 6;
            screenState = 22;
          }
        }
      }
    }
  }

  /**
   * Any n other than 0 or 1 draws nothing.
   */
  private void drawSoftKeyLabel(Graphics graphics, int n, int n2) {
    if (n == 0) {
      // SOFT_KEY_LABEL_RECTS[n2] holds the source x, y, width and height of the clip. Slot 0 is drawn at
      // the left edge, slot 1 at 240 minus a quarter of the image width, both against the bottom
      // of a 320-pixel-high screen.
      drawClippedImage(graphics, uiSignImage, 0,
                         320 - uiSignImage.getHeight(), SOFT_KEY_LABEL_RECTS[n2][0],
                         SOFT_KEY_LABEL_RECTS[n2][1],
                         SOFT_KEY_LABEL_RECTS[n2][2],
                         SOFT_KEY_LABEL_RECTS[n2][3]);
    }
    else if (n == 1) {
      drawClippedImage(graphics, uiSignImage,
                         240 - uiSignImage.getWidth() / 4,
                         320 - uiSignImage.getHeight(),
                         SOFT_KEY_LABEL_RECTS[n2][0],
                         SOFT_KEY_LABEL_RECTS[n2][1],
                         SOFT_KEY_LABEL_RECTS[n2][2],
                         SOFT_KEY_LABEL_RECTS[n2][3]);
    }
  }

  /**
   * Picks each rival's image set from its type; spawnRival gives types 1, 2, 3, 4 and 6.
   */
  private void drawRivals(Graphics graphics) {
    if (enemies.size() != 0) {
      Actor actor;
      for (int n = 0; n < enemies.size(); n++) {
        actor = (Actor) enemies.elementAt(n);

        switch (actor.type) {
          case 0:
            engine.drawRacer(graphics, actor, opponentImages0, cameraX);
            break;
          case 1:
            engine.drawRacer(graphics, actor, opponentImages1, cameraX);
            break;
          case 2:
            engine.drawRacer(graphics, actor, opponentImages2, cameraX);
            break;
          case 3:
            engine.drawRacer(graphics, actor, opponentImages3, cameraX);
            break;
          case 4:
            engine.drawRacer(graphics, actor, opponentImages4, cameraX);
            break;
          case 5:
            engine.drawRacer(graphics, actor, opponentImages5, cameraX);
            break;
          case 6:
            engine.drawRacer(graphics, actor, opponentImages6, cameraX);
            break;
        }
      }
    }
  }

  /**
   * Sets every rival to state 8 each tick and counts its laps in thirds of the track limit, the
   * same way engine.playerLap counts for the player.
   */
  private void updateRivals() {
    if (enemies.size() != 0) {
      Actor actor;
      for (int n = 0; n < enemies.size(); n++) {
        actor = (Actor) enemies.elementAt(n);
        actor.state = 8;
        if (engine.limit / 3 * actor.lap < actor.distance) {
          actor.lap = actor.lap + 1;
        }
      }
    }
  }

  private static Actor getCarAhead() {
    if (racePosition > 1) {
      // racePosition is treated as 1-based, so this returns the element just before racePosition's
      // own slot. It returns null when racePosition is 1 or less.
      return (Actor) enemies.elementAt(racePosition - 1 - 1);
    }
    else {
      return null;
    }
  }

  /**
   * Per-tick player logic in this order: gauge level, nitro level, nitro burn, steering and
   * animation by steerInput, then speed penalties. nitroLevel is derived before the steering
   * animations read it.
   */
  private void updatePlayer() {
    if (nitroLevel == 0) {
      // gaugeLevel grows with playerSpeed relative to a fifth of the car's top speed, capped at 5.
      cars[playerIndex].gaugeLevel = (playerSpeed / (getTopSpeed(carPack) / 5)) + 1;
      if (cars[playerIndex].gaugeLevel > 5) {
        cars[playerIndex].gaugeLevel = 5;
      }
    }
    else {
      cars[playerIndex].gaugeLevel = 5;
    }

    if (nitroState == 2) {
      nitroLevel = 1;
    }
    if (nitroState == 3) {
      nitroLevel = 2;
    }
    if (nitroState == 4) {
      nitroLevel = 3;
    }
    // nitroState values 2 to 4 map to effect levels 1 to 3; anything below 2 clears the effect.
    if (nitroState < 2) {
      nitroLevel = 0;
    }

    // in the alternate mode, each attack step uses up ammo
    if (alternateMode) {
      if (nitroState >= 2) {
        // One burn step whenever frameCount is a multiple of 4 + (firepower + 10) / 30. With
        // firepower 10 that is 4, and since frameCount grows by 2 per tick, a step comes every 2
        // ticks and level 1's 32 steps take 64 ticks.
        if (frameCount % (5 + (cars[playerIndex].firepower + 10) / 30 - 1) == 0) {
          switch (nitroState) {
            case 2:
              // Each level fills nitroBurned to 32, 64 or 96. When it is full, nitroState falls
              // back to 1 if ammo is still at least 32, and to 0 otherwise.
              if (nitroBurned < 32) {
                nitroBurned++;
                nitroMeter--;
              }
              else {
                nitroBurned = 0;
                if (nitroMeter >= 32) {
                  nitroState = 1;
                }
                else {
                  nitroState = 0;
                }
              }
              break;
            case 3:
              if (nitroBurned < 64) {
                nitroBurned++;
                nitroMeter--;
              }
              else {
                nitroBurned = 0;
                if (nitroMeter >= 32) {
                  nitroState = 1;
                }
                else {
                  nitroState = 0;
                }
              }
              break;
            case 4:
              if (nitroBurned < 96) {
                nitroBurned++;
                nitroMeter--;
              }
              else {
                nitroBurned = 0;
                if (nitroMeter >= 32) {
                  nitroState = 1;
                }
                else {
                  nitroState = 0;
                }
              }
              break;
          }
          // Running out of ammo also resets the steer hold count and lowers nitroLevel by one.
          if (nitroMeter <= 0) {
            nitroState = 0;
            steerHoldFrames = 0;
            nitroLevel--;
          }
        }
      }
    }
    else {
      // Outside the alternate mode, the same cycle runs but ammo is left unchanged.
      if (nitroState >= 2) {
        if (frameCount % (5 + (cars[playerIndex].firepower + 10) / 30 - 1) == 0) {
          switch (nitroState) {
            case 2:
              if (nitroBurned < 32) {
                nitroBurned++;
              }
              else {
                nitroBurned = 0;
                if (nitroMeter >= 32) {
                  nitroState = 1;
                }
                else {
                  nitroState = 0;
                }
              }
              break;
            case 3:
              if (nitroBurned < 64) {
                nitroBurned++;
              }
              else {
                nitroBurned = 0;
                if (nitroMeter >= 32) {
                  nitroState = 1;
                }
                else {
                  nitroState = 0;
                }
              }
              break;
            case 4:
              if (nitroBurned < 96) {
                nitroBurned++;
              }
              else {
                nitroBurned = 0;
                if (nitroMeter >= 32) {
                  nitroState = 1;
                }
                else {
                  nitroState = 0;
                }
              }
              break;
          }
        }
      }
    }

    switch (steerInput)
    {
      case 0:

          // With no steer key held, the car shows the idle animation at speed 0. Otherwise it
          // shows the straight animation for its nitro level, unless it is at an edge or in crash
          // animation 21.
          if (playerSpeed == 0 && cars[playerIndex].getAnimation() != 0) {
            cars[playerIndex].setAnimation(0);
          }

          if (playerSpeed > 0) {
            if (!cars[playerIndex].atLeftEdge) {
              if (!cars[playerIndex].atRightEdge) {
                if (cars[playerIndex].getAnimation() != 21) {
                  if (nitroLevel == 1) {
                    if (cars[playerIndex].getAnimation() != 2) {
                      cars[playerIndex].setAnimation(2);
                    }
                  }
                  if (nitroLevel == 2) {
                    if (cars[playerIndex].getAnimation() != 3) {
                      cars[playerIndex].setAnimation(3);
                    }
                  }
                  if (nitroLevel == 3) {
                    if (cars[playerIndex].getAnimation() != 4) {
                      cars[playerIndex].setAnimation(4);
                    }
                  }
                  if (nitroLevel == 0) {
                    if (cars[playerIndex].getAnimation() != 1) {
                      cars[playerIndex].setAnimation(1);
                    }
                  }

                }
              }
            }
          }

          // the road's curve pushes the player sideways
          if (engine.curve > 0) {
            if (!cars[playerIndex].atLeftEdge && playerSpeed != 0) {
              // With no steer key held, the curve alone moves the player: playerSpeed squared over
              // 22500 plus the curve strength. At playerSpeed 300 that is 4 + curve.
              cameraX += playerSpeed * playerSpeed / 22500 + engine.curve;
            }
            else if (playerSpeed == 0) {
              cars[playerIndex].setAnimation(0);
              steerHoldFrames = 0;
            }
            else {
              cars[playerIndex].setAnimation(21);
            }
          }

          if (engine.curve < 0) {
            if (!cars[playerIndex].atRightEdge && playerSpeed != 0) {
              cameraX -= playerSpeed * playerSpeed / 22500 + -engine.curve;
            }
            else if (playerSpeed == 0) {
              cars[playerIndex].setAnimation(0);
              steerHoldFrames = 0;
            }
            else
            {
              cars[playerIndex].setAnimation(21);
            }
          }
        break;
      case 1:
          // Animation frames switch at holds of 3 and 15 frames, the same 15 that steerLeft and
          // steerRight use as their threshold.
          steerHoldFrames++;

          // At the left edge the car shows animation 22, whose penalty below brakes hard.
          if (cars[playerIndex].atLeftEdge) {
            cars[playerIndex].setAnimation(22);
          }
          else {
            if (nitroLevel > 0) {
              if (steerHoldFrames == 3) {
                if (nitroLevel == 1) {
                  cars[playerIndex].setAnimation(7);
                }
                if (nitroLevel == 2) {
                  cars[playerIndex].setAnimation(8);
                }
                if (nitroLevel == 3) {
                  cars[playerIndex].setAnimation(9);
                }
              }

              if (steerHoldFrames == 15) {
                if (nitroLevel == 1) {
                  cars[playerIndex].setAnimation(10);
                }
                if (nitroLevel == 2) {
                  cars[playerIndex].setAnimation(11);
                }
                if (nitroLevel == 3) {
                  cars[playerIndex].setAnimation(12);
                }

              }

            }
            else {
              if (steerHoldFrames == 3) {
                cars[playerIndex].setAnimation(5);
              }

              if (steerHoldFrames == 15) {
                cars[playerIndex].setAnimation(6);
              }

            }
          }

          steerLeft();
        break;
      case 2:
          steerHoldFrames++;

          if (cars[playerIndex].atRightEdge) {
            cars[playerIndex].setAnimation(22);
          }
          else {
            if (nitroLevel > 0) {
              if (steerHoldFrames == 3) {
                if (nitroLevel == 1) {
                  cars[playerIndex].setAnimation(15);
                }

                if (nitroLevel == 2) {
                  cars[playerIndex].setAnimation(16);
                }

                if (nitroLevel == 3) {
                  cars[playerIndex].setAnimation(17);
                }

              }

              if (steerHoldFrames == 15) {
                if (nitroLevel == 1) {
                  cars[playerIndex].setAnimation(18);
                }
                if (nitroLevel == 2) {
                  cars[playerIndex].setAnimation(19);
                }
                if (nitroLevel == 3) {
                  cars[playerIndex].setAnimation(20);
                }

              }

            }
            else {
              if (steerHoldFrames == 3) {
                cars[playerIndex].setAnimation(13);
              }

              if (steerHoldFrames == 15) {
                cars[playerIndex].setAnimation(14);
              }

            }
          }

          steerRight();
        break;
    }


    if (boosting) {
      // Each penalty lowers speedAccum every frame it applies: 320 while boosting, 640 for
      // animation 21 and 1280 for animation 22. Once playerSpeed reaches 0, both crash animations
      // clear back to 0.
      engine.speedAccum -= 320;
    }

    if (cars[playerIndex].getAnimation() == 22) {
      accelerating = false;
      engine.speedAccum -= 1280;
      if (playerSpeed == 0) {
        cars[playerIndex].setAnimation(0);
      }
    }

    if (cars[playerIndex].getAnimation() == 21) {
      accelerating = false;
      engine.speedAccum -= 640;
      if (playerSpeed == 0) {
        cars[playerIndex].setAnimation(0);
      }
    }
  }

  /**
   * Shows the first, second or third cell of the three-cell digitsImage for counts 5, 4 and 3;
   * counts 2 and 1 show nothing.
   */
  private void drawCountdown(Graphics graphics) {
    if (countdown == 5) {
      drawClippedImage(graphics, digitsImage,
                         (240 - digitsImage.getWidth() / 3) / 2, 150, 0, 0,
                         digitsImage.getWidth() / 3, digitsImage.getHeight());
    }
    else if (countdown == 4) {
      drawClippedImage(graphics, digitsImage,
                         (240 - digitsImage.getWidth() / 3) / 2, 150,
                         digitsImage.getWidth() / 3, 0,
                         digitsImage.getWidth() / 3, digitsImage.getHeight());
    }
    else if (countdown == 3) {
      drawClippedImage(graphics, digitsImage,
                         (240 - digitsImage.getWidth() / 3) / 2, 150,
                         digitsImage.getWidth() * 2 / 3, 0,
                         digitsImage.getWidth() / 3, digitsImage.getHeight());
    }
  }

  private void drawLapAndTime(Graphics graphics)
  {
    graphics.drawImage(lapImage, 7, 7, 0);

    // The lap is distance divided by a third of the limit, plus 1, capped at 3: limit 9000 and
    // distance 4000 give 4000 / 3000 + 1 = 2.
    if (engine.distance / (engine.limit / 3) + 1 <= 3) {
      drawClippedImage(graphics, lapDigitsImage, 65, 7,
                         0 + lapDigitsImage.getWidth() * ( (engine.distance / (engine.limit / 3) + 1)) / 11, 0,
                         lapDigitsImage.getWidth() / 11, lapDigitsImage.getHeight());
    }
    else {
      drawClippedImage(graphics, lapDigitsImage, 65, 7,
                         0 + lapDigitsImage.getWidth() * 3 / 11, 0,
                         lapDigitsImage.getWidth() / 11, lapDigitsImage.getHeight());
    }

    drawClippedImage(graphics, lapDigitsImage, 90, 7,
                       0 + lapDigitsImage.getWidth() * 10 / 11, 0,
                       lapDigitsImage.getWidth() / 11, lapDigitsImage.getHeight());
    drawClippedImage(graphics, lapDigitsImage, 115, 7,
                       0 + lapDigitsImage.getWidth() * 3 / 11, 0,
                       lapDigitsImage.getWidth() / 11, lapDigitsImage.getHeight());
    graphics.drawImage(timeImage, 7, 31, 0);
    drawNumber(graphics, raceMinutes, 37, 32, 2, timeDigitsImage, 1);
    drawClippedImage(graphics, timeDigitsImage, 62, 32,
                       0 + timeDigitsImage.getWidth() * 10 / 11, 0,
                       timeDigitsImage.getWidth() / 11, timeDigitsImage.getHeight());
    drawNumber(graphics, raceSeconds, 73, 32, 2, timeDigitsImage, 1);
    drawClippedImage(graphics, timeDigitsImage, 98, 32,
                       0 + timeDigitsImage.getWidth() * 10 / 11, 0,
                       timeDigitsImage.getWidth() / 11, timeDigitsImage.getHeight());
    // The hundredths show 0 until the engine starts.
    if (engine.started) {
      drawNumber(graphics, centis, 111, 32, 2, timeDigitsImage, 1);
    }
    else {
      drawNumber(graphics, 0, 111, 32, 2, timeDigitsImage, 1);
    }

  }

  /**
   * Measures the time since the last call and returns a step between half the frame target and the
   * target, sleeping when a frame is very short. With frameRate 12 the target is 1000 / 12 - 6 =
   * 77 ms and the floor 38 ms. The sleep happens on the game thread, inside the race tick.
   */
  private long syncFrame() {
    long now = System.currentTimeMillis();

    if (lastFrameTime == 0) {
      lastFrameTime = now;
    }
    long delta = now - lastFrameTime;
    lastFrameTime = now;

    long frameTarget = 1000L / frameRate - 6;
    long idleThreshold = frameTarget / 2;

    // Frame finished early: sleep so that at least half the target passes
    if (delta < frameTarget) {
      if (delta < frameTarget * 3 / 4) {
        if (fpsCounter < 6) {
          fpsCounter++;
        }
      }
      if (delta < idleThreshold) {
        try {
          Thread.sleep(idleThreshold - delta);
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
        delta = idleThreshold;
      }
    }

    // Frame ran late: clamp the step to the target
    if (delta > frameTarget) {
      if (delta > frameTarget * 5 / 4) {
        if (fpsCounter > 1) {
          fpsCounter--;
        }
      }
      delta = frameTarget;
    }

    return delta;
  }

  /**
   * Running mean of every step from 1 to 999 ms. A step outside that range is ignored and the
   * previous mean is returned.
   */
  private long computeAverageFrameTime(long frameTime)
  {
    if (frameTime > 0 && frameTime < 1000) {
      frameTimeSum += frameTime;
      sampleCount++;
      averageMillis = frameTimeSum / sampleCount;
    }
    return averageMillis;
  }

  /**
   * For example, 83456 ms gives 1 minute, 23 seconds and 45 hundredths. A value of 0 or below
   * leaves the previous parts.
   */
  private static void setTimeParts(int millis) {
    if (millis > 0) {
      // extract time parts
      raceMinutes = GameScreen.absolute( (millis / 1000) / 60); // minutes
      raceSeconds = GameScreen.absolute( (millis / 1000) % 60); // seconds
      centis = GameScreen.absolute( (millis / 10) % 100); // hundredths of a second
    }
  }

  /**
   * Absolute value of n, used by setTimeParts.
   */
  private static int absolute(int n) {
    if (n < 0) {
      n = -n;
    }
    if (n < 10) {
      return n;
    }
    else {
      return n;
    }
  }

  /**
   * Consumes the held item. With a car ahead, type 1 retargets the first queued effect onto it and
   * types 2 to 6 become queueAction codes; without one, only types 3 and 4 do anything. The item
   * is removed either way.
   */
  private void useHeldItem() {
    InputEvent event;
    if (heldItems.size() != 0) {
      event = (InputEvent) heldItems.firstElement();

      if (getCarAhead() != null)
      {
        if (event.type == 1) {
          if (enemies.size() != 0) {
            if (actionQueue.size() != 0) {
              ((Actor) actionQueue.firstElement()).screenX
                  = getCarAhead().screenX;
              ((Actor) actionQueue.firstElement()).screenY
                  = getCarAhead().screenY;

              if (getCarAhead().screenX > 228) {
                ((Actor) actionQueue.firstElement()).setAnimation(4);
                getCarAhead().setAnimation(11);

              }
              else if (getCarAhead().screenX > 208) {
                ((Actor) actionQueue.firstElement()).setAnimation(5);
                getCarAhead().setAnimation(12);

              }
              else {
                ((Actor) actionQueue.firstElement()).setAnimation(6);
                getCarAhead().setAnimation(13);

              }
            }
          }
        }
        else if (event.type == 2) {
          queueAction(2);
        }
        else if (event.type == 3) {
          queueAction(3);
        }
        else if (event.type == 4) {
          queueAction(4);
        }
        else if (event.type == 5) {
          queueAction(5);
        }
        else if (event.type == 6) {
          queueAction(6);
        }
      }
      else
      {
        if (event.type == 3) {
          queueAction(3);
        }
        else if (event.type == 4) {
          queueAction(4);
        }
      }

      // remove from <code>heldItems</code>
      heldItems.removeElement(event);
    }
  }

  /**
   * Runs when the canvas is hidden. It pauses the music and sends the game to state 14,
   * remembering where to return, unless it is already paused, on the exit prompt, or the loop has
   * stopped.
   */
  public final void hideNotify() {
    if (screenState != 23 && screenState != 14 &&
        loopRunning) {
      musicPlayer.pause(musicIndex);
      prevGameState = screenState;
      screenState = 14;
    }
  }

  /**
   * Releasing any key during a race stops steering and boosting, so releasing one of two held keys
   * cancels both.
   */
  public final void keyReleased(int keyCode) {
    if (screenState == 10 || screenState == 9) {
      steerHoldFrames = 0;
      steerInput = 0;
      boosting = false;
    }
  }

  /**
   * Centres a box sized from the last line's width, with 3-pixel bands top and bottom and 2-pixel
   * side bars. Types 1 and 2 also draw soft key labels 2 and 3.
   */
  private void drawMessageBox(Graphics graphics) {
    int boxX = (240 - smallFont.stringWidth(messageLines[messageLines.length - 1])) / 2;
    int totalWidth = smallFont.stringWidth(messageLines[messageLines.length - 1]) + 4;
    int totalHeight = smallFont.getHeight() * messageLines.length + 6;
    int boxY = (320 - totalHeight) / 2;
    graphics.setColor(255, 213, 50);
    graphics.fillRect(boxX, boxY, totalWidth, 1);
    graphics.setColor(49, 70, 118);
    graphics.fillRect(boxX, boxY + 1, totalWidth, 1);
    graphics.setColor(49, 70, 118);
    graphics.fillRect(boxX, boxY + 2, totalWidth, 1);
    graphics.setColor(18, 128, 213);
    graphics.fillRect(boxX, boxY + 3, totalWidth, totalHeight);
    graphics.setColor(255, 213, 50);
    graphics.fillRect(boxX, boxY + totalHeight, totalWidth, 1);
    graphics.setColor(49, 70, 118);
    graphics.fillRect(boxX, boxY + 1 + totalHeight, totalWidth, 1);
    graphics.setColor(49, 70, 118);
    graphics.fillRect(boxX, boxY + 2 + totalHeight, totalWidth, 1);
    graphics.setColor(255, 213, 50);
    graphics.fillRect(boxX, boxY, 2, totalHeight + 3);
    graphics.fillRect(boxX + totalWidth, boxY, 2, totalHeight + 3);
    graphics.setColor(255, 255, 255);
    for (int i = 0; messageLines != null && i < messageLines.length; i++) {
      graphics.drawString(messageLines[i], boxX + 3, boxY + 5 + i * smallFont.getHeight(), 0);
    }
    switch (messageType) {
      case 0:
        break;
      case 1:
        drawSoftKeyLabel(graphics, 0, 2);
        drawSoftKeyLabel(graphics, 1, 3);
        break;
      case 2:
        drawSoftKeyLabel(graphics, 0, 2);
        drawSoftKeyLabel(graphics, 1, 3);
    }
  }

    /**
     * Draws the frame for screenState. It first applies the screen shake, which is skipped on the
     * pause menu, and ends the shake if asked, then draws the message box on top when one is
     * shown. States with no case, such as the loading states, draw nothing.
     */
    public final void paint(Graphics graphics) {
        graphics.setFont(smallFont);
        if (shaking && screenState != 13) {
            shakeScreen(graphics);
        }
        if (shakeEnding) {
            stopShake();
        }
        switch (screenState) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
            case 11:
            case 19:
            case 20:
            default:
                break;
            case 4:
                drawSplashScreen(graphics);
                break;
            case 5:
                clearScreen(graphics);
                drawMainMenu(graphics);
                break;
            case 7:
                clearScreen(graphics);
                graphics.drawImage(menuBackgroundImage, 0, 0, 0);
                drawClippedImage(graphics, menuHighlightImage, 120 - menuHighlightImage.getWidth() / 2, 0, 0, menuHighlightImage.getHeight() / 7 * 4, menuHighlightImage.getWidth(), menuHighlightImage.getHeight() / 7);
                smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                graphics.setFont(smallFont);
                graphics.setColor(0);
                // Page counter drawn as pageIndex + 1 over the number of help pages.
                graphics.drawString(new StringBuffer(String.valueOf(String.valueOf(pageIndex + 1))).append("/").append(String.valueOf(HELP_PAGES.length)).toString(), 170, 15, 0);
                // The text is read once and cached. Clear helpLines when pageIndex changes, or
                // the old page keeps showing.
                if (helpLines == null) {
                    helpLines = wrapPage(HELP_PAGES[pageIndex]);
                }
                // Text is clipped to a 225 by 275 window at (10, 30) and shifted by scrollY.
                graphics.setClip(10, 30, 225, 275);
                for (int i = 0; i < helpLines.length; i++) {
                    graphics.drawString(helpLines[i], 10, 30 + scrollY + i * smallFont.getHeight(), 0);
                }
                drawSoftKeyLabel(graphics, 1, 1);
                break;
            case 8:
                graphics.drawImage(menuBackgroundImage, 0, 0, 0);
                drawClippedImage(graphics, menuHighlightImage, 120 - menuHighlightImage.getWidth() / 2, 0, 0, menuHighlightImage.getHeight() / 7 * 5, menuHighlightImage.getWidth(), menuHighlightImage.getHeight() / 7);
                smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                graphics.setFont(smallFont);
                graphics.setColor(0);
                graphics.setClip(10, 30, 225, 275);
                if (creditLines == null) {
                    // The credits text is wrapped once at 225 pixels and kept in creditLines.
                    creditLines = wrapText("T\u00ean game: Zing Speed ^ Vi\u00ea\u0323t Ho\u0301a b\u01a1\u0309i Lotus, forum: portal.example ^ s\u00f4\u0301 \u0111i\u00ea\u0323n thoa\u0323i ^ :000-00000000 ^:^ support@mail.example website: ^ www.portal.example", smallFont, 225, '^');
                }
                for (int i = 0; i < creditLines.length; i++) {
                    graphics.drawString(creditLines[i], 10, 30 + scrollY + i * smallFont.getHeight(), 0);
                }
                drawSoftKeyLabel(graphics, 1, 1);
                break;
            case 9:
                try {
                    paintAlternateRace(graphics);
                } catch (Exception exception) {
                    Throwable throwable = exception;
                    exception.printStackTrace();
                    System.out.println(new StringBuffer("V\u1ebd").append(throwable.toString()).toString());
                }
                break;
            case 10:
                paintRace(graphics);
                break;
            case 12:
                drawSoundPromptScreen(graphics);
                break;
            case 13:
                // The pause menu is drawn over whichever battle view was active: the compact one
                // in the alternate mode, the full one otherwise.
                if (!alternateMode) {
                    paintRace(graphics);
                } else {
                    paintAlternateRace(graphics);
                }
                drawPauseMenu(graphics);
                break;
            case 14:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(pauseBannerImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                drawSoftKeyLabel(graphics, 1, 1);
                break;
            case 15:
                clearScreen(graphics);
                drawCarPackScreen(graphics);
                break;
            case 16:
                clearScreen(graphics);
                drawCarScreen(graphics);
                break;
            case 17:
                clearScreen(graphics);
                drawMapScreen(graphics);
                break;
            case 18:
                clearScreen(graphics);
                drawLevelScreen(graphics);
                break;
            case 21:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(tutorialPanelImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                // Every handler that enters state 21 clears gameOverImage first, so this screen
                // then shows coinImage.
                if (gameOverImage != null) {
                    graphics.drawImage(gameOverImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    graphics.drawImage(coinImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                }
                drawSoftKeyLabel(graphics, 0, 2);
                drawSoftKeyLabel(graphics, 1, 3);
                break;
            case 22:
                // In the alternate mode, the level text is drawn only when altHintIndex is
                // non-zero. Otherwise hintIndex is shown. In both cases tutorialOn must be set.
                if (alternateMode) {
                    if (tutorialOn && altHintIndex != 0) {
                        drawTutorialTip(graphics, altHintIndex);
                    }
                } else if (tutorialOn) {
                    drawTutorialTip(graphics, hintIndex);
                }
                break;
            case 23:
            case 24:
                drawConfirmScreen(graphics);
                break;
            case 25:
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(menuBackgroundImage, 0, 0, 0);
                // MENU_LABEL_RECTS[8] gives the cell of menuHighlightImage used as this screen's
                // title.
                drawClippedImage(graphics, menuHighlightImage, 120 - menuHighlightImage.getWidth() / 2, 90, GameData.MENU_LABEL_RECTS[8][0], GameData.MENU_LABEL_RECTS[8][1], GameData.MENU_LABEL_RECTS[8][2], GameData.MENU_LABEL_RECTS[8][3]);
                graphics.drawImage(optionImages[0], 40, 40, 0);
                // Each of the two toggles picks the first or second 15-pixel-high cell of
                // optionImages[1].
                if (isExiting) {
                    drawClippedImage(graphics, optionImages[1], 130, 45, 0, 0, 11, 15);
                } else {
                    drawClippedImage(graphics, optionImages[1], 130, 45, 0, 15, 11, 15);
                }
                if (fastStart) {
                    drawClippedImage(graphics, optionImages[1], 130, 75, 0, 0, 11, 15);
                } else {
                    drawClippedImage(graphics, optionImages[1], 130, 75, 0, 15, 11, 15);
                }
                graphics.setColor(0);
                drawSoftKeyLabel(graphics, 0, 2);
                drawSoftKeyLabel(graphics, 1, 1);
                break;
            case 26:
                clearScreen(graphics);
                graphics.drawImage(menuBackgroundImage, 0, 0, 0);
                graphics.drawImage(emblemImage, (240 - emblemImage.getWidth()) / 2, 80, 0);
                drawClippedImage(graphics, modeButtonsImage, (240 - modeButtonsImage.getWidth()) / 2, 130, 0, 0, modeButtonsImage.getWidth(), modeButtonsImage.getHeight() / 2);
                drawClippedImage(graphics, modeButtonsImage, (240 - modeButtonsImage.getWidth()) / 2, 170, 0, modeButtonsImage.getHeight() / 2, modeButtonsImage.getWidth(), modeButtonsImage.getHeight() / 2);
                // modeChoice is used as a row index, 0 or 1. It moves the highlight 40 pixels down
                // and picks the lower half of modeHighlightImage. Larger values would point past
                // both buttons.
                drawClippedImage(graphics, modeHighlightImage, (240 - modeHighlightImage.getWidth()) / 2, 130 + 40 * modeChoice, 0, modeHighlightImage.getHeight() / 2 * modeChoice, modeHighlightImage.getWidth(), modeHighlightImage.getHeight() / 2);
                flagActor.draw(graphics, animImage, 154, 80, false);
                drawClippedImage(graphics, headerImage, 20, 10, 0, 0, headerImage.getWidth(), 51);
                drawClippedImage(graphics, headerImage, 60, 50, 96, 51, 75, 28);
                drawClippedImage(graphics, headerImage, 142, 50, 32, 57, 63, 20);
                graphics.drawImage(cursorImage, (240 - modeHighlightImage.getWidth()) / 2 + modeHighlightImage.getWidth(), 130 + 40 * modeChoice + 10, 0);
                drawSoftKeyLabel(graphics, 0, 2);
                drawSoftKeyLabel(graphics, 1, 1);
                break;
        }
        if (messageShown) {
            drawMessageBox(graphics);
        }
    }

    /**
     * Full race frame, back to front: four background copies, band effects (kind 1), road surface,
     * tutorial blink, the other effects, lines, signs, items, rivals, player, item effects,
     * countdown, result popup, lap and time, HUD and minimap.
     */
    private void paintRace(Graphics graphics) {
        clearScreen(graphics);
        // Copies start one width left of cameraX + bgScrollX, so the screen stays covered while
        // bgScrollX stays within one width either way.
        graphics.drawImage(raceBackgroundImage, cameraX + bgScrollX, cameraY, 0);
        graphics.drawImage(raceBackgroundImage, cameraX + raceBackgroundImage.getWidth() + bgScrollX, cameraY, 0);
        graphics.drawImage(raceBackgroundImage, cameraX + 2 * raceBackgroundImage.getWidth() + bgScrollX, cameraY, 0);
        graphics.drawImage(raceBackgroundImage, cameraX - raceBackgroundImage.getWidth() + bgScrollX, cameraY, 0);
        if (trackEffects.size() != 0) {
            for (int i = 0; i < trackEffects.size(); i++) {
                Effect effect;
                if ((effect = (Effect) trackEffects.elementAt(i)).kind == 1) {
                    engine.drawEffect(graphics, effect, effect.distance, cameraX);
                }
            }
        }
        engine.drawRoadSurface(graphics, cameraX);
        // With tutorialOn set, the image shows for frames 11..19 of every 20, which makes it blink.
        if (tutorialOn && frameCount % 20 > 10) {
            graphics.drawImage(blinkImage, 29, 20, 0);
        }
        if (trackEffects.size() != 0) {
            for (int i = 0; i < trackEffects.size(); i++) {
                Effect effect;
                if ((effect = (Effect) trackEffects.elementAt(i)).kind != 1) {
                    engine.drawEffect(graphics, effect, effect.distance, cameraX);
                }
            }
        }

        engine.drawRoadLines(graphics, cameraX);
        drawRoadSigns(graphics);
        paintRoadItems(graphics);
        drawRivals(graphics);
        drawPlayerCar(graphics);
        drawItemEffects(graphics);
        drawCountdown(graphics);
        drawResultPopup(graphics);
        drawLapAndTime(graphics);
        drawHud(graphics);
        engine.drawMinimap(graphics);
        // The player's speed is reduced once per paint, not per game tick. While nitroLevel runs
        // it drops by 10, but only when nitroBurned exceeds 10. Otherwise it drops by 5. Painting
        // more often therefore slows the car faster, and a speed from 1 to 4 can go negative.
        if (nitroLevel != 0) {
            if (cars[playerIndex].speed > 0 && nitroBurned > 10) {
                cars[playerIndex].speed -= 10;
            }
            drawRadialFlash(graphics);
        } else if (cars[playerIndex].speed > 0) {
            cars[playerIndex].speed -= 5;
        }
    }

    /**
     * This is the same as paintRace except that road items and enemies are skipped. It applies
     * the same per-paint speed reduction.
     */
    private void paintAlternateRace(Graphics graphics) {
        clearScreen(graphics);
        graphics.drawImage(raceBackgroundImage, cameraX + bgScrollX, cameraY, 0);
        graphics.drawImage(raceBackgroundImage, cameraX + raceBackgroundImage.getWidth() + bgScrollX, cameraY, 0);
        graphics.drawImage(raceBackgroundImage, cameraX + 2 * raceBackgroundImage.getWidth() + bgScrollX, cameraY, 0);
        graphics.drawImage(raceBackgroundImage, cameraX - raceBackgroundImage.getWidth() + bgScrollX, cameraY, 0);
        if (trackEffects.size() != 0) {
            for (int i = 0; i < trackEffects.size(); i++) {
                Effect effect;
                if ((effect = (Effect) trackEffects.elementAt(i)).kind == 1) {
                    engine.drawEffect(graphics, effect, effect.distance, cameraX);
                }
            }
        }
        engine.drawRoadSurface(graphics, cameraX);
        if (tutorialOn && frameCount % 20 > 10) {
            graphics.drawImage(blinkImage, 29, 20, 0);
        }
        if (trackEffects.size() != 0) {
            for (int i = 0; i < trackEffects.size(); i++) {
                Effect effect;
                if ((effect = (Effect) trackEffects.elementAt(i)).kind != 1) {
                    engine.drawEffect(graphics, effect, effect.distance, cameraX);
                }
            }
        }

        engine.drawRoadLines(graphics, cameraX);
        drawRoadSigns(graphics);
        drawRivals(graphics);
        drawPlayerCar(graphics);
        drawCountdown(graphics);
        drawResultPopup(graphics);
        drawLapAndTime(graphics);
        drawHud(graphics);
        engine.drawMinimap(graphics);
        if (nitroLevel != 0) {
            if (cars[playerIndex].speed > 0 && nitroBurned > 10) {
                cars[playerIndex].speed -= 10;
            }
            drawRadialFlash(graphics);
        } else if (cars[playerIndex].speed > 0) {
            cars[playerIndex].speed -= 5;
        }
    }

    // Draws a pair of random radial streaks through the screen centre.
    private static void drawRadialFlash(Graphics graphics) {
        graphics.setColor(15461355);
        int innerRadius = randomInRange(graphics.getClipWidth() / 3, graphics.getClipWidth() / 2);
        int outerRadius = randomInRange(graphics.getClipWidth() / 2, graphics.getClipHeight() / 3 * 2);
        int centerX = graphics.getClipWidth() >> 1;
        int centerY = graphics.getClipHeight() >> 1;
        int angle;

        // An angle of exactly 90 draws nothing. Below 90 the two streaks run up-left and
        // down-right of the centre, and above 90 they run up-right and down-left.
        if ((angle = randomInRange(0, 180)) < 90) {
            long sinValue = sin((angle * 3294198L) / 180L);
            long cosValue = cos((angle * 3294198L) / 180L);
            // sin and cos return 20-bit fixed point, so shifting the products right by 20 turns
            // them into pixel offsets.
            graphics.drawLine(centerX - (int) ((cosValue * innerRadius) >> 20), centerY - (int) ((sinValue * innerRadius) >> 20), centerX - (int) ((cosValue * outerRadius) >> 20), centerY - (int) ((sinValue * outerRadius) >> 20));
            graphics.drawLine(centerX + (int) ((cosValue * innerRadius) >> 20), centerY + (int) ((sinValue * innerRadius) >> 20), centerX + (int) ((cosValue * outerRadius) >> 20), centerY + (int) ((sinValue * outerRadius) >> 20));
        } else if (angle > 90) {
            long sinValue = sin(((180 - angle) * 3294198L) / 180L);
            long cosValue = cos(((180 - angle) * 3294198L) / 180L);
            graphics.drawLine(centerX + (int) ((cosValue * innerRadius) >> 20), centerY - (int) ((sinValue * innerRadius) >> 20), centerX + (int) ((cosValue * outerRadius) >> 20), centerY - (int) ((sinValue * outerRadius) >> 20));
            graphics.drawLine(centerX - (int) ((cosValue * innerRadius) >> 20), centerY + (int) ((sinValue * innerRadius) >> 20), centerX - (int) ((cosValue * outerRadius) >> 20), centerY + (int) ((sinValue * outerRadius) >> 20));
        }
    }

    // Fixed-point (20-bit) sine: table lookup per whole degree plus a polynomial correction for the remainder.
    private static long sin(long angle) {
        long scaled;
        // turns is the whole-degree part and fraction the remainder rescaled for the polynomials.
        // A negative whole part is folded into 0 to 359.
        int turns = (int) ((scaled = (angle * 60078991L) >> 20) >> 20);
        long fraction = (((scaled - ((long) turns << 20)) * 18301L) >> 20);
        int quadrant;

        if ((quadrant = turns % 360) < 0) {
            quadrant += 360;
        }
        long sinBase;
        long cosBase;

        // Angles past 90 are mapped back onto the 0 to 90 table with a sign per quadrant: for 120,
        // sinBase is table[60] and cosBase is -table[30].
        if (quadrant <= 90) {
            sinBase = sineTable[quadrant];
            cosBase = sineTable[90 - quadrant];
        } else if (quadrant < 180) {
            sinBase = sineTable[180 - quadrant];
            cosBase = -sineTable[quadrant - 90];
        } else if (quadrant < 270) {
            sinBase = -sineTable[quadrant - 180];
            cosBase = -sineTable[270 - quadrant];
        } else {
            sinBase = -sineTable[360 - quadrant];
            cosBase = sineTable[quadrant - 270];
        }
        // Combines the table values as sin(a + b) = sin a cos b + cos a sin b; the two long
        // factors approximate cos and sin of the small remainder.
        return sinBase * (0x100000L - (((fraction * fraction >> 20) * (0x80000L - fraction * fraction / 0x1800000L) >> 20))) + cosBase * ((fraction * (0x100000L - (((fraction * fraction >> 20) * (0x2AAAAL + fraction * fraction / 0x7800000L) >> 20))) >> 20)) >> 20;
    }

    // Fixed-point (20-bit) cosine, same scheme as sin.
    private static long cos(long angle) {
        long scaled;
        int turns = (int) ((scaled = (angle * 60078991L) >> 20) >> 20);
        long fraction = (((scaled - ((long) turns << 20)) * 18301L) >> 20);
        int quadrant;

        if ((quadrant = turns % 360) < 0) {
            quadrant += 360;
        }
        long sinBase;
        long cosBase;

        if (quadrant <= 90) {
            sinBase = sineTable[quadrant];
            cosBase = sineTable[90 - quadrant];
        } else if (quadrant < 180) {
            sinBase = sineTable[180 - quadrant];
            cosBase = -sineTable[quadrant - 90];
        } else if (quadrant < 270) {
            sinBase = -sineTable[quadrant - 180];
            cosBase = -sineTable[270 - quadrant];
        } else {
            sinBase = -sineTable[360 - quadrant];
            cosBase = sineTable[quadrant - 270];
        }
        // Same parts as sin, combined as cos(a + b) = cos a cos b - sin a sin b.
        return cosBase * (0x100000L - (((fraction * fraction >> 20) * (0x80000L - fraction * fraction / 0x1800000L) >> 20))) - sinBase * ((fraction * (0x100000L - (((fraction * fraction >> 20) * (0x2AAAAL + fraction * fraction / 0x7800000L) >> 20))) >> 20)) >> 20;
    }
}
