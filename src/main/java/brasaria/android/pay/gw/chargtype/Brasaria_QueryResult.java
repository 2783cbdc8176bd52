/*
 * Shows a modal tip dialog with the host app's icon, a confirm button and an optional cancel
 * button, all looked up by resource name through Brasaria_GetResId. The constructor only stores
 * the texts, the listener and the hide flag, and onCreate inflates the layout and applies them, so
 * the buttons exist only once the dialog is created. Each button dismisses the dialog before it
 * calls its listener method. Back, search and menu keys are swallowed, so a button press is the
 * only way out.
 */
package brasaria.android.pay.gw.chargtype;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

public class Brasaria_QueryResult extends Dialog {
	private boolean mHideCancel;
	private String mConfirmText;
	private String mCancelText;
	private OnTipClickListener mOnTipClickListener;
	private Context mContext;
	
	/**
	 * A null confirm or cancel string keeps the button text from the layout; both click handlers
	 * call the listener without a null check, so a listener must be passed.
	 */
	public Brasaria_QueryResult(Context context, boolean hidecancel, String confirm, String cancel, String tiptext, OnTipClickListener ClickListener) {
		super(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
		this.mContext = context;
		this.mHideCancel = hidecancel;
		this.mConfirmText = confirm;
		this.mCancelText = cancel;
		this.mOnTipClickListener = ClickListener;
		// Together with dispatchKeyEvent below, this keeps the dialog open until one of the
		// buttons is pressed.
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_queryresult", "layout"));
		ImageView img = (ImageView)this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_title_img", "id"));
		// The title image is the host application's launcher icon, read from its ApplicationInfo.
		img.setBackgroundResource(mContext.getApplicationInfo().icon);
		Button confirm = (Button)this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_queryresult_btn", "id"));
		if (this.mConfirmText != null) {
			confirm.setText(this.mConfirmText);
		}
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mOnTipClickListener.onClickConfirm();
			}
		});
		Button cancel = (Button)this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_cancel_btn", "id"));
		if (this.mCancelText !=null) {
			cancel.setText(this.mCancelText);
		}
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mOnTipClickListener.onClickCancel();
			}
		});
		// GONE rather than INVISIBLE, so the hidden button takes no space and confirm is left as
		// the only button.
		if (this.mHideCancel) {
			cancel.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {//屏蔽 back、search、menu 键
		Logs.i("info", "dispatchKeyEvent, KEYCODE == "+event.getKeyCode());
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK  		//屏蔽back键
			|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH 	//屏蔽搜索键
			|| event.getKeyCode() == KeyEvent.KEYCODE_MENU) {	//屏蔽菜单键
			return true ;	//consume it
		}
		return super.dispatchKeyEvent(event);
	}
	
	public interface OnTipClickListener {
		public void onClickConfirm();
		public void onClickCancel();
	}
}
