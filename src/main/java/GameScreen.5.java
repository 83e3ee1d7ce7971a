import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javay.microedition.lcdui.encode;

/**
 * Main game screen. It owns image loading, per-car stat setup, road item spawning and collision,
 * and the key handling for the menu states held in screenState. Most state is static, so it is
 * shared across every instance and survives between runs.
 */
public final class GameScreen extends encode implements Runnable, GameData, Listener {
        public static boolean active = false;

        public static boolean[][] unlocked;

        public static boolean blinkOn;

        private boolean isLoaded;

        public static boolean fighting;

        public static int aimIndex;
        public static int aimIndexAlt;
        public static Vector enteredCodes;

        public static boolean draining;

        public static int coinPackIdx;

        public static int playerIndex;

        public static int bonus;

        public static int attackState;

        public static boolean messageShown;

        public static String[] messageLines;

        public static int messageType;

        public static int cameraX;

        public static boolean fastStart;
        private short fadeTimer;
        private byte bonusLevel;
        private String[] creditLines = null;

        private int scrollY;

        public static String[] carInfo;

        private Image[] backgroundImages = new Image[GameData.BACKGROUND_IMAGE_PATHS.length];

        private Image[] bikeImages = new Image[GameData.BIKE_IMAGE_PATHS.length];

        private Image[] hudImages2 = new Image[GameData.HUD_IMAGE_PATHS.length];

        private Image[] enemyImages = new Image[GameData.ENEMY_IMAGE_PATHS.length];

        private Image[] bonusImages = new Image[GameData.BONUS_IMAGE_PATHS.length];

        private Image[] effectFrames = new Image[GameData.EFFECT_IMAGE_PATHS.length];

        private Image[] pieceFrames6 = new Image[GameData.PIECE_IMAGE_PATHS.length];

        private Image[] actorImages = new Image[7];

        private Image[] carImages = new Image[GameData.CAR_IMAGE_PATHS.length];

        private RoadRenderer engine;

        private Animation[] activeSprites = new Animation[Listener.CAR_ANIMATIONS_PACK1.length];

        public static Actor[] cars = new Actor[7];

        public static Vector bullets;

        public static Vector actionQueue;

        private Animation actorA;

        public static Animation[] enemyTypes = new Animation[GameData.ENEMY_ANIMATION_PATHS.length];

        public static byte stage = 0;

        public static byte cursorRow = 0;

        public static byte stage2;

        public static Image gameOverImage;

        public static byte screenState = 1;

        public Camera2 camera;

        private static Font smallFont = Font.getFont(0, 0, 8);

        public static int bestScore = 300;

