/*
 * Fields are package-private, so only code in this package, such as Brasaria_Entry, sets them from
 * the init reply. Other packages read them through the getters.
 */
package brasaria.android.pay;

/**
 * 初始化请求返回的服务器配置
 */
public class Brasaria_NetInitData {
	String user_url;
	String billing_url;
	int loginAndRegistType;

	/** 0 使用 Brasaria_Authority_Account 登录窗口，其他使用 Brasaria_Authority_Login_ex */
	public int getInitLoginAndRegistType() {
		return loginAndRegistType;
	}

	public String getUser_url() {
		return user_url;
	}

	public String getBilling_Url() {
		return billing_url;
	}
}
