package lanvevel;

import dorreto.util.Base64X;

/**
 * 用户密码注册机、撤销机、更新机。
 */
public final class XPwdRegister extends XBase
{

	/**
	 * 解包机。
	 */
	private XCUnPack_3_A_X unpack;

	/**
	 * 生成注册信息包。
	 * 
	 * @param userID
	 *            用户标识。
	 * @param userPwd
	 *            用户密码。
	 * @param authenPacket
	 *            发送者的授权验证信息包。
	 * @return 注册信息包的字节序列。
	 * @throws XException
	 *             生成信息包失败。
	 */
	protected byte[] getRegister(String userID, String userPwd, byte[] authenPacket) throws XException
	{
		// Every call builds a fresh data block holding exactly one "PWD" entry, so nothing carries
		// over between requests.
		XData_3_A_X data = new XData_3_A_X();
		// getBytes() uses the platform default charset, so the same password may encode to
		// different bytes on hosts with different defaults.
		data.addNew("PWD", userPwd.getBytes());
		// Register, revoke and update all send the same header arguments; only the operation
		// recorded in the data block tells them apart.
		return XCPack_3_A_X.getPacket(4, 1, xAgent.packetType, 2, xAgent.getCheckPacket(), userID, data, authenPacket);
	}

	/**
	 * 执行增加注册用户。
	 * 
	 * @param userID
	 *            用户标识。
	 * @param userPwd
	 *            用户密码。
	 * @param authenPacket
	 *            发送者的授权验证信息包。
	 * @return 返回码，0表示执行成功。
	 * @throws XException
	 *             生成信息包或通信失败。
	 */
	protected int executeRegister(String userID, String userPwd, byte[] authenPacket) throws XException
	{
		// Keeps the decoded reply in the field, so it is replaced on every call and is not safe to
		// share across threads; fails with ClassCastException if xAgent is not an XChannelAgent.
		unpack = (XCUnPack_3_A_X) ((XChannelAgent) xAgent).getCUnPack(getRegister(userID, userPwd, authenPacket));
		return unpack.resultCode;
	}

	/**
	 * 生成撤销注册信息包。
	 * 
	 * @param userID
	 *            用户标识。
	 * @param authenPacket
	 *            发送者和被撤销用户的联合授权验证信息包。
	 * @return 撤销注册信息包的字节序列。
	 * @throws XException
	 *             生成信息包失败。
	 */
	protected byte[] getRevoke(String userID, byte[] authenPacket) throws XException
	{
		XData_3_A_X data = new XData_3_A_X();
		// Revoke carries only the key name, with no password bytes.
		data.addDelete("PWD");
		return XCPack_3_A_X.getPacket(4, 1, xAgent.packetType, 2, xAgent.getCheckPacket(), userID, data, authenPacket);
	}

	/**
	 * 执行撤销注册用户。
	 * 
	 * @param userID
	 *            用户标识。
	 * @param authenPacket
	 *            发送者和被撤销用户的联合授权验证信息包。
	 * @return 返回码，0表示执行成功。
	 * @throws XException
	 *             生成信息包或通信失败。
	 */
	protected int executeRevoke(String userID, byte[] authenPacket) throws XException
	{
		unpack = (XCUnPack_3_A_X) ((XChannelAgent) xAgent).getCUnPack(getRevoke(userID, authenPacket));
		return unpack.resultCode;
	}

	/**
	 * 生成更新注册信息的信息包。
	 * 
	 * @param userID
	 *            用户标识。
	 * @param userPwd
	 *            用户密码。
	 * @param authenPacket
	 *            发送者的授权验证信息包。
	 * @return 更新注册信息包的字节序列。
	 * @throws XException
	 *             生成信息包失败。
	 */
	protected byte[] getUpdate(String userID, String userPwd, byte[] authenPacket) throws XException
	{
		XData_3_A_X data = new XData_3_A_X();
		// Same default-charset encoding as registration, so a password must be sent from hosts
		// with matching defaults to match.
		data.addUpdate("PWD", userPwd.getBytes());
		return XCPack_3_A_X.getPacket(4, 1, xAgent.packetType, 2, xAgent.getCheckPacket(), userID, data, authenPacket);
	}

	/**
	 * 执行更新注册信息。
	 * 
	 * @param userID
	 *            用户标识。
	 * @param userPwd
	 *            用户密码。
	 * @param authenPacket
	 *            发送者和被更新用户的联合授权验证信息包。
	 * @return 返回码，0表示执行成功。
	 * @throws XException
	 *             生成信息包或通信失败。
	 */
	protected int executeUpdate(String userID, String userPwd, byte[] authenPacket) throws XException
	{
		// Overwrites the reply left by any earlier register or revoke call on this instance.
		unpack = (XCUnPack_3_A_X) ((XChannelAgent) xAgent).getCUnPack(getUpdate(userID, userPwd, authenPacket));
		return unpack.resultCode;
	}

