/*
 * Builds three appended request buffers for groups (new, delete and query) and decodes three reply
 * shapes into xGroupsData. Every add size-checks the ID with XCLib.checkStringSize, copies the
 * current buffer, appends one record and then bumps its count; on any failure it throws
 * XException(5) and leaves buffer and count unchanged. The shape of a record in newData depends on
 * the method that wrote it: the three-argument addNew writes an ID, a type byte and a memo, while
 * the one-argument addNew and addNewParent write only a prefixed ID into the same buffer and
 * count. addDelete and addDeleteParent share deleteData in the same way.
 */
package lanvevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import dorreto.io.AdvByteArrayInputStream;
import dorreto.util.StdLib;

final class XData_3_1_3
{
    private static int groupIdLenSize = 1;
    private static int memoLenSize = 4;
    public int newCount;
    public int deleteCount;
    public int queryCount;
    public byte[] newData;
    public byte[] deleteData;
    public byte[] queryData;
    public XGroupsData[] xGroupsData;

    
    public XData_3_1_3() {
	}
	
    /**
     * Record layout is a one-byte ID length, the ID bytes, groupType as one byte, a four-byte memo
     * length and the memo bytes; with ID "g1" and memo "abc" that makes 1+2+1+4+3 = 11 bytes.
     */
    public void addNew(String groupID, byte groupType, String memo) throws XException
    {
    	
        XCLib.checkStringSize(groupID);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            if (this.newCount != 0)
            {
                os.write(this.newData);
            }
            os.write(StdLib.intToBytes(groupID.getBytes().length, this.groupIdLenSize));
            os.write(groupID.getBytes());
            // ByteArrayOutputStream.write(int) keeps only the low eight bits, so groupType goes
            // out as exactly one byte.
            os.write(groupType);
            os.write(StdLib.intToBytes(memo.getBytes().length, this.memoLenSize));
            os.write(memo.getBytes());
            this.newCount++;
            this.newData = os.toByteArray();
        }
        catch (Exception e)
        {
            throw new XException(5);
        }    
    }
    
    /**
     * Shares newData and newCount with the three-argument addNew, and the buffer holds no marker
     * that tells the two record shapes apart.
     */
    public void addNew(String groupID) throws XException
    {    	
        XCLib.checkStringSize(groupID);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            if (this.newCount != 0)
            {
                os.write(this.newData);
            }
            os.write(this.encodeString(groupID, this.groupIdLenSize));
            this.newCount++;
            this.newData = os.toByteArray();
        }
        catch (Exception e)
        {
            throw new XException(5);
        }    
    }
    
    /**
     * Writes the same bytes as addNew(String) does, so parent IDs and plain IDs cannot be told
     * apart in newData.
     */
    public void addNewParent(String parentGroupID) throws XException
    {    	
        XCLib.checkStringSize(parentGroupID);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            if (this.newCount != 0)
            {
                os.write(this.newData);
            }
            os.write(this.encodeString(parentGroupID, this.groupIdLenSize));
            this.newCount++;
            this.newData = os.toByteArray();
        }
        catch (Exception e)
        {
            throw new XException(5);
        }    
    }

    public void addDelete(String groupID) throws XException
    {    	
        XCLib.checkStringSize(groupID);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            if (this.deleteCount != 0)
            {
                os.write(this.deleteData);
            }
            os.write(this.encodeString(groupID, this.groupIdLenSize));
            this.deleteCount++;
            this.deleteData = os.toByteArray();
        }
        catch (Exception e)
        {
            throw new XException(5);
        }    
    }
    
    /**
     * Uses the same encoding as addDelete and writes into the same deleteData and deleteCount.
     */
    public void addDeleteParent(String parentGroupID) throws XException
    {    	
        XCLib.checkStringSize(parentGroupID);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            if (this.deleteCount != 0)
            {
                os.write(this.deleteData);
            }
            os.write(this.encodeString(parentGroupID, this.groupIdLenSize));
            this.deleteCount++;
            this.deleteData = os.toByteArray();
        }
        catch (Exception e)
        {
            throw new XException(5);
        }    
    }
    
    public void addQuery(String groupID) throws XException
    {
        XCLib.checkStringSize(groupID);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            if (this.queryCount != 0)
            {
                os.write(this.queryData);
            }
            os.write(this.encodeString(groupID, this.groupIdLenSize));
            this.queryCount++;
            this.queryData = os.toByteArray();
        }
        catch (Exception e)
        {
            throw new XException(5);
        }    
    }
    
    /**
     * A failure, such as a null text, is thrown as XException(5), so the caller appends no partial
     * record.
     */
    private byte[] encodeString(String text, int lenSize) throws XException
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
        	os.write(StdLib.intToBytes(text.getBytes().length, lenSize));
        	os.write(text.getBytes());
        }
        catch (Exception ex) {
        	System.out.println(ex.toString());
        	throw new XException(5);
        }
	    return os.toByteArray();		
    }
    
    /**
     * Rejects a negative size and any size larger than the whole buffer; a null buffer allows only
     * zero, so a count of 5 against a 4-byte buffer throws IOException.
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
    
    /**
     * Reads back the layout of the three-argument addNew: an ID with an unsigned length byte, a
     * type byte, then an int memo length bounded by the buffer size, and finally the memo.
     */
    public void setGroupsDataP2(byte[] buf, int count) throws IOException
    {
        int len = 0;
        checkSize(count, buf);
        AdvByteArrayInputStream is = new AdvByteArrayInputStream(buf);
        this.xGroupsData = new XGroupsData[count];
        for (int i=0; i<count; i++)
        {
            this.xGroupsData[i] = new XGroupsData();
            len = is.readUnsignByte();
            this.xGroupsData[i].groupID = is.readString(len);
            this.xGroupsData[i].groupType = is.readByte();
            len = checkSize(is.readInt(), buf);
            this.xGroupsData[i].memo = is.readString(len);
        }
    }

    /**
     * Reads, for each group, its ID and then an int count of parent IDs, followed by that many
     * byte-prefixed IDs.
     */
    public void setGroupsDataP4(byte[] buf, int count) throws IOException
    {
        int len = 0;
        int iCount = 0;
        checkSize(count, buf);
        AdvByteArrayInputStream is = new AdvByteArrayInputStream(buf);
        this.xGroupsData = new XGroupsData[count];
        for (int i=0; i<count; i++)
        {
            this.xGroupsData[i] = new XGroupsData();
            len = is.readUnsignByte();
            this.xGroupsData[i].groupID = is.readString(len);
            iCount = is.readInt();
            // A parent count of zero or less reads nothing more for this group and leaves
            // parentGroupID null, so callers have to allow for a null array.
            if (iCount > 0) {
            	checkSize(iCount, buf);
            	this.xGroupsData[i].parentGroupID = new String[iCount];
            	for (int j=0; j<iCount; j++) {
	            	len = is.readUnsignByte();
	                this.xGroupsData[i].parentGroupID[j] = is.readString(len);            		
            	}
            }
        }
    }    
    
    /**
     * Reads IDs only, so this method sets no type, memo or parent fields on any XGroupsData it
     * creates.
     */
    public void setGroupsDataP7(byte[] buf, int count) throws IOException
    {
        int len = 0;
        checkSize(count, buf);
        AdvByteArrayInputStream is = new AdvByteArrayInputStream(buf);
        this.xGroupsData = new XGroupsData[count];
        for (int i=0; i<count; i++)
        {
        	this.xGroupsData[i] = new XGroupsData();
            len = is.readUnsignByte();
            this.xGroupsData[i].groupID = is.readString(len);          
        }
    }   
    
    public void clear()
    {
        this.newCount = 0;
        this.deleteCount = 0;
        this.queryCount = 0;
        this.newData = null;
        this.deleteData = null;
        this.queryData = null;
        this.xGroupsData = null;
    }
    
}
