package dorreto.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 傳回指定的日期或時間
 */
public class DateLib {

 /**
  * 傳回日期字串。 格式=yyyyMMddHHmm
  * @return String 日期字串
  */
 public static String getDateHHNN() {
  // get date
  SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmm", Locale.TAIWAN);
  // Uses the default time zone; minutes precision only, so two calls within a minute give equal
  // strings.
  return fmt.format(new Date());
 }


 /**
  * 傳回日期時間字串。 格式=yyyyMMddHHmmss
  * @param dt 日期時間
  * @return String 日期時間字串
  */
 public static String getDateTimeStr(Date dt) {
  // get date
  SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
  return fmt.format(dt);
 }

 /**
  * 傳回分解後的日期時間陣列。
  * @param dateTimeStr 日期時間字串。 格式=yyyyMMddHHmmss
  * @return int [0]=年, [1]=月, [2]=日, [3]=時, [4]=分, [5]=秒
  */
 public static int[] getDateTimeStrArray(String dateTimeStr) {
  try {
   // Layout is a 4-digit year then five 2-digit fields, 14 characters in all; longer input is
   // ignored past that.
   int[] s = new int[6];
   int pos = 0;
   int len = 4;
   for (int i = 0; i < 6; i++) {
    s[i] = Integer.parseInt(dateTimeStr.substring(pos, pos + len));
    pos += len;
    len = 2;
   }
   return s;
  }
  catch (Exception e) {
   // Null, short or non-digit input returns null instead of throwing.
   return null;
  }
 }

 /**
  * 傳回日期時間。
  * @param dateTimeStr 日期時間字串。 格式=yyyyMMddHHmmss
  * @return Date 日期時間
  */
 public static Date strToDateTime(String dateTimeStr) {
  try {
   int[] s = getDateTimeStrArray(dateTimeStr);
   // Calendar months are zero-based, hence the minus one; out-of-range fields roll over because
   // the calendar is lenient.
   GregorianCalendar gc = new GregorianCalendar(s[0], s[1]-1, s[2], s[3], s[4], s[5]);
   return gc.getTime();
  }
  catch(Exception e) {
   // A null array from parsing raises an exception here, so bad input ends as null.
   return null;
  }
 }


  public static long dateOffset(Date dt1, Date dt2)
  {
    // Result is in milliseconds and negative when dt1 is earlier.
    return dt1.getTime()-dt2.getTime();
  }

  public static Date dateOffset(Date dt,long off)
  {
    long newdat = dt.getTime()+off;
    return new Date(newdat);
  }


}
