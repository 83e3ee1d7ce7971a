import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javay.microedition.lcdui.encode;

public final class GameScreen extends encode implements Runnable, GameData, Listener {

	public static boolean active = false;

	public static boolean isOver = false;

	public static boolean connected;

	public static byte mode;

	public static boolean[][] unlocked;

	public static int counter;

	public static boolean gameOver;

	public static boolean action, playerAction, bossAction;

	public static byte countdown = 5;

	public static int frameCount;

	public static int animY = -105;

	public static int frameCounter2 = 1;

	public static int choice;

	public static int playerIndex;

	public static int dommage;

	public static byte stage = 0;

	public static byte row = 0;

	public static byte stage2;

	public static Image imgGameOver;

	public static Actor[] cars = new Actor[7];

	public static Actor car;

	public static Actor boss;

	public static Vector enemies;

	public static Vector effects;

	public static Vector actionQueue;

	public static Vector explosions;

	public static byte gameState = 1;

	private static byte prevGameState;

	private static int effectFrameIndex;

	private static boolean blinkOn;

	public static boolean gameEnd;

	public static int bestTime = 300;

	public static boolean exitSelected = false;

	public static boolean select = false;

	private static Font font = Font.getFont(0, 0, 8);

	public static byte pNumber;

	public static boolean isCheatEnabled;

	private int pX;

	private int pY;

	private byte selectedOptionIndex;

	private byte switchCounter;

	private int blinkCounter;

	private byte nitroTimerActive;

	private boolean firstDraw = true;

	private int comboCount;

	private int coinStep;

	private byte attackPower;

	private int idx = 1;

	private String[] content = null;

	private int backgroundY;

	private int effectIndex;

	public static String[] lines;

	private Image[] imgEffect = new Image[GameData.EFFECT_IMAGES.length];

	public static Image[] imgCloud = new Image[GameData.CLOUD_IMAGES.length];

	private RoadRenderer engine;

	public int sound;

	private Camera cmgSound;

	public boolean onDrawEngine;

	private byte temp;

	public static Vector eventQueue;

	public static int nitroCharges;

	public long startTime;

	public static long started;

	public static boolean displayable;

	public static String[] messageLines;

	public static int messageType;

	public static int cameraX;

	private void handleMenuKey(int _keyCode) {
		switch (_keyCode) {
			case -6: // [L]
				loadCarSprites();
				gameState = 16;
				break;

			case -7: // [R]
				choice = 0;
				gameState = 26;
				break;
		}

		switch (getGameAction(_keyCode)) {
			case LEFT:
				// Both menus wrap around. Moving left from 0 goes to the last entry, and moving
				// right past the last entry goes back to 0.
				if (--choice < 0) {
					choice = 1;
				}
				if (choice == 0 && car.animationEnded) {
					car.setAnimation(0);
				}
				if (choice == 1 && car.animationEnded) {
					car.setAnimation(1);
				}
				lines = wrapText(GameData.DESCRIPTIONS[choice], font, 180, '^');
				break;
			case FIRE:
				loadCarSprites();
				gameState = 16;
				break;
			case RIGHT:
				choice = (byte) ((choice + 1) % 2);
				if (choice == 0 && car.animationEnded) {
					car.setAnimation(0);
				}
				if (choice == 1 && car.animationEnded) {
					car.setAnimation(1);
				}
				lines = wrapText(GameData.DESCRIPTIONS[choice], font, 180, '^');
				break;
		}
	}

	private void returnToMenu() {
		releaseSplash();
		gameState = 5;
	}

