/*
 * Shared helpers for the 3.x packet family: building the check header that starts each outgoing
 * payload, choosing the reply parser from a packet's first three bytes, and argument checks that
 * throw XException. The check header holds the timestamp bytes and a 4-byte big-endian sequence
 * number. Next come a one-byte product ID length and the ID, then a one-byte padding length and
 * the padding; the length is 0 when there is no padding.
 */
package lanvevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import dorreto.util.StdLib;

class XCLib {

  /**
   * Width in bytes of the count fields written by the packet builders.
   */
  static int COUNT_SIZE = 4;

  static byte[] getCheckPacket(String productID, String timeStamp, int sequenceNo,
                               byte[] padding) throws XException {
    // The timestamp must be all digits and exactly TIMESTAMP_LEN long, or XException(9) is thrown.
    if (StdLib.isNumber(timeStamp) && timeStamp.length() == XCUnPack_3_X_X.TIMESTAMP_LEN) {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      try {
        os.write(timeStamp.getBytes());
        // Written big-endian, so sequence 258 becomes 00 00 01 02.
        os.write(StdLib.intToBytes(sequenceNo));
        // One length byte, so an ID of 256 or more bytes wraps around.
        os.write(StdLib.intToBytes(productID.getBytes().length, 1));
        os.write(productID.getBytes());
        if (padding == null) {
          os.write(StdLib.intToBytes(0, 1));
        }
        else {
          os.write(StdLib.intToBytes(padding.length, 1));
          os.write(padding);
        }
      }
      catch (IOException e) {
        throw new XException(5);
      }

      return os.toByteArray();
    }
    else {
      throw new XException(9);
    }
  }

  /**
   * Reads version, service type and service code from bytes 0 to 2 and hands the whole packet to
   * the matching parser with body offset 7. It then stamps those three values on the parser. Any
   * unknown combination throws XException(2), and service types 3 and 4 share one parser whatever
   * their code.
   */
  static XCUnPack_3_X_X doCUnPack(byte[] packet) throws XException {
    // unsignByte makes a byte such as 0xFF read as 255 rather than -1.
    int version = StdLib.unsignByte(packet[0]);
    int svcType = StdLib.unsignByte(packet[1]);
    int svcCode = StdLib.unsignByte(packet[2]);
    XCUnPack_3_X_X ret = null;

    switch (version) {
      case 3:
        switch (svcType) {
          case 1:
            switch (svcCode) {
              case 1:
                ret = new XCUnPack_3_1_1(packet, 7);
                break;
              case 2:
                ret = new XCUnPack_3_1_2(packet, 7);
                break;
              case 3:
                ret = new XCUnPack_3_1_3(packet, 7);
                break;
              default:
                throw new XException(2);
                }
            break;
          case 2:
            switch (svcCode) {
              case 1:
                ret = new XCUnPack_3_2_1(packet, 7);
                break;
              default:
                throw new XException(2);
            }
            break;
          case 3:
          case 4:
            ret = new XCUnPack_3_A_X(packet, 7);
            break;
          case 6:
            switch (svcCode) {
              case 1:
                ret = new XCUnPack_3_6_1(packet, 7);
                break;
              default:
                throw new XException(2);
            }
            break;
          default:
            throw new XException(2);

        }
        // Reached only after a parser was chosen, since every other branch throws.
        ret.version = version;
        ret.svcType = svcType;
        ret.svcCode = svcCode;
        return ret;
      default:
        throw new XException(2);
    }

  }

  static void checkMustString(String str) throws XException {
    if (str == null || str.length() == 0) {
      throw new XException(215);
    }
  }

  static void checkStringSize(String str) throws XException {
    // A null passes here; callers pair this with checkMustString where a value is required. The
    // limit is on encoded bytes, as the one-byte length prefixes count them.
    if (str == null || str.getBytes().length <= 255) {
      return;
    }
    throw new XException(46);
  }

  /**
   * Unlike checkStringSize, an empty array counts as missing here.
   */
  public static void checkMustBytes(byte[] buf) throws XException {
    if (buf == null || buf.length == 0)  throw new XException(215);
  }


}
