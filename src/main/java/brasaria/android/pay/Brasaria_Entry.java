/*
 * Singleton the game calls into. getInstance records the activity in the shared model. Init reads
 * the asset config, classifies the SIM operator and gathers device info. On a background thread it
 * then sends the init request, stores the server options, and loads the channel's charging class
 * by reflection on the UI thread. Pay, Exit, onResume and onPause forward to that charging object,
 * so before Init succeeds Pay reports failure -4 and the other three do nothing.
 */
package brasaria.android.pay;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.channels.Info.Brasaria_Channels_Info;
import brasaria.tools.android.logs.Logs;

/**
 * 游戏调用 SDK 的入口
 */
public class Brasaria_Entry {
	private static Brasaria_Entry mBrasaria_Entry;

	public Brasaria_Jni brasaria_jni = new Brasaria_Jni();
	private Brasaria_Base_Charging mCharging;

	public static Brasaria_Entry getInstance(Activity act) {
		// The activity is replaced on every call, even when the singleton already exists, so
		// dialogs, assets and preferences use the latest caller's activity.
		Brasaria_Entry_Model.mActivity = act;
		if (mBrasaria_Entry == null) {
			mBrasaria_Entry = new Brasaria_Entry();
		}
		return mBrasaria_Entry;
	}

	/**
	 * 读取本地配置和手机信息，联网初始化后创建渠道计费类；结果通过 listener 返回
	 */
	public void Init(final Brasaria_CallBackListener listener) {
		// Stored before anything else so every later Brasaria_Statics callback, including the init
		// failures below, reaches this listener.
		Brasaria_Statics.mCallBackListener = listener;
		final Activity act = Brasaria_Entry_Model.mActivity;
		final Brasaria_Entry_Model model = Brasaria_Entry_Model.getInstance();
		// get_cfg_value reopens the asset file on each call. A missing key or file gives null.
		model.localInitData.serviceId = Brasaria_Statics.get_cfg_value("serviceId");
		model.localInitData.channelId = Brasaria_Statics.get_cfg_value("channelId");
		model.localInitData.deviceGroupId = Brasaria_Statics.get_cfg_value("deviceGroupId");
		model.localInitData.localeId = Brasaria_Statics.get_cfg_value("localeId");
		model.localInitData.gscUrl = Brasaria_Statics.get_cfg_value("gscUrl");

		TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getSimOperator();
		// Each group of codes maps to one operator label. An unknown or absent SIM leaves mSimType
		// null.
		if ("46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator)) {
			Brasaria_Statics.mSimType = "CMCC";
		} else if ("46001".equals(operator) || "46006".equals(operator)) {
			Brasaria_Statics.mSimType = "CUM";
		} else if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) {
			Brasaria_Statics.mSimType = "CTM";
		} else {
			Brasaria_Statics.mSimType = null;
		}
		Logs.i("info", "Init, mSimType == " + Brasaria_Statics.mSimType);
		// Reading the MAC or line number can throw, for example a SecurityException when a
		// permission is missing. That only skips the device info, and init continues.
		try {
			WifiManager wifi = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			Brasaria_Statics.mMapPhoneInfo.put("p_info_mac", wifi.getConnectionInfo().getMacAddress());
			Brasaria_Statics.mMapPhoneInfo.put("p_info_number", tm.getLine1Number());
		} catch (Exception e) {
			Logs.e("info", "Init, phone info is error, e == " + e);
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Network work runs off the UI thread. Interface id 0001 is sent to the configured
				// gscUrl as the init request.
				JSONObject reply = Brasaria_Statics.SendRequest(model.localInitData.gscUrl, "0001", new JSONObject());
				if (!Brasaria_Statics.IsSuccess(reply)) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.Brasaria_InitFail(0);
						}
					});
					return;
				}
				JSONObject options = reply.optJSONObject("options");
				model.netInitData.user_url = options.optString("userUrl");
				model.netInitData.billing_url = options.optString("billingUrl");
				model.netInitData.loginAndRegistType = options.optInt("loginAndRegistType");
				Brasaria_Statics.Brasaria_Authority_BindingMode = options.optString("bindingMode");
				Brasaria_OfflineManager.getInstance().ManageOffline(true);
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Brasaria_Channels_Info info = new Brasaria_Channels_Info();
							// The class named by Brasaria_Channels_Info must extend
							// Brasaria_Base_Charging and have a public no-argument constructor.
							// Any failure here reports init failure code 0, the same code as a
							// failed request.
							mCharging = (Brasaria_Base_Charging) Class.forName(
									info.getPackageName() + "." + info.getClassName()).newInstance();
							mCharging.Init();
						} catch (Exception e) {
							Logs.e("info", "Init, charging class is error, e == " + e);
							listener.Brasaria_InitFail(0);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * @param propId 道具计费点
	 * @param price  价格，单位分
	 */
	public void Pay(String propId, String price) {
		// Stored in the shared model before the channel runs, so the channel and
		// Brasaria_SendOrderLog read this order.
		Brasaria_Entry_Model.getInstance().mChargeInfo = new Brasaria_ChargeInfo(propId, price);
		// Analysis_ChargrInfo is called with null and must return true for payment to start. A
		// null mCharging means Init has not completed.
		if (mCharging != null && mCharging.Analysis_ChargrInfo(null)) {
			mCharging.Pay();
		} else {
			Brasaria_Statics.PaymentFail(-4);
		}
	}

	public void Exit() {
		if (mCharging != null) {
			mCharging.Exit();
		}
	}

	public void onResume() {
		if (mCharging != null) {
			mCharging.onResume();
		}
	}

	public void onPause() {
		if (mCharging != null) {
			mCharging.onPause();
		}
	}
}
