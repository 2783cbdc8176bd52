package cn.egame.terminal.paysdk;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for China Telecom's billing SDK (EgamePay). It answers unpaid (failed) unless a test
 * sets payResult; it keeps whether init ran and the last pay parameters.
 */
public class EgamePay {
	public static final int PAID = 1;
	public static final int FAILED = 2;
	public static final int CANCELLED = 3;
	public static int payResult = FAILED;
	public static boolean initialized;
	public static Map<String, String> lastParams;

	public static void init(Activity activity) {
		initialized = true;
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		lastParams = params;
		if (payResult == PAID) {
			listener.paySuccess(params);
		} else if (payResult == CANCELLED) {
			listener.payCancel(params);
		} else {
			listener.payFailed(params, -1);
		}
	}
}
