/*
 * Inflates the service login layout and wires its one button: the prompt is dismissed first, then
 * Brasaria_Authority.Login is called with the context the dialog was built with.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import brasaria.android.account.Brasaria_Authority;
import brasaria.android.pay.Brasaria_GetResId;

/**
 * 未登录时进入客服显示的提示框，按钮打开登录界面
 */
public class Brasaria_OpService_Login_Dialog extends Dialog {
	private Context mContext;

	public Brasaria_OpService_Login_Dialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_service_login", "layout"));
		findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_login_btn", "id"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissed first so the prompt does not stay open once the login flow
						// starts.
						dismiss();
						Brasaria_Authority.Login(mContext);
					}
				});
	}
}
