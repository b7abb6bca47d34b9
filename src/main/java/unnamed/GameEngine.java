/*
 * Runs one level of a side-scrolling platformer on a grid of 16-pixel cells. start() loads the map
 * and takes the enemies and the start point out of it. update() then steps the player, the enemies
 * and the shot each frame and checks what the player touches, and draw() paints the visible slice
 * and the HUD. Touching an enemy opens a quiz question through the shared static GameState, and
 * reset() settles it afterwards. Losing the last life or clearing level 15 goes through endGame,
 * which records the score and returns to the menu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*
The game itself: a level read from /2.pak (two leading bytes are its columns and rows, then one byte a cell),
乔尼 walking, running and jumping through it, enemies that open quiz questions, energy to absorb and fire,
fish bones, the chest, and the boss 骷髅王 on the levels that levelTable marks.
*/
public final class GameEngine {
	/**
	 * Shared quiz state: the question list, the picked question, the shuffled order of choices and
	 * whether the last answer was right. openQuestion, reset, onTimeout and drawQuestion all read
	 * it.
	 */
	public static GameState state;
	// 1 marks a boss level
	public static int[] levelTable = { 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
	private static GameEngine current;
	public String[] levelMusicPaths = new String[15];
	/**
	 * update copies this from levelTable for the next level; 1 makes touching an enemy cost a life
	 * instead of opening a question.
	 */
	public int levelType;
	public int lives;
	public int score;
	public int timer;
	/**
	 * Fish bones collected; each time it reaches 100 it turns into a life and starts again at 0.
	 */
	public int bonus;
	/**
	 * Right answers in a row; the nth adds 100 times n points, and loseLife sets it back to 0.
	 */
	public int combo;
	public int kills;
	public int hits;
	public boolean introDone;
	public boolean won;
	public boolean isSilent;
	public boolean inputLocked;
	public boolean animating;
	/**
	 * Frames waited during the intro or after a clear; update moves on when it reaches 15.
	 */
	public int pauseCounter;
	private GameScreen screen;
	private boolean paused;
	private TileImage blockTile;
	private TileImage boneTile;
	private TileImage chestTile;
	private TileImage playerTile;
	private TileImage enemyTile;
	private TileImage bossTile;
	private TileImage energyTile;
	private String pak;
	int level;
	private int columns;
	private int rows;
	private byte[] map;
	/**
	 * Top-left pixel of the player's 16x16 box; cell column is px >> 4.
	 */
	int px;
	int py;
	/**
	 * Vertical speed in pixels per frame, negative going up.
	 */
	private int vy;
	private boolean onGround;
	private int facing;
	/**
	 * -1, 0 or 1 while a direction key is held on the ground.
	 */
	private int moveDir;
	/**
	 * Frames walked on the ground without a change of direction; speed() reads it.
	 */
	private int walkCount;
	private int jumpDir;
	private int jumpSpeed;
	/**
	 * Value of timer until which enemy touches are ignored.
	 */
	private int hurtUntil;
	boolean energy;
	private int shotX;
	private int shotY;
	/**
	 * 0 means no shot in flight, otherwise the direction it travels.
	 */
	private int shotDir;
	private int enemyCount;
	int[] enemyX = new int[32];
	int[] enemyY = new int[32];
	private int[] enemyDir = new int[32];
	boolean[] enemyAlive = new boolean[32];
	/**
	 * Stays -1 on a map with no boss cell, so no enemy index ever matches it.
	 */
	int bossIndex;
	int bossHp;
	/**
	 * Enemy whose question is open, or -1 when none is; reset() reads it.
	 */
	private int quizEnemy;

	public GameEngine(GameScreen screen) {
		// The last engine built replaces any earlier one as the one currentEngine() returns.
		GameEngine.current = this;
		this.screen = screen;
		this.quizEnemy = -1;
		UiUtils util = screen.util;
		this.blockTile = new TileImage(util, util.pak1Path, 1);
		this.boneTile = new TileImage(util, util.pak1Path, 2);
		this.chestTile = new TileImage(util, util.pak1Path, 3);
		this.playerTile = new TileImage(util, util.pak3Path, 15);
		this.enemyTile = new TileImage(util, util.pak3Path, 16);
		this.bossTile = new TileImage(util, util.pak3Path, 17);
		this.energyTile = new TileImage(util, util.pak3Path, 18);
		for (int i = 0; i < 15; ++i) {
			// Boss levels get their own track, every other level the normal one.
			this.levelMusicPaths[i] = levelTable[i] == 1 ? "/boss.mid" : "/game.mid";
		}
	}

	public static GameEngine currentEngine() {
		return current;
	}

	MusicPlayer getMusic() {
		return this.screen.sound;
	}

	void setPaused(boolean paused) {
		this.paused = paused;
	}

	// 0 is the menu: the best score is kept, and the menu loads its art again (state 3) before it shows
	void setState(int state) {
		if (state == 0) {
			if (this.score > DialogBox.highScore) {
				DialogBox.highScore = this.score;
				this.screen.saveHighScore();
			}
			// Only state 0 is handled; any other value does nothing.
			this.screen.setState(3);
		}
	}

	public final void start(String pak, int level, boolean silent) {
		byte[] data = this.screen.util.readPackEntry(pak, level);
		this.pak = pak;
		this.level = level;
		this.isSilent = silent;
		// Header bytes are read unsigned, so a size byte above 127 still gives a positive count; a
		// 40 by 20 map copies 800 cell bytes from offset 2.
		this.columns = UiUtils.unsignedByte(data[0]);
		this.rows = UiUtils.unsignedByte(data[1]);
		this.map = new byte[this.columns * this.rows];
		System.arraycopy(data, 2, this.map, 0, this.map.length);
		this.enemyCount = 0;
		this.bossIndex = -1;
		for (int i = 0; i < this.map.length; ++i) {
			// Cell index to pixels: with 40 columns, index 85 is column 5, row 2, so x = 80 and y
			// = 32.
			int x = i % this.columns << 4;
			int y = i / this.columns << 4;
			switch (this.map[i]) {
			// No break here on purpose: a boss cell also runs the enemy setup of case 3, and
			// bossIndex is the slot that setup fills next.
			case 4:
				// the boss stands two cells high on his cell
				this.bossIndex = this.enemyCount;
				this.bossHp = 3;
				y -= 16;
			case 3:
				this.enemyX[this.enemyCount] = x;
				this.enemyY[this.enemyCount] = y;
				this.enemyDir[this.enemyCount] = -1;
				this.enemyAlive[this.enemyCount++] = true;
				// Enemy and start cells are cleared, so the map keeps only terrain, bones and the
				// chest.
				this.map[i] = 0;
				break;
			case 6:
				this.px = x;
				this.py = y;
				this.map[i] = 0;
			}
		}
		// Only per-level player state is reset; lives, score, combo, bonus and kills carry over to
		// the next level.
		this.vy = 0;
		this.facing = 1;
		this.moveDir = 0;
		this.jumpDir = 0;
		this.hurtUntil = 0;
		this.energy = false;
		this.shotDir = 0;
		this.quizEnemy = -1;
		this.paused = false;
		this.introDone = false;
		this.won = false;
		this.pauseCounter = 0;
	}

	// settles the question that touching an enemy opened: the enemy is gone either way
	public final void reset() {
		// Does nothing unless a question is open, so a second call cannot settle it twice.
		if (this.quizEnemy >= 0) {
			this.enemyAlive[this.quizEnemy] = false;
			this.quizEnemy = -1;
			if (state.lastCorrect) {
				++this.combo;
				// Combo scoring: the first right answer gives 100, the second in a row 200, the
				// third 300.
				this.score += 100 * this.combo;
			} else {
				this.loseLife();
			}
		}
	}

	public final boolean isActive() {
		return this.introDone && !this.won;
	}

	// 0 is the level's intro, any other phase is play
	public final void setPhase(int phase) {
		this.introDone = phase != 0;
	}

	public final void update() {
		if (this.paused) {
			// The game stays paused for as long as the dialog is visible, then resumes on the next
			// frame.
			this.paused = DialogBox.instance.visible;
			return;
		}
		if (!this.isActive()) {
			// the intro (第N关) and a cleared level both wait a moment
			if (++this.pauseCounter < 15) {
				return;
			}
			this.pauseCounter = 0;
			if (!this.won) {
				this.introDone = true;
			} else if (this.level == 15) {
				this.endGame("\u606d\u559c\u901a\u5173\uff01");
			} else {
				// Levels are 1-based and levelTable is 0-based, so levelTable[level] belongs to
				// the next level: clearing level 4 reads index 4, the boss level 5.
				this.levelType = levelTable[this.level];
				this.screen.selectedLevel = (byte) (this.level + 1);
				this.start(this.pak, this.level + 1, this.isSilent);
			}
			return;
		}
		// timer drives hurtUntil and the blinking in draw.
		++this.timer;
		this.movePlayer();
		this.moveEnemies();
		this.moveShot();
		// Touches are checked after everything has moved, so they use this frame's positions.
		this.checkTouches();
	}

	public final void handleKey(int key) {
		// Keys are ignored while a question is open or the dialog is up, including the menu key
		// itself.
		if (this.inputLocked || this.paused) {
			return;
		}
		if (key == -7) {
			// the in-game menu: 是 ends the game, 否 goes on
			this.paused = true;
			DialogBox.instance.showMessage("\u7ed3\u675f\u6e38\u620f\uff0c\u8fd4\u56de\u83dc\u5355\uff1f", 1, new SignalHandler(this));
			return;
		}
		// During the intro and after a clear only the menu key works.
		if (!this.isActive()) {
			return;
		}
		switch (key) {
		case -3:
			this.walk(-1);
			break;
		case -4:
			this.walk(1);
			break;
		case -1:
			this.jump(0);
			break;
		case Canvas.KEY_NUM1:
			this.jump(-1);
			break;
		case Canvas.KEY_NUM3:
			this.jump(1);
			break;
		case -5:
			this.useEnergy();
			break;
		case Canvas.KEY_NUM0:
			// Drops held energy without firing it.
			this.energy = false;
		}
	}

	public final void releaseKey() {
		this.moveDir = 0;
	}

	public final void onTimeout() {
		// Runs out of time counts as a wrong answer; the dialog then shows the right answer.
		state.lastCorrect = false;
		QuizEntry cur = (QuizEntry) state.questions.elementAt(state.currentQuestion);
		DialogBox.instance.showQuestion(cur.answer, 3, new FireKeyListener(state), false);
	}

	private void walk(int dir) {
		// A new direction starts the run count again, so turning round drops back to walking
		// speed.
		if (this.moveDir != dir) {
			this.walkCount = 0;
		}
		this.moveDir = dir;
		this.facing = dir;
		// In the air the key only steers the jump.
		if (!this.onGround) {
			this.jumpDir = dir;
		}
	}

	private void jump(int dir) {
		// Only jumps from the ground; with gravity adding 2 a frame, vy -14 rises 12+10+8+6+4+2 =
		// 42 pixels before it falls.
		if (this.onGround) {
			this.onGround = false;
			this.vy = -14;
			this.jumpDir = dir;
			// a running jump goes farther
			this.jumpSpeed = this.speed();
			if (dir != 0) {
				this.facing = dir;
			}
		}
	}

	private void useEnergy() {
		if (this.energy) {
			this.energy = false;
			this.shotDir = this.facing;
			this.shotX = this.px + 4;
			this.shotY = this.py + 4;
			return;
		}
		int i = this.enemyAt(this.px - 16, this.py, 48, 16);
		if (i >= 0 && i != this.bossIndex) {
			this.enemyAlive[i] = false;
			++this.kills;
			this.energy = true;
		}
	}

	private void movePlayer() {
		if (this.onGround) {
			this.walkCount = this.moveDir == 0 ? 0 : this.walkCount + 1;
			this.slide(this.moveDir * this.speed(), false);
		} else {
			this.slide(this.jumpDir * this.jumpSpeed, false);
		}
		// Gravity adds 2 per frame, capped at a fall of 12 pixels per frame.
		this.vy = UiUtils.min(this.vy + 2, 12);
		boolean falling = this.vy > 0;
		this.onGround = false;
		// Standing still still tests a 2-pixel drop each frame; being stopped while falling is
		// what sets onGround, while hitting a ceiling only stops the rise.
		if (!this.slide(this.vy, true)) {
			this.onGround = falling;
			this.vy = 0;
		}
	}

	// after walking a while in one direction 乔尼 runs
	private int speed() {
		// walkCount passes 10 on the eleventh frame of walking on the ground.
		return this.walkCount > 10 ? 8 : 4;
	}

	// moves 乔尼 up to d pixels along one axis; false when a solid cell stopped him
	private boolean slide(int d, boolean vertical) {
		// Moves one pixel at a time so a fast move cannot pass through a thin wall; with d = 0 the
		// loop never runs and true comes back.
		int step = d > 0 ? 1 : -1;
		for (int i = 0; i != d; i += step) {
			int x = vertical ? this.px : this.px + step;
			int y = vertical ? this.py + step : this.py;
			if (this.blocked(x, y, 16, 16)) {
				return false;
			}
			this.px = x;
			this.py = y;
		}
		return true;
	}

	private void moveEnemies() {
		for (int i = 0; i < this.enemyCount; ++i) {
			int size = this.enemySize(i);
			// Enemies move 2 pixels a frame; the boss uses a 32-pixel box.
			int x = this.enemyX[i] + this.enemyDir[i] * 2;
			int front = this.enemyDir[i] > 0 ? x + size - 1 : x;
			// enemies turn at walls and at the end of the ground they walk on
			if (this.blocked(x, this.enemyY[i], size, size) || this.cell(front >> 4, this.enemyY[i] + size >> 4) != 1) {
				this.enemyDir[i] = -this.enemyDir[i];
			} else {
				this.enemyX[i] = x;
			}
		}
	}

	private void moveShot() {
		if (this.shotDir == 0) {
			return;
		}
		// The shot moves 12 pixels a frame with an 8x8 box, and it stops at the first wall or
		// enemy.
		this.shotX += this.shotDir * 12;
		int i = this.enemyAt(this.shotX, this.shotY, 8, 8);
		if (this.blocked(this.shotX, this.shotY, 8, 8) || i >= 0) {
			this.shotDir = 0;
		}
		// Hitting the boss lowers bossHp, and he only falls when it reaches 0: from 3, the first
		// two hits leave 2 and 1, and the third kills him for 500 and clears the level.
		if (i < 0 || i == this.bossIndex && --this.bossHp > 0) {
			return;
		}
		this.enemyAlive[i] = false;
		++this.kills;
		this.score += i == this.bossIndex ? 500 : 50;
		if (i == this.bossIndex) {
			this.clearLevel();
		}
	}

	private void checkTouches() {
		// fish bones and the chest in the cells 乔尼 covers
		for (int cx = this.px >> 4; cx <= this.px + 15 >> 4; ++cx) {
			for (int cy = this.py >> 4; cy <= this.py + 15 >> 4; ++cy) {
				int c = this.cell(cx, cy);
				if (c == 2) {
					// The bone cell is cleared, so standing on it scores only once.
					this.map[cy * this.columns + cx] = 0;
					this.score += 10;
					if (++this.bonus >= 100) {
						this.bonus = 0;
						++this.lives;
					}
				} else if (c == 5 && !this.won) {
					this.clearLevel();
				}
			}
		}
		int i = this.enemyAt(this.px, this.py, 16, 16);
		// While hurtUntil lies ahead no touch counts.
		if (i >= 0 && !this.won && this.timer >= this.hurtUntil) {
			// on a boss level touching costs a life, with no question
			if (this.levelType == 1) {
				this.loseLife();
			} else {
				this.openQuestion(i);
			}
		}
	}

	private void openQuestion(int enemy) {
		GameState s = state;
		int count = s.questions.size();
		// Once every question has been asked, the counts start over.
		if (s.totalAnswered >= count) {
			s.clearAnswerCounts();
			s.totalAnswered = 0;
		}
		// Starts at a random index and walks forward, wrapping, to the next unasked one: with 5
		// questions, counts [1,0,0,1,1] and a start of 3, it checks 3, 4, 0 and picks 1. This ends
		// as long as totalAnswered agrees with answerCounts.
		int q = UiUtils.randomRange(0, count);
		while (s.answerCounts[q] > 0) {
			q = (q + 1) % count;
		}
		++s.answerCounts[q];
		++s.totalAnswered;
		s.currentQuestion = q;
		s.answerOrder = GameState.shuffleOrder();
		GameTimer.reset();
		s.setTimerEnabled(true);
		this.quizEnemy = enemy;
		// Locks input and stops movement until the answer comes back through reset().
		this.inputLocked = true;
		this.animating = true;
		this.moveDir = 0;
	}

	private void clearLevel() {
		this.won = true;
		this.pauseCounter = 0;
		// Progress is only saved when it passes what is stored, so replaying an early level never
		// lowers it.
		if (this.level > ScoreStore.loadMission()) {
			ScoreStore.saveMission(this.level);
		}
	}

	private void loseLife() {
		++this.hits;
		this.combo = 0;
		// Gives 20 frames of safety, during which draw makes the player blink.
		this.hurtUntil = this.timer + 20;
		if (--this.lives <= 0) {
			this.endGame("\u6e38\u620f\u7ed3\u675f");
		}
	}

	private void endGame(String message) {
		// The score is stored before setState(0), which compares it with the best score.
		ScoreStore.addScore(this.score);
		this.setState(0);
		DialogBox.instance.showText(message);
	}

	private int enemySize(int i) {
		return i == this.bossIndex ? 32 : 16;
	}

	// the first living enemy that overlaps the box, or -1
	private int enemyAt(int x, int y, int w, int h) {
		for (int i = 0; i < this.enemyCount; ++i) {
			int size = this.enemySize(i);
			// Strict comparisons: boxes that only share an edge do not overlap, so an enemy at x
			// 16 does not touch a player box from 0 to 15.
			if (this.enemyAlive[i] && x < this.enemyX[i] + size && this.enemyX[i] < x + w && y < this.enemyY[i] + size
					&& this.enemyY[i] < y + h) {
				return i;
			}
		}
		return -1;
	}

	// outside the map's sides and below it is solid, above it is open
	private int cell(int cx, int cy) {
		// Treating the top as open lets a jump rise above the map without hitting anything.
		if (cx < 0 || cx >= this.columns || cy >= this.rows) {
			return 1;
		}
		return cy < 0 ? 0 : this.map[cy * this.columns + cx];
	}

	private boolean blocked(int x, int y, int w, int h) {
		// Arithmetic shift sends x from -1 to -16 to column -1, which cell() treats as solid.
		for (int cx = x >> 4; cx <= x + w - 1 >> 4; ++cx) {
			for (int cy = y >> 4; cy <= y + h - 1 >> 4; ++cy) {
				if (this.cell(cx, cy) == 1) {
					return true;
				}
			}
		}
		return false;
	}

	public final void draw(Graphics g) {
		// The camera keeps the player near the middle of the 240-pixel view (112 + 8 = 120) and
		// stops at the map's edges: with 40 columns it ranges from 0 to 400.
		int camX = UiUtils.clamp(this.px - 112, 0, (this.columns << 4) - 240);
		// Only the columns inside the view are drawn.
		for (int cx = camX >> 4; cx <= camX + 239 >> 4; ++cx) {
			for (int cy = 0; cy < this.rows; ++cy) {
				int c = this.cell(cx, cy);
				TileImage tile = c == 1 ? this.blockTile : c == 2 ? this.boneTile : c == 5 ? this.chestTile : null;
				if (tile != null) {
					tile.draw(g, (cx << 4) - camX, cy << 4);
				}
			}
		}
		for (int i = 0; i < this.enemyCount; ++i) {
			if (this.enemyAlive[i]) {
				(i == this.bossIndex ? this.bossTile : this.enemyTile).draw(g, this.enemyX[i] - camX, this.enemyY[i]);
			}
		}
		// 乔尼 blinks while a hit keeps him safe
		if (this.timer >= this.hurtUntil || (this.timer & 1) == 0) {
			this.playerTile.drawTile(g, this.px - camX, this.py, 0, this.facing < 0);
		}
		if (this.shotDir != 0) {
			this.energyTile.draw(g, this.shotX - camX, this.shotY);
		}
		UiUtils util = this.screen.util;
		// Each HUD item starts 8 pixels past the x that drawNumber returns for the one before it.
		int x = util.drawNumber(g, 2, 2, this.lives, 1);
		x = util.drawNumber(g, x + 8, 2, this.bonus, 4);
		if (this.energy) {
			this.energyTile.draw(g, x + 8, 4);
		}
		util.drawNumber(g, 110, 2, this.score, 0);
		g.setColor(16777215);
		g.drawString("\u6700\u9ad8", 168, 2, Graphics.TOP | Graphics.LEFT);
		util.drawNumber(g, 196, 2, (int) DialogBox.highScore, 0);
		if (!this.isActive()) {
			String text = this.won ? "\u8fc7\u5173\uff01" : "\u7b2c" + this.level + "\u5173";
			UiUtils.drawCenteredText(text, g, 0, 130, 240, 40, 16776960, DialogBox.largeFont);
		}
		if (this.animating) {
			this.drawQuestion(g);
		}
		g.setFont(DialogBox.smallFont);
	}

	private void drawQuestion(Graphics g) {
		QuizEntry cur = (QuizEntry) state.questions.elementAt(state.currentQuestion);
		this.screen.util.drawFrame(g, 10, 40, 220, 240, true);
		g.setFont(DialogBox.smallFont);
		g.setColor(16777215);
		g.drawImage(state.clockImage, 176, 50, Graphics.TOP | Graphics.LEFT);
		// Counts down from 15 seconds.
		this.screen.util.drawNumber(g, 196, 52, 15 - (int) GameTimer.getSeconds(), 0);
		String[] lines = UiUtils.wrapTextWidth(cur.question, DialogBox.smallFont, 190);
		int y = 76;
		for (int i = 0; i < lines.length; ++i) {
			g.drawString(lines[i], 22, y, Graphics.TOP | Graphics.LEFT);
			y += 18;
		}
		for (int i = 0; i < 4; ++i) {
			y += 20;
			// answerOrder maps each shown place to a choice index, so place i shows
			// choices[answerOrder[i]].
			g.drawString((i + 1) + ". " + cur.choices[state.answerOrder[i]], 22, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
