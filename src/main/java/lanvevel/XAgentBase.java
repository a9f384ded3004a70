/*
 * Keeps the per-agent state that feeds the check header of every packet: product ID, sequence
 * number, optional padding and a clock. setSysTimeStamp records a digit-only server stamp in
 * yyyyMMddHHmmss form, together with the local moment it arrived. getTimeStamp then reports either
 * the local clock or that server time moved forward by the local time elapsed since.
 * getCheckPacket passes all of these to XCLib.getCheckPacket.
 */
package lanvevel;

import java.util.Date;

import dorreto.util.DateLib;
import dorreto.util.StdLib;

class XAgentBase{

  protected static int LOCAL_TIME=0;
  protected static int SERVER_TIME=1;
  /**
   * A paired snapshot: serverTime is the parsed server stamp, and localTime is the local clock
   * when it was set.
   */
  private Date serverTime,localTime;
  protected byte[] padding;
  protected int timeType=SERVER_TIME;
  protected boolean gotTime=false;
  public int packetType;

  public int sequenceNo;

  public String productID="";

  protected byte[] getCheckPacket() throws XException{
    checkTime();
    return XCLib.getCheckPacket(productID,getTimeStamp(),sequenceNo,padding);
  }

  protected void checkTime() throws XException{

  }

  protected void setSysTimeStamp(String timeStamp)throws XException{
    // Accepts only a digit-only string of TIMESTAMP_LEN characters; anything else throws and
    // leaves the earlier time in place.
    if (timeStamp.length()==XCUnPack_3_X_X.TIMESTAMP_LEN&&StdLib.isNumber(timeStamp)){
      localTime = new Date();
      serverTime = DateLib.strToDateTime(timeStamp);
      gotTime=true;
    }else{
      throw new XException(9);
    }
  }

  protected String getTimeStamp()throws XException{
    if (!gotTime){
      // Until a time is set, a stamp of fourteen zeros is returned whatever timeType is.
      return "00000000000000";
    }
    if (timeType==SERVER_TIME){
      if (serverTime==null||localTime==null){
          throw new XException(9);
      }
    }
    //yyyyMMddHHmmss
    Date nowTime = new Date();
    // LOCAL_TIME ignores the server time. Otherwise a server stamp ending 120000 that was received
    // 90 seconds ago yields one ending 120130.
    if (timeType==LOCAL_TIME){
      return DateLib.getDateTimeStr(nowTime);
    }
    // server time plus the local time elapsed since it was received
    return DateLib.getDateTimeStr(DateLib.dateOffset(serverTime,DateLib.dateOffset(nowTime,localTime)));

  }

  protected byte[] getPadding(){
    return padding;
  }

  /**
   * After this, getTimeStamp falls back to the zero stamp until setSysTimeStamp runs again.
   */
  protected void clearTime(){
    serverTime=null;
    localTime=null;
    gotTime=false;
  }

  public XAgentBase() {
  }

  /**
   * Keeps its own copy, so later changes to the caller's array do not reach packets.
   */
  public void setPadding(byte[] padding){
    this.padding=new byte[padding.length];
    System.arraycopy(padding,0,this.padding,0,padding.length);
  }

  public int getCodeByResult(String packet){
    return 229;
  }




}
