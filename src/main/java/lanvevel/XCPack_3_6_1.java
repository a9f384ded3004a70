/*
 * Builds the request packet for the ticket service, type 6 code 1. checkArgs accepts only purposes
 * 1 to 3 and requires a check packet. getPacket then writes the check packet, a purpose byte and
 * that purpose's fields, appends the authentication packet when present, and passes the body to
 * getCrypticPacket for encryption and framing.
 */
package lanvevel;

import java.io.ByteArrayOutputStream;

import dorreto.util.StdLib;

public class XCPack_3_6_1 extends XCPack_3_X_X
{
    private static int svcType = 6;
    private static int svcCode = 1;

    private static int ticketIDLenSize = 1;
    private static int ticketTypeSize = 1;
    private static int validDurationSize = 4;
    private static int idleTimeoutSize = 4;

    /**
     * Unlike the other packers, no purpose here requires an authentication packet; null is
     * accepted for all three.
     */
    private static void checkArgs( int purpose, byte[] checkPacket, byte[] authenPacket ) throws XException
    {
        if( null == checkPacket )
        {
            throw new XException( 215 );
        }
        switch( purpose )
        {
            case 1: // 获取票据
            case 2: // 查询票据信息
            case 3: // 验证
                break;
            default:
                throw new XException( 8 );
        }
    }

    public static byte[] getPacket( int packetType, int purpose, byte[] checkPacket, byte ticketType,
                                    int validDuration, int idleTimeout, String ticketID, byte[] authenPacket ) throws XException
    {
        checkArgs( purpose, checkPacket, authenPacket );

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            os.write( checkPacket );
            os.write( purpose );
            switch( purpose )
            {
                case 1: // 获取票据
                    // Purpose 1 writes a fixed nine bytes: the ticket type in one byte, then the
                    // valid duration and idle timeout in four bytes each. ticketID is not read
                    // here, so it may be null for this purpose.
                    os.write( StdLib.intToBytes( ticketType, ticketTypeSize ) );
                    os.write( StdLib.intToBytes( validDuration, validDurationSize ) );
                    os.write( StdLib.intToBytes( idleTimeout, idleTimeoutSize ) );
                    break;
                case 2: // 查询票据信息
                    // Purposes 2 and 3 write an identical layout: a one-byte count of the ID bytes
                    // followed by the ID bytes.
                    os.write( StdLib.intToBytes( ticketID.getBytes().length, ticketIDLenSize ) );
                    os.write( ticketID.getBytes() );
                    break;
                case 3: // 验证
                    os.write( StdLib.intToBytes( ticketID.getBytes().length, ticketIDLenSize ) );
                    os.write( ticketID.getBytes() );
                    break;
            }
            if( null != authenPacket )
            {
                os.write( authenPacket );
            }
        }
        catch( Exception e )
        {
            // Any exception, including a null ticketID for purposes 2 or 3, is reported as error
            // 5.
            throw new XException( 5 );
        }
        return getCrypticPacket( VERSION, svcType, svcCode, packetType, os.toByteArray() );
    }

}
