/*
 * Singleton wrapper around the GameInterface billing library. init initializes the library with an
 * activity. pay builds a three-character billing code and an extra string, then reports the
 * callback result through Brasaria_Statics. jsExit shows the library's exit prompt and ends the
 * game on confirm. pay and jsExit both pass Brasaria_Entry_Model.mActivity, so that activity must
 * be set before either is called.
 */
package brasaria.android.channels.m4c;

import android.app.Activity;

import cn.cmgame.billing.api.GameInterface;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_SendOrderLog;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_4C_Jscmcc {
	private static Brasaria_4C_Jscmcc mBrasaria_4C_Jscmcc;

	public static Brasaria_4C_Jscmcc getInstance() {
		if (null == mBrasaria_4C_Jscmcc) {
			mBrasaria_4C_Jscmcc = new Brasaria_4C_Jscmcc();
		}
		return mBrasaria_4C_Jscmcc;
	}

	public void init(Activity act) {
		GameInterface.initializeApp(act);
		Logs.i("msg", "Brasaria_4C_Jscmcc init success");
	}

	public void pay(String mBillingIndex, String chargeunitId) {
		Logs.i("msg", "mBillingIndex = " + mBillingIndex);
		// A billing index shorter than three characters is reported as failure -4 before any
		// billing. This check is needed because subCode below takes the last three characters.
		if (mBillingIndex == null || mBillingIndex.length() < 3) {
			Logs.i("msg", "paycode is error");
			Brasaria_Statics.PaymentFail(-4);
			return;
		}
		
		String ext = "";
		
		// ext = 8位token（否则opid）+ 补零到8位的计费点
		if(Brasaria_Entry_Model.getInstance().userInfo.getUserToken() != null && 
				Brasaria_Entry_Model.getInstance().userInfo.getUserToken().length() == 8){
			ext = Brasaria_Entry_Model.getInstance().userInfo.getUserToken() + addZerospite(chargeunitId);
		}else{
			ext = Brasaria_Statics.get_cfg_value("opid") + addZerospite(chargeunitId);
		}
		Logs.i("msg", "jscmcc pay ext == " + ext);
		
		// 3位计费点
		String subCode = mBillingIndex.substring(mBillingIndex.length() - 3,
				mBillingIndex.length());
		Logs.i("msg", "doBilling subCode = " + subCode);
		GameInterface.doBilling(Brasaria_Entry_Model.mActivity, true, true,
				subCode, ext, new GameInterface.IPayCallback() {
					@Override
					public void onResult(int resultCode, String billingIndex,
							Object obj) {
						Logs.i("msg", "resultCode == " + resultCode + ", obj == "
								+ obj.toString());
						// Result 1 counts as success unless obj reads "10", which is reported as
						// failure 102. Result 2 maps to 102, result 3 to 103, and any other code
						// to -4.
						switch (resultCode) {
						case 1:
							if ("10".equals(obj.toString())) {
								Brasaria_Statics.PaymentFail(102);
							} else {
								Brasaria_Statics.PaymentSuccess(true, resultCode, 1);
							}
							break;
						case 2:
							Brasaria_Statics.PaymentFail(102);// 支付失败
							break;
						case 3:
							Brasaria_Statics.PaymentFail(103);
							break;
						default:
							Brasaria_Statics.PaymentFail(-4);
							break;
						}
					}
				});
		// The order log is sent as soon as doBilling returns, whatever the payment outcome turns
		// out to be.
		new Brasaria_SendOrderLog().SendOrderLog();
	}

	/**
	 * Left-pads with zeros to eight characters, so "123" becomes "00000123". An input of eight or
	 * more characters is returned unchanged, and so is an empty string, where i is 8 and no case
	 * matches.
	 */
	private String addZerospite(String addstring) {
		int addstrleng = addstring.length();
		int i = 8 - addstrleng;
		switch (i) {
		case 1:
			addstring = "0" + addstring;
			break;
		case 2:
			addstring = "00" + addstring;
			break;
		case 3:
			addstring = "000" + addstring;
			break;
		case 4:
			addstring = "0000" + addstring;
			break;
		case 5:
			addstring = "00000" + addstring;
			break;
		case 6:
			addstring = "000000" + addstring;
			break;
		case 7:
			addstring = "0000000" + addstring;
			break;
		}
		return addstring;
	}

	public void jsExit() {
		GameInterface.exit(Brasaria_Entry_Model.mActivity,
				new GameInterface.GameExitCallback() {
					@Override
					public void onConfirmExit() {
						Logs.i("msg", "jscmcc exit confirmed...");
						Brasaria_Statics.exitGame();
					}

					@Override
					public void onCancelExit() {
						Logs.i("msg", "jscmcc exit cancel...");
					}
				});
	}

}
