/*
 * Follows the same layout as the other builders: check header, purpose byte, body, optional
 * authentication packet, all wrapped by getCrypticPacket. Purpose 1 writes delete and new lists,
 * and 3 writes the same lists after a group ID. Purposes 2 and 4 write a query list, and 5 a group
 * ID and a new group ID. Purpose 6 writes a user ID plus delete and new lists, and 7 a user ID
 * alone. Each list is a 4-byte count followed by its data, with the data left out when the count
 * is zero.
 */
package lanvevel;

import java.io.ByteArrayOutputStream;

import dorreto.util.StdLib;

//XCPack_3_1_3 群組及用戶新增及更新
final class XCPack_3_1_3 extends XCPack_3_X_X {

  private static int svcType = 1;

  private static int svcCode = 3;

  /**
   * Width of the length prefix before group and user IDs; intToBytes keeps only the low byte of a
   * longer length.
   */
  private static int groupIdSize = 1;

  private static int userIdSize = 1;

  /**
   * Width of each list count; equal in value to XCLib.COUNT_SIZE.
   */
  private static int countSize = 4;

  public XCPack_3_1_3() {
  }

  /**
   * Purposes 1, 3, 5 and 6 need an authentication packet, and 2, 4 and 7 do not; any other purpose
   * throws XException(8). ID and data arguments are not checked here.
   */
  private static void checkArguments(int purpose, byte[] checkPacket, byte[] authenPacket) throws
      XException {
    if (checkPacket == null) {
      throw new XException(215);
    }
    switch (purpose) {
      case 2:
      case 4:
      case 7:
        break;
      case 1:
        if (authenPacket == null) {
          throw new XException(215);
        }
        break;
      case 3:
        if (authenPacket == null) {
          throw new XException(215);
        }
        break;
      case 5:
        if (authenPacket == null) {
          throw new XException(215);
        }
        break;
      case 6:
        if (authenPacket == null) {
          throw new XException(215);
        }
        break;
      default:
        throw new XException(8);
    }
  }

  public static byte[] getPacket(int packetType, int purpose, byte[] checkPacket,
                                 String groupID, String newGroupID, String userID,
                                 XData_3_1_3 data,
                                 byte[] authenPacket) throws XException {
    checkArguments(purpose, checkPacket, authenPacket);
    // Only the user ID size is checked, and a null passes; the group IDs get no size check.
    XCLib.checkStringSize(userID);
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    try {
      os.write(checkPacket);
      // write(int) keeps the low 8 bits, so the purpose takes one byte.
      os.write(purpose);
      switch (purpose) {
        case 1:
          // With a zero count the data array is skipped even if set. Otherwise it must be
          // non-null; deleteCount 3, for example, writes 00 00 00 03 followed by deleteData.
          if (data.deleteCount == 0) {
            os.write(StdLib.intToBytes(0, countSize));
          }
          else {
            os.write(StdLib.intToBytes(data.deleteCount, countSize));
            os.write(data.deleteData);
          }
          if (data.newCount == 0) {
            os.write(StdLib.intToBytes(0, countSize));
          }
          else {
            os.write(StdLib.intToBytes(data.newCount, countSize));
            os.write(data.newData);
          }
          break;
        case 2:
          if (data.queryCount == 0) {
            os.write(StdLib.intToBytes(0, countSize));
          }
          else {
            os.write(StdLib.intToBytes(data.queryCount, countSize));
            os.write(data.queryData);
          }
          break;

        case 3:
          // The group ID comes before both lists here, unlike purpose 1, which has no ID.
          os.write(StdLib.intToBytes(groupID.getBytes().length, groupIdSize));
          os.write(groupID.getBytes());
          if (data.deleteCount == 0) {
            os.write(StdLib.intToBytes(0, countSize));
          }
          else {
            os.write(StdLib.intToBytes(data.deleteCount, countSize));
            os.write(data.deleteData);
          }
          if (data.newCount == 0) {
            os.write(StdLib.intToBytes(0, countSize));
          }
          else {
            os.write(StdLib.intToBytes(data.newCount, countSize));
            os.write(data.newData);
          }
          break;
        case 4:
          if (data.queryCount == 0) {
            os.write(StdLib.intToBytes(0, countSize));
          }
          else {
            os.write(StdLib.intToBytes(data.queryCount, countSize));
            os.write(data.queryData);
          }
          break;
        case 5:
          os.write(StdLib.intToBytes(groupID.getBytes().length, groupIdSize));
          os.write(groupID.getBytes());
          os.write(StdLib.intToBytes(newGroupID.getBytes().length, groupIdSize));
          os.write(newGroupID.getBytes());
          break;
        case 6:
          // Purpose 6 has the shape of purpose 3, with the user ID in place of the group ID.
          os.write(StdLib.intToBytes(userID.getBytes().length, userIdSize));
          os.write(userID.getBytes());
          if (data.deleteCount == 0) {
            os.write(StdLib.intToBytes(0, countSize));
          }
          else {
            os.write(StdLib.intToBytes(data.deleteCount, countSize));
            os.write(data.deleteData);
          }
          if (data.newCount == 0) {
            os.write(StdLib.intToBytes(0, countSize));
          }
          else {
            os.write(StdLib.intToBytes(data.newCount, countSize));
            os.write(data.newData);
          }
          break;
        case 7:
          os.write(StdLib.intToBytes(userID.getBytes().length, userIdSize));
          os.write(userID.getBytes());
          break;
        default:
          break;
      }
      // Purposes 2, 4 and 7 may leave it out; the other purposes were already required to supply
      // it.
      if (authenPacket != null) {
        os.write(authenPacket);
      }
    }
    catch (Exception e) {
      // Any write failure, including a missing ID or data object, is reported as XException(5).
      throw new XException(5);
    }
    return getCrypticPacket(XCPack_3_X_X.VERSION, svcType, svcCode, packetType, os.toByteArray());
  }

}
