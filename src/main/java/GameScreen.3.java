import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javay.microedition.lcdui.encode;

// Game canvas: loads and releases the images of each screen, draws the menu, selection and race screens,
// and queues the player's actions and input events.
public final class GameScreen extends encode
        implements Runnable, GameData, Listener {
    public static boolean active = false;

    public static byte mode;
    public static int counter;
    public static boolean fighting;
    public static int effectTimer;
    public static int coins;
    public static int playerIndex;
    public static byte cursorRow = 0;

    public static byte stage2;
    public static boolean isTutorial = false;
    public static Image[] sceneImages = new Image[GameData.sceneNames.length];
    public static Image[] chapterIcons = new Image[GameData.chapterIconNames.length];
    public static Image backgroundImage;
    public static Image arrowImage;
    public static int frameCounter;
    public static Image cursorImage;
    public static Image bulletImage;
    public static Image digitImage;
    public static Image barImage;
    public static Image barImage2;
    public static Image doorImage;
    public static Image keyImage;
    public static Image portalImage;
    public static Image cornerImage;
    public static Image[] fontImages = new Image[GameData.fontNames.length];
    public static Image gaugeFrameImage;
    public static Image gaugeImage;
    public static Image rightIconImage;
    public static Image confirmBg;
    public static Actor[] cars = new Actor[7];
    public static Actor currentSlot;
    public static Actor animSlot;
    public static Animation[] actors = new Animation[GameData.actorNames.length];
    public static Vector enemies;
    public static Vector actionQueue;
    public static Vector events;
    public static int bestScore = 300;
    private static Font smallFont = Font.getFont(0, 0, 8);

    private int attackCounter;

    private int fadeOffset;
    private byte bonusLevel;
    public static String[] hintLines;
    public static String[] carInfo;

    public Image[] buttonFrames = new Image[GameData.buttonFrameNames.length];
    private Image[] actorImages = new Image[7];

    private Image bannerImage;
    public static Image[] hudImages = new Image[GameData.hudNames.length];

    private Image[] characterFrames = new Image[GameData.characterNames.length];
    private Image[] directionArrows = new Image[4];

    private Image gridImage;
    private Image loseImage;
    private Image bannerImage2;
    private Image checkboxImage;
    private Image levelLabelImage;
    private Image tooltipImage;
    private Image goldImage;
    private Image dialogImage;
    private Image frameImage;
    private Image lockImage;
    private Image[] effectImages = new Image[GameData.effectNames.length];
    private Image[] effectImages2 = new Image[GameData.effectNames2.length];

    private Image logoImage2;
    private Image fireImage;
    private Image animImage;
    private Image[] carImages = new Image[GameData.carNames.length];
    private Image coverImage;
    private Image coverImageB;
    private Image buttonImageA;
    private Image buttonImage;
    private Image headerImage;
    private Image backgroundImage2;
    private Image headerImage2;

    private Image[] arrowImages = new Image[GameData.arrowNames.length];
    public static Image[] cloudImages = new Image[GameData.cloudNames.length];
    private Image pieceImage1;
    private Image pieceImage2;
    private Image dustImage;
    private Image pieceImage4;
    private Image selectorImage;
    private Image barImage3;
    private Image frameImageA;
    private Image beamImage;
    private Image orbImage;
    private Image runeImage;
    private Image emblemImage;
    private Image digitImage2;

    private Track engine;
    private Animation actorA;
    private Animation actorB;
    public static Vector eventQueue;
    public static int attackState;

    private void releaseSplash() {
        releaseImage(logoImage2);
        logoImage2 = null;
        releaseImage(fireImage);
        fireImage = null;
    }

    private void loadMainImages() {
        backgroundImage2 = loadImage("/Image/UI/Main.png");
        cursorImage = loadImage("/Image/UI/shouzhi.png");
        animImage = loadImage("/Image/UI/qi.png");
        animSlot = new Actor(Animation.load("/Image/UI/qi.anim"));
        animSlot.setAnim(0);
        animSlot.ready = true;
        headerImage = loadImage("/Image/UI/biaoti.png");
        for (int i = 0; i < arrowImages.length; i++) {
            arrowImages[i] = loadImage(GameData.arrowNames[i]);
        }
        emblemImage = loadImage("/Image/UI/MainIcon.png");
        coverImageB = loadImage("/Image/UI/cover/z04.png");
        coverImage = loadImage("/Image/UI/cover/z03.png");
        buttonImageA = loadImage(GameData.buttonNames[0]);
        buttonImage = loadImage(GameData.buttonNames[1]);
    }

    private void releaseMainImages() {
        releaseImage(animImage);
        animImage = null;
        animSlot = null;
        releaseImage(headerImage);
        headerImage = null;
        releaseImage(emblemImage);
        emblemImage = null;
        releaseImage(coverImageB);
        coverImageB = null;
        releaseImage(coverImage);
        coverImage = null;
        releaseImage(buttonImageA);
        buttonImageA = null;
        releaseImage(buttonImage);
        buttonImage = null;
    }

    private void loadRoleImages() {
        characterFrames[1] = loadImage(GameData.characterNames[1]);
        characterFrames[2] = loadImage(GameData.characterNames[2]);
        characterFrames[6] = loadImage(GameData.characterNames[6]);
        characterFrames[5] = loadImage(GameData.characterNames[5]);
        characterFrames[8] = loadImage(GameData.characterNames[8]);
        characterFrames[7] = loadImage(GameData.characterNames[7]);
        // The arrow slots share the same Image objects as characterFrames 5 to 8, so releasing
        // both lists passes each image to releaseImage twice.
        directionArrows[0] = characterFrames[6];
        directionArrows[1] = characterFrames[5];
        directionArrows[2] = characterFrames[8];
        directionArrows[3] = characterFrames[7];
    }

    private void releaseRoleImages() {
        releaseImage(characterFrames[1]);
        characterFrames[1] = null;
        releaseImage(characterFrames[2]);
        characterFrames[2] = null;
        releaseImage(characterFrames[6]);
        characterFrames[6] = null;
        releaseImage(characterFrames[5]);
        characterFrames[5] = null;
        releaseImage(characterFrames[8]);
        characterFrames[8] = null;
        releaseImage(characterFrames[7]);
        characterFrames[7] = null;
        releaseImage(directionArrows[0]);
        directionArrows[0] = null;
        releaseImage(directionArrows[1]);
        directionArrows[1] = null;
        releaseImage(directionArrows[2]);
        directionArrows[2] = null;
        releaseImage(directionArrows[3]);
        directionArrows[3] = null;
    }

    private void loadStageImages() {
        lockImage = loadImage("/saidao.png");
        for (int i = 0; i < chapterIcons.length; i++) {
            chapterIcons[i] = loadImage(GameData.chapterIconNames[i]);
        }
        headerImage2 = loadImage("/UI_1.png");
        pieceImage1 = loadImage("/UI_06.png");
        pieceImage2 = loadImage("/UI_04.png");
        dustImage = loadImage("/UI_05.png");
        pieceImage4 = loadImage("/UI_02.png");
        selectorImage = loadImage("/UI_09.png");
        barImage3 = loadImage("/tiao.png");
        frameImageA = loadImage("/xzmdd.png");
        beamImage = loadImage("/xztzrw.png");
        orbImage = loadImage("/renwu_1.png");
        runeImage = loadImage("/renwu_2.png");
        for (int i = 0; i < sceneImages.length; i++) {
            sceneImages[i] = loadImage(GameData.sceneNames[i]);
        }
        backgroundImage = loadImage("/Image/dipan.png");
        arrowImage = loadImage("/Image/jiantou.png");
        bannerImage = loadImage("/Image/jb.png");
        characterFrames[0] = loadImage(GameData.characterNames[0]);
        characterFrames[3] = loadImage(GameData.characterNames[3]);
        characterFrames[4] = loadImage(GameData.characterNames[4]);
        characterFrames[9] = loadImage(GameData.characterNames[9]);
        levelLabelImage = loadImage("/uizi.png");
        tooltipImage = loadImage("/ci.png");
        goldImage = loadImage("/sy.png");
    }

    private void releaseStageImages() {
        releaseImage(lockImage);
        lockImage = null;
        for (int i = 0; i < chapterIcons.length; i++) {
            releaseImage(chapterIcons[i]);
            chapterIcons[i] = null;
        }
        releaseImage(headerImage2);
        headerImage2 = null;
        releaseImage(pieceImage1);
        pieceImage1 = null;
        releaseImage(pieceImage2);
        pieceImage2 = null;
        releaseImage(dustImage);
        dustImage = null;
        releaseImage(pieceImage4);
        pieceImage4 = null;
        releaseImage(selectorImage);
        selectorImage = null;
        releaseImage(barImage3);
        barImage3 = null;
        releaseImage(frameImageA);
        frameImageA = null;
        releaseImage(beamImage);
        beamImage = null;
        releaseImage(orbImage);
        orbImage = null;
        releaseImage(runeImage);
        runeImage = null;
        for (int i = 0; i < sceneImages.length; i++) {
            releaseImage(sceneImages[i]);
            sceneImages[i] = null;
        }
        releaseImage(backgroundImage);
        backgroundImage = null;
        releaseImage(arrowImage);
        arrowImage = null;
        releaseImage(bannerImage);
        bannerImage = null;
        releaseImage(characterFrames[0]);
        characterFrames[0] = null;
        releaseImage(characterFrames[3]);
        characterFrames[3] = null;
        releaseImage(characterFrames[4]);
        characterFrames[4] = null;
        releaseImage(characterFrames[9]);
        characterFrames[9] = null;
        for (int i = 0; i < directionArrows.length; i++) {
            releaseImage(directionArrows[i]);
            directionArrows[i] = null;
        }
        releaseImage(levelLabelImage);
        levelLabelImage = null;
        releaseImage(tooltipImage);
        tooltipImage = null;
        releaseImage(goldImage);
        goldImage = null;
    }

    /**
     * Loads only part of the main screen set; releaseMenuImages also releases coverImageB, which
     * is loaded by loadMainImages.
     */
    private void loadMenuImages() {
        backgroundImage2 = loadImage("/Image/UI/Main.png");
        coverImage = loadImage("/Image/UI/cover/z03.png");
        emblemImage = loadImage("/Image/UI/MainIcon.png");
        cursorImage = loadImage("/Image/UI/shouzhi.png");
        buttonFrames[0] = loadImage(GameData.buttonFrameNames[0]);
        buttonFrames[1] = loadImage(GameData.buttonFrameNames[1]);
        for (int i = 0; i < arrowImages.length; i++) {
            arrowImages[i] = loadImage(GameData.arrowNames[i]);
        }
    }

    private void releaseMenuImages() {
        releaseImage(backgroundImage2);
        backgroundImage2 = null;
        releaseImage(coverImage);
        coverImage = null;
        releaseImage(coverImageB);
        coverImageB = null;
        releaseImage(emblemImage);
        emblemImage = null;
        releaseImage(cursorImage);
        cursorImage = null;
        releaseImage(buttonFrames[0]);
        buttonFrames[0] = null;
        releaseImage(buttonFrames[1]);
        buttonFrames[1] = null;
        for (int i = 0; i < arrowImages.length; i++) {
            releaseImage(arrowImages[i]);
            arrowImages[i] = null;
        }
    }

    public final void loadResultImages() {
        gridImage = loadImage(GameData.checkNames[1]);
        loseImage = loadImage(GameData.checkNames[2]);
        bannerImage2 = loadImage("/kuang02.png");
        dialogImage = loadImage("/cj.png");
        frameImage = loadImage("/cj01.png");
        checkboxImage = loadImage("/chengjizi.png");
    }

    private static void loadLogoImage() {
        confirmBg = loadImage("/logo/last.png");
    }

    private static void releaseLogoImage() {
        releaseImage(confirmBg);
        confirmBg = null;
    }

    private void releaseAllImages() {
        for (int i = 0; i < carImages.length; i++) {
            releaseImage(carImages[i]);
            carImages[i] = null;
        }
        for (int i = 0; i < effectImages2.length; i++) {
            releaseImage(effectImages2[i]);
            effectImages2[i] = null;
        }
        actorB = null;
        actorA = null;
        // Cloud index 0 and 2, and actor index 0, are kept across this release.
        for (int i = 1; i < GameData.cloudNames.length; i++) {
            if (i != 2) {
                releaseImage(cloudImages[i]);
                cloudImages[i] = null;
            }
        }
        for (int i = 1; i < GameData.actorNames.length; i++) {
            actors[i] = null;
        }
        for (int i = 0; i < actorImages.length; i++) {
            releaseImage(actorImages[i]);
            actorImages[i] = null;
        }
        releaseImage(gaugeImage);
        gaugeImage = null;
        releaseImage(gaugeFrameImage);
        gaugeFrameImage = null;
        for (int i = 0; i < GameData.fontNames.length; i++) {
            releaseImage(fontImages[i]);
            fontImages[i] = null;
        }
        releaseImage(portalImage);
        portalImage = null;
        releaseImage(keyImage);
        keyImage = null;
        releaseImage(doorImage);
        doorImage = null;
        releaseImage(barImage2);
        barImage2 = null;
        releaseImage(barImage);
        barImage = null;
        releaseImage(digitImage);
        digitImage = null;
        releaseImage(bulletImage);
        bulletImage = null;
        releaseImage(gridImage);
        gridImage = null;
        releaseImage(loseImage);
        loseImage = null;
        releaseImage(digitImage2);
        digitImage2 = null;
        releaseImage(cornerImage);
        cornerImage = null;
        releaseImage(bannerImage2);
        bannerImage2 = null;
        releaseImage(dialogImage);
        dialogImage = null;
        releaseImage(frameImage);
        frameImage = null;
        releaseImage(checkboxImage);
        checkboxImage = null;
        for (int i = 0; i < effectImages.length; i++) {
            releaseImage(effectImages[i]);
            effectImages[i] = null;
        }
        for (int i = 0; i < hudImages.length; i++) {
            releaseImage(hudImages[i]);
            hudImages[i] = null;
        }
        // The shared lists are cleared last, after the per-image fields; enemies must already
        // exist, or this call fails.
        unloadImages();
        clearItemLists();
        enemies.removeAllElements();
    }

    // Drops the cache entries that hold the given image.
    private static void releaseImage(Image image) {
        // Walks eventQueue as a list of CachedImage entries and clears each whose image equals the
        // argument. Removing an element shifts the later ones down, so the entry right after a
        // removed one is skipped by this index loop. A null argument fails on equals only if an
        // entry's image is itself null.
        for (int i = 0; i < eventQueue.size(); i++) {
            CachedImage cached;
            if ((cached = (CachedImage) eventQueue.elementAt(i)).image.equals(image)) {
                cached.image = null;
                eventQueue.removeElement(cached);
            }
        }
    }

    private byte[] readResourceBytes(String path) {
        // Returns null when the stream cannot be read, for example when the resource is missing,
        // because the exception is swallowed. Otherwise it returns the whole resource, read one
        // byte at a time.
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
     * Turns an action code into a queued effect Actor copied from actorB. Codes 0 and 2 do
     * nothing. Codes 1, 5 and 6 act only when stage2 is above 1. Code 4 acts only while
     * attackState is 1 and moves it to 2. Codes 7, 8 and 9 end the fight and set mode to 2.
     */
    private void queueAction(int action) {
        switch (action) {
            case 0:
                return;
            case 1:
                if (stage2 > 1) {
                    Actor actor = new Actor(actorB);
                    // A freshly built Actor is checked for done before it is set, so this branch
                    // depends on the copy constructor leaving done false. It also needs at least
                    // one enemy, since getPreviousItem is read only inside.
                    if (enemies.size() != 0 && !actor.done) {
                        actor.y = getPreviousItem().y;
                        actor.x = getPreviousItem().x;
                        // The animation is chosen from how low on screen the previous item sits.
                        // Above 228 picks the first variant, above 208 the second, anything else
                        // the third.
                        if (getPreviousItem().y > 228) {
                            actor.setAnim(10);
                        } else if (getPreviousItem().y > 208) {
                            actor.setAnim(11);
                        } else {
                            actor.setAnim(12);
                        }
                    }
                    actor.action = 1;
                    actor.done = true;
                    actionQueue.addElement(actor);
                    return;
                }
                break;
            case 2:
                return;
            case 3:
                {
                    Actor actor;
                    (actor = new Actor(actorB)).setAnim(0);
                    actor.action = 3;
                    actor.done = true;
                    actionQueue.addElement(actor);
                    return;
                }
            case 4:
                if (attackState == 1) {
                    attackState = 2;
                    fighting = true;
                    // Spawn amount grows with the player's car experience in steps of 30. With exp
                    // 20 it is 96 * (5 + 30 / 30 - 1) = 96 * 5 = 480; with exp 0 it is 96 * (5 + 0
                    // - 1) = 384, the integer division dropping the remainder.
                    startSpawn(96 * (5 + (cars[playerIndex].exp + 10) / 30 - 1));
                    return;
                }
                break;
            case 5:
                if (stage2 > 1) {
                    Actor actor = new Actor(actorB);
                    // The previous item is pulled back to at most 600 units ahead of the engine.
                    // Its screen y is then recomputed from that gap: a gap of 600 gives 248 - 60 =
                    // 188, a gap of 0 gives 248.
                    if (getPreviousItem().distance > engine.distance + 600) {
                        getPreviousItem().distance = engine.distance + 600;
                        getPreviousItem().y = 248 - (getPreviousItem().distance - engine.distance) / 10;
                    }
                    getPreviousItem().target = counter;
                    if (enemies.size() != 0 && !actor.done) {
                        actor.y = getPreviousItem().y;
                        actor.x = getPreviousItem().x;
                        // Same y bands as case 1, but here the item is also lifted by a
                        // band-specific amount and given a new animation. The test reads y before
                        // it is changed, so the band is chosen from the old position.
                        if (getPreviousItem().y > 228) {
                            actor.setAnim(13);
                            getPreviousItem().y = getPreviousItem().y - 82;
                            getPreviousItem().setAnim(11);
                        } else if (getPreviousItem().y > 208) {
                            actor.setAnim(14);
                            getPreviousItem().y = getPreviousItem().y - 50;
                            getPreviousItem().setAnim(12);
                        } else {
                            actor.setAnim(15);
                            getPreviousItem().y = getPreviousItem().y - 35;
                            getPreviousItem().setAnim(13);
                        }
                    }
                    actor.done = true;
                    actor.action = 5;
                    actionQueue.addElement(actor);
                    return;
                }
                break;
            case 6:
                if (stage2 > 1) {
                    Actor actor = new Actor(actorB);
                    if (getPreviousItem().distance > engine.distance + 600) {
                        getPreviousItem().distance = engine.distance + 600;
                        getPreviousItem().y = 248 - (getPreviousItem().distance - engine.distance) / 10;
                    }
                    getPreviousItem().target = counter;
                    actor.action = 6;
                    if (enemies.size() != 0 && !actor.done) {
                        actor.y = getPreviousItem().y;
                        actor.x = getPreviousItem().x;
                        if (getPreviousItem().y > 228) {
                            actor.setAnim(7);
                        } else if (getPreviousItem().y > 208) {
                            actor.setAnim(8);
                        } else {
                            actor.setAnim(9);
                        }
                    }
                    actor.done = true;
                    actionQueue.addElement(actor);
                    return;
                }
                break;
            case 7:
                {
                    Actor actor;
                    (actor = new Actor(actorB)).action = 7;
                    actor.y = cars[playerIndex].y;
                    actor.x = cars[playerIndex].x;
                    actor.setAnim(7);
                    // Codes 7 to 9 share this ending: mode 2, car animation 21, fighting off,
                    // attackState and effectTimer reset. Only the effect animation and, for 8, the
                    // car timer differ.
                    mode = 2;
                    cars[playerIndex].setAnim(21);
                    fighting = false;
                    attackState = 0;
                    effectTimer = 0;
                    actor.done = true;
                    actionQueue.addElement(actor);
                    return;
                }
            case 8:
                {
                    Actor actor;
                    (actor = new Actor(actorB)).action = 8;
                    actor.y = cars[playerIndex].y;
                    actor.x = cars[playerIndex].x;
                    cars[playerIndex].timer = 82;
                    actor.setAnim(13);
                    mode = 2;
                    cars[playerIndex].setAnim(21);
                    fighting = false;
                    attackState = 0;
                    effectTimer = 0;
                    actor.done = true;
                    actionQueue.addElement(actor);
                    return;
                }
            case 9:
                {
                    Actor actor;
                    (actor = new Actor(actorB)).action = 9;
                    actor.y = cars[playerIndex].y;
                    actor.x = cars[playerIndex].x;
                    actor.setAnim(4);
                    mode = 2;
                    cars[playerIndex].setAnim(21);
                    fighting = false;
                    attackState = 0;
                    effectTimer = 0;
                    actor.done = true;
                    actionQueue.addElement(actor);
                    break;
                }
        }
    }

    private void recordInput(int type) {
        InputEvent event;
        (event = new InputEvent()).type = type;
        // For a type-1 input, queueAction runs once for every queued actor whose action is not 1.
        // So several type-1 effects can be queued in one call, and none is queued if every queued
        // actor already has action 1.
        if (event.type == 1) {
            if (actionQueue.size() != 0) {
                for (int i = 0; i < actionQueue.size(); i++) {
                    Actor actor;
                    if ((actor = (Actor) actionQueue.elementAt(i)).action != 1) {
                        queueAction(event.type);
                    }
                }
            } else {
                queueAction(event.type);
            }
        }
        if (event.type == 4) {
            attackState = 1;
        }
        // Only the latest input is kept; drawHud shows its icon from effectImages at index type -
        // 1, so a type must be at least 1.
        events.removeAllElements();
        events.addElement(event);
    }

    private void drawHud(Graphics graphics) {
        graphics.drawImage(portalImage, 3, 261, 0);
        drawNumber(graphics, counter, 0, 287, 3, doorImage, 0);
        graphics.drawImage(keyImage, 11, 306, 0);
        // Level 1 to 5 draws that many level marks cumulatively. Any other level draws none.
        switch (cars[playerIndex].level) {
            case 1:
                graphics.drawImage(fontImages[0], 46, 302, 0);
                break;
            case 2:
                graphics.drawImage(fontImages[0], 47, 302, 0);
                graphics.drawImage(fontImages[1], 41, 286, 0);
                break;
            case 3:
                graphics.drawImage(fontImages[0], 47, 302, 0);
                graphics.drawImage(fontImages[1], 41, 286, 0);
                graphics.drawImage(fontImages[2], 31, 273, 0);
                break;
            case 4:
                graphics.drawImage(fontImages[0], 47, 302, 0);
                graphics.drawImage(fontImages[1], 41, 286, 0);
                graphics.drawImage(fontImages[2], 31, 273, 0);
                graphics.drawImage(fontImages[3], 19, 264, 0);
                break;
            case 5:
                graphics.drawImage(fontImages[0], 47, 302, 0);
                graphics.drawImage(fontImages[1], 41, 286, 0);
                graphics.drawImage(fontImages[2], 31, 273, 0);
                graphics.drawImage(fontImages[3], 18, 264, 0);
                graphics.drawImage(fontImages[4], 3, 262, 0);
                break;
        }
        graphics.drawImage(gaugeFrameImage, 68, 296, 0);
        // The gauge width scales with bonusLevel out of 96: at 48 half the image shows, at 96 all
        // of it.
        drawClippedImage(graphics, gaugeImage, 87, 304, 0, 0, gaugeImage.getWidth() * bonusLevel / 96, gaugeImage.getHeight());
        if (events.size() != 0) {
            InputEvent event = (InputEvent) events.elementAt(0);
            graphics.drawImage(effectImages[event.type - 1], 204, 263, 0);
        }
        graphics.drawImage(rightIconImage, 225, 301, 0);
    }

    private void drawTitleScreen(Graphics graphics) {
        graphics.drawImage(backgroundImage2, 0, 0, 0);
        graphics.drawImage(beamImage, 0, 8, 0);
        for (int i = 0; i < 3; i++) {
            // Three rows 60 pixels apart starting at y 80, horizontally centred on a 240-wide
            // screen. The orb marks the row given by cursorRow, which is expected to be 0 to 2.
            graphics.drawImage(runeImage, (240 - runeImage.getWidth()) / 2, 80 + i * 60, 0);
        }
        graphics.drawImage(orbImage, (240 - orbImage.getWidth()) / 2, 80 + cursorRow * 60, 0);
        drawClippedImage(graphics, lockImage, 90, 84, 0, 0, 60, lockImage.getHeight());
        drawClippedImage(graphics, lockImage, 90, 144, 0, 0, 40, lockImage.getHeight());
        drawClippedImage(graphics, lockImage, 130, 144, 60, 0, 20, lockImage.getHeight());
        drawClippedImage(graphics, lockImage, 90, 208, 0, 0, 40, lockImage.getHeight());
        drawClippedImage(graphics, lockImage, 130, 208, 80, 0, 20, lockImage.getHeight());
        drawBottomFrame(graphics, 0, 2);
        drawBottomFrame(graphics, 1, 1);
    }

    private void drawBattleScreen(Graphics graphics) {
        graphics.drawImage(backgroundImage2, 0, 0, 0);
        graphics.drawImage(characterFrames[0], 0, 5, 0);
        graphics.drawImage(characterFrames[4], (240 - characterFrames[4].getWidth()) / 2, 45, 0);
        graphics.drawImage(characterFrames[3], (240 - characterFrames[3].getWidth()) / 2, 210, 0);
        graphics.drawImage(characterFrames[9], (240 - characterFrames[9].getWidth()) / 2, 180, 0);
        graphics.drawImage(backgroundImage, 48, 105, 0);
        graphics.drawImage(sceneImages[playerIndex], GameData.carPositions[playerIndex][0], GameData.carPositions[playerIndex][1], 0);
        int i = 0;
        frameCounter++;
        // Every fifth frame the side arrows shift 1 pixel outward, giving a small periodic twitch.
        if (frameCounter % 5 == 0) {
            i = 1;
        }
        graphics.drawImage(arrowImage, 230 - arrowImage.getWidth() + i, 100, 0);
        drawImageRegion(graphics, arrowImage, 10 - i, 100, 2);
        graphics.setColor(0);
        for (int i1 = 0; i1 < carInfo.length; i1++) {
            graphics.drawString(carInfo[i1], 27, 215 + i1 * smallFont.getHeight(), 0);
        }
        graphics.drawImage(bannerImage, characterFrames[0].getWidth() + 10, 4, 0);
        drawNumber(graphics, bestScore, characterFrames[0].getWidth() + 10 + bannerImage.getWidth() + 10, 6, 5, levelLabelImage, 4);
        // For player indices 0 and 1 with positive health, a fixed 99 is shown in place of the
        // health value.
        if (playerIndex > 1 || cars[playerIndex].health <= 0) {
            graphics.drawImage(goldImage, characterFrames[0].getWidth() + 10, 24, 0);
            drawNumber(graphics, cars[playerIndex].health, characterFrames[0].getWidth() + 10 + bannerImage.getWidth() + 20, 26, 1, levelLabelImage, 4);
            graphics.drawImage(tooltipImage, characterFrames[0].getWidth() + 10 + bannerImage.getWidth() + 43, 24, 0);
        } else {
            graphics.drawImage(goldImage, characterFrames[0].getWidth() + 10, 24, 0);
            drawNumber(graphics, 99, characterFrames[0].getWidth() + 10 + bannerImage.getWidth() + 10, 26, 2, levelLabelImage, 4);
            graphics.drawImage(tooltipImage, characterFrames[0].getWidth() + 10 + bannerImage.getWidth() + 43, 24, 0);
        }
        drawBottomFrame(graphics, 0, 2);
        drawBottomFrame(graphics, 1, 1);
    }

    private void drawMenuScreen(Graphics graphics) {
        graphics.drawImage(backgroundImage2, 0, 0, 0);
        if (currentSlot.ready) {
            if (coins == 0) {
                graphics.drawImage(characterFrames[6], 65, 15, 0);
                graphics.drawImage(characterFrames[7], 65, 35, 0);
            } else if (coins == 1) {
                graphics.drawImage(characterFrames[8], 65, 35, 0);
                graphics.drawImage(characterFrames[5], 65, 15, 0);
            }
        } else {
            currentSlot.drawArrows(graphics, directionArrows, 95, 245, false);
        }
        graphics.drawImage(characterFrames[1], 0, 5, 0);
        graphics.drawImage(characterFrames[2], (240 - characterFrames[2].getWidth()) / 2, 190, 0);
        graphics.drawImage(characterFrames[3], (240 - characterFrames[3].getWidth()) / 2, 215, 0);
        graphics.setColor(0);
        for (int i = 0; i < hintLines.length; i++) {
            graphics.drawString(hintLines[i], 25, 220 + i * smallFont.getHeight(), 0);
        }
        int i = 0;
        frameCounter++;
        if (frameCounter % 5 == 0) {
            i = 1;
        }
        graphics.drawImage(arrowImage, 230 - arrowImage.getWidth() + i, 100, 0);
        drawImageRegion(graphics, arrowImage, 10 - i, 100, 2);
        drawBottomFrame(graphics, 0, 2);
        drawBottomFrame(graphics, 1, 1);
    }

    private void drawFadeScreen(Graphics graphics) {
        // The full 240x320 screen is cleared to black before the logo layers, so earlier frames
        // leave nothing behind.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(logoImage2, 0, 0, 0);
        int i = 0;
        boolean flip;
        // attackCounter climbs in steps of 31 (0, 31, 62, 93) and then follows 93 to 91 to 94.
        // This works only from a start of 0 and from these exact values; another start could pass
        // 93 and never reach 94. While it is still climbing, flip is true.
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
                // passes the header width minus 35. After that, isTutorial turns on and the fire
                // image and extra header strip are drawn.
                if (fadeOffset < headerImage.getWidth() - 50 + 15) {
                    fadeOffset += 34;
                } else {
                    isTutorial = true;
                }
            }
        }
        if (isTutorial) {
            graphics.drawImage(fireImage, (240 - fireImage.getWidth()) / 2, 280, 0);
            drawClippedImage(graphics, headerImage, 240 - fadeOffset + 66, 90, 32, 57, 63, 20);
        }
        animSlot.draw(graphics, animImage, 44, -13 + attackCounter, flip);
        drawClippedImage(graphics, headerImage, 35, -48 + attackCounter, 0, 0, headerImage.getWidth(), 51);
        drawClippedImage(graphics, headerImage, 240 - fadeOffset - 15, 90, 96, 51, 75, 28);
    }
}
