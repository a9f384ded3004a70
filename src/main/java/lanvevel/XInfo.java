package lanvevel;

import dorreto.util.Base64X;

/**
 * Key/value user info facade; text is sent as bytes and blobs as they are, over the same packets.
 */
public final class XInfo extends XBase{

	private XCUnPack_3_2_1 unPack;
	
	//添加模式
	protected byte[] getNewInfo(String userID, String mainKey, String subKey,byte[] info, 
			int security,byte[] authenPacket)
	throws XException{
		XData_3_2_1 data = new XData_3_2_1();
		// Add and update both use code 0x02; only the entry kind differs.
		data.addNew(mainKey, subKey, info, security);
		
		return XCPack_3_2_1.getPacket(xAgent.packetType,
				0x02,
				xAgent.getCheckPacket(),
				userID,
				data,
				authenPacket);			
	}

	protected int executeNewInfo(String userID, String mainKey, String subKey,
			byte[] info, int security,byte[] authenPacket) throws XException{
		
		unPack = (XCUnPack_3_2_1)((XChannelAgent)xAgent).getCUnPack(
				getNewInfo(userID, mainKey, subKey, info, security,authenPacket));
	
	    return unPack.resultCode;	
	}
	
	//更新模式
	protected byte[] getUpdateInfo(String userID, String mainKey, String subKey,byte[] info, 
			int security,byte[] authenPacket)
	throws XException{
		XData_3_2_1 data = new XData_3_2_1();
		data.addUpdate(mainKey, subKey, info, security);
		
		return XCPack_3_2_1.getPacket(xAgent.packetType,
				0x02,
				xAgent.getCheckPacket(),
				userID,
				data,
				authenPacket);			
	}

	protected int executeUpdateInfo(String userID, String mainKey, String subKey,
			byte[] info, int security,byte[] authenPacket) throws XException{
		
		unPack = (XCUnPack_3_2_1)((XChannelAgent)xAgent).getCUnPack(
				getUpdateInfo(userID, mainKey, subKey, info, security,authenPacket));
	
	    return unPack.resultCode;	
	}	
		
	//删除模式
	protected byte[] getDeleteInfo(String userID, String mainKey, String subKey, byte[] authenPacket)
	throws XException{
		XData_3_2_1 data = new XData_3_2_1();
		data.addDelete(mainKey, subKey);
		
		return XCPack_3_2_1.getPacket(xAgent.packetType,
				0x02,
				xAgent.getCheckPacket(),
				userID,
				data,
				authenPacket);			
	}

	protected int executeDeleteInfo(String userID, String mainKey, String subKey,
			byte[] authenPacket) throws XException{
		
		unPack = (XCUnPack_3_2_1)((XChannelAgent)xAgent).getCUnPack(
				getDeleteInfo(userID, mainKey, subKey, authenPacket));
	
	    return unPack.resultCode;	
	}	

	//获取模式
	protected byte[] getGetInfo(String userID, String mainKey, String subKey, byte[] authenPacket)
	throws XException{
		XData_3_2_1 data = new XData_3_2_1();
		data.addQuery(mainKey, subKey);
		
		// Code 0x04 fetches the value and 0x08 only tests existence, with the same query entry.
		return XCPack_3_2_1.getPacket(xAgent.packetType,
				0x04,
				xAgent.getCheckPacket(),
				userID,
				data,
				authenPacket);			
	}

	protected int executeGetInfo(String userID, String mainKey, String subKey,
			byte[] authenPacket) throws XException{
		
		unPack = (XCUnPack_3_2_1)((XChannelAgent)xAgent).getCUnPack(
				getGetInfo(userID, mainKey, subKey, authenPacket));
	
	    return unPack.resultCode;	
	}	

	//查询模式
	protected byte[] getIsInfoExisted(String userID, String mainKey, String subKey, byte[] authenPacket)
	throws XException{
		XData_3_2_1 data = new XData_3_2_1();
		data.addQuery(mainKey, subKey);
		
		return XCPack_3_2_1.getPacket(xAgent.packetType,
				0x08,
				xAgent.getCheckPacket(),
				userID,
				data,
				authenPacket);			
	}
	
	protected int executeIsInfoExisted(String userID, String mainKey, String subKey,
			byte[] authenPacket) throws XException{
		
		unPack = (XCUnPack_3_2_1)((XChannelAgent)xAgent).getCUnPack(
				getIsInfoExisted(userID, mainKey, subKey, authenPacket));
	
	    return unPack.resultCode;	
	}		
	
