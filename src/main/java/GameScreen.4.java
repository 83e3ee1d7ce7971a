import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javay.microedition.lcdui.encode;

public final class GameScreen
  extends encode implements Runnable, GameData, Listener
{
  public static boolean active = false;
  public static int counter;
  public static int effectTimer;
  public static int aimIndex;
  private byte direction;
  private int moveCounter;
  private int pageIndex = 1;
  private int lapCount;
  public static byte cursorRow = 0;
  public static byte stage = 0;
  public static byte stage2;
  public static boolean draining;
  public static boolean paused;
  public static Image cursorImage;
  public static Image arrowImage2;
  public static Image barImage2;
  public static Image cornerImage;
  public static int cursorX;
  public static int bonus2;
  public static int frameCount;
  public static int animY = -105;
  public static int coins;
  public static Image[] chapterIcons = new Image[GameData.STAGE_ICONS.length];
  public static Image bgImage;
  public static Image confirmBg;
  public static Image menuBg;
  public static Actor mainMenu;
  public static int playerIndex;
  public static Actor[] cars = new Actor[7];
  public static Actor animSlot;
  public static Vector enemies;
  public static Vector actionQueue;
  public static byte screenState = 1;
  public static boolean gameEnded;
  public static boolean[][] unlocked;
  public static boolean confirmExit = false;
  public static boolean confirmMenu = false;
  private static Font smallFont = Font.getFont(0, 0, 8);
  public static boolean isCheatEnabled;
  public static int bgScrollX = 40;
  private int cameraX2;
  public Image[] buttonFrames = new Image[GameData.BUTTON_FRAMES.length];
  private Image[] actorImages = new Image[7];
  private Image gridImage;
  private Image loseImage;
  private Image bannerImage2;
  private Image checkboxImage;
  private Image dialogImage;
  private Image frameImage;
  private Image animImage;
  private Image coverImage;
  private Image chestImage;
  private Image coverImageB;
  private Image headerImage;
  private Image backgroundImage2;
  private Image headerImage2;
  private Image[] arrowImages = new Image[GameData.ARROWS.length];
  private Image pieceImage1;
  private Image pieceImage2;
  private Image dustImage;
  private Image pieceImage4;
  private Image selectorImage;
  private Image barImage3;
  private Image frameImageA;
  private Image emblemImage;
  private RoadRenderer engine;
  public static Animation[] enemyTypes = new Animation[GameData.ENEMY_TYPES.length];
  public boolean isDialogOpen;
  public static boolean spawning;
  public static boolean spawnStopped;
  public static int maxHealth;
  public static int currentHealth;
  public static int randomSeed;
  public static boolean messageShown;
  public static String[] messageLines;
  public static int cameraX;
  public static int cameraY;
  
  /**
   * Draws two lines at y 140 and one font height below, so textIndex+1 must also be a valid index
   * in the chosen hint table.
   */
  private static void drawLevelText(Graphics graphics, int textIndex)
  {
    // Anchor 3 is HCENTER|VCENTER, centring the background on the 240x320 screen.
    graphics.drawImage(bgImage, 120, 160, 3);
    smallFont = Font.getFont(0, 1, 8);
    graphics.setFont(smallFont);
    graphics.setColor(0);
    if (draining)
    {
      if (aimIndex != 12)
      {
        if (aimIndex <= 3)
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
  
  private void drawSelectScreen(Graphics graphics)
  {
    graphics.drawImage(backgroundImage2, 0, 0, 0);
    graphics.drawImage(headerImage2, (240 - headerImage2.getWidth()) / 2, 30, 0);
    graphics.drawImage(barImage3, 0, 252, 0);
    // Locked stages get an overlay at STAGE_POSITIONS[i+1], while the selector uses
    // STAGE_POSITIONS[stage] directly.
    for (int i = 0; i < unlocked.length; i++) {
      if (!unlocked[i][0]) {
        if (i == 1) {
          graphics.drawImage(pieceImage1, GameData.STAGE_POSITIONS[(i + 1)][0] + 4, GameData.STAGE_POSITIONS[(i + 1)][1] + 4, 0);
        } else if (i == 2) {
          graphics.drawImage(pieceImage2, GameData.STAGE_POSITIONS[(i + 1)][0] + 4, GameData.STAGE_POSITIONS[(i + 1)][1] + 4, 0);
        } else if (i == 3) {
          graphics.drawImage(dustImage, GameData.STAGE_POSITIONS[(i + 1)][0] + 4, GameData.STAGE_POSITIONS[(i + 1)][1] + 4, 0);
        } else if (i == 4) {
          graphics.drawImage(pieceImage4, GameData.STAGE_POSITIONS[(i + 1)][0] + 4, GameData.STAGE_POSITIONS[(i + 1)][1] + 5, 0);
        }
      }
    }
    graphics.drawImage(selectorImage, GameData.STAGE_POSITIONS[stage][0], GameData.STAGE_POSITIONS[stage][1], 0);
    graphics.drawImage(frameImageA, 0, 8, 0);
    graphics.drawImage(chapterIcons[stage], (240 - chapterIcons[stage].getWidth()) / 2, 270, 0);
    drawBottomFrame(graphics, 0, 2);
    drawBottomFrame(graphics, 1, 1);
  }
  
  /**
   * Arms the shake. maxHealth is reset to 0 and used as the frame counter, and duration becomes
   * the frame limit checked in shakeScreen.
   */
  private static void startSpawn(int duration)
  {
    spawning = true;
    spawnStopped = false;
    maxHealth = 0;
    currentHealth = duration;
  }
  
  /**
   * Marks the shake finished and parks both counters at -1 until the next startSpawn.
   */
  private static void stopSpawn()
  {
    spawning = false;
    spawnStopped = true;
    maxHealth = -1;
    currentHealth = -1;
  }
  
  // Linear congruential generator
  private static int nextRandom()
  {
    // Linear congruential step whose multiply and add wrap silently in 32-bit int arithmetic, so
    // the seed can come out negative. The same seed always gives the same sequence.
    randomSeed = randomSeed * 1664525 + 1013904223;
    return randomSeed;
  }
  
  /**
   * Returns a value from 0 to max inclusive, e.g. max 5 gives one of 0..5. A max of 0 skips the
   * generator and returns 0 without advancing the seed.
   */
  private static int randomUpTo(int max)
  {
    int i = 0;
    if (max != 0)
    {
      int j;
      // Flips a negative draw to positive so the modulo below never yields a negative offset.
      if ((j = nextRandom()) < 0) {
        j = -j;
      }
      i = j % (max + 1);
    }
    return i;
  }
  
  /**
   * Returns a value from min to max inclusive, e.g. (7, 9) gives 7, 8 or 9. When max is 0 it
   * returns 0 whatever min is, and the seed is not advanced.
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
   * Jitters the whole frame by 0..5 pixels on each axis. maxHealth counts shake frames up from 0
   * until it passes currentHealth, so startSpawn(10) shakes for about eleven frames. It stops
   * early when effectTimer is 0.
   */
  private static void shakeScreen(Graphics graphics)
  {
    graphics.translate(randomUpTo(5), randomUpTo(5));
    // The post-increment compares the old count before adding one, so the count equal to
    // currentHealth still shakes.
    if ((maxHealth++ > currentHealth) || (effectTimer == 0))
    {
      spawnStopped = true;
      graphics.translate(0, 0);
    }
  }
  
  /**
   * Result popup for a win (gameEnded) or for isCheatEnabled. animY starts at -105 and rises by 5
   * per frame, so it hits 10 after 23 frames and 60 after 33 frames. After that it grows by 1 per
   * frame.
   */
  private void drawResultPopup(Graphics graphics)
  {
    if ((gameEnded) || (isCheatEnabled))
    {
      effectTimer = 0;
      // Only reachable because -105 plus steps of 5 lands exactly on 10.
      if (animY == 10) {
        cars[playerIndex].setAction(0);
      }
      if (animY < 60)
      {
        animY += 5;
      }
      else if (animY == 60)
      {
        animY++;
        startSpawn(10);
        // Unlocks all three flags of the current stage, only on a win for stages 0..4 that were
        // still locked. Replaying an unlocked stage shows no message.
        if ((gameEnded) && (stage < 5) && (!unlocked[stage][0]))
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
      graphics.drawImage(bannerImage2, (240 - bannerImage2.getWidth()) / 2, 148, 0);
      graphics.drawImage(dialogImage, (240 - dialogImage.getWidth()) / 2, 158, 0);
      graphics.drawImage(frameImage, 40, 185, 0);
      drawNumber(graphics, cursorX, 138, 187, 2, checkboxImage, 2);
      drawClippedImage(graphics, checkboxImage, 167, 187, 0 + checkboxImage.getWidth() * 10 / 11, 0, checkboxImage.getWidth() / 11, barImage2.getHeight());
      drawNumber(graphics, bonus2, 178, 187, 2, checkboxImage, 2);
      drawNumber(graphics, stage2, 138, 212, 1, checkboxImage, 2);
      drawNumber(graphics, computeSlotOffset(), 138, 237, 4, checkboxImage, 2);
    }
    // The unlock message stays up for 20 frames, from animY 60 to 80.
    if ((animY == 80) && (messageShown)) {
      messageShown = false;
    }
    if (gameEnded) {
      // The banner follows animY while sliding in, then stays fixed at y 60.
      if (animY > 60) {
        graphics.drawImage(gridImage, (240 - gridImage.getWidth()) / 2, 60, 0);
      } else {
        graphics.drawImage(gridImage, (240 - gridImage.getWidth()) / 2, animY, 0);
      }
    }
    if (isCheatEnabled) {
      if (animY > 60) {
        // The x offset uses gridImage's width, so loseImage centres correctly only if both images
        // are equally wide.
        graphics.drawImage(loseImage, (240 - gridImage.getWidth()) / 2, 60, 0);
      } else {
        graphics.drawImage(loseImage, (240 - gridImage.getWidth()) / 2, animY, 0);
      }
    }
  }
  
  private void drawMainMenu(Graphics graphics)
  {
    graphics.drawImage(backgroundImage2, 0, 0, 0);
    graphics.drawImage(emblemImage, (240 - emblemImage.getWidth()) / 2, 80, 0);
    animSlot.draw(graphics, animImage, 154, 80, false);
    drawClippedImage(graphics, headerImage, 20, 10, 0, 0, headerImage.getWidth(), 51);
    drawClippedImage(graphics, headerImage, 60, 50, 96, 51, 75, 28);
    drawClippedImage(graphics, headerImage, 142, 50, 32, 57, 63, 20);
    if (confirmExit)
    {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(16777215);
      // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, placing the soft-key labels in the
      // screen's bottom corners.
      graphics.drawString("X\u00e1c nh\u1eadn thoa\u0301t?", 240 - smallFont.stringWidth("X\u00e1c nh\u1eadn thoa\u0301t?") >> 1, 160, 36);
      graphics.drawString("X\u00e1c nh\u1eadn", 0, 320, 36);
      graphics.drawString("Quay tr\u1edf l\u1ea1i", 240, 320, 40);
      return;
    }
    graphics.drawImage(coverImageB, (240 - coverImageB.getWidth()) / 2, 90, 0);
    // coverImage is a strip of 7 equal rows. direction selects the highlighted row, which is
    // redrawn over coverImageB at the same offset.
    drawClippedImage(graphics, coverImage, (240 - coverImage.getWidth()) / 2, 90 + coverImage.getHeight() / 7 * direction, 0, coverImage.getHeight() / 7 * direction, coverImage.getWidth(), coverImage.getHeight() / 7);
    if (direction == 3)
    {
      if (isDialogOpen) {
        graphics.drawImage(arrowImages[2], 141, 170, 0);
      } else {
        graphics.drawImage(arrowImages[0], 141, 170, 0);
      }
    }
    else if (isDialogOpen) {
      graphics.drawImage(arrowImages[3], 141, 170, 0);
    } else {
      graphics.drawImage(arrowImages[1], 141, 170, 0);
    }
    graphics.drawImage(cursorImage, (240 - coverImage.getWidth()) / 2 + coverImage.getWidth(), 90 + coverImage.getHeight() / 7 * direction + 20, 0);
  }
  
  private static void drawConfirmScreen(Graphics graphics)
  {
    graphics.drawImage(confirmBg, 0, 0, 0);
    graphics.setColor(16777215);
    if (screenState == 23)
    {
      graphics.drawString("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn b\u1ea1n mu\u1ed1n truy c\u1eadp c\u00e1c k\u00eanh tr\u00f2 ch\u01a1i", 240 - smallFont.stringWidth("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn b\u1ea1n mu\u1ed1n truy c\u1eadp c\u00e1c k\u00eanh tr\u00f2 ch\u01a1i") >> 1, 160 - 2 * smallFont.getHeight(), 20);
      graphics.drawString("V\u00e0 t\u1eeb b\u1ecf c\u00e1c tr\u00f2 ch\u01a1i?", 240 - smallFont.stringWidth("V\u00e0 t\u1eeb b\u1ecf c\u00e1c tr\u00f2 ch\u01a1i?") >> 1, 160, 20);
      graphics.drawString("Quay tr\u1edf l\u1ea1i", 240, 320, 40);
    }
    else if (screenState == 24)
    {
      graphics.drawString("C\u00e1c tr\u00f2 ch\u01a1i th\u00fa v\u1ecb h\u01a1n", 240 - smallFont.stringWidth("C\u00e1c tr\u00f2 ch\u01a1i th\u00fa v\u1ecb h\u01a1n") >> 1, 160 - 2 * smallFont.getHeight(), 20);
      graphics.drawString("T\u1ed1t nh\u1ea5t trong c\u00e1c k\u00eanh tr\u00f2 ch\u01a1i", 240 - smallFont.stringWidth("T\u1ed1t nh\u1ea5t trong c\u00e1c k\u00eanh tr\u00f2 ch\u01a1i") >> 1, 160 - smallFont.getHeight(), 20);
      graphics.drawString("wap.gamechannel.example", 240 - smallFont.stringWidth("wap.gamechannel.example") >> 1, 160, 20);
      graphics.drawString("Thoa\u0301t", 240, 320, 40);
    }
    graphics.drawString("X\u00e1c \u0111\u1ecbnh", 0, 320, 36);
  }
  
  private void drawHero(Graphics graphics)
  {
    if (!cars[playerIndex].hidden)
    {
      cars[playerIndex].draw(graphics, actorImages, cars[playerIndex].posX, cars[playerIndex].posY - cars[playerIndex].offsetY + cameraY, false);
      if (engine.started) {
        // cornerImage holds 6 frames side by side, so stage2 is expected in 1..6 to pick frame
        // stage2-1.
        drawClippedImage(graphics, cornerImage, cars[playerIndex].posX - 10, cars[playerIndex].posY - 90 - cars[playerIndex].offsetY, (stage2 - 1) * cornerImage.getWidth() / 6, 0, cornerImage.getWidth() / 6, cornerImage.getHeight());
      }
    }
  }
  
  private void drawEnemies(Graphics graphics)
  {
    if (actionQueue.size() == 0) {
      return;
    }
    // Draws in queue order, so later entries paint over earlier ones.
    for (int i = 0; i < actionQueue.size(); i++) {
      drawEntry(graphics, (Actor)actionQueue.elementAt(i));
    }
  }
  
  private void drawPauseScreen(Graphics graphics)
  {
    graphics.setClip(0, 0, 240, 320);
    graphics.setColor(0);
    graphics.fillRect(0, 0, 240, 320);
    graphics.drawImage(chestImage, 120, 160, 3);
    drawBottomFrame(graphics, 0, 2);
    drawBottomFrame(graphics, 1, 3);
  }
  
  private void drawPauseMenu(Graphics graphics)
  {
    graphics.drawImage(emblemImage, (240 - emblemImage.getWidth()) / 2, (320 - emblemImage.getHeight()) / 2, 0);
    graphics.drawImage(buttonFrames[0], (240 - buttonFrames[0].getWidth()) / 2, (320 - buttonFrames[0].getHeight()) / 2, 0);
    // buttonFrames[1] holds 4 stacked rows, and moveCounter (0..3) selects the highlighted one.
    drawClippedImage(graphics, buttonFrames[1], (240 - buttonFrames[1].getWidth()) / 2, (320 - buttonFrames[1].getHeight()) / 2 + buttonFrames[1].getHeight() / 4 * moveCounter, 0, buttonFrames[1].getHeight() / 4 * moveCounter, buttonFrames[1].getWidth(), buttonFrames[1].getHeight() / 4);
    if (moveCounter == 2)
    {
      if (isDialogOpen) {
        graphics.drawImage(arrowImages[2], 141, 165, 0);
      } else {
        graphics.drawImage(arrowImages[0], 141, 165, 0);
      }
    }
    else if (isDialogOpen) {
      graphics.drawImage(arrowImages[3], 141, 165, 0);
    } else {
      graphics.drawImage(arrowImages[1], 141, 165, 0);
    }
    graphics.drawImage(cursorImage, (240 - buttonFrames[1].getWidth()) / 2 + buttonFrames[1].getWidth(), (320 - buttonFrames[1].getHeight()) / 2 + buttonFrames[1].getHeight() / 4 * moveCounter + 25, 0);
    if (confirmMenu)
    {
      graphics.drawImage(emblemImage, (240 - emblemImage.getWidth()) / 2, (320 - emblemImage.getHeight()) / 2, 0);
      graphics.setColor(0);
      graphics.drawString("X\u00e1c minh r\u1eb1ng s\u1ef1 tr\u1edf l\u1ea1i menu ch\u00ednh?", 240 - smallFont.stringWidth("X\u00e1c minh r\u1eb1ng s\u1ef1 tr\u1edf l\u1ea1i menu ch\u00ednh?") >> 1, 160, 36);
      drawBottomFrame(graphics, 0, 2);
      drawBottomFrame(graphics, 1, 1);
    }
  }
  
  /**
   * Draws the sub-rectangle (srcX, srcY, width, height) of image at (x, y). It restores the full
   * 240x320 clip afterwards so later draws are not cut off.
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
    // Splits value into five decimal digits, most significant first. E.g. 1234 gives 0,1,2,3,4,
    // and a digitCount of 2 draws only "34".
    digitValues[0] = (value / 10000);
    digitValues[1] = (value % 10000 / 1000);
    digitValues[2] = (value % 10000 % 1000 / 100);
    digitValues[3] = (value % 100000 % 10000 % 1000 % 100 / 10);
    digitValues[4] = (value % 1000000 % 100000 % 10000 % 1000 % 100 % 10);
    for (int k = 0; k < digitCount; k++)
    {
      // Right-aligns the drawn digits inside the five-digit buffer, so digitCount must be 1..5.
      int m = k + 5 - digitCount;
      graphics.setClip(x + k * i, y, i, j);
      // Shifts the strip left by digit*cellWidth so the clip window shows exactly that digit's
      // glyph.
      graphics.drawImage(digits, x + k * i - digitValues[m] * i, y, 20);
    }
    graphics.setClip(0, 0, 240, 320);
  }
  
  /**
   * After the first 10 counts, the background moves twice the engine's lateral value, opposite to
   * it. It snaps back to 0 once it drifts more than one arrowImage2 width either way.
   */
  private void scrollBackground()
  {
    if (counter > 10)
    {
      if (engine.x > 0)
      {
        bgScrollX -= engine.x * 2;
        this.cameraX2 -= engine.x * 2;
      }
      else if (engine.x < 0)
      {
        bgScrollX += -engine.x * 2;
        this.cameraX2 += -engine.x * 2;
      }
      if (bgScrollX < -arrowImage2.getWidth()) {
        bgScrollX = 0;
      }
      if (bgScrollX > arrowImage2.getWidth()) {
        bgScrollX = 0;
      }
    }
  }
  
  private static int lookupValue(int index, boolean second)
  {
    if (second) {
      return GameData.VALUE_TABLE[1][index];
    }
    return GameData.VALUE_TABLE[0][index];
  }
  
  /**
   * The first line is kept as is. With pageIndex non-zero, each later line is word-wrapped to 225
   * px. With pageIndex 0, it is cut once at the number of wide glyphs fitting in 225 px, so a tail
   * longer than that stays on one line.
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
  
  private static void spawnEnemy(int index)
  {
    Actor actor = new Actor(enemyTypes[index]);
    switch (index)
    {
    case 0: 
      actor.slot = ((short)index);
      // Lane speed drops with index (0, -4, -14, -20, -25) and rises by 4 per cursorRow.
      actor.speed = (getRoadX(coins) + (cursorRow + 1) * 4);
      actor.kind = 1;
      actor.posX = (45 - cameraX);
      actor.posY = 252;
      actor.layer = 9;
      actor.delay = 0;
      for (int i = 0; i < actor.speedSteps.length; i++) {
        // Builds a speed ramp from speed*n/(2(n-1)) up to about speed*(2n-1)/(2(n-1)). E.g. n=5
        // and speed 20 give 12, 15, 17, 20, 22. At least two steps are required, since n=1 divides
        // by zero.
        actor.speedSteps[i] = (actor.speed * (i + actor.speedSteps.length) / ((actor.speedSteps.length - 1) * 2));
      }
      actor.setAction(0);
      break;
    case 1: 
      actor.slot = ((short)index);
      actor.speed = (getRoadX(coins) - 4 + (cursorRow + 1) * 4);
      actor.kind = 2;
      actor.posX = (120 - cameraX);
      actor.posY = 252;
      actor.layer = 9;
      actor.delay = 0;
      for (int j = 0; j < actor.speedSteps.length; j++) {
        actor.speedSteps[j] = (actor.speed * (j + actor.speedSteps.length) / ((actor.speedSteps.length - 1) * 2));
      }
      actor.setAction(0);
      break;
    case 2: 
      actor.slot = ((short)index);
      actor.speed = (getRoadX(coins) - 14 + (cursorRow + 1) * 4);
      actor.kind = 3;
      actor.posX = (195 - cameraX);
      actor.posY = 252;
      actor.layer = 9;
      actor.delay = 0;
      for (int k = 0; k < actor.speedSteps.length; k++) {
        actor.speedSteps[k] = (actor.speed * (k + actor.speedSteps.length) / ((actor.speedSteps.length - 1) * 2));
      }
      actor.setAction(0);
      break;
    case 3: 
      actor.slot = ((short)index);
      actor.speed = (getRoadX(coins) - 20 + (cursorRow + 1) * 4);
      actor.kind = 4;
      actor.posX = (45 - cameraX);
      actor.posY = 292;
      actor.layer = 9;
      // A negative delay holds the back-row enemies (posY 292) behind the front row at start.
      actor.delay = (-500);
      for (int m = 0; m < actor.speedSteps.length; m++) {
        actor.speedSteps[m] = (actor.speed * (m + actor.speedSteps.length) / ((actor.speedSteps.length - 1) * 2));
      }
      actor.setAction(0);
      break;
    case 4: 
      actor.slot = ((short)index);
      actor.speed = (getRoadX(coins) - 25 + (cursorRow + 1) * 4);
      actor.kind = 6;
      actor.posX = (195 - cameraX);
      actor.posY = 292;
      actor.layer = 9;
      actor.delay = (-500);
      for (int n = 0; n < actor.speedSteps.length; n++) {
        actor.speedSteps[n] = (actor.speed * (n + actor.speedSteps.length) / ((actor.speedSteps.length - 1) * 2));
      }
      actor.setAction(0);
    }
    enemies.addElement(actor);
  }
  
  private void trySpawnWave()
  {
    // One obstacle batch per 10000 units of distance. Only one lap is counted per call, so a
    // larger jump catches up over later calls.
    if (this.engine.distance / 10000 > this.lapCount)
    {
      this.lapCount++;
      spawnObstacles();
    }
    // Checked only every 180 frames, and only while the race runs unpaused with enemies present.
    if ((frameCount % 180 != 0) || (counter <= 0) || (draining) || (paused) || (enemies.size() == 0)) {
      return;
    }
    if (actionQueue.size() != 0)
    {
      // A queued action of kind 3 at the head blocks any new action this round.
      if (((Actor)actionQueue.firstElement()).kind == 3) {
        return;
      }
      // The chance of queueing one of actions 7..9 is 1 in stage2+1, e.g. 1 in 2 at stage2 1 and 1
      // in 6 at stage2 5. Any other stage2 queues nothing.
      if (stage2 == 1)
      {
        if (randomRange(1, 2) == 1) {
          queueAction(randomRange(7, 9));
        }
      }
      else if (stage2 == 2)
      {
        if (randomRange(1, 3) == 1) {
          queueAction(randomRange(7, 9));
        }
      }
      else if (stage2 == 3)
      {
        if (randomRange(1, 4) == 1) {
          queueAction(randomRange(7, 9));
        }
      }
      else if (stage2 == 4)
      {
        if (randomRange(1, 5) == 1) {
          queueAction(randomRange(7, 9));
        }
      }
      else if ((stage2 == 5) && 
        (randomRange(1, 6) == 1)) {
        queueAction(randomRange(7, 9));
      }
    }
    else if (stage2 == 1)
    {
      if (randomRange(1, 2) == 1) {
        queueAction(randomRange(7, 9));
      }
    }
    else if (stage2 == 2)
    {
      if (randomRange(1, 3) == 1) {
        queueAction(randomRange(7, 9));
      }
    }
    else if (stage2 == 3)
    {
      if (randomRange(1, 4) == 1) {
        queueAction(randomRange(7, 9));
      }
    }
    else if (stage2 == 4)
    {
      if (randomRange(1, 5) == 1) {
        queueAction(randomRange(7, 9));
      }
    }
    else if ((stage2 == 5) && 
      (randomRange(1, 6) == 1)) {
      queueAction(randomRange(7, 9));
    }
  }
}
