/**
 * Constant game data: the image and animation tables of every screen, the texts, the screen
 * positions, the prices and the track of each stage.
 */
public interface GameData {

    /**
     * Options screen (state 25): 0 is the panel at 40,40; 1 holds the two 11x15 toggle cells, one
     * above the other.
     */
    String[] OPTION_IMAGE_PATHS = {
        "/Image/UI/option.png",
        "/Image/UI/check.png"
    };

    /**
     * Car pictures of the car screen, one per car, drawn at carPositions.
     */
    String[] carPicturePaths = {
        "/Image/car.png", "/Image/car.png", "/Image/car.png",
        "/Image/car.png", "/Image/car.png", "/Image/car.png",
        "/Image/car.png"
    };

    /**
     * Stage labels of the map screen, one per map position 0..5.
     */
    String[] stageLabelPaths = {
        "/Image/stage.png", "/Image/stage.png", "/Image/stage.png",
        "/Image/stage.png", "/Image/stage.png", "/Image/stage.png"
    };

    /**
     * Level marks of the race HUD, one per level 1..5.
     */
    String[] levelMarkPaths = {
        "/Image/level.png", "/Image/level.png", "/Image/level.png",
        "/Image/level.png", "/Image/level.png"
    };

    /**
     * Race HUD images, loaded with the race images: the level marks of levels 1..5.
     */
    String[] hudPaths = {
        "/Image/level.png", "/Image/level.png", "/Image/level.png",
        "/Image/level.png", "/Image/level.png"
    };

    /**
     * Menu images, released when a race loads.
     */
    String[] menuPaths = {
        "/Image/sprite.png"
    };

    /**
     * Cloud images, loaded with the race images; 0 and 2 stay loaded between races.
     */
    String[] cloudPaths = {
        "/Image/sprite.png",
        "/Image/sprite.png",
        "/Image/sprite.png"
    };

    /**
     * Held-item icons of the HUD, for item types 1..6 at index type - 1.
     */
    String[] heldItemIconPaths = {
        "/Image/item.png", "/Image/item.png", "/Image/item.png",
        "/Image/item.png", "/Image/item.png", "/Image/item.png"
    };

    /**
     * Pause menu: 0 is the panel; 1 holds the four entries, one above the other.
     */
    String[] pauseMenuPaths = {
        "/Image/UI/MainIcon.png",
        "/Image/UI/pausemenu.png"
    };

    /**
     * Sound switch of the menus: 0/1 on and off, 2/3 the same with the music playing.
     */
    String[] soundTogglePaths = {
        "/Image/UI/sound.png", "/Image/UI/sound.png", "/Image/UI/sound.png",
        "/Image/UI/sound.png"
    };

    /**
     * Images of the road items (daoju.anim).
     */
    String[] ROAD_ITEM_IMAGE_PATHS = {
        "/Image/sprite.png"
    };

    /**
     * Opponent images of kind 0. The six entries are scaled on loading: near (ZCG), middle (ZG) and
     * far (XG1, XG2).
     */
    String[] OPPONENT0_IMAGE_PATHS = {
        "/zcg.png", "/guai01_s.png", "/guai01_t.png",
        "/zg.png", "/xg1.png", "/xg2.png"
    };

    /**
     * Opponent images of kind 1; the same six as OPPONENT0_IMAGE_PATHS.
     */
    String[] OPPONENT1_IMAGE_PATHS = OPPONENT0_IMAGE_PATHS;

    /**
     * Opponent images of kind 2; the same six as OPPONENT0_IMAGE_PATHS.
     */
    String[] OPPONENT2_IMAGE_PATHS = OPPONENT0_IMAGE_PATHS;

    /**
     * Opponent images of kind 3; the same six as OPPONENT0_IMAGE_PATHS.
     */
    String[] OPPONENT3_IMAGE_PATHS = OPPONENT0_IMAGE_PATHS;

    /**
     * Opponent images of kind 4; the same six as OPPONENT0_IMAGE_PATHS.
     */
    String[] OPPONENT4_IMAGE_PATHS = OPPONENT0_IMAGE_PATHS;

    /**
     * Opponent images of kind 5; the same six as OPPONENT0_IMAGE_PATHS.
     */
    String[] OPPONENT5_IMAGE_PATHS = OPPONENT0_IMAGE_PATHS;

    /**
     * Opponent images of kind 6; the same six as OPPONENT0_IMAGE_PATHS.
     */
    String[] OPPONENT6_IMAGE_PATHS = OPPONENT0_IMAGE_PATHS;

