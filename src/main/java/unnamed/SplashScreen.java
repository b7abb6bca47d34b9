package unnamed;

import game.Midlet;

import javax.microedition.lcdui.Graphics;

/*
The start screen: shows the loading progress while a WorkerThread runs GameScreen.loadResources(),
then asks whether to turn the sound on. finished stays true while it is on screen.
*/
public final class SplashScreen {
	private static SplashScreen instance;
	/**
	 * The bar is full at 17 shown steps and more keep it full: at 8 it is 99 * 8 / 17 = 46 pixels
	 * wide.
	 */
	private static int loadSteps = 17;
	private GameScreen owner;
	private int width;
	private int height;
	private WorkerThread loader;
	private int shownCount;
	public boolean finished;
	public boolean loaded;
	public int loadCount;

	public SplashScreen(GameScreen owner, int width, int height) {
		SplashScreen.instance = this;
		this.owner = owner;
		this.width = width;
		this.height = height;
		this.finished = true;
	}

	GameScreen getLoader() {
		return this.owner;
	}

	public final void update() {
		// the screen is fully built once its loop runs, so loading starts here
		if (this.loader == null) {
			this.loader = new WorkerThread(this);
			this.loader.start();
		}
		// One step a frame, so the bar grows steadily even when loading jumps ahead.
		if (this.shownCount < this.loadCount) {
			this.shownCount++;
		}
	}

	// the sound question shows once loading is done and the bar has caught up
	private boolean asking() {
		return this.loaded && this.shownCount == this.loadCount;
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, this.width, this.height);
		g.setColor(16777215);
		if (!this.asking()) {
			g.drawString("\u8f7d\u5165\u4e2d\u2026", this.width / 2, this.height / 2 - 20, Graphics.TOP | Graphics.HCENTER);
			g.drawRect(70, this.height / 2, 100, 10);
			g.setColor(16776960);
			g.fillRect(71, this.height / 2 + 1, 99 * UiUtils.min(this.shownCount, loadSteps) / loadSteps, 9);
		} else {
			g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u6548\uff1f", this.width / 2, this.height / 2, Graphics.TOP | Graphics.HCENTER);
			g.setColor(16711680);
			g.drawString("\u662f", 2, this.height - 2, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("\u5426", this.width - 2, this.height - 2, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	public static void handleKey(int key) {
		// Only -6, sound on, and -7, sound off, answer, and only once the question shows.
		if (!instance.asking() || (key != -6 && key != -7)) {
			return;
		}
		Midlet.engine.setSoundEnabled(key == -6);
		// finished goes false once the sound is chosen.
		instance.finished = false;
	}
}
