/*
 * Counts logins per tourist id in private SharedPreferences, one int keyed by the id itself.
 * getLogin_num both increases the count and returns it.
 */
package brasaria.android.account;

import android.content.Context;
import android.content.SharedPreferences;

import brasaria.android.pay.Brasaria_Entry_Model;

/**
 * 游客账号的登录次数，保存在应用私有的 SharedPreferences 中
 */
public class Brasaria_Account_QuickLogin_Data {
	private static final String PREFS_NAME = "brasaria_quicklogin";

	/** 记下这个游客 id 的本次登录，返回它的登录次数（含本次） */
	public static int getLogin_num(String userId) {
		SharedPreferences prefs = Brasaria_Entry_Model.mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// An id seen for the first time reads 0, so its first call returns 1.
		int num = prefs.getInt(userId, 0) + 1;
		prefs.edit().putInt(userId, num).commit();
		return num;
	}
}
