import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javay.microedition.lcdui.encode;

public final class GameScreen extends encode implements Runnable, GameData, Listener {
    public static boolean active = false;
    public static boolean blinkOn;
    public static int effectTimer;
    public static int aimIndex;
    public static int aimIndexAlt;
    public static boolean draining;
    public static int frameCount;
    public static int playerIndex;
    public static Image[] iconImages = new Image[GameData.ICON_FILES.length];
    public static Image blinkImage;
    public static Image bgImage;
    public static Image gameOverImage;
    public static Image coinImage;
    public static Image cursorImage;
    public static Image arrowImage2;
    public static Car[] cars = new Car[7];
    public static Car animSlot;
    public static Vector explosions;
    public static byte screenState = 1;
    public static boolean fastStart;
    public static boolean isExiting;
    private static Font smallFont = Font.getFont(0, 0, 8);
    public static int bgScrollX = 40;
    private byte lastDirection;
    private int pageIndex = 1;
    private String[] hintLines2 = null;
    private String[] creditLines = null;
    private int scrollY;
    private Image animImage;
    private Image coverImage;
    private Image buttonImageA;
    private Image buttonImage;
    private Image headerImage;
    private Image backgroundImage2;
    private Image emblemImage;
    private Image mapImage;
    private RaceEngine engine;
    public static boolean shakeEnabled;
    public static boolean spawnStopPending;
    public static int multiplier;
    public static boolean messageShown;
    public static int cameraX;
    public static int cameraY;
    // Sine table in 20-bit fixed point, one entry per degree from 0 to 90.
    private static int[] sineTable;

