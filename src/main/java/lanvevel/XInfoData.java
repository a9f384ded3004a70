/*
 * Holds one user information entry: its keys, security value and raw bytes.
 */
package lanvevel;

final class XInfoData
{
	public String userID;
	public String mainKey;
	public String subKey;
	public int security;
	public byte[] info;
	
	public XInfoData()
	{
		super();
	}
}
