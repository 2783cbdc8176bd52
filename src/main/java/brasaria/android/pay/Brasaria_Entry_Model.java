/*
 * Lazily created singleton holding the state shared across the SDK: the game's activity, local and
 * server init settings, the user, and the current order.
 */
package brasaria.android.pay;

import android.app.Activity;

import brasaria.android.info.Brasaria_UserInfo;

/**
 * SDK 运行时的共享数据
 */
public class Brasaria_Entry_Model {
	private static Brasaria_Entry_Model mBrasaria_Entry_Model;

	/** 游戏的主界面 */
	public static Activity mActivity;

	public Brasaria_NetInitData netInitData = new Brasaria_NetInitData();
	public Brasaria_LocalInitData localInitData = new Brasaria_LocalInitData();
	public Brasaria_UserInfo userInfo = new Brasaria_UserInfo();
	/**
	 * Null until the first Pay; each Pay replaces it.
	 */
	public Brasaria_ChargeInfo mChargeInfo;

	public static Brasaria_Entry_Model getInstance() {
		if (mBrasaria_Entry_Model == null) {
			mBrasaria_Entry_Model = new Brasaria_Entry_Model();
		}
		return mBrasaria_Entry_Model;
	}
}