	private void handleLevelKey2(int _keyCode) {
		// Keys are ignored until the effect sequence reaches index 7. The first presses after that
		// only clear blinkOn and firstDraw.
		if (effectIndex >= 7) {
			if (blinkOn) {
				blinkOn = false;
			} else if (firstDraw) {
				firstDraw = false;
			} else if (!firstDraw) {

				switch (_keyCode) {
					case -6: // [L]
						// Applies the pending power and top speed to the selected car. The left
						// key also saves the game before resetting, and the right key resets
						// without saving.
						cars[playerIndex].power = pX;
						cars[playerIndex].topSpeed = pY;
						saveGame();
						resetGame();
			            saveDay();
			            if (isOver) {
			                isOver = false;
			                gameState = 5;
			            } else {
			            	gameState = 16;
			            }
						break;
					case -7: // [R]
						cars[playerIndex].power = pX;
			            cars[playerIndex].topSpeed = pY;
			            resetGame();
			            saveDay();
			            if (isOver) {
			                isOver = false;
			                gameState = 5;
			            } else {
			            	gameState = 16;
			            }
						break;
				}
			}
		}
	}

	private void handleActionKey(int _keyCode) {
		if (engine.started && !gameEnd && !isCheatEnabled) {
			if (!gameOver) {
				switch (_keyCode) {
					case -7: // [R]
						cmgSound.release(temp);
						prevGameState = gameState;
						gameState = 14;
						break;
					case -6: // [L]
						loadMenuImages();
						gameState = 13;
						break;
				}
				switch (getGameAction(_keyCode)) {
					case UP:
						action = true;
						break;
					case LEFT:
						if (pNumber != 3) {
							if (mode == 1) {
								pNumber = 2;
							} else {
								pNumber = 1;
							}
						}
						break;
					case RIGHT:
						if (pNumber != 3) {
							if (mode == 1) {
								pNumber = 1;
							} else {
								pNumber = 2;
							}
						}
						break;
					case DOWN:
						playerAction = true;
						break;
					case FIRE:
							if (bossAction) {
								// The FIRE nitro only fires while exactly one charge is held and
								// the charge cost (nitroCharges-1)*32 fits in attackPower. With
								// one charge the cost is 0.
								if (nitroCharges == 1 && attackPower - (nitroCharges - 1) * 32 >= 0) {
									if (nitroCharges < 4) {
										++nitroCharges;
									}
									action = true;
									// The boost is scaled by top speed. For example, topSpeed 80
									// gives (90)/30+4 = 7, and after the increment to two charges
									// the strength is 7*32 = 224.
									int IssordRoadY = (10 + (cars[playerIndex].topSpeed)) / 30 + 4;
									int IssordAlpha = nitroCharges - 1;
									IssordAlpha *= 32;
									startRound(IssordRoadY * (IssordAlpha));
								}
							} else {
								if (enemies.size() != 0) {
									setPlayerHunt();
								}
							}
						break;
				}
			} else {
				switch (_keyCode) {
					case -7: // [R]
						resetGame();
						imgGameOver = null;
						gameState = 21;
						break;
				}
			}
		} else {
			if (gameEnd) {
				if (animY >= 60) {
					switch (_keyCode) {
						case -6: // [L]
							bestTime += starBonus();
							extraTime();
							loadMainImages();
							loadStageImages();
							loadResultImages();
							saveGame();
							resetGame();
							gameState = 16;
							break;
					}
					switch (getGameAction(_keyCode)) {
						case FIRE:
							bestTime += starBonus();
							extraTime();
							loadMainImages();
							loadStageImages();
							loadResultImages();
							saveGame();
							resetGame();
							gameState = 16;
							break;
					}
				}
			} else {
				if (isCheatEnabled) {
					if (animY >= 60) {
						switch (_keyCode) {
							case -6: // [L]
								extraTime();
								loadMainImages();
								loadStageImages();
								loadResultImages();
								saveGame();
								resetGame();
								gameState = 16;
								break;
						}
						switch (getGameAction(_keyCode)) {
							case FIRE:
								extraTime();
								loadMainImages();
								loadStageImages();
								loadResultImages();
								saveGame();
								resetGame();
								gameState = 16;
								break;
						}
					}
				}
			}
		}
	}

	private void handleScrollKey2(int _keyCode) {
		switch (_keyCode) {
			case -7: // [R]
				content = null;
				gameState = prevGameState;
				break;
		}
		switch (getGameAction(_keyCode)) {
			case UP:
				// Scrolling up stops at 0 so the text never moves below its top edge.
				if (backgroundY < 0) {
					backgroundY += 10;
				}
				break;
			case DOWN:
				// Scrolling down stops when the last text line reaches the bottom of a 285-pixel
				// view. For example, 40 lines with a 15-pixel font allow 40-19+1 = 22 lines, which
				// is a limit of -330.
				if (backgroundY > -(content.length - 285 / font.getHeight() + 1)
						* font.getHeight()) {
					backgroundY -= 10;
				}
				break;
		}
	}

