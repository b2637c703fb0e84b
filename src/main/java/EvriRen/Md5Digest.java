/*
 * Passes the MD5 algorithm name and optional key to HashDigest.
 */
package EvriRen;

public class Md5Digest extends HashDigest {
	/**
	 * Md5Digest
	 */
	public Md5Digest() throws HashException {
		this(null);
	}

	public Md5Digest( byte[] key) throws HashException {
		super("MD5", key);
	 }


}
