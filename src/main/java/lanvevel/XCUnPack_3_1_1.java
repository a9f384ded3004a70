/*
 * Parses the response body for service type 1 code 1. After the base class reads the header
 * fields, unPack reads a count and, if it is positive, hands every remaining byte with that count
 * to the XData_3_1_1 in data.
 */
package lanvevel;

import java.io.IOException;

import dorreto.io.AdvByteArrayInputStream;

final class XCUnPack_3_1_1 extends XCUnPack_3_X_X
{
    public static int SVC_TYPE = 1;
    public static int SVC_CODE = 1;
    public XData_3_1_1 data;

    void unPack( AdvByteArrayInputStream packet ) throws IOException
    {
        int len, count;

        if( packet.getLeftSize() > 0 )
        {
            count = packet.readInt();
            if( count > 0 )
            {
                len = packet.getLeftSize();
                data.setSysInfoData( packet.readBytes( len ), count );
            }
        }
    }

    /**
     * Runs from the base constructor, so data exists before setPacket calls unPack.
     */
    protected void init()
    {
        super.init();
        svcType = SVC_TYPE;
        svcCode = SVC_CODE;
        data = new XData_3_1_1();
    }

    public XCUnPack_3_1_1()
    {
        super();
    }

    public XCUnPack_3_1_1( byte[] buf, int offset ) throws XException
    {
        super( buf, offset );
    }

    public void clear()
    {
        data.clear();
        super.clear();
    }
}
