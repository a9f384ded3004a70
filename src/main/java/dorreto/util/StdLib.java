package dorreto.util;

import java.util.StringTokenizer;

public class StdLib {

  /**
   *  是否為數字
   * @param strInput 檢查字串
   * @return true=字串都是數字; false=字串包含非數字之字元
   */
  public static boolean isNumber(String strInput) {
    // Checks the encoded bytes, not chars; an empty string returns true.
    byte[] pInput = strInput.getBytes();
    for (int i = 0; i < strInput.length(); i++) {
      // Non-short-circuit OR is harmless here since both sides are plain comparisons.
      if (pInput[i] < '0' | pInput[i] > '9') {
        return false;
      }
    }
    return true;
  }

  /**
   *  在指定字串位置插入另一個字串
   * @param ins 待插入之字串
   * @param orgStr 原始字串
   * @param startIdx 空始插入點
   * @return 插入後的字串
   */
  public static String insert(String ins, String orgStr, int startIdx) {
    try {
      // An index outside 0..length leaves the original string unchanged.
      return orgStr.substring(0, startIdx) + ins + orgStr.substring(startIdx);
    }
    catch (Exception e) {
      return orgStr;
    }
  }

  /**
   *  將字串增加至另一個字串後方，並使用指定之分隔字串區隔
   * @param str 主字串
   * @param item 待加入之字串
   * @param sp 分隔字串
   * @return 加入結果字串
   */
  public static String addItem(String str, String item, String sp) {
    // An empty or null base avoids a leading separator.
    if (str == null || str.length() <= 0) {
      return item;
    }
    return str + sp + item;
  }

  /**
   *  由指定字串位置, 依移除長度移除字串
   * @param str 待移除字串
   * @param pos 起始移除位置
   * @param len 移除長度
   * @return 移除後字串
   */
  public static String remove(String str, int pos, int len) {
    if (len > 0) {
      // Removal past the end is clipped; pos must lie within the string.
      return str.substring(0, pos) + str.substring(Math.min(pos + len, str.length()));
    }
    else {
      // Zero or negative length truncates everything from pos.
      return str.substring(0, pos);
    }
  }

  /**
   * 將整數轉成文字
   * @param val  整數
   * @param leastLength 結果長度
   * @return 文字
   */
  public static String intToZStr(int val, int leastLength) {
    // Padding counts the minus sign, so -5 with length 3 gives "0-5".
    String ret = Integer.toString(val);
    int j = leastLength - ret.length();
    for (int i = 0; i < j; i++) {
      ret = "0" + ret;
    }
    return ret;
  }

  /**
  * 從原始編碼字串轉成b5字串
  * @param data String 原始字串
  * @return String b5字串
  */
  public static String strToBig5(String data){
    byte[] buf = data.getBytes();
    try {
      // Re-reads the default-encoded bytes as Big5; on an unsupported charset the input comes back
      // unchanged.
      String b5 = new String(buf, "Big5");
      return b5;
    }catch (Exception e) {
      return data;
    }
  }

  /**
   *  是字串代換函式
   * @param data 原始資料字串
   * @param from 待代換的字串
   * @param to 代換成的字串
   * @return 代換後的資料字串
   */
  public static String subst(String data, String from, String to) {
    int i = data.indexOf(from);
    // An empty search text leaves the data unchanged.
    if (i < 0 || from.length() == 0) {
      return data;
    }
    // Only the rest after the replaced text is searched again, so a replacement that contains the
    // search text is not replaced once more.
    data = data.substring(0, i) + to + subst(data.substring(i + from.length()), from, to);
    return data;
  }

  /**
   * 傳回指定位元組個數之byte陣列
   * @param value 整數
   * @return byte陣列。 陣列個數2
   */
  public static byte[] shortToBytes(int value) {
    return intToBytes(value, 2);
  }

  /**
   * 傳回指定位元組個數之byte陣列
   * @param value 整數
   * @return byte陣列。 陣列個數4
   */
  public static byte[] intToBytes(int value) {
    return intToBytes(value, 4);
  }

  /**
   * 將整數使用指定的位元組數轉為byte陣列
   * @param value 數值
   * @param digit 位元組數
   * @return byte陣列
   */
  public static byte[] intToBytes(int value, int digit) {
    try {
      // Starts at digit*8 bits and writes big-endian, e.g. 258 with 2 bytes gives {1, 2}.
      int shift = digit << 3;
      byte[] ret = new byte[digit];
      for (int i = 0; i < digit; i++) {
        shift -= 8;
        // Higher bits beyond the requested width are dropped.
        ret[i] = (byte) (value >> shift);
      }
      return ret;
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * 傳回兩個位元組之整數
   * @param data byte陣列
   * @param off 開始位置
   * @return 數值
   */
  public static short byteToShort(byte[] data, int off) {
    short ret = 0;
    // Fewer than two bytes left shrinks the shift, so a lone trailing byte is read as the low
    // byte.
    int shift = Math.min(8, (data.length - off - 1) << 3);
    for (int i = off; i < data.length; i++) {
      ret = (short) (ret + (unsignByte(data[i]) << shift));
      if (shift <= 0) {
        break;
      }
      shift -= 8;
    }
    return ret;
  }

  /**
   * 傳回四個位元組之整數
   * @param data byte陣列
   * @param off 開始位置
   * @return 數值
   */
  public static int byteToInt(byte[] data, int off) {
    int ret = 0;
    // Reads up to four big-endian bytes from off; a shorter tail is treated as right-aligned.
    int shift = Math.min(24, (data.length - off - 1) << 3);
    for (int i = off; i < data.length; i++) {
      ret += unsignByte(data[i]) << shift;
      if (shift <= 0) {
        break;
      }
      shift -= 8;
    }
    return ret;
  }

  /**
   * 將byte字元轉為正數
   * @param b byte 字元
   * @return 整數
   */
  public static int unsignByte(byte b) {
    if (b >= 0) {
      return b;
    }
    else {
      // Maps -1..-128 onto 255..128.
      return 0xff + 1 + b;
    }
  }

  /**
   * 字串為空判斷
   * @param str 待判斷文字
   * @return true=字串為空; false=字串有值
   */
  public static boolean isNull(String str){
    if (str == null || str.length() == 0){
      return true;
    }else{
      return false;
    }
  }

  /**
   *  抽出指定位置字串
   * @param ith 第幾個值
   * @param str 要抽字串
   * @param delim 分隔字元
   * @return 抽出後的自串
   */
  public static String getItem(int ith,String str,String delim)
  {
          StringTokenizer tkn = new StringTokenizer(str,delim);
          while(tkn.hasMoreTokens())
          {
                  String ret = tkn.nextToken();
                  // ith is one-based; zero or negative returns the first token, and an
                  // out-of-range value returns an empty string.
                  if(--ith<=0)
                          return ret;
          }
          return "";
  }

  /**
   *  增加byte陣列長度
   * @param oldArray 原byte
   * @param newSize 新byte長度
   * @return 新byte陣列
   */
  public static byte[] expandArray(byte[] oldArray,int newSize){
    byte[] newArray=new byte[newSize];
    // newSize must be at least the old length or the copy throws.
    System.arraycopy(oldArray,0,newArray,0,oldArray.length);
    return newArray;
  }

}
