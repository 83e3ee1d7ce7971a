import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javay.microedition.lcdui.encode;

public final class GameScreen
    extends encode implements Runnable, GameData, Listener {

  public static boolean active = false;
  public static byte mode;
  public static int counter;
  public static boolean blinkOn;
  public static boolean fighting;
  public static boolean boosting;
  public static int effectTimer;

  public static int aimIndex;
  public static int aimIndexAlt;
  public static java.util.Vector enteredCodes;

  public static boolean boostActive;
  public static boolean draining;

  public static byte countdown = 5;
  public static int cursorX;
  public static int bonus2;
  public static int frameCount;
  public static int centis;
  public static int coins;
  public static int playerIndex;
  public static byte stage2;
  public static Image bulletImage;
  public static Image digitImage;
  public static Image barImage;
  public static Image barImage2;
  public static Actor[] cars = new Actor[7];
  public static Vector enemies;
  public static Vector actionQueue;
  public static Vector events;

  public static byte screenState = 1;
  private static byte previousState;

  public static boolean gateOpen;

  private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  public int cursorPos;
  public static byte steerInput;
  private byte ammo;

  private Image[] backgroundImages = new Image[BACKGROUND_IMAGES.length];
  private Image[] bikeImages = new Image[BIKE_IMAGES.length];
  private Image[] hudImages2 = new Image[HUD_IMAGES2.length];
  private Image[] enemyImages = new Image[ENEMY_IMAGES.length];
  private Image[] bonusImages = new Image[BONUS_IMAGES.length];
  private Image[] effectFrames = new Image[EFFECT_FRAMES.length];
  private Image[] pieceFrames6 = new Image[PIECE_FRAMES6.length];
  private Image bottomImage;
  private Image digitImage2;
  private MainMidlet midlet;
  private RoadRenderer engine;
  private Camera camera2;
  private byte inputState;

  public static int attackState;
  public static int multiplier;
  private long lastFrameTime = 0;
  private long frameRate = 0;
  private int fpsCounter;
  private long sampleCount;
  private long pauseStartTime;
  private long averageMillis;
  public static String[] messageLines;
  public static int messageType;
  public static int cameraX;

  private void climb()
  {
    int n = 0;

    if (boostActive) {
      // While boosting, n adds lookupValue(1, gateOpen) to agility, so a boosted car moves
      // sideways faster; descend uses a fixed 5 for the same purpose.
      n = lookupValue(1, gateOpen);
    }

    if (mode != 2) {
      if (engine.steer < 0) {
        // cursorPos counts frames the steer key has been held; below 15 the step uses agility - 10
        // and +3, from 15 on it uses full agility and +4.
        if (cursorPos < 15) {
          if (cameraX < 40) {
            // Against the curve (steer < 0 while climbing) the curve term counter*counter/22500 -
            // steer is subtracted. With agility 50, counter 300 and steer -2: (50+0-10)/20 + 3 -
            // (4 + 2) = -1, so at high speed on a sharp curve cameraX can move back instead of up.
            cameraX += (cars[playerIndex].agility + n - 10) / 20 + 3 - (counter * counter / 22500 + -engine.steer);
          }
        }
        else {
          if (cameraX < 20) {
            cameraX += ( (cars[playerIndex].agility + n)) / 20 + 4 - (counter * counter / 22500 + -engine.steer);
          }
        }
      }

      if (engine.steer > 0) {
        if (cursorPos < 15) {
          if (cameraX < 40) {
            // With the curve (steer > 0) the curve term is added. With agility 50, counter 300 and
            // steer 2: 2 + 3 + (4 + 2) = 11 per frame.
            cameraX += (cars[playerIndex].agility - 10 + n) / 20 + 3 + (counter * counter / 22500 + engine.steer);
          }
        }
        else {
          // This upper bound is 0 while the other held-steer branches use 20, so with the curve
          // helping, long holds stop earlier.
          if (cameraX < 0) {
            cameraX += (cars[playerIndex].agility + n) / 20 + 4 + (counter * counter / 22500 + engine.steer);
          }
        }
      }

      if (engine.steer == 0) {
        if (cursorPos < 15) {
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
      // In mode 2 the player drifts one pixel per frame until the bound of 40, then is thrown back
      // to -20 with animation 21, which updatePlayer treats as a crash that slows the car.
      if (cameraX < 40) {
        cameraX = cameraX + 1;
      }
      else {
        cameraX = -20;
        cars[playerIndex].setAnimation(21);
      }
    }

  }

  private void descend()
  {
    // Boost adds a flat 5 to agility here, unlike climb, which reads its bonus from lookupValue.
    int n = 0;

    if (boostActive) {
      n = 5;
    }

    if (mode != 2)
    {
      if (engine.steer < 0) {
        if (cursorPos < 15) {
          if (cameraX > -270) {
            cameraX -= (cars[playerIndex].agility + n - 10) / 20 + 3 + (counter * counter / 22500 + -engine.steer);
          }
        }
        else {
          if (cameraX > -270) {
            cameraX -= (cars[playerIndex].agility + n) / 20 + 4 + (counter * counter / 22500 + -engine.steer);
          }
        }
      }

      if (engine.steer > 0) {
        if (cursorPos < 15) {
          if (cameraX > -270) {
            // Here the curve opposes the move, so its term is subtracted from the step. A large
            // counter can make the step negative and push cameraX up instead of down.
            cameraX -= (cars[playerIndex].agility + n - 10) / 20 + 3 - (counter * counter / 22500 + engine.steer);
          }
        }
        else {
          if (cameraX > -250) {
            cameraX -= (cars[playerIndex].agility + n) / 20 + 4 - (counter * counter / 22500 + engine.steer);
          }
        }
      }

      if (engine.steer == 0) {
        if (cursorPos < 15) {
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
      // In mode 2 the lower limit is -270. Past it cameraX jumps a further 180 down and the crash
      // animation 21 is set.
      if (cameraX > -270) {
        cameraX = cameraX - 1;
      }
      else {
        cameraX = cameraX - 180;
        cars[playerIndex].setAnimation(21);
      }
    }

  }

  private void updateTimedEvents() {
    // random wobble of the player every 10 frames
    if (frameCount % 10 == 0) {
      int n;
      if ( (n = GameScreen.randomRange(1, 6)) == 1) {
        cars[playerIndex].posY += 10;
      }
      if (n == 2) {
        cars[playerIndex].posY -= 10;
      }
    }

    Actor actor;

    if (events.size() != 0) {
      // Events are processed at most once every 300 frames, and only while the first enemy has
      // status 2.
      if (frameCount % 300 == 0) {
        if (enemies.size() != 0) {
          actor = (Actor) enemies.elementAt(0);
          if (actor.status == 2) {
            processEvents();

            aimIndexAlt = 4;
            for (int n = 0; n < enteredCodes.size(); n++) {
              String string;
              // enteredCodes holds strings, so the numeric code is compared through
              // String.valueOf; any match switches screenState to 22.
              if ( (string = (String) enteredCodes.elementAt(n)).equals(String.valueOf(aimIndexAlt))) {
                screenState = 22;
              }
            }

          }
        }
      }
    }
    // Every 900 frames resetGame runs even when events is empty; the check for code 12 happens
    // after the reset.
    if (frameCount % 900 == 0) {
      resetGame();
      if (blinkOn) {
        aimIndexAlt = 12;
        for (int n = 0; n < enteredCodes.size(); n++) {
          String string;
          if ( (string = (String) enteredCodes.elementAt(n)).equals(String.valueOf(aimIndexAlt))) {
            screenState = 22;
          }
        }
      }
    }
   }

  private static void updateStageEvents()
  {
    if (frameCount % 10 == 0) {
      int n;
      if ( (n = randomRange(1, 6)) == 1) {
        cars[playerIndex].posY += 10;
      }

      if (n == 2) {
        cars[playerIndex].posY -= 10;
      }

    }

    // Codes 1 to 3 are checked on every frame, not just on a frame interval, so a matching code
    // switches to state 22 at once.
    if (aimIndex >= 1 && aimIndex <= 3) {
      String string;
      for (int n = 0; n < enteredCodes.size(); n++) {
        if ( (string = (String) enteredCodes.elementAt(n)).equals(String.valueOf(aimIndex))) {
          screenState = 22;
        }
      }
    }

    if (frameCount % 200 == 0) {
      if (blinkOn) {
        for (int n = 0; n < enteredCodes.size(); n++) {
          String string;
          if ( (string = (String) enteredCodes.elementAt(n)).equals(String.valueOf(6))) {
            aimIndex = 6;
            screenState = 22;
          }
        }
      }
    }
  }

  private void drawBottomFrame(Graphics graphics, int n, int n2) {
    if (n == 0) {
      // BOTTOM_FRAMES[n2] holds the source x, y, width and height of the clip. Slot 0 is drawn at
      // the left edge, slot 1 at 240 minus a quarter of the image width, both against the bottom
      // of a 320-pixel-high screen.
      drawClippedImage(graphics, bottomImage, 0,
                         320 - bottomImage.getHeight(), BOTTOM_FRAMES[n2][0],
                         BOTTOM_FRAMES[n2][1],
                         BOTTOM_FRAMES[n2][2],
                         BOTTOM_FRAMES[n2][3]);
    }
    else if (n == 1) {
      drawClippedImage(graphics, bottomImage,
                         240 - bottomImage.getWidth() / 4,
                         320 - bottomImage.getHeight(),
                         BOTTOM_FRAMES[n2][0],
                         BOTTOM_FRAMES[n2][1],
                         BOTTOM_FRAMES[n2][2],
                         BOTTOM_FRAMES[n2][3]);
    }
  }

  private void drawItems(Graphics graphics) {
    if (enemies.size() != 0) {
      Actor actor;
      for (int n = 0; n < enemies.size(); n++) {
        actor = (Actor) enemies.elementAt(n);

        switch (actor.kind) {
          case 0:
            // kind picks which image set drawRacer uses. A kind outside 0 to 6 is simply not
            // drawn.
            engine.drawRacer(graphics, actor, backgroundImages, cameraX);
            break;
          case 1:
            engine.drawRacer(graphics, actor, bikeImages, cameraX);
            break;
          case 2:
            engine.drawRacer(graphics, actor, hudImages2, cameraX);
            break;
          case 3:
            engine.drawRacer(graphics, actor, enemyImages, cameraX);
            break;
          case 4:
            engine.drawRacer(graphics, actor, bonusImages, cameraX);
            break;
          case 5:
            engine.drawRacer(graphics, actor, effectFrames, cameraX);
            break;
          case 6:
            engine.drawRacer(graphics, actor, pieceFrames6, cameraX);
            break;
        }
      }
    }
  }

  private void advanceEnemies() {
    if (enemies.size() != 0) {
      Actor actor;
      for (int n = 0; n < enemies.size(); n++) {
        actor = (Actor) enemies.elementAt(n);
        actor.status = 8;
        // A lap counts once progress passes lap thirds of engine.limit, so the track is divided
        // into three laps.
        if (engine.limit / 3 * actor.lap < actor.progress) {
          actor.lap = actor.lap + 1;
        }
      }
    }
  }

  private static Actor getPreviousItem() {
    if (stage2 > 1) {
      // stage2 is treated as 1-based, so this returns the element just before stage2's own slot.
      // It returns null when stage2 is 1 or less.
      return (Actor) enemies.elementAt(stage2 - 1 - 1);
    }
    else {
      return null;
    }
  }

  private void updatePlayer() {
    if (effectTimer == 0) {
      // frameStep grows with counter relative to a fifth of the average frame time, capped at 5.
      // The divisor is a long: if the average is below 5 it truncates to 0 and the division
      // throws.
      cars[playerIndex].frameStep = (counter / (computeAverageFrameTime(coins) / 5)) + 1;
      if (cars[playerIndex].frameStep > 5) {
        cars[playerIndex].frameStep = 5;
      }
    }
    else {
      cars[playerIndex].frameStep = 5;
    }

    if (attackState == 2) {
      effectTimer = 1;
    }
    if (attackState == 3) {
      effectTimer = 2;
    }
    if (attackState == 4) {
      effectTimer = 3;
    }
    // attackState values 2 to 4 map to effect levels 1 to 3; anything below 2 clears the effect.
    if (attackState < 2) {
      effectTimer = 0;
    }

    // while draining, each attack step uses up ammo
    if (draining) {
      if (attackState >= 2) {
        // The interval between attack steps lengthens with endurance. With endurance 50 it is 5 +
        // 60/30 - 1 = 6 frames.
        if (frameCount % (5 + (cars[playerIndex].endurance + 10) / 30 - 1) == 0) {
          switch (attackState) {
            case 2:
              // Each level fills multiplier to 32, 64 or 96. When it is full, attackState falls
              // back to 1 if ammo is still at least 32, and to 0 otherwise.
              if (multiplier < 32) {
                multiplier++;
                ammo--;
              }
              else {
                multiplier = 0;
                if (ammo >= 32) {
                  attackState = 1;
                }
                else {
                  attackState = 0;
                }
              }
              break;
            case 3:
              if (multiplier < 64) {
                multiplier++;
                ammo--;
              }
              else {
                multiplier = 0;
                if (ammo >= 32) {
                  attackState = 1;
                }
                else {
                  attackState = 0;
                }
              }
              break;
            case 4:
              if (multiplier < 96) {
                multiplier++;
                ammo--;
              }
              else {
                multiplier = 0;
                if (ammo >= 32) {
                  attackState = 1;
                }
                else {
                  attackState = 0;
                }
              }
              break;
          }
          // Running out of ammo also resets the steer hold count and lowers effectTimer by one.
          if (ammo <= 0) {
            attackState = 0;
            cursorPos = 0;
            effectTimer--;
          }
        }
      }
    }
    else {
      // Without draining, the same cycle runs but ammo is left unchanged.
      if (attackState >= 2) {
        if (frameCount % (5 + (cars[playerIndex].endurance + 10) / 30 - 1) == 0) {
          switch (attackState) {
            case 2:
              if (multiplier < 32) {
                multiplier++;
              }
              else {
                multiplier = 0;
                if (ammo >= 32) {
                  attackState = 1;
                }
                else {
                  attackState = 0;
                }
              }
              break;
            case 3:
              if (multiplier < 64) {
                multiplier++;
              }
              else {
                multiplier = 0;
                if (ammo >= 32) {
                  attackState = 1;
                }
                else {
                  attackState = 0;
                }
              }
              break;
            case 4:
              if (multiplier < 96) {
                multiplier++;
              }
              else {
                multiplier = 0;
                if (ammo >= 32) {
                  attackState = 1;
                }
                else {
                  attackState = 0;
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

          // Animations 1 to 4 mirror effect levels 0 to 3 while moving straight. They are not
          // applied while blocked on either side or while in crash animation 21.
          if (counter == 0 && cars[playerIndex].getAnimation() != 0) {
            cars[playerIndex].setAnimation(0);
          }

          if (counter > 0) {
            if (!cars[playerIndex].blockedRight) {
              if (!cars[playerIndex].blockedLeft) {
                if (cars[playerIndex].getAnimation() != 21) {
                  if (effectTimer == 1) {
                    if (cars[playerIndex].getAnimation() != 2) {
                      cars[playerIndex].setAnimation(2);
                    }
                  }
                  if (effectTimer == 2) {
                    if (cars[playerIndex].getAnimation() != 3) {
                      cars[playerIndex].setAnimation(3);
                    }
                  }
                  if (effectTimer == 3) {
                    if (cars[playerIndex].getAnimation() != 4) {
                      cars[playerIndex].setAnimation(4);
                    }
                  }
                  if (effectTimer == 0) {
                    if (cars[playerIndex].getAnimation() != 1) {
                      cars[playerIndex].setAnimation(1);
                    }
                  }

                }
              }
            }
          }

          // the road's curve pushes the player sideways
          if (engine.steer > 0) {
            if (!cars[playerIndex].blockedRight && counter != 0) {
              // With no steer key held, the curve alone moves the player: counter squared over
              // 22500 plus the curve strength. At counter 300 that is 4 + steer.
              cameraX += counter * counter / 22500 + engine.steer;
            }
            else if (counter == 0) {
              cars[playerIndex].setAnimation(0);
              cursorPos = 0;
            }
            else {
              cars[playerIndex].setAnimation(21);
            }
          }

          if (engine.steer < 0) {
            if (!cars[playerIndex].blockedLeft && counter != 0) {
              cameraX -= counter * counter / 22500 + -engine.steer;
            }
            else if (counter == 0) {
              cars[playerIndex].setAnimation(0);
              cursorPos = 0;
            }
            else
            {
              cars[playerIndex].setAnimation(21);
            }
          }
        break;
      case 1:
          // Animation frames switch at holds of 3 and 15 frames, the same 15 that climb and
          // descend use as their threshold.
          cursorPos++;

          if (cars[playerIndex].blockedRight) {
            cars[playerIndex].setAnimation(22);
          }
          else {
            if (effectTimer > 0) {
              if (cursorPos == 3) {
                if (effectTimer == 1) {
                  cars[playerIndex].setAnimation(7);
                }
                if (effectTimer == 2) {
                  cars[playerIndex].setAnimation(8);
                }
                if (effectTimer == 3) {
                  cars[playerIndex].setAnimation(9);
                }
              }

              if (cursorPos == 15) {
                if (effectTimer == 1) {
                  cars[playerIndex].setAnimation(10);
                }
                if (effectTimer == 2) {
                  cars[playerIndex].setAnimation(11);
                }
                if (effectTimer == 3) {
                  cars[playerIndex].setAnimation(12);
                }

              }

            }
            else {
              if (cursorPos == 3) {
                cars[playerIndex].setAnimation(5);
              }

              if (cursorPos == 15) {
                cars[playerIndex].setAnimation(6);
              }

            }
          }

          climb();
        break;
      case 2:
          cursorPos++;

          if (cars[playerIndex].blockedLeft) {
            cars[playerIndex].setAnimation(22);
          }
          else {
            if (effectTimer > 0) {
              if (cursorPos == 3) {
                if (effectTimer == 1) {
                  cars[playerIndex].setAnimation(15);
                }

                if (effectTimer == 2) {
                  cars[playerIndex].setAnimation(16);
                }

                if (effectTimer == 3) {
                  cars[playerIndex].setAnimation(17);
                }

              }

              if (cursorPos == 15) {
                if (effectTimer == 1) {
                  cars[playerIndex].setAnimation(18);
                }
                if (effectTimer == 2) {
                  cars[playerIndex].setAnimation(19);
                }
                if (effectTimer == 3) {
                  cars[playerIndex].setAnimation(20);
                }

              }

            }
            else {
              if (cursorPos == 3) {
                cars[playerIndex].setAnimation(13);
              }

              if (cursorPos == 15) {
                cars[playerIndex].setAnimation(14);
              }

            }
          }

          descend();
        break;
    }


    if (boosting) {
      // Each penalty lowers speedAccum every frame it applies: 320 while boosting, 640 for
      // animation 21 and 1280 for animation 22. Once counter reaches 0, both crash animations
      // clear back to 0.
      engine.speedAccum -= 320;
    }

    if (cars[playerIndex].getAnimation() == 22) {
      fighting = false;
      engine.speedAccum -= 1280;
      if (counter == 0) {
        cars[playerIndex].setAnimation(0);
      }
    }

    if (cars[playerIndex].getAnimation() == 21) {
      fighting = false;
      engine.speedAccum -= 640;
      if (counter == 0) {
        cars[playerIndex].setAnimation(0);
      }
    }
  }

  private void drawStars(Graphics graphics) {
    // The countdown image is a strip of three equal cells: value 5 draws the first, 4 the second
    // and 3 the third. Other values draw nothing.
    if (countdown == 5) {
      drawClippedImage(graphics, digitImage2,
                         (240 - digitImage2.getWidth() / 3) / 2, 150, 0, 0,
                         digitImage2.getWidth() / 3, digitImage2.getHeight());
    }
    else if (countdown == 4) {
      drawClippedImage(graphics, digitImage2,
                         (240 - digitImage2.getWidth() / 3) / 2, 150,
                         digitImage2.getWidth() / 3, 0,
                         digitImage2.getWidth() / 3, digitImage2.getHeight());
    }
    else if (countdown == 3) {
      drawClippedImage(graphics, digitImage2,
                         (240 - digitImage2.getWidth() / 3) / 2, 150,
                         digitImage2.getWidth() * 2 / 3, 0,
                         digitImage2.getWidth() / 3, digitImage2.getHeight());
    }
  }

  private void drawHud2(Graphics graphics)
  {
    graphics.drawImage(bulletImage, 7, 7, 0);

    // The digit strip has 11 cells. The lap number is distance over a third of limit, plus 1, and
    // is held at 3 once the race is past that. Cell 10 is drawn as the separator.
    if (engine.distance / (engine.limit / 3) + 1 <= 3) {
      drawClippedImage(graphics, digitImage, 65, 7,
                         0 + digitImage.getWidth() * ( (engine.distance / (engine.limit / 3) + 1)) / 11, 0,
                         digitImage.getWidth() / 11, digitImage.getHeight());
    }
    else {
      drawClippedImage(graphics, digitImage, 65, 7,
                         0 + digitImage.getWidth() * 3 / 11, 0,
                         digitImage.getWidth() / 11, digitImage.getHeight());
    }

    drawClippedImage(graphics, digitImage, 90, 7,
                       0 + digitImage.getWidth() * 10 / 11, 0,
                       digitImage.getWidth() / 11, digitImage.getHeight());
    drawClippedImage(graphics, digitImage, 115, 7,
                       0 + digitImage.getWidth() * 3 / 11, 0,
                       digitImage.getWidth() / 11, digitImage.getHeight());
    graphics.drawImage(barImage, 7, 31, 0);
    drawNumber(graphics, cursorX, 37, 32, 2, barImage2, 1);
    drawClippedImage(graphics, barImage2, 62, 32,
                       0 + barImage2.getWidth() * 10 / 11, 0,
                       barImage2.getWidth() / 11, barImage2.getHeight());
    drawNumber(graphics, bonus2, 73, 32, 2, barImage2, 1);
    drawClippedImage(graphics, barImage2, 98, 32,
                       0 + barImage2.getWidth() * 10 / 11, 0,
                       barImage2.getWidth() / 11, barImage2.getHeight());
    // The time shows hundredths only after the engine has started; before that, 0 is drawn.
    if (engine.started) {
      drawNumber(graphics, centis, 111, 32, 2, barImage2, 1);
    }
    else {
      drawNumber(graphics, 0, 111, 32, 2, barImage2, 1);
    }

  }

  private long syncFrame() {
    long nt = System.currentTimeMillis();

    if (lastFrameTime == 0) {
      lastFrameTime = nt;
    }
    long delta = nt - lastFrameTime;
    lastFrameTime = nt;

    // The frame budget is 1000/frameRate minus 6 ms; frameRate must be nonzero. At 20 fps the
    // target is 44 ms and the sleep threshold 22 ms.
    long frameTarget = 1000L / frameRate - 6;
    long idleThreshold = frameTarget / 2;

    // Frame finished early: sleep so that at least half the target passes
    if (delta < frameTarget) {
      // fpsCounter stays between 1 and 6: it rises when a frame takes under 3/4 of the target and
      // falls when it takes over 5/4.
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

  private long computeAverageFrameTime(long frameTime)
  {
    // Only samples from 1 to 999 ms count toward the running mean, so zero values and large pauses
    // leave it unchanged.
    if (frameTime > 0 && frameTime < 1000) {
      pauseStartTime += frameTime;
      sampleCount++;
      averageMillis = pauseStartTime / sampleCount;
    }
    return averageMillis;
  }

  private static void setTimeParts(int millis) {
    // A value of 0 or less leaves the previous minutes, seconds and hundredths unchanged. For
    // 83450 ms the result is 1, 23 and 45.
    if (millis > 0) {
      // extract time parts
      cursorX = GameScreen.absolute( (millis / 1000) / 60); // minutes
      bonus2 = GameScreen.absolute( (millis / 1000) % 60); // seconds
      centis = GameScreen.absolute( (millis / 10) % 100); // hundredths of a second
    }
  }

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

  private void processEvents() {
    GameEvent event;
    if (events.size() != 0) {
      event = (GameEvent) events.firstElement();

      if (getPreviousItem() != null)
      {
        if (event.type == 1) {
          if (enemies.size() != 0) {
            if (actionQueue.size() != 0) {
              ((Actor) actionQueue.firstElement()).posX
                  = getPreviousItem().posX;
              ((Actor) actionQueue.firstElement()).posY
                  = getPreviousItem().posY;

              // x above 228, above 208 or lower each pick a matching pair of animations for the
              // queued actor and the previous item.
              if (getPreviousItem().posX > 228) {
                ((Actor) actionQueue.firstElement()).setAnimation(4);
                getPreviousItem().setAnimation(11);

              }
              else if (getPreviousItem().posX > 208) {
                ((Actor) actionQueue.firstElement()).setAnimation(5);
                getPreviousItem().setAnimation(12);

              }
              else {
                ((Actor) actionQueue.firstElement()).setAnimation(6);
                getPreviousItem().setAnimation(13);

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

      // remove from <code>events</code>
      events.removeElement(event);
    }
  }

  public final void hideNotify() {
    // A pause is not re-entered from state 14, is not triggered from state 23 and is skipped while
    // the session is closing. The previous state is saved so it can be restored later.
    if (screenState != 23 && screenState != 14 &&
        !midlet.session.closing) {
      camera2.pause(inputState);
      previousState = screenState;
      screenState = 14;
    }
  }

  public final void keyReleased(int keyCode) {
    // Key release stops steering and boost only in states 9 and 10.
    if (screenState == 10 || screenState == 9) {
      cursorPos = 0;
      steerInput = 0;
      boosting = false;
    }
  }

  private void drawMessageBox(Graphics graphics) {
    // The box width and centring use only the last line, so the last line must be the widest. A
    // null or empty messageLines fails here, before the null check below.
    int activeBehavior = (240 - smallFont.stringWidth(messageLines[messageLines.length - 1])) / 2;
    int totalWidth = smallFont.stringWidth(messageLines[messageLines.length - 1]) + 4;
    int totalHeight = smallFont.getHeight() * messageLines.length + 6;
    int leftBehavior = (320 - totalHeight) / 2;
    graphics.setColor(255, 213, 50);
    graphics.fillRect(activeBehavior, leftBehavior, totalWidth, 1);
    graphics.setColor(49, 70, 118);
    graphics.fillRect(activeBehavior, leftBehavior + 1, totalWidth, 1);
    graphics.setColor(49, 70, 118);
    graphics.fillRect(activeBehavior, leftBehavior + 2, totalWidth, 1);
    graphics.setColor(18, 128, 213);
    graphics.fillRect(activeBehavior, leftBehavior + 3, totalWidth, totalHeight);
    graphics.setColor(255, 213, 50);
    graphics.fillRect(activeBehavior, leftBehavior + totalHeight, totalWidth, 1);
    graphics.setColor(49, 70, 118);
    graphics.fillRect(activeBehavior, leftBehavior + 1 + totalHeight, totalWidth, 1);
    graphics.setColor(49, 70, 118);
    graphics.fillRect(activeBehavior, leftBehavior + 2 + totalHeight, totalWidth, 1);
    graphics.setColor(255, 213, 50);
    graphics.fillRect(activeBehavior, leftBehavior, 2, totalHeight + 3);
    graphics.fillRect(activeBehavior + totalWidth, leftBehavior, 2, totalHeight + 3);
    graphics.setColor(255, 255, 255);
    if (messageLines != null && messageLines.length == 1) {
      graphics.drawString(messageLines[0], activeBehavior + 3, leftBehavior + 5, 0);
    }
    switch (messageType) {
      case 0:
        break;
      case 1:
        drawBottomFrame(graphics, 0, 2);
        drawBottomFrame(graphics, 1, 3);
        break;
      case 2:
        drawBottomFrame(graphics, 0, 2);
        drawBottomFrame(graphics, 1, 3);
    }
  }
}
