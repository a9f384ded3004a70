package lanvevel;

import dorreto.util.Base64X;

/**
 * Fingerprint facade over the agent; each public call reports failure as an error code and never
 * throws XException.
 */
public final class XFPInfo extends XBase{
	
	private static int mainType = 3;//Fingerprint
	public int deviceType = 0 ;
	
	private XCUnPack_3_A_X unPack;
	
	//获得指纹列表包
	protected byte[] getEnrolledFingers(String userID,String groupID, String alias, byte[] authenPacket)
		throws XException{

		// A zero deviceType is rejected with error 2 before any packet is built, so callers must
		// set it first.
		if(deviceType == 0){
			throw new XException(2);
		}
		
		return XCPack_3_A_X.getQueryAuthenInfo(mainType, 
				deviceType,
				xAgent.packetType,
				xAgent.getCheckPacket(),
				userID,
				groupID,
				alias,
				authenPacket);

	}
	
	protected int executeEnrolledFingers(String userID, byte[] authenPacket)
	throws XException{

		// The reply is kept in unPack, so getEnrolledFingersInResult reads whichever call ran last
		// on this object.
		unPack = (XCUnPack_3_A_X)((XChannelAgent)xAgent).getCUnPack(
				getEnrolledFingers(userID,"","",authenPacket));
		
	    return unPack.resultCode;	
	}

	public int getEnrolledFingers(String userID){
		try{
			checkXAgent();
			return executeEnrolledFingers(userID,null);
		}catch(XException xe){
			return xe.getErrorCode();
		}
	}
	
	/**
	 * 在指定用户已注册的指纹中查询用户
	 * 高级功能
	 * @param userID
	 * @param authenPacket 包含指纹数据/指定生物识别功能的XID等
	 * @return
	 */
	public int getEnrolledFingersByPacket(String userID, String authenPacket){
		try{
			checkXAgent();
			return executeEnrolledFingers(userID,Base64X.decode(authenPacket));
		}catch(XException xe){
			return xe.getErrorCode();
		}
	}
	
	/**
	 * 在指定用户已注册的指纹中查询用户
	 * 高级功能
	 * @param userID
	 * @param authenID
	 * @param authenPwd
	 * @return
	 */
	public int getEnrolledFingersByPwd(String userID, String authenID, String authenPwd){
		try{
			// Unlike the packet variants this skips checkXAgent; any agent check rests on
			// getPwdPacket or the send itself.
			return executeEnrolledFingers(userID,getPwdPacket(authenID,authenPwd));
		}catch(XException xe){
			return xe.getErrorCode();
		}
	}
	/**
	 * 在指定用户已注册的指纹中查询用户
	 * 高级功能
	 * @param userID
	 * @param authenTicket
	 * @return
	 */
	public int getEnrolledFingersByTicket(String userID, String authenTicket){
		try{
			return executeEnrolledFingers(userID,getTicketPacket(authenTicket));
		}catch(XException xe){
			return xe.getErrorCode();
		}
	}
	
	/**
	 * 解释查询指纹列表结果
	 * @param resultPacket
	 * @return
	 */
	public int getEnrolledFingersByResult(String resultPacket){
		try{
			// Result packets from elsewhere are unpacked locally, with no agent needed, replacing
			// any earlier reply, which is dropped even when the packet does not unpack.
			unPack = null;
			unPack = (XCUnPack_3_A_X)XCLib.doCUnPack(Base64X.decode(resultPacket));
			
			//延迟检测版本信息
			if((unPack.version == XCUnPack_3_X_X.VERSION) && (unPack.svcType == 0x03))
				return unPack.resultCode;
			
			// A packet of another version or service is recorded as failure 0x08, so the InResult
			// getter then returns empty.
			unPack.resultCode = 0x08;
			return 0x08;
		}catch(XException xe){
			return xe.getErrorCode();
		}catch(Exception e){
			// Any other exception, such as a bad cast or bad Base64, also maps to 0x08.
			return 0x08;
		}		
	}
	
	/**
	 * 从结果数据中返回指纹列表
	 * @return
	 */
	public String getEnrolledFingersInResult(){
		String fpList = "";
		// Only a successful version 3, service 3 reply with at least one entry yields a list;
		// otherwise the result is empty.
		if(unPack == null ||
				unPack.resultCode != 0 ||
				unPack.version != XCUnPack_3_X_X.VERSION ||
				unPack.svcType != 0x03 ||
				unPack.data.arList.length <= 0 ||
				unPack.data.arList[0].authenInfo.length <= 0 )
			return "";

		// Entries of the first record are joined with no separator.
		for(int i=0;i<unPack.data.arList[0].authenInfo.length;i++)			
			fpList += unPack.data.arList[0].authenInfo[i];		
		
		return fpList;
	}	
}