	/**
	 * 根据身份验证包添加一项用户信息
	 * @param userID
	 * @param mainKey
	 * @param subKey
	 * @param info
	 * @param security
	 * @param authenPacket
	 * @return
	 */
	public int addInfoByPacket(String userID, String mainKey, String subKey, String info, 
			int security, String authenPacket)
	{
		try{
			checkXAgent();			
			
			// info.getBytes() uses the platform charset, and getInfoInResult decodes with it too,
			// so text matches only if both ends share it. A null info throws NullPointerException
			// instead of giving a code.
			return executeNewInfo(userID, mainKey, subKey, info.getBytes(), 
					security, Base64X.decode(authenPacket));
		}catch(XException xe){
			return xe.getErrorCode();
		}		
	}
	
	/**
	 * 根据身份验证包添加一项用户信息
	 * @param userID
	 * @param mainKey
	 * @param subKey
	 * @param info
	 * @param security
	 * @param authenID
	 * @param authenPwd
	 * @return
	 */
	public int addInfoByPwd(String userID, String mainKey, String subKey, String info, 
			int security, String authenID, String authenPwd)
	{
		try{
			return executeNewInfo(userID, mainKey, subKey, info.getBytes(), 
					security, getPwdPacket(authenID,authenPwd));
		}catch(XException xe){
			return xe.getErrorCode();
		}		
	}
	
	/**
	 * 根据身份验证包添加一项用户信息
	 * @param userID
	 * @param mainKey
	 * @param subKey
	 * @param info
	 * @param security
	 * @param authenTicket
	 * @return
	 */
	public int addInfoByTicket(String userID, String mainKey, String subKey, String info, 
			int security, String authenTicket)
	{
		try{
			return executeNewInfo(userID, mainKey, subKey, info.getBytes(), 
					security, getTicketPacket(authenTicket));
		}catch(XException xe){
			return xe.getErrorCode();
		}		
	}

    /**
     * 根据身份验证包添加二进制数据
     * @param userID
     * @param mainKey
     * @param subKey
     * @param info
     * @param security
     * @param authenPacket
     * @return
     */
    public int addBlobByPacket(String userID, String mainKey, String subKey, byte[] info,
                               int security, String authenPacket)
    {
        try{
            checkXAgent();

            // Blob variants pass the array as is; a null array goes to the packer.
            return executeNewInfo(userID, mainKey, subKey, info,
                    security, Base64X.decode(authenPacket));
        }catch(XException xe){
            return xe.getErrorCode();
        }
    }

    /**
     * 根据身份验证包添加二进制数据
     * @param userID
     * @param mainKey
     * @param subKey
     * @param info
     * @param security
     * @param authenID
     * @param authenPwd
     * @return
     */
    public int addBlobByPwd(String userID, String mainKey, String subKey, byte[] info,
                            int security, String authenID, String authenPwd)
    {
        try{
            return executeNewInfo(userID, mainKey, subKey, info,
                    security, getPwdPacket(authenID,authenPwd));
        }catch(XException xe){
            return xe.getErrorCode();
        }
    }

    /**
     * 根据身份验证包添加二进制数据
     * @param userID
     * @param mainKey
     * @param subKey
     * @param info
     * @param security
     * @param authenTicket
     * @return
     */
    public int addBlobByTicket(String userID, String mainKey, String subKey, byte[] info,
                               int security, String authenTicket)
    {
        try{
            return executeNewInfo(userID, mainKey, subKey, info,
                    security, getTicketPacket(authenTicket));
        }catch(XException xe){
            return xe.getErrorCode();
        }
    }

    /**
	 * 根据身份验证包删除一组用户信息
	 * @param userID
	 * @param mainKey
	 * @param subKey
	 * @param authenPacket
	 * @return
	 */
	public int deleteInfoByPacket(String userID, String mainKey, String subKey,
			String authenPacket)
	{
		try{
			checkXAgent();			
			
			return executeDeleteInfo(userID, mainKey, subKey, Base64X.decode(authenPacket));
		}catch(XException xe){
			return xe.getErrorCode();
		}		
	}
	
	/**
	 * 根据身份验证包删除一组用户信息
	 * @param userID
	 * @param mainKey
	 * @param subKey
	 * @param authenID
	 * @param authenPwd
	 * @return
	 */
	public int deleteInfoByPwd(String userID, String mainKey, String subKey,
			String authenID, String authenPwd)
	{
		try{
			return executeDeleteInfo(userID, mainKey, subKey, 
					getPwdPacket(authenID,authenPwd));
		}catch(XException xe){
			return xe.getErrorCode();
		}		
	}

