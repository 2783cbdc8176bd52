/*
 * Login page of the login window. The Login button checks that account and password are filled in,
 * then sends them. The Tourist button hides the dialog and starts a tourist login with the first
 * saved tourist id. Both requests share one network callback, which passes the server flag through
 * as act, so an account login arrives as 0 and a tourist login as 10. Failures only toast and
 * leave the page as it is.
 */
package brasaria.android.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;

/**
 * 登录窗口的登录页：账号、密码、记住密码、登录和游客登录
 */
public class Brasaria_Authority_Login extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private Login_callback mLogin_callback;
	private EditText mAccount_edit;
	private EditText mPwd_edit;
	private CheckBox mRemember_box;
	private View mLogin_btn;
	private View mTourist_btn;
	/**
	 * Password from the last Login click, kept so the asynchronous success callback can pass it
	 * on; a tourist login passes whatever was typed last, or null.
	 */
	private String mPwd;
	private Brasaria_LoginAuthority_Net mLoginAuthority_Net;

	public Brasaria_Authority_Login(Context context, Login_callback callback) {
		super(context);
		mContext = context;
		mLogin_callback = callback;
		LayoutInflater.from(context).inflate(Brasaria_GetResId.GetId(context, "brasaria_login_page", "layout"), this);
		mAccount_edit = (EditText) findViewById(Brasaria_GetResId.GetId(context, "brasaria_login_editText", "id"));
		mPwd_edit = (EditText) findViewById(Brasaria_GetResId.GetId(context, "brasaria_login_pwd_editText", "id"));
		mRemember_box = (CheckBox) findViewById(Brasaria_GetResId.GetId(context, "brasaria_login_remember_box", "id"));
		mLogin_btn = findViewById(Brasaria_GetResId.GetId(context, "brasaria_login_btn", "id"));
		mLogin_btn.setOnClickListener(this);
		mTourist_btn = findViewById(Brasaria_GetResId.GetId(context, "brasaria_login_tourist_btn", "id"));
		mTourist_btn.setOnClickListener(this);
		mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(context, mLogin_Net_callback);
	}

	public void setUserName_Pwd(String name, String pwd) {
		// A null argument leaves that field's current text untouched.
		if (name != null) {
			mAccount_edit.setText(name);
		}
		if (pwd != null) {
			mPwd_edit.setText(pwd);
		}
	}

	/** 游客登录：带上本地保存的游客 id，结果以 Login_Success(10, ...) 返回 */
	public void Login_TouristQuick() {
		// With no tourist saved, the empty id is sent as is.
		String touristId = "";
		for (Brasaria_UserInfo user : Brasaria_UserInfo.getUserInfoList(mContext, false, false)) {
			if (user.getUserType() == Brasaria_UserInfo.USER_TYPE_Tourist) {
				touristId = user.getUserID();
				break;
			}
		}
		mLoginAuthority_Net.TouristLogin(touristId);
	}

	@Override
	public void onClick(View v) {
		if (v == mLogin_btn) {
			String account = mAccount_edit.getText().toString();
			mPwd = mPwd_edit.getText().toString();
			if (Brasaria_Statics.IsNull(account)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_tip_regist_account_error"), Toast.LENGTH_SHORT);
			} else if (Brasaria_Statics.IsNull(mPwd)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_tip_regist_pwd_error"), Toast.LENGTH_SHORT);
			} else {
				mLoginAuthority_Net.Login(account, mPwd);
			}
		} else if (v == mTourist_btn) {
			// The dialog is hidden before the request, so a failed tourist login shows only a
			// toast, with no form on screen.
			Brasaria_Authority.hideDialog();
			Login_TouristQuick();
		}
	}

	private Brasaria_LoginAuthority_Net.Login_Net_callback mLogin_Net_callback = new Brasaria_LoginAuthority_Net.Login_Net_callback() {

		@Override
		public void LoginSuccess(int flag, String token, JSONObject userinfo) {
			// The remember box is read when the reply arrives, not at click time, so ticking or
			// unticking it while waiting changes what is passed.
			mLogin_callback.Login_Success(flag, token, userinfo, mRemember_box.isChecked(), mPwd);
		}

		@Override
		public void LoginFail(int flag, int code, String msg) {
			Brasaria_Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		}
	};

	public interface Login_callback {
		/** act 0 为账号登录，10 为游客登录；userinfo 为服务器返回的 tokenId、loginType、userInfo */
		public void Login_Success(int act, String token, JSONObject userinfo, boolean isRemember, String pwd);
	}
}
