/*
 * Each public method packs its fields into a JSON options object and calls Send with a flag and an
 * interface id. Send runs the request on a new thread against the user-center URL from the init
 * data, then posts the reply to the main looper. There the callback gets either the reply's
 * options and its tokenId, or a code and a message. The flag given to Send comes back unchanged,
 * which lets one callback tell its requests apart.
 */
package brasaria.android.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * 用户中心的账号请求：在子线程发给 getUser_url()，结果在 UI 线程交给回调
 */
public class Brasaria_LoginAuthority_Net {
	public static final int Flag_Login = 0;
	public static final int Flag_Regist = 1;
	public static final int Flag_Bind = 2;
	/**
	 * Takes its value from Brasaria_Authority_Binding_Account.BindAccount_Success.
	 */
	public static final int Flag_BindAccount = Brasaria_Authority_Binding_Account.BindAccount_Success;
	/**
	 * Matches the act 10 that the login page reports for tourist logins.
	 */
	public static final int Flag_Tourist = 10;

	private Context mContext;
	private Login_Net_callback mCallback;

	public Brasaria_LoginAuthority_Net(Context context, Login_Net_callback callback) {
		mContext = context;
		mCallback = callback;
	}

	public void Regist(String account, String pwd) {
		Send(Flag_Regist, "0002", "userName", account, "userPwd", pwd);
	}

	public void Login(String account, String pwd) {
		Send(Flag_Login, "0003", "userName", account, "userPwd", pwd);
	}

	/** touristId 为本地保存的游客 id，没有时为 "" */
	public void TouristLogin(String touristId) {
		Send(Flag_Tourist, "0004", "touristId", touristId);
	}

	public void QuickLogin(String token) {
		// Token login reuses Flag_Login, so by flag alone its result looks the same as a password
		// login.
		Send(Flag_Login, "0005", "tokenId", token);
	}

	/** 游客账号升级为正式账号 */
	public void BindAccount(String token, String account, String pwd) {
		Send(Flag_BindAccount, "0006", "tokenId", token, "userName", account, "userPwd", pwd);
	}

	public void BindPhone(String token, String phone) {
		Send(Flag_Bind, "0007", "tokenId", token, "phone", phone);
	}

	public void BindEmail(String token, String email) {
		Send(Flag_Bind, "0008", "tokenId", token, "email", email);
	}

	private void Send(final int flag, final String interfaceId, String... keyValues) {
		// Arguments alternate key and value; Android's JSONObject drops a key whose value is null,
		// so a null token or password is simply absent from the request.
		final JSONObject options = new JSONObject();
		try {
			for (int i = 0; i < keyValues.length; i += 2) {
				options.put(keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
			Logs.e("info", "Brasaria_LoginAuthority_Net options is error, e == " + e);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject reply = Brasaria_Statics.SendRequest(
						Brasaria_Entry_Model.getInstance().netInitData.getUser_url(), interfaceId, options);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (Brasaria_Statics.IsSuccess(reply)) {
							JSONObject info = reply.optJSONObject("options");
							mCallback.LoginSuccess(flag, info.optString("tokenId"), info);
						} else {
							// 联网失败时 code 为 0
							int code = reply == null ? 0 : reply.optJSONObject("common").optInt("reset");
							// The message comes from the code alone, through GetToast_Ucenter.
							mCallback.LoginFail(flag, code, Brasaria_Statics.GetToast_Ucenter(mContext, code));
						}
					}
				});
			}
		}).start();
	}

	public interface Login_Net_callback {
		public void LoginSuccess(int flag, String token, JSONObject userinfo);

		public void LoginFail(int flag, int code, String msg);
	}
}
