/*
 * Builds request packets for services whose type and code the caller supplies. getPacket validates
 * its arguments, then writes the check packet, a purpose byte, a first purpose-specific section, a
 * template-type byte, a second section and any authentication packet. It passes that body to
 * getCrypticPacket. getAuthenTemplate and getQueryAuthenInfo fill an XData_3_A_X and delegate to
 * getPacket with an empty user ID.
 */
package lanvevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import dorreto.util.StdLib;

final class XCPack_3_A_X extends XCPack_3_X_X
{
    /**
     * Purposes 2, 7, 8, 11 and 12 require an authentication packet, 3, 4, 6, 9 and 10 accept null,
     * and any other purpose fails with error 8.
     */
    private static void checkArgs( int purpose, byte[] checkPacket, byte[] authenPacket ) throws XException
    {
        if( checkPacket == null )
            throw new XException( 215 );

        switch( purpose )
        {
            case 2: // 删除、更新、添加注册模板
            case 7: // N to M 注册模板比对
            case 8: // N to M 注册模板比对〖体检专用〗
            case 11: // N to M 认证信息比分
            case 12: // N to M 认证信息比分〖体检专用〗
                if( authenPacket == null )
                    throw new XException( 215 );
                break;
            case 6: // 取得登记图片信息
            case 3: // 1:N 注册模板比对
            case 4: // 1:N 注册模板比对〖体检专用〗
            case 9: // N:M 认证信息比分
            case 10: // N:M 认证信息比分〖体检专用〗
                break;
            default:
                throw new XException( 8 );
        }

    }

    public static byte[] getPacket( int svcType, int svcCode, int packetType, int purpose, byte[] checkPacket,
                                    String userID, XData_3_A_X data, byte[] authenPacket ) throws XException
    {
        checkArgs( purpose, checkPacket, authenPacket );
        XCLib.checkStringSize( userID );

        // Every purpose reads fields from data, purpose 6 its user-condition block, so data is
        // required for all of them.
        if( data == null )
            throw new XException( 215 );

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            os.write( checkPacket );

            os.write( StdLib.intToBytes( purpose, 1 ) );

            // In the first section, purpose 2 writes a one-byte user ID length and the ID,
            // purposes 3, 4, 6, 9 and 10 write the user-condition block, and 7, 8, 11 and 12 write
            // nothing.
            switch( purpose )
            {
                case 2: // 删除、更新、添加注册模板

                    os.write( StdLib.intToBytes( userID.getBytes().length, 1 ) );
                    os.write( userID.getBytes() );

                    break;

                case 3: // 1:N 注册模板比对
                case 4: // 1:N 注册模板比对〖体检专用〗
                case 6: // 取得登记图片信息
                case 9: // N:M 认证信息比分
                case 10: // N:M 认证信息比分〖体检专用〗

                    // Every count block here is a COUNT_SIZE count followed by its data only when
                    // the count is nonzero, so a zero count leaves the array unread.
                    if( data.ucCount != 0 )
                    {
                        os.write( StdLib.intToBytes( data.ucCount, XCLib.COUNT_SIZE ) );
                        os.write( data.ucData );
                    }
                    else
                    {
                        os.write( StdLib.intToBytes( 0, XCLib.COUNT_SIZE ) );
                    }

                    break;
                default:
                    break;
            }

            // Purpose 6 has no template-type byte, so its body is the check packet, 0x06, the
            // user-condition block and the authentication packet.
            if( purpose != 6 )
                os.write( StdLib.intToBytes( data.templateType, 1 ) );

            // In the second section, purpose 2 writes the delete, update and new blocks in that
            // order, every query purpose writes the query block, and purpose 6 writes nothing. For
            // example, purpose 7 with two queries gives check packet, 0x07, template type, count 2
            // and qryData.
            switch( purpose )
            {
                case 2: // 删除、更新、添加注册模板

                    if( data.getDeleteCount() != 0 )
                    {
                        os.write( StdLib.intToBytes( data.getDeleteCount(), XCLib.COUNT_SIZE ) );
                        os.write( data.getDeleteData() );
                    }
                    else
                    {
                        os.write( StdLib.intToBytes( 0, XCLib.COUNT_SIZE ) );
                    }

                    if( data.updateCount != 0 )
                    {
                        os.write( StdLib.intToBytes( data.updateCount, XCLib.COUNT_SIZE ) );
                        os.write( data.updateData );
                    }
                    else
                    {
                        os.write( StdLib.intToBytes( 0, XCLib.COUNT_SIZE ) );
                    }

                    if( data.newCount != 0 )
                    {
                        os.write( StdLib.intToBytes( data.newCount, XCLib.COUNT_SIZE ) );
                        os.write( data.newData );
                    }
                    else
                    {
                        os.write( StdLib.intToBytes( 0, XCLib.COUNT_SIZE ) );
                    }

                    break;

                case 7: // N to M 注册模板比对
                case 8: // N to M 注册模板比对〖体检专用〗
                case 11: // N to M 认证信息比分
                case 12: // N to M 认证信息比分〖体检专用〗
                case 3: // 1:N 注册模板比对
                case 4: // 1:N 注册模板比对〖体检专用〗
                case 9: // N:M 认证信息比分
                case 10: // N:M 认证信息比分〖体检专用〗

                    if( data.qryCount != 0 )
                    {
                        os.write( StdLib.intToBytes( data.qryCount, XCLib.COUNT_SIZE ) );
                        os.write( data.qryData );
                    }
                    else
                    {
                        os.write( StdLib.intToBytes( 0, XCLib.COUNT_SIZE ) );
                    }

                    break;

                case 6: // 取得登记图片信息
                    break;
            }

            if( authenPacket != null )
                os.write( authenPacket );
        }
        catch( IOException ioex )
        {
            // Only IOException is mapped to error 5 here, which is why a null data object is
            // rejected beforehand with 215.
            throw new XException( 5 );
        }

        return getCrypticPacket( VERSION, svcType, svcCode, packetType, os.toByteArray() );
    }

    /**
     * The condition block reaches the packet only for purposes 3, 4, 9 and 10, and the query block
     * only for 3, 4 and 7 to 12.
     */
    public static byte[] getAuthenTemplate( int svcType, int svcCode, int packetType,
                                            int purpose, byte[] checkPacket, String userID,
                                            String groupID, String alias, String authenInfo,
                                            byte[] template, byte[] authenPacket ) throws XException
    {
        XData_3_A_X data = new XData_3_A_X();
        data.addUserCondition( userID, groupID, alias );
        data.addQuery( authenInfo, template );
        return getPacket( svcType, svcCode, packetType, purpose, checkPacket, "", data, authenPacket );
    }

    /**
     * Fixes purpose 6, so only the user condition is sent, without a template type or query.
     */
    public static byte[] getQueryAuthenInfo( int svcType, int svcCode, int packetType,
                                             byte[] checkPacket, String userID,
                                             String groupID, String alias, byte[] authenPacket ) throws XException
    {
        XData_3_A_X data = new XData_3_A_X();
        data.addUserCondition( userID, groupID, alias );
        return getPacket( svcType, svcCode, packetType, 6, checkPacket, "", data, authenPacket );
    }

    public XCPack_3_A_X()
    {
    }

}
