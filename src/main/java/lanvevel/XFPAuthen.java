/*
 * Decodes a Base64 result packet with Base64X, unpacks it through XCLib.doCUnPack and keeps the
 * reply so that getUserInResult can list its user IDs.
 */
package lanvevel;

import dorreto.util.Base64X;

public final class XFPAuthen
{
	private XCUnPack_3_A_X unpacked;

	public XFPAuthen() {}
	
	public int getUserByResult(String resultPacket) {
	    try
	    {
	      // The earlier reply is dropped first, so a packet that does not unpack leaves none behind.
	      this.unpacked = null;
	      this.unpacked = (XCUnPack_3_A_X)XCLib.doCUnPack(Base64X.decode(resultPacket));
	      // A version or service-type mismatch is also recorded as code 8 in the kept reply, so
	      // getUserInResult then returns "".
	      if ((this.unpacked.version != XCUnPack_3_X_X.VERSION) || (this.unpacked.svcType != 3)) {
	        this.unpacked.resultCode = 8;
	        return 8;
	      }
	      return this.unpacked.resultCode;
	    }
	    catch (XException xe)
	    {
	      return xe.getErrorCode();
	    }
	    catch (Exception e) {}

    return 8;
	}
	
	public String getUserInResult()
	{
		if ((this.unpacked == null) || (this.unpacked.resultCode != 0) 
				|| (this.unpacked.version != XCUnPack_3_X_X.VERSION) || (this.unpacked.svcType != 3)
				|| (this.unpacked.data.arList.length <= 0)) {
	      return "";
	    }
	    // Joins the IDs with ";", so users "a" and "b" give "a;b".
	    String userList = this.unpacked.data.arList[0].userID;
	    for (int i = 1; i < this.unpacked.data.arList.length; i++)
	    {
	      userList = userList + ";" + this.unpacked.data.arList[i].userID;
	    }
	    return userList;
	}
}
