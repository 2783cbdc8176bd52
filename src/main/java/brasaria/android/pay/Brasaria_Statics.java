/*
 * Holds the SDK's global state and helpers. SendRequest wraps options with a common header from
 * Brasaria_OfflineManager, DES-encrypts the JSON to hex, posts it as a form field to the server's
 * main.do path, and decrypts the reply. IsSuccess decides whether a reply counts as success. The
 * callback methods deliver each outcome to mCallBackListener on the main thread, so
 * Brasaria_Entry.Init must set the listener first. The asset, preference and orientation helpers
 * read Brasaria_Entry_Model.mActivity, so an activity must first be recorded through
 * Brasaria_Entry.getInstance.
 */
package brasaria.android.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * SDK 的公共状态与工具方法；给游戏的回调都在 UI 线程上交给 mCallBackListener
 */
public class Brasaria_Statics {

	/** 资源目录里的配置文件，每行 key=value */
	private static final String CFG_FILE = "brasaria.cfg";
	/**
	 * Name of the shared preferences file used by SaveDataToPhone and GetDataFromPhone, opened in
	 * private mode.
	 */
	private static final String PREFS_NAME = "brasaria_data";

	/** 传输加密的 DES 密钥 */
	public static final String SecretKey = "Brs#2015";
	/** 随请求发送的密钥编号 */
	public static final String SecretDK = "1";
	/** 本地保存密码的 DES 密钥 */
	public static final String Brasaria_kkey = "Brs@kkey";

	/** 运营商："CMCC" 移动, "CUM" 联通, "CTM" 电信 */
	public static String mSimType;
	/**
	 * Set by Brasaria_Entry.Init. The callback helpers below call it directly.
	 */
	public static Brasaria_CallBackListener mCallBackListener;
	/**
	 * Device details gathered at Init under the keys p_info_mac and p_info_number. A value is null
	 * when the system returns none.
	 */
	public static Map<String, String> mMapPhoneInfo = new HashMap<String, String>();
	public static boolean IsExecute = false;
	/** "1" 为绑定邮箱，其他为绑定手机 */
	public static String Brasaria_Authority_BindingMode;

