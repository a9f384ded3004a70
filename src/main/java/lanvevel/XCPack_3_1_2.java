/*
 * Builds service 1-2 packets with the same layout: check header, purpose byte, body, optional
 * authentication packet, then getCrypticPacket. Purpose 1 writes a delete count and a new count,
 * each followed by its data when present. Purpose 5 writes a length-prefixed user ID, 3 a user ID
 * then a new ID, and 2 no body. checkArguments enforces the fields each purpose needs before any
 * byte is written.
 */
package lanvevel;

import java.io.ByteArrayOutputStream;

import dorreto.util.StdLib;

final class XCPack_3_1_2 extends XCPack_3_X_X {

  private static byte svcType = 1;

  private static byte svcCode = 2;

  public XCPack_3_1_2() {
  }

  private static void checkArguments(int purpose, byte[] checkPacket, String userID, String newID,
                                     byte[] authenPacket) throws
      XException {
    XCLib.checkMustBytes(checkPacket);
    switch (purpose) {
      case 2:
        break;
      case 5:
        XCLib.checkMustString(userID);
        // IDs are limited to 255 bytes so their length fits one byte.
        XCLib.checkStringSize(userID);
        break;
      // Purpose 1 also needs a data object; without it the write step throws and is reported as
      // XException(5).
      case 1:
        XCLib.checkMustBytes(authenPacket);
        break;
      case 3:
        XCLib.checkMustString(userID);
        XCLib.checkStringSize(userID);
        XCLib.checkMustString(newID);
        XCLib.checkStringSize(newID);
        XCLib.checkMustBytes(authenPacket);
        break;
      default:
        throw new XException(8);
    }
  }

  public static byte[] getPacket(int packetType, int purpose, byte[] checkPacket, String userID,
                                 String newID, XData_3_1_2 data,
                                 byte[] authenPacket) throws XException {
    checkArguments(purpose, checkPacket, userID, newID, authenPacket);
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    try {
      os.write(checkPacket);
      // OutputStream.write(int) keeps only the low 8 bits, so the purpose goes out as one byte.
      os.write(purpose);
      switch (purpose) {
        case 1:
          // The count is always written, and its data follows only when non-null; delCount 2
          // writes 00 00 00 02.
          os.write(StdLib.intToBytes(data.delCount, XCLib.COUNT_SIZE));
          if (data.delData != null) {
            os.write(data.delData);
          }
          os.write(StdLib.intToBytes(data.newCount, XCLib.COUNT_SIZE));
          if (data.newData != null) {
            os.write(data.newData);
          }
          break;
        case 5:
          // Length bytes count encoded bytes, not characters.
          os.write(StdLib.intToBytes(userID.getBytes().length, 1));
          os.write(userID.getBytes());
          break;
        case 3:
          os.write(StdLib.intToBytes(userID.getBytes().length, 1));
          os.write(userID.getBytes());
          os.write(StdLib.intToBytes(newID.getBytes().length, 1));
          os.write(newID.getBytes());
          break;
        default:
          break;
      }
      if (authenPacket != null) {
        os.write(authenPacket);
      }
    }
    catch (Exception e) {
      // Any failure while writing, not only an I/O error, is reported as XException(5).
      throw new XException(5);
    }
    return getCrypticPacket(XCPack_3_X_X.VERSION, svcType, svcCode, packetType, os.toByteArray());

  }

}
