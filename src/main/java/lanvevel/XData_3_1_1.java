/*
 * Builds two appended binary request buffers, one of info/value pairs and one of info names, and
 * decodes a reply buffer into an array of XSysInfoData. Each add call validates the info string,
 * copies the current buffer into a fresh stream, appends one length-prefixed record and only then
 * bumps the matching count, so a failed call changes neither data nor count. A decoded record has
 * the same shape as an added pair: a one-byte info length, the info text, an int value length and
 * the value text.
 */
package lanvevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import dorreto.io.AdvByteArrayInputStream;
import dorreto.util.StdLib;

final class XData_3_1_1
{
    private static int intSize = 4;
    private static int infoLenSize = 1;
    private static int valueLenSize = 4;

    public int newCount = 0;
    public int qryCount = 0;
    public int siCount = 0;
    
    public byte[] newData = null;
    public byte[] qryData = null;
    public byte[] siData = null;
    
    public XSysInfoData[] siList = null;
    
    private void checkInfo(String info) throws XException
    {
        XCLib.checkMustString(info);
        XCLib.checkStringSize(info);
    }
    
    /**
     * A null value passes checkInfo and then fails inside the try, which reports it as
     * XException(5).
     */
    public void addNew(String info, String value) throws XException
    {
        
        this.checkInfo(info);
        
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            // The copy depends on the count, not on newData being non-null, so count and buffer
            // have to be reset together, as clear does.
            if (this.newCount != 0)
            {
                os.write(this.newData);
            }
            // One length byte for info, four for value; each prefix counts the bytes getBytes()
            // writes.
            os.write(StdLib.intToBytes(info.getBytes().length, this.infoLenSize));
            os.write(info.getBytes());
            os.write(StdLib.intToBytes(value.getBytes().length, this.valueLenSize));
            os.write(value.getBytes());
            this.newCount++;
            this.newData = os.toByteArray();
        }
        catch (Exception e)
        {
            throw new XException(5);
        }    
    }
    
    /**
     * Adding "ab" and then "c" leaves qryData as a length prefix of 2, "ab", a prefix of 1 and
     * "c", five bytes in all, with qryCount at 2.
     */
    public void addQuery(String info) throws XException
    {
        
        this.checkInfo(info);
        
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            if (this.qryCount != 0)
            {
                os.write(this.qryData);
            }
            os.write(StdLib.intToBytes(info.getBytes().length, this.infoLenSize));
            os.write(info.getBytes());
            this.qryCount++;
            this.qryData = os.toByteArray();
        }
        catch (IOException e)
        {
            throw new XException(5);
        }    
    }
    
    /**
     * Rejects a negative size and any size larger than the whole buffer, since no count or length
     * can exceed the bytes available; a null buffer allows only zero.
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
    
    public void setSysInfoData(byte[] buf, int count) throws IOException
    {
        int len = 0;
        checkSize(count, buf);
        AdvByteArrayInputStream is = new AdvByteArrayInputStream(buf);
        // siList is replaced before parsing, so an IOException partway through leaves it holding
        // the records read so far and null entries after them.
        this.siList = new XSysInfoData[count];
        for (int i=0; i<count; i++)
        {
            this.siList[i] = new XSysInfoData();
            len = is.readUnsignByte();
            this.siList[i].info = is.readString(len);
            len = checkSize(is.readInt(), buf);
            this.siList[i].value = is.readString(len);
        }
    }
    
    public void clear()
    {
        this.newCount = 0;
        this.qryCount = 0;
        this.siCount = 0;
        this.newData = null;
        this.qryData = null;
        this.siData = null;
        this.siList = null;
    }
}
