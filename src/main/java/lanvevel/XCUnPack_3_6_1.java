/*
 * Parses the ticket response body into an XData_3_6_1. Once the base class has read the header
 * fields, unPack passes every remaining byte to setAuthenTicketData for purpose 1.
 */
package lanvevel;

import java.io.IOException;

import dorreto.io.AdvByteArrayInputStream;

/**
 * Ticket response; unlike the others, its body has no leading count field.
 */
public class XCUnPack_3_6_1 extends XCUnPack_3_X_X
{
    public XData_3_6_1 data;

    public XCUnPack_3_6_1()
    {
        super();
    }

    void unPack( AdvByteArrayInputStream packet ) throws IOException
    {
        int len;

        if( packet.getLeftSize() > 0 )
        {
            len = packet.getLeftSize();
            // Purposes 2 and 3, and any other, leave the body unread, so only the header fields
            // and result code are kept.
            switch( purpose )
            {
                case 1:
                    data.setAuthenTicketData( packet.readBytes( len ) );
                    break;
                default:
                    break;
            }
        }
    }

    protected void init()
    {
        super.init();
        data = new XData_3_6_1();
    }

    public XCUnPack_3_6_1( byte[] buf, int offset ) throws XException
    {
        super( buf, offset );
    }

    public void clear()
    {
        data.clear();
        super.clear();
    }
}
