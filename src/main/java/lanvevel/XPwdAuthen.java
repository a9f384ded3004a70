/*
 * Verifies a password through its own public xAgent, using an authentication packet with main type
 * 4, sub type 1 and purpose 0x03. The unpacked reply is kept so that getUserInResult can read the
 * matched user ID.
 */
package lanvevel;

import dorreto.util.Base64X;

public final class XPwdAuthen {
	private static int mainType = 4;
	private static int subType = 1;
	private XCUnPack_3_A_X unPack;
	
	public XAgentBase xAgent;
		
	private void checkAgent() throws XException{
		if(xAgent == null)
			throw new XException(215);		
	}
	
	//原始模板模式
	protected byte[] getAuthenTemplate(int purpose,String userID,
			String groupID, String alias, String authenInfo, String pwd, 
			byte[] authenPacket)
    throws XException{
		checkAgent();
		
		// pwd.getBytes() encodes the password with the platform default charset.
		return XCPack_3_A_X.getAuthenTemplate(mainType, 
					  subType,
					  xAgent.packetType,
					  purpose,
					  xAgent.getCheckPacket(),
					  userID,
					  groupID,
					  alias,
					  authenInfo,
					  pwd.getBytes(),
					  authenPacket);
	}
	
	//密码验证包
	protected byte[] getVerifyPacket(String authenID,String authenPwd)
		throws XException{
		return getAuthenTemplate(0x03, authenID, "", "", "", authenPwd, null);
	}
	
	public int verify(String authenID,String authenPwd){
		try{			
			// Casting a null agent succeeds, and the argument is evaluated before getCUnPack runs.
			// So with no agent set, verify returns checkAgent's 215.
			unPack = (XCUnPack_3_A_X)((XChannelAgent)xAgent).getCUnPack(getVerifyPacket(authenID,authenPwd));
		    return unPack.resultCode;			
		}catch(XException xe){
			return xe.getErrorCode();
		}
	}
	
	/**
	 * 解释密码验证结果包
	 * @param resultPacket
	 * @return
	 */
	public int getUserByResult(String resultPacket){
		try{
			// Only a version 3, service 4, code 1 reply counts; otherwise 0x08. The earlier reply is
			// dropped first, so a packet that does not unpack leaves none behind.
			unPack = null;
			unPack = (XCUnPack_3_A_X)XCLib.doCUnPack(Base64X.decode(resultPacket));
			
			//延迟检测版本信息
			if((unPack.version == XCUnPack_3_X_X.VERSION) && (unPack.svcType == 0x04) &&
					(unPack.svcCode == 0x01))
				return unPack.resultCode;
			
			unPack.resultCode = 0x08;
			return 0x08;
		}catch(XException xe){
			return xe.getErrorCode();
		}catch(Exception e){
			return 0x08;
		}		
	}
	
	/**
	 * 从结果包中获得用户ID
	 * @return
	 */
	public String getUserInResult(){
		String str = "";

		// The user ID comes from the first entry only, and only when the stored reply succeeded
		// and matches the version, service 4 and code 1. Otherwise the result is an empty string.
		if(unPack != null &&
				unPack.resultCode == 0 &&
				unPack.version == XCUnPack_3_X_X.VERSION &&
				unPack.svcType == 0x04 &&
				unPack.svcCode == 0x01 &&
				unPack.data.arList.length > 0)
			str =  unPack.data.arList[0].userID;

		return str;
	}		
}
