/*
 * These tests play through the real screen loop: each one starts a game, moves the player or an
 * enemy directly, and waits for the result. After each test the cleanup ends any game still
 * running and goes back to the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {
	static GameScreen screen;

	@BeforeClass
	public static void start() throws Exception {
		screen = Phone.menu(-7);
	}

	@After
	public void backToTheMenu() {
		screen.keyReleased(-4);
		// State 5 is a game in progress and 4 the menu; the dialog, quiz timer and input lock are
		// cleared so that the menu key is accepted.
		if (Phone.state() == 5) {
			DialogBox.instance.visible = false;
			GameEngine.state.setTimerEnabled(false);
			Phone.engine().inputLocked = false;
			Phone.key(-7);
			Phone.key(-6);
		}
		Phone.waitFor(() -> Phone.state() == 4);
		DialogBox.instance.visible = false;
	}

	// puts 乔尼 on an enemy, which then walks away from him
	static void touch(GameEngine engine, int enemy, int dx) {
		int[] dir = (int[]) Phone.get(engine, "enemyDir");
		// The enemy heads away from the player's side, so it does not walk back into him during
		// the test.
		dir[enemy] = dx > 0 ? -1 : 1;
		engine.enemyAlive[enemy] = true;
		engine.py = engine.enemyY[enemy];
		engine.px = engine.enemyX[enemy] + dx;
	}

	// the key of the choice shown in place 1-4 that is (or is not) the right one
	static int answerKey(boolean right) {
		GameState s = GameEngine.state;
		QuizEntry cur = (QuizEntry) s.questions.elementAt(s.currentQuestion);
		for (int i = 0; i < 4; ++i) {
			if (cur.answer.equals(cur.choices[s.answerOrder[i]]) == right) {
				// 49 is the 1 key, so places 1 to 4 map to keys 49 to 52.
				return 49 + i;
			}
		}
		throw new AssertionError();
	}

	@Test
	public void levelOneThroughToTheChestReachesLevelTwo() {
		ScoreStore.saveMission(0);
		GameEngine engine = Phone.newGame();
		engine.px = 25 * 16;
		screen.keyPressed(-4);
		Phone.waitFor(() -> engine.won);
		Phone.waitFor(() -> engine.level == 2 && engine.isActive());
		assertEquals(2, screen.selectedLevel);
		assertEquals(1, ScoreStore.loadMission());
	}

	@Test
	public void questionsAnsweredRightWrongAndOutOfTime() throws Exception {
		GameEngine engine = Phone.newGame();
		GameState s = GameEngine.state;
		int[] results = { 0, 1, 2 };
		for (int i = 0; i < results.length; ++i) {
			touch(engine, 0, -8);
			Phone.waitFor(() -> s.timerEnabled);
			assertTrue(engine.animating && engine.inputLocked);
			if (results[i] == 2) {
				// Setting the quiz timer's ticks far ahead forces a time-out.
				Phone.set(GameTimer.class, "ticks", Long.valueOf(150L));
			} else {
				Phone.key(answerKey(results[i] == 0));
			}
			Phone.waitFor(() -> DialogBox.instance.visible);
			assertEquals(results[i] == 0, s.lastCorrect);
			Phone.key(-5);
			assertFalse(DialogBox.instance.visible || s.timerEnabled || engine.enemyAlive[0]);
		}
		// Right, wrong and timed out: two lives lost, the combo broken by the wrong answer, and
		// only the first answer scoring.
		assertEquals(3, engine.lives);
		assertEquals(2, engine.hits);
		assertEquals(0, engine.combo);
		assertEquals(100, engine.score);
	}

	@Test
	public void energyIsAbsorbedFiredAndDropped() {
		GameEngine engine = Phone.newGame();
		// At 20 pixels off, the enemy lies in the absorb box; at 60 only the shot can reach it.
		touch(engine, 0, -20);
		Phone.key(53);
		assertTrue(engine.energy);
		assertFalse(engine.enemyAlive[0]);
		touch(engine, 0, -60);
		Phone.key(53);
		assertFalse(engine.energy);
		Phone.waitFor(() -> !engine.enemyAlive[0]);
		assertEquals(2, engine.kills);
		// fish bones add 10 each, the attack 50
		assertEquals(50, engine.score - 10 * engine.bonus);
		touch(engine, 0, -20);
		Phone.key(53);
		Phone.key(48);
		assertFalse(engine.energy);
	}

	@Test
	public void theBossTakesThreeAttacksAndClearsHisLevel() {
		ScoreStore.saveMission(4);
		Phone.pick(1);
		Phone.key(-6);
		Phone.waitFor(() -> Phone.state() == 5 && Phone.engine().isActive());
		GameEngine engine = Phone.engine();
		assertEquals(5, engine.level);
		for (int i = 0; i < 3; ++i) {
			engine.enemyAlive[i] = false;
		}
		for (int hp = 3; hp > 0; --hp) {
			touch(engine, engine.bossIndex, -96);
			engine.energy = true;
			Phone.key(53);
			final int left = hp - 1;
			Phone.waitFor(() -> engine.bossHp == left);
		}
		Phone.waitFor(() -> engine.won);
		assertEquals(5, ScoreStore.loadMission());
	}

	@Test
	public void losingEveryLifePutsTheScoreInTheHighScores() {
		GameEngine engine = Phone.newGame();
		engine.lives = 1;
		engine.score = 4321;
		touch(engine, 0, -8);
		Phone.waitFor(() -> GameEngine.state.timerEnabled);
		Phone.key(answerKey(false));
		Phone.key(-5);
		Phone.waitFor(() -> Phone.state() == 4);
		assertEquals(4321L, DialogBox.highScore);
		Phone.key(-5);
		Phone.paint();
		Phone.pick(4);
		assertEquals(4321, ((int[]) Phone.get(screen, "scores"))[0]);
		Phone.key(-7);
	}

	@Test
	public void theRightSoftKeyEndsTheGameOrIsCancelled() {
		GameEngine engine = Phone.newGame();
		Phone.key(-7);
		assertTrue(DialogBox.instance.visible);
		int x = engine.enemyX[0];
		try {
			Thread.sleep(300L);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// While the dialog is open the enemies do not move.
		assertEquals(x, engine.enemyX[0]);
		Phone.key(-7);
		assertFalse(DialogBox.instance.visible);
		Phone.waitFor(() -> engine.enemyX[0] != x);
		engine.score = 77;
		Phone.key(-7);
		Phone.key(-6);
		Phone.waitFor(() -> Phone.state() == 4);
		// Ending the game records its score once.
		assertEquals(1, Arrays.stream(ScoreStore.loadScores()).filter(score -> score == 77).count());
	}

	@Test
	public void continuePicksAClearedLevelInTheGrid() {
		ScoreStore.saveMission(2);
		Phone.pick(1);
		assertEquals(7, Phone.state());
		assertEquals(3, Phone.get(screen, "levelSelected"));
		Phone.key(-3);
		Phone.key(-2);
		assertEquals(2, Phone.get(screen, "levelSelected"));
		Phone.key(-6);
		Phone.waitFor(() -> Phone.state() == 5);
		assertEquals(2, Phone.engine().level);
	}
}