        /**
         * Loads every image set and the enemy animations. In draining mode the bonus meter starts
         * full at 96 with attackState 1; otherwise both start at zero.
         */
        private void loadImages() {
                int i;

                if (draining) {
                        bonusLevel = 96;
                        attackState = 1;
                } else {
                        bonusLevel = 0;
                        attackState = 0;
                }

                // Six named backgrounds are rescaled through the camera to fixed sizes taken from
                // GameData. Every other path is loaded at its native size. The names are matched
                // exactly, so renaming a file moves it into the unscaled branch.
                for (i = 0; i < BACKGROUND_IMAGE_PATHS.length; i++) {
                        if (BACKGROUND_IMAGE_PATHS[i].equals("/zcg.png")) {
                                backgroundImages[i] = camera.scaleImage(readResourceBytes("/zcg.png"), ZCG_WIDTH,
                                                ZCG_HEIGHT);
                        } else if (BACKGROUND_IMAGE_PATHS[i].equals("/guai01_s.png")) {
                                backgroundImages[i] = camera.scaleImage(
                                                readResourceBytes("/guai01_s.png"), ZCG_WIDTH, ZCG_HEIGHT);
                        } else if (BACKGROUND_IMAGE_PATHS[i].equals("/guai01_t.png")) {
                                backgroundImages[i] = camera.scaleImage(
                                                readResourceBytes("/guai01_t.png"), ZG_WIDTH, ZG_HEIGHT);
                        } else if (BACKGROUND_IMAGE_PATHS[i].equals("/zg.png")) {
                                backgroundImages[i] = camera.scaleImage(readResourceBytes("/zg.png"), ZG_WIDTH,
                                                ZG_HEIGHT);
                        } else if (BACKGROUND_IMAGE_PATHS[i].equals("/xg1.png")) {
                                backgroundImages[i] = camera.scaleImage(readResourceBytes("/xg1.png"),
                                                XG_WIDTH, XG1_HEIGHT);
                        } else if (BACKGROUND_IMAGE_PATHS[i].equals("/xg2.png")) {
                                backgroundImages[i] = camera.scaleImage(readResourceBytes("/xg2.png"),
                                                XG_WIDTH, XG2_HEIGHT);
                        } else {
                                backgroundImages[i] = loadImage(BACKGROUND_IMAGE_PATHS[i]);
                        }

                }
                for (i = 0; i < BIKE_IMAGE_PATHS.length; i++) {
                        bikeImages[i] = loadImage(BIKE_IMAGE_PATHS[i]);
                }
                for (i = 0; i < HUD_IMAGE_PATHS.length; i++) {
                        hudImages2[i] = loadImage(HUD_IMAGE_PATHS[i]);
                }
                for (i = 0; i < ENEMY_IMAGE_PATHS.length; i++) {
                        enemyImages[i] = loadImage(ENEMY_IMAGE_PATHS[i]);
                }
                for (i = 0; i < BONUS_IMAGE_PATHS.length; i++) {
                        bonusImages[i] = loadImage(BONUS_IMAGE_PATHS[i]);
                }
                for (i = 0; i < EFFECT_IMAGE_PATHS.length; i++) {
                        effectFrames[i] = loadImage(EFFECT_IMAGE_PATHS[i]);
                }
                for (i = 0; i < PIECE_IMAGE_PATHS.length; i++) {
                        pieceFrames6[i] = loadImage(PIECE_IMAGE_PATHS[i]);
                }

                // Enemy animations are stored in the static enemyTypes array, so they are shared
                // with any other code that reads GameScreen.enemyTypes.
                for (i = 0; i < ENEMY_ANIMATION_PATHS.length; i++) {
                        enemyTypes[i] = Animation.load(ENEMY_ANIMATION_PATHS[i]);
                }
        }

        /**
         * Releases the loaded images and clears their slots so they can be collected. Every array
         * is indexed with the length of BACKGROUND_IMAGE_PATHS, so the other image arrays must be
         * at least that long.
         */
        private void unloadImages() {
                for (int i = 0; i < BACKGROUND_IMAGE_PATHS.length; i++) {
                        releaseImage(backgroundImages[i]);
                        releaseImage(bikeImages[i]);
                        releaseImage(hudImages2[i]);
                        releaseImage(enemyImages[i]);
                        releaseImage(bonusImages[i]);
                        releaseImage(effectFrames[i]);
                        releaseImage(pieceFrames6[i]);

                        backgroundImages[i] = null;
                        bikeImages[i] = null;
                        hudImages2[i] = null;
                        enemyImages[i] = null;
                        bonusImages[i] = null;
                        effectFrames[i] = null;
                        pieceFrames6[i] = null;

                        // The enemy animation slots are cleared inside the outer loop, so they are
                        // all null after the first pass.
                        for (int j = 0; j < ENEMY_ANIMATION_PATHS.length; j++) {
                                enemyTypes[j] = null;
                        }
                }
        }

        /**
         * Road x for the current player's car, based on its speedBonus. Lane 0 adds a further
         * twentieth of the base. With speedBonus 20, lane 0 gives 180 + 180/20 = 189 and any other
         * lane gives 180. cars[playerIndex] must be non-null.
         */
        public static int getRoadX(int lane) {

                if (lane == 0) {
                        return 160 + cars[playerIndex].speedBonus + (160 + cars[playerIndex].speedBonus) / 20;
                }

                return 160 + cars[playerIndex].speedBonus;
        }