	private void handleToggleKey(int _keyCode) {

		switch (_keyCode) {
			case -7: // [R]
				gameState = 5;
				break;
			case -6: // [L]
				if (switchCounter == 0) {
					bossAction = false;
					if (!active) {
						if (isContinued()) {
							loadCarSprites();
							gameState = 16;
						} else {
							gameState = 15;
						}
					}
				} else if (switchCounter == 1) {
					bossAction = true;
					if (!active) {
						if (isContinued()) {
							loadCarSprites();
							gameState = 16;
						} else {
							gameState = 15;
						}
					}
				}
				break;
		}
		switch (getGameAction(_keyCode)) {
			case UP:
				if(--switchCounter < 0){
					switchCounter = 1 ;
				}

				break;
			case DOWN:
				// The increment is applied before the modulo, so DOWN toggles between 0 and 1.
				switchCounter=(byte)(++switchCounter%2);
				break;
			case FIRE:
				if (switchCounter == 0) {
					bossAction = false;
					if (!active) {
						if (isContinued()) {
							loadCarSprites();
							gameState = 16;
						} else {
							gameState = 15;
						}
					}
				} else if (switchCounter == 1) {
					bossAction = true;
					if (!active) {
						if (isContinued()) {
							loadCarSprites();
							gameState = 16;
						} else {
							gameState = 15;
						}
					}
				}
				break;
		}
	}

	private void handleMainMenuKey(int _keyCode) {
		switch (_keyCode) {
			case -7: // [R]
				if (exitSelected) {
					exitSelected = false;
				}
				break;
			case -6: // [L]
			case -5: // center key
			case KEY_NUM5:
				if (exitSelected) {
					loadLogoImage();
					gameState = 24;
					break;
				}
				switch (selectedOptionIndex) {
					case 0: // New game
						// When a save exists, a new game only shows a warning message and returns
						// without wiping progress.
						if (isContinued()) {
							messageLines = wrapText("Ch\u01a1i m\u01a1\u0301i se\u0303 xo\u0301a l\u01b0u game", font, 240, '^');
							messageType = 1;
							displayable = true;
							return;
						}
						if (!active)
						{
							bestTime = 300;
							// A new game unlocks only row 0 of the three slots, locks rows 1 to 4,
							// and clears every car.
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
							gameState = 26;
						}
						break;
					case 1: // Load
						if (isContinued())
						{
							loadGame();
							gameState = 26;
						} else {
							messageLines = wrapText("K\u00f4 co\u0301 l\u01b0u tr\u01b0\u0303.", font, 240, '^');
							displayable = true;
							return;
						}
						break;
					case 2: // URL
						connected = false;
						cmgSound.stop();
						cmgSound.release(temp);
						cmgSound = null;
						MainMidlet.openUrl();
						MainMidlet.exitApp();
						break;
					case 3: // Sound
						if (sound == 1) {
							sound = 0;
							if (onDrawEngine) {
								onDrawEngine = false;
								sendCommand(temp);
							}
						} else if (sound == 0) {
							sound = 1;
							if (!onDrawEngine) {
								onDrawEngine = true;
								cmgSound.stop();
							}
						}
						break;
					case 4: // Help me
						idx = 0;
						backgroundY = 0;
						prevGameState = gameState;
						gameState = 7;
						break;
					case 5: // About
						backgroundY = 0;
						gameState = 8;
						break;
					case 6: // Exit
						exitSelected = true;
						break;
				}
				break;
		}
		switch (getGameAction(_keyCode)) {
			case UP:
				// There are seven main menu entries, 0 to 6, with wraparound in both directions.
				if (--selectedOptionIndex < 0) {
					selectedOptionIndex = 6;
				}
				break;
			case DOWN:
				selectedOptionIndex = (byte) ((selectedOptionIndex + 1) % 7);
				break;
		}
	}

