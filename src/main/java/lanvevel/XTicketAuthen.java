package lanvevel;

import dorreto.util.Base64X;

/**
 * 票据认证器。
 */
public final class XTicketAuthen
{

	/**
	 * 默认授权用户。
	 */
	public String defAuthenID = "";

	/**
	 * 默认授权用户密码。
	 */
	public String defAuthenPwd = "";

	/**
	 * 客户端用户Agent。
	 */
	public XAgentBase xAgent;

	/**
	 * 解包机。
	 */
	private XCUnPack_3_6_1 unpack;

	/**
	 * 当xAgent未定义时，抛出异常。
	 * 
	 * @throws XException
	 *             当xAgent未定义。
	 */
	protected void checkXAgent() throws XException
	{
		// Error 215 is the code returned when xAgent is missing.
		if (xAgent == null)
			throw new XException(215);
	}

	/**
	 * 获取授权验证信息包；授权用户标识为空时使用默认授权用户。
	 * 
	 * @param authenID
	 *            授权用户标识。
	 * @param authenPwd
	 *            授权用户密码。
	 * @return 授权验证信息包的字节序列；两者皆为空时返回null。
	 * @throws XException
	 *             xAgent未设置或时间检查失败。
	 */
	protected byte[] getPwdPacket(String authenID, String authenPwd) throws XException
	{
		checkXAgent();
		// Time is checked before any packet is built, so a failure here stops the request before
		// anything is sent.
		xAgent.checkTime();
		XPwdAuthen xPwd = new XPwdAuthen();
		xPwd.xAgent = xAgent;
		// An explicit ID always takes priority over the default.
		if (authenID != null && authenID.length() != 0)
			return xPwd.getVerifyPacket(authenID, authenPwd);
		if (defAuthenID != null && defAuthenID.length() != 0)
			return xPwd.getVerifyPacket(defAuthenID, defAuthenPwd);
		// With neither ID set, the request goes out with a null authentication packet.
		return null;
	}

	/**
	 * 生成获取普通用户票据的信息包。
	 * 
	 * @param ticketType
	 *            普通用户票据的类型。
	 * @param validDuration
	 *            新票据的有效时间。
	 * @param idleTimeout
	 *            票据闲置的最长时间。
	 * @param authenPacket
	 *            发送者的授权验证信息包。
	 * @return 信息包的字节序列。
	 * @throws XException
	 *             生成信息包失败。
	 */
	protected byte[] getNewUserTicket(int ticketType, int validDuration, int idleTimeout, byte[] authenPacket)
			throws XException
	{
		// Ticket requests use service code 1; verifyExport uses 3 with the same builder.
		return XCPack_3_6_1.getPacket(xAgent.packetType, 1, xAgent.getCheckPacket(), (byte) ticketType, validDuration,
				idleTimeout, null, authenPacket);
	}

	/**
	 * 执行获取普通用户票据。
	 * 
	 * @param ticketType
	 *            普通用户票据的类型。
	 * @param validDuration
	 *            新票据的有效时间。
	 * @param idleTimeout
	 *            票据闲置的最长时间。
	 * @param authenPacket
	 *            发送者的授权验证信息包。
	 * @return 返回码，0表示执行成功。
	 * @throws XException
	 *             生成信息包或通信失败。
	 */
	protected int executeNewUserTicket(int ticketType, int validDuration, int idleTimeout, byte[] authenPacket)
			throws XException
	{
		unpack = (XCUnPack_3_6_1) ((XChannelAgent) xAgent).getCUnPack(getNewUserTicket(ticketType, validDuration,
				idleTimeout, authenPacket));
		return unpack.resultCode;
	}

	/**
	 * 设定默认授权用户。
	 * 
	 * @param defAuthenID
	 *            授权用户标识。
	 * @param defAuthenPwd
	 *            授权用户密码。
	 */
	public void setDefaultAuthenPwd(String defAuthenID, String defAuthenPwd)
	{
		this.defAuthenID = defAuthenID;
		this.defAuthenPwd = defAuthenPwd;
	}