    public final void pai_m(Graphics graphics) {
        graphics.setFont(smallFont);
        // Shake is skipped on screen 13 so the pause menu drawn there stays still.
        if (shakeEnabled && screenState != 13) {
            shakeScreen(graphics);
        }
        // A pending spawn stop is handled at the start of the paint, before the screen for this
        // state is drawn.
        if (spawnStopPending) {
            stopSpawn();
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
                drawFadeScreen(graphics);
                break;
            case 5:
                clearScreen(graphics);
                drawMainMenu(graphics);
                break;
            case 7:
                clearScreen(graphics);
                graphics.drawImage(backgroundImage2, 0, 0, 0);
                // The cover sheet is cut into seven equal rows. Screen 7 shows row 4 and screen 8
                // shows row 5, centred on x = 120 of the 240-pixel width.
                drawClippedImage(graphics, coverImage, 120 - coverImage.getWidth() / 2, 0, 0, coverImage.getHeight() / 7 * 4, coverImage.getWidth(), coverImage.getHeight() / 7);
                smallFont = Font.getFont(0, 0, 8);
                graphics.setFont(smallFont);
                graphics.setColor(0);
                // The page label is 1-based, so pageIndex 0 shows as "1/N", where N is the number
                // of hint providers.
                graphics.drawString(new StringBuffer(String.valueOf(String.valueOf(pageIndex + 1))).append("/").append(String.valueOf(HINT_PROVIDERS.length)).toString(), 170, 15, 0);
                // The text is read once and cached. Clear hintLines2 when pageIndex changes, or
                // the old page keeps showing.
                if (hintLines2 == null) {
                    hintLines2 = readTextLines(HINT_PROVIDERS[pageIndex]);
                }
                // Lines are drawn relative to scrollY inside a 225 x 275 clip starting at (10,
                // 30), so lines scrolled outside that area are cut off.
                graphics.setClip(10, 30, 225, 275);
                for (int i = 0; i < hintLines2.length; i++) {
                    graphics.drawString(hintLines2[i], 10, 30 + scrollY + i * smallFont.getHeight(), 0);
                }
                drawBottomFrame(graphics, 1, 1);
                break;
            case 8:
                graphics.drawImage(backgroundImage2, 0, 0, 0);
                drawClippedImage(graphics, coverImage, 120 - coverImage.getWidth() / 2, 0, 0, coverImage.getHeight() / 7 * 5, coverImage.getWidth(), coverImage.getHeight() / 7);
                smallFont = Font.getFont(0, 0, 8);
                graphics.setFont(smallFont);
                graphics.setColor(0);
                graphics.setClip(10, 30, 225, 275);
                // The wrapped credits are cached after the first paint. The text splits lines on
                // '^' as well as wrapping at 225 pixels.
                if (creditLines == null) {
                    creditLines = wrapText("T\u00ean game: Zing Speed ^ Vi\u00ea\u0323t Ho\u0301a b\u01a1\u0309i Lotus, forum: portal.example ^ s\u00f4\u0301 \u0111i\u00ea\u0323n thoa\u0323i ^ :000-00000000 ^:^ support@mail.example website: ^ www.portal.example", smallFont, 225, '^');
                }
                for (int i = 0; i < creditLines.length; i++) {
                    graphics.drawString(creditLines[i], 10, 30 + scrollY + i * smallFont.getHeight(), 0);
                }
                drawBottomFrame(graphics, 1, 1);
                break;
            case 9:
                // An exception in the compact battle paint is only printed, so that frame is left
                // partly drawn instead of the paint being aborted.
                try {
                    paintBattleCompact(graphics);
                } catch (Exception exception) {
                    Throwable throwable = exception;
                    exception.printStackTrace();
                    System.out.println(new StringBuffer("V\u1ebd").append(throwable.toString()).toString());
                }
                break;
            case 10:
                paintBattle(graphics);
                break;
            case 12:
                drawPauseScreen(graphics);
                break;
            case 13:
                // The pause menu is drawn over whichever battle view was active: the compact one
                // while draining, the full one otherwise.
                if (!draining) {
                    paintBattle(graphics);
                } else {
                    paintBattleCompact(graphics);
                }
                drawPauseMenu(graphics);
                break;
            case 14:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(mapImage, 120, 160, 3);
                drawBottomFrame(graphics, 1, 1);
                break;
            case 15:
                clearScreen(graphics);
                drawMenuScreen(graphics);
                break;
            case 16:
                clearScreen(graphics);
                drawBattleScreen(graphics);
                break;
            case 17:
                clearScreen(graphics);
                drawInfoScreen(graphics);
                break;
            case 18:
                clearScreen(graphics);
                drawTitleScreen(graphics);
                break;
            case 21:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(bgImage, 120, 160, 3);
                // gameOverImage takes precedence. coinImage is drawn only when gameOverImage is
                // null.
                if (gameOverImage != null) {
                    graphics.drawImage(gameOverImage, 120, 160, 3);
                } else {
                    graphics.drawImage(coinImage, 120, 160, 3);
                }
                drawBottomFrame(graphics, 0, 2);
                drawBottomFrame(graphics, 1, 3);
                break;
            case 22:
                // While draining, the level text is drawn only when aimIndex is non-zero.
                // Otherwise aimIndexAlt is shown. In both cases blinkOn must be set.
                if (draining) {
                    if (blinkOn && aimIndex != 0) {
                        drawLevelText(graphics, aimIndex);
                    }
                } else if (blinkOn) {
                    drawLevelText(graphics, aimIndexAlt);
                }
                break;
            case 23:
            case 24:
                drawConfirmScreen(graphics);
                break;
            case 25:
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(backgroundImage2, 0, 0, 0);
                drawClippedImage(graphics, coverImage, 120 - coverImage.getWidth() / 2, 90, GameData.SPRITE_RECTS[8][0], GameData.SPRITE_RECTS[8][1], GameData.SPRITE_RECTS[8][2], GameData.SPRITE_RECTS[8][3]);
                graphics.drawImage(iconImages[0], 40, 40, 0);
                // Each of the two toggles picks the first or second 15-pixel-high cell of
                // iconImages[1].
                if (isExiting) {
                    drawClippedImage(graphics, iconImages[1], 130, 45, 0, 0, 11, 15);
                } else {
                    drawClippedImage(graphics, iconImages[1], 130, 45, 0, 15, 11, 15);
                }
                if (fastStart) {
                    drawClippedImage(graphics, iconImages[1], 130, 75, 0, 0, 11, 15);
                } else {
                    drawClippedImage(graphics, iconImages[1], 130, 75, 0, 15, 11, 15);
                }
                graphics.setColor(0);
                drawBottomFrame(graphics, 0, 2);
                drawBottomFrame(graphics, 1, 1);
                break;
            case 26:
                clearScreen(graphics);
                graphics.drawImage(backgroundImage2, 0, 0, 0);
                graphics.drawImage(emblemImage, (240 - emblemImage.getWidth()) / 2, 80, 0);
                drawClippedImage(graphics, buttonImage, (240 - buttonImage.getWidth()) / 2, 130, 0, 0, buttonImage.getWidth(), buttonImage.getHeight() / 2);
                drawClippedImage(graphics, buttonImage, (240 - buttonImage.getWidth()) / 2, 170, 0, buttonImage.getHeight() / 2, buttonImage.getWidth(), buttonImage.getHeight() / 2);
                // lastDirection is used as a row index, 0 or 1. It moves the highlight 40 pixels
                // down and picks the lower half of buttonImageA. Larger values would point past
                // both buttons.
                drawClippedImage(graphics, buttonImageA, (240 - buttonImageA.getWidth()) / 2, 130 + 40 * lastDirection, 0, buttonImageA.getHeight() / 2 * lastDirection, buttonImageA.getWidth(), buttonImageA.getHeight() / 2);
                animSlot.draw(graphics, animImage, 154, 80, false);
                drawClippedImage(graphics, headerImage, 20, 10, 0, 0, headerImage.getWidth(), 51);
                drawClippedImage(graphics, headerImage, 60, 50, 96, 51, 75, 28);
                drawClippedImage(graphics, headerImage, 142, 50, 32, 57, 63, 20);
                graphics.drawImage(cursorImage, (240 - buttonImageA.getWidth()) / 2 + buttonImageA.getWidth(), 130 + 40 * lastDirection + 10, 0);
                drawBottomFrame(graphics, 0, 2);
                drawBottomFrame(graphics, 1, 1);
                break;
        }
        // The message box is drawn last so it sits above every screen state.
        if (messageShown) {
            drawMessageBox(graphics);
        }
    }

