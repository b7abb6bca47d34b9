/*
 * Holds the state of one quiz session. The constructor loads the questions from /question.txt
 * through TextLoader as six-line entries, loads four icon images and creates the shared GameTimer.
 * It also registers itself in the static instance field. checkAnswer turns the player's on-screen
 * slot into a choice index through answerOrder, compares that choice with the stored answer text,
 * resets the timer and hands the result to the dialog. shuffleOrder supplies a new permutation for
 * answerOrder.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameState {
  private TextLoader textLoader;
  public UiUtils assets;
  public Vector questions = new Vector();
  public int currentQuestion = 0;
  /**
   * Maps an on-screen answer slot (array index) to an index into the current entry's choices
   * array.
   */
  public int[] answerOrder = { 0, 0, 0, 0 };
  public boolean timerEnabled;
  public int[] answerCounts = new int[100];
  public int totalAnswered = 0;
  public boolean lastCorrect;
  public Image yesImage = null;
  public Image noImage = null;
  public Image sureImage = null;
  public Image clockImage = null;
  public static GameState instance;
  public static GameTimer clock;
  public int elapsed = 0;
  public int chosenAnswer = 0;

  public final void setTimerEnabled(boolean timerEnabled) {
    elapsed = 0;
    this.timerEnabled = timerEnabled;
  }

  public GameState(GameScreen gameScreen) {
    // Published before the rest of construction, so other code reaching GameState.instance during
    // construction sees a partly set up object.
    GameState.instance = this;
    this.assets = gameScreen.util;
    this.timerEnabled = false;
    this.clearAnswerCounts();
    this.lastCorrect = true;
    this.textLoader = new TextLoader();
    this.textLoader.parseEntries(UiUtils.splitLines(this.textLoader.readResource("/question.txt"), '\n'));
    this.questions = this.textLoader.entries;
    GameState.clock = new GameTimer();
    // The images load in order inside one try, so the first failure leaves it and every later
    // image null: if no.png fails, sureImage and clockImage also stay null.
    try {
      this.yesImage = Image.createImage("/yes.png");
      this.noImage = Image.createImage("/no.png");
      this.sureImage = Image.createImage("/sure.png");
      this.clockImage = Image.createImage("/clock.png");
    } catch (Exception eee) {
    }
  }

  public final void checkAnswer(int answer) {
    this.elapsed = 0;
    GameTimer.reset();
    QuizEntry cur = (QuizEntry)this.questions.elementAt(this.currentQuestion);
    // answer is one-based. For example, answer 2 with answerOrder {3,0,1,2} tests choices[0]. The
    // comparison is of text, so a choice only counts as correct when it equals the answer line
    // exactly.
    this.lastCorrect = cur.answer.equals(cur.choices[this.answerOrder[answer - 1]]);
    DialogBox.instance.showQuestion(cur.answer, 3, new FireKeyListener(this), this.lastCorrect);
  }

  /**
   * Makes four swaps of two random positions in {0,1,2,3}, skipping draws where both positions
   * match, so the result is always a permutation of 0..3.
   */
  public static int[] shuffleOrder() {
    int[] answerOrder = { 0, 1, 2, 3 };
    Random r = new Random();
    for (int i = 0; i < answerOrder.length; i++) {
      int s = Math.abs(r.nextInt()) % answerOrder.length;
      int s2 = Math.abs(r.nextInt()) % answerOrder.length;
      if (s != s2) {
        int tmp = answerOrder[s];
        answerOrder[s] = answerOrder[s2];
        answerOrder[s2] = tmp;
      }
    }
    return answerOrder;
  }

  public void clearAnswerCounts() {
    for (int i = 0; i < this.answerCounts.length; i++) {
      this.answerCounts[i] = 0;
    }
  }
}