	/**
	 * 通过用户授权验证信息包获取普通用户票据。
	 * 
	 * @param ticketType
	 *            普通用户票据的类型。
	 * @param validDuration
	 *            新票据的有效时间。
	 * @param idleTimeout
	 *            票据闲置的最长时间。
	 * @param authenPacket
	 *            发送者的授权验证信息包，Base64转码。
	 * @return 返回码，0表示执行成功，215表示xAgent未设置。
	 */
	public int getTicketByPacket(int ticketType, int validDuration, int idleTimeout, String authenPacket)
	{
		try
		{
			checkXAgent();
			return executeNewUserTicket(ticketType, validDuration, idleTimeout, Base64X.decode(authenPacket));
		}
		catch (XException xe)
		{
			return xe.getErrorCode();
		}
	}

	/**
	 * 通过用户密码认证获取普通用户票据。
	 * 
	 * @param ticketType
	 *            普通用户票据的类型。
	 * @param validDuration
	 *            新票据的有效时间。
	 * @param idleTimeout
	 *            票据闲置的最长时间。
	 * @param authenID
	 *            授权用户的标识。若为空，则使用defAuthenID。
	 * @param authenPwd
	 *            授权用户的密码。
	 * @return 返回码，0表示执行成功，215表示xAgent未设置。
	 */
	public int getTicketByPwd(int ticketType, int validDuration, int idleTimeout, String authenID, String authenPwd)
	{
		try
		{
			return executeNewUserTicket(ticketType, validDuration, idleTimeout, getPwdPacket(authenID, authenPwd));
		}
		catch (XException xe)
		{
			return xe.getErrorCode();
		}
	}

	/**
	 * 通过票据返回包解读票据访问结果。
	 * 
	 * @param resultPacket
	 *            票据返回包，Base64转码。
	 * @return 返回码，0表示执行成功，8表示非法应答信息包。
	 */
	public int getTicketByResult(String resultPacket)
	{
		try
		{
			// The earlier reply is dropped first, so a packet that does not unpack leaves none behind.
			unpack = null;
			unpack = (XCUnPack_3_6_1) XCLib.doCUnPack(Base64X.decode(resultPacket));
			// A reply for any other version or service is replaced by code 8 and stored in unpack,
			// so getTicketInResult will return "".
			if (unpack.version == XCUnPack_3_X_X.VERSION && unpack.svcType == 6 && unpack.svcCode == 1)
				return unpack.resultCode;
			unpack.resultCode = 8;
			return 8;
		}
		catch (XException xe)
		{
			return xe.getErrorCode();
		}
		catch (Exception e)
		{
			// Non-XException failures, such as a failed cast to XCUnPack_3_6_1, are reported as an
			// invalid reply.
			return 8;
		}
	}

	/**
	 * 从票据返回包解读新票据标识。
	 * 
	 * @return 新票据标识。若非空，则表示票据访问成功。
	 */
	public String getTicketInResult()
	{
		// Checks every header field again so a stale or foreign reply yields "" instead of a
		// ticket.
		if (unpack == null || unpack.resultCode != 0 || unpack.version != XCUnPack_3_X_X.VERSION
				|| unpack.svcType != 6 || unpack.svcCode != 1 || unpack.data.newTicketID.length() <= 0)
			return "";
		return unpack.data.newTicketID;
	}

	/**
	 * 获取可跨域访问的用户Agent的信息包。
	 * 
	 * @param authenTicket
	 *            发送者授权验证票据。
	 * @return 跨域信息包，Base64转码。若为空串，则表示生成失败。
	 */
	public String verifyExport(String authenTicket)
	{
		try
		{
			checkXAgent();
			// Only the ticket is sent; ticket type, duration and idle time are zero, and no
			// authentication packet is attached.
			return Base64X.encode(XCPack_3_6_1.getPacket(xAgent.packetType, 3, xAgent.getCheckPacket(), (byte) 0, 0, 0,
					authenTicket, null));
		}
		catch (Exception e)
		{
			// Any failure, including a missing xAgent, is signalled by an empty string instead of
			// an error code.
			return "";
		}
	}

}
