/*
 * Plain holder that pairs an information code with its string value.
 */
package lanvevel;

/**
 * 系统信息数据。
 */
final class XSysInfoData
{

	/**
	 * 信息编码。
	 */
	public String info;

	/**
	 * 字符串类型值。
	 */
	public String value;

	public XSysInfoData()
	{
	}

}
