/*
 * Hashing helpers. One turns the SHA-256 digest of a string into lowercase hex. The other builds
 * an MD5 digest of a challenge prefix followed by a secret. Both log a warning and return null if
 * the digest algorithm is unavailable.
 */
package kcenter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HashUtil {
	public static String sha256Hex(String input) {
		// Bytes come from the platform default charset, so the digest of non-ASCII input depends
		// on that setting.
		byte[] buf = input.getBytes();
		byte[] digArray;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			digArray = messageDigest.digest(buf);
		} catch (NoSuchAlgorithmException e) {
			Logger.getLogger(HashUtil.class.getName()).log(Level.WARNING, e.toString());
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<digArray.length; i++) {
			// toHexString sign-extends negative bytes: (byte)0xF3 gives "fffffff3", and the last
			// two characters keep "f3". Values 0 to 15 give one character and are zero-padded, so
			// 0x0a becomes "0a".
			String hex = Integer.toHexString(digArray[i]);
			if (hex.length() == 1) {
				sb.append('0');
				sb.append(hex.charAt(hex.length()-1));
			} else {
				sb.append(hex.substring(hex.length()-2));
			}
		}
		return sb.toString();
	}

	public static byte[] md5Digest(String secret, byte[] challenge, int challengeLen) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.reset();
			// Only the first challengeLen bytes of challenge are hashed, and they go in before the
			// secret, so swapping the two updates changes the digest.
			md.update(challenge, 0, challengeLen);
			md.update(secret.getBytes());
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			Logger.getLogger(HashUtil.class.getName()).log(Level.WARNING, e.toString());
			return null;
		}
	}
}
