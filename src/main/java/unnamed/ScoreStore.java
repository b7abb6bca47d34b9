/*
 * Persists a mission number and a five-entry high-score table in two SaveStore stores. Each int is
 * stored as four bytes, low byte first. Record numbers start at 1. loadScores creates five zero
 * records on first use, and addScore depends on that because it only updates records 1 to 5.
 */
package unnamed;

public final class ScoreStore {
  private static String missionStore = "bmission";
  private static String scoreStore = "bscore";
  private static int maxEntries = 5;

  public static void saveMission(int i) {
    byte[] b = intToBytes(i, 4);
    SaveStore file = new SaveStore(missionStore);
    // The first save appends record 1; later saves overwrite it.
    if (file.recordCount()==0) file.appendRecord(b);
    else file.updateRecord(1, b);
  }

  public static int loadMission() {
    SaveStore file = new SaveStore(missionStore);
    if (file.recordCount() == 0) return 0;
    else return bytesToInt(file.readRecord(1));
  }

  public static void addScore(int score) {
      SaveStore file = new SaveStore(scoreStore);
      
      int scores[] = loadScores();
      int tmp[] = new int[scores.length+1];
      for(int ii=0;ii<tmp.length;ii++) {
        if(ii==tmp.length-1) tmp[ii] = score;
        else 
          tmp[ii] = scores[ii];
      }
      
      // The new score is appended and then everything is sorted high to low. For example, stored
      // {50,40,30,0,0} plus 35 gives {50,40,35,30,0,0}, and the extra 0 is dropped when writing.
      scores = tmp;
      // sort descending
      for(int ii=0;ii<scores.length;ii++)
      for(int jj=ii+1;jj<scores.length;jj++) {
        if(scores[ii]<scores[jj]) {
          int a = scores[ii];
          scores[ii]=scores[jj];
          scores[jj]=a;
        }
      }
      
      // Only the top maxEntries scores are written back into records 1..5.
      for(int ii=0;ii<scores.length && ii<maxEntries;ii++) {
        file.updateRecord(ii+1,intToBytes(scores[ii],4));
      }
  }

  public static int[] loadScores() {
    SaveStore file = new SaveStore(scoreStore);
    byte[][] tmp = file.readAll();
    int[] scores = new int[maxEntries];
    if (tmp != null) {
      for(int i = 0; i < tmp.length; i++) {
        scores[i] = bytesToInt(tmp[i]);
      }
    }
    else if (file.recordCount() == 0) {
      byte[] blank = new byte[4];
      for (int i = 0; i < maxEntries; i++) {
        file.appendRecord(blank);
      }
    }
    return scores;
  }

  
  /**
   * Writes the lowest byte first: 0x01020304 becomes {4,3,2,1}, which bytesToInt reads back.
   */
  private static byte[] intToBytes(int i, int len) {
    int[] shift = { 0, 8, 16, 24 };
    byte[] tmp = new byte[4];
    for (int j = 0; j < tmp.length; j++) {
        int x = (i >> shift[j]) & 0xff;
        tmp[j] = (byte)x;
    }
    return tmp;
  }
  
  /**
   * Each byte is shifted left by eight times its index, mirroring intToBytes.
   */
  private static int bytesToInt(byte[] b) {
    int tmp = 0;
    for (int i = 0; i < b.length; i++) {
        tmp |= (b[i] & 0xFF) << (i << 3);
    }
    return tmp;
  }
}