    private void paintBattle(Graphics graphics) {
        clearScreen(graphics);
        // Four copies of the background strip are drawn, from one width left to two widths right
        // of cameraX + bgScrollX. This keeps the screen covered while the camera scrolls either
        // way by up to one strip width.
        graphics.drawImage(arrowImage2, cameraX + bgScrollX, cameraY, 0);
        graphics.drawImage(arrowImage2, cameraX + arrowImage2.getWidth() + bgScrollX, cameraY, 0);
        graphics.drawImage(arrowImage2, cameraX + 2 * arrowImage2.getWidth() + bgScrollX, cameraY, 0);
        graphics.drawImage(arrowImage2, cameraX - arrowImage2.getWidth() + bgScrollX, cameraY, 0);
        // Effects of kind 1 are drawn before the road edges so the edges cover them. All other
        // kinds are drawn after the edges, on top of them. Keep these two passes in this order.
        if (explosions.size() != 0) {
            for (int i = 0; i < explosions.size(); i++) {
                Effect ll;
                if ((ll = (Effect) explosions.elementAt(i)).kind == 1) {
                    engine.drawEffect(graphics, ll, ll.position, cameraX);
                }
            }
        }
        engine.drawRoadEdges(graphics, cameraX);
        // With blinkOn set, the image shows for frames 11..19 of every 20, which makes it blink.
        if (blinkOn && frameCount % 20 > 10) {
            graphics.drawImage(blinkImage, 29, 20, 0);
        }
        if (explosions.size() != 0) {
            for (int i = 0; i < explosions.size(); i++) {
                Effect ll;
                if ((ll = (Effect) explosions.elementAt(i)).kind != 1) {
                    engine.drawEffect(graphics, ll, ll.position, cameraX);
                }
            }
        }

        engine.drawRoadLines(graphics, cameraX);
        drawEffects(graphics);
        paintRoadItems(graphics);
        drawItems(graphics);
        drawHero(graphics);
        drawEnemies(graphics);
        drawStars(graphics);
        drawResultPopup(graphics);
        drawHud2(graphics);
        drawHud(graphics);
        engine.drawMinimap(graphics);
        // The player's speed is reduced once per paint, not per game tick. While effectTimer runs
        // it drops by 10, but only when multiplier exceeds 10. Otherwise it drops by 5. Painting
        // more often therefore slows the car faster, and a speed from 1 to 4 can go negative.
        if (effectTimer != 0) {
            if (cars[playerIndex].speed > 0 && multiplier > 10) {
                cars[playerIndex].speed -= 10;
            }
            drawRadialFlash(graphics);
        } else if (cars[playerIndex].speed > 0) {
            cars[playerIndex].speed -= 5;
        }
    }