    /**
     * Animations of the roadside sprites, one per sprite type 0..16.
     */
    String[] roadSignAnimPaths = {
        "/anim/actor00.anim", "/anim/actor01.anim", "/anim/actor02.anim",
        "/anim/actor03.anim", "/anim/actor04.anim", "/anim/actor05.anim",
        "/anim/actor06.anim", "/anim/actor07.anim", "/anim/actor08.anim",
        "/anim/actor09.anim", "/anim/actor10.anim", "/anim/actor11.anim",
        "/anim/actor12.anim", "/anim/actor13.anim", "/anim/actor14.anim",
        "/anim/actor15.anim", "/anim/actor16.anim"
    };

    /**
     * Animations of the five opponents.
     */
    String[] ENEMY_ANIMATION_PATHS = {
        "/anim/enemy0.anim", "/anim/enemy1.anim", "/anim/enemy2.anim",
        "/anim/enemy3.anim", "/anim/enemy4.anim"
    };

    /**
     * Images of the roadside sprites, one per sprite type 0..16.
     */
    String[] roadSignImagePaths = {
        "/Image/sprite.png", "/Image/sprite.png", "/Image/sprite.png",
        "/Image/sprite.png", "/Image/sprite.png", "/Image/sprite.png",
        "/Image/sprite.png", "/Image/sprite.png", "/Image/sprite.png",
        "/Image/sprite.png", "/Image/sprite.png", "/Image/sprite.png",
        "/Image/sprite.png", "/Image/sprite.png", "/Image/sprite.png",
        "/Image/sprite.png", "/Image/sprite.png"
    };

    /**
     * Sign images loaded at start-up (entries 0 and 3).
     */
    String[] signPaths = {
        "/Image/sprite.png", "/Image/sprite.png", "/Image/sprite.png",
        "/Image/sprite.png"
    };

    /**
     * Labels of the car-pack and car screens; 5..8 also serve as the four XR.anim images.
     */
    String[] characterNames = {
        "/Image/role.png", "/Image/role.png", "/Image/role.png",
        "/Image/role.png", "/Image/role.png", "/Image/role.png",
        "/Image/role.png", "/Image/role.png", "/Image/role.png",
        "/Image/role.png"
    };

    /**
     * Mode choice (state 26): 0 the highlight, 1 the two buttons; both hold two rows of 40.
     */
    String[] buttonNames = {
        "/Image/UI/button.png",
        "/Image/UI/button.png"
    };

    /**
     * Result banners: 1 a won race, 2 a lost one.
     */
    String[] resultImagePaths = {
        "/Image/result.png",
        "/Image/result.png",
        "/Image/result.png"
    };

    /**
     * Scenery images, loaded with the race images.
     */
    String[] sceneryPaths = {
        "/Image/sprite.png"
    };

    /**
     * Images of the item effects drawn over the cars, loaded with the race images.
     */
    String[] itemEffectPaths = {
        "/Image/sprite.png"
    };

    /**
     * Effect images, released with the race images.
     */
    String[] effectNames2 = {
        "/Image/sprite.png"
    };

    /**
     * Background strip of the race, one per stage 1..5.
     */
    String[] raceBackgroundPaths = {
        "/Image/bg.png", "/Image/bg.png", "/Image/bg.png",
        "/Image/bg.png", "/Image/bg.png"
    };

    /**
     * Tutorial images: 0 the text panel, 1 the blinking banner, 2 and 3 the panels of the end
     * screen.
     */
    String[] tutorialImagePaths = {
        "/Image/tip.png", "/Image/blink.png", "/Image/tip.png",
        "/Image/tip.png"
    };

    /**
     * Minimaps, at (stage - 1) * 3 + difficulty. Entries 13 and 14 are read before stage 5 falls
     * back to 7 and 8.
     */
    String[] mapImagePaths = {
        "/Image/map.png", "/Image/map.png", "/Image/map.png",
        "/Image/map.png", "/Image/map.png", "/Image/map.png",
        "/Image/map.png", "/Image/map.png", "/Image/map.png",
        "/Image/map.png", "/Image/map.png", "/Image/map.png",
        "/Image/map.png", "/Image/map.png", "/Image/map.png"
    };

    /**
     * Car-pack texts, one per pack; '^' breaks a line.
     */
    String[] DESCRIPTIONS = {
        "B\u1ed9 xe A^Xe \u0111ua ti\u00eau chu\u1ea9n,^t\u0103ng t\u1ed1c \u0111\u1ec1u.",
        "B\u1ed9 xe B^Xe b\u00e1m \u0111\u01b0\u1eddng t\u1ed1t,^v\u00e0o cua d\u1ec5 h\u01a1n."
    };

