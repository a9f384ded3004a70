/*
 * Holds one group entry: its type, ID, parent IDs and memo.
 */
package lanvevel;

final class XGroupsData
{
	public byte groupType;
	public String groupID;
	public String[] parentGroupID;
	public String memo;
	
	public XGroupsData()
	{
		super();
	}
}
