/*
 * Decrypts billing data text with DK_CreateSecret, using the shared SecretKey from
 * Brasaria_Statics.
 */
package brasaria.android.pay;

import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * 计费文件解密；原来的本地库不再使用，改用 DK_CreateSecret 和 SecretKey
 */
public class Brasaria_Jni {
	public String DecryptByDESFromKey(String data) {
		return DK_CreateSecret.DecryptByDESFromStringKey(data, Brasaria_Statics.SecretKey);
	}
}
