/*
 * Builds appended request buffers for authentication templates and user conditions, and decodes
 * two reply shapes into arList. New, update and query records are an authen-info string with a
 * one-byte length followed by a template with a four-byte length; delete records hold only the
 * authen-info string, and user-condition records hold three byte-prefixed strings. Each add copies
 * its current buffer into a fresh stream, appends one record and only then advances its count, so
 * a failed add, reported as XException(5), leaves buffer and count as they were. Deletes are kept
 * in aiData and aiCount, which getDeleteData and getDeleteCount expose.
 */
package lanvevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import dorreto.io.AdvByteArrayInputStream;
import dorreto.util.StdLib;

final class XData_3_A_X
{
    private static int intSize = 4;
    private static int authenInfoLenSize = 1;
    private static int templateLenSize = 4;

    public int newCount;
    public int updateCount;
    public int qryCount;
    public int aiCount;
    public int ucCount;
    public int arCount;

    public int templateType;
    public byte[] newData;
    public byte[] updateData;
    public byte[] qryData;
    public byte[] aiData;
    public byte[] ucData;

    public XAuthenResultData[] arList;
    
	 public XData_3_A_X() {
	}

    private void checkUserCondition(String userID, String groupID, String alias) throws XException
    {
        XCLib.checkStringSize(userID);
        XCLib.checkStringSize(groupID);
        XCLib.checkStringSize(alias);
    }
    
    private void checkAuthenInfo(String authenInfo) throws XException
    {
        XCLib.checkMustString(authenInfo);
        XCLib.checkStringSize(authenInfo);
    }
        
    private void checkAuthenInfoAndTemplate(String authenInfo, byte[] template) throws XException
    {
        this.checkAuthenInfo(authenInfo);
        XCLib.checkMustBytes(template);
    }
    
    /**
     * Appends to the caller's stream, which already holds the earlier records, and returns the
     * whole accumulated buffer, so callers assign the result straight to their data field.
     */
    private byte[] encodeAuthen(ByteArrayOutputStream buf, 
    				String authenInfo, byte[] template) throws Exception
    {
		// A null authenInfo, reachable from addQuery (the only caller that skips checkMustString),
		// is written as a zero length with no text, which is the same bytes an empty string gives.
		if (authenInfo != null) {
	        buf.write(StdLib.intToBytes(authenInfo.getBytes().length, authenInfoLenSize));
	        buf.write(authenInfo.getBytes());
		}
		else {
	        buf.write(StdLib.intToBytes(0, authenInfoLenSize));			
		}
        buf.write(StdLib.intToBytes(template.length, templateLenSize));
        buf.write(template);
        return buf.toByteArray();
    }	  

