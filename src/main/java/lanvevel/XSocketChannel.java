package lanvevel;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import dorreto.util.StdLib;

/**
 * 套接字通信体。
 */
final class XSocketChannel extends XChannelBase
{

	/**
	 * 套接字。
	 */
	private Socket socket;

	/**
	 * 输入流。
	 */
	private DataInputStream input;

	/**
	 * 输出流。
	 */
	private DataOutputStream output;

	/**
	 * 通信服务器的主机名。
	 */
	public String host = "";

	/**
	 * 通信服务器的端口。
	 */
	public int port = 26057;

	/**
	 * 是否设为持久连接。
	 */
	public boolean persistent = false;

	/**
	 * 通信超时时间。
	 */
	public int timeout = 0;

	/**
	 * 读数据。
	 * 
	 * @param in
	 *            指定输入流。
	 * @param len
	 *            指定读入字节数。
	 * @return 读入的字节数组。
	 * @throws Exception
	 *             未能读满指定字节数。
	 */
	private byte[] readBytes(InputStream in, int len) throws Exception
	{
		// A negative length from a malformed header would make the array size invalid, so it is
		// reported as error 5 instead.
		if (len < 0)
			throw new XException(5);
		// Reads in chunks of at most 8192 bytes so a large declared length does not allocate it
		// all at once; for len 20000 that is reads of up to 8192, 8192 and 3616 bytes.
		byte[] buf = new byte[Math.min(len, 8192)];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(buf.length);
		int off = 0;
		while (off < len)
		{
			int n = in.read(buf, 0, Math.min(buf.length, len - off));
			// End of stream before len bytes counts as a short packet, error 5.
			if (n < 0)
				throw new XException(5);
			bos.write(buf, 0, n);
			off += n;
		}
		return bos.toByteArray();
	}

	/**
	 * 完成套接字的通信，即自send发出数据包，并将返回数据包存放到result中。
	 * 
	 * @throws XException
	 *             send为空或主机名未设置；通信失败。
	 */
	protected void doExecute() throws XException
	{
		if (send == null || "".equals(host))
			throw new XException(215);

		try
		{
			// A socket left open by an earlier persistent call is reused; otherwise a new
			// connection is made on every call.
			if (socket == null)
			{
				socket = new Socket(host, port);
				// A timeout of 0 means reads block with no limit.
				socket.setSoTimeout(timeout);
				input = new DataInputStream(socket.getInputStream());
				output = new DataOutputStream(socket.getOutputStream());
			}

			output.write(send);
			output.flush();

			// 返回包：3字节包头，4字节长度，随后为包体。
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			os.write(readBytes(input, 3));
			byte[] buf = readBytes(input, 4);
			os.write(buf);
			// The 4-byte length counts only the body, not the 7 header bytes; the header is copied
			// into result so the unpacker gets the whole packet.
			os.write(readBytes(input, StdLib.byteToInt(buf, 0)));
			result = os.toByteArray();

			if (!persistent)
			{
				output.close();
				input.close();
				socket.close();
			}
		}
		catch (Exception e)
		{
			// After any failure the streams are dropped, so the next call reconnects even in
			// persistent mode; an open socket is not closed here.
			output = null;
			input = null;
			socket = null;
			throw new XException(202);
		}
		finally
		{
			// In non-persistent mode this also runs after success, so each call starts from a new
			// socket.
			if (!persistent)
			{
				output = null;
				input = null;
				socket = null;
			}
		}
	}

	/**
	 * 生成一个通信体。
	 */
	public XSocketChannel()
	{
	}

	/**
	 * 生成一个通信体。
	 * 
	 * @param host
	 *            通信服务器的主机名。
	 * @param port
	 *            通信服务器的端口。
	 */
	public XSocketChannel(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	/**
	 * 关闭套接字。
	 * 
	 * @throws IOException
	 */
	public void disconnect() throws IOException
	{
		// Fields are dropped, as after a failure in doExecute, so the next call opens a new
		// socket.
		if (socket != null)
			socket.close();
		output = null;
		input = null;
		socket = null;
	}

}
