/*
 * Keeps at most one progress dialog at a time. Showing a new one first dismisses the previous one,
 * and stop_Loading does nothing when none exists. Both methods touch views, so they must run on
 * the UI thread.
 */
package brasaria.android.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的等待框
 */
public class Brasaria_Loading {
	private static ProgressDialog mDialog;

	public static void show_Loading(Context context, String message, boolean cancelable) {
		stop_Loading();
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(message);
		mDialog.setCancelable(cancelable);
		mDialog.show();
	}

	public static void stop_Loading() {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = null;
		}
	}
}