    /**
     * Car texts, one per car; '^' breaks a line.
     */
    String[] CAR_DESCRIPTIONS = {
        "Xe t\u1eadp l\u00e1i^Ch\u1eadm nh\u01b0ng d\u1ec5 l\u00e1i.^Kh\u00f4ng gi\u1edbi h\u1ea1n l\u01b0\u1ee3t.",
        "Xe ph\u1ed5 th\u00f4ng^Ch\u1eadm nh\u01b0ng b\u1ec1n.^Kh\u00f4ng gi\u1edbi h\u1ea1n l\u01b0\u1ee3t.",
        "Xe th\u1ec3 thao^T\u1ed1c \u0111\u1ed9 kh\u00e1, l\u00e1i t\u1ed1t.",
        "Xe \u0111ua^T\u1ed1c \u0111\u1ed9 cao, l\u00e1i t\u1ed1t.",
        "Xe \u0111\u1ecba h\u00ecnh^T\u1ed1c \u0111\u1ed9 v\u1eeba, b\u00e1m \u0111\u01b0\u1eddng.",
        "Xe nh\u1eb9^V\u00e0o cua r\u1ea5t t\u1ed1t.",
        "Si\u00eau xe^Nhanh nh\u1ea5t \u0111\u01b0\u1eddng \u0111ua."
    };

    /**
     * Price of each car.
     */
    int[] CAR_PRICES = {0, 0, 300, 400, 500, 600, 800};

    /**
     * Races a bought car is given; cars 0 and 1 race without limit.
     */
    int[] CAR_LIVES = {1, 1, 5, 5, 5, 5, 5};

    /**
     * Colours of the road marks.
     */
    int[] ROAD_MARK_COLORS = {0xFFFFFF, 0xE0E0E0, 0xC0C0C0};

    /**
     * Colours of the roadside bands, four per stage 1..5.
     */
    int[][] ROADSIDE_BAND_COLORS = {
        {0x808080, 0x707070, 0x909090, 0x787878},
        {0x40A040, 0x389038, 0x48B048, 0x3C983C},
        {0xE0D090, 0xD0C080, 0xF0E0A0, 0xD8C888},
        {0xE0A040, 0xD09030, 0xF0B050, 0xD89838},
        {0xF0F0FF, 0xE0E0F0, 0xFFFFFF, 0xE8E8F8}
    };

    /**
     * Tutorial texts, shown two at a time (index and index + 1).
     */
    String[] HINTS = {
        "Ch\u00e0o m\u1eebng \u0111\u1ebfn \u0111\u01b0\u1eddng \u0111ua!", "Nh\u1ea5n 5 \u0111\u1ec3 ti\u1ebfp t\u1ee5c.",
        "Tr\u00e1i/Ph\u1ea3i \u0111\u1ec3 l\u00e1i xe.", "\u0110\u1eebng ch\u1ea1m v\u00e0o l\u1ec1 \u0111\u01b0\u1eddng.",
        "\u0102n h\u1ed9p qu\u00e0 tr\u00ean \u0111\u01b0\u1eddng", "\u0111\u1ec3 nh\u1eadn \u0111\u1ea1o c\u1ee5.",
        "Nh\u1ea5n 5 \u0111\u1ec3 d\u00f9ng \u0111\u1ea1o c\u1ee5", "v\u1edbi xe ph\u00eda tr\u01b0\u1edbc.",
        "Tr\u00e1nh ch\u01b0\u1edbng ng\u1ea1i v\u1eadt,", "va ch\u1ea1m s\u1ebd gi\u1ea3m t\u1ed1c.",
        "Ch\u1ea1y \u0111\u1ee7 3 v\u00f2ng", "\u0111\u1ec3 v\u1ec1 \u0111\u00edch.",
        "Ho\u00e0n th\u00e0nh h\u01b0\u1edbng d\u1eabn!", "Nh\u1ea5n 5 \u0111\u1ec3 k\u1ebft th\u00fac."
    };

