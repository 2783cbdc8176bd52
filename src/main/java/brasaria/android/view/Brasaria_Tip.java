/*
 * Reuses Brasaria_QueryResult's dialog and passes it the same arguments. After the parent builds
 * its layout, this class puts the tip text into the view with id brasaria_tip_text, which the
 * parent's layout must contain.
 */
package brasaria.android.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.gw.chargtype.Brasaria_QueryResult;

/**
 * 与 Brasaria_QueryResult 相同的提示框，另外显示提示文字
 */
public class Brasaria_Tip extends Brasaria_QueryResult {
	private Context mContext;
	private String mTipText;

	public Brasaria_Tip(Context context, boolean hidecancel, String confirm, String cancel, String tiptext, OnTipClickListener ClickListener) {
		super(context, hidecancel, confirm, cancel, tiptext, ClickListener);
		mContext = context;
		mTipText = tiptext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first so the layout exists before findViewById.
		super.onCreate(savedInstanceState);
		TextView tip = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_text", "id"));
		tip.setText(mTipText);
	}
}
