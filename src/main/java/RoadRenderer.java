/*
 * Draws a pseudo-3D road row by row into a 240x320 MIDP Graphics area and steps the race forward
 * each tick. The constructor loads stage images into GameScreen statics, sets the race length,
 * runs initTables and copies the chosen route polyline used by the minimap. update turns
 * speedAccum, curveAccum and stripePhaseAccum into playerSpeed, curve and stripePhase, moves the
 * player and opponents and reranks them. The draw methods read those values, and drawRoadSurface
 * and drawRoadLines rewrite the per-row leftX and halfWidths that drawRoadSign, drawRacer,
 * drawObstacle and drawEffect then use to place sprites. Much state is shared through GameScreen
 * statics such as playerSpeed, cameraY, enemies, roadItems and trackEffects, and several draw
 * methods also move or remove the objects they draw.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders the pseudo-3D road one screen row at a time and advances race state. Lookup rows 1..142
 * map to screen rows 177 + row (plus cameraY), so rows near 142 are nearest the player. Most
 * numbers here are in fixed point: speedAccum, curveAccum and stripePhaseAccum keep 8 fractional
 * bits and are read with >> 8.
 */
public final class RoadRenderer implements GameData, TrackDataB, Listener, TrackDataA {
	
    /**
     * Track units per minimap route point: 185000 divided by the route's point count. It stays 0
     * only if the route switch matches no case. For a 100-point route it is 1850, so a player 9250
     * into the lap is drawn at point 5.
     */
    public int pointSpacing;
    /**
     * True from initTables until update has driven countdown below -2000. While it is true, update
     * keeps subtracting 60 from countdown.
     */
    public boolean countdownRunning;
    /**
     * Set by update once countdown reaches 0. It gates the speed, curve and distance logic in
     * update and the random calls in both road draws.
     */
    public boolean started;
    /**
     * While true, every update tick subtracts 32000 from speedAccum, which is 125 whole speed
     * units, and republishes playerSpeed.
     */
    public boolean crashed;
    /**
     * Starts at 1800 in initTables and falls by 60 per update tick.
     */
    public int countdown;
    /**
     * Row selector for segmentCurves and segmentLengths, combined as (stage - 1) * 3 + difficulty.
     * The tutorial sets it to 5, while the route and map choice in the constructor still use the
     * constructor argument.
     */
    public int difficulty;
    /**
     * 16.16 ratio of each row's initial half-width to 102. Row 1 holds 65536 * 41 / 102 = 26342
     * and row 100 holds 65536 * 142 / 102 = 91236. Row 0 copies row 1.
     */
    public int[] scaleTable;
    /**
     * Left road edge per row including the curve shift, rewritten for rows 141..1 by both road
     * draws. Sprite placement reads it as the origin for lane offsets.
     */
    public int[] leftX;
    /**
     * Written by drawRoadSurface with the same value as leftX for each drawn row.
     */
    public int[] prevOffsets;
    /**
     * Left road edge per row before the curve shift, 189 - row * 102 / perspective.
     */
    public int[] straightLeftX;
    /**
     * Half the road width per row. The right edge sits at leftX + 2 * halfWidths, and lanes, marks
     * and sprites are placed at fractions of this value.
     */
    public int[] halfWidths;
    /**
     * Length in pixels of kerb and lane-mark segments per row: row / 5, with a floor of 3.
     */
    public int[] stripWidths;
    /**
     * Indexed [phase][row] with 30 phases and 150 rows. true draws white kerbs and lane marks on
     * that row, and false draws red kerbs and no lane marks.
     */
    public boolean[][] stripePattern;
    /**
     * Minimap positions, one [x, y] pair per route point, as pixel offsets from the map's top-left
     * corner at (160, 40).
     */
    public int[][] roadPoints;
    /**
     * Current stripe phase, 0..29, which picks the row of stripePattern to draw. Advancing it
     * makes the stripes appear to scroll.
     */
    public int stripePhase;
    /**
     * stripePhase times 256 plus a fraction. It is reset to 0 whenever the phase reaches 30.
     */
    public int stripePhaseAccum;
    /**
     * Whole-step curve, curveAccum >> 8. Its absolute value indexes curveFactors and its sign
     * picks the shift direction. drawRacer also uses it to choose turning frames.
     */
    public int curve;
    /**
     * Curve in 1/256 steps, nudged each tick toward the current segment's target curve.
     */
    public int curveAccum;
    /**
     * Index into the current route row of segmentCurves and segmentLengths. It wraps to 0 after
     * the last segment.
     */
    public int segment;
    /**
     * Track distance left before the next segment, reduced by playerSpeed each tick.
     */
    public int segmentLeft;
    /**
     * Row counter shared by both road draw loops. Each loop runs it from 141 down, so it holds 0
     * once a loop finishes.
     */
    public int scanIndex;
    /**
     * Per-row growth factors in 16.16 fixed point, indexed by |curve|, so curve must stay within
     * -19..19. Each entry is a little above 65536 (66300 is about 1.012), so repeated
     * multiplication bends the road further with distance. Index 0 still grows x, giving a slight
     * drift even when curve is 0.
     */
    public int[] curveFactors = new int[]{66300, 66810, 67320, 67830, 68340, 68595, 68850, 68977, 69105, 69232, 69360, 69487, 69615, 69742, 69870, 69997, 70125, 70252, 70380, 70507};
    /**
     * playerSpeed times 256. update adds or subtracts steps of 320 or more, then publishes
     * speedAccum >> 8 as playerSpeed; for example, 20480 gives speed 80.
     */
    public int speedAccum;
    /**
     * Race length, set from raceLengths or to 180000 in the tutorial. The race can be won in
     * drawRoadSurface once distance is 2000 past it, and opponents in lap 4 or later stop
     * advancing 2500 past it.
     */
    public int limit;
    /**
     * Player track distance, grown by playerSpeed each started tick. It is compared with each
     * car's distance for screen rows, ranking and the finish.
     */
    public int distance;
    /**
     * Player lap, counted from 1. drawMinimap subtracts (playerLap - 1) * 185000 from distance to
     * get the position within the lap.
     */
    public int playerLap;
    private int startX;
    private int startY;
    /**
     * Divisor for the row-to-width projection. Smaller values give wider, nearer-looking rows.
     * drawRoadSurface eases it between 60 and about 70.
     */
    public int perspective = 100;

