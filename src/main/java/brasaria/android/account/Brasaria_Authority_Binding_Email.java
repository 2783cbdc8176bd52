/*
 * Email binding page that reuses the phone page's layout with its own tip text and an email
 * keyboard. Bind checks the address with a regex and sends it under the current account's token
 * from Brasaria_Entry_Model. A server success reports act 1 with the stored entry type; a failure
 * only toasts. Continue reports act 3 without any request.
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

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Toast;

/**
 * 登录窗口的绑定邮箱页：绑定成功回调 act 1，继续登录回调 act 3
 */
public class Brasaria_Authority_Binding_Email extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private BindingEmail_callback mBindingEmail_callback;
	/**
	 * Entry type set by setType and returned as the second callback argument; it is 0 if never
	 * set.
	 */
	private int mType;
	private EditText mEmail_edit;
	private View mBind_btn;
	private View mContinue_btn;
	private Brasaria_LoginAuthority_Net mLoginAuthority_Net;

	public Brasaria_Authority_Binding_Email(Context context, BindingEmail_callback callback) {
		super(context);
		mContext = context;
		mBindingEmail_callback = callback;
		LayoutInflater.from(context).inflate(Brasaria_GetResId.GetId(context, "brasaria_binding_page", "layout"), this);
		((TextView) findViewById(Brasaria_GetResId.GetId(context, "brasaria_binding_tip", "id")))
				.setText(Brasaria_GetResId.GetString(context, "brasaria_binding_email_tip"));
		mEmail_edit = (EditText) findViewById(Brasaria_GetResId.GetId(context, "brasaria_binding_editText", "id"));
		mEmail_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mBind_btn = findViewById(Brasaria_GetResId.GetId(context, "brasaria_binding_btn", "id"));
		mBind_btn.setOnClickListener(this);
		mContinue_btn = findViewById(Brasaria_GetResId.GetId(context, "brasaria_binding_continue_btn", "id"));
		mContinue_btn.setOnClickListener(this);
		// A success here can only come from BindEmail, the only request this page sends.
		mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(context, new Brasaria_LoginAuthority_Net.Login_Net_callback() {

			@Override
			public void LoginSuccess(int flag, String token, JSONObject userinfo) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_net_bind_success"), Toast.LENGTH_SHORT);
				mBindingEmail_callback.callback(1, mType);
			}

			@Override
			public void LoginFail(int flag, int code, String msg) {
				Brasaria_Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
			}
		});
	}

	/** type 1 为注册后进入，2 为游客绑定账号后进入 */
	public void setType(int type) {
		mType = type;
	}

	@Override
	public void onClick(View v) {
		if (v == mBind_btn) {
			String email = mEmail_edit.getText().toString();
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_tip_email_error"), Toast.LENGTH_SHORT);
			} else {
				// 注册页和绑定账号都已把当前账号放入 Brasaria_Entry_Model
				mLoginAuthority_Net.BindEmail(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), email);
			}
		} else if (v == mContinue_btn) {
			mBindingEmail_callback.callback(3, mType);
		}
	}

	public interface BindingEmail_callback {
		/**
		 * act is 1 after a successful binding and 3 on Continue; type is the value given to
		 * setType.
		 */
		public void callback(int act, int type);
	}
}