    private void addAuthenDelete(String authenInfo) throws XException
    {
        this.checkAuthenInfo(authenInfo);        
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            if (this.aiCount != 0)
            {
                os.write(this.aiData);
            }
            os.write(StdLib.intToBytes(authenInfo.getBytes().length, this.authenInfoLenSize));
            os.write(authenInfo.getBytes());            
            this.aiData = os.toByteArray();
            this.aiCount++;
        }
        catch (Exception e)
        {
            throw new XException(5);
        }    
    }
    
    /**
     * Every field uses the one-byte authenInfoLenSize prefix and a null field writes a zero
     * length, so ("u1", null, "a") encodes as 2, "u1", 0, 1, "a": six bytes.
     */
    public void addUserCondition(String userID, String groupID, String alias) throws XException
    {
        this.checkUserCondition(userID, groupID, alias);        
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            if (this.ucCount != 0)
            {
                os.write(this.ucData);
            }            
    		if (userID != null) {
 		        os.write(StdLib.intToBytes(userID.getBytes().length, this.authenInfoLenSize));
		        os.write(userID.getBytes());
    		}
    		else {
		        os.write(StdLib.intToBytes(0, this.authenInfoLenSize));			
    		}
    		if (groupID != null) {
 		        os.write(StdLib.intToBytes(groupID.getBytes().length, this.authenInfoLenSize));
		        os.write(groupID.getBytes());
    		} 
    		else {
		        os.write(StdLib.intToBytes(0, this.authenInfoLenSize));			
    		}
    		if (alias != null) {
 		        os.write(StdLib.intToBytes(alias.getBytes().length, this.authenInfoLenSize));
		        os.write(alias.getBytes());
    		} 
    		else {
		        os.write(StdLib.intToBytes(0, this.authenInfoLenSize));			
    		}
            this.ucData = os.toByteArray();
            this.ucCount++;
        }
        catch (Exception e)
        {
            throw new XException(5);
        }    
    }
    
    public void addNew(String authenInfo, byte[] template) throws XException
    {
        this.checkAuthenInfoAndTemplate(authenInfo, template);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            if (this.newCount != 0)
            {
                os.write(this.newData);
            }
            this.newData = this.encodeAuthen(os, authenInfo, template);
            this.newCount++;
        }
        catch (Exception e)
        {
            throw new XException(5);
        }    
    }
    
    public void addUpdate(String authenInfo, byte[] template) throws XException
    {
        this.checkAuthenInfoAndTemplate(authenInfo, template);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            if (this.updateCount != 0)
            {
                os.write(this.updateData);
            }            
            this.updateData = this.encodeAuthen(os, authenInfo, template);
            this.updateCount++;
        }
        catch (Exception e)
        {
            throw new XException(5);
        }    
    }
    
    /**
     * Delegates to addAuthenDelete, so deletes are counted in aiCount and stored in aiData.
     */
    public void addDelete(String authenInfo) throws XException
    {
        this.addAuthenDelete(authenInfo);
    }
    
    public int getDeleteCount()
    {
    	return this.aiCount;
    }
    
    public byte[] getDeleteData()
    {
    	return this.aiData;
    }
    
    /**
     * Unlike addNew and addUpdate, the authen info here is only size-checked and is not passed to
     * checkMustString.
     */
    public void addQuery(String authenInfo, byte[] template) throws XException
    {
        XCLib.checkStringSize(authenInfo);
        XCLib.checkMustBytes(template);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            if (this.qryCount != 0)
            {
                os.write(this.qryData);
            }            
            this.qryData = this.encodeAuthen(os, authenInfo, template);
            this.qryCount++;
        }
        catch (Exception e)
        {
            throw new XException(5);
        }    
    }

        
    /**
     * Rejects a negative size and any size larger than the whole buffer; a null buffer allows only
     * zero, which bounds both the entry count and each inner count.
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
     * Each result entry is a byte-prefixed userID, then an int count of authen-info strings and
     * that many byte-prefixed strings; the count is bounded by the buffer size.
     */
    public void setResultAuthenInfo(byte[] buf, int count) throws IOException
    {
        int len = 0;
        int iCount = 0;
        checkSize(count, buf);
        AdvByteArrayInputStream is = new AdvByteArrayInputStream(buf);
        this.arList = new XAuthenResultData[count];
        for (int i=0; i<count; i++)
        {
            this.arList[i] = new XAuthenResultData();
            len = is.readUnsignByte();
            this.arList[i].userID = is.readString(len);
            iCount = is.readInt();
            // A count of zero or less leaves authenInfo null for that user and reads nothing more
            // for it.
            if (iCount > 0) {
            	checkSize(iCount, buf);
            	this.arList[i].authenInfo = new String[iCount];
            	for (int j=0; j<iCount; j++) {
	            	len = is.readUnsignByte();
	                this.arList[i].authenInfo[j] = is.readString(len);            		
            	}
            }
        }
    }

    /**
     * Each entry is a byte-prefixed userID followed by a two-byte score, which StdLib.byteToInt
     * converts starting at offset 0 of the two bytes read.
     */
    public void setResultScore(byte[] buf, int count) throws IOException
    {
        int len = 0;
        checkSize(count, buf);
        AdvByteArrayInputStream is = new AdvByteArrayInputStream(buf);
        this.arList = new XAuthenResultData[count];
        for (int i=0; i<count; i++)
        {
            this.arList[i] = new XAuthenResultData();
            len = is.readUnsignByte();
            this.arList[i].userID = is.readString(len);     
            this.arList[i].score = StdLib.byteToInt(is.readBytes(2), 0);
        }
    }    
    

    /**
     * Zeroing every count matters because the add methods copy the old buffer only when their
     * count is non-zero; the next add then starts a fresh buffer.
     */
    public void clear()
    {
        this.newCount = 0;
        this.updateCount = 0;
        this.qryCount = 0;
        this.aiCount = 0;
        this.ucCount = 0;
        this.arCount = 0;
        this.templateType = 0;
        this.newData = null;
        this.updateData = null;
        this.qryData = null;
        this.aiData = null;
        this.ucData = null;
        this.arList = null;
    }

}
