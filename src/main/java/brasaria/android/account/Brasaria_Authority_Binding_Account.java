/*
 * Shows a dialog that lets a user who is already logged in attach an account name and password, or
 * skip that step. setUserInfo must be called before the dialog is used: it supplies the token and
 * the login response, whose "userInfo" object is kept in mTemUserInfo. The bind button checks the
 * input locally, shows a loading box and sends BindAccount through Brasaria_LoginAuthority_Net. On
 * success, mLogin_Net_callback saves the shared user info as a member with automatic login and
 * passes the updated userInfo to the caller's BindingAccount_callback. On failure it shows a toast
 * and keeps the dialog open. Skip and a released back key both close the login windows and report
 * login success with the original token.
 */
package brasaria.android.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Authority_Binding_Account extends Dialog implements
		View.OnClickListener {

	/**
	 * 绑定账号成功
	 */
	public static final int BindAccount_Success = 3;

	private static final String Log_Tag = "Authority_Binding_Account  ==>";

	private TextView mAgreement_Tip;
	private LinearLayout mAgreement_layout;
	private EditText mAccount_edit;
	private EditText mPwd_edit;
	private RelativeLayout mRemember_layout;
	private Context mContext;
	private BindingAccount_callback mBindingAccount_callback;
	private Button mBindSkip;
	private Button mRegist_btn;

	private RelativeLayout Authentication_layout;
	private ImageView ShowPwdBtn_eye;
	private TextView mTextTitle;

	private Brasaria_LoginAuthority_Net mLoginAuthority_Net;

	/**
	 * Token from setUserInfo; it is sent with the bind request and reused for LoginSuccess when
	 * the user skips.
	 */
	private String mToken;
	private JSONObject mUserInfo;

	private String mAccount;
	private String mPwd;

	/**
	 * True means the password field shows plain text, which is how the field starts.
	 */
	private Boolean isShowPwd = true;

	private ImageView mAgreement_img;
	/**
	 * The agreement box starts checked; while it is false, the bind button only shows the
	 * read-agreement toast.
	 */
	private Boolean isAgreement = true;

	/**
	 * The "userInfo" child of the response; it stays null if that key is missing, because the
	 * exception is only printed.
	 */
	private JSONObject mTemUserInfo;

	public Brasaria_Authority_Binding_Account(Context context,
			BindingAccount_callback callback, int theme) {
		super(context, theme);
		mContext = context;
		mBindingAccount_callback = callback;
	}

	public void setUserInfo(String token, JSONObject info) {
		mToken = token;
		mUserInfo = info;
		try {
			Logs.i("info", Log_Tag + " info =＝＝＝＝ 　" + info.toString());
			mTemUserInfo = mUserInfo.getJSONObject("userInfo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_binding_account", "layout"));
		setCanceledOnTouchOutside(false);

		// mLogin_Net_callback is an instance field initializer, so it has already run before this
		// constructor body and is non-null here.
		mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(mContext,
				mLogin_Net_callback);

		View v = findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_binding_account", "id"));

		mAgreement_Tip = (TextView) v.findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_regist_agreement_http", "id"));
		mAgreement_Tip.setOnClickListener(this);
		mAgreement_layout = (LinearLayout) v.findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_regist_agreement_layout", "id"));
		mAgreement_layout.setOnClickListener(this);
		mRemember_layout = (RelativeLayout) v.findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_regist_remember_layout", "id"));
		mRemember_layout.setVisibility(View.GONE);

		mAgreement_img = (ImageView) v.findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_regist_agreement_box", "id"));
		mAccount_edit = (EditText) v.findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_regist_editText", "id"));
		mAccount_edit.requestFocus();
		mPwd_edit = (EditText) v.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_regist_pwd_editText", "id"));
		mPwd_edit.requestFocus();
		mRegist_btn = (Button) v.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_regist_btn", "id"));
		if (Brasaria_Entry_Model.getInstance().netInitData
				.getInitLoginAndRegistType() == 0) {
			mRegist_btn.setText(Brasaria_GetResId.GetString(mContext,
					"brasaria_dialog_binding_now"));
		} else {
			mRegist_btn.setText(Brasaria_GetResId.GetString(mContext,
					"brasaria_dialog_binding_now_regist"));
		}

		mRegist_btn.setText(Brasaria_GetResId.GetString(mContext,
				"brasaria_dialog_binding_now_update"));
		mRegist_btn.setOnClickListener(this);
		mBindSkip = (Button) v.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_regist_skip_btn", "id"));
		mBindSkip.setOnClickListener(this);
		mBindSkip.setVisibility(View.VISIBLE);
		mTextTitle = (TextView) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_login_title_textView", "id"));

		if (Brasaria_Entry_Model.getInstance().netInitData
				.getInitLoginAndRegistType() != 0) {
			mTextTitle.setText(Brasaria_GetResId.GetString(mContext,
					"brasaria_dialog_bind_title_ex"));
		}

		// With isShowPwd true, only TYPE_CLASS_TEXT is set and the text is visible; false adds the
		// password variation, which masks it.
		mPwd_edit
				.setInputType(isShowPwd ? InputType.TYPE_CLASS_TEXT
						: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		mAgreement_img.setImageDrawable(mContext.getResources().getDrawable(
				isAgreement ? Brasaria_GetResId.GetId(mContext,
						"brasaria_checkbox_on", "drawable") : Brasaria_GetResId
						.GetId(mContext, "brasaria_checkbox_off", "drawable")));

		ShowPwdBtn_eye = (ImageView) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_regist_pwd_editText_showpwd", "id"));
		ShowPwdBtn_eye.setVisibility(View.VISIBLE);
		ShowPwdBtn_eye.setOnClickListener(this);
		ShowPwdBtn_eye.setImageDrawable(mContext.getResources().getDrawable(
				isShowPwd ? Brasaria_GetResId.GetId(mContext,
						"brasaria_regist_showpwd_open", "drawable")
						: Brasaria_GetResId.GetId(mContext,
								"brasaria_regist_showpwd_close", "drawable")));

		Authentication_layout = (RelativeLayout) findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_regist_tip_authentication", "id"));
		Authentication_layout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The checks run in order and stop at the first failure with one toast: empty account,
		// account under 6 chars, account format, non-ASCII in either field, empty password,
		// password under 6 chars, password format.
		if (v == mRegist_btn) {
			if (isAgreement) {
				mPwd = mPwd_edit.getText().toString();
				mAccount = mAccount_edit.getText().toString();
				if (Brasaria_Statics.IsNull(mAccount)) {
					Brasaria_Toast
							.makeText(
									mContext,
									Brasaria_GetResId
											.GetString(
													mContext,
													"brasaria_tip_regist_account_error"),
									Toast.LENGTH_SHORT);
				} else if (mAccount.length() < 6) {
					Brasaria_Toast.makeText(mContext, Brasaria_GetResId
							.GetString(mContext,
									"brasaria_regist_tip_username_error"),
							Toast.LENGTH_SHORT);
				} else if (!Brasaria_Statics.isAccount(mAccount)) {
					Brasaria_Toast.makeText(mContext, Brasaria_GetResId
							.GetString(mContext,
									"brasaria_regist_tip_username_formaterror"),
							Toast.LENGTH_SHORT);
				} else if (mPwd.length() != mPwd.getBytes().length
						|| mAccount.length() != mAccount.getBytes().length) {
					Brasaria_Toast
							.makeText(
									mContext,
									Brasaria_GetResId
											.GetString(
													mContext,
													"brasaria_tip_account_notchinese_error"),
									Toast.LENGTH_SHORT);
				} else if (Brasaria_Statics.IsNull(mPwd)) {
					Brasaria_Toast
							.makeText(
									mContext,
									Brasaria_GetResId.GetString(mContext,
											"brasaria_tip_regist_pwd_error"),
									Toast.LENGTH_SHORT);
				} else if (mPwd.length() < 6) {
					Brasaria_Toast.makeText(mContext, Brasaria_GetResId
							.GetString(mContext, "brasaria_regist_tip_pwd_error"),
							Toast.LENGTH_SHORT);
				} else if (!Brasaria_Statics.isAccount(mPwd)) {
					Brasaria_Toast.makeText(mContext, Brasaria_GetResId
							.GetString(mContext,
									"brasaria_regist_tip_pwd_formaterror"),
							Toast.LENGTH_SHORT);
				} else {
					// The loading box opened here is closed in both branches of
					// mLogin_Net_callback.
					showLoading();
					mLoginAuthority_Net.BindAccount(mToken, mAccount, mPwd);
				}
			} else {
				Brasaria_Toast.makeText(mContext, mContext.getString(Brasaria_GetResId
						.GetId(mContext, "brasaria_dialog_regist_readagreement",
								"string")), Toast.LENGTH_SHORT);
			}
		} else if (v == mBindSkip) {
			// Closes any login window tracked by Brasaria_Authority, then this dialog, shows the
			// tourist tip in the float frame and reports login with the unbound token.
			Brasaria_Authority.hideDialog();
			dismiss();
			Brasaria_Authority_FloatFrame
					.getInstance()
					.Show(Brasaria_Entry_Model.mActivity,
							Brasaria_GetResId.GetString(
									Brasaria_Entry_Model.mActivity,
									"brasaria_loginsuccess_tip_tourist"));
			// This needs setUserInfo to have stored a "userInfo" object, since toString is called
			// on mTemUserInfo.
			Brasaria_Statics.LoginSuccess(mToken, mTemUserInfo.toString());
		} else if (v == mAgreement_layout) {
			isAgreement = !isAgreement;
			mAgreement_img.setImageDrawable(mContext.getResources().getDrawable(
					isAgreement ? Brasaria_GetResId.GetId(mContext,
							"brasaria_checkbox_on", "drawable") : Brasaria_GetResId
							.GetId(mContext, "brasaria_checkbox_off", "drawable")));
		} else if (v == ShowPwdBtn_eye) {
			isShowPwd = !isShowPwd;
			mPwd_edit
					.setInputType(isShowPwd ? InputType.TYPE_CLASS_TEXT
							: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			ShowPwdBtn_eye.setImageDrawable(mContext.getResources().getDrawable(
					isShowPwd ? Brasaria_GetResId.GetId(mContext,
							"brasaria_regist_showpwd_open", "drawable")
							: Brasaria_GetResId.GetId(mContext,
									"brasaria_regist_showpwd_close", "drawable")));
		} else if (v == mAgreement_Tip) {
			Brasaria_Authority_Webview mWebview = new Brasaria_Authority_Webview(
					mContext,
					android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			// Opens the agreement page in a full-screen webview; it does not change isAgreement.
			mWebview.show_webview(Brasaria_Entry_Model.getInstance().netInitData
					.getUser_url() + "/sdk/toProtocol.do");
		}
	}

	/**
	 * 等待注册的提示框
	 * 
	 * @return void
	 */
	private void showLoading() {
		Brasaria_Loading
				.show_Loading(
						mContext,
						Brasaria_GetResId.GetString(mContext,
								"brasaria_net_Regist_loading"), false);
	}

	/**
	 * 关闭等待注册的提示框
	 * 
	 * @return void
	 */
	private void CloseLoading() {
		Brasaria_Loading.stop_Loading();
	}

	/**
	 * 绑定请求返回结果处理
	 */
	private Brasaria_LoginAuthority_Net.Login_Net_callback mLogin_Net_callback = new Brasaria_LoginAuthority_Net.Login_Net_callback() {

		@Override
		public void LoginSuccess(int flag, String token, JSONObject userinfo) {
			// The dialog is dismissed and the account saved before the callback runs, so the
			// caller sees the saved member state.
			CloseLoading();
			dismiss();
			SaveNewUserinfo();
			try {
				// This changes the same object that was stored by setUserInfo, adding the bound
				// name to it in place.
				mTemUserInfo.put("userName", mAccount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logs.i("info", Log_Tag + " mLogin_Net_callback =＝＝＝＝ 　"
					+ mTemUserInfo.toString());
			mBindingAccount_callback.callback(mTemUserInfo);
		}

		@Override
		public void LoginFail(int flag, int code, String msg) {
			CloseLoading();
			// The server code is mapped to a message, and the dialog stays open so the user can
			// retry.
			String ErroeMsg = Brasaria_Statics.GetToast_Ucenter(mContext, code);
			Brasaria_Toast.makeText(mContext, ErroeMsg, Toast.LENGTH_SHORT);
		}

	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Releasing back does the same as the skip button; a released search or menu key is
		// consumed and does nothing.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Brasaria_Authority.hideDialog();
				dismiss();
				Brasaria_Authority_FloatFrame
						.getInstance()
						.Show(Brasaria_Entry_Model.mActivity,
								Brasaria_GetResId.GetString(
										Brasaria_Entry_Model.mActivity,
										"brasaria_loginsuccess_tip_tourist"));
				Brasaria_Statics.LoginSuccess(mToken, mTemUserInfo.toString());
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
					|| event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		}
		// Down and repeat events of these keys are consumed, so back acts only once, when the key
		// is released.
		if ((event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
				|| event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * 保存最新的用户信息至本地
	 */
	private void SaveNewUserinfo() {
		// Writes into the shared userInfo, so a later Login(Context) finds a member with an
		// automatic flag and goes to quick login.
		Brasaria_Entry_Model.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Member);
		Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_AUTOM);
		Brasaria_Entry_Model.getInstance().userInfo.setUserName(mAccount);
		Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(mPwd);
		Brasaria_UserInfo.save(mContext,
				Brasaria_Entry_Model.getInstance().userInfo);
	}

	/**
	 * Receives mTemUserInfo after a successful bind, with "userName" set to the bound account.
	 */
	public interface BindingAccount_callback {
		public void callback(JSONObject userinfo);
	}

}