    /**
     * This is the same as paintBattle except that road items and enemies are skipped. It applies
     * the same per-paint speed reduction.
     */
    private void paintBattleCompact(Graphics graphics) {
        clearScreen(graphics);
        graphics.drawImage(arrowImage2, cameraX + bgScrollX, cameraY, 0);
        graphics.drawImage(arrowImage2, cameraX + arrowImage2.getWidth() + bgScrollX, cameraY, 0);
        graphics.drawImage(arrowImage2, cameraX + 2 * arrowImage2.getWidth() + bgScrollX, cameraY, 0);
        graphics.drawImage(arrowImage2, cameraX - arrowImage2.getWidth() + bgScrollX, cameraY, 0);
        if (explosions.size() != 0) {
            for (int i = 0; i < explosions.size(); i++) {
                Effect ll;
                if ((ll = (Effect) explosions.elementAt(i)).kind == 1) {
                    engine.drawEffect(graphics, ll, ll.position, cameraX);
                }
            }
        }
        engine.drawRoadEdges(graphics, cameraX);
        if (blinkOn && frameCount % 20 > 10) {
            graphics.drawImage(blinkImage, 29, 20, 0);
        }
        if (explosions.size() != 0) {
            for (int i = 0; i < explosions.size(); i++) {
                Effect ll;
                if ((ll = (Effect) explosions.elementAt(i)).kind != 1) {
                    engine.drawEffect(graphics, ll, ll.position, cameraX);
                }
            }
        }

        engine.drawRoadLines(graphics, cameraX);
        drawEffects(graphics);
        drawItems(graphics);
        drawHero(graphics);
        drawStars(graphics);
        drawResultPopup(graphics);
        drawHud2(graphics);
        drawHud(graphics);
        engine.drawMinimap(graphics);
        if (effectTimer != 0) {
            if (cars[playerIndex].speed > 0 && multiplier > 10) {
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

        // Angle is drawn from 0 to 180 degrees. Below 90 the streak runs from upper left to lower
        // right. Above 90 it is mirrored using 180 - angle, so the table only needs the first
        // quadrant. Exactly 90 matches neither branch, so no streak is drawn that frame.
        if ((angle = randomInRange(0, 180)) < 90) {
            // 3294198 is pi in 20-bit fixed point (3.14159 * 2^20), so angle * pi / 180 gives
            // radians in the fixed-point form that sin and cos expect. For example, 45 degrees
            // gives 823549, about 0.785 * 2^20.
            long sinValue = sin(((long) angle * 3294198L) / 180L);
            long cosValue = cos(((long) angle * 3294198L) / 180L);
            // Offsets are scaled by radius and shifted right by 20 to drop the fixed-point factor.
            // One segment goes toward the upper left of the centre and a matching one toward the
            // lower right, leaving a gap of innerRadius around the centre.
            graphics.drawLine(centerX - (int) ((cosValue * innerRadius) >> 20), centerY - (int) ((sinValue * innerRadius) >> 20), centerX - (int) ((cosValue * outerRadius) >> 20), centerY - (int) ((sinValue * outerRadius) >> 20));
            graphics.drawLine(centerX + (int) ((cosValue * innerRadius) >> 20), centerY + (int) ((sinValue * innerRadius) >> 20), centerX + (int) ((cosValue * outerRadius) >> 20), centerY + (int) ((sinValue * outerRadius) >> 20));
        } else if (angle > 90) {
            long sinValue = sin(((long) (180 - angle) * 3294198L) / 180L);
            long cosValue = cos(((long) (180 - angle) * 3294198L) / 180L);
            graphics.drawLine(centerX + (int) ((cosValue * innerRadius) >> 20), centerY - (int) ((sinValue * innerRadius) >> 20), centerX + (int) ((cosValue * outerRadius) >> 20), centerY - (int) ((sinValue * outerRadius) >> 20));
            graphics.drawLine(centerX - (int) ((cosValue * innerRadius) >> 20), centerY + (int) ((sinValue * innerRadius) >> 20), centerX - (int) ((cosValue * outerRadius) >> 20), centerY + (int) ((sinValue * outerRadius) >> 20));
        }
    }

    // Fixed-point (20-bit) sine: table lookup per whole degree plus a polynomial correction for the remainder.
    private static long sin(long angle) {
        long scaled;
        // 60078991 is 180/pi in 20-bit fixed point, so scaled holds degrees * 2^20. turns is the
        // whole degree count, and the bits below it are the sub-degree remainder.
        int turns = (int) ((scaled = (angle * 60078991L) >> 20) >> 20);
        // 18301 is pi/180 in 20-bit fixed point, which turns the sub-degree remainder back into
        // radians. fraction therefore stays below about 0.0175 * 2^20 (about 18301), which keeps
        // the short polynomial terms small.
        long fraction = (((scaled - ((long) turns << 20)) * 18301L) >> 20);
        long spareA = 0L;
        long spareB = 0L;
        int quadrant;

        // Java's % keeps the sign of the dividend, so a negative angle would give a negative
        // index. Adding 360 brings it into 0..359 before the table lookup.
        if ((quadrant = turns % 360) < 0) {
            quadrant += 360;
        }
        long sinBase;
        long cosBase;

        // Each quadrant folds onto sineTable indices 0..90 and only changes the sign. For example,
        // 200 degrees gives sin = -table[20] and cos = -table[70]. The table must therefore hold
        // at least 91 entries.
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
        // Angle addition: sin(whole + frac) = sin(whole)*cos(frac) + cos(whole)*sin(frac).
        // cos(frac) and sin(frac) come from short polynomials in fraction. 0x80000 is 1/2 and
        // 0x2AAAA is 1/6 in 20-bit fixed point. Every product is shifted right by 20 to stay in
        // that scale.
        return sinBase * (0x100000L - (((fraction * fraction >> 20) * (0x80000L - fraction * fraction / 0x1800000L) >> 20))) + cosBase * ((fraction * (0x100000L - (((fraction * fraction >> 20) * (0x2AAAAL + fraction * fraction / 0x7800000L) >> 20))) >> 20)) >> 20;
    }

    // Fixed-point (20-bit) cosine, same scheme as sin.
    private static long cos(long angle) {
        long scaled;
        int turns = (int) ((scaled = (angle * 60078991L) >> 20) >> 20);
        long fraction = (((scaled - ((long) turns << 20)) * 18301L) >> 20);
        long spareA = 0L;
        long spareB = 0L;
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
        // Angle addition for cosine: cos(whole)*cos(frac) - sin(whole)*sin(frac). The polynomial
        // terms are the same as in sin.
        return cosBase * (0x100000L - (((fraction * fraction >> 20) * (0x80000L - fraction * fraction / 0x1800000L) >> 20))) - sinBase * ((fraction * (0x100000L - (((fraction * fraction >> 20) * (0x2AAAAL + fraction * fraction / 0x7800000L) >> 20))) >> 20)) >> 20;
    }

}
