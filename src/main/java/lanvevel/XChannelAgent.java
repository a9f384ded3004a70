/*
 * Sends request packets over the channel in chl and decodes the replies. execute loads a packet
 * and runs the channel, and getCUnPack and executePacket turn chl.result into an unpacker or its
 * result code. The public methods wrap these with Base64 text and return integer codes instead of
 * throwing. With server time, connect and checkTime fetch the timestamp through syncServerTime
 * before it is used.
 */
package lanvevel;

import java.io.IOException;

import dorreto.security.Cipher;
import dorreto.util.Base64X;

class XChannelAgent extends XAgentBase
{

    protected XChannelBase chl;

    /**
     * Only result code 0 stores the reply's timestamp; any other code is thrown as an XException.
     */
    private void syncServerTime() throws XException
    {
        byte[] packet = XCPack_3_1_1.getPacket( this.packetType, 1,
                XCLib.getCheckPacket( productID, "00000000000000", sequenceNo, padding ),
                "", "", null, null );

        execute( packet );

        XCUnPack_3_X_X cup = XCLib.doCUnPack( chl.result );
        if( cup.resultCode == 0 )
        {
            this.setSysTimeStamp( cup.timeStamp );
        }
        else
            throw new XException( cup.resultCode );
    }

    protected void checkTime() throws XException
    {
        if( timeType == XAgentBase.SERVER_TIME )
        {
            if( !gotTime )
                this.syncServerTime();
        }
    }

    protected void setupChannel()
    {
    }

    /**
     * Calls the setupChannel hook, which is empty here, before every send.
     */
    protected void execute( byte[] packet ) throws XException
    {
        setupChannel();
        chl.clear();
        chl.setPacket( packet );
        chl.execute();
    }

    protected XCUnPack_3_X_X getCUnPack( byte[] packet ) throws XException
    {
        execute( packet );
        return XCLib.doCUnPack( chl.result );
    }

    protected int executePacket( byte[] packet ) throws XException
    {
        return this.getCUnPack( packet ).resultCode;
    }

    protected byte[] getResult() throws XException
    {
        return chl.getPacket();
    }

    public XChannelAgent()
    {
        super();
    }

    public void disconnect() throws IOException
    {
        if( this.timeType == XAgentBase.SERVER_TIME )
        {
            this.clearTime();
        }
        chl.disconnect();
    }

    /**
     * Disconnects first, which also clears a stored server time, then resyncs. An IOException from
     * disconnect returns 202, and an XException returns its code.
     */
    public int connect()
    {
        try
        {
            this.disconnect();
            if( timeType == XAgentBase.SERVER_TIME )
                this.syncServerTime();
            return 0;
        }
        catch( XException xe )
        {
            return xe.getErrorCode();
        }
        catch( IOException ioe )
        {
            return 202;
        }
    }

    /**
     * Null or empty text returns 215 without sending anything.
     */
    public int executePacket( String packet )
    {
        try
        {
            if( packet == null || packet.isEmpty() )
            {
                return 215;
            }
            return this.executePacket( Base64X.decode( packet ) );
        }
        catch( XException xe )
        {
            return xe.getErrorCode();
        }
    }

    ///////////////////////////////////////////////////////
    //  Comm Channel Specail
    ///////////////////////////////////////////////////////

    /**
     * 取得Agent信息
     */
    public String getAgentInfo()
    {
        try
        {
            // Any failure, including the time sync, yields an empty string. The timestamp followed
            // by productID is encrypted with Cipher(3).
            checkTime();

            String str = getTimeStamp() + productID;
            Cipher ci = new Cipher( 3 );
            byte[] result = ci.encrypt( str.getBytes() );
            return Base64X.encode( result );
        }
        catch( Exception e )
        {
        }

        return "";
    }


    /**
     * 结果报文 取得
     */
    public String getResultPacket()
    {
        try
        {
            // chl.getPacket throws 229 when no reply is stored, and the catch below turns that
            // into an empty string.
            byte[] buf = chl.getPacket();
            if( buf == null )
                return "";
            return Base64X.encode( buf );
        }
        catch( Exception e )
        {
        }

        return "";
    }


    /**
     * CUnpack分析
     */
    public int getCodeByResult( String resultPacket )
    {
        try
        {
            // Parses reply text without sending anything.
            XCUnPack_3_X_X unPack = XCLib.doCUnPack( Base64X.decode( resultPacket ) );
            return unPack.resultCode;
        }
        catch( XException xe )
        {
            return xe.getErrorCode();
        }

    }
}
