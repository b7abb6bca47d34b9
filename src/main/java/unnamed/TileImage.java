/*
 * Draws either a whole image or single tiles from a sprite sheet held in a pack entry. Every draw
 * goes through drawClipped, which positions the image under a clip rectangle and afterwards resets
 * the clip to the full 240×320 screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileImage {
  private Image image;
  public int width;
  public int height;
  public int tileWidth;
  public int tileHeight;
  private int tilesPerRow;

  public TileImage(UiUtils assets, String pak, int entryId) {
    byte[] data = assets.readPackEntry(pak, entryId);
    // For short or empty data the image stays null and every size stays 0, and drawClipped then
    // draws nothing.
    if (data.length <= 4) {
      return;
    }
    // The first two bytes give the tile width and height. The image bytes start at offset 2.
    this.tileWidth = UiUtils.unsignedByte(data[0]);
    this.tileHeight = UiUtils.unsignedByte(data[1]);
    this.image = Image.createImage(data, 2, data.length - 2);
    this.width = this.image.getWidth();
    this.height = this.image.getHeight();
    this.tilesPerRow = (this.width / this.tileWidth);
  }

  public final void drawTile(Graphics g, int x, int y, int tileIndex, boolean mirror) {
    // Tiles are numbered row by row: with 4 tiles per row, index 6 is row 1, column 2.
    int row = tileIndex / this.tilesPerRow;
    int col = tileIndex - row * this.tilesPerRow;
    drawClipped(g, x, y, col * this.tileWidth, row * this.tileHeight, this.tileWidth, this.tileHeight, mirror);
  }

  public final void draw(Graphics g, int x, int y) {
    drawClipped(g, x, y, 0, 0, this.width, this.height, false);
  }

  public final void drawClipped(Graphics g, int x, int y, int clipX, int clipY, int clipW, int clipH, boolean mirror) {
    if (this.image == null) {
      return;
    }
    // The image is shifted by (clipX, clipY) so that source rectangle lands at (x, y).
    if (!mirror) {
      g.setClip(x, y, clipW, clipH);
      g.drawImage(this.image, x - clipX, y - clipY, Graphics.LEFT | Graphics.TOP);
    } else {
      // mirrored: draw one pixel column at a time
      for (int i = 0; i < clipW; i++) {
        g.setClip(x + i, y, 1, clipH);
        // Column i shows source column clipX+clipW-1-i, which flips the rectangle horizontally.
        // Each mirrored draw issues clipW image draws.
        g.drawImage(this.image, x - clipX - clipW + i * 2 + 1, y - clipY, Graphics.LEFT | Graphics.TOP);
      }
    }
    g.setClip(0, 0, 240, 320);
  }
}
