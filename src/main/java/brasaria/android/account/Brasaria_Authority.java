/*
 * Decides which login window to open, using the stored account list and the login type from the
 * server's init data. Login reads only the first stored account: if its login flag is automatic it
 * runs the quick auth login; otherwise it opens a manual login window. The init login type picks
 * the window: 0 uses the account dialog, and any other value uses the extended dialog. The static
 * fields keep the latest dialog of each kind, so hideDialog can later dismiss whichever one is
 * showing. logout only sets the stored flag to manual, so the next Login opens a manual window
 * instead of a quick login.
 */
package brasaria.android.account;

import android.content.Context;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Authority {
	/**
	 * Latest account-style dialog, replaced on each open and set to null by hideDialog once it has
	 * been dismissed.
	 */
	private static Brasaria_Authority_Account mLogin_Dialog;
	private static Brasaria_Authority_Login_ex mLogin_Dialog_ex;

	/**
	 * 
	 * @Title: Login
	 * @Description: 根据本地最后一个账号的类型和登录标志，选择快速登录或手动登录。
	 *          非游客账号未处于登录状态时，以该账号名打开登录窗口；本地没有账号时打开空的登录窗口。
	 * @return void
	 */
	public static void Login(Context context) {
		// Only the first entry of the returned list decides the path.
		List<Brasaria_UserInfo> mUserList = Brasaria_UserInfo.getUserInfoList(context, false, false);
		if (mUserList != null && mUserList.size() > 0) {
			Brasaria_UserInfo mUserInfo = mUserList.get(0);
			// A non-tourist account always leaves here: quick login if the flag is automatic,
			// otherwise a manual window prefilled with its name.
			if (mUserInfo.getUserType() != Brasaria_UserInfo.USER_TYPE_Tourist) {
				if (mUserInfo.getUserLoginFlag() == Brasaria_UserInfo.USER_LOGIN_AUTOM) {
					Login_Quick(context);
					return;
				} else {
					Login_NoQuick(context, mUserInfo.getUserName(), null);
					return;
				}
			} else {
				if (mUserInfo.getUserLoginFlag() == Brasaria_UserInfo.USER_LOGIN_AUTOM) {
					Login_Quick(context);
					return;
				}
			}
		}
		// Reached when no account is stored, or when the first account is a tourist whose flag is
		// not automatic; the window opens with no prefilled name.
		Login_NoQuick(context, null, null);
	}

	/**
	 * 
	 * 
	 * @Title: Login_NoQuick
	 * @Description:手动登录，按初始化配置显示对应的登录窗口
	 * @param context
	 * @param name
	 * @param pwd
	 * @return void
	 */
	public static void Login_NoQuick(Context context, String name, String pwd) {
		Logs.i("info", " Brasaria_Authority_Account Login_NoQuick");
		// With type 0 the name and password are prefilled; the extended dialog receives neither of
		// them.
		if (Brasaria_Entry_Model.getInstance().netInitData.getInitLoginAndRegistType() == 0) {
			Login_Dialog(context, name, pwd);
		} else {
			mLogin_Dialog_ex = new Brasaria_Authority_Login_ex(context, Brasaria_GetResId.GetId(context, "brasaria_LoginDialog", "style"));
			mLogin_Dialog_ex.show();
		}

	}

	/**
	 * 
	 * 
	 * @Title: Login_TouristQuick
	 * @Description:游客登录
	 * @param context
	 * @return void
	 */
	public static void Login_TouristQuick(Context context) {
		Logs.i("info", "Login_TouristQuick ++++++++++");
		if (Brasaria_Entry_Model.getInstance().netInitData.getInitLoginAndRegistType() == 0) {
			mLogin_Dialog = new Brasaria_Authority_Account(context, Brasaria_GetResId.GetId(context, "brasaria_LoginDialog", "style"));
			mLogin_Dialog.show();
			// show() runs first, so the dialog's onCreate has set up its views before the tourist
			// login starts on it.
			mLogin_Dialog.Login_TouristQuick();
		} else {
			mLogin_Dialog_ex = new Brasaria_Authority_Login_ex(context, Brasaria_GetResId.GetId(context, "brasaria_LoginDialog", "style"));
			mLogin_Dialog_ex.show();
			mLogin_Dialog_ex.Login_TouristQuick();
		}
	}

	/**
	 * @Title: Login_Dialog
	 * @Description:登录窗口
	 */

	public static void Login_Dialog(Context context, String name, String pwd) {
		Logs.i("info", "Brasaria_Authority_Account Login_Dialog");
		mLogin_Dialog = new Brasaria_Authority_Account(context, Brasaria_GetResId.GetId(context, "brasaria_LoginDialog", "style"));
		mLogin_Dialog.setUserName_Pwd(name, pwd);
		mLogin_Dialog.show();
	}

	/**
	 * @Title: Login_Dialog_swittch
	 * @Description:切换账号入口
	 */
	public static void Login_Dialog_swittch(Context context, String name, String pwd) {
		Logs.i("info", "Brasaria_Authority_Account Login_Dialog");
		mLogin_Dialog = new Brasaria_Authority_Account(context, Brasaria_GetResId.GetId(context, "brasaria_LoginDialog", "style"));
		mLogin_Dialog.setUserName_Pwd(name, pwd);
		// Same as Login_Dialog, except the dialog is marked as an account switch.
		mLogin_Dialog.setIsSwittch(true);
		mLogin_Dialog.show();
	}

	public static void Login(Context context, String name, String pwd) {
		// Unlike Login(Context), the account type is ignored here; only an automatic flag on the
		// first entry leads to quick login, otherwise the given name and password are passed on.
		List<Brasaria_UserInfo> mUserList = Brasaria_UserInfo.getUserInfoList(context, false, true);
		if (mUserList != null && mUserList.size() > 0) {
			Brasaria_UserInfo mUserInfo = mUserList.get(0);
			if (mUserInfo.getUserLoginFlag() == Brasaria_UserInfo.USER_LOGIN_AUTOM) {
				Login_Quick(context);
				return;
			}
		}
		Login_NoQuick(context, name, pwd);
	}

	/**
	 * @Title: Login_Quick
	 * @Description:快速登录
	 */
	private static void Login_Quick(Context context) {
		Logs.i("info", "Login_Quick ++++++++++");
		Brasaria_Authority_AuthLogin mAuthLogin = new Brasaria_Authority_AuthLogin();
		mAuthLogin.Login();
	}

	/**
	 * @Title: UserCenter
	 * @Description:跳转到用户中心页
	 */
	public static void UserCenter(Context context) {
		Brasaria_Authority_Webview mWebview = new Brasaria_Authority_Webview(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		JSONObject jObject = new JSONObject();
		try {
			// The token is sent as a JSON query value, e.g. base +
			// "/sdk/index.do?jsonStr={\"tokenId\":\"abc\"}".
			jObject.put("tokenId", Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mWebview.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + "/sdk/index.do" + "?jsonStr=" + jObject.toString());
	}

	/**
	 * @Title: hideDialog
	 * @Description:关闭当前显示的登录窗口
	 */
	public static void hideDialog() {
		// At most one dialog is closed per call, and the account dialog is checked first;
		// IsExecute is reset only when a dialog was actually showing.
		if (mLogin_Dialog != null && mLogin_Dialog.isShowing()) {
			mLogin_Dialog.dismiss();
			mLogin_Dialog = null;
			Brasaria_Statics.IsExecute = false;
			Logs.i("info", "mLogin_Dialog is closed!");
		} else if (mLogin_Dialog_ex != null && mLogin_Dialog_ex.isShowing()) {
			mLogin_Dialog_ex.dismiss();
			mLogin_Dialog_ex = null;
			Brasaria_Statics.IsExecute = false;
			Logs.i("info", "mLogin_Dialog_ex is closed");
		}
	}

	/**
	 * @Title: logout
	 * @Description:注销账号只改变本地账号
	 * @return void
	 */
	public static void logout() {
		// The flag is saved only when there is a current user ID; LogoutSuccess is reported in
		// every case.
		if (!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID())) {
			Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_MANUAL);
			Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
		}
		Brasaria_Statics.LogoutSuccess();
	}

	public static void SwitchAccount(Context context) {
		Logs.i("info", " Brasaria_Authority_Account Login_NoQuick");
		// Type 0 opens an empty account dialog in switch mode; any other type opens the same
		// extended dialog as Login_NoQuick.
		if (Brasaria_Entry_Model.getInstance().netInitData.getInitLoginAndRegistType() == 0) {
			Login_Dialog_swittch(context, null, null);
		} else {
			mLogin_Dialog_ex = new Brasaria_Authority_Login_ex(context, Brasaria_GetResId.GetId(context, "brasaria_LoginDialog", "style"));
			mLogin_Dialog_ex.show();
		}
	}
}
