/*
 * Checks that AdvByteArrayInputStream reads big-endian fields in sequence and throws IOException
 * when too few bytes remain.
 */
package dorreto.io;

import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Test;

public class AdvByteArrayInputStreamTest {
    @Test
    public void readsFieldsToTheEndOfTheBuffer() throws IOException {
        AdvByteArrayInputStream is = new AdvByteArrayInputStream(new byte[] { 0, 0, 1, 2, (byte) 0xff, 'a', 'b' });
        // Bytes 0, 0, 1, 2 read as a big-endian int: 1 * 256 + 2 = 258.
        assertEquals(258, is.readInt());
        // The byte 0xff reads unsigned as 255, not as -1.
        assertEquals(255, is.readUnsignByte());
        assertEquals("ab", is.readString(2));
        assertEquals(0, is.getLeftSize());
        // With nothing left, zero-length reads still succeed and give empty results.
        assertEquals("", is.readString(0));
        assertArrayEquals(new byte[0], is.readBytes(0));
    }

    @Test
    public void shortBufferThrows() {
        AdvByteArrayInputStream is = new AdvByteArrayInputStream(new byte[] { 1, 2, 3 });
        try {
            // Only three bytes are there for a four-byte int.
            is.readInt();
            fail();
        }
        catch (IOException e) {
        }
        try {
            new AdvByteArrayInputStream(new byte[] { 'a' }).readString(2);
            fail();
        }
        catch (IOException e) {
        }
    }
}
