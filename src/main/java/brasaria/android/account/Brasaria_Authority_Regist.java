/*
 * Registration page of the login window. Register validates in order: agreement, then account,
 * then password, and sends the pair only when all three pass. Tapping the agreement row toggles
 * consent, and the link text opens the agreement page full screen. A server success makes the new
 * account current, then hands the caller the token, the server data, the remember choice and the
 * typed password. A failure only toasts.
 */
package brasaria.android.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;

/**
 * 登录窗口的注册页：账号、密码、记住密码、用户协议和注册
 */
public class Brasaria_Authority_Regist extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private Regist_callback mRegist_callback;
	private EditText mAccount_edit;
	private EditText mPwd_edit;
	private CheckBox mRemember_box;
	private View mAgreement_layout;
	private ImageView mAgreement_img;
	private View mAgreement_Tip;
	private View mRegist_btn;
	/**
	 * Consent starts granted, so registering needs no tap unless the user unticks the row.
	 */
	private boolean isAgreement = true;
	/**
	 * Password from the last Register click, passed on in the success callback.
	 */
	private String mPwd;
	private Brasaria_LoginAuthority_Net mLoginAuthority_Net;

	public Brasaria_Authority_Regist(Context context, Regist_callback callback) {
		super(context);
		mContext = context;
		mRegist_callback = callback;
		LayoutInflater.from(context).inflate(Brasaria_GetResId.GetId(context, "brasaria_regist_page", "layout"), this);
		mAccount_edit = (EditText) findViewById(Brasaria_GetResId.GetId(context, "brasaria_regist_editText", "id"));
		mPwd_edit = (EditText) findViewById(Brasaria_GetResId.GetId(context, "brasaria_regist_pwd_editText", "id"));
		mRemember_box = (CheckBox) findViewById(Brasaria_GetResId.GetId(context, "brasaria_regist_remember_box", "id"));
		mAgreement_layout = findViewById(Brasaria_GetResId.GetId(context, "brasaria_regist_agreement_layout", "id"));
		mAgreement_layout.setOnClickListener(this);
		mAgreement_img = (ImageView) findViewById(Brasaria_GetResId.GetId(context, "brasaria_regist_agreement_box", "id"));
		mAgreement_Tip = findViewById(Brasaria_GetResId.GetId(context, "brasaria_regist_agreement_http", "id"));
		mAgreement_Tip.setOnClickListener(this);
		mRegist_btn = findViewById(Brasaria_GetResId.GetId(context, "brasaria_regist_btn", "id"));
		mRegist_btn.setOnClickListener(this);
		mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(context, mLogin_Net_callback);
	}

	@Override
	public void onClick(View v) {
		if (v == mRegist_btn) {
			String account = mAccount_edit.getText().toString();
			mPwd = mPwd_edit.getText().toString();
			// Agreement is checked before the fields, so an unticked box takes priority even when
			// both fields are empty.
			if (!isAgreement) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_dialog_regist_readagreement"), Toast.LENGTH_SHORT);
			} else if (Brasaria_Statics.IsNull(account)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_tip_regist_account_error"), Toast.LENGTH_SHORT);
			} else if (Brasaria_Statics.IsNull(mPwd)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_tip_regist_pwd_error"), Toast.LENGTH_SHORT);
			} else {
				mLoginAuthority_Net.Regist(account, mPwd);
			}
		} else if (v == mAgreement_layout) {
			// Flag and picture change together, so after each tap the image matches the flag.
			isAgreement = !isAgreement;
			mAgreement_img.setImageResource(Brasaria_GetResId.GetId(mContext,
					isAgreement ? "brasaria_checkbox_on" : "brasaria_checkbox_off", "drawable"));
		} else if (v == mAgreement_Tip) {
			// The protocol page is built from the user-center base URL in the init data and shown
			// in a new full-screen dialog on each tap.
			new Brasaria_Authority_Webview(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
					.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + "/sdk/toProtocol.do");
		}
	}

	private Brasaria_LoginAuthority_Net.Login_Net_callback mLogin_Net_callback = new Brasaria_LoginAuthority_Net.Login_Net_callback() {

		@Override
		public void LoginSuccess(int flag, String token, JSONObject userinfo) {
			// 绑定页的请求以新账号的 token 发出
			Brasaria_UserInfo user = new Brasaria_UserInfo();
			user.praseToBaseInfo(userinfo);
			Brasaria_Entry_Model.getInstance().userInfo = user;
			// The remember state is read here, when the reply arrives.
			mRegist_callback.Regist_Success(token, userinfo, mRemember_box.isChecked(), mPwd);
		}

		@Override
		public void LoginFail(int flag, int code, String msg) {
			Brasaria_Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		}
	};

	public interface Regist_callback {
		/**
		 * Receives the tokenId from the reply's options, the whole options object, the remember
		 * box state and the password typed at the click.
		 */
		public void Regist_Success(String token, JSONObject userinfo, boolean isRemember, String pwd);
	}
}
