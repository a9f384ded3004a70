/*
 * Checks the Cipher types chosen by number or class name: type 3 text decrypts with a second
 * instance, type 4 output has a fixed layout and yields null when it is altered or too short, and
 * type 0 returns the data unchanged.
 */
package dorreto.security;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import org.junit.Test;

public class CipherTest {
    private final byte[] plain = "20261212083000PRODUCT".getBytes();

    @Test
    public void cipher3DecryptsWhatAnotherInstanceEncrypted() throws Exception {
        byte[] sealed = new Cipher(3).encrypt(plain);
        assertFalse(new String(sealed).contains("PRODUCT"));
        assertArrayEquals(plain, new Cipher(3).decrypt(sealed));
    }

    @Test
    public void sslCipherWritesSignatureKeyAndDataBlocks() throws Exception {
        byte[] sealed = new Cipher(4).encrypt(plain);
        DataInputStream is = new DataInputStream(new ByteArrayInputStream(sealed));
        // Type 4 output is a 2-byte signature length and signature, a 2-byte key length and key,
        // then a 4-byte data length and the data, with nothing after it.
        int sign = is.readShort();
        // skipBytes returns how many bytes it skipped, so equality shows that each field is as
        // long as its prefix says.
        assertEquals(sign, is.skipBytes(sign));
        int key = is.readShort();
        assertEquals(key, is.skipBytes(key));
        int data = is.readInt();
        // The data is longer than the 21 plain bytes and a multiple of 8.
        assertTrue(sign > 0 && key > 0 && data > plain.length && data % 8 == 0);
        assertEquals(sealed.length, 2 + sign + 2 + key + 4 + data);
    }

    @Test
    public void sslCipherRejectsWhatItCannotVerify() throws Exception {
        byte[] sealed = new Cipher(4).encrypt(plain);
        // Flipping one bit of the last data byte must make decrypt return null rather than throw.
        sealed[sealed.length - 1] ^= 1;
        assertNull(new Cipher(4).decrypt(sealed));
        assertNull(new Cipher(4).decrypt(new byte[] { 0, 1, 2, 3 }));
    }

    @Test
    public void cipherZeroHandsTheDataBack() throws Exception {
        // Cipher also takes a class name, and BasicCipher's encrypt returns its input unchanged.
        assertArrayEquals(plain, new Cipher(0).decrypt(new Cipher("dorreto.security.BasicCipher").encrypt(plain)));
    }
}
