/*
 * Builds authentication packets for the agent in xAgent, which must be assigned first or
 * XException(215) is thrown. Each builder uses the explicit credential when it is non-empty,
 * otherwise the default set through a setter, and returns null when both are empty.
 */
package lanvevel;

class XBase{

  public String defAuthenID="";
  public String defAuthenPwd="";
  private String defAuthenTicket="";

  public XAgentBase   xAgent;

  protected void checkXAgent() throws XException{
    if (xAgent==null){
      throw new XException(215);
    }
  }

  protected byte[] getPwdPacket(String authenID,String authenPwd)throws XException{
    checkXAgent();
    xAgent.checkTime();
    XPwdAuthen xPwd= new  XPwdAuthen();
    // The helper shares this agent, so it uses the same product ID, sequence number and clock.
    xPwd.xAgent=xAgent;
    if (authenID!=null&&authenID.length()!=0){
      return xPwd.getVerifyPacket(authenID,authenPwd);
    }else if (defAuthenID!=null&&defAuthenID.length()!=0){
      return xPwd.getVerifyPacket(defAuthenID,defAuthenPwd);
    }
    return null;
  }

  protected byte[] getTicketPacket(String authenTicket) throws XException{
    checkXAgent();
    xAgent.checkTime();
    if (authenTicket!=null&&authenTicket.length()!=0){
      // A fresh check header is built on each call, so it carries the current timestamp and
      // sequence number.
      return XCPack_3_6_1.getPacket(xAgent.packetType,3,xAgent.getCheckPacket(),(byte)0,0,0,authenTicket,null);
    }else if (defAuthenTicket!=null&&defAuthenTicket.length()!=0){
      return XCPack_3_6_1.getPacket(xAgent.packetType,3,xAgent.getCheckPacket(),(byte)0,0,0,defAuthenTicket,null);
    }
    return null;
  }

  public void setDefaultAuthenPwd(String defAuthenID,String defAuthenPwd){
    this.defAuthenID=defAuthenID;
    this.defAuthenPwd=defAuthenPwd;
  }

  public void setDefaultAuthenTicket(String defAuthenTicket){
    this.defAuthenTicket=defAuthenTicket;
  }

  public XBase() {
  }
}
