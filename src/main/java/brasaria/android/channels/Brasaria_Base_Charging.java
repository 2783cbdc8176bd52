/*
 * Abstract contract that each channel class fills in. It covers SDK actions such as login, pay,
 * account switch, user center, logout and exit, the parsing of charge data, and showing or closing
 * the float frame. It also has activity lifecycle hooks from onStart through
 * onActivityResultBrasariaPay to Destroyed. Login, Pay, Analysis_ChargrInfo and Exit return a
 * boolean.
 */
package brasaria.android.channels;

import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONObject;

/**
 * 渠道计费类的基类，Brasaria_Entry 按 Brasaria_Channels_Info 的类名反射创建
 */
public abstract class Brasaria_Base_Charging {
	public abstract void Init();

	public abstract boolean Login();

	public abstract void SwitchAccount();

	public abstract boolean Pay();

	public abstract void Goto_UserCenter();

	public abstract void logout();

	public abstract boolean Analysis_ChargrInfo(JSONObject data);

	public abstract String GetEnableInterface();

	public abstract void ShowFloatFrame();

	public abstract void CloseFloatFrame();

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onRestart();

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data);

	public abstract void Destroyed();

	public abstract boolean Exit();
}
