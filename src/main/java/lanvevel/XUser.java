package lanvevel;

import dorreto.util.Base64X;

/**
 * 用户注册机。
 */
public final class XUser extends XBase
{

	/**
	 * 解包机。
	 */
	private XCUnPack_3_1_2 unpack;

	/**
	 * 生成增加用户的信息包。
	 * 
	 * @param userID
	 *            被增加的用户标识。
	 * @param authenPacket
	 *            注册授权信息包。
	 * @return 增加用户信息包的字节序列。
	 * @throws XException
	 *             生成信息包失败。
	 */
	protected byte[] getNewUser(String userID, byte[] authenPacket) throws XException
	{
		XData_3_1_2 data = new XData_3_1_2();
		data.addNew(userID);
		// Add and delete send empty strings for the two ID arguments; the target user goes only in
		// the data block.
		return XCPack_3_1_2.getPacket(xAgent.packetType, 1, xAgent.getCheckPacket(), "", "", data, authenPacket);
	}

	/**
	 * 执行增加用户。
	 * 
	 * @param userID
	 *            被增加的用户标识。
	 * @param authenPacket
	 *            注册授权信息包。
	 * @return 返回码，0表示执行成功。
	 * @throws XException
	 *             生成信息包或通信失败。
	 */
	protected int executeNewUser(String userID, byte[] authenPacket) throws XException
	{
		// As in the other machines, the reply is kept in a shared field and overwritten by each
		// call.
		unpack = (XCUnPack_3_1_2) ((XChannelAgent) xAgent).getCUnPack(getNewUser(userID, authenPacket));
		return unpack.resultCode;
	}

	/**
	 * 生成删除用户信息包。
	 * 
	 * @param userID
	 *            被删除的用户标识。
	 * @param authenPacket
	 *            发送者和被删除用户的联合授权验证信息包。
	 * @return 删除用户信息包的字节序列。
	 * @throws XException
	 *             生成信息包失败。
	 */
	protected byte[] getDelUser(String userID, byte[] authenPacket) throws XException
	{
		XData_3_1_2 data = new XData_3_1_2();
		// Same request shape as adding; only the data operation differs.
		data.addDelete(userID);
		return XCPack_3_1_2.getPacket(xAgent.packetType, 1, xAgent.getCheckPacket(), "", "", data, authenPacket);
	}

	/**
	 * 执行删除用户。
	 * 
	 * @param userID
	 *            被删除的用户标识。
	 * @param authenPacket
	 *            发送者和被删除用户的联合授权验证信息包。
	 * @return 返回码，0表示执行成功。
	 * @throws XException
	 *             生成信息包或通信失败。
	 */
	protected int executeDelUser(String userID, byte[] authenPacket) throws XException
	{
		unpack = (XCUnPack_3_1_2) ((XChannelAgent) xAgent).getCUnPack(getDelUser(userID, authenPacket));
		return unpack.resultCode;
	}

	/**
	 * 生成查询用户是否存在的信息包。
	 * 
	 * @param userID
	 *            用户标识。
	 * @param authenPacket
	 *            发送者的授权验证信息包。
	 * @return 查询用户是否存在的信息包的字节序列。
	 * @throws XException
	 *             生成信息包失败。
	 */
	protected byte[] getIsUserExisted(String userID, byte[] authenPacket) throws XException
	{
		// The existence query uses code 5 and puts the user ID in the header with no data block.
		return XCPack_3_1_2.getPacket(xAgent.packetType, 5, xAgent.getCheckPacket(), userID, "", null, authenPacket);
	}

	/**
	 * 执行查询用户是否存在。
	 * 
	 * @param userID
	 *            用户标识。
	 * @param authenPacket
	 *            发送者的授权验证信息包。
	 * @return 返回码。
	 * @throws XException
	 *             生成信息包或通信失败。
	 */
	protected int executeIsUserExisted(String userID, byte[] authenPacket) throws XException
	{
		// The return code is the answer itself; its meaning for "exists" is decided by the server.
		unpack = (XCUnPack_3_1_2) ((XChannelAgent) xAgent).getCUnPack(getIsUserExisted(userID, authenPacket));
		return unpack.resultCode;
	}

	/**
	 * 通过用户授权验证信息包增加用户。
	 * 
	 * @param userID
	 *            被增加的用户标识。
	 * @param authenPacket
	 *            注册授权信息包，Base64转码。
	 * @return 返回码，0表示执行成功。
	 */
	public int addUserByPacket(String userID, String authenPacket)
	{
		try
		{
			checkXAgent();
			return executeNewUser(userID, Base64X.decode(authenPacket));
		}
		catch (XException xe)
		{
			return xe.getErrorCode();
		}
	}

