/*
 * Chooses a BasicCipher implementation by table index or by fully qualified class name, creates it
 * reflectively through its no-argument constructor, and forwards encrypt and decrypt to it.
 */
package dorreto.security;

/**  
 * Functional description: Class provides cryptography implement.<br>
 */
public class Cipher {
	private static final String[] CIPHERCLASS = { "dorreto.security.BasicCipher", "", "", "dorreto.security.Cipher3", "dorreto.security.SSLCipher" };
    private BasicCipher ci = null;

    public Cipher(int cipherClassID) throws Exception {
    	getCipherInst(CIPHERCLASS[cipherClassID]);
    }
    public Cipher(String CipherClassName) throws Exception {
    	getCipherInst(CipherClassName);
    }
    
    private void getCipherInst(String ciname) throws Exception {
		// An unknown class name throws here, and a class that does not extend BasicCipher fails
		// the cast, so a constructor that returns always leaves ci set.
		Class c = Class.forName(ciname);
		ci = (BasicCipher) c.newInstance();
    }

    public byte[] encrypt(byte[] inData) {
		if( ci != null )
	    	return ci.encrypt(inData);
	    return null;
    }

    public byte[] decrypt(byte[] inData) {
		if( ci != null )
	    	return ci.decrypt(inData);
	    return null;
    }
}
