/*
 * Full-screen customer-service activity. It wraps a new WebView in Brasaria_OpService_Webview,
 * registers it with the service entry singleton, opens the service URL for the current user's
 * token, and forwards activity results to that entry.
 */
package brasaria.android.opservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import brasaria.android.pay.Brasaria_Entry_Model;

/**
 * 客服界面：整屏的 WebView 显示客服页面，选图的结果交给 Brasaria_OpService_Entry
 */
public class Brasaria_OpService_Activity extends Activity {
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static Activity mOpService_Activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOpService_Activity = this;
		WebView webView = new WebView(this);
		setContentView(webView);
		Brasaria_OpService_Entry entry = Brasaria_OpService_Entry.getInstance();
		// A user must already be current in Brasaria_Entry_Model, since its token is read right
		// after this.
		entry.mWebView = new Brasaria_OpService_Webview(this, webView);
		// 客服页面按 tokenId 列出该用户的提问
		entry.mWebView.show_webview(entry.getInitUrl() + "?tokenId="
				+ Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Brasaria_OpService_Entry.getInstance().serviceActivityResult(requestCode, resultCode, data);
	}
}
