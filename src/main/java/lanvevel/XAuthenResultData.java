/*
 * A plain holder for an authentication result: user ID, info strings and score.
 */
package lanvevel;

class XAuthenResultData  {

  public String userID;

  public String[] authenInfo;
  /**
   * Authentication score
   */
  public int score;

  public XAuthenResultData() {
  }

}
