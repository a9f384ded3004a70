/*
 * Holds the protocol version and the framing step that every request packer calls last.
 * getCrypticPacket encrypts a plain body with a cipher picked from the packet type and prefixes a
 * clear header.
 */
package lanvevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import dorreto.security.Cipher;
import dorreto.util.StdLib;

class XCPack_3_X_X
{
    protected static int VERSION = 3;

    public XCPack_3_X_X()
    {
    }

    protected static byte[] getCrypticPacket( int version, int svcType, int svcCode, int packetType, byte[] plainPacket )
            throws XException
    {
        byte[] buf = null;
        if( plainPacket == null )
            throw new XException( 215 );
        if( packetType < 0 )
            throw new XException( 7 );
        // packetType 0 selects Cipher(4), and XCUnPack_3_X_X subtracts 4 from the type byte it
        // reads.
        int realType = packetType + 4;
        try
        {
            Cipher ci = new Cipher( realType );
            //由原文获取密文
            buf = ci.encrypt( plainPacket );
        }
        catch( Exception e )
        {
            throw new XException( 7 );
        }
        if( buf == null )
            throw new XException( 7 );


        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            os.write( StdLib.intToBytes( version, 1 ) );
            os.write( StdLib.intToBytes( svcType, 1 ) );
            os.write( StdLib.intToBytes( svcCode, 1 ) );
            // The length counts the cipher-type byte plus the ciphertext; for example, 32
            // encrypted bytes give 33.
            os.write( StdLib.intToBytes( buf.length + 1, 4 ) );
            os.write( StdLib.intToBytes( realType, 1 ) );
            os.write( buf );
        }
        catch( IOException ioex )
        {
            throw new XException( 5 );
        }

        return os.toByteArray();
    }


}
