/*
 * Manages a user's group membership. It builds group-service request packets, sends them through
 * the agent cast to XChannelAgent, and stores the unpacked reply in the public unPack field. Each
 * public method picks an authentication form, calls one execute method, and returns either the
 * reply's result code or an XException's error code. For replies obtained elsewhere, call
 * enumUserGroupByResult before enumUserGroupInResult, because both read the same unPack.
 */
package lanvevel;

import dorreto.util.Base64X;

public final class XGroup extends XBase{
	
	/**
	 * Replaced by every execute or ByResult call, so enumUserGroupInResult reads whichever reply
	 * came last.
	 */
	public XCUnPack_3_1_3 unPack;
	
	private String getSeparator(){
		return " ";
	}
	
	//设置用户组信息
	protected byte[] getSetUserGroup(String userID, String groupID,
			byte[] authenPacket)throws XException{
		// Set requests carry the group as one add entry and leave the header group fields null.
		// They share service code 0x06 with deletion, so the entry type tells the two apart.
		XData_3_1_3 data = new XData_3_1_3();
		data.clear();
		data.addNew(groupID);

		return XCPack_3_1_3.getPacket(
				xAgent.packetType,
				0x06,
				xAgent.getCheckPacket(),
				null,
				null,
				userID,
				data,
				authenPacket);
	}

	protected int executeSetUserGroup(String userID, String groupID,
			byte[] authenPacket) throws XException{	
		unPack = (XCUnPack_3_1_3)((XChannelAgent)xAgent).getCUnPack(
				getSetUserGroup(userID, groupID,authenPacket));
	
	    return unPack.resultCode;
	}
	
	//删除用户组成员信息
	protected byte[] getDelUserGroup(String userID, String groupID,
			byte[] authenPacket)throws XException{
		// Deletion marks the entry as a delete and repeats the group ID in the header, with an
		// empty parent group.
		XData_3_1_3 data = new XData_3_1_3();
		data.clear();
		data.addDelete(groupID);

		return XCPack_3_1_3.getPacket(
				xAgent.packetType,
				0x06,
				xAgent.getCheckPacket(),
				groupID,
				"",
				userID,
				data,
				authenPacket);
	}

	protected int executeDelUserGroup(String userID, String groupID,
			byte[] authenPacket) throws XException{	
		unPack = (XCUnPack_3_1_3)((XChannelAgent)xAgent).getCUnPack(
				getDelUserGroup(userID, groupID,authenPacket));
	
	    return unPack.resultCode;
	}	
	
	//查询用户组成员信息
	protected byte[] getEnumUserGroup(String userID, byte[] authenPacket)
	throws XException{
		// Enumeration uses code 0x07, sends no data block, and needs only the user ID.
		return XCPack_3_1_3.getPacket(
				xAgent.packetType,
				0x07,
				xAgent.getCheckPacket(),
				"",//groupID
				"",//parentGroupID
				userID,
				null,
				authenPacket);
	}

	protected int executeEnumUserGroup(String userID, byte[] authenPacket)
	throws XException{	
		unPack = (XCUnPack_3_1_3)((XChannelAgent)xAgent).getCUnPack(
				getEnumUserGroup(userID,authenPacket));
		
	    return unPack.resultCode;	
	}	
	
		/**
	 * 根据参数包SetUserGroup
	 * 
	 * @param userID
	 * @param authenPacket
	 * @return
	 */
	public int setUserGroupByPacket(String userID, String groupID, String authenPacket) {
		try {
			// A missing agent is reported here, as an error code, before the packet is decoded or
			// built.
			checkXAgent();

			return executeSetUserGroup(userID, groupID, Base64X.decode(authenPacket));
		} catch (XException xe) {
			return xe.getErrorCode();
		}
	}

	/**
	 * 根据参数包SetUserGroup
	 * 
	 * @param userID
	 * @param authenID
	 * @param authenPwd
	 * @return
	 */
	public int setUserGroupByPwd(String userID, String groupID, String authenID,
			String authenPwd) {
		try {
			// The password form goes straight to the execute method, with getPwdPacket building
			// the authentication bytes.
			return executeSetUserGroup(userID, groupID, getPwdPacket(authenID,
					authenPwd));
		} catch (XException xe) {
			return xe.getErrorCode();
		}
	}

	/**
	 * 根据参数包SetUserGroup
	 * 
	 * @param userID
	 * @param authenTicket
	 * @return
	 */
	public int setUserGroupByTicket(String userID, String groupID,String authenTicket) {
		try {
			return executeSetUserGroup(userID, groupID, getTicketPacket(authenTicket));
		} catch (XException xe) {
			return xe.getErrorCode();
		}
	}
	
