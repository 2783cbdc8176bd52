package com.unicom.dcLoader;

import android.content.Context;

/**
 * Stand-in for China Unicom's billing SDK (Utils). It answers unpaid (flag 2) unless a test sets
 * payResult; it keeps the last pay code and counts the resume and pause calls it gets.
 */
public class Utils {
	private static Utils mUtils;
	/** The flag that pay reports: 1 paid, 2 failed, 3 cancelled. */
	public static int payResult = 2;
	public static String lastPayCode;
	public static int resumed;
	public static int paused;

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag1, int flag2, String desc);
	}

	public static Utils getInstances() {
		if (mUtils == null) {
			mUtils = new Utils();
		}
		return mUtils;
	}

	public void pay(Context context, String code, UnipayPayResultListener listener) {
		lastPayCode = code;
		listener.PayResult(code, payResult, 0, payResult == 1 ? "paid" : "unpaid");
	}

	public void onResume(Context context) {
		resumed++;
	}

	public void onPause(Context context) {
		paused++;
	}
}
