/*
 * Checks that Base64X is standard Base64 with '+' turned into '@' and '=' into '$', line breaks
 * kept, and that decoding reverses it.
 */
package dorreto.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class Base64XTest {
    @Test
    public void roundTripReplacesPlusAndEqualsAcrossLines() {
        // 61 bytes leave a remainder of 1 when divided by 3, so the encoding must end in '='
        // padding, and it runs past one 76-character line.
        byte[] raw = new byte[61];
        for (int i = 0; i < raw.length; i++)
            raw[i] = (byte) new int[] { 0xfb, 0xef, 0xbe }[i % 3];
        String plain = Base64.encode(raw);
        assertTrue(plain.contains("+") && plain.endsWith("=") && plain.contains("\n"));
        assertEquals(76, plain.indexOf('\n'));

        String x = Base64X.encode(raw);
        assertEquals(plain.replace('+', '@').replace('=', '$'), x);
        assertArrayEquals(raw, Base64X.decode(x));
    }

    @Test
    public void decodeOfBrokenTextIsNull() {
        assertNull(Base64.decode("QUJD="));
    }
}
