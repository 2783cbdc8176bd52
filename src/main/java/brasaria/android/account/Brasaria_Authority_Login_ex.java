/*
 * Adds nothing to Brasaria_Authority_Account; it only passes context and theme to its constructor.
 */
package brasaria.android.account;

import android.content.Context;

/**
 * 初始化的登录注册类型不为 0 时使用的登录窗口
 */
public class Brasaria_Authority_Login_ex extends Brasaria_Authority_Account {

	public Brasaria_Authority_Login_ex(Context context, int theme) {
		super(context, theme);
	}
}
