/*
 * Exit confirmation dialog built from resources looked up by name at runtime. The title image
 * shows the app's launcher icon. Confirm dismisses the dialog and calls Brasaria_4C_Jscmcc.jsExit,
 * which shows the billing library's own exit prompt; cancel only dismisses.
 */
package brasaria.android.channels.m4c;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import brasaria.android.pay.Brasaria_GetResId;

public class Brasaria_4C_Exit extends Dialog {

	private Context mContext;

	public Brasaria_4C_Exit(Context context, int theme) {
		// The theme argument is ignored, and the style is always resolved by name from the app's
		// resources.
		super(
				context,
				Brasaria_GetResId.GetId(context,
						"brasaria_dialog_style_notitle", "style"));

		mContext = context;
		// Touches outside the dialog do not close it, so the user is steered to one of the two
		// buttons.
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_exit",
				"layout"));

		ImageView img = (ImageView) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_exit_title_img", "id"));
		// The icon is used as a background, so it is stretched to the view's size.
		img.setBackgroundResource(mContext.getApplicationInfo().icon);

		Button confirm = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_exit_confirm_btn", "id"));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Brasaria_4C_Jscmcc.getInstance().jsExit();
			}
		});

		Button cancel = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_exit_cancel_btn", "id"));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
