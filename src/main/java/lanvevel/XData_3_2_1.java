/*
 * Encodes keyed info entries for four request kinds (new, update, delete and query), each in its
 * own appended buffer with its own count, and decodes three reply shapes into xInfoList. New and
 * update records carry a main key, a sub key, an info byte array and a security byte; delete and
 * query records carry only the two keys. No add method checks its arguments first: a null key or a
 * null info fails inside encodeFields, and the failure comes back as XException(5) with the buffer
 * and count untouched.
 */
package lanvevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import dorreto.io.AdvByteArrayInputStream;
import dorreto.util.StdLib;

final class XData_3_2_1
{
    private static int mainKeyLenSize = 1;
    private static int subKeyLenSize = 1;
    private static int infoLenSize = 4;

    public int newCount;
    public int updateCount;
    public int deleteCount;
    public int queryCount;
    
    public byte[] newData;
    public byte[] updateData;
    public byte[] deleteData;
    public byte[] queryData;
    
    public XInfoData[] xInfoList;
    
    public XData_3_2_1() {
    }
	
    /**
     * For mainKey "k", subKey "s", a three-byte info and security 1, the record is 1+1+1+1+4+3+1 =
     * 12 bytes: each key with a one-byte length, the info with a four-byte length, then the
     * security byte.
     */
    public void addNew(String mainKey, String subKey, byte[] info, int security) throws XException
    {        
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            if (this.newCount != 0)
            {
                os.write(this.newData);
            }
            os.write(this.encodeFields(mainKey, this.mainKeyLenSize, subKey, this.subKeyLenSize, 
            											info, this.infoLenSize, security));
            this.newCount++;
            this.newData = os.toByteArray();
        }
        catch (Exception e)
        {
            throw new XException(5);
        }    
    }
    
    public void addUpdate(String mainKey, String subKey, byte[] info, int security) throws XException
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            if (this.updateCount != 0)
            {
                os.write(this.updateData);
            }
            os.write(this.encodeFields(mainKey, this.mainKeyLenSize, subKey, this.subKeyLenSize, 
					info, this.infoLenSize, security));
            this.updateCount++;
            this.updateData = os.toByteArray();
        }
        catch (Exception e)
        {
            throw new XException(5);
        }    
    }
    
    /**
     * Delete records hold only the key pair, which is the shape setBioInfoDataP8 reads.
     */
    public void addDelete(String mainKey, String subKey) throws XException
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            if (this.deleteCount != 0)
            {
                os.write(this.deleteData);
            }
            os.write(this.encodeFields(mainKey, this.mainKeyLenSize, subKey, this.subKeyLenSize));
            this.deleteCount++;
            this.deleteData = os.toByteArray();
        }
        catch (Exception e)
        {
            throw new XException(5);
        }    
    }
    
    public void addQuery(String mainKey, String subKey) throws XException
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            if (this.queryCount != 0)
            {
                os.write(this.queryData);
            }
            os.write(this.encodeFields(mainKey, this.mainKeyLenSize, subKey, this.subKeyLenSize));            
            this.queryCount++;
            this.queryData = os.toByteArray();
        }
        catch (Exception e)
        {
            throw new XException(5);
        }    
    }
    
    /**
     * A failure, such as a null key, is thrown as XException(5), so the caller appends no short
     * record.
     */
    private byte[] encodeFields(String mainKey, int mainKeyFieldSize, String subKey, int subKeyFieldSize)
        throws XException
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
	        os.write(StdLib.intToBytes(mainKey.getBytes().length, mainKeyFieldSize));
	        os.write(mainKey.getBytes());
	        os.write(StdLib.intToBytes(subKey.getBytes().length, subKeyFieldSize));
	        os.write(subKey.getBytes());
        }
        catch (Exception ex) {
        	System.out.println(ex.toString());
        	throw new XException(5);
        }
	    return os.toByteArray();		
    }  

	/**
	 * Writes the full record; security takes a one-byte field, which setBioInfoDataP4 reads back
	 * as an unsigned byte.
	 */
	private byte[] encodeFields(String mainKey, int mainKeyFieldSize, String subKey, 
    					int subKeyFieldSize, byte[] info, int infoFieldSize, int security) throws XException
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
        	os.write(StdLib.intToBytes(mainKey.getBytes().length, mainKeyFieldSize));
        	os.write(mainKey.getBytes());
        	os.write(StdLib.intToBytes(subKey.getBytes().length, subKeyFieldSize));
        	os.write(subKey.getBytes());
        	// Info is raw bytes, so its prefix is the array length, with no character encoding
        	// involved.
        	os.write(StdLib.intToBytes(info.length, infoFieldSize));
        	os.write(info);
        	os.write(StdLib.intToBytes(security, 1));
        }
        catch (Exception ex) {
        	System.out.println(ex.toString());
        	throw new XException(5);
        }
	    return os.toByteArray();		
    }  
    
    /**
     * Rejects a negative size and any size larger than the whole buffer; a null buffer allows only
     * zero, so every count and info length has to fit within buf.length.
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
     * Reads the full new/update record shape: two byte-prefixed keys, an int info length bounded
     * by the buffer size, the info bytes and an unsigned security byte.
     */
    public void setBioInfoDataP4(byte[] buf, int count) throws IOException
    {
        int len = 0;
        checkSize(count, buf);
        AdvByteArrayInputStream is = new AdvByteArrayInputStream(buf);
        this.xInfoList = new XInfoData[count];
        for (int i=0; i<count; i++)
        {
        	this.xInfoList[i] = new XInfoData();
        	len = is.readUnsignByte();
            this.xInfoList[i].mainKey = is.readString(len);
            len = is.readUnsignByte();
            this.xInfoList[i].subKey = is.readString(len);
            len = checkSize(is.readInt(), buf);
            this.xInfoList[i].info = is.readBytes(len);
            this.xInfoList[i].security = is.readUnsignByte();
        }
    } 
    
    /**
     * Reads one byte-prefixed userID per entry and fills no key, info or security field.
     */
    public void setBioInfoDataP6(byte[] buf, int count) throws IOException
    {
        int len = 0;
        checkSize(count, buf);
        AdvByteArrayInputStream is = new AdvByteArrayInputStream(buf);
        this.xInfoList = new XInfoData[count];
        for (int i=0; i<count; i++)
        {
        	this.xInfoList[i] = new XInfoData();
        	len = is.readUnsignByte();
            this.xInfoList[i].userID = is.readString(len);
        }
    }

    /**
     * Reads only the key pair of each entry, the same shape that delete and query records use.
     */
    public void setBioInfoDataP8(byte[] buf, int count) throws IOException
    {
        int len = 0;
        checkSize(count, buf);
        AdvByteArrayInputStream is = new AdvByteArrayInputStream(buf);
        this.xInfoList = new XInfoData[count];
        for (int i=0; i<count; i++)
        {
        	this.xInfoList[i] = new XInfoData();
        	len = is.readUnsignByte();
            this.xInfoList[i].mainKey = is.readString(len);
            len = is.readUnsignByte();
            this.xInfoList[i].subKey = is.readString(len);
        }
    }    
    
    
    public void clear()
    {
        this.newCount = 0;
        this.updateCount = 0;
        this.deleteCount = 0;
        this.queryCount = 0;
        this.newData = null;
        this.updateData = null;
        this.deleteData = null;
        this.queryData = null;
        this.xInfoList = null;
    }

}
