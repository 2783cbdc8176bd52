/*
 * Game-side interface with success and failure methods for init, login, account switch and
 * payment, plus logout and exit notices. Login successes carry a token and a user info string.
 */
package brasaria.android.callback;

/**
 * 游戏实现的回调：SDK 通过 Brasaria_Statics 在 UI 线程上报告初始化、登录、支付和退出结果
 */
public interface Brasaria_CallBackListener {
	public void Brasaria_InitSuccess();

	public void Brasaria_InitFail(int code);

	public void Brasaria_LoginSuccess(String token, String userInfo);

	public void Brasaria_LoginFail(int code, String msg);

	public void Brasaria_SwitchingLoginSuccess(String token, String userInfo);

	public void Brasaria_SwitchingLoginFail();

	public void Brasaria_LogoutSuccess();

	public void Brasaria_PaymentSuccess();

	public void Brasaria_PaymentFail(int code);

	public void Brasaria_Exit();
}
