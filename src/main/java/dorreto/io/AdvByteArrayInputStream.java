/*
 * Reads typed values from an in-memory byte array. Each read advances the inherited pos, so
 * successive calls consume the buffer in order. A read that comes up short throws an IOException
 * instead of returning partial data.
 */
package dorreto.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import dorreto.util.StdLib;

public class AdvByteArrayInputStream extends ByteArrayInputStream {
  
  public AdvByteArrayInputStream(byte[] buf) {
    super(buf);
  }
  public int getPos() { return pos; }
  /**
   * Counts against buf.length rather than count; the two agree because the only constructor wraps
   * the whole array.
   */
  public int getLeftSize() {
    return buf.length - pos;
  }
  public String readString(int len) throws IOException {
    byte[] axBuf = new byte[len];
    int iLen = read(axBuf);
    // The len != 0 exemption matters because a zero-length read at the end of the buffer returns
    // -1, not 0, so an empty string still succeeds there.
    if( iLen != len && len != 0 ) {
      throw new IOException("readString Length error, Out of buffer.");
    }
    
    return new String(axBuf);
  }
  public int readInt() throws IOException {
    byte[] axBuf = new byte[4];
    int iLen = read(axBuf);
    if( iLen != 4 )
      throw new IOException("readInt error, Out of buffer.");
      
    return StdLib.byteToInt(axBuf, 0);
  }
  public byte readByte() throws IOException {
    int iLen = read();
    if( iLen == -1 )
      throw new IOException("readByte error, Out of buffer.");
    return (byte)iLen;
  }
  public int readUnsignByte() throws IOException {
    byte[] buf = new byte[1];
  	int iLen = read(buf);
    if( iLen == -1 )
      throw new IOException("readUnsignByte error, Out of buffer.");
    iLen = StdLib.unsignByte(buf[0]);
  	return iLen;
  }
  public byte[] readBytes(int len) throws IOException {
  	byte[] result = new byte[0];
  	// Skipping the read for zero length avoids that same -1 at the end of the buffer, so an empty
  	// array is returned at any position.
  	if( len != 0 ) {
  		result = new byte[len];
  		int iLen = read(result);
  		if( iLen != len ) {
  			throw new IOException("readBytes error, Out of buffer.");
  		}
  	}
  	return result;
  }
}
