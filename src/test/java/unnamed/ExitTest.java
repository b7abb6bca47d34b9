/*
 * Starting from the menu, this test checks that the exit item's dialog can be cancelled with the
 * right soft key, and that confirming it with the left soft key shows a screen with an image. A
 * further right soft key then stops the screen loop and its thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
	@Test
	public void exitAsksFirstThenThePromoScreenExits() throws Exception {
		GameScreen screen = Phone.menu(-7);
		PromptScreen prompt = (PromptScreen) Phone.get(screen, "exitDialog");
		Phone.pick(7);
		assertTrue(prompt.active);
		Phone.key(-7);
		assertFalse(prompt.active);
		Phone.pick(7);
		Phone.key(-6);
		assertEquals(1, prompt.state);
		assertNotNull(prompt.image);
		Phone.paint();
		Phone.key(-7);
		assertEquals(Boolean.FALSE, Phone.get(screen, "running"));
		// the game loop ends with the MIDlet
		Phone.waitFor(() -> !((Thread) Phone.get(screen, "gameThread")).isAlive());
	}
}
