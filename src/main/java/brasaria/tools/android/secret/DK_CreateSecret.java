/*
 * Encrypts text to lowercase hex and decrypts it back with a DES key built from a string. In both
 * directions, any failure is logged and returns null.
 */
package brasaria.tools.android.secret;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import brasaria.tools.android.logs.Logs;

/**
 * DES/ECB/PKCS5Padding，密钥取字符串的前 8 个字节，密文为小写十六进制文本；传入 null 返回 null
 */
public class DK_CreateSecret {

	public static String EncryptByDESFromStringKey(String data, String key) {
		if (data == null) {
			return null;
		}
		try {
			byte[] b = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				// Example: byte -1 is masked to 255 and written as "ff". Each byte gives exactly
				// two characters, so the length of the hex text is twice the ciphertext length.
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Logs.e("info", "EncryptByDESFromStringKey is error, e == " + e);
			return null;
		}
	}

	public static String DecryptByDESFromStringKey(String data, String key) {
		if (data == null) {
			return null;
		}
		try {
			data = data.trim();
			// Each hex pair becomes one byte, and an odd trailing character is ignored. A non-hex
			// pair, or ciphertext with bad padding, lands in the catch and returns null.
			byte[] b = new byte[data.length() / 2];
			for (int i = 0; i < b.length; i++) {
				b[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(getCipher(Cipher.DECRYPT_MODE, key).doFinal(b), "UTF-8");
		} catch (Exception e) {
			Logs.e("info", "DecryptByDESFromStringKey is error, e == " + e);
			return null;
		}
	}

	private static Cipher getCipher(int mode, String key) throws Exception {
		// Keys shorter than 8 bytes are padded with zeros and longer ones truncated. Example: a
		// 5-byte key fills k[0] to k[4], and the last three bytes stay 0.
		byte[] k = new byte[8];
		byte[] kb = key.getBytes("UTF-8");
		System.arraycopy(kb, 0, k, 0, Math.min(8, kb.length));
		Key secret = new SecretKeySpec(k, "DES");
		// A new Cipher is made on each call because Cipher instances are not thread-safe, and
		// requests run on several threads.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, secret);
		return cipher;
	}
}
