/*
 * Screen-drawing and text helpers for a fixed 240×320 display, plus the pack-file reader. The
 * singleton is built when the class loads, and its constructor reads two tile sheets (entries 12
 * and 8 of /3.pak) through readPackEntry. Those sheets supply the frame corners and the digit
 * glyphs. Most drawing methods leave the clip set to the full screen afterwards, except
 * drawPatternBackground, which restores the caller's clip. The static helpers cover integer maths,
 * little-endian decoding and text splitting or wrapping.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiUtils {
  private static UiUtils instance = new UiUtils();
  private int frameColor = 1392762;
  private int[] bevelColors;
  private TileImage smallTiles;
  private TileImage bigTiles;
  public String pak1Path = "/1.pak";
  public String pak2Path = "/2.pak";
  public String pak3Path = "/3.pak";
  private final int powersOfTen[] = { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000 };
  private static int patternColor;
  private static Image patternImage;
  private static Random random = new Random();

  public static UiUtils getInstance() {
    return instance;
  }

  private UiUtils() {
    // Four groups of four line colours, used for the top, bottom, left and right edges of
    // drawFrame.
    this.bevelColors = new int[] { 2308971, 2354428, 2308971, 1845551, 7262461, 2308971, 3967155, 2308971, 2308971, 2354428, 2308971, 1845551, 7262461, 2308971, 3967155, 2308971 };
    this.bigTiles = new TileImage(this, this.pak3Path, 12);
    this.smallTiles = new TileImage(this, this.pak3Path, 8);
  }

  public static Image loadImage(String name) {
    Image img = null;
    try {
      img = Image.createImage(name);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return img;
  }

  /**
   * Draws an optional fill, a four-pixel band on each edge and then the corner tiles, so the
   * corners paint over the bands. Drawing is clipped to the frame rectangle until the last tile.
   */
  public final void drawFrame(Graphics g, int x, int y, int w, int h, boolean drawFill) {
    g.setClip(x, y, w, h);
    if (drawFill) {
      g.setColor(this.frameColor);
      g.fillRect(x, y, w, h);
    }

    // Each band is four one-pixel lines, each using its own entry from bevelColors. The bottom and
    // right bands start 4 pixels inside the far edge.
    for (int ii = 0; ii < 4; ii++) {
      g.setColor(this.bevelColors[ii]);
      g.drawLine(x, y + ii, x + w, y + ii);
    }

    for (int ii = 0; ii < 4; ii++) {
      g.setColor(this.bevelColors[(ii + 4)]);
      g.drawLine(x, y + ii + h - 4, x + w, y + ii + h - 4);
    }

    for (int ii = 0; ii < 4; ii++) {
      g.setColor(this.bevelColors[(ii + 8)]);
      g.drawLine(x + ii, y, x + ii, y + h);
    }

    for (int ii = 0; ii < 4; ii++) {
      g.setColor(this.bevelColors[(ii + 12)]);
      g.drawLine(x + ii + w - 4, y, x + ii + w - 4, y + h);
    }

    // Tiles 0 to 3 of the big sheet are the top-left, top-right, bottom-left and bottom-right
    // corners. Each is aligned to the frame edge using the tile size.
    this.bigTiles.drawTile(g, x, y, 0, false);

    this.bigTiles.drawTile(g, x + w - this.bigTiles.tileWidth, y, 1, false);

    this.bigTiles.drawTile(g, x, y + h - this.bigTiles.tileHeight, 2, false);

    this.bigTiles.drawTile(g, x + w - this.bigTiles.tileWidth, y + h - this.bigTiles.tileHeight, 3, false);
    g.setClip(0, 0, 240, 320);
  }

  /**
   * Two vertical gradients of 160 rows each, filled one row at a time. In the upper half red goes
   * from 33 at row 0 to 33+159*14/160 = 46 at row 159.
   */
  public static void drawBackground(Graphics g) {
    g.setClip(0, 0, 240, 320);
    for (int ii = 0; ii < 160; ii++) {
      g.setColor(33 + ii * 14 / 160, 244 + ii * -56 / 160, 254 + ii * -11 / 160);
      g.fillRect(0, ii, 240, 1);
    }
    int r1 = 47;
    int g1 = 188;
    int b1 = 243;
    for (int ii = 0; ii < 160; ii++) {
      g.setColor(r1 + ii * -10 / 160, g1 + ii * -99 / 160, b1 + ii * -93 / 160);
      g.fillRect(0, ii + 160, 240, 1);
    }
  }

  /**
   * Draws a non-negative number using small-tile digits, where the tile index equals the digit. It
   * returns the x just past the last tile, so calls can be chained along a line.
   */
  public final int drawNumber(Graphics g, int x, int y, int number, int unitId) {
    int drawPosX = x;

    int imageIdx = -1;
    // Only unit 1 (tile 11) and unit 4 (tile 10) get a prefix glyph. Every other id draws digits
    // only.
    switch (unitId) {
    case 0:
      imageIdx = -1;
      break;
    case 1:
      imageIdx = 11;
      break;
    case 4:
      imageIdx = 10;
      break;
    case 2:
      imageIdx = -1;
      break;
    case 3:
      imageIdx = -1;
      break;

    default:

      imageIdx = -1;
    }

    if (imageIdx > 0) {
      this.smallTiles.drawTile(g, drawPosX, y, imageIdx, false);
      drawPosX += this.smallTiles.tileWidth;
    }

    boolean haveDigit = false;
    // Zero gets an explicit path, because the loop below skips leading zeros and would otherwise
    // draw nothing.
    if (number == 0) {
      this.smallTiles.drawTile(g, drawPosX, y, 0, false);
      drawPosX += this.smallTiles.tileWidth;
      return drawPosX;
    }

    // Leading zeros are skipped until the first power that fits. For 305 that gives digit 3 at
    // 100, then 0 at 10 and 5 at 1. Once a digit is drawn, later zeros are kept.
    for (int ii = this.powersOfTen.length - 1; ii >= 0; ii--) {
      if ((number < this.powersOfTen[ii]) && (!haveDigit)) {
        continue;
      }

      haveDigit = true;
      int k = number / this.powersOfTen[ii];
      number -= k * this.powersOfTen[ii];
      this.smallTiles.drawTile(g, drawPosX, y, k, false);
      drawPosX += this.smallTiles.tileWidth;
    }

    return drawPosX;
  }
  public final int getSmallTileWidth() { return this.smallTiles.tileWidth; }
  public final int getSmallTileHeight() { return this.smallTiles.tileHeight; }

  /**
   * Pack layout: a 4-byte little-endian entry count, then a table of 12 bytes per entry, then the
   * data. The result is the entry data preceded by the two leading table bytes of that entry. Any
   * exception is printed and gives null.
   */
  public final byte[] readPackEntry(String packFileName, int entryIndex) {
    try {
      if ((packFileName == null) || (packFileName.length() == 0)) {
        return null;
      }
      if (packFileName.charAt(0) != '/') {
        packFileName = "/" + packFileName; }
      InputStream packStream = getClass().getResourceAsStream(packFileName);

      byte[] header = new byte[4];
      packStream.read(header);

      // table entries are 12 bytes: two leading bytes, id at +2, offset at +4, length at +8
      int entryCount = readInt(0, header);
      byte[] table = new byte[entryCount * 12];
      packStream.read(table);

      int offset = 0;
      int length = 0;
      int ii;
      for (ii = 0; ii < entryCount; ii++) {
        // The id is a single signed byte, so it matches only entryIndex values from -128 to 127.
        short id = table[(ii * 12 + 2)];
        if (id != entryIndex) {
          continue;
        }
        offset = readInt(ii * 12 + 4, table);
        length = readInt(ii * 12 + 8, table);
        break;
      }

      byte[] entryData = new byte[length + 2];
      entryData[0] = table[(ii * 12)];
      entryData[1] = table[(ii * 12 + 1)];

      // a stream may skip or read less than asked: read fully up to the entry, then the entry
      DataInputStream entryStream = new DataInputStream(packStream);
      // The offset counts from the start of the file, so the header and table already read are
      // subtracted before skipping.
      entryStream.readFully(new byte[offset - entryCount * 12 - 4]);
      entryStream.readFully(entryData, 2, length);

      packStream.close();

      return entryData;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null; }

  /**
   * Little-endian: bytes {1,0,0,0} at index give 1.
   */
  public static int readInt(int index, byte[] data) { return (data[(index + 3)] & 0xFF) << 24 | (data[(index + 2)] & 0xFF) << 16 | (data[(index + 1)] & 0xFF) << 8 | data[(index + 0)] & 0xFF; }

  public static short readShort(int index, byte[] data)
  {
    return (short)((data[(index + 1)] & 0xFF) << 8 | data[(index + 0)] & 0xFF);
  }

  /**
   * Maps a signed byte to 0..255: -1 becomes 255.
   */
  public static int unsignedByte(byte src) { if (src >= 0) return src; return src + 256; }

  public static int abs(int val)
  {
    if (val > 0) return val;
    return -val;
  }

  public static int min(int aa, int bb) {
    if (aa > bb) return bb;
    return aa;
  }

  public static int max(int aa, int bb) {
    if (aa > bb) return aa;
    return bb;
  }

  /**
   * Two-dimensional cross product of (P-B) and (A-B). Its sign tells which side of the line
   * through A and B the point (x, y) lies on, and it is 0 when the three points are collinear.
   */
  public static int cross(int x, int y, int ax, int ay, int bx, int by) { return (x - bx) * (ay - by) - (ax - bx) * (y - by); }

  /**
   * Once value reaches max, the next call returns 0. With increment 1 and max 3: 2 gives 3, and 3
   * gives 0.
   */
  public static int wrapAdd(int value, int increment, int max)
  {
    int result = 0;
    if (value < max) result = value + increment;
    else result = 0;
    return result;
  }

  /**
   * Steps down by one and jumps to resetValue from 0 or below: 0 with resetValue 4 gives 4.
   */
  public static int wrapDecrement(int value, int step, int resetValue)
  {
    int result = 0;
    if (value > 0) result = value - 1; else
      result = resetValue;
    return result; }

  /**
   * Returns a value between the bounds, upper included: with bounds 0 and 10, -3 gives 0, 12 gives
   * 10 and 5 stays 5.
   */
  public static int clamp(int value, int lowerBound, int upperBound)
  {
    int temp = 0;
    if (value < lowerBound) temp = lowerBound; else
      temp = value;
    int result = 0;
    if (temp < upperBound) result = temp; else
      result = upperBound;
    return result; }

  public static void drawPatternBackground(Graphics g, int x, int y, int width, int height)
  {
    // The passed position and size are replaced, so the pattern always covers the whole 240×320
    // screen.
    int px = width = 240;
    int py = height = 320;
    x = y = 0;
    int color = -2013265920;

    // The 22×22 image is cached and rebuilt only when it is missing or the colour differs.
    if (patternImage == null || patternColor != color) {
      patternColor = color;
      patternImage = null;

      int[] rgb = new int[484];
      int i = 1;int m = 1;
      rgb[0] = color;

      // fill the whole array by doubling the filled prefix
      while (i < rgb.length) {
        System.arraycopy(rgb, 0, rgb, i, m);
        i += i;
        m = i;
        // The copy sizes double each pass: 1, 2, 4 … 128. At i=256, copying another 256 would
        // overrun, so m becomes 484-256=228 and the last copy fills the array exactly.
        if (i + m > rgb.length) {
          m = rgb.length - i;
        }
      }
      patternImage = Image.createRGBImage(rgb, 22, 22, true);
    }

    // The caller's clip is saved and restored at the end, unlike the other drawing helpers here.
    int sx = g.getClipX();
    int sy = g.getClipY();
    int sw = g.getClipWidth();
    int sh = g.getClipHeight();

    g.setClip(x, y, px, py);

    for (int xx = x; xx < x + px; xx += 22) {
      for (int iy = y; iy < y + py; iy += 22) {
        g.drawImage(patternImage, xx, iy, 0);
      }
    }
    g.setClip(sx, sy, sw, sh);
  }

  /**
   * Centres one line of text in the box. For example, a 60-pixel string in a 100-wide box starts
   * 20 pixels in.
   */
  public static void drawCenteredText(String text, Graphics g, int x, int y, int w, int h, int color, Font font)
  {
    g.setClip(0, 0, 240, 320);
    g.setColor(color);
    g.setFont(font);

    int offsetX = (w - font.stringWidth(text)) / 2;
    int lineHeight = font.getHeight();
    int offsetY = (h - lineHeight) / 2;

    g.drawString(text, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
    // A second pass one pixel to the right thickens the glyphs.
    g.drawString(text, x + offsetX + 1, y + offsetY, Graphics.TOP | Graphics.LEFT);
    g.setClip(0, 0, 240, 320);
  }

  /**
   * Grows each line one character at a time while it stays narrower than maxWidth. An occurrence
   * of separator ends a line early and is left out of the output. An empty text produces no lines
   * and returns null.
   */
  public static String[] wrapTextDelimited(String text, Font font, char separator, int maxWidth)
  {
    Vector lines = new Vector();

    int lineStart = 0;
    int ii = 1;
    while (ii <= text.length()) {
      if ((text.charAt(ii - 1) == separator) && (lineStart <= ii - 1)) {
        lines.addElement(text.substring(lineStart, ii - 1));
        lineStart = ii;
        ii++;
      }
      else if (font.stringWidth(text.substring(lineStart, ii)) < maxWidth)
      {
        if (ii == text.length()) {
          lines.addElement(text.substring(lineStart, ii));
        }
        ii++;
      } else {
        // Steps back so the line ends before the character that made it too wide, and the next
        // line starts with that character.
        ii--;
        lines.addElement(text.substring(lineStart, ii));
        lineStart = ii;
      }
    }
    String[] wrapped;
    if (lines.size() > 0) {
      wrapped = new String[lines.size()];
      for (int jj = 0; jj < wrapped.length; jj++)
        wrapped[jj] = ((String)lines.elementAt(jj));
    } else {
      return null;
    }
    return wrapped;
  }

  /**
   * Returns a value in [min, max): randomRange(3, 7) yields 3 to 6. It needs max greater than min,
   * because the modulus is max-min.
   */
  public static int randomRange(int min, int max) {
    max -= min;
    return Math.abs(random.nextInt()) % max + min;
  }

  /**
   * Same width-driven wrapping as wrapTextDelimited, without forced breaks.
   */
  public static String[] wrapTextWidth(String text, Font font, int maxWidth)
  {
    Vector lines = new Vector();

    int lineStart = 0;
    int ii = 1;
    while (ii <= text.length()) {
      if (font.stringWidth(text.substring(lineStart, ii)) < maxWidth) {
        if (ii == text.length()) {
          lines.addElement(text.substring(lineStart, ii));
        }
        ii++;
      } else {
        ii--;
        lines.addElement(text.substring(lineStart, ii));
        lineStart = ii;
      }
    }
    String[] wrapped;
    if (lines.size() > 0) {
      wrapped = new String[lines.size()];
      for (int jj = 0; jj < wrapped.length; jj++)
        wrapped[jj] = ((String)lines.elementAt(jj));
    } else {
      return null;
    }
    return wrapped;
  }

  /**
   * Splits at '\n' only, so a '\r' before a newline stays at the end of its line. A newline at
   * index 0 is skipped, inner empty lines are kept and a trailing newline adds no empty last line:
   * "a\n\nb\n" gives ["a","","b"]. Null input gives null.
   */
  public static String[] splitLines(String text, char separator)
  {
    if (text == null) return null;
    Vector lines = new Vector();
    int lineStart = 0;
    int len = text.length();
    for (int ii = 0; ii < len; ii++) {
      if (text.charAt(ii) == '\n') {
        if (ii == 0) {
          lineStart = 1;
        } else {
          lines.addElement(text.substring(lineStart, ii));
          lineStart = ii + 1;
        }
      }
    }
    if (lineStart <= len - 1) {
      lines.addElement(text.substring(lineStart, len));
    }
    String[] splitEntries = new String[lines.size()];
    lines.copyInto(splitEntries);
    return splitEntries;
  }
}
