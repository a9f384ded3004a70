package dorreto.security;

import java.security.SecureRandom;

/**
 * Functional description: cipher class 0, which hands the data back unchanged; the base of the
 * other ciphers.<br>
 */
public class BasicCipher {
    /**
     * Returns the very array passed in, not a copy; decrypt does the same.
     */
    public byte[] encrypt(byte[] inData) { return inData; }

    public byte[] decrypt(byte[] inData) { return inData; }

    protected byte[] genSessionKey(int len) {
		byte[] key = new byte[len];
		new SecureRandom().nextBytes(key);
		return key;
    }
}
