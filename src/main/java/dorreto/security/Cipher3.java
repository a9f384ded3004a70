/*
 * Encrypts data under a key from genSessionKey and carries that key inside the output, itself
 * DES-encrypted under the fixed sessionKey, with its bytes spread between blocks of ciphertext.
 * Both encrypt and decrypt go through crypt, which re-initialises the single cides field on every
 * call and replaces it with a new instance between the key step and the data step. Decryption
 * splits the input apart again the same way interleave built it.
 */
package dorreto.security;

import cryptix.provider.Cryptix;
import cryptix.provider.key.RawKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Security;

public class Cipher3 extends BasicCipher {
    private xjava.security.Cipher cides;
    /**
     * Number of ciphertext bytes written between consecutive key bytes; it is static, so every
     * instance and both directions share it.
     */
    private static int keySpace = 16;
    private static byte[] sessionKey = { 'P', 'L', 'A', 'C',
                                         'E', 'H', 'L', 'D' };

    public Cipher3() throws Exception {
		Security.addProvider(new Cryptix());
		createCipher();
    }

    private void createCipher() throws Exception {
		cides = xjava.security.Cipher.getInstance("DES/CBC/PKCS#7", "Cryptix");
    }

    /**
     * Writes up to ks bytes of buf, then one byte of ins, until both are used up; with 40 bytes of
     * buf, 16 of ins and ks 16 the output is 16 data, 1 key, 16 data, 1 key, 8 data, 1 key, then
     * the last 13 key bytes back to back, 56 bytes in all.
     */
    private byte[] interleave(byte[] buf, byte[] ins, int ks) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream(buf.length+ins.length);
		int bidx = 0;
		int iidx = 0;
		while( bidx < buf.length || iidx < ins.length ) {
		    int ofs = buf.length - bidx;
		    if( ofs > 0 ) {
				int rs = ofs > ks ? ks : ofs;
				bo.write(buf, bidx, rs);
				bidx += rs;
		    }

		    if( iidx < ins.length )
				bo.write(ins, iidx++, 1);
		}
		return bo.toByteArray();
    }

    private byte[] crypt(byte[] inData, int mode) {
		try {
		    if( inData == null )
		    	return null;

		    if( mode == 0 ) {
				byte[] keyBuf = genSessionKey(8);
				cides.initEncrypt(new RawKey("DES", sessionKey));
				byte[] seckey = cides.crypt(keyBuf);
				// A new cipher object is fetched before the data is encrypted under the generated
				// key.
				createCipher();
	
				cides.initEncrypt(new RawKey("DES", keyBuf));
				byte[] outData = cides.crypt(inData);
				return interleave(outData, seckey, keySpace);
		    }
		    else {
				ByteArrayInputStream bi = 
				    new ByteArrayInputStream(inData);
				// Decryption assumes the embedded encrypted key is exactly 16 bytes; input shorter
				// than 16 gives a negative size, which makes the ByteArrayOutputStream constructor
				// throw, and that ends below as a null result.
				int dtsz = inData.length-16;
				ByteArrayOutputStream bo = 
				    new ByteArrayOutputStream(dtsz);
				ByteArrayOutputStream bk = 
				    new ByteArrayOutputStream(16);
				int keyRead = 0;
				while( bi.available() > 0 ) {
				    // Mirrors interleave: up to keySpace data bytes, then one key byte, with
				    // keyRead capping the key at 16 bytes, so the 56-byte example splits back into
				    // 40 data bytes and 16 key bytes.
				    if( dtsz > 0 ) {
					byte[] dat = new byte[dtsz > keySpace ? keySpace : dtsz];
					bi.read(dat);
					bo.write(dat);
					dtsz -= dat.length;
				    }
	
				    if( bi.available() > 0 && keyRead++ < 16 )
						bk.write(bi.read());
				}
	
				byte[] seck = bk.toByteArray();
				cides.initDecrypt(new RawKey("DES", sessionKey));
				byte[] k = cides.crypt(seck);
	
				createCipher();
				cides.initDecrypt(new RawKey("DES", k));
				
				return cides.crypt(bo.toByteArray());
		    }
		}
		catch(Exception e) {
			   // Any failure, such as a wrong key or bad padding, is printed and turned into a
			   // null result.
			   System.out.println(e);
		}
		return null;
    }

    public byte[] encrypt(byte[] inData) { return crypt(inData, 0); }

    public byte[] decrypt(byte[] inData) { return crypt(inData, 1); }
}
