/*
 * Turns a string into a short, file-name-friendly key by taking the MD5 digest of its bytes and
 * writing that value in base 36. Equal inputs always give equal keys.
 */
package com.pelmebex.common.cache;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class KeyHasher {

	public String hash(final String input) {

        // getBytes uses the platform's default charset, so the key depends on that charset for
        // non-ASCII input.
        byte[] digest = digest(input.getBytes());
        // BigInteger reads the 16 digest bytes as a signed number, and abs() drops the sign so the
        // key has no leading minus; base 36 uses 0-9 and a-z, so for example 35 prints as "z" and
        // 36 as "10".
        BigInteger bi = new BigInteger(digest);
        String strippedTitle = (bi.abs().toString(36));
        return strippedTitle;
	}
	
	private byte[] digest(final byte[] input) {
        byte[] digest = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(input);
            digest = digester.digest();
        } catch (NoSuchAlgorithmException e) {            
            e.printStackTrace();
        }
        return digest;
    }
}
