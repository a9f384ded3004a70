/*
 * Parses the response body for service type 1 code 2 into an XData_3_1_2. unPack reads a count
 * and, when it is positive, passes all remaining bytes with it to setUserInfoData; a missing body
 * or a non-positive count leaves data untouched.
 */
package lanvevel;

import java.io.IOException;

import dorreto.io.AdvByteArrayInputStream;

final class XCUnPack_3_1_2 extends XCUnPack_3_X_X
{
    public static byte SVC_TYPE = 1;
    public static byte SVC_CODE = 2;
    public XData_3_1_2 data;

    public XCUnPack_3_1_2()
    {
        super();
    }

    void unPack( AdvByteArrayInputStream packet ) throws IOException
    {
        int count, len;

        // If no bytes follow the result code, there is no body, and data keeps whatever it held.
        if( packet.getLeftSize() > 0 )
        {
            count = packet.readInt();
            if( count > 0 )
            {
                len = packet.getLeftSize();
                data.setUserInfoData( packet.readBytes( len ), count );
            }
        }
    }

    /**
     * This constructor chain fills in svcType and svcCode, as XCUnPack_3_1_1 does; the other
     * unpackers keep the defaults.
     */
    protected void init()
    {
        super.init();
        svcType = SVC_TYPE;
        svcCode = SVC_CODE;
        data = new XData_3_1_2();
    }

    public XCUnPack_3_1_2( byte[] buf, int offset ) throws XException
    {
        super( buf, offset );
    }

    public void clear()
    {
        data.clear();
        super.clear();
    }
}