    /**
     * stageIndex picks the image set and, together with difficulty, the route (stageIndex * 3 +
     * difficulty). The difficulty field keeps it, and later lookups in this class index by that
     * field.
     */
    public RoadRenderer(int stageIndex, int difficulty) {
        // pointSpacing keeps 0 if the route switch further down matches no case.
        this.pointSpacing = 0;
        this.playerLap = 1;
        // The background depends only on stageIndex, not on difficulty.
        GameScreen.raceBackgroundImage = loadImage(GameData.raceBackgroundPaths[stageIndex]);
        this.difficulty = difficulty;
        // startX and startY are drawn from 1..8 and pushed away from (value - 1) % 4 == carPack.
        // startX is re-rolled once, so it can still match. startY is bumped by one, so it can
        // reach 9.
        this.startX = GameScreen.randomRange(1, 8);
        this.startY = GameScreen.randomRange(1, 8);
        if ((this.startX - 1) % 4 == GameScreen.carPack) {
            this.startX = GameScreen.randomRange(1, 8);
        }
        if ((this.startY - 1) % 4 == GameScreen.carPack) {
            ++this.startY;
        }
        // mapImagePaths is indexed as stageIndex * 3 + difficulty. For stageIndex 4 the lookup
        // would reach 13 or 14, so difficulty 1 and 2 are redirected to entries 7 and 8.
        GameScreen.minimapImage = loadImage(GameData.mapImagePaths[stageIndex * 3 + difficulty]);
        if (stageIndex == 4) {
            if (difficulty == 1) {
                GameScreen.minimapImage = loadImage(GameData.mapImagePaths[7]);
            } else if (difficulty == 2) {
                GameScreen.minimapImage = loadImage(GameData.mapImagePaths[8]);
            }
        }
        // Every branch resolves to the same expression: raceLengths[0] in alternate mode, else
        // raceLengths[1], at column difficulty. difficulty must therefore be 0..4. Any other value
        // leaves limit at 0.
        switch (stageIndex) {
            case 0: 
            case 1: {
                switch (difficulty) {
                    case 0: {
                        this.limit = GameScreen.alternateMode ? GameData.raceLengths[0][difficulty] : GameData.raceLengths[1][difficulty];
                        break;
                    }
                    case 1: {
                        this.limit = GameScreen.alternateMode ? GameData.raceLengths[0][difficulty] : GameData.raceLengths[1][difficulty];
                        break;
                    }
                    case 2: {
                        this.limit = GameScreen.alternateMode ? GameData.raceLengths[0][difficulty] : GameData.raceLengths[1][difficulty];
                        break;
                    }
                    case 3: {
                        this.limit = GameScreen.alternateMode ? GameData.raceLengths[0][difficulty] : GameData.raceLengths[1][difficulty];
                        break;
                    }
                    case 4: {
                        this.limit = GameScreen.alternateMode ? GameData.raceLengths[0][difficulty] : GameData.raceLengths[1][difficulty];
                    }
                }
                break;
            }
            case 2: 
            case 3: 
            case 4: {
                switch (difficulty) {
                    case 0: {
                        this.limit = GameScreen.alternateMode ? GameData.raceLengths[0][difficulty] : GameData.raceLengths[1][difficulty];
                        break;
                    }
                    case 1: {
                        this.limit = GameScreen.alternateMode ? GameData.raceLengths[0][difficulty] : GameData.raceLengths[1][difficulty];
                        break;
                    }
                    case 2: {
                        this.limit = GameScreen.alternateMode ? GameData.raceLengths[0][difficulty] : GameData.raceLengths[1][difficulty];
                        break;
                    }
                    case 3: {
                        this.limit = GameScreen.alternateMode ? GameData.raceLengths[0][difficulty] : GameData.raceLengths[1][difficulty];
                        break;
                    }
                    case 4: {
                        this.limit = GameScreen.alternateMode ? GameData.raceLengths[0][difficulty] : GameData.raceLengths[1][difficulty];
                    }
                }
                break;
            }
        }
        // This branch overrides the difficulty field with 5 and limit with 180000, and replaces
        // pendingHints. It also runs before initTables, so segmentLeft is read from row 5 of
        // segmentLengths.
        if (GameScreen.tutorialOn) {
            this.difficulty = 5;
            this.limit = 180000;
            GameScreen.blinkImage = loadImage(GameData.tutorialImagePaths[1]);
            GameScreen.tutorialPanelImage = loadImage(GameData.tutorialImagePaths[0]);
            GameScreen.gameOverImage = loadImage(GameData.tutorialImagePaths[3]);
            GameScreen.coinImage = loadImage(GameData.tutorialImagePaths[2]);
            // A fresh Vector replaces any earlier hint list, so hints from a previous race are
            // dropped. Hints are queued as numeric strings: six in alternate mode, nine otherwise.
            GameScreen.pendingHints = new Vector();
            if (GameScreen.alternateMode) {
                GameScreen.pendingHints.addElement("1");
                GameScreen.pendingHints.addElement("2");
                GameScreen.pendingHints.addElement("3");
                GameScreen.pendingHints.addElement("4");
                GameScreen.pendingHints.addElement("6");
                GameScreen.pendingHints.addElement("12");
            } else {
                GameScreen.pendingHints.addElement("0");
                GameScreen.pendingHints.addElement("2");
                GameScreen.pendingHints.addElement("4");
                GameScreen.pendingHints.addElement("6");
                GameScreen.pendingHints.addElement("8");
                GameScreen.pendingHints.addElement("10");
                GameScreen.pendingHints.addElement("12");
                GameScreen.pendingHints.addElement("14");
                GameScreen.pendingHints.addElement("16");
            }
        }
        // initTables must run before any draw call, because it allocates every per-row array and
        // sets countdown and the countdownRunning/started flags.
        this.initTables();
        // The switch uses the constructor argument difficulty, which the tutorial override does
        // not touch, so the tutorial keeps the stage's normal route. Every case copies both
        // columns of a route table into a fresh array and sets pointSpacing = 185000 / route
        // length; a 74-point route gives 2500. Cases 13 and 14 (stage index 4 with difficulty 1 or
        // 2) reuse level3Route2 and level3Route3, the routes of cases 7 and 8, which pair with map
        // images 7 and 8 picked above.
        switch (stageIndex * 3 + difficulty) {
            case 0: {
                this.roadPoints = new int[TrackDataB.level1Route1.length][2];
                this.pointSpacing = 185000 / TrackDataB.level1Route1.length;
                for (int i = 0; i < TrackDataB.level1Route1.length; ++i) {
                    this.roadPoints[i][0] = TrackDataB.level1Route1[i][0];
                    this.roadPoints[i][1] = TrackDataB.level1Route1[i][1];
                }
                break;
            }
            case 1: {
                this.roadPoints = new int[TrackDataB.level1Route2.length][2];
                this.pointSpacing = 185000 / TrackDataB.level1Route2.length;
                for (int i = 0; i < TrackDataB.level1Route2.length; ++i) {
                    this.roadPoints[i][0] = TrackDataB.level1Route2[i][0];
                    this.roadPoints[i][1] = TrackDataB.level1Route2[i][1];
                }
                break;
            }
            case 2: {
                this.roadPoints = new int[TrackDataB.level1Route3.length][2];
                this.pointSpacing = 185000 / TrackDataB.level1Route3.length;
                for (int i = 0; i < TrackDataB.level1Route3.length; ++i) {
                    this.roadPoints[i][0] = TrackDataB.level1Route3[i][0];
                    this.roadPoints[i][1] = TrackDataB.level1Route3[i][1];
                }
                break;
            }
            case 3: {
                this.roadPoints = new int[TrackDataB.level2Route1.length][2];
                this.pointSpacing = 185000 / TrackDataB.level2Route1.length;
                for (int i = 0; i < TrackDataB.level2Route1.length; ++i) {
                    this.roadPoints[i][0] = TrackDataB.level2Route1[i][0];
                    this.roadPoints[i][1] = TrackDataB.level2Route1[i][1];
                }
                break;
            }
            case 4: {
                this.roadPoints = new int[TrackDataB.level2Route2.length][2];
                this.pointSpacing = 185000 / TrackDataB.level2Route2.length;
                for (int i = 0; i < TrackDataB.level2Route2.length; ++i) {
                    this.roadPoints[i][0] = TrackDataB.level2Route2[i][0];
                    this.roadPoints[i][1] = TrackDataB.level2Route2[i][1];
                }
                break;
            }
            case 5: {
                this.roadPoints = new int[TrackDataA.level2Route3.length][2];
                this.pointSpacing = 185000 / TrackDataA.level2Route3.length;
                for (int i = 0; i < TrackDataA.level2Route3.length; ++i) {
                    this.roadPoints[i][0] = TrackDataA.level2Route3[i][0];
                    this.roadPoints[i][1] = TrackDataA.level2Route3[i][1];
                }
                break;
            }
            case 6: {
                this.roadPoints = new int[TrackDataA.level3Route1.length][2];
                this.pointSpacing = 185000 / TrackDataA.level3Route1.length;
                for (int i = 0; i < TrackDataA.level3Route1.length; ++i) {
                    this.roadPoints[i][0] = TrackDataA.level3Route1[i][0];
                    this.roadPoints[i][1] = TrackDataA.level3Route1[i][1];
                }
                break;
            }
            case 7: {
                this.roadPoints = new int[TrackDataA.level3Route2.length][2];
                this.pointSpacing = 185000 / TrackDataA.level3Route2.length;
                for (int i = 0; i < TrackDataA.level3Route2.length; ++i) {
                    this.roadPoints[i][0] = TrackDataA.level3Route2[i][0];
                    this.roadPoints[i][1] = TrackDataA.level3Route2[i][1];
                }
                break;
            }
            case 8: {
                this.roadPoints = new int[TrackDataA.level3Route3.length][2];
                this.pointSpacing = 185000 / TrackDataA.level3Route3.length;
                for (int i = 0; i < TrackDataA.level3Route3.length; ++i) {
                    this.roadPoints[i][0] = TrackDataA.level3Route3[i][0];
                    this.roadPoints[i][1] = TrackDataA.level3Route3[i][1];
                }
                break;
            }
            case 9: {
                this.roadPoints = new int[TrackDataA.level4Route1.length][2];
                this.pointSpacing = 185000 / TrackDataA.level4Route1.length;
                for (int i = 0; i < TrackDataA.level4Route1.length; ++i) {
                    this.roadPoints[i][0] = TrackDataA.level4Route1[i][0];
                    this.roadPoints[i][1] = TrackDataA.level4Route1[i][1];
                }
                break;
            }
            case 10: {
                this.roadPoints = new int[Listener.level4Route2.length][2];
                this.pointSpacing = 185000 / Listener.level4Route2.length;
                for (int i = 0; i < Listener.level4Route2.length; ++i) {
                    this.roadPoints[i][0] = Listener.level4Route2[i][0];
                    this.roadPoints[i][1] = Listener.level4Route2[i][1];
                }
                break;
            }
            case 11: {
                this.roadPoints = new int[Listener.level4Route3.length][2];
                this.pointSpacing = 185000 / Listener.level4Route3.length;
                for (int i = 0; i < Listener.level4Route3.length; ++i) {
                    this.roadPoints[i][0] = Listener.level4Route3[i][0];
                    this.roadPoints[i][1] = Listener.level4Route3[i][1];
                }
                break;
            }
            case 12: {
                this.roadPoints = new int[Listener.level5Route1.length][2];
                this.pointSpacing = 185000 / Listener.level5Route1.length;
                for (int i = 0; i < Listener.level5Route1.length; ++i) {
                    this.roadPoints[i][0] = Listener.level5Route1[i][0];
                    this.roadPoints[i][1] = Listener.level5Route1[i][1];
                }
                break;
            }
            case 13: {
                this.roadPoints = new int[TrackDataA.level3Route2.length][2];
                this.pointSpacing = 185000 / TrackDataA.level3Route2.length;
                for (int i = 0; i < TrackDataA.level3Route2.length; ++i) {
                    this.roadPoints[i][0] = TrackDataA.level3Route2[i][0];
                    this.roadPoints[i][1] = TrackDataA.level3Route2[i][1];
                }
                break;
            }
            case 14: {
                this.roadPoints = new int[TrackDataA.level3Route3.length][2];
                this.pointSpacing = 185000 / TrackDataA.level3Route3.length;
                for (int i = 0; i < TrackDataA.level3Route3.length; ++i) {
                    this.roadPoints[i][0] = TrackDataA.level3Route3[i][0];
                    this.roadPoints[i][1] = TrackDataA.level3Route3[i][1];
                }
                break;
            }
        }
    }

