/*
 * Sends one request and returns the body as text. The flags decide whether parameters go into the
 * URL, the body, or both. The https branch uses Brasaria_SSLClientProxy_ex and returns its string
 * result; the other branch uses Brasaria_ClientProxy and decodes its bytes as UTF-8. Both branches
 * configure the proxy in the same order: URL, body, timeout, headers, then call.
 */
package brasaria.tools.android.http;

import android.content.Context;

import java.util.Enumeration;
import java.util.Hashtable;

import brasaria.android.pay.gw.chargtype.Brasaria_SSLClientProxy_ex;

/**
 * 发送 HTTP 请求：https:// 走 Brasaria_SSLClientProxy_ex，其余走 Brasaria_ClientProxy
 */
public class Brasaria_Go_Http {

	public Brasaria_Go_Http(Context context) {
	}

	/**
	 * @param isGet   true 时参数拼在 URL 后
	 * @param isPost  true 时参数作为 POST 正文
	 * @param timeOut 毫秒，0 为默认
	 * @return 返回正文，没有正文时为 null
	 */
	public String Get_HttpString(String url, String params, boolean isGet, boolean isPost,
			Hashtable<String, String> headers, int timeOut) throws Exception {
		if (isGet && params != null && params.length() > 0) {
			// Example: url a/b with params x=1 becomes a/b?x=1; if the url already has a "?", an
			// "&" is used instead.
			url = url + (url.contains("?") ? "&" : "?") + params;
		}
		// The body is UTF-8 bytes of params. With isPost false no body is set.
		byte[] post = isPost && params != null ? params.getBytes("UTF-8") : null;
		// The scheme check ignores case. Anything else, including a plain http URL, uses the
		// non-SSL client.
		if (url.toUpperCase().startsWith("HTTPS://")) {
			Brasaria_SSLClientProxy_ex proxy = new Brasaria_SSLClientProxy_ex();
			proxy.update(url);
			if (post != null) {
				proxy.setPostValue(post);
			}
			// A timeout of 0 or less leaves the proxy's own default.
			if (timeOut > 0) {
				proxy.SetTimeOut(timeOut);
			}
			if (headers != null) {
				for (Enumeration<String> keys = headers.keys(); keys.hasMoreElements();) {
					String key = keys.nextElement();
					proxy.setHeader(key, headers.get(key));
				}
			}
			return proxy.call();
		}
		Brasaria_ClientProxy proxy = new Brasaria_ClientProxy();
		proxy.update(url);
		if (post != null) {
			proxy.setPostValue(post);
		}
		if (timeOut > 0) {
			proxy.SetTimeOut(timeOut);
		}
		if (headers != null) {
			for (Enumeration<String> keys = headers.keys(); keys.hasMoreElements();) {
				String key = keys.nextElement();
				proxy.setHeader(key, headers.get(key));
			}
		}
		byte[] b = proxy.call();
		// A null result from the proxy is returned as null.
		return b == null ? null : new String(b, "UTF-8");
	}
}
