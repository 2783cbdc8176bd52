/*
 * Dialog that shows a URL in a new JavaScript-enabled WebView, built on each call and set as the
 * content before showing.
 */
package brasaria.android.account;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 全屏显示用户中心、用户协议等网页
 */
public class Brasaria_Authority_Webview extends Dialog {

	public Brasaria_Authority_Webview(Context context, int theme) {
		super(context, theme);
	}

	public void show_webview(String url) {
		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link clicks loading inside this view.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(url);
		show();
	}
}
