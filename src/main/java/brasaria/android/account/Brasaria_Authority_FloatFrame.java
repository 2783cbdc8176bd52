/*
 * Lazily created single instance whose Show method only forwards its text to Brasaria_Toast as a
 * short message; it keeps no view or state of its own.
 */
package brasaria.android.account;

import android.content.Context;
import android.widget.Toast;

import brasaria.android.view.Brasaria_Toast;

/**
 * 登录成功后的悬浮提示，显示方式与 Brasaria_Toast 相同
 */
public class Brasaria_Authority_FloatFrame {
	private static Brasaria_Authority_FloatFrame mFloatFrame;

	public static Brasaria_Authority_FloatFrame getInstance() {
		if (mFloatFrame == null) {
			mFloatFrame = new Brasaria_Authority_FloatFrame();
		}
		return mFloatFrame;
	}

	public void Show(Context context, String text) {
		Brasaria_Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}
}