        /**
         * Sets the starting stats of cars[carIndex], which must already exist. speedBonus is
         * derived from firepower, and handling from chargeRate, except where coinPackIdx is 1 in
         * the 2/3 and 6 cases. An index outside 0..6 leaves the car untouched.
         */
        private static void configureCar(int carIndex) {

                switch (carIndex) {
                case 0:
                case 1:
                        // In draining mode every coin pack gives the same posX of 125, so this
                        // branch differs from the else branch only for cars whose else value is
                        // 130.
                        if (draining) {
                                switch (coinPackIdx) {
                                case 0:
                                        cars[carIndex].posX = 125;
                                        break;
                                case 1:
                                        cars[carIndex].posX = 125;
                                        break;
                                case 2:
                                        cars[carIndex].posX = 125;
                                        break;
                                case 3:
                                        cars[carIndex].posX = 125;
                                        break;
                                }

                        } else {
                                cars[carIndex].posX = 130;
                        }

                        cars[carIndex].posY = 292;
                        cars[carIndex].type = carIndex;
                        cars[carIndex].chargeRate = 10;
                        cars[carIndex].firepower = 10;
                        // With firepower 10, speedBonus is 20. Handling is 80 when coinPackIdx is
                        // 1 and 60 otherwise.
                        cars[carIndex].speedBonus = 10 + cars[carIndex].firepower;

                        if (coinPackIdx == 1) {
                                cars[carIndex].handling = 70 + cars[carIndex].chargeRate;
                        } else {
                                cars[carIndex].handling = 50 + cars[carIndex].chargeRate;
                        }

                        cars[carIndex].startSpeed = 60;
                        cars[carIndex].carY = 114;
                        cars[carIndex].explosionSpeed = 20;
                        break;

                case 2:
                case 3:
                        if (draining) {
                                switch (coinPackIdx) {
                                case 0:
                                        cars[carIndex].posX = 125;
                                        break;
                                case 1:
                                        cars[carIndex].posX = 125;
                                        break;
                                case 2:
                                        cars[carIndex].posX = 125;
                                        break;
                                case 3:
                                        cars[carIndex].posX = 125;
                                        break;
                                }

                        } else {
                                cars[carIndex].posX = 125;
                        }

                        cars[carIndex].posY = 292;
                        cars[carIndex].type = carIndex;
                        // Firepower scales with the index, so car 2 gets 20 (speedBonus 50) and
                        // car 3 gets 30 (speedBonus 60). With pack 1, handling is the flat 80;
                        // otherwise it is 60 + 20 = 80 as well.
                        cars[carIndex].firepower = (carIndex) * 10;
                        cars[carIndex].chargeRate = 20;
                        cars[carIndex].speedBonus = 30 + cars[carIndex].firepower;
                        if (coinPackIdx == 1) {
                                cars[carIndex].handling = 80;
                        } else {
                                cars[carIndex].handling = 60 + cars[carIndex].chargeRate;
                        }

                        cars[carIndex].startSpeed = 80;
                        cars[carIndex].carY = 114;
                        cars[carIndex].explosionSpeed = 20;
                        break;

                case 4:
                        if (draining) {
                                switch (coinPackIdx) {
                                case 0:
                                        cars[carIndex].posX = 125;
                                        break;
                                case 1:
                                        cars[carIndex].posX = 125;
                                        break;
                                case 2:
                                        cars[carIndex].posX = 125;
                                        break;
                                case 3:
                                        cars[carIndex].posX = 125;
                                        break;
                                }

                        } else {
                                cars[carIndex].posX = 130;
                        }

                        cars[carIndex].posY = 292;
                        cars[carIndex].type = carIndex;
                        cars[carIndex].chargeRate = 20;
                        cars[carIndex].firepower = 10;
                        // speedBonus is 30, and handling is 90 with pack 1 or 70 otherwise.
                        cars[carIndex].speedBonus = cars[carIndex].firepower + 20;
                        if (coinPackIdx == 1) {
                                cars[carIndex].handling = 70 + cars[carIndex].chargeRate;
                        } else {
                                cars[carIndex].handling = 50 + cars[carIndex].chargeRate;
                        }

                        cars[carIndex].startSpeed = 70;
                        cars[carIndex].explosionSpeed = 20;
                        cars[carIndex].carY = 114;
                        break;

                case 5:
                        if (draining) {
                                switch (coinPackIdx) {
                                case 0:
                                        cars[carIndex].posX = 125;
                                        break;
                                case 1:
                                        cars[carIndex].posX = 125;
                                        break;
                                case 2:
                                        cars[carIndex].posX = 125;
                                        break;
                                case 3:
                                        cars[carIndex].posX = 125;
                                        break;
                                }

                        } else {
                                cars[carIndex].posX = 130;
                        }

                        cars[carIndex].posY = 292;
                        cars[carIndex].type = carIndex;
                        cars[carIndex].chargeRate = 30;
                        cars[carIndex].firepower = 10;
                        // speedBonus is 20, and handling is 120 with pack 1 or 100 otherwise.
                        cars[carIndex].speedBonus = 10 + cars[carIndex].firepower;
                        if (coinPackIdx == 1) {
                                cars[carIndex].handling = 90 + cars[carIndex].chargeRate;
                        } else {
                                cars[carIndex].handling = 70 + cars[carIndex].chargeRate;
                        }

                        cars[carIndex].startSpeed = 60;
                        cars[carIndex].explosionSpeed = 20;
                        cars[carIndex].carY = 114;
                        break;

                case 6:
                        if (draining) {
                                switch (coinPackIdx) {
                                case 0:
                                        cars[carIndex].posX = 125;
                                        break;
                                case 1:
                                        cars[carIndex].posX = 125;
                                        break;
                                case 2:
                                        cars[carIndex].posX = 125;
                                        break;
                                case 3:
                                        cars[carIndex].posX = 125;
                                        break;
                                }

                        } else {
                                cars[carIndex].posX = 125;
                        }

                        cars[carIndex].posY = 292;
                        cars[carIndex].type = carIndex;
                        cars[carIndex].firepower = 40;
                        cars[carIndex].chargeRate = 40;
                        // speedBonus is 70. Handling is a flat 80 with pack 1, or 60 + 40 = 100
                        // otherwise.
                        cars[carIndex].speedBonus = 30 + cars[carIndex].firepower;
                        if (coinPackIdx == 1) {
                                cars[carIndex].handling = 80;
                        } else {
                                cars[carIndex].handling = 60 + cars[carIndex].chargeRate;
                        }

                        cars[carIndex].startSpeed = 80;
                        cars[carIndex].carY = 114;
                        cars[carIndex].explosionSpeed = 20;
                        break;
                }

        }

