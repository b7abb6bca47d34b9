package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import game.Midlet;

/* Test helper: starts the real MIDlet in MicroEmulator's headless host (once a JVM) and drives GameScreen with keys. */
final class Phone {
	static GameScreen screen;

	// starts the MIDlet with empty record stores; the splash is still on screen
	static GameScreen boot() throws Exception {
		// Removes MicroEmulator's saved state under the home directory, so each boot starts with
		// no records left by an earlier run.
		deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "game.Midlet" });
		screen = Midlet.engine;
		return screen;
	}

	// boots, answers the splash's sound question with the given soft key, and waits for the main menu
	static GameScreen menu(int soundKey) throws Exception {
		boot();
		final SplashScreen splash = (SplashScreen) get(screen, "splash");
		waitFor(() -> loadedAndShown(splash));
		key(soundKey);
		waitFor(() -> !splash.finished && state() == 4);
		return screen;
	}

	// loading has ended, so its count is final, and the progress bar has caught up with it
	static boolean loadedAndShown(SplashScreen splash) {
		return splash.loaded && !((Thread) get(splash, "loader")).isAlive() && (Integer) get(splash, "shownCount") == splash.loadCount;
	}

	static GameEngine engine() {
		return GameEngine.currentEngine();
	}

	static void key(int keyCode) {
		screen.keyPressed(keyCode);
		screen.keyReleased(keyCode);
	}

	static int state() {
		return (Integer) get(screen, "state");
	}

	// moves the menu to an item (0-7) and picks it with the left soft key
	static void pick(int item) {
		// Steps with -4 until the selection matches; an item the menu never reaches keeps this
		// looping with no timeout.
		while ((Integer) get(screen, "menuSelection") != item) {
			key(-4);
		}
		key(-6);
	}

	// starts level 1 from 开始探险 and waits for its intro to end
	static GameEngine newGame() {
		pick(0);
		waitFor(() -> state() == 5 && engine().isActive());
		return engine();
	}

	// stops the screen's loop, so a test steps the game itself
	static void freeze(boolean frozen) {
		set(screen, "paused", Boolean.valueOf(frozen));
	}

	static void step(int frames) {
		for (int i = 0; i < frames; ++i) {
			engine().update();
		}
	}

	// paints the screen as the phone would; a missing piece of art or state throws
	static Image paint() {
		Image image = Image.createImage(240, 320);
		screen.paint(image.getGraphics());
		return image;
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so results compare against plain 0xRRGGBB values.
		return rgb[0] & 0xFFFFFF;
	}

	static void waitFor(BooleanSupplier condition) {
		// The condition is checked before each 20 ms sleep, so one already true returns at once;
		// after 10 s the assertion fails the test.
		long end = System.currentTimeMillis() + 10000L;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20L);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static Object get(Object target, String name) {
		try {
			// A Class target reads a static field, with null as the receiver.
			return field(target, name).get(target instanceof Class ? null : target);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object target, String name, Object value) {
		try {
			field(target, name).set(target instanceof Class ? null : target, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object target, String name) {
		try {
			// getDeclaredField sees only the object's own class, so an inherited field throws.
			Field f = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
	}

	private static void deleteTree(File file) {
		// Children go first because a directory must be empty to delete; a missing path lists null
		// and its delete simply fails.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
