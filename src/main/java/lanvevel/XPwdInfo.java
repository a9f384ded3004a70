/*
 * Asks the authentication service whether a user has a password registered, sending a query packet
 * with main type 4 and sub type 1 through the agent. Each public variant supplies a different
 * authentication packet. Each returns only the reply's result code, or an XException's error code.
 * The reply is held in a local variable, so no later call can read its data.
 */
package lanvevel;

import dorreto.util.Base64X;

public final class XPwdInfo extends XBase
{

    private static int mainType = 4;//Authentication
    private static int subType = 1;//Password

    //查询用户是否注册
    protected byte[] getIsPwdRegisterred(String userID,String groupID, String alias, byte[] authenPacket)
            throws XException{

        // Group ID and alias are empty strings here, because executeIsPwdRegisterred, the only
        // caller, passes them that way.
        return XCPack_3_A_X.getQueryAuthenInfo(mainType,
                subType,
                xAgent.packetType,
                xAgent.getCheckPacket(),
                userID,
                groupID,
                alias,
                authenPacket);

    }

    protected int executeIsPwdRegisterred(String userID, byte[] authenPacket)
            throws XException{

        XCUnPack_3_X_X unPack = ((XChannelAgent)xAgent).getCUnPack(
                getIsPwdRegisterred(userID,"","",authenPacket));

        return unPack.resultCode;
    }

    public int isPwdRegisterred(String userID){
        try{
            checkXAgent();
            // Passing null sends the query without an authentication packet.
            return executeIsPwdRegisterred(userID,null);
        }catch(XException xe){
            return xe.getErrorCode();
        }
    }

    /**
     * 在指定用户已注册的用户名和密码中查询用户
     * 高级功能
     * @param userID
     * @param authenPacket
     * @return
     */
    public int isPwdRegisterredByPacket(String userID, String authenPacket){
        try{
            checkXAgent();
            return executeIsPwdRegisterred(userID,Base64X.decode(authenPacket));
        }catch(XException xe){
            return xe.getErrorCode();
        }
    }

    /**
     * 在指定用户已注册的用户名和密码中查询用户
     * 高级功能
     * @param userID
     * @param authenID
     * @param authenPwd
     * @return
     */
    public int isPwdRegisterredByPwd(String userID, String authenID, String authenPwd){
        try{
            // Password and ticket forms skip the explicit checkXAgent call and build their
            // authentication bytes through the inherited helpers.
            return executeIsPwdRegisterred(userID,getPwdPacket(authenID,authenPwd));
        }catch(XException xe){
            return xe.getErrorCode();
        }
    }

    /**
     * 在指定用户已注册的用户名和密码中查询用户
     * 高级功能
     * @param userID
     * @param authenTicket
     * @return
     */
    public int isPwdRegisterredByTicket(String userID, String authenTicket){
        try{
            return executeIsPwdRegisterred(userID,getTicketPacket(authenTicket));
        }catch(XException xe){
            return xe.getErrorCode();
        }
    }

}
