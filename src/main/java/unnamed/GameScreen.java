/*
 * Runs the whole application on one full-screen canvas. A thread started by the constructor loops
 * in run() about ten times a second, and each pass advances the current integer state: timed logo
 * and loading steps, the animated main menu, gameplay delegated to GameEngine, and a level-select
 * grid. paint() draws overlays in a fixed order: the pause notice, the splash, the exit prompt,
 * and then the screen for the current state, with DialogBox on top. keyPressed routes each key to
 * the first of those layers that is active, or to quiz answers while a question timer runs.
 * setState rebuilds the menu's animated sprite pools when the menu is entered and frees menu
 * images when play starts. The best score is kept as decimal text in the first record of a record
 * store.
 */
package unnamed;

import game.Midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends Canvas implements Runnable {
	public MusicPlayer sound;
	private boolean paused;
	private Midlet midlet;
	public UiUtils util = UiUtils.getInstance();
	private GameEngine gameEngine;
	private Image bgImage;
	private Image wordImage;
	/**
	 * Current screen, changed through setState or set directly; both run() and paint() branch on
	 * it.
	 */
	private int state;
	private String loadingText = "\u8f7d\u5165\u4e2d\u2026";
	/**
	 * Slot of the last menu sprite handled by loadMenuSprites, starting at -1 so loading begins at
	 * slot 0; the loading bar in state 3 draws its length from this value over 11.
	 */
	private int menuIndex;
	public TileImage[] menuSprites;
	private int enemyMinX;
	private int screenTop;
	private int enemyMaxX;
	private int screenHeight;
	private TileImage enemySprite;
	/**
	 * Horizontal step for each menu enemy, indexed by that enemy's frame counter.
	 */
	private int[] enemyStepX = { -1, 0, 0, 1, 0, 0, -2, 0, 0, 2 };
	/**
	 * Vertical step for each lane, indexed by enemyLane; all values are negative, so enemies move
	 * up, and higher lanes (larger index) move faster.
	 */
	private int[] enemyStepY = { -3, -4, -6, -7 };
	private int enemyTick;
	private int enemyCount;
	/**
	 * Lane thresholds filled by setScreenSize; an enemy's lane is the first index whose threshold
	 * lies above its y.
	 */
	private int[] laneY = new int[4];
	private int[] enemyX = new int[20];
	private int[] enemyY = new int[20];
	private int[] enemyFrame = new int[20];
	private int[] enemyLane = new int[20];
	private boolean[] enemyActive = new boolean[20];
	private TileImage playerSprite;
	/**
	 * Horizontal step per frame for the menu player sprites; the frame counter is wrapped against
	 * length - 1 in updatePlayers.
	 */
	private int[] playerStepX = { -1, 0, 0, 2, 0, 0, -1, 0, 0, 1, 0, 0, -2, 0, 0, 1 };
	/**
	 * Added to y while a player sprite is rising (moves it up); playerRiseStep is added while it
	 * is not rising (moves it down).
	 */
	private int[] playerStepY = { -1, -2 };
	private int[] playerRiseStep = { 1, 1 };
	/**
	 * Tile indexes drawn while rising; runFrames supplies the tile otherwise.
	 */
	private int[] jumpFrames = { 0, 2, 1, 1, 1 };
	private int[] runFrames = { 1, 1, 1, 1 };
	private int playerSpawnMin;
	private int playerSpawnMax;
	private int playerSpawnCounter;
	private int playerCount;
	private int[] playerX = new int[4];
	private int[] playerY = new int[4];
	private boolean[] playerRising = new boolean[4];
	private int[] playerFrame = new int[4];
	private boolean[] playerActive = new boolean[4];
	private TileImage selectedSprite;
	private Image cachedImage;
	private Image overlayImage;
	private Font textFont;
	/**
	 * When false, run() stops requesting repaints; states 1 and 2 clear it after painting once.
	 */
	private boolean needsRepaint;
	/**
	 * Timestamp written by setState; the timed changes in run() and loadMenuSprites measure from
	 * it.
	 */
	private long lastStateChange;
	private long frameTime;
	public final Font menuFont;
	private String[] menuItems;
	public String gameIntro;
	private String aboutText;
	private String mainMusicPath;
	private int menuSelection;
	private boolean inHelpOrScores;
	/**
	 * Scroll position for the help and score views, moved by the up and down keys and reset to
	 * scrollMax on close.
	 */
	private int scrollY;
	private int scrollMax;
	private boolean scrollLocked;
	private int bgOffsetX;
	private int cloudFrame;
	private int cloudX;
	private int cloudOffset;
	private int titleOffset;
	/**
	 * Set when the menu arrow keys are pressed so that the matching arrow tile is highlighted;
	 * run() clears both flags after three ticks via pressTimer.
	 */
	private boolean leftPressed;
	private boolean rightPressed;
	private int pressTimer;
	private String[] scoreLabels;
	private int[] scores;
	/**
	 * One-based level number; GameEngine.levelTable and levelMusicPaths are read at selectedLevel
	 * - 1.
	 */
	public byte selectedLevel;
	private boolean running;
	private Thread gameThread;
	/**
	 * Records that music was playing when hideNotify paused the game, so the resume key starts it
	 * again.
	 */
	private boolean resumePending;
	private String recordStoreName;
	private boolean inited;
	private PromptScreen exitDialog;
	private SplashScreen splash;
	/**
	 * Highlighted level in the select grid, one-based and kept between 1 and levelUnlocked.
	 */
	private int levelSelected;
	private int levelUnlocked;
	/**
	 * Number of columns in the level grid; used for both cell layout and up/down moves.
	 */
	private static int levelColumns;
	/**
	 * Padding values passed to DialogBox.scroller.setText for the help and about pages.
	 */
	public static int[] menuPadding;

	static {
		levelColumns = 5;
		menuPadding = new int[] { 15, 40, 210, 250 };
	}

	/**
	 * Sets up dialogs and sound, enters state 4 so the menu sprite pools are seeded, then starts
	 * the loop thread; menuSprites stays null until loadResources runs.
	 */
	public GameScreen() {
		this.cachedImage = null;
		this.overlayImage = null;
		this.needsRepaint = true;
		this.gameThread = null;
		this.inited = false;
		this.exitDialog = new PromptScreen(this);
		this.splash = new SplashScreen(this, 240, 320);
		this.sound = new MusicPlayer();
		this.menuIndex = -1;
		this.menuFont = DialogBox.smallFont;
		this.menuItems = new String[] { "\u5f00\u59cb\u63a2\u9669", "\u7ee7\u7eed\u63a2\u9669",
        "\u66f4\u591a\u6e38\u620f", "\u97f3\u6548\uff1a\u5f00", "\u97f3\u6548\uff1a\u5173", "\u9ad8\u5206\u7eaa\u5f55", "\u5e2e\u52a9",
        "\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f" };
		this.gameIntro = "\u6e38\u620f\u63cf\u8ff0\uff1a|\u4f20\u8bf4\u5728\u6df1\u6d77\u4e4b\u4e2d\u9690\u85cf\u7740\u4e00\u4e2a\u5de8\u5927\u7684\u5b9d\u85cf\uff0c\u6d77\u8d3c\u4eec\u7684\u4ea1\u7075\u8a93\u6b7b\u5b88\u62a4\u7740\u8fd9\u4e9b\u4ed6\u4eec\u751f\u524d\u63a0\u593a\u6765\u7684\u8d22\u5b9d\uff0c\u4e54\u5c3c\u9700\u8981\u5728\u5192\u9669\u4e2d\u4e0d\u65ad\u7684\u5438\u6536\u548c\u5229\u7528\u5404\u79cd\u602a\u7269\u7684\u80fd\u91cf\u6765\u6253\u8d25\u8fd9\u4e2a\u5b9d\u85cf\u6700\u7ec8\u7684\u5b88\u62a4\u8005\u9ab7\u9ac5\u738b\u3002||\u6bcf\u5f53\u4e54\u5c3c\u78b0\u89e6\u5230\u654c\u4eba\u65f6\uff08BOSS\u5173\u9664\u5916\uff09\u5c31\u4f1a\u5f39\u51fa\u95ee\u9898\uff0c\u56de\u7b54\u6b63\u786e\u540e\u4e0d\u6263\u751f\u547d\u7ee7\u7eed\u6e38\u620f\uff0c\u5426\u5219\u6263\u9664\u4e00\u70b9\u751f\u547d\u3002||\u64cd\u4f5c\u65b9\u6cd5\uff1a|\u6e38\u620f\u4e2d\uff1a|\u5de6\u53f3\u79fb\u52a8\uff1a\u65b9\u5411\u952e\u5de6\u3001\u53f3\u6216\u6570\u5b57\u952e4\u548c6|\u8dd1\u52a8\uff1a\u671d\u4e00\u4e2a\u65b9\u5411\u6301\u7eed\u79fb\u52a8\u4e00\u6bb5\u65f6\u95f4\u540e\u53d8\u4e3a\u8dd1\u52a8\u72b6\u6001|\u539f\u5730\u8df3\u8dc3\uff1a\u65b9\u5411\u952e\u4e0a\u6216\u6570\u5b57\u952e2|\u5411\u5de6\u8df3\u8dc3\uff1a\u6570\u5b57\u952e1\u6216\u6309\u6570\u5b57\u952e2\u8d77\u8df3\u540e\u6309\u952e\u5411\u5de6|\u5411\u53f3\u8df3\u8dc3\uff1a\u6570\u5b57\u952e3\u6216\u6309\u6570\u5b57\u952e2\u8d77\u8df3\u540e\u6309\u952e\u5411\u53f3|\u8dd1\u52a8\u65f6\u8df3\u8dc3\u53ef\u4ee5\u8df3\u7684\u66f4\u8fdc|\u521d\u59cb\u72b6\u6001\u6309\u6570\u5b57\u952e5\u53ef\u4ee5\u5438\u53d6\u666e\u901a\u654c\u4eba\u7684\u80fd\u91cf|\u5728\u83b7\u5f97\u80fd\u91cf\u540e\u6309\u4e0b\u6570\u5b57\u952e5\u5219\u4f7f\u7528\u5f53\u524d\u83b7\u5f97\u7684\u80fd\u91cf\u653b\u51fb|\u91ca\u653e\u80fd\u91cf\uff1a\u6570\u5b57\u952e0|\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a|\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de\u6216\u8005\u8c03\u51fa\u6e38\u620f\u83dc\u5355\u3002||\u83dc\u5355\u4e2d\uff1a|\u65b9\u5411\u952e\uff1a\u63a7\u5236\u9009\u9879\u79fb\u52a8|\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a|\u53f3\u8f6f\u952e\uff1a\u53d6\u6d88||\u4f7f\u7528\u89c4\u5219\uff1a|\u5728\u666e\u901a\u5173\u627e\u5230\u672c\u5173\u7684\u5b9d\u7bb1\u5219\u8fc7\u5173\uff0c|\u5728boss\u5173\uff0c\u9700\u8981\u6253\u8d25boss\u624d\u80fd\u8fc7\u5173\u3002|\u6e38\u620f\u4e2d\u79ef\u7d2f100\u4e2a\u9c7c\u9aa8\u5934\u53ef\u6362\u53d6\u4e00\u6761\u547d|";
		this.aboutText = "\u4e1a\u52a1\u540d\u79f0:|\u667a\u529b\u5927\u5192\u9669|\u516c\u53f8\u540d\u79f0:|\u793a\u4f8b\u5de5\u4f5c\u5ba4|\u516c\u53f8\u7f51\u5740:|www.games.example|\u5ba2\u670d\u7535\u8bdd:|4000000000|13800000000|13800000001|\u5ba2\u670dE-mail:|service@games.example|\u7248\u672c\u53f7:1.0.0";
		this.mainMusicPath = "/main.mid";
		this.leftPressed = false;
		this.rightPressed = false;
		this.pressTimer = 0;
		this.scoreLabels = new String[] { "1.", "2.", "3.", "4.", "5." };
		this.scores = new int[5];
		this.recordStoreName = "RMSForTB";
		this.scrollMax = 300;
		this.textFont = DialogBox.smallFont;
		this.setFullScreenMode(true);
		this.setState(4);
		this.running = true;
		this.gameThread = new Thread(this);
		this.gameThread.start();
	}

	protected final void showNotify() {
	}

	/**
	 * Runs when the canvas is hidden, unless the splash flag is set or the game is already paused.
	 * Clearing running lets the run() loops end so the thread exits, and keyPressed later joins it
	 * and starts a new one. A running engine is put into phase 0 with its pause counter cleared.
	 * Music that was on is stopped and flagged in resumePending so it can resume.
	 */
	public final void hideNotify() {
		if (!this.splash.finished && !this.paused) {
			this.paused = true;
			this.running = false;
			if (this.gameEngine != null && this.gameEngine.isActive()) {
				this.gameEngine.pauseCounter = 0;
				this.gameEngine.setPhase(0);
			}

			if (this.sound != null && this.sound.musicEnabled) {
				this.sound.musicEnabled = false;
				this.resumePending = true;
				this.sound.stop();
			} else {
				this.resumePending = false;
			}
		}

	}

	/**
	 * Deactivates all four player sprites and restarts the spawn countdown, so the first new
	 * sprite appears after the full delay.
	 */
	public final void resetPlayers() {
		for (int i = 0; i < 4; ++i) {
			this.playerActive[i] = false;
		}

		this.playerSpawnCounter = 0;
	}

	public final void setPlayerCount(int count) {
		// Caps the target at the pool size of 4; larger requests act like 4.
		this.playerCount = count < 4 ? count : 4;
	}

	/**
	 * Draws active player sprites shifted by the given offset, skipping any that lie fully outside
	 * the 240-pixel width; for example x = -10 with a 16-pixel tile gives -10 + 16 = 6 >= 0, so it
	 * is still drawn.
	 */
	public final void drawPlayers(Graphics g, int offsetX, int offsetY) {
		for (int i = 0; i < 4; ++i) {
			int screenX = this.playerX[i] - offsetX;
			if (this.playerActive[i] && screenX < 240 && screenX + this.playerSprite.tileWidth >= 0) {
				// The tile comes from the rising or running table, indexed by the frame counter
				// modulo the table length.
				int frame = this.playerRising[i]
						? this.jumpFrames[this.playerFrame[i] % this.jumpFrames.length]
						: this.runFrames[this.playerFrame[i] % this.runFrames.length];
				this.playerSprite.drawTile(g, screenX, this.playerY[i] - offsetY, frame, false);
			}
		}

	}

	public final void setSpawnRange(int min, int max) {
		this.playerSpawnMin = min;
		this.playerSpawnMax = max;
	}

	/**
	 * Moves each active player sprite one step, bounces it between y = 20 and screenHeight - 40,
	 * and removes it once it leaves the enemy x range. Free slots are refilled on a spawn tick.
	 */
	public final void updatePlayers() {
		int firstFree = -1;
		int activeCount = 0;

		int i;
		for (i = 0; i < 4; ++i) {
			if (this.playerActive[i]) {
				++activeCount;
				this.playerX[i] += this.playerStepX[this.playerFrame[i]];
				// Two alternating step values are picked by frame parity, so the rise speed varies
				// between 1 and 2 pixels per tick.
				this.playerY[i] += this.playerRising[i] ? this.playerStepY[this.playerFrame[i] % 2]
						: this.playerRiseStep[this.playerFrame[i] % 2];
				this.playerFrame[i] = UiUtils.wrapAdd(this.playerFrame[i], 1, this.playerStepX.length - 1);
				// Direction flips at the edges: rising stops once y drops below 20, and rising
				// restarts once y passes screenHeight - 40 (280 for a 320-pixel height).
				if (this.playerRising[i]) {
					if (this.playerY[i] < 20) {
						this.playerRising[i] = false;
					}
				} else if (this.playerY[i] > this.screenHeight - 40) {
					this.playerRising[i] = true;
				}

				// The players share the enemy horizontal limits set by setEnemyRange.
				if (this.playerX[i] < this.enemyMinX || this.playerX[i] > this.enemyMaxX) {
					this.playerActive[i] = false;
				}
			} else if (firstFree == -1) {
				firstFree = i;
			}
		}

		// The counter runs 0..20, so a spawn attempt happens once every 21 calls, about two
		// seconds at the loop's 100 ms pace.
		if (this.playerSpawnCounter == 20) {
			i = 0;

			// The loop only runs while fewer sprites than playerCount are active; each new sprite
			// is placed at a random x in the spawn range and a y 40 to 60 pixels above the bottom,
			// and starts rising.
			while (activeCount < this.playerCount) {
				int slot;
				for (slot = firstFree; slot < 4; ++slot) {
					if (!this.playerActive[slot]) {
						++i;
						this.playerX[slot] = UiUtils.randomRange(this.playerSpawnMin, this.playerSpawnMax);
						this.playerY[slot] = UiUtils.randomRange(this.screenHeight - 60, this.screenHeight - 40);
						this.playerRising[slot] = true;
						this.playerFrame[slot] = 0;
						this.playerActive[slot] = true;
						break;
					}
				}

				firstFree = slot;
				// at most one new sprite per spawn tick
				if (i == 1) {
					break;
				}
			}

			this.playerSpawnCounter = 0;
		} else {
			++this.playerSpawnCounter;
		}

	}

	/**
	 * Clears every enemy slot and restarts the enemy spawn countdown.
	 */
	public final void resetEnemies() {
		for (int i = 0; i < 20; ++i) {
			this.enemyActive[i] = false;
		}

		this.enemyTick = 0;
	}

	public final void setEnemyCount(int count) {
		// Caps the target at the 20-slot pool.
		this.enemyCount = count < 20 ? count : 20;
	}

	public final void setEnemyRange(int min, int max) {
		this.enemyMinX = min;
		this.enemyMaxX = max;
	}

	/**
	 * Records the height and splits it into four lane thresholds, span * (3 - i) / 4; for a height
	 * of 320 they are 240, 160, 80 and 0. The width argument is not stored.
	 */
	public final void setScreenSize(int width, int height) {
		this.screenTop = 0;
		this.screenHeight = height;
		int span = this.screenHeight - this.screenTop;

		for (int i = 0; i < 4; ++i) {
			this.laneY[i] = span * (4 - (i + 1)) / 4;
		}

	}

	/**
	 * Draws active enemies that overlap the 240-pixel width, using each enemy's lane as the tile
	 * index.
	 */
	public final void drawEnemies(Graphics g, int offsetX, int offsetY) {
		for (int i = 0; i < 20; ++i) {
			int screenX = this.enemyX[i] - offsetX;
			if (this.enemyActive[i] && screenX < 240 && screenX + this.enemySprite.tileWidth >= 0) {
				this.enemySprite.drawTile(g, screenX, this.enemyY[i] - offsetY, this.enemyLane[i], false);
			}
		}

	}

	/**
	 * Moves each active enemy up by its lane's speed and reassigns the lane from its new y.
	 * Enemies above screenTop are freed, and free slots are refilled every sixth call.
	 */
	public final void updateEnemies() {
		int firstFree = -1;
		int activeCount = 0;

		int i;
		for (i = 0; i < 20; ++i) {
			if (this.enemyActive[i]) {
				++activeCount;
				this.enemyX[i] += this.enemyStepX[this.enemyFrame[i]];
				this.enemyY[i] += this.enemyStepY[this.enemyLane[i]];
				this.enemyFrame[i] = UiUtils.wrapAdd(this.enemyFrame[i], 1, 7);

				// Thresholds run from bottom to top, so the first one below y wins: y = 250 gets
				// lane 0 (step -3), and y = 200 gets lane 1 (step -4), because 200 is not above
				// 240 but is above 160.
				for (int lane = 0; lane < 4; ++lane) {
					if (this.enemyY[i] > this.laneY[lane]) {
						this.enemyLane[i] = lane;
						break;
					}
				}

				if (this.enemyY[i] < this.screenTop) {
					this.enemyActive[i] = false;
				}
			} else if (firstFree == -1) {
				firstFree = i;
			}
		}

		// The tick runs 0..5, so spawning happens once every six calls; new enemies start in lane
		// 0 within 40 pixels of the bottom.
		if (this.enemyTick == 5) {
			i = 0;

			while (activeCount < this.enemyCount) {
				int slot;
				for (slot = firstFree; slot < 20; ++slot) {
					if (!this.enemyActive[slot]) {
						++activeCount;
						++i;
						this.enemyX[slot] = UiUtils.randomRange(this.enemyMinX, this.enemyMaxX);
						this.enemyY[slot] = UiUtils.randomRange(this.screenHeight - 40, this.screenHeight);
						this.enemyFrame[slot] = 0;
						this.enemyLane[slot] = 0;
						this.enemyActive[slot] = true;
						break;
					}
				}

				firstFree = slot;
				// at most two new sprites per spawn tick
				if (i == 2) {
					break;
				}
			}

			this.enemyTick = 0;
		} else {
			++this.enemyTick;
		}

	}

	/**
	 * Paints one layer chosen by priority: the pause notice, then the splash, then the exit
	 * prompt, then the current state's screen with any DialogBox on top. The clip is reset to the
	 * full 240x320 screen first.
	 */
	protected final void paint(Graphics g) {
		g.setFont(DialogBox.smallFont);
		g.setClip(0, 0, 240, 320);
		if (this.paused) {
			g.setFont(DialogBox.smallFont);
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(15790320);
			String[] lines = UiUtils.wrapTextDelimited(
					"\u6e38\u620f\u6682\u505c\n\u6309\u5de6\u8f6f\u952e\u8fd4\u56de\n\n\u82e5\u60a8\u5728\u6253\u7535\u8bdd,\u5728\u6302\u65ad\u7535\u8bdd\u540e\u8fd4\u56de\u6e38\u620f\n",
					DialogBox.smallFont, '\n', 240);

			// Lines are 22 pixels apart and centred as a block; for four lines the first is drawn
			// at y = (320 - 88) / 2 = 116.
			for (int i = 0; i < lines.length; ++i) {
				g.drawString(lines[i], 120, (320 - lines.length * 22) / 2 + i * 22, Graphics.TOP | Graphics.HCENTER);
			}
		} else if (this.splash.finished) {
			this.splash.paint(g);
		} else if (this.exitDialog.active) {
			PromptScreen dialog = this.exitDialog;
			switch (dialog.state) {
			case 0:
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				g.setColor(16777215);
				g.drawString("\u786e\u8ba4\u9000\u51fa\u4e48\uff1f", 120, 160, Graphics.TOP | Graphics.HCENTER);
				g.drawString("\u786e\u8ba4", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("\u53d6\u6d88", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case 1:
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				g.drawImage(dialog.image, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
				g.setColor(16777215);
				g.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", 120, 130, Graphics.TOP | Graphics.HCENTER);
				g.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", 120, 160, Graphics.TOP | Graphics.HCENTER);
				g.drawString("wap.portal.example", 120, 190, Graphics.TOP | Graphics.HCENTER);
				g.drawString("\u786e\u8ba4", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("\u9000\u51fa", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
			}
		} else {
			// Chooses the backdrop: black for state 6, white for states 1 and 2, and
			// UiUtils.drawBackground for all other states.
			if (this.state == 6) {
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				g.drawImage(null, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
			} else if (this.state != 1 && this.state != 2) {
				UiUtils.drawBackground(g);
			} else {
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, 240, 320);
			}

			switch (this.state) {
			case 1: {
				TileImage logo = null;
				logo.drawTile(g, (240 - logo.tileWidth) / 2, (320 - logo.tileHeight) / 2, 0, false);
				this.needsRepaint = false;
				break;
			}
			case 2:
				g.drawImage(null, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
				this.needsRepaint = false;
				break;
			case 3:
				// Loading bar: a 100x10 outline whose fill is 100 * menuIndex / 11 - 1 pixels
				// wide, so menuIndex 10 fills 89 pixels.
				g.drawString(this.loadingText, 70, 155 - DialogBox.ascentOffset, Graphics.TOP | Graphics.LEFT);
				g.setColor(255, 0, 0);
				g.drawRect(70, 155, 100, 10);
				g.setColor(255, 255, 0);
				g.fillRect(71, 156, 100 * this.menuIndex / 11 - 1, 9);
				break;
			case 4: {
				// The help, about and score views draw over the menu scene; selections 5 and 6
				// take their heading from menuItems[menuSelection + 1] because of the extra sound
				// entry.
				if (this.inHelpOrScores) {
					this.drawMainMenu(g);
					switch (this.menuSelection) {
					case 4:
						UiUtils.drawPatternBackground(g, 0, 0, 240, 320);
						this.drawHighScores(g);
						break;
					case 5:
					case 6: {
						UiUtils.drawPatternBackground(g, 0, 0, 240, 320);
						UiUtils.drawCenteredText(this.menuItems[this.menuSelection + 1], g, 60, 10, 120, 30, 16776960, this.menuFont);
						// The scroller is painted and then advanced on each paint call.
						DialogBox.scroller.paint(g);
						DialogBox.scroller.update();
						break;
					}
					default:
						break;
					}
				} else {
					this.drawMainMenu(g);
					int itemIndex;
					// the sound item shows "on" or "off" depending on the current setting
					if (this.menuSelection == 3) {
						// menuItems holds nine labels for eight selections because entries 3 and 4
						// are both sound labels; for example, selection 4 shows menuItems[5] and
						// selection 7 shows menuItems[8].
						itemIndex = this.menuSelection + (this.sound.musicEnabled ? 0 : 1);
					} else if (this.menuSelection > 3) {
						itemIndex = this.menuSelection + 1;
					} else {
						itemIndex = this.menuSelection;
					}

					// Selection 2 is drawn in a different text colour from the others.
					if (this.menuSelection == 2) {
						UiUtils.drawCenteredText(this.menuItems[itemIndex], g, 60, 247, 120, 30, 16729088, this.menuFont);
					} else {
						UiUtils.drawCenteredText(this.menuItems[itemIndex], g, 60, 247, 120, 30, 16776960, this.menuFont);
					}

					// Arrow tiles 0 and 1 are drawn normally, and tiles 2 and 3 are drawn while
					// leftPressed or rightPressed is set; both arrows are vertically centred in
					// the 30-pixel label box at y = 247.
					int arrowY = 247 + (30 - this.menuSprites[9].tileHeight) / 2;
					this.menuSprites[9].drawTile(g, 60, arrowY, this.leftPressed ? 2 : 0, false);
					this.menuSprites[9].drawTile(g,
							180 - this.menuSprites[9].tileWidth, arrowY, this.rightPressed ? 3 : 1, false);
				}
				break;
			}
			case 5:
				try {
					this.gameEngine.draw(g);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 7: {
				this.drawMainMenu(g);
				UiUtils.drawPatternBackground(g, 0, 0, 240, 320);
				// Grid left edge: (240 - 5 * 40) >> 1 = 20, which centres five 40-pixel columns.
				int left = 240 - levelColumns * 40 >> 1;
				g.setColor(0xFF00);
				g.setFont(DialogBox.largeFont);
				g.drawString("\u9009\u62e9\u5173\u5361", 120, 115 - DialogBox.ascentOffset - 10, Graphics.TOP | Graphics.HCENTER);

				for (int level = 0; level < 15; ++level) {
					// Colour rule: the selected level is red, unlocked levels are white, and
					// locked levels are grey; the comparison uses level == levelSelected - 1
					// because level here is zero-based.
					if (level == this.levelSelected - 1) {
						g.setColor(16711680);
					} else if (level < this.levelUnlocked) {
						g.setColor(16777215);
					} else {
						g.setColor(8947848);
					}

					// Each number is drawn twice, one pixel apart, to thicken it. Zero-based level
					// 7 lands at column 2, row 1: x = 20 + 80 = 100 and y = 115 + 30 = 145.
					g.drawString("" + (level + 1),
							left + level % levelColumns * 40, 115 + level / levelColumns * 30, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + (level + 1),
							left + level % levelColumns * 40 + 1, 115 + level / levelColumns * 30, Graphics.TOP | Graphics.LEFT);
				}
			}
			}

			// The shared dialog is painted last so that it covers whatever the state drew.
			if (DialogBox.instance.visible) {
				DialogBox.instance.paint(g);
			}
		}

	}

	/**
	 * Drops the cached image reference and asks the VM to collect garbage; called before leaving
	 * the loading states.
	 */
	private void releaseImages() {
		this.cachedImage = null;
		System.gc();
	}

	/**
	 * Leaves the help or score view and puts scrolling back at its maximum so the next view opens
	 * at the same position.
	 */
	private void closeHelpOrScores() {
		this.inHelpOrScores = false;
		this.scrollY = this.scrollMax;
		this.scrollLocked = false;
	}

	/**
	 * Draws the heading and then five score rows 20 pixels apart starting at y = 110; each value
	 * is drawn through UiUtils.drawNumber next to its label.
	 */
	private void drawHighScores(Graphics g) {
		g.setClip(0, 0, 240, 320);
		int y = 110;
		g.setColor(16776960);
		g.setFont(DialogBox.largeFont);
		g.drawString("\u9ad8\u5206\u8bb0\u5f55", 120, 60, Graphics.TOP | Graphics.HCENTER);
		g.setFont(DialogBox.smallFont);

		for (int i = 0; i < 5; ++i) {
			g.drawString(this.scoreLabels[i], 70, y, Graphics.TOP | Graphics.LEFT);
			this.util.drawNumber(g, 105, y + 4, this.scores[i], 0);
			y += 20;
		}

	}

	/**
	 * Draws the menu scene back to front: the background and title images (loaded on first use and
	 * reloaded after setState(5) clears them), the enemy and player pools, two side sprites
	 * standing on the ground, and ground tiles repeated across the width. Needs menuSprites 0, 3
	 * and 6 to be loaded.
	 */
	private void drawMainMenu(Graphics g) {
		int groundY = 320 - this.menuSprites[0].height;
		if (this.bgImage == null) {
			this.bgImage = UiUtils.loadImage("/main.png");
		}

		if (this.wordImage == null) {
			this.wordImage = UiUtils.loadImage("/word.png");
		}

		g.drawImage(this.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.wordImage, 120, 30, Graphics.TOP | Graphics.HCENTER);
		this.drawEnemies(g, 0, 0);
		this.drawPlayers(g, 0, 0);
		this.menuSprites[6].drawTile(g, 0, groundY - this.menuSprites[6].height, 0, false);
		this.menuSprites[3].drawTile(g, 240 - this.menuSprites[3].width, groundY - this.menuSprites[3].height, 0, false);

		for (int x = 0; x < 240; x += this.menuSprites[0].width) {
			this.menuSprites[0].drawTile(g, x, groundY, 0, false);
		}

	}

	/**
	 * Loads menu sprites incrementally, continuing after the last slot recorded in menuIndex, and
	 * bumps the splash load counter once per slot visited. Slots 0-6 come from pak1 as resources
	 * index + 19, and slots 9 and 10 come from pak3 as resources index - 3. It can return early so
	 * that loading is spread over several frames.
	 */
	private void loadMenuSprites() {
		int index = this.menuIndex + 1;
		int step = 0;

		while (index < 11) {
			this.bumpLoadCounter();
			if (this.menuSprites[index] == null) {
				if (index < 7) {
					this.menuSprites[index] = new TileImage(this.util, this.util.pak1Path, index + 19);
				} else if (index == 7 || index == 8) {
					// slots 7 and 8 stay empty and do not advance the loading index
					++index;
					++step;
					continue;
				} else {
					this.menuSprites[index] = new TileImage(this.util, this.util.pak3Path, index - 7 + 4);
				}

				// Slot 10 is constructed and then left null, yet menuIndex still reaches 10, which
				// is the value run() waits for in state 3.
				if (index == 10) {
					this.menuSprites[index] = null;
				}
			}

			this.menuIndex = index;
			// In state 2, once two seconds have passed since setState, loading hands over to state
			// 3 so the remaining slots are loaded under the progress bar.
			if (this.state == 2 && System.currentTimeMillis() - this.lastStateChange > 2000L) {
				this.releaseImages();
				this.setState(3);
				return;
			}

			// In state 3, each call handles at most two slot steps so the bar can repaint between
			// them; starting after slot 6, slots 7 and 8 use up both steps, slot 9 loads, and the
			// call returns.
			if (this.state == 3 && step == 2) {
				return;
			}

			++index;
			++step;
		}

	}

	/**
	 * Returns the stored best score parsed from record 1 as decimal text. It returns 0 when the
	 * store is empty, the record is null, or any step throws. The store is created if it does not
	 * exist and is closed in the finally block.
	 */
	private long readHighScore() {
		RecordStore store = null;
		long value = 0L;

		try {
			store = RecordStore.openRecordStore(this.recordStoreName, true);
			if (store.getNumRecords() == 0) {
				return 0L;
			}

			byte[] record = store.getRecord(1);
			if (record == null) {
				return 0L;
			}

			value = Long.parseLong(new String(record));
		} catch (Exception e) {
			e.printStackTrace();
			return 0L;
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return value;
	}

	/**
	 * Game loop. Each pass updates whichever layer is active, repaints if needed, and sleeps the
	 * rest of a 100 ms frame; for example, 30 ms of work gives a 70 ms sleep. The outer loop
	 * catches failures from a pass, repaints, waits one second and resumes, until running is
	 * cleared.
	 */
	public final void run() {
		try {
			while (this.running) {
				try {
					while (this.running) {
						long frameStart = System.currentTimeMillis();
						if (!this.paused) {
							if (this.splash.finished) {
								this.splash.update();
							} else if (this.exitDialog.active) {
								this.sound.updateMusic(this.currentMusicPath());
							} else {
								// While a question timer is on, only the timer advances, and only
								// while no dialog is open; a timeout is passed to the engine.
								// State updates and music updates are skipped meanwhile.
								if (GameEngine.state.timerEnabled) {
									if (!DialogBox.instance.visible) {
										GameTimer.tick();
										if (GameTimer.checkTimeout()) {
											this.gameEngine.onTimeout();
										}
									}
								} else {
									switch (this.state) {
									case 1:
										// State 1 shows for one second, then moves to state 2.
										if (frameStart - this.lastStateChange > 1000L) {
											this.selectedSprite = null;
											this.setState(2);
										}
										break;
									case 2:
										// State 2 starts loading sprites after 300 ms and moves to
										// the menu after two seconds.
										if (frameStart - this.lastStateChange > 300L) {
											this.loadMenuSprites();
										}

										if (frameStart - this.lastStateChange > 2000L) {
											this.releaseImages();
											this.setState(4);
										}
										break;
									case 3:
										this.loadMenuSprites();
										// State 3 keeps loading until slot 10 has been reached,
										// then opens the menu.
										if (this.menuIndex == 10) {
											this.releaseImages();
											this.setState(4);
										}

										this.needsRepaint = true;
										break;
									case 4:
										// In the help and score views the text scrolls up two
										// pixels a tick; otherwise the menu background counters
										// advance and the arrow highlight is cleared after three
										// ticks.
										if (this.inHelpOrScores) {
											this.scrollY -= 2;
										} else {
											this.bgOffsetX = UiUtils.wrapAdd(this.bgOffsetX, 2, 240);
											this.cloudFrame = UiUtils.wrapAdd(this.cloudFrame, 1, 2);
											this.cloudX = UiUtils.wrapAdd(this.cloudX, 2, 240);
											this.cloudOffset = UiUtils.wrapAdd(this.cloudOffset, 1, 1);
											if (this.leftPressed || this.rightPressed) {
												++this.pressTimer;
												if (this.pressTimer == 3) {
													this.leftPressed = false;
													this.rightPressed = false;
													this.pressTimer = 0;
												}
											}
										}

										this.updateEnemies();
										this.updatePlayers();
										break;
									case 5:
										try {
											this.gameEngine.update();
										} catch (Exception e) {
											e.printStackTrace();
										}
										break;
									case 6:
										this.loadMenuSprites();
									}

									// Music is updated every pass with the path for the current
									// state, and an empty path when nothing should play.
									this.sound.updateMusic(this.currentMusicPath());
								}
							}
						}

						if (this.needsRepaint) {
							this.repaint();
						}

						this.frameTime = System.currentTimeMillis() - frameStart;
						if (this.frameTime < 100L) {
							Thread.sleep(100L - this.frameTime);
						}
					}
				} catch (Exception e) {
					this.repaint();
					Thread.sleep(1000L);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the MIDlet for later platform requests and exit, and shows this canvas on its display.
	 */
	public final void display(Midlet midlet) {
		this.midlet = midlet;
		Display display = Display.getDisplay(midlet);
		display.setCurrent(this);
	}

	public final void toggleSound() {
		this.sound.musicEnabled = !this.sound.musicEnabled;
	}

	// maps the numeric keys 2/4/5/6/8 to the direction and fire codes
	private static int mapKey(int keyCode) {
		// Other codes, including the negative codes tested elsewhere in this class, are returned
		// unchanged, so the number keys and those codes produce the same values.
		switch (keyCode) {
		case -10:
			keyCode = 0;
			break;
		case Canvas.KEY_NUM2:
			keyCode = -1;
			break;
		case Canvas.KEY_NUM4:
			keyCode = -3;
			break;
		case Canvas.KEY_NUM5:
			keyCode = -5;
			break;
		case Canvas.KEY_NUM6:
			keyCode = -4;
			break;
		case Canvas.KEY_NUM8:
			keyCode = -2;
			break;
		}

		return keyCode;
	}

	/**
	 * Routes a key to the first active layer: pause, splash, exit prompt, DialogBox, quiz answers,
	 * then the current state. Only one layer handles each press.
	 */
	public final void keyPressed(int keyCode) {
		int rawKey = keyCode;
		int key = mapKey(keyCode);
		// While paused, only key -6 resumes; any other key is ignored.
		if (this.paused) {
			if (key == -6) {
				// hideNotify ended the game loop: wait for it to stop, then start it again
				try {
					this.gameThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				this.running = true;
				this.gameThread = new Thread(this);
				this.gameThread.start();
				if (this.resumePending) {
					this.sound.musicEnabled = true;
					System.out.println(this.sound.currentTrack);
					this.sound.play(this.sound.currentTrack, "audio/midi");
					this.resumePending = false;
				}

				this.paused = false;
			}
		} else if (this.splash.finished) {
			SplashScreen.handleKey(key);
		} else {
			if (this.exitDialog.active) {
				PromptScreen dialog = this.exitDialog;
				// Prompt state 0: -7 closes the prompt and drops its image, and -6 loads the
				// closing image and advances to prompt state 1. In prompt state 1, -7 exits and -6
				// opens the external page and then exits.
				switch (dialog.state) {
				case 0:
					switch (key) {
					case -7:
						dialog.active = false;
						dialog.image = null;
						break;
					case -6:
						dialog.image = UiUtils.loadImage("/logo/last.png");
						dialog.state = 1;
					}
					break;
				case 1:
					switch (key) {
					case -7:
						dialog.owner.exitApp();
						break;
					case -6:
						dialog.owner.openMoreGames(true);
					}
					break;
				default:
					return;
				}
			} else if (DialogBox.instance.visible) {
				DialogBox.instance.handleKey(key);
			} else {
				GameState gameState = GameEngine.state;
				// While a question timer runs, the unmapped code is used, so keys 1-4 choose an
				// answer even though mapKey would have changed key 2.
				if (gameState.timerEnabled) {
					// answers are picked with the raw number keys 1-4
					switch (rawKey) {
					case -7:
					case -6:
					case -5:
					case -4:
					default:
						break;
					case Canvas.KEY_NUM1:
						gameState.chosenAnswer = 1;
						gameState.checkAnswer(gameState.chosenAnswer);
						break;
					case Canvas.KEY_NUM2:
						gameState.chosenAnswer = 2;
						gameState.checkAnswer(gameState.chosenAnswer);
						break;
					case Canvas.KEY_NUM3:
						gameState.chosenAnswer = 3;
						gameState.checkAnswer(gameState.chosenAnswer);
						break;
					case Canvas.KEY_NUM4:
						gameState.chosenAnswer = 4;
						gameState.checkAnswer(gameState.chosenAnswer);
					}
				} else {
					switch (this.state) {
					case 1:
					case 2:
						break;
					case 4:
						switch (key) {
						case -7:
							if (this.inHelpOrScores) {
								this.closeHelpOrScores();
							}
							break;
						// Keys -5 and -6 confirm the highlighted item, or close the help or score
						// view if one is open.
						case -5:
						case -6:
							if (this.inHelpOrScores) {
								this.closeHelpOrScores();
							} else {
								switch (this.menuSelection) {
								case 0:
									// New game: resets the engine, starts level 1 with 5 lives and
									// cleared counters, switches to play, and loads the stored
									// best score into DialogBox.
									this.selectedLevel = 1;
									this.gameEngine.reset();
									this.gameEngine.levelType = GameEngine.levelTable[this.selectedLevel - 1];
									this.gameEngine.lives = 5;
									this.gameEngine.score = 0;
									this.gameEngine.timer = 0;
									this.gameEngine.bonus = 0;
									this.gameEngine.combo = 0;
									this.gameEngine.kills = 0;
									this.gameEngine.hits = 0;
									this.gameEngine.start(this.util.pak2Path, this.selectedLevel, false);
									this.setState(5);
									DialogBox.highScore = this.readHighScore();
									break;
								case 1:
									// Continue: the number of unlocked levels is the saved mission
									// count plus one, capped at 15. With one or fewer a message is
									// shown instead; otherwise the grid opens with the highest
									// unlocked level selected. Assigning state directly skips
									// setState's resets.
									this.levelUnlocked = ScoreStore.loadMission() + 1;
									if (this.levelUnlocked > 15) {
										this.levelUnlocked = 15;
									}

									this.levelSelected = this.levelUnlocked;
									if (this.levelUnlocked <= 1) {
										DialogBox.instance.showText(
												"\u60a8\u8fd8\u6ca1\u6709\u5b58\u6863\uff0c\u4e0d\u80fd\u201c\u7ee7\u7eed\u6e38\u620f\u201d\uff01");
										break;
									}

									this.state = 7;
									DialogBox.highScore = this.readHighScore();
									break;
								case 2:
									// Shows a confirmation message; the listener receives this
									// screen for its follow-up action.
									BackKeyListener action = new BackKeyListener(this);
									DialogBox.instance.showMessage(
											"\u8bbf\u95ee\u201c\u66f4\u591a\u6e38\u620f\u201d\uff0c\u4f1a\u9000\u51fa\u7a0b\u5e8f\uff0c|\u662f\u5426\u7ee7\u7eed\uff1f",
											1, action);
									break;
								case 3:
									this.toggleSound();
									break;
								case 4:
									this.scores = ScoreStore.loadScores();
									this.inHelpOrScores = true;
									break;
								case 5:
									DialogBox.scroller.setText(this.gameIntro, menuPadding, true);
									this.inHelpOrScores = true;
									break;
								case 6:
									DialogBox.scroller.setText(this.aboutText, menuPadding, true);
									this.inHelpOrScores = true;
									break;
								case 7:
									// Exit: frees the menu images and raises the exit prompt,
									// which then takes over painting and keys.
									this.bgImage = null;
									this.wordImage = null;
									this.exitDialog.active = true;
								}
							}
							break;
						case -4:
							if (!this.inHelpOrScores) {
								// Left and right step the selection through the menu items,
								// wrapped by UiUtils with limit 7, and light the matching arrow.
								this.menuSelection = UiUtils.wrapAdd(this.menuSelection, 1, 7);
								this.rightPressed = true;
							}
							break;
						case -3:
							if (!this.inHelpOrScores) {
								this.menuSelection = UiUtils.wrapDecrement(this.menuSelection, 1, 7);
								this.leftPressed = true;
							}
							break;
						case -2:
							if (this.inHelpOrScores) {
								// Up and down move the help or score scroll by a full 320-pixel
								// screen, and scrolling back is capped at scrollMax.
								this.scrollY -= 320;
							}
							break;
						case -1:
							if (this.inHelpOrScores) {
								this.scrollY += 320;
								if (this.scrollY > this.scrollMax) {
									this.scrollY = this.scrollMax;
								}
							}
						}
						break;
					case 5:
						this.gameEngine.handleKey(key);
						break;
					case 6:
						if (key == -6) {
							this.setState(4);
							this.overlayImage = null;
						} else if (key == -7) {
							this.setState(4);
							this.overlayImage = null;
						}
						break;
					case 7:
						// Level grid: -7 returns to the menu, the arrows move within
						// 1..levelUnlocked, and -5 or -6 starts the chosen level.
						if (key == -7) {
							this.state = 4;
						} else if (key != -6 && key != -5) {
							if (key == -3) {
								if (this.levelSelected > 1) {
									--this.levelSelected;
								}
							} else if (key == -4) {
								if (this.levelSelected < this.levelUnlocked) {
									++this.levelSelected;
								}
							} else if (key == -2) {
								// A vertical move jumps a whole row of five and is refused if it
								// would leave the range; with levelSelected 7 and levelUnlocked
								// 12, key -2 moves to 12 and key -1 moves to 2.
								if (this.levelSelected + levelColumns <= this.levelUnlocked) {
									this.levelSelected += levelColumns;
								}
							} else if (key == -1) {
								if (this.levelSelected - levelColumns >= 1) {
									this.levelSelected -= levelColumns;
								}
							}
						} else {
							// Starts the selected level with 5 lives and zeroed counters, and
							// clears the engine's intro and win flags before switching to play.
							this.selectedLevel = (byte) this.levelSelected;
							this.gameEngine.lives = 5;
							this.gameEngine.levelType = GameEngine.levelTable[this.selectedLevel - 1];
							this.gameEngine.kills = 0;
							this.gameEngine.hits = 0;
							this.gameEngine.score = 0;
							this.gameEngine.timer = 0;
							this.gameEngine.bonus = 0;
							this.gameEngine.combo = 0;
							this.gameEngine.start(this.util.pak2Path, this.selectedLevel, false);
							this.gameEngine.introDone = false;
							this.gameEngine.won = false;
							this.setState(5);
						}
					}
				}
			}
		}

	}

	/**
	 * Stores DialogBox.highScore as decimal text in record 1, adding the record if the store is
	 * empty and overwriting it otherwise; errors are printed and not passed on.
	 */
	public final void saveHighScore() {
		String text = DialogBox.highScore + "";
		byte[] bytes = text.getBytes();
		RecordStore store = null;

		try {
			store = RecordStore.openRecordStore(this.recordStoreName, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(bytes, 0, bytes.length);
			} else {
				store.setRecord(1, bytes, 0, bytes.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Repeats are passed on only during play, and never while paused, so holding a key in the
	 * menus does not keep moving the selection.
	 */
	protected final void keyRepeated(int keyCode) {
		if (!this.paused) {
			switch (this.state) {
			case 5:
				int key = mapKey(keyCode);
				this.gameEngine.handleKey(key);
			}
		}

	}

	/**
	 * Only gameplay reacts to key releases; the engine is told that no key is held.
	 */
	public final void keyReleased(int keyCode) {
		switch (this.state) {
		case 1:
		case 2:
		case 4:
		default:
			break;
		case 5:
			this.gameEngine.releaseKey();
			break;
		}

	}

	/**
	 * Switches state and stamps the time of the change. Entering the menu resets its animation and
	 * seeds 5 enemies and 2 players across the 240x320 screen. Entering play frees menu sprites
	 * 7-10 and both menu images, and sets menuIndex to 5 so that a later loadMenuSprites call
	 * resumes from slot 6.
	 */
	public final void setState(int newState) {
		if (newState == 4) {
			this.closeHelpOrScores();
			this.bgOffsetX = 0;
			this.cloudFrame = 0;
			this.cloudX = -40;
			this.cloudOffset = 0;
			this.titleOffset = 0;
			this.resetEnemies();
			this.setEnemyCount(5);
			this.setEnemyRange(0, 240);
			this.setScreenSize(0, 320);
			this.resetPlayers();
			this.setSpawnRange(0, 240);
			this.setPlayerCount(2);
		}

		if (newState == 5) {
			this.menuSprites[7] = null;
			this.menuSprites[8] = null;
			this.menuSprites[9] = null;
			this.menuSprites[10] = null;
			this.bgImage = null;
			this.wordImage = null;
			this.menuIndex = 5;
			System.gc();
		}

		this.state = newState;
		this.lastStateChange = System.currentTimeMillis();
		this.needsRepaint = true;
	}

	/**
	 * Enabling sound plays a short confirmation clip before the flag is set; disabling only clears
	 * the flag.
	 */
	public final void setSoundEnabled(boolean enabled) {
		if (enabled) {
			this.sound.play("/logo/sound1.mp3", "audio/mpeg", 1);
		}

		this.sound.musicEnabled = enabled;
	}

	/**
	 * Picks the track for the current screen: the level's track during play unless the engine is
	 * silent, and the main theme on the menu when the exit prompt is closed. In every other case,
	 * including sound being off, it returns an empty path.
	 */
	private String currentMusicPath() {
		String path = "";
		if (!this.sound.musicEnabled) {
			path = "";
		} else {
			if (this.state == 5 && !this.gameEngine.isSilent) {
				path = this.gameEngine.levelMusicPaths[this.selectedLevel - 1];
			} else if (this.state == 4 && !this.exitDialog.active) {
				path = this.mainMusicPath;
			}
		}

		return path;
	}

	/**
	 * Builds the engine, the sprite array, the enemy and player sprites and the first menu
	 * sprites, in that order, bumping the splash load counter between steps. It then creates the
	 * shared GameState, starts the menu music if enabled, and marks the splash as loaded.
	 */
	public final void loadResources() {
		this.bumpLoadCounter();
		this.gameEngine = new GameEngine(this);
		this.bumpLoadCounter();
		this.menuSprites = new TileImage[11];
		this.bumpLoadCounter();
		this.enemySprite = new TileImage(this.util, this.util.pak3Path, 10);
		this.bumpLoadCounter();
		this.playerSprite = new TileImage(this.util, this.util.pak3Path, 14);
		this.bumpLoadCounter();
		this.loadMenuSprites();
		// GameState is static on GameEngine, and the key and loop code reads it on every pass, so
		// it must exist before the splash hands control over.
		GameEngine.state = new GameState(this);
		if (this.sound.musicEnabled) {
			this.sound.play(this.mainMusicPath, "audio/midi");
		}

		this.splash.loaded = true;
		this.bumpLoadCounter();
	}

	private void bumpLoadCounter() {
		this.splash.loadCount++;
	}

	/**
	 * Asks the platform to open the games page; the finally block exits the application whether or
	 * not the request succeeds.
	 */
	public final void openMoreGames(boolean exitAfterOpen) {
		try {
			this.midlet.platformRequest("http://games.portal.example/gamecms/go/jpgd");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.exitApp();
		}
	}

	/**
	 * Ends the loop, stops music if it is on, and then destroys and releases the MIDlet.
	 */
	public final void exitApp() {
		this.running = false;
		if (this.sound.musicEnabled) {
			this.sound.stop();
		}
		this.midlet.destroyApp(false);
		this.midlet.notifyDestroyed();
	}
}
