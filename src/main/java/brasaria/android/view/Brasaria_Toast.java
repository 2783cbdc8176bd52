/*
 * Always posts to the main looper, even when already on it, so it can be called from any thread.
 * The toast shows after the current main-thread message finishes.
 */
package brasaria.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 在 UI 线程上显示提示
 */
public class Brasaria_Toast {
	public static void makeText(final Context context, final String text, final int duration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}
}
