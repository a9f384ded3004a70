package dorreto.util;

/**
 * Base64 變形：以 '@' 取代 '+'，以 '$' 取代 '='
 */
public class Base64X extends Base64{

    public Base64X() {
    }

    /**
     * encode
     * @param raw byte[]
     * @return String
     */
    public static String encode(byte[] raw) {
        // Only '+' and '=' are replaced; '/' and line breaks from the base encoder stay as they
        // are.
        return Base64.encode(raw).replace('+','@').replace('=','$');
    }

    /**
     * decode
     * @param base64 String
     * @return byte[]
     */
    public static byte[] decode(String base64) {
        // Replacements run in reverse order of encode so a round trip restores the bytes; a null
        // input throws.
        return Base64.decode(base64.replace('$','=').replace('@','+'));
    }

}
