package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for China Mobile's billing SDK (GameInterface). It answers unpaid (result 2) unless a
 * test sets payResult; exit asks nothing and confirms. The last billing call is kept for checks.
 */
public class GameInterface {
	/** The result code that doBilling reports: 1 paid, 2 failed, 3 cancelled. */
	public static int payResult = 2;
	public static String lastBillingIndex;
	public static String lastCpParam;

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public static void initializeApp(Activity activity) {
	}

	public static void doBilling(Context context, boolean useSms, boolean isRepeated,
			String billingIndex, String cpParam, IPayCallback callback) {
		lastBillingIndex = billingIndex;
		lastCpParam = cpParam;
		callback.onResult(payResult, billingIndex, String.valueOf(payResult));
	}

	public static void exit(Context context, GameExitCallback callback) {
		callback.onConfirmExit();
	}
}