	/**
	 * 根据身份验证包删除一组用户信息
	 * @param userID
	 * @param mainKey
	 * @param subKey
	 * @param authenTicket
	 * @return
	 */
	public int deleteInfoByTicket(String userID, String mainKey, String subKey,
			String authenTicket)
	{
		try{
			return executeDeleteInfo(userID, mainKey, subKey, getTicketPacket(authenTicket));
		}catch(XException xe){
			return xe.getErrorCode();
		}		
	}

	/**
	 * 直接获取一项用户信息
	 * @param userID
	 * @param mainKey
	 * @param subKey
	 * @return
	 */
	public int getInfo(String userID, String mainKey, String subKey)
	{
		try{
			checkXAgent();			
			
			return executeGetInfo(userID, mainKey, subKey, null);
		}catch(XException xe){
			return xe.getErrorCode();
		}		
	}
	
	/**
	 * 根据身份验证包获取一项用户信息
	 * @param userID
	 * @param mainKey
	 * @param subKey
	 * @param authenPacket
	 * @return
	 */
	public int getInfoByPacket(String userID, String mainKey, String subKey,
			String authenPacket)
	{
		try{
			checkXAgent();			
			
			return executeGetInfo(userID, mainKey, subKey, Base64X.decode(authenPacket));
		}catch(XException xe){
			return xe.getErrorCode();
		}		
	}
	
	/**
	 * 根据密码获取一项用户信息
	 * @param userID
	 * @param mainKey
	 * @param subKey
	 * @param authenID
	 * @param authenPwd
	 * @return
	 */
	public int getInfoByPwd(String userID, String mainKey, String subKey,
			String authenID, String authenPwd)
	{
		try{
			return executeGetInfo(userID, mainKey, subKey, 
					getPwdPacket(authenID,authenPwd));
		}catch(XException xe){
			return xe.getErrorCode();
		}		
	}

	/**
	 * 根据票据获取一项用户信息
	 * @param userID
	 * @param mainKey
	 * @param subKey
	 * @param authenTicket
	 * @return
	 */
	public int getInfoByTicket(String userID, String mainKey, String subKey, String authenTicket)
	{
		try{
			return executeGetInfo(userID, mainKey, subKey, getTicketPacket(authenTicket));
		}catch(XException xe){
			return xe.getErrorCode();
		}
	}
	
