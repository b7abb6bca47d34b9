/*
 * Holds one quiz question, its answer choices and the answer string.
 */
package unnamed;

public final class QuizEntry {
  public String question;
  public String[] choices;
  String answer;
  public QuizEntry(){}
}
