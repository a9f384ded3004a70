/*
 * Parses a response body into an XData_3_1_3, choosing the setter by the purpose byte the base
 * class read. unPack reads a count and, when it is positive, passes the remaining bytes with it to
 * the purpose-specific setter.
 */
package lanvevel;

import java.io.IOException;

import dorreto.io.AdvByteArrayInputStream;

final class XCUnPack_3_1_3 extends XCUnPack_3_X_X
{
    public XData_3_1_3 data;

    public XCUnPack_3_1_3()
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
                // Only purposes 2, 4 and 7 are parsed; for any other purpose the body after the
                // count is left unread and data is unchanged.
                switch( purpose )
                {
                    case 2:
                        data.setGroupsDataP2( packet.readBytes( len ), count );
                        break;
                    case 4:
                        data.setGroupsDataP4( packet.readBytes( len ), count );
                        break;
                    case 7:
                        data.setGroupsDataP7( packet.readBytes( len ), count );
                        break;
                }
            }
        }
    }

    protected void init()
    {
        super.init();
        data = new XData_3_1_3();
    }

    public XCUnPack_3_1_3( byte[] buf, int offset ) throws XException
    {
        super( buf, offset );
    }

    public void clear()
    {
        data.clear();
        super.clear();
    }
}
