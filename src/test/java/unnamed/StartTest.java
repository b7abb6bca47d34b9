package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashShowsProgressThenAsksForSoundThenTheMenuFollows() throws Exception {
		GameScreen screen = Phone.boot();
		SplashScreen splash = (SplashScreen) Phone.get(screen, "splash");
		assertTrue(splash.finished);
		Phone.waitFor(() -> splash.loaded);
		// the question waits for the progress bar: a soft key before it is ignored
		if ((Integer) Phone.get(splash, "shownCount") < splash.loadCount) {
			Phone.key(-6);
			assertTrue(splash.finished);
		}
		Phone.waitFor(() -> Phone.loadedAndShown(splash));
		// 是 in red on the left soft key
		assertTrue(Phone.pixel(Phone.paint(), 4, 312) >= 0x800000);
		Phone.key(-6);
		assertFalse(splash.finished);
		assertTrue(screen.sound.musicEnabled);
		assertEquals(4, Phone.state());
		// the menu's left arrow
		assertEquals(0xFFFF00, Phone.pixel(Phone.paint(), 65, 262));
	}
}
