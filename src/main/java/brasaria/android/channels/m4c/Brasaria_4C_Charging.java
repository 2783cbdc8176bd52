/*
 * Implements the base charging contract by choosing one of several billing SDKs, or a
 * Brasaria_4C_3rd channel class loaded by reflection, from the SIM type string held in
 * Brasaria_Statics.mSimType. Init prepares the SDKs and reads the offline fee-file version.
 * Analysis_ChargrInfo must then run with null data. It looks up the current price and prop id in
 * Brasaria_OfflineManager and sets mPayType plus the code that type needs. Pay then dispatches on
 * mPayType. Init and payment outcomes are reported through Brasaria_Statics and its callback
 * listener, not through return values. Lifecycle and exit calls reach Brasaria_4C_3rd only when
 * Brasaria_Channels_Application.is3rd is set.
 */
package brasaria.android.channels.m4c;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.unicom.dcLoader.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import brasaria.android.channels.Info.Brasaria_Channels_Application;
import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_OfflineManager;
import brasaria.android.pay.Brasaria_OfflineManager.chargeUnit;
import brasaria.android.pay.Brasaria_SendOrderLog;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_4C_Charging extends Brasaria_Base_Charging {
	
	/**移动专用ID*/
	private String mBillingIndex = "";
	/**
	 * Trimmed chargeunitId of the unit chosen by the last analysis; it is set to null at the start
	 * of each analysis and passed to the jscmcc and 3rd payment calls.
	 */
	private String chargeunitId;
	
	
	/** 联通专属参数*/
	private String mVacCustomCode = "";
	
	/**电信专属参数*/
	private String mEgame_Prop_Alias = "";
	/**
	 * Values 2 to 5 select a branch in Pay; the initial mPayType of 0 matches none of them, so Pay
	 * starts nothing until an analysis has set a type.
	 */
	private static final int PayType_cum = 2;
	private static final int PayType_ctm = 3;
	private static final int PayType_jscmcc = 4;
	private static final int PayType_3rd = 5;
	
	/**
	 * Written by the analysis methods and not cleared when they find no unit, so it can keep the
	 * value of an earlier lookup.
	 */
	private int mPayType = 0;
	@Override
	public void Init() { 		
		try {			
			// EgamePay is initialised only for the "CTM" SIM type, the only branch whose analysis
			// can select PayType_ctm.
			if("CTM".equals(Brasaria_Statics.mSimType)){
				EgamePay.init(Brasaria_Entry_Model.mActivity);
			}			
			// Brasaria_4C_Jscmcc is initialised for every SIM type, before the fee-file version is
			// read.
			Brasaria_4C_Jscmcc.getInstance().init(Brasaria_Entry_Model.mActivity);
			
			// Read once here and used by Analysis_ChargrInfo to choose between the two fee-file
			// layouts, so Init must run before any analysis.
			offlineManagerVersion = getOfflineManagerVersion();
			Logs.i("msg", "offlineManagerVersion == " + offlineManagerVersion);
			// In 3rd mode shortNameKey comes from the channel class, and this method does not
			// report init success. Otherwise shortNameKey stays null and the fallback lookups in
			// both analysis methods find nothing.
			if(Brasaria_Channels_Application.is3rd){
				shortNameKey = channelInit(Brasaria_Entry_Model.mActivity);
			}else{
				Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
			}
		} catch (Exception e) {
			// Any exception from the SDK inits or the version read reports InitFail with code 0.
			e.printStackTrace();
			Brasaria_Statics.mCallBackListener.Brasaria_InitFail(0);
			Logs.e("info", "4c sdk init fail, e == " + e);
		}
	}	
	
	private int offlineManagerVersion;
	/**
	 * Reads the public static int offlineFeeIdVersion of Brasaria_OfflineManager by reflection, so
	 * a build whose class lacks that field still gets a value.
	 */
	private int getOfflineManagerVersion(){
		try {
			Class<?> channel = Class.forName("brasaria.android.pay.Brasaria_OfflineManager"); 			
			Field field = channel.getField("offlineFeeIdVersion");			
			return field.getInt(null);
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Any of the four caught reflection failures lands here, and 1 sends analysis to the old
		// layout.
		return 1;
	}
	
	/**
	 * Returns null and reports init failure if Brasaria_4C_3rd or its static
	 * channelInit(Activity) cannot be found or throws.
	 */
	private String[] channelInit(Activity act){
		
		// Stays null on failure, so Init then stores null in shortNameKey after InitFail has
		// already been reported below.
		String[] ss = null;
		try{
			Logs.i("msg", "channelInit");
			Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");			
			Method channel_init = channel.getDeclaredMethod("channelInit", Activity.class);
			// The static method is invoked with a null receiver; its String[] result becomes
			// shortNameKey, whose entries are used as keys into the per-price map.
			ss = (String[]) channel_init.invoke(null, act);
		}
	    catch(Exception e){
	    	e.printStackTrace();
	    	Logs.e("msg", "channelInit is error, e == " + e);
	    	Brasaria_Statics.mCallBackListener.Brasaria_InitFail(0);
	    }
	    return ss;
	}
	
	@Override
	public boolean Login() {
		// Always false; this channel offers no login.
		return false;
	}

	@Override
	public void SwitchAccount() {
		
	}
	
	/**创建订单号*/
	private String sdkOrderId;
	private String chargeTime;
	@Override
	public boolean Pay() {
		
		// Removes dashes, spaces and colons from the timestamp text and appends
		// CreateRandomString(2). For example, text "AB-CD EF:GH" would become "ABCDEFGH" followed
		// by the two generated characters.
		sdkOrderId = Brasaria_Statics.getTimeDate().replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "") + Brasaria_Statics.CreateRandomString(2);
		Logs.i("info", "sdkOrderId == " + sdkOrderId);
		//格式化当前计费时间
		chargeTime = Brasaria_Statics.getTimeDate();
		Logs.i("info", "chargeTime == " + chargeTime);
		try {
			// mPayType and its matching code field come from the last analysis. Zero or any other
			// value matches no case, so nothing is started or reported, yet true is still
			// returned.
			switch (mPayType) {
				case PayType_cum: {
					// Only the last three characters of the customCode value are passed to Utils,
					// e.g. "ABC123" gives "123". A value shorter than three characters throws, and
					// the catch below reports 102.
					String customcode = mVacCustomCode.substring(mVacCustomCode.length() - 3, mVacCustomCode.length());
					Logs.i("info", "Pay, PayType_cum, customcode == " + customcode);
					Utils.getInstances().pay(
							Brasaria_Entry_Model.mActivity, customcode,
							new Utils.UnipayPayResultListener() {
								
								@Override
								public void PayResult(String paycode, int flag1,
										int flag2, String desc) {
									Logs.i("info", "paycode == " + paycode + ", flag1 == " + flag1 + ", flag2 == " + flag2 + ", desc == " + desc);
									// flag1 of 1 reports success with flag1 and 1 as arguments,
									// and 3 reports 103. Any other value shows the fail string
									// with desc in brackets and reports 102.
									switch (flag1) {
									case 1:
										Brasaria_Statics.PaymentSuccess(true, flag1, 1);
										break;
									case 3:
										Brasaria_Statics.PaymentFail(103);
										break;
									default:
										Brasaria_Toast.makeText(
												Brasaria_Entry_Model.mActivity,
												Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_pay_fail") + "[" + desc + "]",
												Toast.LENGTH_SHORT);
										Brasaria_Statics.PaymentFail(102);
										break;
									}
								}
							});
					
					// Sent as soon as Utils.pay returns, whichever PayResult branch runs.
					new Brasaria_SendOrderLog().SendOrderLog();
					break;
				}
				case PayType_ctm: {
					Logs.i("info", "ctm pay, mEgame_Prop_Alias == " + mEgame_Prop_Alias);
					
					// toolsAlias carries the prop_alias value read during analysis; priority is
					// fixed to "sms".
					HashMap<String, String> payParams = new HashMap<String, String>();
					// 填充支付道具的参数
					payParams.put("toolsAlias",
							mEgame_Prop_Alias);
					payParams.put("priority", "sms");
					EgamePay.pay(Brasaria_Entry_Model.mActivity, payParams, new EgamePayListener() {
						
						@Override
						public void payFailed(Map<String, String> params, int errorInt) {
							// The error number appears in brackets in the toast, while the
							// reported code is always 102.
							Brasaria_Toast.makeText(
									Brasaria_Entry_Model.mActivity,
									Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_pay_fail") + "[" + errorInt + "]",
									Toast.LENGTH_SHORT);
							Brasaria_Statics.PaymentFail(102);
						}
						
						@Override
						public void payCancel(Map<String, String> params) {
							// Cancellation reports 103, the same code the Utils path reports for
							// flag1 of 3.
							Brasaria_Statics.PaymentFail(103);
						}
						
						@Override
						public void paySuccess(Map<String, String> params) {
							Brasaria_Statics.PaymentSuccess();
						}
					});
					
					new Brasaria_SendOrderLog().SendOrderLog();
					break;
				}
				// No order log is sent from here on these two paths.
				case PayType_jscmcc: 
					Brasaria_4C_Jscmcc.getInstance().pay(mBillingIndex, chargeunitId);
					break;
				case PayType_3rd:
					pay_3rd();
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("info", "4C Pay is error, e == " + e);
			Brasaria_Statics.PaymentFail(102);
			Brasaria_Toast.makeText(
					Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_pay_fail"),
					Toast.LENGTH_SHORT);
		}
		return true;
	}
	
	/**
	 * Failures while finding or invoking the static StartPay(String) report 102 and show a toast.
	 * Results of a successful call come from Brasaria_4C_3rd.
	 */
	private void pay_3rd(){
		try{
			Logs.i("msg", "pay_3rd");
			Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");			
			Method channel_startPay = channel.getDeclaredMethod("StartPay", String.class);
			// Invoked with a null receiver, so StartPay must be static; the argument is the
			// trimmed id from the last analysis.
			channel_startPay.invoke(null, chargeunitId);
		}catch(Exception e){
			e.printStackTrace();
			Brasaria_Statics.PaymentFail(102);
			Brasaria_Toast.makeText(
					Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_pay_fail"),
					Toast.LENGTH_SHORT);
			Logs.e("msg", "pay_3rd is error, e == " + e);
		}
	}
	
	@Override
	public void Goto_UserCenter() {
		
	}

	@Override
	public void logout() {
		
	}

	/**
	 * Null unless Init ran in 3rd mode and channelInit returned an array. The old layout reads
	 * only element 0, and the v2 layout tries every element in order.
	 */
	private String[] shortNameKey;
	@Override
	public boolean Analysis_ChargrInfo(JSONObject data) {
		
		// Version 2 uses the v2 lookup; 1, the reflection fallback, and any other value use the
		// old one.
		if(offlineManagerVersion == 2){
			return Analysis_ChargrInfo_v2(data);
		}
		
		//兼容代码,为了兼容老计费点文件
		return Analysis_ChargrInfo_old(data);
	}
	
	/**
	 * Handles only the offline case: a non-null data argument returns false with no lookup. mMap
	 * is keyed by price, and each value maps a fixed SDK key or a shortNameKey entry to a map of
	 * chargeUnit objects.
	 */
	public boolean Analysis_ChargrInfo_old(JSONObject data){
		
		boolean isok = false;
		// Cleared first so that a failed lookup leaves no id from an earlier charge.
		chargeunitId = null;
		if(null == data){
			Logs.i("info", "offine analysis");
			// An empty offline map returns false with mPayType unchanged.
			if(Brasaria_OfflineManager.getInstance().mMap.size() > 0){
				HashMap<String, Object> map_payShortNames = (HashMap<String, Object>) Brasaria_OfflineManager.getInstance().mMap.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice());
				if(null == map_payShortNames){
					Logs.i("info", "price is not found in offline_fee.cfg");
					return isok;
				}
				if("CMCC".equals(Brasaria_Statics.mSimType)){
					// For "CMCC" the fixed key is tried first. The shortNameKey[0] fallback runs
					// only when that key is absent, so a present key with no matching unit returns
					// false.
					HashMap<String, Object> map_chargeUnits = (HashMap<String, Object>) map_payShortNames.get("YOUXIJIDIDANJISDK");
					if(null == map_chargeUnits){
						if(null != shortNameKey){
							map_chargeUnits = (HashMap<String, Object>) map_payShortNames.get(shortNameKey[0]);
							if(null != map_chargeUnits){
								chargeUnit mchargeUnit;
								// A unit map with exactly one entry is read under the literal key
								// "gamepropId" whatever prop id was requested; larger maps are
								// read by getPropId().
								if(map_chargeUnits.size() == 1){
									mchargeUnit = (chargeUnit) map_chargeUnits.get("gamepropId");
								}else{
									mchargeUnit = (chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
								}
								if(null != mchargeUnit){
									try {							
										// A null chargeunitId makes trim throw; the catch leaves
										// isok false, and mPayType keeps its earlier value.
										chargeunitId = mchargeUnit.chargeunitId.trim();
										isok = true;
										mPayType = PayType_3rd;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}else{
						chargeUnit mchargeUnit;
						if(map_chargeUnits.size() == 1){
							mchargeUnit = (chargeUnit) map_chargeUnits.get("gamepropId");
						}else{
							mchargeUnit = (chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
						}
						if(null != mchargeUnit){
							try {							
								// mBillingIndex is written before chargeunitId is trimmed. If that
								// trim throws, mBillingIndex and mPayType already hold the new
								// values while isok stays false.
								mBillingIndex = mchargeUnit.mMap_params.get("consumecode").trim();
								mPayType = PayType_jscmcc;
								chargeunitId = mchargeUnit.chargeunitId.trim();
								isok = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}else if("CUM".equals(Brasaria_Statics.mSimType)){
					// For "CUM" the fixed key is tried first, and only its absence leads to the
					// shortNameKey[0] fallback.
					HashMap<String, Object> map_chargeUnits = (HashMap<String, Object>) map_payShortNames.get("UNIPAYSDK");
					if(null != map_chargeUnits){
						chargeUnit mchargeUnit;
						if(map_chargeUnits.size() == 1){
							mchargeUnit = (chargeUnit) map_chargeUnits.get("gamepropId");
						}else{
							mchargeUnit = (chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
						}
						if(null != mchargeUnit){
							try {							
								// Pay later takes the last three characters of this value, so it
								// needs at least three.
								mVacCustomCode = mchargeUnit.mMap_params.get("customCode").trim();
								chargeunitId = mchargeUnit.chargeunitId.trim();
								isok = true;
								mPayType = PayType_cum;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else{
						if(null != shortNameKey){
							map_chargeUnits = (HashMap<String, Object>) map_payShortNames.get(shortNameKey[0]);
							if(null != map_chargeUnits){
								chargeUnit mchargeUnit;
								if(map_chargeUnits.size() == 1){
									mchargeUnit = (chargeUnit) map_chargeUnits.get("gamepropId");
								}else{
									mchargeUnit = (chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
								}
								if(null != mchargeUnit){
									try {							
										chargeunitId = mchargeUnit.chargeunitId.trim();
										isok = true;
										mPayType = PayType_3rd;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}else if("CTM".equals(Brasaria_Statics.mSimType)){
					// For "CTM" the fixed key and the fallback follow the same shape as for
					// "CMCC".
					HashMap<String, Object> map_chargeUnits = (HashMap<String, Object>) map_payShortNames.get("DIANXINAIYOUXIDANJISDK");
					if(null == map_chargeUnits){
						if(null != shortNameKey){
							map_chargeUnits = (HashMap<String, Object>) map_payShortNames.get(shortNameKey[0]);
							if(null != map_chargeUnits){
								chargeUnit mchargeUnit;
								if(map_chargeUnits.size() == 1){
									mchargeUnit = (chargeUnit) map_chargeUnits.get("gamepropId");
								}else{
									mchargeUnit = (chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
								}
								if(null != mchargeUnit){
									try {							
										chargeunitId = mchargeUnit.chargeunitId.trim();
										isok = true;
										mPayType = PayType_3rd;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}else{
						chargeUnit mchargeUnit;
						if(map_chargeUnits.size() == 1){
							mchargeUnit = (chargeUnit) map_chargeUnits.get("gamepropId");
						}else{
							mchargeUnit = (chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
						}
						if(null != mchargeUnit){
							try {							
								mEgame_Prop_Alias = mchargeUnit.mMap_params.get("prop_alias").trim();
								mPayType = PayType_ctm;
								chargeunitId = mchargeUnit.chargeunitId.trim();
								isok = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}else{
					// Any other SIM type, including a null mSimType, tries only shortNameKey[0].
					if(null != shortNameKey){
						HashMap<String, Object> map_chargeUnits = (HashMap<String, Object>) map_payShortNames.get(shortNameKey[0]);
						if(null != map_chargeUnits){
							chargeUnit mchargeUnit;
							if(map_chargeUnits.size() == 1){
								mchargeUnit = (chargeUnit) map_chargeUnits.get("gamepropId");
							}else{
								mchargeUnit = (chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
							}
							if(null != mchargeUnit){
								try {							
									chargeunitId = mchargeUnit.chargeunitId.trim();
									isok = true;
									mPayType = PayType_3rd;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}			
			}
		}
		Logs.i("info", "4C Analysis_ChargrInfo_old, mPayType == " + mPayType);
		return isok;
	}
	
	/**
	 * Offline-only lookup like the old layout, but each unit map is read by getPropId() alone,
	 * with no single-entry shortcut, and the first match returns true at once.
	 */
	private boolean Analysis_ChargrInfo_v2(JSONObject data){
		chargeunitId = null;
		if(null == data){
			Logs.i("info", "offine analysis");
			if(Brasaria_OfflineManager.getInstance().mMap.size() > 0){
				HashMap<String, Object> map_payShortNames = (HashMap<String, Object>) Brasaria_OfflineManager.getInstance().mMap.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice());
				if(null == map_payShortNames){
					Logs.i("info", "price is not found in offline_fee.cfg");
					return false;
				}
				
				if("CMCC".equals(Brasaria_Statics.mSimType)){
					// The fixed key is tried first. If it is absent, holds no unit for the prop
					// id, or its trim throws, the loop over every shortNameKey entry runs as a
					// fallback.
					HashMap<String, Object> map_chargeUnits = (HashMap<String, Object>) map_payShortNames.get("YOUXIJIDIDANJISDK");
					
					if(null != map_chargeUnits){
						chargeUnit mchargeUnit = (chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
						if(null != mchargeUnit){
							try {							
								// If chargeunitId is null, its trim throws after mBillingIndex and
								// mPayType are already set, and the search moves on to the
								// fallback loop.
								mBillingIndex = mchargeUnit.mMap_params.get("consumecode").trim();
								mPayType = PayType_jscmcc;
								chargeunitId = mchargeUnit.chargeunitId.trim();
								return true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					if(null != shortNameKey){
						// Entries are tried in array order. For example, with keys {a, b} and a
						// unit only under b, the second pass returns true with PayType_3rd.
						for(int i = 0;i < shortNameKey.length;i++){
							map_chargeUnits = (HashMap<String, Object>) map_payShortNames.get(shortNameKey[i]);
							if(null != map_chargeUnits){
								chargeUnit mchargeUnit = (chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
								if(null != mchargeUnit){
									try {							
										chargeunitId = mchargeUnit.chargeunitId.trim();
										mPayType = PayType_3rd;
										return true;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					
				}else if("CUM".equals(Brasaria_Statics.mSimType)){
					// For "CUM" the fixed key is tried first, then each shortNameKey entry in
					// order.
					HashMap<String, Object> map_chargeUnits = (HashMap<String, Object>) map_payShortNames.get("UNIPAYSDK");
					
					if(null != map_chargeUnits){
						chargeUnit mchargeUnit = (chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
						if(null != mchargeUnit){
							try {							
								mVacCustomCode = mchargeUnit.mMap_params.get("customCode").trim();
								chargeunitId = mchargeUnit.chargeunitId.trim();
								mPayType = PayType_cum;
								return true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					if(null != shortNameKey){
						for(int i = 0;i < shortNameKey.length;i++){
							map_chargeUnits = (HashMap<String, Object>) map_payShortNames.get(shortNameKey[i]);
							if(null != map_chargeUnits){
								chargeUnit mchargeUnit = (chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
								if(null != mchargeUnit){
									try {							
										chargeunitId = mchargeUnit.chargeunitId.trim();
										mPayType = PayType_3rd;
										return true;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					
				}else if("CTM".equals(Brasaria_Statics.mSimType)){
					// For "CTM" the fixed key is tried first, then each shortNameKey entry in
					// order.
					HashMap<String, Object> map_chargeUnits = (HashMap<String, Object>) map_payShortNames.get("DIANXINAIYOUXIDANJISDK");
					
					if(null != map_chargeUnits){
						chargeUnit mchargeUnit = (chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
						if(null != mchargeUnit){
							try {							
								mEgame_Prop_Alias = mchargeUnit.mMap_params.get("prop_alias").trim();
								mPayType = PayType_ctm;
								chargeunitId = mchargeUnit.chargeunitId.trim();
								return true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					if(null != shortNameKey){
						for(int i = 0;i < shortNameKey.length;i++){
							map_chargeUnits = (HashMap<String, Object>) map_payShortNames.get(shortNameKey[i]);
							if(null != map_chargeUnits){
								chargeUnit mchargeUnit = (chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
								if(null != mchargeUnit){
									try {							
										chargeunitId = mchargeUnit.chargeunitId.trim();
										mPayType = PayType_3rd;
										return true;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					
				}else{
					// Other SIM types, including a null mSimType, search only the shortNameKey
					// entries.
					if(null != shortNameKey){		
						for(int i = 0;i < shortNameKey.length;i++){
							HashMap<String, Object> map_chargeUnits = (HashMap<String, Object>) map_payShortNames.get(shortNameKey[i]);
							if(null != map_chargeUnits){
								chargeUnit mchargeUnit = (chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
								if(null != mchargeUnit){
									try {							
										chargeunitId = mchargeUnit.chargeunitId.trim();
										mPayType = PayType_3rd;
										return true;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}			
			}
		}
		// Reached when data is non-null, the map is empty, or no key yields a unit whose ids trim
		// without throwing.
		return false;
	}

	@Override
	public String GetEnableInterface() {
		// All three flags passed to GetEnableInterface are false.
		return Brasaria_Statics.GetEnableInterface(false, false, false);
	}

	/**显示悬浮窗*/
	@Override
	public void ShowFloatFrame() {

	}

	/**关闭悬浮窗*/
	@Override
	public void CloseFloatFrame() {

	}

	@Override
	public void onStart() {
		// Lifecycle events reach Brasaria_4C_3rd only in 3rd mode. Each is a static method looked
		// up by name on every call; errors are logged and swallowed.
		if(!Brasaria_Channels_Application.is3rd) return;
		try{
			Logs.i("msg", "onStart");
			Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");			
			Method channel_onStart = channel.getDeclaredMethod("onStart", Activity.class);
			channel_onStart.invoke(null, Brasaria_Entry_Model.mActivity);
		}catch(Exception e){
			e.printStackTrace();
			Logs.e("msg", "onStart is error, e == " + e);
		}
	}

	@Override
	public void onResume() {
		// Utils receives resume and pause for the "CUM" SIM type even outside 3rd mode, because
		// this call runs before the 3rd-mode check returns.
		if("CUM".equals(Brasaria_Statics.mSimType)){
			Utils.getInstances().onResume(Brasaria_Entry_Model.mActivity);
		}
		
		if(!Brasaria_Channels_Application.is3rd) return;
		try{
			Logs.i("msg", "onResume");
			Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");			
			Method channel_onResume = channel.getDeclaredMethod("onResume", Activity.class);
			channel_onResume.invoke(null, Brasaria_Entry_Model.mActivity);
		}catch(Exception e){
			e.printStackTrace();
			Logs.e("msg", "onResume is error, e == " + e);
		}
	}

	@Override
	public void onPause() {
		if("CUM".equals(Brasaria_Statics.mSimType)){
			Utils.getInstances().onPause(Brasaria_Entry_Model.mActivity);
		}
		
		if(!Brasaria_Channels_Application.is3rd) return;
		try{
			Logs.i("msg", "onPause");
			Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");			
			Method channel_onPause = channel.getDeclaredMethod("onPause", Activity.class);
			channel_onPause.invoke(null, Brasaria_Entry_Model.mActivity);
		}catch(Exception e){
			e.printStackTrace();
			Logs.e("msg", "onPause is error, e == " + e);
		}
	}

	@Override
	public void onStop() {
		if(!Brasaria_Channels_Application.is3rd) return;
		try{
			Logs.i("msg", "onStop");
			Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");			
			Method channel_onStop = channel.getDeclaredMethod("onStop", Activity.class);
			channel_onStop.invoke(null, Brasaria_Entry_Model.mActivity);
		}catch(Exception e){
			e.printStackTrace();
			Logs.e("msg", "onStop is error, e == " + e);
		}
	}

	@Override
	public void onRestart() {
		if(!Brasaria_Channels_Application.is3rd) return;
		try{
			Logs.i("msg", "onRestart");
			Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");			
			Method channel_onRestart = channel.getDeclaredMethod("onRestart", Activity.class);
			channel_onRestart.invoke(null, Brasaria_Entry_Model.mActivity);
		}catch(Exception e){
			e.printStackTrace();
			Logs.e("msg", "onRestart is error, e == " + e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(!Brasaria_Channels_Application.is3rd) return;
		try{
			Logs.i("msg", "onConfigurationChanged");
			Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");			
			// Looked up with the Activity and Configuration parameter types, so the channel method
			// must declare exactly those.
			Method channel_onConfigurationChanged = channel.getDeclaredMethod("onConfigurationChanged", Activity.class, Configuration.class);
			channel_onConfigurationChanged.invoke(null, Brasaria_Entry_Model.mActivity, newConfig);
		}catch(Exception e){
			e.printStackTrace();
			Logs.e("msg", "onConfigurationChanged is error, e == " + e);
		}
	}

	@Override
	public void onActivityResultBrasariaPay(int requestCode, int resultCode,
			Intent data) {
		if(!Brasaria_Channels_Application.is3rd) return;
		try{
			Logs.i("msg", "onActivityResultBrasariaPay");
			Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");			
			// int.class matches primitive int parameters; invoke unboxes the boxed request and
			// result codes.
			Method channel_onActivityResultBrasariaPay = channel.getDeclaredMethod("onActivityResultBrasariaPay", Activity.class, int.class, int.class, Intent.class);
			channel_onActivityResultBrasariaPay.invoke(null, Brasaria_Entry_Model.mActivity, requestCode, resultCode, data);
		}catch(Exception e){
			e.printStackTrace();
			Logs.e("msg", "onActivityResultBrasariaPay is error, e == " + e);
		}
	}

	@Override
	public void Destroyed() {
		if(!Brasaria_Channels_Application.is3rd) return;
		try{
			Logs.i("msg", "Destroyed");
			Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");			
			// Destroyed forwards to a channel method named onDestroy, not Destroyed.
			Method channel_Destroyed = channel.getDeclaredMethod("onDestroy", Activity.class);
			channel_Destroyed.invoke(null, Brasaria_Entry_Model.mActivity);
		}catch(Exception e){
			e.printStackTrace();
			Logs.e("msg", "Destroyed is error, e == " + e);
		}
	}

	@Override
	public boolean Exit() {
		// Always returns true. The Brasaria_4C_Exit dialog is shown outside 3rd mode, when the
		// channel Exit returns false, or when any step throws.
		if(Brasaria_Channels_Application.is3rd){
			try{
				Logs.i("msg", "Exit");
				Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");			
				Method channel_Exit = channel.getDeclaredMethod("Exit", Activity.class);
				// A null return fails the unboxing to boolean with an exception, which the catch
				// turns into the fallback dialog.
				boolean b = (Boolean) channel_Exit.invoke(null, Brasaria_Entry_Model.mActivity);
				if(!b) new Brasaria_4C_Exit(Brasaria_Entry_Model.mActivity, 0).show();
			}catch(Exception e){
				e.printStackTrace();
				Logs.e("msg", "Exit is error, e == " + e);
				new Brasaria_4C_Exit(Brasaria_Entry_Model.mActivity, 0).show();
			}
		}else{
			new Brasaria_4C_Exit(Brasaria_Entry_Model.mActivity, 0).show();
		}
		
		return true;
	}		
	
}