	private void handleSaveKey(int _keyCode) {
		switch (_keyCode) {
			case -7: // [R]
				// The sound player is recreated only when it was released, which happens when the
				// pause screen is opened with the right key.
				if (cmgSound.players[temp] == null) {
					cmgSound.create(temp);
					cmgSound.play(0, -1);
					if (!onDrawEngine) {
						sendCommand(temp);
					} else {
						cmgSound.stop();
					}
				}
				gameState = prevGameState;
				break;
		}
	}

	private void handleSoundKey(int _keyCode) {
		switch (_keyCode) {
			case -6: // [L]
				sound = 0;
				onDrawEngine = false;
				gameState = 4;
				if (!onDrawEngine) {
					sendCommand(temp);
				}
				break;
			case -7: // [R]
				sound = 1;
				onDrawEngine = true;
				gameState = 4;
				break;
		}
	}

	private void handleOptionsKey(int _keyCode) {
		if (select) {
			switch (_keyCode) {
				case -7: // [R]
					select = false;
					break;
				case -6: // [L]
					select = false;
					gameState = 27;
					break;
			}
		} else {
			switch (_keyCode) {
				case -6: // [L]
					if (blinkCounter == 0) {
						if (bossAction) {
							gameState = 9;
						} else {
							gameState = 10;
						}
						releaseMenuImages();
					} else if (blinkCounter == 1) {
						idx = 0;
						backgroundY = 0;
						prevGameState = gameState;
						gameState = 7;
					} else if (blinkCounter == 2) { // Sound
						if (sound == 1) {
							sound = 0;
							if (onDrawEngine) {
								onDrawEngine = false;
								sendCommand(temp);
							}
						} else if (sound == 0) {
							sound = 1;
							if (!onDrawEngine) {
								onDrawEngine = true;
								cmgSound.stop();
							}
						}
					} else if (blinkCounter == 3) {
						select = true;
					}
					break;
				case -7: // [R]
					if (bossAction) {
						gameState = 9;
					} else {
						gameState = 10;
					}
					releaseMenuImages();
					break;
			}
			switch (getGameAction(_keyCode)) {
				case UP:
					if (--blinkCounter < 0) {
						blinkCounter = 3;
					}
					break;
				case DOWN:
					blinkCounter = (byte) ((blinkCounter + 1) % 4);
					break;
				case FIRE:
					if (blinkCounter == 0) {
						if (bossAction) {
							gameState = 9;
						} else {
							gameState = 10;
						}
					} else if (blinkCounter == 1) {
						idx = 0;
						backgroundY = 0;
						prevGameState = gameState;
						gameState = 7;
					} else if (blinkCounter == 2) { // Sound
						if (sound == 1) {
							sound = 0;
						} else if (sound == 0) {
							sound = 1;
						}
						switch (sound) {
							case 0:
								if (onDrawEngine) {
									onDrawEngine = false;
									sendCommand(temp);
								}
								break;
							case 1:
								if (!onDrawEngine) {
									onDrawEngine = true;
									cmgSound.stop();
								}
								break;
						}
					} else if (blinkCounter == 3) {
						select = true;
					}
					break;
			}
		}
	}

	private void handleExitKey(int _keyCode) {
		switch (_keyCode) {
			case -6: // [L]
				connected = false;
				cmgSound.stop();
				cmgSound.release(temp);
				cmgSound = null;
				MainMidlet.openUrl();
				MainMidlet.exitApp();
				break;
			case -7: // [R]
				// The right key means back from state 23 and exit from state 24.
				if (gameState == 23) {
					releaseLogoImage();
					gameState = 5;
				} else if (gameState == 24) {
					connected = false;
					cmgSound.stop();
					cmgSound.release(temp);
					cmgSound = null;
					MainMidlet.exitApp();
				}
				break;
		}

	}

	/**
	 * Matches cache entries by path string, not by Image identity.
	 */
	private static boolean containsImage(CachedImage image) {
		for (int i = 0; i < eventQueue.size(); i++) {
			CachedImage cache = (CachedImage) eventQueue.elementAt(i);
			if (image.path.equals(cache.path)) {
				return true;
			}
		}
		return false;
	}

