/*
 * Each test loads a level directly with level(), places the player with place(), and checks
 * movement, bones, the chest, boss rules, the order of questions and the end of the game with
 * exact positions and counts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/* The rules the game rests on, stepped frame by frame with the screen's own loop stopped. */
public class GameRulesTest {
	static GameEngine engine;

	@BeforeClass
	public static void start() throws Exception {
		Phone.menu(-7);
		Phone.freeze(true);
		engine = Phone.engine();
	}

	/**
	 * start() does not set levelType, so it is copied here from the 0-based levelTable;
	 * setPhase(1) skips the intro wait.
	 */
	static void level(int level) {
		engine.start("/2.pak", level, false);
		engine.levelType = GameEngine.levelTable[level - 1];
		engine.lives = 5;
		engine.score = 0;
		engine.bonus = 0;
		engine.hits = 0;
		engine.setPhase(1);
	}

	static void place(int x, int y) {
		engine.px = x;
		engine.py = y;
	}

	// steps until 乔尼 stands on something, and gives how far he went
	static int land() {
		int x = engine.px;
		Phone.step(1);
		// At most 40 more frames.
		for (int i = 0; i < 40 && !(Boolean) Phone.get(engine, "onGround"); ++i) {
			Phone.step(1);
		}
		return engine.px - x;
	}

	static int chestColumn() {
		byte[] map = (byte[]) Phone.get(engine, "map");
		int columns = (Integer) Phone.get(engine, "columns");
		for (int i = 0; i < map.length; ++i) {
			if (map[i] == 5) {
				return i % columns;
			}
		}
		throw new AssertionError();
	}

	@Test
	public void wallsAndTheGroundStopJoniAndEnemiesTurnAtWalls() {
		level(1);
		Phone.step(200);
		// After 200 frames the first enemy is still walking between the two ends of its platform.
		assertTrue(engine.enemyX[0] >= 176 && engine.enemyX[0] <= 336);
		engine.enemyAlive[0] = false;
		place(136, 272);
		engine.handleKey(-4);
		Phone.step(10);
		// A wall cell at column 10 stops the 16-pixel box at 144, since 144 + 16 = 160 is column
		// 10.
		assertEquals(144, engine.px);
		assertEquals(272, engine.py);
		engine.releaseKey();
		engine.handleKey(51);
		land();
		assertTrue(engine.px > 160);
		// 2, then a direction, jumps that way
		place(200, 272);
		engine.handleKey(-1);
		Phone.step(3);
		// Three frames after a straight jump, x has not changed.
		assertEquals(200, engine.px);
		engine.handleKey(-4);
		engine.releaseKey();
		land();
		assertTrue(engine.px > 216);
	}

	@Test
	public void aRunningJumpGoesFarther() {
		level(1);
		engine.enemyAlive[0] = false;
		place(180, 272);
		engine.handleKey(51);
		int walking = land();
		place(180, 272);
		engine.handleKey(-4);
		// Eleven frames of walking push walkCount past 10, so the jump takes off at 8 pixels a
		// frame instead of 4.
		Phone.step(11);
		engine.handleKey(51);
		assertTrue(land() > walking + 16);
		engine.releaseKey();
	}

	@Test
	public void fishBonesAddUpAndAHundredGiveALife() {
		level(1);
		engine.bonus = 98;
		place(48, 272);
		// Bones lie at columns 3 and 4 (48 and 64 divided by 16).
		Phone.step(1);
		assertEquals(99, engine.bonus);
		assertEquals(10, engine.score);
		place(64, 272);
		Phone.step(1);
		assertEquals(0, engine.bonus);
		assertEquals(6, engine.lives);
		Phone.step(1);
		// The bone cell was cleared, so a third frame on it adds nothing.
		assertEquals(20, engine.score);
	}

	@Test
	public void theChestClearsALevelAndProgressIsSavedOnlyPastWhatIsSaved() {
		ScoreStore.saveMission(3);
		level(1);
		place(chestColumn() * 16, 272);
		Phone.step(1);
		assertTrue(engine.won);
		// A saved mission of 3 is not lowered by clearing level 1.
		assertEquals(3, ScoreStore.loadMission());
		Phone.step(15);
		assertEquals(2, engine.level);
		assertEquals(2, Phone.screen.selectedLevel);
		level(4);
		place(chestColumn() * 16, 272);
		Phone.step(1);
		assertEquals(4, ScoreStore.loadMission());
	}

	@Test
	public void onABossLevelTouchingCostsALifeWithNoQuestion() {
		level(5);
		place(engine.enemyX[0], engine.enemyY[0]);
		Phone.step(1);
		assertFalse(GameEngine.state.timerEnabled);
		assertEquals(4, engine.lives);
		// The 20 frames of safety keep the enemy from costing a second life straight away.
		Phone.step(5);
		assertEquals(4, engine.lives);
		Phone.step(20);
		place(engine.enemyX[engine.bossIndex], 272);
		Phone.step(1);
		assertEquals(3, engine.lives);
		assertEquals(2, engine.hits);
		// the boss gives no energy, and one attack does not beat him
		engine.handleKey(-5);
		assertFalse(engine.energy);
		engine.energy = true;
		place(engine.enemyX[engine.bossIndex] - 60, 272);
		engine.handleKey(-5);
		Phone.step(6);
		assertEquals(2, engine.bossHp);
		assertFalse(engine.won);
	}

	// touches the enemy, notes the question it opens, and answers it
	static int ask() {
		engine.enemyAlive[0] = true;
		place(engine.enemyX[0], engine.enemyY[0]);
		Phone.step(1);
		assertTrue(GameEngine.state.timerEnabled);
		// Answers with choice 1 and closes the result with fire; the 25 frames outlast any safety
		// left.
		GameEngine.state.checkAnswer(1);
		DialogBox.instance.handleKey(-5);
		Phone.step(25);
		return GameEngine.state.currentQuestion;
	}

	@Test
	public void questionsDoNotRepeatUntilAllHaveBeenAskedAndTheirChoicesAreShuffled() {
		level(1);
		engine.lives = 100;
		int count = GameEngine.state.questions.size();
		Set<Integer> asked = new HashSet<Integer>();
		boolean lastChoiceMoved = false;
		for (int i = 0; i < count; ++i) {
			asked.add(ask());
			lastChoiceMoved |= GameEngine.state.answerOrder[3] != 3;
		}
		assertEquals(count, asked.size());
		// the fourth choice is shuffled too
		assertTrue(lastChoiceMoved);
		ask();
		// The question after a full round starts a new one, so only it is counted.
		assertEquals(1, GameEngine.state.totalAnswered);
	}

	@Test
	public void clearingLevelFifteenCompletesTheGame() {
		level(15);
		engine.score = 999;
		for (int i = 0; i < 32; ++i) {
			engine.enemyAlive[i] = i == engine.bossIndex;
		}
		engine.bossHp = 1;
		engine.energy = true;
		place(engine.enemyX[engine.bossIndex] - 60, 272);
		engine.handleKey(-5);
		Phone.step(6);
		assertTrue(engine.won);
		Phone.step(15);
		assertEquals(3, Phone.state());
		assertTrue(DialogBox.instance.visible);
		// 999 plus 500 for the boss.
		assertEquals(1499, ScoreStore.loadScores()[0]);
		assertEquals(1499L, DialogBox.highScore);
	}
}
