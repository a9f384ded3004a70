/*
 * Keeps the server host name, port and persistent-connection flag, binds this agent to a socket
 * channel at construction, and setupChannel copies those three settings onto that channel.
 */
package lanvevel;

/**
 * 套接字通信体代理器。
 */
public final class XSocketAgent extends XChannelAgent
{

	/**
	 * 通信服务器的主机名。
	 */
	public String hostName = "127.0.0.1";

	/**
	 * 通信服务器的端口。
	 */
	public int port = 26057;

	/**
	 * 是否设为持久连接。
	 */
	public boolean persistent = false;

	/**
	 * 构造套接字通信体代理器，将与之关联的通信体定义为套接字通信体。
	 */
	public XSocketAgent()
	{
		// The casts in setupChannel depend on chl being this socket channel.
		chl = new XSocketChannel();
	}

	/**
	 * 将主机名、端口和连接方式传给通信体。
	 */
	protected void setupChannel()
	{
		((XSocketChannel) chl).host = hostName;
		((XSocketChannel) chl).port = port;
		((XSocketChannel) chl).persistent = persistent;
	}

}