	private static Image findCachedImage(CachedImage image) {
		for (int i = 0; i < eventQueue.size(); i++) {
			CachedImage cache = (CachedImage) eventQueue.elementAt(i);
			if (image.path.equals(cache.path)) {
				return cache.image;
			}
		}
		return null;
	}

	/**
	 * Images are cached by path in eventQueue. A path already cached returns the earlier Image, so
	 * the freshly created one is dropped. A load failure is only logged and returns null.
	 */
	private static Image loadImage(String _path) {
		CachedImage image;
		Image img = null;
		try {
			img = Image.createImage(_path);
			image = new CachedImage();
			image.image = img;
			image.path = _path;
			if (eventQueue.size() == 0) {
				eventQueue.addElement(image);
				return img;
			} else {
				if (!containsImage(image)) {
					eventQueue.addElement(image);
					return img;
				} else {
					return findCachedImage(image);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(_path + e.toString());
		}
		return img;
	}

	private void checkWaveState() {
		// The wave ends after five qualifying frames, because effectFrameIndex is shared by both
		// checks below and only the frame that reaches exactly 5 stops the game.
		if (engine.distance - engine.limit >= 2000 && !gameEnd && !isCheatEnabled && stage2 >3) {
			if (++effectFrameIndex == 5) {
				stopGame();
				isCheatEnabled = true;
				engine.started = false;
			}
		}
		if (!hasExpiredEntry()) {
			if (++effectFrameIndex == 5) {
				stopGame();
				isCheatEnabled = true;
				engine.started = false;
			}
		}
	}

	/**
	 * Returns true as soon as any enemy is still behind the track limit. Once none are left, the
	 * check above counts toward the stop.
	 */
	private boolean hasExpiredEntry() {
		Actor unit;
		for (int i = 0; i < enemies.size(); i++) {
			unit = (Actor) enemies.elementAt(i);
			if (unit.distance < engine.limit) {
				return true;
			}
		}
		return false;
	}

	private void drawEntry(Graphics g, Actor entry) {
		if (entry.visible) {
			switch (entry.type) {
				case 0:
					break;
				case 1:
					if (enemies.size() != 0) {
						if (stage2 >1) {
							entry.screenY = getPreviousItem().screenY;
							entry.screenX = getPreviousItem().screenX;
							if (entry.getAnimation() != 5 && entry.getAnimation() != 6 && entry.getAnimation() != 4) {
								if (stage2 >1) {
									// The target's depth picks the animation. Below 228 gives the
									// near frame, between 208 and 228 the middle frame, and
									// otherwise the far frame.
									if (getPreviousItem().screenY > 228) {
										entry.setAnimation(10);
									} else if (getPreviousItem().screenY > 208) {
										entry.setAnimation(11);
									} else {
										entry.setAnimation(12);
									}
								}
							}
						}
					}
					if (entry.getAnimation() == 5 || entry.getAnimation() == 6 || entry.getAnimation() == 4) {
						// A hit enemy is pulled back to at most 600 units ahead of the player.
						// screenY is recomputed as 248 minus a tenth of that gap, so a gap of 600
						// gives 188.
						if (getPreviousItem().distance > engine.distance + 600) {
							getPreviousItem().distance = engine.distance + 600;
							getPreviousItem().screenY = 248 - (getPreviousItem().distance - engine.distance) / 10;
						}
						getPreviousItem().speed = counter;
						if (entry.animationEnded) {
							if (entry.getAnimation() == 4) {
								getPreviousItem().setAnimation(11);
							} else if (entry.getAnimation() == 5) {
								getPreviousItem().setAnimation(12);
							} else if (entry.getAnimation() == 6) {
								getPreviousItem().setAnimation(13);
							}
							getPreviousItem().hits++;
							// Each hit slows the enemy by 5 from the base counter speed. For
							// example, counter 40 with three hits gives 25.
							getPreviousItem().speed = counter - 5 * getPreviousItem().hits;
							actionQueue.removeElement(entry);
						}
					}
					if (enemies.size() != 0) {
						if (stage2 >1) {
							// The follower is drawn only while its target is below y 180.
							// Otherwise it is hidden.
							if (getPreviousItem().screenY > 180) {
								entry.draw(g, imgEffect, cameraX + entry.screenX, entry.screenY, false);
							} else {
								entry.setVisible(false);
							}
						}
					}
					break;
				case 2:
					if (nitroTimerActive >= 0) {
						entry.draw(g, imgEffect, cameraX + entry.screenX, entry.screenY + 5, false);
					}
					break;
				case 3: // shown above the player for 50 frames
					entry.draw(g, imgEffect, cars[playerIndex].screenX, cars[playerIndex].screenY - 50, false);
					entry.age++;
					// The type 3 marker is removed after 51 draws, since age is checked after the
					// increment.
					if (entry.age > 50) {
						actionQueue.removeElement(entry);
					}
					break;
				case 4:
					break;
				case 5:
					entry.draw(g, imgEffect, cameraX + getPreviousItem().screenX, entry.screenY, false);
					if (entry.animationEnded) {
						if ((entry.getAnimation()) == 13) {
							getPreviousItem().setAnimation(11);
						} else if ((entry.getAnimation() == 14)) {
							getPreviousItem().setAnimation(12);
						} else if ((entry.getAnimation()) == 15) {
							getPreviousItem().setAnimation(13);
						}
						getPreviousItem().hits++;
						getPreviousItem().speed = counter - 5 * getPreviousItem().hits;
						actionQueue.removeElement(entry);
					}
					break;
				case 6:
					entry.draw(g, imgEffect, cameraX + getPreviousItem().screenX, entry.screenY, false);
					if (entry.animationEnded) {
						getPreviousItem().hits++;
						getPreviousItem().speed = counter - 5 * getPreviousItem().hits;
						actionQueue.removeElement(entry);
					}
					break;
				case 7:
					entry.draw(g, imgEffect, entry.screenX, entry.screenY, false);
					if (entry.animationEnded) {
						mode = 0;
						actionQueue.removeElement(entry);
					}
					break;
				case 8:
					entry.draw(g, imgEffect, entry.screenX, entry.screenY, false);
					if (entry.animationEnded) {
						cars[playerIndex].frame = 0;
						mode = 0;
						actionQueue.removeElement(entry);
					}
					break;
				case 9:
					entry.draw(g, imgEffect, entry.screenX, entry.screenY, false);
					if (entry.animationEnded) {
						mode = 0;
						actionQueue.removeElement(entry);
					}
					break;
			}
		}
	}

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

	private void sendCommand(byte _sound) {
		cmgSound.stop();
		cmgSound.load(_sound);
		cmgSound.setVolume(60);
	}

	private static void clearScreen(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 240, 320);
	}

	private void drawEffects(Graphics g) {
		g.setClip(0, 0, 240, 320);
		if (effects.size() != 0) {
			Actor effect;

			for (int i = 0; i < effects.size(); i++) {
				effect = (Actor) effects.elementAt(i);
				engine.drawRoadSign(g, effect, imgCloud[(effect.imageIndex)], effect.frame, cameraX);
			}
		}
	}

	/**
	 * Sorts by screenY so effects are drawn back to front. Entries at screenY 280 or more are
	 * dropped unless their type is 4.
	 */
	private static void sortEffects() {

		Actor[] effectss = new Actor[effects.size()];
		Actor e;

		for (int i = 0; i < effects.size(); i++) {
			e = (Actor) effects.elementAt(i);
			effectss[i] = e;
		}

		int last = effectss.length - 1;

		// bubble sort by screen Y
		for (int i = 0; i < effectss.length - 1; i++) {
			for (int j = 0; j < last - i; j++) {
				if (effectss[j].screenY > effectss[j + 1].screenY) {
					// Đổi chỗ đối tượng j và j+1
					Actor tam = effectss[j];
					effectss[j] = effectss[j + 1];
					effectss[j + 1] = tam;
				}
			}
		}

		effects.removeAllElements();

		// keep entries above y 280, and type 4 entries anywhere
		for (int i = 0; i < effectss.length; i++) {

			if (effectss[i].screenY < 280) {
				effects.addElement(effectss[i]);
			} else {

				if (effectss[i].type == 4) {
					effects.addElement(effectss[i]);
				}

			}
		}
	}

	private void updateTimer() {
		if (countdown > 0) {
			frameCount++;
			// The countdown steps down once every 12 frames while above zero. Reaching -1 is
			// handled on a later frame by snapping back to 0, after which the race clock runs.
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
		// Elapsed frame time is summed into started and split into display parts.
		if (countdown == 0 && engine.started) {
			frameCount += 2;
			startTime = syncFrame();
			startTime = computeAverageFrameTime(startTime);
			started += startTime;
			setTimeParts((int) started);
		}
	}

	private void spawnItem(int _type) {
		Effect unit = new Effect();
		unit.type = (byte) _type;
		unit.x = 200;
		// types 0 and 1 pick an image, type 2 sets the boss animation for the stage
		if ((unit.type) == 0) {
			unit.imageId = GameData.COIN_ITEMS[engine.distance % 3];
		} else
			if ((unit.type) == 1) {
			// stage is 1-based here, so stage 0 would index out of bounds. engine.distance % 4
			// picks one of four items per stage.
			unit.imageId = GameData.STAGE_ITEMS[stage - 1][engine.distance % 4];
		}
		else if (unit.type == 2) {
			// Stages 1 to 5 map to a boss animation. Other stages leave the boss animation
			// unchanged.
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
		explosions.addElement(unit);
	}

	private void spawnWaves() {
		// One coin item and one stage item spawn per 500 units travelled. coinStep counts the
		// spawns done, so a large jump in distance still adds only one pair per call.
		if (engine.distance / 500 > coinStep) {
			coinStep++;
			spawnItem(0);
			spawnItem(1);
		}

		// One action pattern is picked per 800 units, alternating between two patterns by
		// comboCount parity.
		if (engine.distance / 800 > comboCount) {
			comboCount++;
			pickActionForStage(stage - 1, comboCount % 2);
			randomRange(1, 3);
		}

		// Spawns the next roadside sprite once the road is within 1500 units of the next third of
		// the track limit, and index advances one third per spawn. For example, limit 9000 and
		// index 2 gives a threshold of 6000, so the spawn fires once distance reaches 4500.
		if (engine.limit / 3 * engine.index - engine.distance <= 1500) {
			engine.index++;
			addSprite(3, 2, 0, false);
		}
	}

	private void updateScrollState() {
		// cameraX is limited to the range -270 to 40. At either end the edge flag is set and
		// frameCounter2 resets, which pauses charge gain.
		if (cameraX <= -270) {
			frameCounter2 = 1;
			cars[playerIndex].atRightEdge = true;
		} else {
			cars[playerIndex].atRightEdge = false;
		}
		if (cameraX >= 40) {
			frameCounter2 = 1;
			cars[playerIndex].atLeftEdge = true;
		} else {
			cars[playerIndex].atLeftEdge = false;
		}
		if (bossAction && !cars[playerIndex].atLeftEdge && !cars[playerIndex].atRightEdge) {
			frameCounter2++;
			// Charge is added every 60*(row+1) frames, so row 0 charges every 60 frames and row 2
			// every 180. Reaching exactly 96 stops further charging, and any overshoot is clamped
			// to 96 below.
			if ((frameCounter2 % (60 * (row + 1))) == 0 && attackPower != 96) {
				// Each tick adds 4 plus power/20. For example, power 60 adds 7 per tick, and
				// attackPower is a byte, so the clamp below keeps it from wrapping.
				attackPower += (4 + cars[playerIndex].power / 20);
				dommage++;
				// Crossing 32 grants the first nitro charge, but only while fewer than two are
				// held, so an existing higher count is never lowered here.
				if (attackPower >= 32 && nitroCharges < 2) {
					nitroCharges = 1;
				}
				if (attackPower >= 96) {
					attackPower = 96;
				}
			}
		}
	}

}
