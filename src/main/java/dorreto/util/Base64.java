package dorreto.util;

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
        // The MIME encoder inserts a line break every 76 output characters, so long inputs
        // yield multi-line strings.
        return java.util.Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(raw);
    }

    /**
     * 是把傳入的Base64轉成 byte[] 並回傳byte[]
     * @param base64 Base64字串
     * @return byte，格式錯誤時為 null
     */
    public static byte[] decode(String base64) {
        try {
            return java.util.Base64.getMimeDecoder().decode(base64);
        }
        catch(Exception e) {
            // Any decoding failure is reported as null, not as an exception.
            return null;
        }
    }

}