    /**
     * Tutorial texts of the alternate mode, shown like HINTS.
     */
    String[] ALT_HINTS = {
        "Ch\u1ebf \u0111\u1ed9 nitro.", "Nitro t\u1ef1 n\u1ea1p d\u1ea7n.",
        "D\u00f9ng nitro \u1edf \u0111\u01b0\u1eddng th\u1eb3ng.", "Tr\u00e1nh va ch\u1ea1m khi c\u00f3 nitro.",
        "\u0102n h\u1ed9p qu\u00e0 \u0111\u1ec3 n\u1ea1p", "thanh nitro.",
        "Nh\u1ea5n 5 \u0111\u1ec3 b\u1eadt nitro", "khi thanh \u0111\u00e3 \u0111\u1ea7y."
    };

    /**
     * Stage names for the unlock message; entry i names stage i + 1.
     */
    String[] STAGE_NAMES = {
        " Th\u00e0nh ph\u1ed1 ", " \u0110\u1ed3ng qu\u00ea ", " B\u1edd bi\u1ec3n ",
        " Sa m\u1ea1c ", " N\u00fai tuy\u1ebft "
    };

    /**
     * Help pages, line by line; the menus open page 0, where each entry is one line.
     */
    String[][] HELP_PAGES = {
        {
            "H\u01b0\u1edbng d\u1eabn",
            "Xe t\u1ef1 t\u0103ng t\u1ed1c.",
            "Tr\u00e1i/Ph\u1ea3i: l\u00e1i.",
            "5: d\u00f9ng \u0111\u1ea1o c\u1ee5",
            "v\u1edbi xe ph\u00eda tr\u01b0\u1edbc.",
            "Ch\u1ebf \u0111\u1ed9 nitro:",
            "5 \u0111\u1ec3 b\u1eadt nitro.",
            "\u0102n h\u1ed9p qu\u00e0 \u0111\u1ec3",
            "nh\u1eadn \u0111\u1ea1o c\u1ee5.",
            "Tr\u00e1nh ch\u01b0\u1edbng ng\u1ea1i",
            "v\u1eadt v\u00e0 l\u1ec1 \u0111\u01b0\u1eddng.",
            "Ch\u1ea1y \u0111\u1ee7 3 v\u00f2ng,",
            "v\u1ec1 top 3 \u0111\u1ec3 th\u1eafng",
            "v\u00e0 m\u1edf \u0111\u01b0\u1eddng m\u1edbi.",
            "Ph\u00edm tr\u00e1i: menu.",
            "Ph\u00edm ph\u1ea3i: d\u1eebng.",
            "Mua xe b\u1eb1ng ti\u1ec1n th\u1eafng.",
            "Xe mua c\u00f3 th\u00eam l\u01b0\u1ee3t ch\u01a1i.",
            "Ch\u1ecdn \u0111\u01b0\u1eddng tr\u00ean b\u1ea3n \u0111\u1ed3,",
            "r\u1ed3i ch\u1ecdn \u0111\u1ed9 kh\u00f3.",
            "\u0110\u01b0\u1eddng kh\u00f3a ch\u01b0a ch\u1ea1y \u0111\u01b0\u1ee3c.",
            "T\u1ea1m d\u1eebng: ti\u1ebfp t\u1ee5c,",
            "h\u01b0\u1edbng d\u1eabn, \u00e2m thanh",
            "ho\u1eb7c v\u1ec1 menu ch\u00ednh."
        }
    };

    /**
     * Position of each car picture, centred on the platform at 48,105.
     */
    int[][] carPositions = {
        {72, 125},
        {72, 125},
        {72, 125},
        {72, 125},
        {72, 125},
        {72, 125},
        {72, 125}
    };

    /**
     * Map positions 0..5 of the selector.
     */
    int[][] STAGE_POSITIONS = {
        {0, 140},
        {40, 140},
        {80, 140},
        {120, 140},
        {160, 140},
        {200, 140}
    };

    /**
     * Steering bonus of a boost, without and with the gate open.
     */
    int[][] BOOST_STEER_BONUS = {
        {0, 5},
        {0, 10}
    };

    /**
     * Soft-key labels: x, y, width and height of the four cells of /Image/UI/sign.png.
     */
    int[][] SOFT_KEY_LABEL_RECTS = {
        {0, 0, 40, 20},
        {40, 0, 40, 20},
        {80, 0, 40, 20},
        {120, 0, 40, 20}
    };

    /**
     * Cuts of the menu labels (/Image/UI/cover/z03.png): its seven rows, the whole strip, and the
     * options title.
     */
    int[][] MENU_LABEL_RECTS = {
        {0, 0, 100, 25},
        {0, 25, 100, 25},
        {0, 50, 100, 25},
        {0, 75, 100, 25},
        {0, 100, 100, 25},
        {0, 125, 100, 25},
        {0, 150, 100, 25},
        {0, 0, 100, 175},
        {0, 75, 100, 25}
    };

