/*
 * Wraps a game-supplied WebView for the customer service pages. It turns on JavaScript, keeps
 * navigation inside the view, and exposes ServiceJs to scripts under the name brasaria. Page
 * scripts call its two methods, which move to the activity's UI thread and hand off to
 * Brasaria_OpService_Entry to open the question or reply dialogs.
 */
package brasaria.android.opservice;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 客服界面的 WebView；客服页面通过 JavaScript 对象 brasaria 打开提问和回复界面
 */
public class Brasaria_OpService_Webview {
	private Activity mActivity;
	private WebView mWebView;

	public Brasaria_OpService_Webview(Activity activity, WebView webView) {
		mActivity = activity;
		mWebView = webView;
		mWebView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links load inside this view and do not open an external
		// browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.addJavascriptInterface(new ServiceJs(), "brasaria");
	}

	public void show_webview(String url) {
		mWebView.setVisibility(View.VISIBLE);
		mWebView.loadUrl(url);
	}

	public void hide() {
		mWebView.setVisibility(View.GONE);
	}

	/**
	 * 页面调用的方法（在 JavaBridge 线程上），转到 UI 线程打开界面
	 */
	public class ServiceJs {
		@JavascriptInterface
		public void SubmitQuestion(final String reloadUrl) {
			// Dialogs must be created on the UI thread. The reload URL is passed on so the page
			// can be refreshed once the dialog finishes.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Brasaria_OpService_Entry.getInstance().SubmitQuestion(mActivity, reloadUrl);
				}
			});
		}

		@JavascriptInterface
		public void ReplayQuestion(final String qid, final int qStatus, final String reloadUrl) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Brasaria_OpService_Entry.getInstance().ReplayQuestion(mActivity, qid, qStatus, reloadUrl);
				}
			});
		}
	}
}
