/*
 * Builds the request packet for service type 2, code 1. getPacket runs checkArgs, then writes the
 * check packet, a purpose byte, the purpose's user ID and template blocks and any authentication
 * packet. It then passes the plain body to the inherited getCrypticPacket for encryption and
 * framing. checkArgs must run first, because the switch in getPacket has no default branch for an
 * unknown purpose.
 */
package lanvevel;

import java.io.ByteArrayOutputStream;

import dorreto.util.StdLib;

final class XCPack_3_2_1 extends XCPack_3_X_X
{
    private static byte svcType = 2;
    private static byte svcCode = 1;

    private static byte idLenSize = 1;
    private static byte countSize = 4;

    /**
     * Purposes 2 and 6 require an authentication packet, 4 and 8 accept null, and any other
     * purpose fails with error 8.
     */
    private static void checkArgs( int purpose, byte[] checkPacket, byte[] authenPacket ) throws XException
    {
        if( checkPacket == null )
            throw new XException( 215 );

        switch( purpose )
        {
            case 2: // 删除、更新、添加注册模板（id-based）
                if( authenPacket == null )
                    throw new XException( 215 );
                break;
            case 6: // 注册模板比对（id-based）
                if( authenPacket == null )
                    throw new XException( 215 );
                break;
            case 4: // 注册模板比对（id-less）
            case 8: // 注册模板比对〖体检专用〗（id-less）
                break;
            default:
                throw new XException( 8 );
        }

    }

    public static byte[] getPacket( int packetType, int purpose, byte[] checkPacket,
                                    String userID, XData_3_2_1 data, byte[] authenPacket ) throws XException
    {
        checkArgs( purpose, checkPacket, authenPacket );
        XCLib.checkStringSize( userID );

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            os.write( checkPacket );

            // OutputStream.write(int) keeps only the low eight bits, so the purpose takes one
            // byte; for example, 6 becomes 0x06.
            os.write( purpose );

            switch( purpose )
            {
                case 2: // 删除、更新、添加注册模板（id-based）

                    // The length field is one byte and counts the bytes that getBytes writes.
                    os.write( StdLib.intToBytes( userID.getBytes().length, idLenSize ) );
                    os.write( userID.getBytes() );

                    // Each template block is a four-byte count followed by its data only when the
                    // count is nonzero, so a zero count never reads the matching array.
                    if( data.deleteCount == 0 )
                        os.write( StdLib.intToBytes( 0, countSize ) );
                    else
                    {
                        os.write( StdLib.intToBytes( data.deleteCount, countSize ) );
                        os.write( data.deleteData );
                    }

                    if( data.updateCount == 0 )
                        os.write( StdLib.intToBytes( 0, countSize ) );
                    else
                    {
                        os.write( StdLib.intToBytes( data.updateCount, countSize ) );
                        os.write( data.updateData );
                    }

                    if( data.newCount == 0 )
                        os.write( StdLib.intToBytes( 0, countSize ) );
                    else
                    {
                        os.write( StdLib.intToBytes( data.newCount, countSize ) );
                        os.write( data.newData );
                    }

                    break;

                case 6: // 注册模板比对（id-based）
                    os.write( StdLib.intToBytes( data.queryCount, countSize ) );
                    os.write( data.queryData );
                    break;

                case 4: // 注册模板比对（id-less）
                case 8: // 注册模板比对〖体检专用〗（id-less）

                    // Purposes 4 and 8 repeat the length-prefixed user ID of purpose 2, then add
                    // the query block; for example, "ab" gives length byte 2 and then the two ID
                    // bytes.
                    os.write( StdLib.intToBytes( userID.getBytes().length, idLenSize ) );
                    os.write( userID.getBytes() );

                    os.write( StdLib.intToBytes( data.queryCount, countSize ) );
                    os.write( data.queryData );
                    break;
            }

            if( authenPacket != null )
                os.write( authenPacket );
        }
        catch( Exception e )
        {
            // Catching Exception also turns a NullPointerException from a null data object or
            // array into error 5.
            throw new XException( 5 );
        }

        return getCrypticPacket( VERSION, svcType, svcCode, packetType, os.toByteArray() );
    }

    public XCPack_3_2_1()
    {
    }
}