    /**
     * Race length (three laps) per difficulty: row 0 the alternate mode, row 1 the normal one.
     */
    int[][] raceLengths = {
        {555000, 555000, 555000, 555000, 555000},
        {555000, 555000, 555000, 555000, 555000}
    };

    /**
     * Road curve of each segment, within -19..19, per row (stage - 1) * 3 + difficulty. The
     * tutorial reads rows (stage - 1) * 3 + 5, that is 5, 8, 11, 14 and 17; rows 15 and 16 are
     * never read. One lap per row: straight, curve, straight, curve... along the rectangle of the
     * stage minimap.
     */
    int[][] segmentCurves = {
        {0, 2, 0, 2, 0, 2, 0, 2},
        {0, 3, 0, 3, 0, 3, 0, 3},
        {0, 4, 0, 4, 0, 4, 0, 4},
        {0, -2, 0, -2, 0, -2, 0, -2},
        {0, -3, 0, -3, 0, -3, 0, -3},
        {0, -4, 0, -4, 0, -4, 0, -4},
        {0, 2, 0, 2, 0, 2, 0, 2},
        {0, 3, 0, 3, 0, 3, 0, 3},
        {0, 4, 0, 4, 0, 4, 0, 4},
        {0, -2, 0, -2, 0, -2, 0, -2},
        {0, -3, 0, -3, 0, -3, 0, -3},
        {0, -4, 0, -4, 0, -4, 0, -4},
        {0, 2, 0, 2, 0, 2, 0, 2},
        {0, 3, 0, 3, 0, 3, 0, 3},
        {0, 4, 0, 4, 0, 4, 0, 4},
        {0, 2, 0, 2, 0, 2, 0, 2},
        {0, 3, 0, 3, 0, 3, 0, 3},
        {0, 4, 0, 4, 0, 4, 0, 4}
    };

    /**
     * Where each segment of segmentCurves ends, counted from the start of the lap.
     */
    int[][] segmentLengths = {
        {46250, 55500, 83250, 92500, 138750, 148000, 175750, 185000},
        {51388, 61666, 82222, 92500, 143888, 154166, 174722, 185000},
        {57812, 69375, 80937, 92500, 150312, 161875, 173437, 185000},
        {33636, 42045, 84090, 92500, 126136, 134545, 176590, 185000},
        {37000, 46250, 83250, 92500, 129500, 138750, 175750, 185000},
        {41111, 51388, 82222, 92500, 133611, 143888, 174722, 185000},
        {46250, 53958, 84791, 92500, 138750, 146458, 177291, 185000},
        {50454, 58863, 84090, 92500, 142954, 151363, 176590, 185000},
        {55500, 64750, 83250, 92500, 148000, 157250, 175750, 185000},
        {25227, 33636, 84090, 92500, 117727, 126136, 176590, 185000},
        {27750, 37000, 83250, 92500, 120250, 129500, 175750, 185000},
        {30833, 41111, 82222, 92500, 123333, 133611, 174722, 185000},
        {42692, 49807, 85384, 92500, 135192, 142307, 177884, 185000},
        {50454, 58863, 84090, 92500, 142954, 151363, 176590, 185000},
        {55500, 64750, 83250, 92500, 148000, 157250, 175750, 185000},
        {42692, 49807, 85384, 92500, 135192, 142307, 177884, 185000},
        {42692, 49807, 85384, 92500, 135192, 142307, 177884, 185000},
        {42692, 49807, 85384, 92500, 135192, 142307, 177884, 185000}
    };

    /**
     * Size of a near opponent (/zcg.png, /guai01_s.png) after scaling.
     */
    int ZCG_WIDTH = 64;

    /**
     * 64 x 48 keeps a 4:3 shape.
     */
    int ZCG_HEIGHT = 48;

    /**
     * Size of an opponent at middle distance (/guai01_t.png, /zg.png).
     */
    int ZG_WIDTH = 48;

    /**
     * Three quarters of the near size each way, still 4:3.
     */
    int ZG_HEIGHT = 36;

    /**
     * Size of a far opponent (/xg1.png, /xg2.png).
     */
    int XG_WIDTH = 32;

    /**
     * Half the near size each way, 4:3.
     */
    int XG1_HEIGHT = 24;

    /**
     * Same width as XG1 at two thirds of its height, 2:1.
     */
    int XG2_HEIGHT = 16;
}