    /**
     * Builds the per-row tables for a fresh race and resets the start state. It reads
     * this.difficulty and GameScreen.stage, so the tutorial override and the stage must be set
     * before it runs. Running it again reallocates every table and restarts the countdown.
     */
    private void initTables() {
        this.countdown = 1800;
        this.straightLeftX = new int[150];
        this.halfWidths = new int[150];
        this.stripWidths = new int[150];
        this.leftX = new int[150];
        this.prevOffsets = new int[150];
        this.scaleTable = new int[150];
        this.stripePattern = new boolean[30][150];
        for (int i = 1; i < 143; ++i) {
            // Rows 1..142 use a fixed divisor of 100. For example, row 100 gives left x 189 - 102 =
            // 87 and half-width 40 + 102 = 142. The draw methods recompute both arrays every frame
            // using perspective.
            this.straightLeftX[i] = 189 - i * 102 / 100;
            this.halfWidths[i] = 40 + i * 102 / 100;
            // row / 5 falls below 3 for rows 1..14, which are then raised to 3. Row 100 gives 20.
            this.stripWidths[i] = i * 8 / 40;
            if (i * 8 / 40 < 3) {
                this.stripWidths[i] = 3;
            }
            // This uses the divisor-100 half-widths. The draw methods never rewrite scaleTable, so
            // later perspective changes do not reach it.
            this.scaleTable[i] = 65536 * this.halfWidths[i] / 102;
        }
        // Rows 143..149 use a divisor of 40 and borrow row 123's scale. These values fill leftX
        // rather than straightLeftX. The draw loops never reach these rows, since they start at
        // 141.
        for (int i = 143; i < 150; ++i) {
            this.leftX[i] = 189 - i * 102 / 40;
            this.halfWidths[i] = 40 + i * 102 / 40;
            this.scaleTable[i] = this.scaleTable[123];
        }
        // precomputes the alternating stripe pattern for each scroll phase
        for (int t = 0; t < 30; ++t) {
            // isYellow alternates per band, and true bands are drawn white in drawRoadLines.
            boolean isYellow = true;
            int start = -t;
            // Band edges come from the projection (3025 - 18 * s) / (55 + s), which falls as s
            // grows, so each 10-unit step of s maps to a smaller row. For phase 0, s = 0, 10, 20
            // gives rows 55, 43 and 35, so rows 55..43 are set true and then 43..35 false; the
            // shared edge row takes the later band. Phase t starts s at -t, sliding the bands.
            // Rows above the first edge keep the default false.
            int prevEnd = (3025 - 18 * start) / (55 + start);
            int end = prevEnd;
            while (start < 165) {
                prevEnd = end;
                start += 10;
                end = (3025 - 18 * start) / (55 + start);
                // The last edge truncates to 0 because integer division rounds toward zero: s =
                // 170 gives -35 / 225 = 0. So fillStripe never writes below row 0.
                this.fillStripe(t, prevEnd, end, isYellow);
                isYellow = !isYellow;
            }
        }
        // segmentLeft is the distance left in the current curve segment of the route, indexed
        // as update does, by (stage - 1) * 3 + difficulty.
        this.segmentLeft = GameData.segmentLengths[(GameScreen.stage - 1) * 3 + this.difficulty][0];
        // Row 0 is not filled by the loop above, so it copies row 1 instead of staying 0.
        this.scaleTable[0] = this.scaleTable[1];
        // update counts down only while countdownRunning is true, and speed, curve and distance
        // stay frozen until started is set.
        this.countdownRunning = true;
        this.started = false;
        this.crashed = false;
    }

