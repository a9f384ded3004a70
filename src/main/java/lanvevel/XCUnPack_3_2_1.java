/*
 * Parses a response body into an XData_3_2_1, dispatching on the purpose read by the base class.
 * unPack reads a count and, when it is positive, passes the remaining bytes and the count to one
 * setter per purpose.
 */
package lanvevel;

import java.io.IOException;

import dorreto.io.AdvByteArrayInputStream;

public class XCUnPack_3_2_1 extends XCUnPack_3_X_X
{
    public XData_3_2_1 data;

    public XCUnPack_3_2_1()
    {
        super();
    }

    void unPack( AdvByteArrayInputStream packet ) throws IOException
    {
        int count, len;

        if( packet.getLeftSize() > 0 )
        {
            count = packet.readInt();
            if( count > 0 )
            {
                len = packet.getLeftSize();
                // Purposes 4, 6 and 8 each have their own setter; purpose 2 and any other value
                // leave the body unread, as does a count of zero or less.
                switch( purpose )
                {
                    case 6:
                        data.setBioInfoDataP6( packet.readBytes( len ), count );
                        break;
                    case 4:
                        data.setBioInfoDataP4( packet.readBytes( len ), count );
                        break;
                    case 8:
                        data.setBioInfoDataP8( packet.readBytes( len ), count );
                        break;
                }
            }
        }
    }

    protected void init()
    {
        super.init();
        data = new XData_3_2_1();
    }

    public XCUnPack_3_2_1( byte[] buf, int offset ) throws XException
    {
        super( buf, offset );
    }

    public void clear()
    {
        data.clear();
        super.clear();
    }
}
