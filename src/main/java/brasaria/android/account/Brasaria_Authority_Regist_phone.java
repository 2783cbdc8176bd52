/*
 * Holds only a callback interface whose method has exactly the same signature as
 * Regist_callback's.
 */
package brasaria.android.account;

import org.json.JSONObject;

public class Brasaria_Authority_Regist_phone {

	public interface Regist_Phone_callback {
		public void Regist_Success(String token, JSONObject userinfo, boolean isRemember, String pwd);
	}
}
