/*
 * Accumulates two lists of user IDs, one for deletion and one for addition, as appended buffers of
 * one-byte-length-prefixed strings, and decodes a reply of the same string shape into userList.
 * Each add validates the ID, copies its own existing buffer, appends one record and then bumps its
 * own count, so delete and new records never mix. clear resets both lists and the decoded array.
 */
package lanvevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import dorreto.io.AdvByteArrayInputStream;
import dorreto.util.StdLib;

final class XData_3_1_2
{
    private static int intSize = 4;
    private static int userIdLenSize = 1;

    public int delCount;
    public int newCount;
    
    public byte[] delData;
    public byte[] newData;
    
    public String[] userList;
    
	 public XData_3_1_2() {
	}
	
    private void checkUserId(String userID) throws XException
    {
        XCLib.checkMustString(userID);
        XCLib.checkStringSize(userID);
    }
    
    /**
     * If a write fails, delData and delCount stay as they were, because both are set only after
     * every write has succeeded.
     */
    public void addDelete(String userID) throws XException
    {
        
        this.checkUserId(userID);
        
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            if (this.delCount != 0)
            {
                os.write(this.delData);
            }
            // A single length byte holds lengths up to 255, and the prefix counts encoded bytes,
            // not chars.
            os.write(StdLib.intToBytes(userID.getBytes().length, this.userIdLenSize));
            os.write(userID.getBytes());
            this.delCount++;
            this.delData = os.toByteArray();
        }
        catch (Exception e)
        {
            throw new XException(5);
        }    
    }
    
    public void addNew(String userID) throws XException
    {
        
        this.checkUserId(userID);
        
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            if (this.newCount != 0)
            {
                os.write(this.newData);
            }
            os.write(StdLib.intToBytes(userID.getBytes().length, this.userIdLenSize));
            os.write(userID.getBytes());
            this.newCount++;
            this.newData = os.toByteArray();
        }
        catch (Exception e)
        {
            throw new XException(5);
        }    
    }

    /**
     * A null buffer gives a limit of 0, so only a count of zero passes; with a 10-byte buffer, a
     * count of 11 throws IOException.
     */
    private static int checkSize(int size, byte[] buf) throws IOException
    {
        int limit = (buf == null) ? 0 : buf.length;
        if (size < 0 || size > limit)
        {
            throw new IOException("Invalid size: " + size);
        }
        return size;
    }

    public void setUserInfoData(byte[] buf, int count) throws IOException
    {
        int len = 0;
        // Each ID needs at least its length byte, so a count above the buffer length cannot be
        // valid; a count of zero yields an empty userList.
        checkSize(count, buf);
        AdvByteArrayInputStream is = new AdvByteArrayInputStream(buf);
        this.userList = new String[count];
        for (int i=0; i<count; i++)
        {
            len = is.readUnsignByte();
            this.userList[i] = is.readString(len);
        }
    }
    
    public void clear()
    {
        this.delCount = 0;
        this.newCount = 0;
        this.delData = null;
        this.newData = null;
        this.userList = null;
    }
    
}
