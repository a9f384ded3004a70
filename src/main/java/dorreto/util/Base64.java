package dorreto.util;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * 是 Base64 轉換範例
 */
public class Base64 {


    /**
     * 是把傳入的byte[]轉成Base64，並且回傳Base64字串
     * @param raw byte
     * @return Base64 字串
     */
    public static String encode(byte[] raw) {
        // The sun.misc encoder inserts a line break every 76 output characters, so long inputs
        // yield multi-line strings.
        BASE64Encoder en = new BASE64Encoder();
        return en.encode(raw);
    }

    /**
     * 是把傳入的Base64轉成 byte[] 並回傳byte[]
     * @param base64 Base64字串
     * @return byte，格式錯誤時為 null
     */
    public static byte[] decode(String base64) {
        BASE64Decoder de = new BASE64Decoder();
        try {
            return de.decodeBuffer(base64);
        }
        catch(Exception e) {
            // Any decoding failure is reported as null, not as an exception.
            return null;
        }
    }

}