    /**
     * Draws lane marks and red/white kerbs for rows 141 down to 1. It relies on straightLeftX and
     * halfWidths being rewritten each row with the current perspective. The shared scanIndex field
     * is used as the loop counter.
     */
    public final void drawRoadLines(Graphics g, int dx) {
        g.setClip(0, 0, 240, 320);
        // The sky band covers the top cameraY + 5 pixels. Stages 3..5 share one colour and stages
        // 1..2 another, and any other stage leaves it unpainted.
        switch (GameScreen.stage - 1) {
            case 2: 
            case 3: 
            case 4: {
                g.setColor(88, 226, 255);
                g.fillRect(0, 0, 240, GameScreen.cameraY + 5);
                break;
            }
            case 1: 
            case 0: {
                g.setColor(225, 244, 235);
                g.fillRect(0, 0, 240, GameScreen.cameraY + 5);
            }
        }
        // The shade lookup uses |curve|. The sign is applied afterwards to the accumulated shift.
        int sign = 1;
        if (this.curve < 0) {
            sign = -1;
        }
        int p = sign * this.curve;
        int i = this.curveFactors[p];
        // x is the running curve offset in 8.8 fixed point, starting just under 1.0 (255/256).
        // Rows are visited from 141 toward 1, and each farther row multiplies x once more, so the
        // horizon rows shift the most.
        int x = 255;
        this.scanIndex = 141;
        while (this.scanIndex > 0) {
            int end;
            // The random value is drawn and discarded. This keeps the rng sequence advancing at
            // the same pace as in drawRoadSurface, where the value is used.
            if (GameScreen.playerSpeed > 0 && this.started) {
                GameScreen.rng.nextInt();
            }
            // With curve 0 the factor is 66300, so x goes 257, 259, 262 over the first rows, and
            // the nearest rows shift by x >> 8 = 1.
            x = (x * i) >> 16;
            // step turns x into a whole-pixel shift: x >> 8 for sign 1, or 1 - (x >> 8) for sign
            // -1. With x = 257 a right curve shifts the row by 1 and a left curve by 0, so a left
            // shift starts one pixel later.
            int step = sign * (x >> 8) + 1 - (1 + sign) / 2;
            // These are the initTables formulas with the current perspective. At perspective 60,
            // row 100 gives left x 19 and half-width 210, against 87 and 142 at 100.
            this.straightLeftX[this.scanIndex] = 189 - this.scanIndex * 102 / this.perspective;
            this.halfWidths[this.scanIndex] = 40 + this.scanIndex * 102 / this.perspective;
            this.leftX[this.scanIndex] = this.straightLeftX[this.scanIndex] + step;
            try {
                // Lane marks are drawn only on rows whose stripe value is true. False rows leave
                // gaps, which makes the lines dashed.
                if (this.stripePattern[this.stripePhase][this.scanIndex]) {
                    g.setColor(255, 255, 255);
                    // Lane marks are centred at halfWidths / 3 and 5 * halfWidths / 3 from the
                    // left edge, that is 1/6 and 5/6 of the road width. At row 100, with
                    // half-width 142 and strip width 20, they span 37..57 and 226..246 pixels past
                    // leftX.
                    end = this.leftX[this.scanIndex] + this.halfWidths[this.scanIndex] / 3 - this.stripWidths[this.scanIndex] / 2;
                    g.drawLine(dx + end, 177 + GameScreen.cameraY + this.scanIndex, dx + this.leftX[this.scanIndex] + this.halfWidths[this.scanIndex] / 3 + this.stripWidths[this.scanIndex] / 2, 177 + GameScreen.cameraY + this.scanIndex);
                    end = this.leftX[this.scanIndex] + this.halfWidths[this.scanIndex] * 5 / 3 - this.stripWidths[this.scanIndex] / 2;
                    g.drawLine(dx + end, 177 + GameScreen.cameraY + this.scanIndex, dx + this.leftX[this.scanIndex] + this.halfWidths[this.scanIndex] * 5 / 3 + this.stripWidths[this.scanIndex] / 2, 177 + GameScreen.cameraY + this.scanIndex);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                // Reports the stripe phase that was in use when drawing failed.
                System.out.println("poSt=" + this.stripePhase);
            }
            try {
                if (this.stripePattern[this.stripePhase][this.scanIndex]) {
                    g.setColor(255, 255, 255);
                } else {
                    g.setColor(255, 0, 0);
                }
                // The left kerb runs inward from the left edge for stripWidths pixels, white or
                // red by stripe band.
                end = this.leftX[this.scanIndex];
                g.drawLine(dx + end, 177 + GameScreen.cameraY + this.scanIndex, dx + this.leftX[this.scanIndex] + this.stripWidths[this.scanIndex], 177 + GameScreen.cameraY + this.scanIndex);
            }
            catch (Exception ex) {
                System.out.println("left");
            }
            try {
                if (this.stripePattern[this.stripePhase][this.scanIndex]) {
                    g.setColor(255, 255, 255);
                } else {
                    g.setColor(255, 0, 0);
                }
                // The right edge is two half-widths from the left edge offset, so the road spans 2
                // * halfWidths.
                end = this.leftX[this.scanIndex] + 2 * this.halfWidths[this.scanIndex];
                // Unlike the left kerb, the right kerb starts at the edge and runs outward.
                g.drawLine(dx + end, 177 + GameScreen.cameraY + this.scanIndex, dx + this.leftX[this.scanIndex] + 2 * this.halfWidths[this.scanIndex] + this.stripWidths[this.scanIndex], 177 + GameScreen.cameraY + this.scanIndex);
            }
            catch (Exception ex) {
                System.out.println("right");
            }
            --this.scanIndex;
        }
    }

    /**
     * Draws the grey road surface and updates perspective and cameraY. This must run before
     * drawRoadLines and the sprite draws, since they read the leftX and halfWidths rewritten here.
     */
    public final void drawRoadSurface(Graphics g, int scrollX) {
        g.setClip(0, 0, 240, 320);
        // The race is won only when distance is at least 2000 past limit, no result is set yet and
        // the player is in the top three. loadResultImages runs before markRaceWon.
        if (this.distance - this.limit >= 2000 && !GameScreen.raceWon && !GameScreen.raceLost && GameScreen.racePosition <= 3) {
            MainMidlet.game.loadResultImages();
            GameScreen.markRaceWon();
        }
        // end, prevOffset, shade and wiggle play the roles of sign, p, i and x in drawRoadLines.
        // With the same curve and perspective, both methods produce identical row shifts.
        int end = 1;
        if (this.curve < 0) {
            end = -1;
        }
        int prevOffset = end * this.curve;
        int shade = this.curveFactors[prevOffset];
        int wiggle = 255;
        int jitter = 0;
        // Without an effect, perspective falls by 5 per frame toward 60; from the initial 100 this
        // takes 8 frames. cameraY also drops by 5 per frame while positive. With an effect,
        // perspective rises by 2 per frame while below 70, going from 60 to 70 in 5 frames and
        // narrowing the rows, and cameraY is left alone.
        if (GameScreen.nitroLevel == 0) {
            if (this.perspective > 60) {
                this.perspective -= 5;
            }
            if (GameScreen.cameraY > 0) {
                GameScreen.cameraY -= 5;
            }
            // The clamp matters when perspective is not 60 plus a multiple of 5: 62 steps to 57
            // and is raised back to 60.
            if (this.perspective < 60) {
                this.perspective = 60;
            }
        } else if (this.perspective < 70) {
            this.perspective += 2;
        }
        this.scanIndex = 141;
        while (this.scanIndex > 0) {
            int mul;
            int step;
            int offset;
            if (GameScreen.playerSpeed > 0 && this.started) {
                // While moving after the start, jitter is 0 or 1 per row, so each grey line shifts
                // by up to a pixel. It stays 0 when stopped, because it is only assigned here.
                jitter = GameScreen.rng.nextInt() & 1;
            }
            wiggle = (wiggle * shade) >> 16;
            step = end * (wiggle >> 8) + 1 - (1 + end) / 2;
            this.straightLeftX[this.scanIndex] = 189 - this.scanIndex * 102 / this.perspective;
            this.halfWidths[this.scanIndex] = 40 + this.scanIndex * 102 / this.perspective;
            this.leftX[this.scanIndex] = this.straightLeftX[this.scanIndex] + step;
            this.prevOffsets[this.scanIndex] = this.leftX[this.scanIndex];
            g.setColor(70, 80, 95);
            try {
                offset = this.leftX[this.scanIndex] + jitter;
                // The grey span runs 2 pixels past the right edge at leftX + 2 * halfWidths, so no
                // gap is left before the right kerb.
                mul = this.leftX[this.scanIndex] + 2 * this.halfWidths[this.scanIndex] + 2 + jitter;
                g.drawLine(scrollX + offset, 177 + GameScreen.cameraY + this.scanIndex, scrollX + mul, 177 + GameScreen.cameraY + this.scanIndex);
            }
            catch (Exception ex) {
                System.out.println("ti");
            }
            --this.scanIndex;
        }
    }

    /**
     * Draws a roadside object by kind. depth is the track distance and scrollX is the horizontal
     * scroll. Only objects from 0 to 222 ahead are drawn.
     */
    public final void drawRoadSign(Graphics g, Actor roadSign, Image image, int depth, int scrollX) {
        int dist = depth - roadSign.travel;
        if (dist >= 0 && dist <= 222) {
            // projects the track distance onto a screen row
            int line = (5776 - 25 * dist) / (46 + dist);
            // For dist 0..222 the row is at most 125 (dist 0 gives 5776 / 46). Dist 10 gives 98
            // and dist 100 gives 22, while 221 and 222 give 0, which this check rejects.
            if (line >= 1 && line <= 142) {
                if (roadSign.type == 6) {
                    if (GameScreen.screenState == 10 || GameScreen.screenState == 9 && !GameScreen.raceWon && !GameScreen.raceLost) {
                        // While racing, the sign's depth field shrinks by playerSpeed >> 4 per
                        // draw, 5 at speed 80.
                        roadSign.depth -= GameScreen.playerSpeed >> 4;
                    }
                    // The frame index grows by one every 10 rows, so row 98 asks for frame 9. The
                    // clamp below caps it at the last frame, so near signs reuse the largest
                    // frame.
                    roadSign.setAnimation(line / 10);
                    if (roadSign.getAnimation() >= roadSign.animation.frames.length) {
                        roadSign.setAnimation(roadSign.animation.frames.length - 1);
                    }
                    // Kind 6 is drawn six times, at 13/6 to 18/6 of the row width past the left
                    // edge. This places the copies beyond the right edge at 2 * halfWidths.
                    roadSign.draw(g, image, scrollX + this.leftX[line] + 13 * this.halfWidths[line] / 3 / 2, GameScreen.cameraY + (178 + line), false);
                    roadSign.draw(g, image, scrollX + this.leftX[line] + 14 * this.halfWidths[line] / 3 / 2, GameScreen.cameraY + (178 + line), false);
                    roadSign.draw(g, image, scrollX + this.leftX[line] + 15 * this.halfWidths[line] / 3 / 2, GameScreen.cameraY + (178 + line), false);
                    roadSign.draw(g, image, scrollX + this.leftX[line] + 16 * this.halfWidths[line] / 3 / 2, GameScreen.cameraY + (178 + line), false);
                    roadSign.draw(g, image, scrollX + this.leftX[line] + 17 * this.halfWidths[line] / 3 / 2, GameScreen.cameraY + (178 + line), false);
                    roadSign.draw(g, image, scrollX + this.leftX[line] + 18 * this.halfWidths[line] / 3 / 2, GameScreen.cameraY + (178 + line), false);
                }
                if (roadSign.type == 1) {
                    if (GameScreen.screenState == 10 || GameScreen.screenState == 9 && !GameScreen.raceWon && !GameScreen.raceLost) {
                        roadSign.depth -= GameScreen.playerSpeed >> 4;
                    }
                    roadSign.setAnimation(line / 10);
                    if (roadSign.getAnimation() >= roadSign.animation.frames.length) {
                        roadSign.setAnimation(roadSign.animation.frames.length - 1);
                    }
                    // Kind 1 sits just left of the road, one seventh of the half-width outside the
                    // left edge.
                    roadSign.draw(g, image, scrollX + this.leftX[line] - this.halfWidths[line] / 7, GameScreen.cameraY + (178 + line), false);
                }
                if (roadSign.type == 2) {
                    if (GameScreen.screenState == 10 || GameScreen.screenState == 9 && !GameScreen.raceWon && !GameScreen.raceLost) {
                        roadSign.depth -= GameScreen.playerSpeed >> 4;
                    }
                    roadSign.setAnimation(line / 10);
                    if (roadSign.getAnimation() >= roadSign.animation.frames.length) {
                        roadSign.setAnimation(roadSign.animation.frames.length - 1);
                    }
                    // Kind 2 sits at 13/6 of the half-width past the left edge, just beyond the
                    // right edge at 12/6.
                    roadSign.draw(g, image, scrollX + this.leftX[line] + 13 * this.halfWidths[line] / 3 / 2, GameScreen.cameraY + (178 + line), false);
                }
                if (roadSign.type == 3) {
                    if (GameScreen.screenState == 10 || GameScreen.screenState == 9 && !GameScreen.raceWon && !GameScreen.raceLost) {
                        roadSign.depth -= GameScreen.playerSpeed >> 4;
                    }
                    // checkered banner spanning the road
                    int full = this.halfWidths[line] * 2 / 12 * 12;
                    int cell;
                    if (full < this.halfWidths[line] * 2) {
                        cell = this.halfWidths[line] * 2 / 12 + 1;
                    } else {
                        cell = this.halfWidths[line] * 2 / 12;
                    }
                    for (int col = 0; col < 12; ++col) {
                        for (int r = 0; r < 2; ++r) {
                            // The two rows swap colours per column, giving a checkerboard. Row 0
                            // sits at 140 - line, row 1 is line / 2 above it, and each cell is
                            // nudged right by line / 10, so the banner rises and thickens as the
                            // sign nears.
                            if (r % 2 == 0) {
                                if (col % 2 == 0) {
                                    g.setColor(0xFF1A00);
                                } else {
                                    g.setColor(0xFFFFFF);
                                }
                            } else if (col % 2 == 1) {
                                g.setColor(0xFF1A00);
                            } else {
                                g.setColor(0xFFFFFF);
                            }
                            g.fillRect(scrollX + this.leftX[line] + col * cell + line / 10, GameScreen.cameraY + 140 - r * (line / 2) - line, cell, line / 2);
                        }
                    }
                    g.setColor(0x6F6F6F);
                    // Frame thickness is line / 10, or 1 pixel for rows below 10. The two posts
                    // run from the banner top down to the sign's road row at 178 + line.
                    if (line / 10 < 1) {
                        g.fillRect(scrollX + this.leftX[line], GameScreen.cameraY + 140 - line - line / 2, cell * 12, 1);
                        g.fillRect(scrollX + this.leftX[line], GameScreen.cameraY + 140 + 2 * (line / 2) - line - line / 2, cell * 12, 1);
                        g.fillRect(scrollX + this.leftX[line], GameScreen.cameraY + 140 - line - line / 2, 1, 178 + line - (140 - line - line / 2));
                        g.fillRect(scrollX + this.leftX[line] + cell * 12 + line / 10, GameScreen.cameraY + 140 - line - line / 2, 1, 178 + line - (140 - line - line / 2));
                    } else {
                        g.fillRect(scrollX + this.leftX[line], GameScreen.cameraY + 140 - line - line / 2, cell * 12, line / 10);
                        g.fillRect(scrollX + this.leftX[line], GameScreen.cameraY + 140 + 2 * (line / 2) - line - line / 2, cell * 12, line / 10);
                        g.fillRect(scrollX + this.leftX[line], GameScreen.cameraY + 140 - line - line / 2, line / 10, 178 + line - (140 - line - line / 2));
                        g.fillRect(scrollX + this.leftX[line] + cell * 12, GameScreen.cameraY + 140 - line - line / 2, line / 10, 178 + line - (140 - line - line / 2));
                    }
                }
                // screenY excludes cameraY, which is added only when drawing. It is updated only
                // for signs that project onto a valid row.
                roadSign.screenY = 178 + line;
            }
        }
    }

    /**
     * Places and draws an opponent car from its distance relative to the player. Its screen row is
     * 248 - (car.distance - distance) / 10, so a car 300 ahead lands on 218 and one 200 behind on
     * 268, and the row band sets depth and frame. Cars in state 9 or above are drawn where they
     * are, without repositioning.
     */
    public final void drawRacer(Graphics g, Actor car, Image[] img, int dx) {
        if (car.state < 9) {
            // Cars showing frame 11, 12 or 13 take a reduced path. Their row is recomputed only
            // when tracking is set, their speed is left alone, and at depth 190 they are hidden
            // instead of drawn.
            if (car.getAnimation() == 11 || car.getAnimation() == 12 || car.getAnimation() == 13) {
                if (car.tracking) {
                    car.screenY = 248 - (car.distance - this.distance) / 10;
                    if (car.screenY > 238) {
                        car.depth = 38;
                        // Before distance 1500 the even frames 2, 4 and 6 are used, and after it
                        // the odd frames 1, 3 and 5.
                        if (car.distance < 1500) {
                            car.setAnimation(2);
                        } else {
                            car.setAnimation(1);
                        }
                    } else if (car.screenY > 208) {
                        car.depth = 98;
                        if (car.distance < 1500) {
                            car.setAnimation(4);
                        } else {
                            car.setAnimation(3);
                        }
                    } else if (car.screenY > 180) {
                        car.depth = 165;
                        if (car.distance < 1500) {
                            car.setAnimation(6);
                        } else {
                            car.setAnimation(5);
                        }
                    } else {
                        car.setAnimation(5);
                        car.depth = 190;
                    }
                }
                if (car.depth == 190) {
                    car.setVisible(false);
                } else {
                    car.draw(g, img, dx + car.screenX, GameScreen.cameraY + car.screenY, false);
                }
                return;
            }
            // Row bands below: above 238 is depth 38, above 208 depth 98, above 180 depth 165, and
            // anything else depth 190. A car 700 ahead reaches row 178 and falls in the last band.
            car.screenY = 248 - (car.distance - this.distance) / 10;
            // If the first roadSigns element has kind 6, opponents keep their current speed this
            // frame.
            if (GameScreen.roadSigns.size() != 0) {
                if (((Actor)GameScreen.roadSigns.firstElement()).type != 6) {
                    if (car.distance > 1500) {
                        // After 1500, a new target speed is drawn from speedSteps each time the
                        // car passes another 20000. Below its target the car speeds up by 3 per
                        // frame, otherwise it slows by 5. Before 1500 it only speeds up.
                        if (car.distance / 20000 > car.stage) {
                            ++car.stage;
                            car.targetSpeed = car.speedSteps[GameScreen.randomRange(0, car.speedSteps.length - 1)];
                        }
                        if (car.speed < car.targetSpeed) {
                            car.speed += 3;
                        } else {
                            car.speed -= 5;
                        }
                    } else if (car.speed < car.targetSpeed) {
                        car.speed += 3;
                    }
                }
            } else if (car.distance > 1500) {
                if (car.distance / 20000 > car.stage) {
                    ++car.stage;
                    car.targetSpeed = car.speedSteps[GameScreen.randomRange(0, car.speedSteps.length - 1)];
                }
                if (car.speed < car.targetSpeed) {
                    car.speed += 3;
                } else {
                    car.speed -= 5;
                }
            } else if (car.speed < car.targetSpeed) {
                car.speed += 3;
            }
            if (car.screenY > 238) {
                car.depth = 38;
                if (car.distance < 1500) {
                    car.setAnimation(2);
                } else {
                    car.setAnimation(1);
                }
            } else if (car.screenY > 208) {
                car.depth = 98;
                if (car.distance < 1500) {
                    // In the middle band after 1500, the frame follows the road curve: 3 when
                    // straight, 7 or 8 for a left curve (8 below -2), and 9 or 10 for a right one
                    // (10 above 2).
                    car.setAnimation(4);
                } else if (this.curve == 0) {
                    car.setAnimation(3);
                } else if (this.curve < 0) {
                    if (this.curve < -2) {
                        car.setAnimation(8);
                    } else {
                        car.setAnimation(7);
                    }
                } else if (this.curve > 0) {
                    if (this.curve > 2) {
                        car.setAnimation(10);
                    } else {
                        car.setAnimation(9);
                    }
                }
            } else if (car.screenY > 180) {
                car.depth = 165;
                if (car.distance < 1500) {
                    car.setAnimation(6);
                } else {
                    car.setAnimation(5);
                }
            } else {
                car.depth = 190;
            }
            // Only rows 178..309 continue, so screenY - 178 indexes rows 0..131 of the row tables.
            if (car.screenY < 178 || car.screenY >= 310) {
                return;
            }
            // Types 1 and 4 sit 3/7 of the half-width from the left edge, type 2 at 9/8, and types
            // 3 and 6 at 13/8, about 21%, 56% and 81% across the road. At half-width 142 that is
            // 60, 159 and 230 pixels. Other types keep their previous screenX.
            switch (car.type) {
                case 1: {
                    int mul = car.screenY;
                    int n = 178;
                    car.screenX = this.leftX[mul - n] + 3 * this.halfWidths[car.screenY - n] / 7;
                    break;
                }
                case 2: {
                    int mul = car.screenY;
                    int n = 178;
                    car.screenX = this.leftX[mul - n] + 9 * this.halfWidths[car.screenY - n] / 8;
                    break;
                }
                case 3: {
                    int mul = car.screenY;
                    int n = 178;
                    car.screenX = this.leftX[mul - n] + 13 * this.halfWidths[car.screenY - n] / 8;
                    break;
                }
                case 4: {
                    int mul = car.screenY;
                    int n = 178;
                    car.screenX = this.leftX[mul - n] + 3 * this.halfWidths[car.screenY - n] / 7;
                    break;
                }
                case 6: {
                    int mul = car.screenY;
                    int n = 178;
                    car.screenX = this.leftX[mul - n] + 13 * this.halfWidths[car.screenY - n] / 8;
                    break;
                }
            }
            car.draw(g, img, dx + car.screenX, GameScreen.cameraY + car.screenY, false);
        } else if (car.screenY >= 178) {
            car.draw(g, img, dx + car.screenX, GameScreen.cameraY + car.screenY, false);
        }
    }

    /**
     * Draws an oncoming obstacle. trackDistance is the track distance, lane is the lane code 5..15,
     * and scrollX is the horizontal scroll. Frame 21 draws in place without moving.
     */
    public final void drawObstacle(Graphics g, Actor obstacle, int trackDistance, int lane, int scrollX, Image[] images) {
        if (obstacle.getAnimation() != 21) {
            // Distance and row use the same projection as drawRoadSign.
            int dist = trackDistance - obstacle.travel;
            if (dist < 0 || dist > 222) {
                return;
            }
            int dx = (5776 - 25 * dist) / (46 + dist);
            if (dx < 1 || dx > 142) {
                return;
            }
            if (GameScreen.screenState == 10 || GameScreen.screenState == 9 && !GameScreen.raceWon && !GameScreen.raceLost) {
                // The obstacle closes in through travel, which grows by about playerSpeed / 20 per
                // draw. At speed 80, (80 << 8) / 40 = 512 is added and 512 >> 7 = 4, so dist
                // shrinks by 4.
                obstacle.travelAccum += (GameScreen.playerSpeed << 8) / 40;
                obstacle.travel = obstacle.travelAccum >> 7;
            }
            // The frame is type * 3 - 3, plus 1 beyond row 25 and plus 2 beyond row 50; type 2 on
            // row 60 uses frame 5. Other types keep their current frame. The dx > 0 test always
            // holds after the range check above.
            if (dx > 0) {
                if (obstacle.type == 1) {
                    obstacle.setAnimation(0);
                } else if (obstacle.type == 2) {
                    obstacle.setAnimation(3);
                } else if (obstacle.type == 3) {
                    obstacle.setAnimation(6);
                } else if (obstacle.type == 4) {
                    obstacle.setAnimation(9);
                }
            }
            if (dx > 25) {
                if (obstacle.type == 1) {
                    obstacle.setAnimation(1);
                } else if (obstacle.type == 2) {
                    obstacle.setAnimation(4);
                } else if (obstacle.type == 3) {
                    obstacle.setAnimation(7);
                } else if (obstacle.type == 4) {
                    obstacle.setAnimation(10);
                }
            }
            if (dx > 50) {
                if (obstacle.type == 1) {
                    obstacle.setAnimation(2);
                } else if (obstacle.type == 2) {
                    obstacle.setAnimation(5);
                } else if (obstacle.type == 3) {
                    obstacle.setAnimation(8);
                } else if (obstacle.type == 4) {
                    obstacle.setAnimation(11);
                }
            }
            // Lanes 5..9 are drawn a quarter of the road width from the left edge, lane 10 at the
            // centre, and lanes 11..15 at three quarters. Any other lane draws nothing and leaves
            // screenX and screenY unchanged. Here scrollX is folded into the stored screenX.
            if (lane >= 5 && lane < 10) {
                if (obstacle.getAnimation() != 21) {
                    obstacle.screenX = scrollX + this.leftX[dx] + this.halfWidths[dx] / 2;
                    obstacle.screenY = 178 + dx;
                    obstacle.draw(g, images, obstacle.screenX, GameScreen.cameraY + obstacle.screenY, false);
                } else {
                    obstacle.setVisible(false);
                }
            } else if (lane == 10) {
                if (obstacle.getAnimation() != 21) {
                    obstacle.screenX = scrollX + this.leftX[dx] + this.halfWidths[dx];
                    obstacle.screenY = 178 + dx;
                    obstacle.draw(g, images, obstacle.screenX, GameScreen.cameraY + obstacle.screenY, false);
                } else {
                    obstacle.setVisible(false);
                }
            } else if (lane > 10 && lane <= 15) {
                if (obstacle.getAnimation() != 21) {
                    obstacle.screenX = scrollX + this.leftX[dx] + this.halfWidths[dx] + this.halfWidths[dx] / 2;
                    obstacle.screenY = 178 + dx;
                    obstacle.draw(g, images, obstacle.screenX, GameScreen.cameraY + obstacle.screenY, false);
                } else {
                    obstacle.setVisible(false);
                }
            }
            // Obstacles that reach screen row 300 are removed from roadItems.
            if (obstacle.screenY >= 300) {
                GameScreen.roadItems.removeElement(obstacle);
                return;
            }
        } else {
            // Frame 21 is drawn at the stored screenX, which already includes the scroll from its
            // last placement, with no movement or removal.
            obstacle.draw(g, images, obstacle.screenX, GameScreen.cameraY + obstacle.screenY, false);
        }
    }

    /**
     * Draws a track effect trackDistance units ahead, using the same projection as the signs. Type
     * 1 fills a full-width band, type 0 draws three short marks, and type 2 draws the boss sprite.
     */
    public final void drawEffect(Graphics g, Effect effect, int trackDistance, int scrollX) {
        // Here trackDistance is used directly as the distance ahead, with nothing subtracted.
        if (trackDistance < 0 || trackDistance > 222) {
            return;
        }
        int dx = (5776 - 25 * trackDistance) / (46 + trackDistance);
        if (dx < 1 || dx > 142) {
            return;
        }
        if (GameScreen.screenState == 10 || GameScreen.screenState == 9 && !GameScreen.raceWon && !GameScreen.raceLost) {
            // While racing, the effect's own distance shrinks by playerSpeed >> 4 per draw. Once
            // it is negative, any kind but 2 is removed after drawing.
            effect.distance -= GameScreen.playerSpeed >> 4;
        }
        switch (effect.kind) {
            // Every stage case fills the same band: full width, from road row 178 down 4 * dx / 3
            // pixels, which is 166 at row 125 and 40 at row 30. Stages outside 1..5 draw nothing.
            case 1: {
                switch (GameScreen.stage - 1) {
                    case 2: {
                        g.setColor(effect.color);
                        g.fillRect(0, 178 + GameScreen.cameraY, 240, 4 * dx / 3);
                        break;
                    }
                    case 3: {
                        g.setColor(effect.color);
                        g.fillRect(0, 178 + GameScreen.cameraY, 240, 4 * dx / 3);
                        break;
                    }
                    case 4: {
                        g.setColor(effect.color);
                        g.fillRect(0, 178 + GameScreen.cameraY, 240, 4 * dx / 3);
                        break;
                    }
                    case 1: {
                        g.setColor(effect.color);
                        g.fillRect(0, 178 + GameScreen.cameraY, 240, 4 * dx / 3);
                        break;
                    }
                    case 0: {
                        g.setColor(effect.color);
                        g.fillRect(0, 178 + GameScreen.cameraY, 240, 4 * dx / 3);
                    }
                }
                break;
            }
            case 0: {
                g.setColor(effect.color);
                // Kind 0 draws three one-pixel-high marks, each half the strip width, at 2/3, 1
                // and 5/4 of the half-width from the left edge.
                g.fillRect(scrollX + this.leftX[dx] + this.halfWidths[dx], 177 + GameScreen.cameraY + dx, this.stripWidths[dx] / 2, 1);
                g.setColor(effect.color);
                g.fillRect(scrollX + this.leftX[dx] + this.halfWidths[dx] * 2 / 3, 177 + GameScreen.cameraY + dx, this.stripWidths[dx] / 2, 1);
                g.setColor(effect.color);
                g.fillRect(scrollX + this.leftX[dx] + this.halfWidths[dx] * 5 / 4, 177 + GameScreen.cameraY + dx, this.stripWidths[dx] / 2, 1);
                break;
            }
            case 2: {
                // Kind 2 draws the boss at a fixed y of 100, not at the projected row. The
                // projection only decides whether it is drawn.
                GameScreen.boss.draw(g, GameScreen.sceneryImages, scrollX + GameScreen.sceneryScrollX + GameScreen.boss.offsetX, 100, false);
            }
        }
        if (effect.distance < 0 && effect.kind != 2) {
            GameScreen.trackEffects.removeElement(effect);
        }
    }

    /**
     * Draws the map image and a 3x3 dot per car at its route point. The point index is the
     * distance within the lap divided by pointSpacing: an enemy on lap 2 at 190000, with spacing
     * 1850, is at (190000 - 185000) / 1850 = 2. Indices past the end or below 0 fall back to point
     * 0.
     */
    public final void drawMinimap(Graphics g) {
        // MIDP treats anchor 0 as top-left, so the map's corner is at (160, 40).
        g.drawImage(GameScreen.minimapImage, 160, 40, 0);
        g.setColor(0, 255, 0);
        for (int pointIndex = 0; pointIndex < GameScreen.enemies.size(); ++pointIndex) {
            int point;
            Actor enemy = (Actor)GameScreen.enemies.elementAt(pointIndex);
            if ((enemy.distance - (enemy.lap - 1) * 185000) / this.pointSpacing >= this.roadPoints.length) {
                point = 0;
            } else {
                point = (enemy.distance - (enemy.lap - 1) * 185000) / this.pointSpacing;
            }
            if (point < 0) {
                point = 0;
            }
            g.fillRect(160 + this.roadPoints[point][0], 40 + this.roadPoints[point][1], 3, 3);
        }
        // The player's red dot is drawn after the green enemy dots, so it stays on top when they
        // share a point.
        g.setColor(255, 0, 0);
        int point;
        // playerLap starts at 1.
        if ((this.distance - (this.playerLap - 1) * 185000) / this.pointSpacing >= this.roadPoints.length) {
            point = 0;
        } else {
            point = (this.distance - (this.playerLap - 1) * 185000) / this.pointSpacing;
        }
        if (point < 0) {
            point = 0;
        }
        g.fillRect(160 + this.roadPoints[point][0], 40 + this.roadPoints[point][1], 3, 3);
    }

    /**
     * Advances one race tick: the countdown, the player's speed, the curve and segment, the stripe
     * scroll, the distances of player and opponents, collisions and the ranking. The draw methods
     * read the values it leaves behind.
     */
    public final void update() {
        if (this.countdownRunning) {
            // countdown reaches 0 after 30 ticks, which starts the race. countdownRunning stays
            // true until countdown drops below -2000, about 34 ticks later, and keeps the countdown
            // moving until then.
            this.countdown -= 60;
            if (this.countdown <= 0) {
                this.started = true;
            }
            if (this.countdown < -2000) {
                this.countdownRunning = false;
            }
        }
        if (this.started) {
            // Acceleration switches itself back on unless the player's car shows frame 21 or a
            // boost is running.
            if (!GameScreen.accelerating && GameScreen.cars[GameScreen.playerIndex].getAnimation() != 21 && !GameScreen.boosting) {
                GameScreen.accelerating = true;
            }
            // speedAccum gains 320 per tick (1.25 speed units) while below the target speed from
            // getTopSpeed, and loses 320 above it. Effect levels 1..3 raise the target by 14%, 28%
            // and 42% and scale the step to 640, 960 and 1280.
            if (GameScreen.nitroLevel == 0) {
                // Because of <=, the speed swings around the target: at exactly top speed it still
                // gains 320, then loses it the next tick. When accelerating is false, speedAccum
                // only falls while above the target, so the speed holds.
                if (GameScreen.playerSpeed <= GameScreen.getTopSpeed(GameScreen.carPack)) {
                    if (GameScreen.accelerating) {
                        this.speedAccum += 320;
                    }
                } else {
                    this.speedAccum -= 320;
                }
            } else {
                if (GameScreen.nitroLevel == 1) {
                    // Each effect level compares with <, so at the raised target itself the speed
                    // drops by one step.
                    if (GameScreen.playerSpeed < GameScreen.getTopSpeed(GameScreen.carPack) + GameScreen.getTopSpeed(GameScreen.carPack) * 14 / 100) {
                        if (GameScreen.accelerating) {
                            this.speedAccum += 640;
                        }
                    } else {
                        this.speedAccum -= 640;
                    }
                }
                if (GameScreen.nitroLevel == 2) {
                    if (GameScreen.playerSpeed < GameScreen.getTopSpeed(GameScreen.carPack) + GameScreen.getTopSpeed(GameScreen.carPack) * 28 / 100) {
                        if (GameScreen.accelerating) {
                            this.speedAccum += 960;
                        }
                    } else {
                        this.speedAccum -= 960;
                    }
                }
                if (GameScreen.nitroLevel == 3) {
                    if (GameScreen.playerSpeed < GameScreen.getTopSpeed(GameScreen.carPack) + GameScreen.getTopSpeed(GameScreen.carPack) * 42 / 100) {
                        if (GameScreen.accelerating) {
                            this.speedAccum += 1280;
                        }
                    } else {
                        this.speedAccum -= 1280;
                    }
                }
            }
            // With steerInput 3, the speed shown to the rest of this tick is 0. It is restored from
            // speedAccum further down.
            if (GameScreen.steerInput != 3) {
                GameScreen.playerSpeed = this.speedAccum >> 8;
            } else {
                GameScreen.playerSpeed = 0;
            }
            if (GameScreen.alternateMode) {
                // curve chases the curve value of the current segment. The per-tick step,
                // playerSpeed / 2 + 16 - playerSpeed / 16, grows with speed: 16 at rest and 51 at
                // speed 80, in 1/256 units. Both branches are identical.
                if (this.curve < GameData.segmentCurves[(GameScreen.stage - 1) * 3 + this.difficulty][this.segment]) {
                    this.curveAccum += GameScreen.playerSpeed / 2 + 16 - GameScreen.playerSpeed / 16;
                } else if (this.curve > GameData.segmentCurves[(GameScreen.stage - 1) * 3 + this.difficulty][this.segment]) {
                    this.curveAccum -= GameScreen.playerSpeed / 2 + 16 - GameScreen.playerSpeed / 16;
                }
            } else if (this.curve < GameData.segmentCurves[(GameScreen.stage - 1) * 3 + this.difficulty][this.segment]) {
                this.curveAccum += GameScreen.playerSpeed / 2 + 16 - GameScreen.playerSpeed / 16;
            } else if (this.curve > GameData.segmentCurves[(GameScreen.stage - 1) * 3 + this.difficulty][this.segment]) {
                this.curveAccum -= GameScreen.playerSpeed / 2 + 16 - GameScreen.playerSpeed / 16;
            }
            // Ticks without positive speed consume no segment distance.
            if (GameScreen.playerSpeed > 0) {
                this.segmentLeft -= GameScreen.playerSpeed;
            }
            // segmentLengths rows are read as cumulative end distances, so a later segment lasts
            // the difference of two entries; with entries 3000 and 8000, segment 1 lasts 5000. The
            // overshoot below 0 is dropped, not carried into the next segment.
            if (this.segmentLeft < 0 && GameScreen.playerSpeed > 0) {
                ++this.segment;
                if (this.segment == GameData.segmentCurves[(GameScreen.stage - 1) * 3 + this.difficulty].length) {
                    this.segment = 0;
                }
                if (this.segment == 0) {
                    this.segmentLeft = GameData.segmentLengths[(GameScreen.stage - 1) * 3 + this.difficulty][this.segment];
                } else {
                    this.segmentLeft = GameData.segmentLengths[(GameScreen.stage - 1) * 3 + this.difficulty][this.segment] - GameData.segmentLengths[(GameScreen.stage - 1) * 3 + this.difficulty][this.segment - 1];
                }
            }
            // An arithmetic shift rounds toward negative infinity, so curveAccum -1 already gives
            // curve -1 while +1 gives 0. At speed 80 the step is 51, so curve 3 (768) is reached
            // after 16 ticks.
            this.curve = this.curveAccum >> 8;
            if (GameScreen.playerSpeed > 0) {
                if (GameScreen.nitroLevel != 0) {
                    // Stripe scroll is 18/256 of speed per tick during an effect and 10/256
                    // otherwise. stripePhase wraps at 30 to match the stripe phases in
                    // stripePattern.
                    this.stripePhaseAccum += GameScreen.playerSpeed * 18;
                } else {
                    this.stripePhaseAccum += GameScreen.playerSpeed * 10;
                }
            }
            // At speed 80 without an effect, the accumulator gains 800, about 3 phases a tick.
            // From 7600 it reaches 8400, phase 32, which resets both to 0 and drops the excess.
            this.stripePhase = this.stripePhaseAccum >> 8;
            if (this.stripePhase >= 30) {
                this.stripePhase = 0;
                this.stripePhaseAccum = 0;
            }
            GameScreen.playerSpeed = this.speedAccum >> 8;
            // speedAccum is clamped at 0, but the playerSpeed taken just before the clamp can still
            // be negative for this check. It is read again after the clamp.
            if (this.speedAccum < 0) {
                this.speedAccum = 0;
            }
            GameScreen.playerSpeed = this.speedAccum >> 8;
            // distance grows by the clamped speed, so it never decreases.
            this.distance += GameScreen.playerSpeed;
            int i = 0;
            while (i < GameScreen.enemies.size()) {
                Actor enemy = (Actor)GameScreen.enemies.elementAt(i);
                if (this.started) {
                    // Contact is a 30-pixel box around the player's screen position, using the
                    // enemy's screenX shifted by cameraX. Each tick of overlap costs 32000 from
                    // speedAccum (125 speed units) and logs a message; speedAccum may stay below 0
                    // until the next tick's clamp.
                    if (GameScreen.absDifference(GameScreen.cars[GameScreen.playerIndex].screenX, enemy.screenX + GameScreen.cameraX) <= 30 && GameScreen.absDifference(GameScreen.cars[GameScreen.playerIndex].screenY, enemy.screenY) <= 30 && GameScreen.cars[GameScreen.playerIndex].getAnimation() != 21) {
                        System.out.println("Va ch\u1ea1m \u0111\u1ed1i ph\u01b0\u01a1ng xe \u00f4 t\u00f4");
                        this.speedAccum -= 32000;
                    }
                    // Through lap 3, opponents move by their speed each tick. From lap 4 they stop
                    // advancing once they are 2500 past limit.
                    if (enemy.lap < 4) {
                        enemy.distance += enemy.speed;
                    } else if (enemy.distance - this.limit < 2500) {
                        enemy.distance += enemy.speed;
                    }
                }
                ++i;
            }
            // playerSpeed is recomputed right after the cut and is not clamped here; the clamp
            // runs on the next tick.
            if (this.crashed) {
                this.speedAccum -= 32000;
                GameScreen.playerSpeed = this.speedAccum >> 8;
            }
            // Both paths end in updateRanking, since checkRace only calls it.
            if (GameScreen.alternateMode) {
                this.updateRanking();
            } else {
                this.checkRace();
            }
        }
    }

    /**
     * Fills rows start down to end inclusive with one value. Nothing is written when start < end.
     */
    private void fillStripe(int p, int start, int end, boolean val) {
        for (int i = start; i >= end; --i) {
            this.stripePattern[p][i] = val;
        }
    }

    /**
     * Loads an image from a resource path. On IOException it prints the error and returns null;
     * other exceptions are not caught here.
     */
    private static Image loadImage(String name) {
        Image result = null;
        try {
            result = Image.createImage(name);
        }
        catch (IOException e) {
            e.printStackTrace();
            System.out.println(name + e.toString());
        }
        return result;
    }

    private void checkRace() {
        this.updateRanking();
    }

    /**
     * Ranks opponents by position and sets racePosition to the player's place. Each car still
     * within 500 behind the player, or ahead of it, pushes racePosition to its rank + 1. A car
     * further back takes one extra rank, since the player is ahead of it.
     */
    private void updateRanking() {
        // After sorting, index 0 is the farthest car. racePosition ends as rank + 1 of the last
        // car, in that order, that is ahead or less than 500 behind. With enemies at 5000, 3000
        // and 1000 and the player at 2800, the first two set positions 2 and then 3, and the third
        // gets rank 4, so the player is third.
        sortByDistance();
        int i = 0;
        while (i < GameScreen.enemies.size()) {
            Actor car = (Actor)GameScreen.enemies.elementAt(i);
            car.rank = i + 1;
            if (car.distance + 500 > this.distance) {
                GameScreen.racePosition = (byte)(car.rank + 1);
            } else {
                ++car.rank;
            }
            ++i;
        }
        // Only index 0 can get rank 1, and only when it is less than 500 behind or ahead.
        // findLeader therefore fails when the farthest car is at least 500 behind, or when there
        // are no opponents, and the player is then first.
        if (findLeader() == -1) {
            GameScreen.racePosition = 1;
        }
    }

    /**
     * Returns 1 if any opponent holds rank 1, else -1. It only reads the ranks set by
     * updateRanking.
     */
    private static int findLeader() {
        int i = 0;
        while (i < GameScreen.enemies.size()) {
            Actor car = (Actor)GameScreen.enemies.elementAt(i);
            if (car.rank == 1) {
                return 1;
            }
            ++i;
        }
        return -1;
    }

    /**
     * Bubble sort into descending distance order. The strict < keeps equal-distance cars in their
     * existing order. The Vector is emptied and refilled, so enemy indices change after each
     * ranking.
     */
    private static void sortByDistance() {
        Actor[] cars = new Actor[GameScreen.enemies.size()];
        for (int i = 0; i < GameScreen.enemies.size(); ++i) {
            cars[i] = (Actor)GameScreen.enemies.elementAt(i);
        }
        int last = cars.length - 1;
        // Each pass moves the smallest remaining distance to the end, so pass i stops before the
        // last i entries. An empty or single-car list skips the loop.
        for (int i = 0; i < cars.length - 1; ++i) {
            for (int j = 0; j < last - i; ++j) {
                if (cars[j].distance < cars[j + 1].distance) {
                    Actor temp = cars[j];
                    cars[j] = cars[j + 1];
                    cars[j + 1] = temp;
                }
            }
        }
        GameScreen.enemies.removeAllElements();
        for (int i = 0; i < cars.length; ++i) {
            GameScreen.enemies.addElement(cars[i]);
        }
    }
}
