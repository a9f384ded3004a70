/*
 * Parses a response body into an XData_3_A_X, dispatching on the purpose the base class read.
 * unPack reads a count and, when it is positive, routes all remaining bytes to one of two setters.
 */
package lanvevel;

import java.io.IOException;

import dorreto.io.AdvByteArrayInputStream;

final class XCUnPack_3_A_X extends XCUnPack_3_X_X
{
    public XData_3_A_X data;

    public XCUnPack_3_A_X()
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
                // Purposes 3, 4, 6, 7 and 8 go to setResultAuthenInfo and 9 to 12 go to
                // setResultScore. Purpose 2 has no case, so its body is not parsed.
                switch( purpose )
                {
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                        data.setResultAuthenInfo( packet.readBytes( len ), count );
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        data.setResultScore( packet.readBytes( len ), count );
                        break;

                }
            }
        }
    }

    protected void init()
    {
        super.init();
        data = new XData_3_A_X();
    }

    public XCUnPack_3_A_X( byte[] buf, int offset ) throws XException
    {
        super( buf, offset );
    }

    public void clear()
    {
        data.clear();
        super.clear();
    }
}
