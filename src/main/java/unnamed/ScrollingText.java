/*
 * Wraps text at '|' into lines that fit a box given as {x, y, width, height} and draws them
 * clipped to that box. When the lines are taller than the box, update scrolls them upward and
 * brings them back in from below.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollingText {
	private String[] lines;
	private int offset;
	private int scrollStep = 2;
	private boolean scrolls;
	private int[] bounds;
	private int lineHeight = 21;
	private int frameCounter;

	public final void setText(String text, int[] bounds, boolean scroll) {
		offset = 0;
		this.bounds = bounds;
		lines = UiUtils.wrapTextDelimited(text, DialogBox.smallFont, '|', this.bounds[2]);
		frameCounter = 0;
		// For example, five lines of 21 pixels (105) in a box 100 high will scroll.
		scrolls = lines.length * lineHeight > this.bounds[3];
		if (scrolls) {
			offset = -lineHeight;
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0xFF000);
		g.setClip(bounds[0], bounds[1], bounds[2] + 5, bounds[3]);
		int y = bounds[1] - offset;
		for (int ii = 0; ii < lines.length; ii++) {
			g.drawString(lines[ii], bounds[0], y, 0);
			y += lineHeight;
		}
		g.setClip(0, 0, 240, 320);
	}

	public final void update() {
		if (!scrolls) {
			return;
		}
		frameCounter += 2;
		if (frameCounter < 10) {
			return;
		}
		if (frameCounter % 2 == 0) {
			offset += scrollStep;
			if (offset > lines.length * lineHeight) {
				// Restarts two lines below the top and resets the counter, which gives a five-call
				// pause before the text moves again.
				offset = -2 * lineHeight;
				frameCounter = 0;
			}
		}
	}
}
