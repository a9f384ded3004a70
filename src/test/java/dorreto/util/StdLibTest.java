/*
 * Checks StdLib's big-endian byte conversions, its unsigned bytes and its substring replacement,
 * and DateLib's reading of 14-digit year-month-day-hour-minute-second strings.
 */
package dorreto.util;

import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;

public class StdLibTest {
    @Test
    public void bytesAreBigEndianAndUnsigned() {
        assertArrayEquals(new byte[] { 1, 2 }, StdLib.intToBytes(258, 2));
        assertArrayEquals(new byte[] { 0, 0, 1, 2 }, StdLib.intToBytes(258));
        // Writing 0x1ff into one byte keeps only the low byte 0xff, which is -1 as a Java byte.
        assertArrayEquals(new byte[] { -1 }, StdLib.intToBytes(0x1ff, 1));
        assertEquals(0x80ff0102, StdLib.byteToInt(new byte[] { (byte) 0x80, -1, 1, 2 }, 0));
        // Reading starts at the offset, so the leading 9 is skipped and 0, 0, 1, 0 gives 256.
        assertEquals(256, StdLib.byteToInt(new byte[] { 9, 0, 0, 1, 0 }, 1));
        // With only two bytes from the offset, the int is built from those two: 1 * 256 + 2 = 258.
        assertEquals(258, StdLib.byteToInt(new byte[] { 1, 2 }, 0));
        assertEquals(0x01ff, StdLib.byteToShort(new byte[] { 1, -1 }, 0));
        assertEquals(5, StdLib.byteToShort(new byte[] { 7, 5 }, 1));
        assertEquals(255, StdLib.unsignByte((byte) -1));
        assertEquals(128, StdLib.unsignByte((byte) -128));
        assertEquals(127, StdLib.unsignByte((byte) 127));
    }

    @Test
    public void substReplacesEveryOccurrenceOnce() {
        assertEquals("a-b-c", StdLib.subst("a.b.c", ".", "-"));
        // The inserted text is not searched again, so replacing "." with ".." ends after one pass.
        assertEquals("a..b", StdLib.subst("a.b", ".", ".."));
        // An empty search string leaves the text unchanged instead of inserting at every position.
        assertEquals("ab", StdLib.subst("ab", "", "x"));
        assertEquals("ab", StdLib.subst("ab", "z", "x"));
    }

    @Test
    public void dateTimeStringsParseOrGiveNull() {
        assertArrayEquals(new int[] { 2026, 12, 12, 8, 30, 5 }, DateLib.getDateTimeStrArray("20261212083005"));
        assertNull(DateLib.getDateTimeStrArray("2026121208"));
        assertNull(DateLib.getDateTimeStrArray("2026121208300x"));
        assertNull(DateLib.getDateTimeStrArray(null));

        Calendar c = Calendar.getInstance();
        // Second 60 rolls over: 23:59:60 on 31 December becomes 00:00:00 on 1 January 2027, so the
        // parse is lenient.
        c.setTime(DateLib.strToDateTime("20261231235960"));
        assertEquals(2027, c.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, c.get(Calendar.MONTH));
        assertEquals(0, c.get(Calendar.SECOND));
        assertEquals("20261231235900", DateLib.getDateTimeStr(DateLib.strToDateTime("20261231235900")));
        // Fewer than 14 digits give null instead of an exception.
        assertNull(DateLib.strToDateTime("2026"));
    }
}