        /**
         * Loads the car animations for the current coin pack and attaches them to the cars.
         * Existing Actor objects are reused with only their animation swapped, so their other
         * fields keep their values. Pack indexes other than 0 or 1 load nothing.
         */
        private void loadCarSprites() {
                int i;

                switch (coinPackIdx) {
                case 0:
                        for (i = 0; i < CAR_ANIMATIONS_PACK0.length; i++) {
                                activeSprites[i] = Animation.load(CAR_ANIMATIONS_PACK0[i]);

                                if (cars[i] == null) {
                                        cars[i] = new Actor(activeSprites[i]);
                                } else {
                                        cars[i].animation = activeSprites[i];
                                }
                        }
                        break;
                case 1:
                        for (i = 0; i < CAR_ANIMATIONS_PACK1.length; i++) {
                                activeSprites[i] = Animation.load(CAR_ANIMATIONS_PACK1[i]);

                                if (cars[i] == null) {
                                        cars[i] = new Actor(activeSprites[i]);
                                } else {
                                        cars[i].animation = activeSprites[i];
                                }
                        }
                        break;
                }

        }

        /**
         * Despite its name, this also applies configureCar to the chosen car before loading that
         * car's images for the current pack into actorImages.
         */
        private void loadStageImages(int stageIndex) {
                int i;
                try {
                        configureCar(stageIndex);
                        // fastStart overrides startSpeed to 80 on all seven cars, not only the
                        // chosen one. All seven must be non-null, or the exception is caught below
                        // and the images are left unloaded.
                        for (i = 0; i < 7; i++) {
                                if (fastStart) {
                                        cars[i].startSpeed = 80;
                                }

                        }
                        switch (coinPackIdx) {
                        case 0:
                                switch (stageIndex) {
                                case 0:
                                        for (i = 0; i < PACK0_CAR0_IMAGES.length; i++) {
                                                actorImages[i] = loadImage(PACK0_CAR0_IMAGES[i]);
                                        }
                                        break;

                                case 1:
                                        for (i = 0; i < PACK0_CAR1_IMAGES.length; i++) {
                                                actorImages[i] = loadImage(PACK0_CAR1_IMAGES[i]);
                                        }
                                        break;
                                case 2:
                                        for (i = 0; i < PACK0_CAR2_IMAGES.length; i++) {
                                                actorImages[i] = loadImage(PACK0_CAR2_IMAGES[i]);
                                        }
                                        break;

                                case 3:
                                        for (i = 0; i < PACK0_CAR3_IMAGES.length; i++) {
                                                actorImages[i] = loadImage(PACK0_CAR3_IMAGES[i]);
                                        }
                                        break;
                                case 4:
                                        for (i = 0; i < PACK0_CAR4_IMAGES.length; i++) {
                                                actorImages[i] = loadImage(PACK0_CAR4_IMAGES[i]);
                                        }
                                        break;
                                case 5:
                                        for (i = 0; i < PACK0_CAR5_IMAGES.length; i++) {
                                                actorImages[i] = loadImage(PACK0_CAR5_IMAGES[i]);
                                        }
                                        break;
                                case 6:
                                        for (i = 0; i < PACK0_CAR6_IMAGES.length; i++) {
                                                actorImages[i] = loadImage(PACK0_CAR6_IMAGES[i]);
                                        }
                                        break;
                                }

                                break;
                        case 1:
                                switch (stageIndex) {
                                case 0:
                                        for (i = 0; i < PACK1_CAR0_IMAGES.length; i++) {
                                                actorImages[i] = loadImage(PACK1_CAR0_IMAGES[i]);
                                        }
                                        break;

                                case 1:
                                        for (i = 0; i < PACK1_CAR1_IMAGES.length; i++) {
                                                actorImages[i] = loadImage(PACK1_CAR1_IMAGES[i]);
                                        }
                                        break;
                                case 2:
                                        for (i = 0; i < PACK1_CAR2_IMAGES.length; i++) {
                                                actorImages[i] = loadImage(PACK1_CAR2_IMAGES[i]);
                                        }
                                        break;

                                case 3:
                                        for (i = 0; i < PACK1_CAR3_IMAGES.length; i++) {
                                                actorImages[i] = loadImage(PACK1_CAR3_IMAGES[i]);
                                        }
                                        break;
                                case 4:
                                        for (i = 0; i < PACK1_CAR4_IMAGES.length; i++) {
                                                actorImages[i] = loadImage(PACK1_CAR4_IMAGES[i]);
                                        }
                                        break;
                                case 5:
                                        for (i = 0; i < PACK1_CAR5_IMAGES.length; i++) {
                                                actorImages[i] = loadImage(PACK1_CAR5_IMAGES[i]);
                                        }
                                        break;
                                case 6:
                                        for (i = 0; i < PACK1_CAR6_IMAGES.length; i++) {
                                                actorImages[i] = loadImage(PACK1_CAR6_IMAGES[i]);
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
         * Adds new road items to bullets. Cases 1, 4 and 5 add one item; cases 2 and 3 add as many
         * items as the case number. In draining mode the range 4..5 picks only the single-item
         * path, and that item is always type 4.
         */
        private void spawnObstacles() {
                int action;
                int j;

                if (draining) {
                        action = randomRange(4, 5);
                } else {
                        action = randomRange(1, 5);
                }

                switch (action) {
                case 1:
                case 4:
                case 5:
                        Actor item = new Actor(actorA);

                        if (draining) {
                                item.type = 4;
                        } else {
                                // Type 2 is the only choice while actionQueue holds entries. When
                                // it is empty, types 1 to 3 are possible.
                                if (actionQueue.size() == 0) {
                                        item.type = randomRange(1, 3);
                                } else {
                                        item.type = randomRange(2, 2);
                                }

                                // When stage2 is 1, type 2 is mapped to 3, so only types 1 and 3
                                // occur.
                                if (stage2 == 1) {
                                        item.type = randomRange(1, 2);
                                        if (item.type == 2) {
                                                item.type = 3;
                                        }
                                }
                        }

                        item.depth = randomRange(6, 15);

                        // Type 1 items start in state 0. updateRoadItems later moves them to state
                        // 21 on contact.
                        if (item.type == 1) {
                                item.setState(0);
                        }

                        bullets.addElement(item);
                        break;

                case 2:
                        for (j = 0; j < action; j++) {
                                item = new Actor(actorA);

                                if (!draining) {
                                        item.type = randomRange(1, 1);
                                }

                                // The items are spaced about 5 depth units apart: 5, 10 and so on,
                                // plus up to 3 extra here.
                                item.depth = j * 5 + 5 + randomRange(0, 3);

                                if (item.type == 1) {
                                        item.setState(0);
                                }
                                bullets.addElement(item);
                        }
                        break;

                case 3:
                        for (j = 0; j < action; j++) {
                                item = new Actor(actorA);
                                if (!draining) {
                                        item.type = randomRange(1, 1);
                                }

                                // There is no random offset, so the depths are exactly 5, 10 and
                                // 15.
                                item.depth = j * 5 + 5;

                                if (item.type == 1) {
                                        item.setState(0);
                                }

                                bullets.addElement(item);
                        }
                        break;
                }

        }

        /**
         * Draws each road item at x 165, using its own depth and the shared cameraX.
         */
        private void paintRoadItems(Graphics g) {

                Actor item;
                if (bullets.size() != 0) {
                        for (int i = 0; i < bullets.size(); i++) {
                                item = (Actor) bullets.elementAt(i);

                                engine.drawObstacle(g, item, 165, item.depth, cameraX, carImages);
                        }

                }
        }

        /**
         * Checks each road item against the player's car. A hit needs |dx| < 40 and |dy| <= 30.
         * Items are removed from bullets while it is being walked by index.
         */
        private void updateRoadItems() {
                Actor item;
                if (bullets.size() != 0) {
                        for (int i = 0; i < bullets.size(); i++) {
                                item = (Actor) bullets.elementAt(i);
                                if (absDifference(item.posX, cars[playerIndex].posX) < 40
                                                && absDifference(item.posY, cars[playerIndex].posY) <= 30) {
                                        if (item.type == 1) {
                                                if (draining) {
                                                        // Each pickup raises the meter by 4 + chargeRate/20.
                                                        // With chargeRate 30 that is 4 + 1 = 5. The meter is
                                                        // clamped to 96 below, so the byte never nears its
                                                        // 127 limit.
                                                        bonusLevel += 4 + cars[playerIndex].chargeRate / 20;

                                                        if (blinkOn) {
                                                                // With blinkOn set and code "4" entered, the pickup
                                                                // switches to state 22 with aimIndex 4.
                                                                for (int j = 0; j < enteredCodes
                                                                                .size(); j++) {
                                                                        String s = (String) enteredCodes
                                                                                        .elementAt(j);
                                                                        if (s.equals(String
                                                                                        .valueOf(4))) {
                                                                                System.out.println("Jiaoxue_Sprint_number="
                                                                                                + aimIndex);
                                                                                aimIndex = 4;
                                                                                screenState = 22;
                                                                        }
                                                                }
                                                        }

                                                        bonus++;
                                                        // Reaching 96 pins the meter and sets attackState to
                                                        // 1, the same state loadImages gives to a draining
                                                        // start.
                                                        if (bonusLevel >= 96) {
                                                                bonusLevel = 96;
                                                                attackState = 1;
                                                        }
                                                }

                                                if (item.getState() != 21) {
                                                        item.setState(21);
                                                }

                                        } else if (item.type == 2) {
                                                // A type 2 hit is cancelled, along with the whole
                                                // action queue, when the first queued action has
                                                // effectType 3. Otherwise the player is put into
                                                // state 21.
                                                if (actionQueue.size() != 0) {
                                                        Actor first = (Actor) actionQueue
                                                                        .firstElement();
                                                        if (first.effectType == 3) {
                                                                actionQueue.removeAllElements();
                                                                bullets.removeElement(item);
                                                        } else {

                                                                cars[playerIndex].setState(21);

                                                                bullets.removeElement(item);
                                                        }
                                                } else {
                                                        cars[playerIndex].setState(21);
                                                        bullets.removeElement(item);
                                                }
                                        } else if (item.type == 3) {

                                                attackState = 2;
                                                System.out.println("Red");
                                                fighting = true;
                                                // The spawn amount grows with the car's firepower.
                                                // With firepower 10: 96 * (5 + 20/30 - 1) = 384.
                                                // With firepower 40: 96 * (5 + 50/30 - 1) = 480.
                                                startSpawn(96 * (5 + (cars[playerIndex].firepower + 10)
                                                        / 30 - 1));
                                                bullets.removeElement(item);
                                        } else if (item.type == 4) {
                                                cars[playerIndex].setState(21);
                                                bullets.removeElement(item);
                                        }
                                }

                                // an item whose state-21 animation has finished is removed
                                if (item.getState() == 21) {
                                        if (item.finished) {
                                                // When a finished item is removed, an input value is
                                                // recorded: 1..6 from stage2 2 upward, or 1..3 plus
                                                // 1 when stage2 is 1. Nothing is recorded when
                                                // stage2 is 0.
                                                if (stage2 > 1) {
                                                        recordInput(randomRange(1, 6));
                                                } else if (stage2 == 1) {
                                                        recordInput(randomRange(1, 3) + 1);
                                                }

                                                bullets.removeElement(item);
                                        }

                                }

                        }

                }

        }

        /**
         * The two soft keys differ only in the blinkOn value they set. Both reset the game and
         * start the selected map when unlocked[stage-1][cursorRow] is set. stage must be at least
         * 1 here, or the array index is -1.
         */
        private void handleStartKey(int keyCode) {
                switch (keyCode) {

                case -7:

                        resetGame();
                        blinkOn = false;

                        if (unlocked[stage - 1][cursorRow]) {
                                engine = new RoadRenderer(stage - 1,
                                                cursorRow);
                                if (draining) {
                                        screenState = 20;
                                } else {
                                        screenState = 20;
                                }
                        } else {
                                // For a locked map, isLoaded is only toggled and no new state is
                                // entered.
                                if (!isLoaded) {
                                        isLoaded = true;
                                } else {
                                        isLoaded = false;
                                }
                        }

                        break;
                case -6:

                        resetGame();

                        blinkOn = true;

                        if (unlocked[stage - 1][cursorRow]) {
                                engine = new RoadRenderer(stage - 1,
                                                cursorRow);
                                if (draining) {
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
         * Soft key -7 leaves for state 21. FIRE removes the current code from enteredCodes and
         * moves on, unless the index is 12, which also leads to state 21. Draining uses aimIndex
         * and resets it; otherwise aimIndexAlt is used and kept.
         */
        private void handleFireKey(int keyCode) {
                switch (keyCode) {
                case -7:

                        resetGame();
                        gameOverImage = null;
                        screenState = 21;

                        break;

                }

                switch (getGameAction(keyCode)) {
                case 8: // FIRE
                        if (draining == true) {

                                fadeTimer = 0;
                                if (aimIndex == 12) {
                                        gameOverImage = null;
                                        screenState = 21;

                                        return;
                                }
                                enteredCodes.removeElement(String.valueOf(aimIndex));
                                aimIndex = 0;
                                screenState = 9;

                        } else {
                                fadeTimer = 0;

                                if (aimIndexAlt == 12) {
                                        gameOverImage = null;
                                        screenState = 21;

                                        return;

                                }

                                enteredCodes.removeElement(
                                                String.valueOf(aimIndexAlt));
                                screenState = 10;
                        }

                        break;

                }

        }

        /**
         * Scrolls the credits in steps of 10 pixels. UP stops at 0. DOWN stops once the last line
         * fits within 285 pixels. With a 16-pixel font and 30 lines, the limit is -(30 - 17 + 1) *
         * 16 = -224. creditLines must be non-null.
         */
        private void handleScrollKey(int keyCode) {
                switch (keyCode) {

                case -7:
                        screenState = 5;
                        break;

                }

                switch (getGameAction(keyCode)) {

                case 1: // UP
                        if (scrollY < 0)
                                scrollY = scrollY + 10;
                        break;
                case 6: // DOWN
                        if (scrollY > -(creditLines.length - 285 / smallFont.getHeight() + 1)
                                        * smallFont.getHeight()) {
                                scrollY = scrollY - 10;
                        }
                        break;

                }

        }

        /**
         * Map screen. Stage 0 leads to state 16, and a stage from 1 upward needs its unlocked
         * entry for state 18. Key 0 opens state 25 only while active is set.
         */
        private void handleMapKey(int keyCode) {

                switch (keyCode) {

                case -7:
                        screenState = 16;
                        break;
                case -6:
                        if (stage == 0) {
                                screenState = 16;
                        } else {
                                if (unlocked[stage - 1][cursorRow]) {
                                        screenState = 18;
                                } else {
                                        messageLines = wrapText(
                                                        "Map na\u0300ykh\u00f4ng \u0111\u01b0\u1ee3c m\u1edf.", smallFont, 240, '^');
                                        messageShown = true;
                                        // The -6 path returns here, so the game-action switch
                                        // below does not also handle the key. The FIRE path does
                                        // not return.
                                        return;
                                }

                        }
                        break;
                case 48: // KEY_NUM0
                        if (active == true) {
                                screenState = 25;
                        }

                        break;

                }
                switch (getGameAction(keyCode)) {

                case 1: // UP
                        break;
                case 5: // RIGHT

                        // RIGHT and LEFT walk the stages in the order 0, 1, 2, 3, 4, 5. RIGHT
                        // moves back toward 2 and LEFT moves toward 5, so the 3..5 stages run in
                        // the opposite key direction. Stage 0 and stage 5 are ends that RIGHT and
                        // LEFT respectively do not leave.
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
                case 2: // LEFT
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
                case 8: // FIRE

                        if (stage == 0) {
                                screenState = 16;
                        } else {
                                if (unlocked[stage - 1][cursorRow]) {
                                        screenState = 18;
                                } else {
                                        messageLines = wrapText(
                                                        "Map na\u0300ykh\u00f4ng \u0111\u01b0\u1ee3c m\u1edf.", smallFont, 240, '^');
                                        messageShown = true;
                                }

                        }

                        break;
                case 6: // DOWN

                        break;

                }

        }

        /**
         * Level selection. The soft key -6 and FIRE both build a RoadRenderer for stage-1 and
         * cursorRow, so stage must be at least 1.
         */
        private void handleLevelKey(int keyCode) {

                switch (keyCode) {

                case -7:
                        screenState = 17;
                        break;
                case -6:
                        engine = new RoadRenderer(stage - 1,
                                        cursorRow);
                        screenState = 20;
                        break;

                }
                switch (getGameAction(keyCode)) {

                case 1: // UP
                        // cursorRow wraps within 0..2 in both directions: UP from 0 gives 2, and
                        // DOWN from 2 gives 0.
                        cursorRow--;
                        if (cursorRow < 0) {
                                cursorRow = 2;
                        }
                        break;
                case 8: // FIRE

                        engine = new RoadRenderer(stage - 1, cursorRow);
                        screenState = 20;

                        break;
                case 6: // DOWN
                        cursorRow += 1;
                        cursorRow = (byte) (cursorRow % 3);
                        break;

                }

        }

        /**
         * Car selection. The chosen car is set up and its images are loaded before ownership is
         * checked, so the stats are in place whichever message follows. An owned car leads to
         * state 17. An unowned one asks to buy when bestScore reaches CAR_PRICES for that car;
         * otherwise a shortfall message is shown.
         */
        private void handleCarKey(int keyCode) {
                switch (keyCode) {

                case -7:
                        screenState = 15;
                        break;
                case -6:

                        loadStageImages(playerIndex);

                        if (cars[playerIndex].owned > 0) {
                                screenState = 17;
                        } else if (cars[playerIndex].owned == 0) {
                                if (bestScore >= CAR_PRICES[playerIndex]) {
                                        messageLines = wrapText(
                                                        "C\u00f3 hay kh\u00f4ng \u0111\u1ec3 mua chi\u1ebfc xe n\u00e0y?",
                                                        smallFont, 240, '^');
                                        // messageType 2 marks this message as the buy question.
                                        // The shortfall message leaves messageType unchanged.
                                        messageType = 2;
                                        messageShown = true;
                                } else {
                                        messageLines = wrapText(
                                                        "Ti\u1ec1n kh\u00f4ng \u0111\u1ee7.",
                                                        smallFont, 240, '^');
                                        messageShown = true;
                                        // Returning here keeps the game-action switch from also
                                        // handling the soft key.
                                        return;
                                }
                        }

                        break;

                }

                switch (getGameAction(keyCode)) {

                case 1: // UP

                        break;
                case 5: // RIGHT

                        // The car index wraps within 0..6, and the description is rewrapped to 180
                        // pixels each time the index changes.
                        playerIndex = (playerIndex + 1) % 7;
                        carInfo = wrapText(CAR_DESCRIPTIONS[playerIndex], smallFont, 180, '^');

                        break;
                case 2: // LEFT

                        playerIndex--;
                        if (playerIndex < 0)

                        {
                                playerIndex = 6;
                        }
                        carInfo = wrapText(CAR_DESCRIPTIONS[playerIndex], smallFont, 180, '^');
                        break;
                case 8: // FIRE

                        loadStageImages(playerIndex);

                        if (cars[playerIndex].owned > 0) {
                                screenState = 17;
                        } else if (cars[playerIndex].owned == 0) {
                                if (bestScore >= CAR_PRICES[playerIndex]) {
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
                case 6: // DOWN

                        break;

                }

        }

}
