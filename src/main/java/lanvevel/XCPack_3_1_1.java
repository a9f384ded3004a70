/*
 * Builds service 1-1 packets from the check header, a one-byte purpose, a body that depends on the
 * purpose, and the optional authentication packet. The result is then wrapped by getCrypticPacket
 * with this class's service type and code. Purposes 1 and 2 carry a query count and data, and 3 a
 * new count and data; a null data object writes a zero count. Purpose 4 carries a command and a
 * parameter, each prefixed by its one-byte length.
 */
package lanvevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import dorreto.util.StdLib;

//XCPack_3_1_1 處理自訂欄位
final class XCPack_3_1_1 extends XCPack_3_X_X {

  private static int svcType = 1;

  private static int svcCode = 1;

  public XCPack_3_1_1() {
  }

  /**
   * Purposes 3 and 4 need an authentication packet and 1 and 2 do not; any other purpose throws
   * XException(8).
   */
  private static void checkArguments(int purpose, byte[] checkPacket, byte[] authenPacket) throws
      XException {
    if (checkPacket == null) {
      throw new XException(215);
    }
    switch (purpose) {
      case 1:
      case 2:
        break;
      case 3:
      case 4:
        if (authenPacket == null) {
          throw new XException(215);
        }
        break;
      default:
        throw new XException(8);
    }
  }

  public static byte[] getPacket(int packetType, int purpose, byte[] checkPacket,
                                 String command, String param, XData_3_1_1 data,
                                 byte[] authenPacket) throws XException {
    checkArguments(purpose, checkPacket, authenPacket);
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    try {
      os.write(checkPacket);
      os.write(StdLib.intToBytes(purpose, 1));
      switch (purpose) {
        case 1:
        case 2:
          if (data != null) {
            os.write(StdLib.intToBytes(data.qryCount, XCLib.COUNT_SIZE));
            // qryCount is written as given and is not compared with the length of qryData.
            os.write(data.qryData);
          }
          else {
            os.write(StdLib.intToBytes(0, XCLib.COUNT_SIZE));
          }
          break;
        case 3:
          if (data != null) {
            os.write(StdLib.intToBytes(data.newCount, XCLib.COUNT_SIZE));
            os.write(data.newData);
          }
          else {
            os.write(StdLib.intToBytes(0, XCLib.COUNT_SIZE));
          }
          break;
        case 4:
          // Each length is a single byte that counts the encoded bytes.
          os.write(StdLib.intToBytes(command.getBytes().length, 1));
          os.write(command.getBytes());
          os.write(StdLib.intToBytes(param.getBytes().length, 1));
          os.write(param.getBytes());
          break;
        default:
          break;
      }
      // A null authentication packet is left out, which only purposes 1 and 2 permit.
      if (authenPacket != null) {
        os.write(authenPacket);
      }
    }
    catch (IOException e) {
      throw new XException(5);
    }
    return getCrypticPacket(XCPack_3_X_X.VERSION, svcType, svcCode, packetType, os.toByteArray());
  }

}