	/**
	 * 按 Brasaria_OfflineManager 的协议向 baseUrl + /gameClient/main.do 发送请求
	 * 
	 * @return 解密后的服务器返回，失败为 null
	 */
	public static JSONObject SendRequest(String baseUrl, String interfaceId, JSONObject options) {
		// Any exception, such as a reply that is not JSON, makes the method return null. A null
		// response body returns null too.
		try {
			// Request shape: {"common": header, "options": options}. The header is built for the
			// given interface id.
			String reqdata = new JSONObject()
					.put("common", Brasaria_OfflineManager.getInstance().ReqData_head(interfaceId))
					.put("options", options).toString();
			String desreqdata = DK_CreateSecret.EncryptByDESFromStringKey(reqdata, SecretKey);
			// Sent as a POST (isGet false, isPost true) with body jsonStr=<hex>&dk=<SecretDK>. Hex
			// text needs no URL encoding. Timeout 0 keeps the client's default.
			String response = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity).Get_HttpString(
					baseUrl + "/gameClient/main.do", "jsonStr=" + desreqdata + "&dk=" + SecretDK,
					false, true, getHeader(), 0);
			if (response != null) {
				String result = DK_CreateSecret.DecryptByDESFromStringKey(response, SecretKey);
				Logs.i("info", "SendRequest " + interfaceId + " result == " + result);
				return new JSONObject(result);
			}
		} catch (Exception e) {
			Logs.e("info", "SendRequest " + interfaceId + " is error, e == " + e);
		}
		return null;
	}

	/** 服务器返回 status 0 且 reset 21000 为成功 */
	public static boolean IsSuccess(JSONObject reply) {
		// Both checks must pass. A missing status defaults to -1 and a missing reset to 0, so a
		// reply lacking either one fails. Example: {"common":{"status":0,"reset":21000}} is a
		// success.
		JSONObject common = reply == null ? null : reply.optJSONObject("common");
		return common != null && common.optInt("status", -1) == 0 && common.optInt("reset") == 21000;
	}

	public static Hashtable<String, String> getHeader() {
		Hashtable<String, String> header = new Hashtable<String, String>();
		header.put("Content-Type", "application/x-www-form-urlencoded");
		return header;
	}

	/**
	 * Runs at once when already on the main thread, otherwise posts there. Listeners are therefore
	 * always called on the UI thread, but a posted call happens after the caller has returned.
	 */
	private static void runOnUi(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	public static void PaymentSuccess() {
		Logs.i("info", "PaymentSuccess");
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mCallBackListener.Brasaria_PaymentSuccess();
			}
		});
	}

	/**
	 * Behaves like PaymentSuccess(); only resultCode goes into the log.
	 */
	public static void PaymentSuccess(boolean isSdk, int resultCode, int count) {
		Logs.i("info", "PaymentSuccess, resultCode == " + resultCode);
		PaymentSuccess();
	}

	/**
	 * code is final so the posted runnable can carry it. Brasaria_Entry.Pay reports -4 when no
	 * channel is ready.
	 */
	public static void PaymentFail(final int code) {
		Logs.i("info", "PaymentFail, code == " + code);
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mCallBackListener.Brasaria_PaymentFail(code);
			}
		});
	}

	public static void LoginSuccess(final String token, final String userInfo) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mCallBackListener.Brasaria_LoginSuccess(token, userInfo);
			}
		});
	}

	public static void SwitchingLoginSuccess(final String token, final String userInfo) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mCallBackListener.Brasaria_SwitchingLoginSuccess(token, userInfo);
			}
		});
	}

	public static void LoginFail(final int code, final String msg) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mCallBackListener.Brasaria_LoginFail(code, msg);
			}
		});
	}

	public static void SwitchingLoginFail() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mCallBackListener.Brasaria_SwitchingLoginFail();
			}
		});
	}

	public static void LogoutSuccess() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mCallBackListener.Brasaria_LogoutSuccess();
			}
		});
	}

	/** 用户确认退出：通知游戏并关闭游戏界面 */
	public static void exitGame() {
		// The listener is told before the activity finishes, and both happen on the UI thread.
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mCallBackListener.Brasaria_Exit();
				Brasaria_Entry_Model.mActivity.finish();
			}
		});
	}

	/** "yyyy-MM-dd HH:mm:ss" */
	public static String getTimeDate() {
		// A new formatter is made on each call because SimpleDateFormat instances are not
		// thread-safe. It uses the device's default time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Draws length characters from 36 lowercase letters and digits. A length of 0 or less gives an
	 * empty string.
	 */
	public static String CreateRandomString(int length) {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** 登录、用户中心、悬浮窗三个接口是否可用，每位 "1" 或 "0" */
	public static String GetEnableInterface(boolean login, boolean userCenter, boolean floatFrame) {
		// Example: (true, false, true) gives "101". The order is login, user center, floating
		// window.
		return (login ? "1" : "0") + (userCenter ? "1" : "0") + (floatFrame ? "1" : "0");
	}

	/**
	 * Reopens and parses the whole asset file in java.util.Properties format on each call. A
	 * missing file or key returns null.
	 */
	public static String get_cfg_value(String key) {
		try {
			Properties p = new Properties();
			InputStream is = Brasaria_Entry_Model.mActivity.getAssets().open(CFG_FILE);
			p.load(is);
			is.close();
			return p.getProperty(key);
		} catch (Exception e) {
			Logs.e("info", "get_cfg_value is error, e == " + e);
			return null;
		}
	}

	public static byte[] GetDataFromPhone(Context context, String key) {
		// Returns the saved string's bytes in the platform default charset, or null when the key
		// was never saved. It takes any context, while SaveDataToPhone uses the recorded activity;
		// both open the same private file.
		String data = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
		return data == null ? null : data.getBytes();
	}

	public static void SaveDataToPhone(String key, String data) {
		SharedPreferences.Editor editor = Brasaria_Entry_Model.mActivity
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, data);
		// commit writes synchronously and returns only after the value is stored.
		editor.commit();
	}

	public static boolean FileIsExist_Assets(String name) {
		try {
			// Opening and closing at once serves as the existence test. Any exception, including
			// when no activity is recorded, counts as absent.
			Brasaria_Entry_Model.mActivity.getAssets().open(name).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getFile_Assets(String name) {
		try {
			InputStream is = Brasaria_Entry_Model.mActivity.getAssets().open(name);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			// Bytes are collected first and decoded as UTF-8 at the end, so multibyte characters
			// split across 1024-byte chunks stay intact.
			while ((n = is.read(b)) > 0) {
				bos.write(b, 0, n);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			Logs.e("info", "getFile_Assets is error, e == " + e);
			return null;
		}
	}

	public static boolean IsNull(String s) {
		return s == null || s.length() == 0;
	}

	/** 非竖屏都按横屏处理 */
	public static boolean IsLANDSCAPE() {
		// Example: ORIENTATION_UNDEFINED also counts as landscape.
		return Brasaria_Entry_Model.mActivity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
	}

	/** 只允许字母、数字和下划线 */
	public static boolean isAccount(String s) {
		// matches tests the whole string, and + needs at least one character, so an empty string
		// is false.
		return s != null && s.matches("[A-Za-z0-9_]+");
	}

	public static boolean isNumeric(String s) {
		// Example: "-1", "1.5" and "" are all false; only one or more ASCII digits pass.
		return s != null && s.matches("[0-9]+");
	}

	/** 用户中心错误码对应的提示文字 */
	public static String GetToast_Ucenter(Context context, int code) {
		// Tries a per-code string resource first. Example: code 3 looks for
		// brasaria_ucenter_error_3; if that is missing it returns the generic text with "[3]"
		// appended. A negative code builds a name such as brasaria_ucenter_error_-1, which is not
		// a valid resource name, so it always takes the fallback.
		int id = Brasaria_GetResId.GetId(context, "brasaria_ucenter_error_" + code, "string");
		if (id != 0) {
			return context.getString(id);
		}
		return Brasaria_GetResId.GetString(context, "brasaria_ucenter_error") + "[" + code + "]";
	}
}
