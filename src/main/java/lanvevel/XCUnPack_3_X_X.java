/*
 * Base for every response unpacker. setPacket reads the cipher-type byte at the given offset,
 * decrypts all bytes after it, reads the common header fields and calls the subclass's unPack with
 * the stream positioned at the body. Subclasses create their data object in init, which both
 * constructors call before anything is parsed.
 */
package lanvevel;

import java.io.IOException;

import dorreto.io.AdvByteArrayInputStream;
import dorreto.security.Cipher;
import dorreto.util.StdLib;

abstract class XCUnPack_3_X_X
{

    public static int TIMESTAMP_LEN = 14;


    public static int VERSION = 3;

    public int version;
    public int svcType;
    public int svcCode;

    public int packetType;
    public String timeStamp;
    public int sequenceNo;
    public byte[] padding;
    /**
     * 229 stands until a packet is parsed and is restored by clear.
     */
    public int resultCode = 229;
    public int purpose;


    abstract void unPack( AdvByteArrayInputStream packet ) throws IOException;

    protected void init()
    {
        version = VERSION;
    }

    public XCUnPack_3_X_X()
    {
        init();
    }

    /**
     * setPacket runs inside this constructor, before subclass field initializers, so a subclass
     * field given an initializer would overwrite what init or unPack stored.
     */
    public XCUnPack_3_X_X( byte[] buf, int offset ) throws XException
    {
        init();
        setPacket( buf, offset );
    }

    public void clear()
    {
        packetType = 0;
        timeStamp = "";
        sequenceNo = 0;
        padding = null;
        resultCode = 229;
        purpose = 0;
    }

    public void setPacket( byte[] packet, int offset ) throws XException
    {
        byte[] buf;
        int realType, iLen;

        if( packet == null )
        {
            throw new XException( 215 );
        }
        realType = StdLib.unsignByte( packet[offset] );
        packetType = realType - 4;

        buf = new byte[packet.length - offset - 1];
        System.arraycopy( packet, offset + 1, buf, 0, packet.length - offset - 1 );
        try
        {
            Cipher ci = new Cipher( realType );
            // Plain text has been gotten

            buf = ci.decrypt( buf );
        }
        catch( Exception e )
        {
            throw new XException( 7 );
        }
        if( buf == null )
        {
            throw new XException( 7 );
        }
        AdvByteArrayInputStream is = new AdvByteArrayInputStream( buf );

        try
        {

            // The plain layout is a 14-character timestamp, an int sequence number, an unsigned
            // padding-length byte and that many bytes, a purpose byte, an int result code, then
            // the body. For example, a length byte of 3 consumes three padding bytes.
            timeStamp = is.readString( TIMESTAMP_LEN );
            sequenceNo = is.readInt();
            iLen = is.readUnsignByte();
            padding = is.readBytes( iLen );
            purpose = is.readUnsignByte();
            resultCode = is.readInt();
            unPack( is );
        }
        catch( IOException ioex )
        {
            throw new XException( 5 );
        }
    }

    public void setPacket( byte[] packet ) throws XException
    {
        setPacket( packet, 0 );
    }

}