	/**
	 * 根据参数包DeleteUserGroup
	 * 
	 * @param userID
	 * @param authenPacket
	 * @return
	 */
	public int deleteUserGroupByPacket(String userID, String groupID, String authenPacket) {
		try {
			checkXAgent();

			return executeDelUserGroup(userID, groupID, Base64X.decode(authenPacket));
		} catch (XException xe) {
			return xe.getErrorCode();
		}
	}

	/**
	 * 根据参数包DeleteUserGroup
	 * 
	 * @param userID
	 * @param authenID
	 * @param authenPwd
	 * @return
	 */
	public int deleteUserGroupByPwd(String userID, String groupID, String authenID,
			String authenPwd) {
		try {
			return executeDelUserGroup(userID, groupID, getPwdPacket(authenID,
					authenPwd));
		} catch (XException xe) {
			return xe.getErrorCode();
		}
	}

	/**
	 * 根据参数包DeleteUserGroup
	 * 
	 * @param userID
	 * @param authenTicket
	 * @return
	 */
	public int deleteUserGroupByTicket(String userID, String groupID,String authenTicket) {
		try {
			return executeDelUserGroup(userID, groupID, getTicketPacket(authenTicket));
		} catch (XException xe) {
			return xe.getErrorCode();
		}
	}
	
	/**
	 * 直接查询用户所属组信息
	 * 
	 * @param userID
	 * @return
	 */
	public int enumUserGroup(String userID) {
		try {
			checkXAgent();

			return executeEnumUserGroup(userID, null);
		} catch (XException xe) {
			return xe.getErrorCode();
		}
	}
	
	/**
	 * 查询用户所属组信息
	 * 
	 * @param userID
	 * @param authenPacket
	 * @return
	 */
	public int enumUserGroupByPacket(String userID, String authenPacket) {
		try {
			checkXAgent();

			return executeEnumUserGroup(userID, Base64X.decode(authenPacket));
		} catch (XException xe) {
			return xe.getErrorCode();
		}
	}

	/**
	 * 根据密码查询用户所属组信息
	 * 
	 * @param userID
	 * @param authenID
	 * @param authenPwd
	 * @return
	 */
	public int enumUserGroupByPwd(String userID, String authenID,
			String authenPwd) {
		try {
			return executeEnumUserGroup(userID, getPwdPacket(authenID,
					authenPwd));
		} catch (XException xe) {
			return xe.getErrorCode();
		}
	}

	/**
	 * 根据票据查询用户所属组信息
	 * 
	 * @param userID
	 * @param authenTicket
	 * @return
	 */
	public int enumUserGroupByTicket(String userID, String authenTicket) {
		try {
			return executeEnumUserGroup(userID, getTicketPacket(authenTicket));
		} catch (XException xe) {
			return xe.getErrorCode();
		}
	}	
	
	/**
	 * 解释查询用户所属组信息结果
	 * 
	 * @param resultPacket
	 * @return
	 */
	public int enumUserGroupByResult(String resultPacket) {
		try{
			// The reply is unpacked without the agent. Only a reply with a matching version,
			// service type 0x01 and code 0x03 keeps its own result code.
			unPack = (XCUnPack_3_1_3)XCLib.doCUnPack(Base64X.decode(resultPacket));
			
			//延迟检测版本信息
			if((unPack.version == XCUnPack_3_X_X.VERSION) && (unPack.svcType == 0x01)
					&& (unPack.svcCode == 0x03))
				return unPack.resultCode;
			
			// Any other reply is stamped with 0x08, so later reads of unPack see the same code
			// that is returned.
			unPack.resultCode = 0x08;
			return 0x08;
		}catch(XException xe){
			return xe.getErrorCode();
		}catch(Exception e){
			// Other exceptions, such as a reply that is not an XCUnPack_3_1_3, also give 0x08.
			return 0x08;
		}		
	}
	
	/**
	 * 从结果数据中返回信息内容
	 * 
	 * @return
	 */
	public String enumUserGroupInResult() {
		String str = "";
		int j=0;
		
		// A semicolon follows every group ID except the last, and j tracks the last index. Groups
		// A, B and C give "A;B;C". A lone A gives "A", because the loop never runs and j stays 0.
		for (int i = 0; i < unPack.data.xGroupsData.length-1; i++) {
			str = str + unPack.data.xGroupsData[i].groupID + ";";
			j=i+1;
		}
		
		return str + unPack.data.xGroupsData[j].groupID;
	}
	
}
