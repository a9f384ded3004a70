/*
 * Base for transport channels. Callers load a packet with setPacket, call execute, which runs the
 * subclass's doExecute, and read the reply with getPacket, which throws 229 until result has been
 * set.
 */
package lanvevel;

import java.io.IOException;

abstract class XChannelBase
{
    private boolean executing = false;

    protected byte[] send;
    protected byte[] result;

    abstract protected void doExecute() throws XException;

    public XChannelBase()
    {
    }

    public void clear()
    {
        send = null;
        result = null;
    }

    public void setPacket( byte[] packet ) throws XException
    {
        if( packet == null )
            throw new XException( 215 );

        clear();
        // Copies the caller's array, so later changes to it do not alter what is sent.
        send = new byte[packet.length];
        System.arraycopy( packet, 0, send, 0, packet.length );
    }

    public byte[] getPacket() throws XException
    {
        if( result == null )
            throw new XException( 229 );
        return result;
    }

    public void execute() throws XException
    {
        // A second call while one is running fails with error 94; finally resets the flag even
        // when doExecute throws.
        if( executing )
            throw new XException( 94 );
        try
        {
            executing = true;
            this.doExecute();
        }
        finally
        {
            executing = false;
        }
    }

    public void disconnect() throws IOException
    {
        clear();
        executing = false;
    }
}
