package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashShowsProgressThenAsksForSoundThenTheMenuFollows() throws Exception {
		GameScreen screen = Phone.boot();
		SplashScreen splash = (SplashScreen) Phone.get(screen, "splash");
		// finished stays true while the splash is up and turns false once sound is answered.
		assertTrue(splash.finished);
		Phone.waitFor(() -> splash.loaded);
		// the question waits for the progress bar: a soft key before it is ignored
		if ((Integer) Phone.get(splash, "shownCount") < splash.loadCount) {
			Phone.key(-6);
			assertTrue(splash.finished);
		}
		Phone.waitFor(() -> Phone.loadedAndShown(splash));
		// 是 in red on the left soft key; a phone with no Chinese font draws a red box instead
		Image image = Phone.paint();
		boolean red = false;
		for (int x = 0; x < 20; ++x) {
			for (int y = 300; y < 318; ++y) {
				// Any red byte of 0x80 or more passes, whatever green and blue hold.
				red |= Phone.pixel(image, x, y) >= 0x800000;
			}
		}
		assertTrue(red);
		Phone.key(-6);
		assertFalse(splash.finished);
		assertTrue(screen.sound.musicEnabled);
		assertEquals(4, Phone.state());
		// the menu's left arrow
		assertEquals(0xFFFF00, Phone.pixel(Phone.paint(), 65, 262));
	}
}
