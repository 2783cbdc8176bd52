/*
 * Builds the current order's JSON on the calling thread, then sends it as request 0011 to the
 * billing URL on a new thread. The reply is not read.
 */
package brasaria.android.pay;

import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

/**
 * 把当前订单记录发给计费服务器
 */
public class Brasaria_SendOrderLog {

	public void SendOrderLog() {
		final JSONObject options = new JSONObject();
		// mChargeInfo is null until the first Pay, so calling this earlier lands in the catch. The
		// error is logged and nothing is sent.
		try {
			Brasaria_Entry_Model model = Brasaria_Entry_Model.getInstance();
			options.put("propId", model.mChargeInfo.getPropId());
			options.put("price", model.mChargeInfo.getCurrencyPrice());
			options.put("userId", model.userInfo.getUserID());
			options.put("simType", Brasaria_Statics.mSimType);
			options.put("time", Brasaria_Statics.getTimeDate());
		} catch (Exception e) {
			Logs.e("info", "SendOrderLog is error, e == " + e);
			return;
		}
		// Read here, so the thread uses the billing URL in effect when the log was requested.
		final String url = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Brasaria_Statics.SendRequest(url, "0011", options);
			}
		}).start();
	}
}