	/**
	 * 通过用户授权验证信息包增加注册用户。
	 * 
	 * @param userID
	 *            用户标识。
	 * @param userPwd
	 *            用户密码。
	 * @param authenPacket
	 *            发送者的授权验证信息包，Base64转码。
	 * @return 返回码，0表示执行成功。
	 */
	public int registerByPacket(String userID, String userPwd, String authenPacket)
	{
		try
		{
			// The packet variants call checkXAgent themselves because, unlike the password path,
			// nothing else reaches xAgent before execute does.
			checkXAgent();
			// Any XException from decoding, packing or the round trip becomes its error code, so
			// callers see only an int, never an exception.
			return executeRegister(userID, userPwd, Base64X.decode(authenPacket));
		}
		catch (XException xe)
		{
			return xe.getErrorCode();
		}
	}

	/**
	 * 通过用户密码认证增加注册用户。
	 * 
	 * @param userID
	 *            用户标识。
	 * @param userPwd
	 *            用户密码。
	 * @param authenID
	 *            授权用户的标识。
	 * @param authenPwd
	 *            授权用户的密码。
	 * @return 返回码，0表示执行成功。
	 */
	public int registerByPwd(String userID, String userPwd, String authenID, String authenPwd)
	{
		try
		{
			// Failures in building the authentication packet are reported through the same return
			// code as server failures.
			return executeRegister(userID, userPwd, getPwdPacket(authenID, authenPwd));
		}
		catch (XException xe)
		{
			return xe.getErrorCode();
		}
	}

	/**
	 * 通过用户票据认证增加注册用户。
	 * 
	 * @param userID
	 *            用户标识。
	 * @param userPwd
	 *            用户密码。
	 * @param authenTicket
	 *            授权用户的票据。
	 * @return 返回码，0表示执行成功。
	 */
	public int registerByTicket(String userID, String userPwd, String authenTicket)
	{
		try
		{
			// Ticket variants depend on getTicketPacket for the xAgent check before
			// executeRegister uses it.
			return executeRegister(userID, userPwd, getTicketPacket(authenTicket));
		}
		catch (XException xe)
		{
			return xe.getErrorCode();
		}
	}

	/**
	 * 通过用户授权验证信息包撤销注册用户。
	 * 
	 * @param userID
	 *            被撤销用户标识。
	 * @param authenPacket
	 *            发送者的授权验证信息包，Base64转码。
	 * @return 返回码，0表示执行成功。
	 */
	public int revokeByPacket(String userID, String authenPacket)
	{
		try
		{
			checkXAgent();
			// Same pattern as registration: check first, then decode, then send.
			return executeRevoke(userID, Base64X.decode(authenPacket));
		}
		catch (XException xe)
		{
			return xe.getErrorCode();
		}
	}

	/**
	 * 通过用户密码认证撤销注册用户。
	 * 
	 * @param userID
	 *            被撤销用户标识。
	 * @param authenID
	 *            授权用户的标识。
	 * @param authenPwd
	 *            授权用户的密码。
	 * @return 返回码，0表示执行成功。
	 */
	public int revokeByPwd(String userID, String authenID, String authenPwd)
	{
		try
		{
			return executeRevoke(userID, getPwdPacket(authenID, authenPwd));
		}
		catch (XException xe)
		{
			return xe.getErrorCode();
		}
	}

	/**
	 * 通过用户票据撤销注册用户。
	 * 
	 * @param userID
	 *            被撤销用户标识。
	 * @param authenTicket
	 *            授权用户的票据。
	 * @return 返回码，0表示执行成功。
	 */
	public int revokeByTicket(String userID, String authenTicket)
	{
		try
		{
			return executeRevoke(userID, getTicketPacket(authenTicket));
		}
		catch (XException xe)
		{
			return xe.getErrorCode();
		}
	}

	/**
	 * 通过用户授权验证信息包更新注册用户。
	 * 
	 * @param userID
	 *            被更新用户标识。
	 * @param userPwd
	 *            用户密码。
	 * @param authenPacket
	 *            发送者的授权验证信息包，Base64转码。
	 * @return 返回码，0表示执行成功。
	 */
	public int updateByPacket(String userID, String userPwd, String authenPacket)
	{
		try
		{
			checkXAgent();
			return executeUpdate(userID, userPwd, Base64X.decode(authenPacket));
		}
		catch (XException xe)
		{
			return xe.getErrorCode();
		}
	}

	/**
	 * 通过用户密码认证更新注册用户。
	 * 
	 * @param userID
	 *            被更新用户标识。
	 * @param userPwd
	 *            用户密码。
	 * @param authenID
	 *            授权用户的标识。
	 * @param authenPwd
	 *            授权用户的密码。
	 * @return 返回码，0表示执行成功。
	 */
	public int updateByPwd(String userID, String userPwd, String authenID, String authenPwd)
	{
		try
		{
			return executeUpdate(userID, userPwd, getPwdPacket(authenID, authenPwd));
		}
		catch (XException xe)
		{
			return xe.getErrorCode();
		}
	}

	/**
	 * 通过用户票据更新注册用户。
	 * 
	 * @param userID
	 *            被更新用户标识。
	 * @param userPwd
	 *            用户密码。
	 * @param authenTicket
	 *            授权用户的票据。
	 * @return 返回码，0表示执行成功。
	 */
	public int updateByTicket(String userID, String userPwd, String authenTicket)
	{
		try
		{
			return executeUpdate(userID, userPwd, getTicketPacket(authenTicket));
		}
		catch (XException xe)
		{
			return xe.getErrorCode();
		}
	}

}
