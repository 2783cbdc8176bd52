/*
 * Phone binding page inside the login window. Bind checks the typed number locally; if it passes,
 * the number is sent with the token of the account given to setUserinfo. Only a server success
 * reports act 1, while a failure just toasts the server message and leaves the page open. Continue
 * sends no request and reports act 3. Both results carry the entry type, so the caller can tell a
 * fresh registration from a tourist upgrade.
 */
package brasaria.android.account;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;

/**
 * 登录窗口的绑定手机页：绑定成功回调 act 1，继续登录回调 act 3
 */
public class Brasaria_Authority_Binding extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private Binding_callback mBinding_callback;
	private Brasaria_UserInfo mUserinfo;
	/**
	 * Entry type from setUserinfo, echoed back unchanged in every callback; it stays 0 if
	 * setUserinfo was never called.
	 */
	private int mType;
	private EditText mPhone_edit;
	private View mBind_btn;
	private View mContinue_btn;
	private Brasaria_LoginAuthority_Net mLoginAuthority_Net;

	public Brasaria_Authority_Binding(Context context, Binding_callback callback) {
		super(context);
		mContext = context;
		mBinding_callback = callback;
		LayoutInflater.from(context).inflate(Brasaria_GetResId.GetId(context, "brasaria_binding_page", "layout"), this);
		((TextView) findViewById(Brasaria_GetResId.GetId(context, "brasaria_binding_tip", "id")))
				.setText(Brasaria_GetResId.GetString(context, "brasaria_binding_phone_tip"));
		mPhone_edit = (EditText) findViewById(Brasaria_GetResId.GetId(context, "brasaria_binding_editText", "id"));
		mPhone_edit.setInputType(InputType.TYPE_CLASS_PHONE);
		mBind_btn = findViewById(Brasaria_GetResId.GetId(context, "brasaria_binding_btn", "id"));
		mBind_btn.setOnClickListener(this);
		mContinue_btn = findViewById(Brasaria_GetResId.GetId(context, "brasaria_binding_continue_btn", "id"));
		mContinue_btn.setOnClickListener(this);
		// This request object serves only this page, so its success can only mean a phone binding.
		mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(context, new Brasaria_LoginAuthority_Net.Login_Net_callback() {

			@Override
			public void LoginSuccess(int flag, String token, JSONObject userinfo) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_net_bind_success"), Toast.LENGTH_SHORT);
				mBinding_callback.callback(1, mType);
			}

			@Override
			public void LoginFail(int flag, int code, String msg) {
				Brasaria_Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
			}
		});
	}

	/** type 1 为注册后进入，2 为游客绑定账号后进入 */
	public void setUserinfo(Brasaria_UserInfo info, int type) {
		mUserinfo = info;
		mType = type;
	}

	@Override
	public void onClick(View v) {
		if (v == mBind_btn) {
			String phone = mPhone_edit.getText().toString();
			// A number passes only if it has exactly 11 characters, starts with 1 and is numeric:
			// 10000000000 passes, while 20000000000 and the 10-digit 1000000000 fail.
			if (phone.length() != 11 || !phone.startsWith("1") || !Brasaria_Statics.isNumeric(phone)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_tip_phone_error"), Toast.LENGTH_SHORT);
			} else {
				// setUserinfo must have run before this, or mUserinfo is null here.
				mLoginAuthority_Net.BindPhone(mUserinfo.getUserToken(), phone);
			}
		} else if (v == mContinue_btn) {
			mBinding_callback.callback(3, mType);
		}
	}

	public interface Binding_callback {
		/** act 1 绑定成功，3 继续登录；type 为 setUserinfo 给的入口类型 */
		public void callback(int act, int type);
	}
}