	/**
	 * 通过用户密码认证增加用户。
	 * 
	 * @param userID
	 *            被增加的用户标识。
	 * @param authenID
	 *            授权用户的标识。
	 * @param authenPwd
	 *            授权用户的密码。
	 * @return 返回码，0表示执行成功。
	 */
	public int addUserByPwd(String userID, String authenID, String authenPwd)
	{
		try
		{
			return executeNewUser(userID, getPwdPacket(authenID, authenPwd));
		}
		catch (XException xe)
		{
			return xe.getErrorCode();
		}
	}

	/**
	 * 通过用户票据增加用户。
	 * 
	 * @param userID
	 *            被增加的用户标识。
	 * @param authenTicket
	 *            授权用户的票据。
	 * @return 返回码，0表示执行成功。
	 */
	public int addUserByTicket(String userID, String authenTicket)
	{
		try
		{
			return executeNewUser(userID, getTicketPacket(authenTicket));
		}
		catch (XException xe)
		{
			return xe.getErrorCode();
		}
	}

	/**
	 * 通过用户授权验证信息包删除用户。
	 * 
	 * @param userID
	 *            被删除的用户标识。
	 * @param authenPacket
	 *            发送者的授权验证信息包，Base64转码。
	 * @return 返回码，0表示执行成功。
	 */
	public int deleteUserByPacket(String userID, String authenPacket)
	{
		try
		{
			checkXAgent();
			return executeDelUser(userID, Base64X.decode(authenPacket));
		}
		catch (XException xe)
		{
			return xe.getErrorCode();
		}
	}

	/**
	 * 通过用户密码认证删除用户。
	 * 
	 * @param userID
	 *            被删除的用户标识。
	 * @param authenID
	 *            授权用户的标识。
	 * @param authenPwd
	 *            授权用户的密码。
	 * @return 返回码，0表示执行成功。
	 */
	public int deleteUserByPwd(String userID, String authenID, String authenPwd)
	{
		try
		{
			return executeDelUser(userID, getPwdPacket(authenID, authenPwd));
		}
		catch (XException xe)
		{
			return xe.getErrorCode();
		}
	}

	/**
	 * 通过用户票据删除用户。
	 * 
	 * @param userID
	 *            被删除的用户标识。
	 * @param authenTicket
	 *            授权用户的票据。
	 * @return 返回码，0表示执行成功。
	 */
	public int deleteUserByTicket(String userID, String authenTicket)
	{
		try
		{
			return executeDelUser(userID, getTicketPacket(authenTicket));
		}
		catch (XException xe)
		{
			return xe.getErrorCode();
		}
	}

	/**
	 * 查询用户是否存在。
	 * 
	 * @param userID
	 *            所查询的用户标识。
	 * @return 返回码。
	 */
	public int isUserExisted(String userID)
	{
		try
		{
			checkXAgent();
			// Sends no authentication packet at all, unlike the other query variants.
			return executeIsUserExisted(userID, null);
		}
		catch (XException xe)
		{
			return xe.getErrorCode();
		}
	}

	/**
	 * 通过用户授权验证信息包查询用户是否存在。
	 * 
	 * @param userID
	 *            所查询的用户标识。
	 * @param authenPacket
	 *            发送者的授权验证信息包，Base64转码。
	 * @return 返回码。
	 */
	public int isUserExistedByPacket(String userID, String authenPacket)
	{
		try
		{
			checkXAgent();
			// A bad Base64 string surfaces as the decoder's XException code when decode throws
			// one.
			return executeIsUserExisted(userID, Base64X.decode(authenPacket));
		}
		catch (XException xe)
		{
			return xe.getErrorCode();
		}
	}

	/**
	 * 通过用户密码认证查询用户是否存在。
	 * 
	 * @param userID
	 *            所查询的用户标识。
	 * @param authenID
	 *            授权用户的标识。
	 * @param authenPwd
	 *            授权用户的密码。
	 * @return 返回码。
	 */
	public int isUserExistedByPwd(String userID, String authenID, String authenPwd)
	{
		try
		{
			// An empty authentication ID falls back to the default user, or to no packet when none
			// is set.
			return executeIsUserExisted(userID, getPwdPacket(authenID, authenPwd));
		}
		catch (XException xe)
		{
			return xe.getErrorCode();
		}
	}

	/**
	 * 通过用户票据查询用户是否存在。
	 * 
	 * @param userID
	 *            所查询的用户标识。
	 * @param authenTicket
	 *            授权用户的票据。
	 * @return 返回码。
	 */
	public int isUserExistedByTicket(String userID, String authenTicket)
	{
		try
		{
			// The ticket variant relies on getTicketPacket for the xAgent check.
			return executeIsUserExisted(userID, getTicketPacket(authenTicket));
		}
		catch (XException xe)
		{
			return xe.getErrorCode();
		}
	}

}
