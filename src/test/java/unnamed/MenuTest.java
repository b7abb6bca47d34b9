/*
 * Menu tests run on a screen reached with -6, which on the start screen turns sound on. They cover
 * wrap-around selection, the dialogs, the sound toggle, high scores, help scrolling and resuming
 * after a pause, and each test goes back to the first item.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import game.Midlet;

public class MenuTest {
	static GameScreen screen;

	@BeforeClass
	public static void start() throws Exception {
		screen = Phone.menu(-6);
	}

	@After
	public void backToTheFirstItem() {
		DialogBox.instance.visible = false;
		Phone.key(-7);
		while ((Integer) Phone.get(screen, "menuSelection") != 0) {
			Phone.key(-4);
		}
	}

	@Test
	public void leftAndRightCycleThroughTheEightItems() {
		int[] seen = new int[9];
		for (int i = 0; i < 9; ++i) {
			Phone.key(-4);
			seen[i] = (Integer) Phone.get(screen, "menuSelection");
		}
		// Going right from item 7 wraps to 0.
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6, 7, 0, 1 }, seen);
		Phone.key(-3);
		Phone.key(-3);
		assertEquals(7, Phone.get(screen, "menuSelection"));
		assertEquals(Boolean.TRUE, Phone.get(screen, "leftPressed"));
		Phone.key(-4);
		assertEquals(0, Phone.get(screen, "menuSelection"));
	}

	@Test
	public void continueWithNoSaveShowsTheMessage() {
		Phone.pick(1);
		assertTrue(DialogBox.instance.visible);
		assertEquals(4, Phone.state());
		Phone.key(-5);
		assertFalse(DialogBox.instance.visible);
	}

	@Test
	public void moreGamesNoClosesTheQuestion() {
		Phone.pick(2);
		assertTrue(DialogBox.instance.visible);
		Phone.key(-7);
		assertFalse(DialogBox.instance.visible);
		assertEquals(4, Phone.state());
	}

	@Test
	public void soundTogglesAndTheMenuMusicFollows() {
		Phone.pick(3);
		assertFalse(screen.sound.musicEnabled);
		Phone.waitFor(() -> "".equals(screen.sound.currentTrack));
		Phone.key(-6);
		assertTrue(screen.sound.musicEnabled);
		Phone.waitFor(() -> "/main.mid".equals(screen.sound.currentTrack));
	}

	@Test
	public void highScoresListTheTopFive() {
		int[] added = { 30, 700, 10, 500, 90, 60 };
		for (int i = 0; i < added.length; ++i) {
			ScoreStore.addScore(added[i]);
		}
		Phone.pick(4);
		// Only the five highest are listed, in descending order, so 10 drops out.
		assertArrayEquals(new int[] { 700, 500, 90, 60, 30 }, (int[]) Phone.get(screen, "scores"));
		assertEquals(Boolean.TRUE, Phone.get(screen, "inHelpOrScores"));
		Phone.paint();
		Phone.key(-7);
		assertEquals(Boolean.FALSE, Phone.get(screen, "inHelpOrScores"));
	}

	@Test
	public void helpAndAboutScrollTheirTextAndASoftKeyReturns() {
		for (int item = 5; item <= 6; ++item) {
			Phone.pick(item);
			assertEquals(Boolean.TRUE, Phone.get(screen, "inHelpOrScores"));
			final int first = (Integer) Phone.get(DialogBox.scroller, "offset");
			Phone.waitFor(() -> (Integer) Phone.get(DialogBox.scroller, "offset") > first + 4);
			Phone.key(-7);
			assertEquals(Boolean.FALSE, Phone.get(screen, "inHelpOrScores"));
		}
	}

	@Test
	public void pauseShowsThePauseScreenAndTheLeftSoftKeyResumesWithMusic() {
		Midlet midlet = (Midlet) Phone.get(screen, "midlet");
		midlet.pauseApp();
		assertEquals(Boolean.TRUE, Phone.get(screen, "paused"));
		assertFalse(screen.sound.musicEnabled);
		// While paused, the screen is painted black.
		assertEquals(0, Phone.pixel(Phone.paint(), 5, 5));
		Phone.key(-6);
		assertEquals(Boolean.FALSE, Phone.get(screen, "paused"));
		assertTrue(screen.sound.musicEnabled);
		assertEquals("/main.mid", screen.sound.currentTrack);
		// the game loop, ended while hidden, runs again
		final int x = (Integer) Phone.get(screen, "bgOffsetX");
		Phone.waitFor(() -> (Integer) Phone.get(screen, "bgOffsetX") != x);
	}
}
