/*
 * Hybrid encryption: each message gets a 24-byte key from genSessionKey for DES-EDE3. That key is
 * RSA-encrypted with the public key, and the plaintext is signed with MD5/RSA using the private
 * key. The KeyStore inner class supplies both keys, taking the public key from a file-backed table
 * entry when present and otherwise from Base64 segments of the embedded KEYDATA string. crypt
 * packs the signature, encrypted key and ciphertext into one length-prefixed buffer when
 * encrypting, and unpacks, decrypts and verifies them when decrypting.
 */
package dorreto.security;

import cryptix.provider.Cryptix;
import cryptix.provider.rsa.RawRSAPrivateKey;
import cryptix.provider.rsa.RawRSAPublicKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.Security;
import java.security.Signature;
import java.util.Enumeration;
import java.util.Hashtable;

import dorreto.util.Base64;
import dorreto.util.StdLib;

public final class SSLCipher extends BasicCipher {
  private final class RRawRSAPublicKey extends RawRSAPublicKey {
    /**
     * Takes the exponent first and swaps the pair for the superclass, so getKey can pass values in
     * the order the key data holds them; Java evaluates the two readBInt calls left to right.
     */
    RRawRSAPublicKey(BigInteger e, BigInteger n) { super(n, e); }
  }
  /**
   * A Hashtable mapping String names to byte arrays, filled from KEYFILE when the owner builds it;
   * any read failure is swallowed, leaving the table empty or partly filled.
   */
  private static final class KeyStore extends Hashtable {
    private int seed;
    private final SSLCipher owner;
    KeyStore(SSLCipher owner) {
      this.owner = owner;
      this.seed = 0;
      try {
        FileInputStream fo = new FileInputStream(owner.KEYFILE);
        readObject(fo);
        fo.close();
      } 
      catch(Exception e) { }
    }
    // big endian
    private static final String KEYDATA="0C44C4BF86994BDBA0DF9D2F8EC12849AFDk8XX3iowRgtZ1BADFahdxNfyYdywOlKCgLyrhRXZXH6aK3UnQrWGVy06tO+U+Yreouuy46msTxrhwi3IDpa6h83i5jX9i17PBW6hkIJNXZtFdMGXc5OVZev4sud9O9tUqdnWzV3kF8XN9bY+q0PRhgN4yFUKIXDGD2SHA9NeC6vqXxazCnlHG6R4nRw==AFD48MEDjO9AW6rRBADM5FDtTICC3S1FSQdprtuORQA+7VEZ0Qj/SvuwzlWVO0qmJRdkVUkRqnw+9QbIPWsSDWWFJaqK8Xqy2/9EsOe41RCSTjfToI0vvrwV/ia0q6TJCPFTbfVP40dOdUNAbMS116e1aYCKS6zDIzK3EtEuJL5GH6BzLAUzu1hvMIa/EQ==A/9vfKVdRv5IH5wysL2qCG7SXTRHADIlW0SCSNXqGlhD4D6zuChDV9fFmIhAnHQnu3QfE9r2mfJAg9OGA4TSzFRsm0laP8PL5UdoGjTA335SdniorHn0kGEFd/+ZOrMvcrGKOqHGSULgSab53ORyN/cPprk5HCViWxp2Pz8XNIq/BQIA30T9Mst0gWbm3CgMEoDBaoGPa+aHLLBvYiPsO0OTJb+vMevfXHfWqSsTAiwlAGtlQZ+p6U9KlsxTd4hTRExc0wIA6u2jhsRF58anxHsoIJ6VFgMnd780DJ93QHcuibUm4qpFxgtPC5tgHLQtgf6VazFiwQn6JGTAnUH0VVCm6ET2CwIAtQIiV2Z6UWd21ki5Lfds8KhDFsGi5t7CuM1BnJtBxXiOdwyBODUr+xxTfBFC9GJ9+wns+IrXJ8g5iWfqfD2vLA==";
    /**
     * Mode 0 gives the public key from the PK entry or else the first embedded segment. Other
     * modes up to 1 give a public key from the second segment. Modes above 1 give a private key
     * built from four integers read in stream order from the rest of KEYDATA. crypt uses modes 0
     * and 2.
     */
    Key getKey(int mode) throws Exception {
      if( mode <= 1 ) {
    	ByteArrayInputStream fi;
        if( mode==0 ) fi = new ByteArrayInputStream(containsKey(owner.PUBLIC_KEY) ? (byte[])get(owner.PUBLIC_KEY) : Base64.decode(KEYDATA.substring(32,224)));    	
        else fi = new ByteArrayInputStream(Base64.decode(KEYDATA.substring(224,416)));
        
        return owner.new RRawRSAPublicKey(readBInt(fi), readBInt(fi));
      }
      
      ByteArrayInputStream fi = new ByteArrayInputStream(Base64.decode(KEYDATA.substring(416)));
      return new RawRSAPrivateKey(readBInt(fi), readBInt(fi), readBInt(fi), readBInt(fi));
    }
    /**
     * With mod 0, writes a 4-byte length from StdLib.intToBytes and then the data, both through
     * the mod 1 path. With mod 1, each byte is XORed into seed and the running value is written
     * (its low 8 bits), and the final seed is returned so the caller can chain the next write.
     */
    private int writeByte(OutputStream os, byte[] data, int seed, int mod) throws Exception {
      if( mod == 0 ) {
        seed = writeByte(os, StdLib.intToBytes(data.length), seed, 1);
        return writeByte(os, data, seed, 1);
      }
      
      for(int i=0; i< data.length; i++) {
        os.write( (seed^=data[i]) );
      }
      return seed;
    }
    /**
     * Decodes len bytes by XOR with the instance seed and stores each decoded value back into
     * seed, so the field carries state from one call to the next; readObject resets it to 0 first.
     */
    private byte[] readByte(InputStream is, int len) throws Exception {
      byte[] ret = new byte[len];
      for(int i=0; i<len; i++) {
        ret[i] = (byte)(seed = is.read()^seed); 
      }
      return ret;
    }
    /**
     * Rewrites KEYFILE from the table and reports success; any I/O failure gives false.
     */
    public boolean store() {
      try {
        FileOutputStream fo = new FileOutputStream(owner.KEYFILE);
        writeObject(fo);
        fo.close();
        return true;
      }
      catch(Exception e) { return false; }
    }
    /**
     * Writes the entry count with seed 0, then each key with its length prefix starting again from
     * seed 0, then its value chained from the seed the key write returned. Synchronising on the
     * table uses the same monitor as Hashtable's own methods, so puts cannot interleave with the
     * enumeration.
     */
    private synchronized void writeObject(OutputStream s) throws Exception {
      int seed = 0;
      writeByte(s, StdLib.intToBytes(size()), seed, 1);
      Enumeration ks = keys();
      while( ks.hasMoreElements() ) {
    	String k = (String)ks.nextElement();
  		writeByte(s, (byte[])get(k), writeByte(s, k.getBytes(), seed, 0), 0);
      }
    }
    /**
     * Clears the table and reads the count, then for each entry a 4-byte key length, the key
     * bytes, a 4-byte value length and the value, all decoded through one seed chain that starts
     * at 0.
     */
    private synchronized void readObject(InputStream s) throws Exception {
      clear();
      seed = 0;
      int cnt = StdLib.byteToInt(readByte(s, 4), 0);
      for(int i=0; i<cnt; i++) {
        put(new String(readByte(s, StdLib.byteToInt(readByte(s, 4), 0))), readByte(s, StdLib.byteToInt(readByte(s, 4), 0)));
      }
    }
  }
  /**
   * Wraps the raw session key as a Key for ci3des; getEncoded hands out a copy, so callers cannot
   * alter the stored bytes.
   */
  private class SessionKey implements Key {
    private final byte[] keyBytes;
    private final String alg="3DES";
    SessionKey(byte[] keyBytes) { this.keyBytes = keyBytes; }
    public String getAlgorithm() { return alg; }
    public String getFormat() { return "RAW"; }
    public byte[] getEncoded() {
      return keyBytes.clone();
    }
  }
  /**
   * KeyStore reads these fields through its owner, which works because instance initialisers run
   * before the constructor body that creates ks.
   */
  private String KEYFILE = ".//keystore.dat";
  private String PRIVATE_KEY = "SK";
  private String PUBLIC_KEY = "PK";
  private xjava.security.Cipher cirsa, ci3des;
  private Signature cisng;
  private KeyStore ks;
  public SSLCipher() throws Exception {
    // add cryptix security provider
    Security.addProvider(new Cryptix());
    
    // create crypt objects
    cirsa = xjava.security.Cipher.getInstance("RSA/ECB/PKCS#7", "Cryptix");
    ci3des = xjava.security.Cipher.getInstance("DES-EDE3/CBC/PKCS#7", "Cryptix");
    cisng = new cryptix.provider.rsa.MD5_RSA_PKCS1Signature();
    ks = new KeyStore(this);
  }
  /**
   * Returns the 16-bit big-endian value plus 7, so the shift in readBInt rounds a bit count up to
   * whole bytes: a header of 0x04 0x00 gives 1031, and 1031>>3 is 128 bytes.
   */
  private static final int readShort(InputStream ins) throws Exception { return (ins.read()<<8) +7+ ins.read(); }
  private static final BigInteger readBInt(InputStream ins) throws Exception {
    // The two zero bytes left at index 0 and 1 keep the BigInteger non-negative whatever the top
    // bit of the magnitude is.
    int i = readShort(ins)>>3; byte[] b = new byte[i+2]; ins.read(b, 2, i); return new BigInteger(b); }
  private void importKey() {
  }
  private byte[] crypt(byte[] inData, int mode) {
    try {
      if( inData == null ) return null;
      if( mode == 0 ) {
        ByteArrayOutputStream ret = new ByteArrayOutputStream(512);
        // 24 bytes, the three 8-byte keys that DES-EDE3 takes.
        byte[] senKey = genSessionKey(24);
        
        cirsa.initEncrypt(ks.getKey(0));
        byte[] cryptSen = cirsa.crypt(senKey);
        
        cisng.initSign((RawRSAPrivateKey)ks.getKey(2));
        cisng.update(inData);
        byte[] psgn = cisng.sign();
        
        ci3des.initEncrypt(new SessionKey(senKey));
        byte[] cryptData = ci3des.crypt(inData);
        
        // Output layout: a 2-byte signature length and the signature, a 2-byte encrypted-key
        // length and the encrypted key, then a 4-byte ciphertext length and the ciphertext.
        ret.write(StdLib.shortToBytes(psgn.length));
        ret.write(psgn);
    
        ret.write(StdLib.shortToBytes(cryptSen.length));
        ret.write(cryptSen);
    
        ret.write(StdLib.intToBytes(cryptData.length));
        ret.write(cryptData);
    
        ret.flush();
    
        return ret.toByteArray();
      } else {
        // Lengths are read with DataInputStream, which is big-endian and treats the 16-bit values
        // as signed, so the StdLib prefixes have to use that byte order, and a length over 32767
        // reads as negative and ends in a null result.
        DataInputStream is = new DataInputStream(new ByteArrayInputStream(inData));

        byte[] psgn = new byte[is.readShort()];
        is.read(psgn);
        
        byte[] cryptSen = new byte[is.readShort()];
        is.read(cryptSen);
        // The session key is recovered with the private key, the counterpart of the public key
        // that encrypted it.
        cirsa.initDecrypt((RawRSAPrivateKey)ks.getKey(2));
        byte[] senKey = cirsa.crypt(cryptSen);
        ci3des.initDecrypt(new SessionKey(senKey));
        
        byte[] cryptData = new byte[is.readInt()];
        is.read(cryptData);
        byte[] outData = ci3des.crypt(cryptData);
        
        // The signature is checked against the decrypted plaintext with the public key; a mismatch
        // or any exception returns null.
        cisng.initVerify((RawRSAPublicKey)ks.getKey(0));
        cisng.update(outData);
        
        if( cisng.verify(psgn) ) return outData;        
      }
    }
    catch (Exception e) { }
    return null;
  }
  public byte[] encrypt(byte[] inData) { return crypt(inData, 0); }
  public byte[] decrypt(byte[] inData) { return crypt(inData, 1); }
}
