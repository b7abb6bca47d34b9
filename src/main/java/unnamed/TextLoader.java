/*
 * Reads a text resource as UTF-8 and turns its lines into QuizEntry objects. Each entry is built
 * from six consecutive lines and collected in the entries vector, which GameState uses as its
 * question list.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class TextLoader {
  Vector entries = new Vector();
  private QuizEntry current;

  public TextLoader() {
    this.current = new QuizEntry();
  }

  /**
   * Sizes the buffer from available() and then copies byte by byte. Any exception is printed and
   * turns into an empty result.
   */
  String readResource(String url) {
    try {
      InputStream res = getClass().getResourceAsStream(url);
      DataInputStream inputStream = new DataInputStream(res);

      byte[] data = new byte[inputStream.available()];
      int b;
      int length = 0;
      while ((b = inputStream.read()) != -1) {
        data[length++] = (byte)b;
      }
      String result = new String(data, 0, length, "UTF-8");

      inputStream.close();

      return result;
    }catch(java.lang.Exception error) {
      error.printStackTrace();
      return "";
    }
  }

  /**
   * The loop condition keeps only complete six-line groups: 13 lines give entries at 0 and 6, and
   * the last line is ignored.
   */
  public final void parseEntries(String[] lines)
  {
    // each entry spans six lines: question, four choices, answer
    for (int ii = 0; (ii < lines.length) && ((ii * 6 + 5) < lines.length); ii++) {
      int i = ii * 6;
      this.current.question = lines[i];
      this.current.choices = new String[] { "", "", "", "" };
      this.current.choices[0] = lines[i + 1];
      this.current.choices[1] = lines[i + 2];
      this.current.choices[2] = lines[i + 3];
      this.current.choices[3] = lines[i + 4];
      this.current.answer = lines[(i + 5)];
      this.entries.addElement(this.current);
      // A fresh QuizEntry is needed after each add; otherwise every stored element would be the
      // same object holding the last entry.
      this.current = new QuizEntry();
    }
  }
}
