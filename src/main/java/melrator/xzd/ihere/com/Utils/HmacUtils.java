/*
 * Computes an HMAC of stringData in the RFC 2104 layout with a 64-byte block, using
 * Sha1Hasher.digest as the hash; both strings become bytes in the platform default charset.
 */
package melrator.xzd.ihere.com.Utils;

public class HmacUtils {
	
	public static byte[] hmac(String stringData, String secretKeyString) {
		int ipad = 0x36;
		int opad = 0x5c;

		byte[] innerPadding = new byte[64];
		byte[] outerPadding = new byte[64];
		byte[] secretbytes = new byte[64];
		int secretKeyLength = secretKeyString.length();
		Sha1Hasher sha1Hasher = new Sha1Hasher();

		// 处理secret key
		if (secretKeyString.length() > 64) {
			byte[] tempBytes = sha1Hasher.digest(secretKeyString.getBytes());
			secretKeyLength = tempBytes.length;
			for (int i = 0; i < secretKeyLength; i++) {
				secretbytes[i] = tempBytes[i];
			}
		} else {
			byte[] tempBytes = secretKeyString.getBytes();
			for (int i = 0; i < tempBytes.length; i++) {
				secretbytes[i] = tempBytes[i];
			}
		}

		for (int i = secretKeyLength; i < 64; i++) {
			secretbytes[i] = 0;
		}

		// 处理 inner padding,outer padding
		for (int i = 0; i < 64; i++) {

			// XOR with 0x36 and 0x5c gives the inner and outer keys; the result is digest(outer +
			// digest(inner + message)).
			innerPadding[i] = (byte) (secretbytes[i] ^ ipad);
			outerPadding[i] = (byte) (secretbytes[i] ^ opad);
		}

		byte[] rawBytes = stringData.getBytes();

		innerPadding = concatBytes(innerPadding, rawBytes);

		innerPadding = sha1Hasher.digest(innerPadding);

		outerPadding = concatBytes(outerPadding, innerPadding);

		outerPadding = sha1Hasher.digest(outerPadding);

		return outerPadding;
	}

	/**
	 * Returns a new array holding a followed by b.
	 */
	private static byte[] concatBytes(byte[] a, byte[] b) {
		byte[] c = new byte[a.length + b.length];
		for (int i = 0; i < a.length; i++) {
			c[i] = a[i];
		}
		for (int i = 0; i < b.length; i++) {
			c[a.length + i] = b[i];
		}
		return c;
	}
	
	
}
