/*
 * Logs in silently with the saved token of the first account in the user list, without showing the
 * login window. On success the server's user data is merged into that same account object, which
 * is then made current, saved and announced. On failure a toast shows the server message and the
 * full login window opens.
 */
package brasaria.android.account;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;

/**
 * 快速登录：用本地最后一个记住登录的账号的 token 登录，不显示登录窗口；
 * 服务器不认这个 token 时，打开填好账号名的登录窗口
 */
public class Brasaria_Authority_AuthLogin {

	public void Login() {
		final Context context = Brasaria_Entry_Model.mActivity;
		// get(0) needs at least one account in the list; this object is the one updated and saved
		// on success.
		final Brasaria_UserInfo user = Brasaria_UserInfo.getUserInfoList(context, true, false).get(0);
		new Brasaria_LoginAuthority_Net(context, new Brasaria_LoginAuthority_Net.Login_Net_callback() {

			@Override
			public void LoginSuccess(int flag, String token, JSONObject userinfo) {
				user.praseToBaseInfo(userinfo);
				Brasaria_Entry_Model.getInstance().userInfo = user;
				Brasaria_UserInfo.save(context, user);
				Brasaria_Authority_FloatFrame.getInstance().Show(context,
						user.getUserType() == Brasaria_UserInfo.USER_TYPE_Tourist ? Brasaria_GetResId.GetString(context,
								"brasaria_loginsuccess_tip_tourist") : user.getUserName());
				Brasaria_Statics.LoginSuccess(token, userinfo.optJSONObject("userInfo").toString());
			}

			@Override
			public void LoginFail(int flag, int code, String msg) {
				Brasaria_Toast.makeText(context, msg, Toast.LENGTH_SHORT);
				// A tourist account opens the window with an empty name field; any other account
				// has its user name filled in.
				Brasaria_Authority.Login_NoQuick(context,
						user.getUserType() == Brasaria_UserInfo.USER_TYPE_Tourist ? null : user.getUserName(), null);
			}
		}).QuickLogin(user.getUserToken());
	}
}