	/**
	 * 解释获取数据结果
	 * @param resultPacket
	 * @return
	 */
	public int getInfoByResult(String resultPacket){
		try{
			// Only a version 3, service 2, code 1 reply is accepted; existence replies fail this
			// check. The earlier reply is dropped first, so a packet that does not unpack leaves none.
			unPack = null;
			unPack = (XCUnPack_3_2_1)XCLib.doCUnPack(Base64X.decode(resultPacket));
			
			//延迟检测版本信息
			if((unPack.version == XCUnPack_3_X_X.VERSION) && (unPack.svcType == 0x02) &&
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
	 * 获得返回的字符串信息
	 * @return
	 */
	public String getInfoInResult(){
		// Returns "" on any failure, which callers cannot tell from a stored empty value.
		if(unPack == null ||
				unPack.resultCode != 0 ||
				unPack.version != XCUnPack_3_X_X.VERSION ||
				unPack.svcType != 0x02 ||
				unPack.svcCode != 0x01 ||
				unPack.data.xInfoList.length <= 0)
			return "";

		return (new String(unPack.data.xInfoList[0].info));
	}

    /**
     * 获得二进制返回信息
     * @return 返回Null表示没有获得
     */
    public byte[] getBlobInResult(){
        // null marks failure here, unlike the "" of the text getter.
        if(unPack == null ||
                unPack.resultCode != 0 ||
                unPack.version != XCUnPack_3_X_X.VERSION ||
                unPack.svcType != 0x02 ||
                unPack.svcCode != 0x01 ||
                unPack.data.xInfoList.length <= 0)
            return null;

        return unPack.data.xInfoList[0].info;
    }

	/**
	 * 验证客户信息是否存在
	 * @param userID 指定用户ID
	 * @param mainKey
	 * @param subKey
	 * @return
	 */
	public int isInfoExisted(String userID, String mainKey, String subKey)
	{
		try{
			checkXAgent();			
			
			// The answer is the result code itself; no data is read back.
			return executeIsInfoExisted(userID, mainKey, subKey, null);
		}catch(XException xe){
			return xe.getErrorCode();
		}		
	}
	
	/**
	 * 根据身份验证包验证客户信息是否存在
	 * @param userID 指定用户ID
	 * @param mainKey
	 * @param subKey
	 * @param authenPacket
	 * @return
	 */
	public int isInfoExistedByPacket(String userID, String mainKey, String subKey,
			String authenPacket)
	{
		try{
			checkXAgent();			
			
			return executeIsInfoExisted(userID, mainKey, subKey, Base64X.decode(authenPacket));
		}catch(XException xe){
			return xe.getErrorCode();
		}		
	}
	
	/**
	 * 用密码包验证客户信息是否存在
	 * @param userID 指定用户ID
	 * @param mainKey
	 * @param subKey
	 * @param authenID
	 * @param authenPwd
	 * @return
	 */
	public int isInfoExistedByPwd(String userID, String mainKey, String subKey,
			String authenID, String authenPwd)
	{
		try{
			return executeIsInfoExisted(userID, mainKey, subKey, 
					getPwdPacket(authenID,authenPwd));
		}catch(XException xe){
			return xe.getErrorCode();
		}		
	}

	/**
	 * 用票据包验证客户信息是否存在
	 * @param userID 指定用户ID
	 * @param mainKey
	 * @param subKey
	 * @param authenTicket
	 * @return
	 */
	public int isInfoExistedByTicket(String userID, String mainKey, String subKey,
			String authenTicket)
	{
		try{
			return executeIsInfoExisted(userID, mainKey, subKey, getTicketPacket(authenTicket));
		}catch(XException xe){
			return xe.getErrorCode();
		}		
	}	
	
	
	/**
	 * 根据身份验证包更新用户信息
	 * @param userID
	 * @param mainKey
	 * @param subKey
	 * @param info
	 * @param security
	 * @param authenPacket
	 * @return
	 */
	public int updateInfoByPacket(String userID, String mainKey, String subKey, String info, 
			int security, String authenPacket)
	{
		try{
			checkXAgent();			
			
			return executeUpdateInfo(userID, mainKey, subKey, info.getBytes(), 
					security, Base64X.decode(authenPacket));
		}catch(XException xe){
			return xe.getErrorCode();
		}		
	}
	
	/**
	 * 根据身份验证包更新用户信息
	 * @param userID
	 * @param mainKey
	 * @param subKey
	 * @param info
	 * @param security
	 * @param authenID
	 * @param authenPwd
	 * @return
	 */
	public int updateInfoByPwd(String userID, String mainKey, String subKey, String info, 
			int security, String authenID, String authenPwd)
	{
		try{
			return executeUpdateInfo(userID, mainKey, subKey, info.getBytes(), 
					security, getPwdPacket(authenID,authenPwd));
		}catch(XException xe){
			return xe.getErrorCode();
		}		
	}
	
	/**
	 * 根据身份验证包更新用户信息
	 * @param userID
	 * @param mainKey
	 * @param subKey
	 * @param info
	 * @param security
	 * @param authenTicket
	 * @return
	 */
	public int updateInfoByTicket(String userID, String mainKey, String subKey, String info, 
			int security, String authenTicket)
	{
		try{
			return executeUpdateInfo(userID, mainKey, subKey, info.getBytes(), 
					security, getTicketPacket(authenTicket));
		}catch(XException xe){
			return xe.getErrorCode();
		}		
	}

    /**
     * 更新Blob信息
     * @param userID
     * @param mainKey
     * @param subKey
     * @param info
     * @param security
     * @param authenPacket
     * @return
     */
    public int updateBlobByPacket(String userID, String mainKey, String subKey, byte[] info,
                                  int security, String authenPacket)
    {
        try{
            checkXAgent();

            return executeUpdateInfo(userID, mainKey, subKey, info,
                    security, Base64X.decode(authenPacket));
        }catch(XException xe){
            return xe.getErrorCode();
        }
    }

    /**
     * 更新Blob信息
     * @param userID
     * @param mainKey
     * @param subKey
     * @param info
     * @param security
     * @param authenID
     * @param authenPwd
     * @return
     */
    public int updateBlobByPwd(String userID, String mainKey, String subKey, byte[] info,
                               int security, String authenID, String authenPwd)
    {
        try{
            return executeUpdateInfo(userID, mainKey, subKey, info,
                    security, getPwdPacket(authenID,authenPwd));
        }catch(XException xe){
            return xe.getErrorCode();
        }
    }

    /**
     * 更新Blob信息
     * @param userID
     * @param mainKey
     * @param subKey
     * @param info
     * @param security
     * @param authenTicket
     * @return
     */
    public int updateBlobByTicket(String userID, String mainKey, String subKey, byte[] info,
                                  int security, String authenTicket)
    {
        try{
            return executeUpdateInfo(userID, mainKey, subKey, info,
                    security, getTicketPacket(authenTicket));
        }catch(XException xe){
            return xe.getErrorCode();
        }
    }
	
}
