/*
 * Decodes one reply holding two strings, each with a one-byte length: a user ID, then a new ticket
 * ID, read in that order with no count field; clear drops both.
 */
package lanvevel;

import java.io.IOException;

import dorreto.io.AdvByteArrayInputStream;

public class XData_3_6_1
{
	private static int userIdLenSize = 1;
	private static int ticketIdLenSize = 1;

    public String userID;
    public String newTicketID;

    public void setAuthenTicketData(byte[] buf) throws IOException
    {
        int len = 0;
        AdvByteArrayInputStream is = new AdvByteArrayInputStream(buf);
        len = is.readUnsignByte();
        this.userID = is.readString(len);
        len = is.readUnsignByte();
        this.newTicketID = is.readString(len);
    }

    public void clear()
    {
    	this.userID = null;
    	this.newTicketID = null;
    }
    
}
