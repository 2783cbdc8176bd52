/*
 * Builds an in-memory offline billing table, optionally refreshing it from the billing server
 * first. The table is stored in mMap as nested maps keyed by price, then payShortName, then
 * gamepropId, ending in a chargeUnit. With IsUpdate set, checkUpdateOfflineFee asks the server for
 * the current fee file id, and if it is newer than the saved one, records it in offlineFeeId.
 * updateOffLineFee then downloads the fee string and saves it together with that id under keys
 * suffixed with the opid. ManageOffline then prefers the saved file over the bundled asset,
 * decrypts it through the JNI entry and parses it. Both network calls run synchronously on the
 * calling thread, and the check must run before the update because the update saves the id the
 * check stored.
 */
package brasaria.android.pay;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_OfflineManager {

	private static Brasaria_OfflineManager mBrasaria_OfflineManager;
	/**
	 * Lazily created shared instance. The constructor is public, so separate instances with their
	 * own mMap can also exist.
	 */
	public static Brasaria_OfflineManager getInstance(){
		if(mBrasaria_OfflineManager == null){
			mBrasaria_OfflineManager = new Brasaria_OfflineManager();
		}
		
		return mBrasaria_OfflineManager;
	}
	/**
	 * The opid is read once here and suffixes every saved key, so each opid keeps its own cached
	 * fee id and file.
	 */
	public Brasaria_OfflineManager(){
		mOpId=Brasaria_Statics.get_cfg_value("opid");
		Logs.i("info", "Brasaria_OfflineManager opid == "+mOpId);
	}
	
	
	/**
	 * Entries are only added, never cleared. Repeated loads overwrite matching prices and keep any
	 * others.
	 */
	public HashMap<String,Object> mMap = new HashMap<String,Object>();
	
	private String mOpId="";
	public class chargeUnit{
		public String chargeunitId;
		public HashMap<String,String> mMap_params = new HashMap<String,String>();
	}
	public static final int offlineFeeIdVersion=2;
	/**
	 * Set only by checkUpdateOfflineFee and persisted by updateOffLineFee.
	 */
	private int offlineFeeId;
	
	/**
	 * 加载本地计费数据，需要时先联网更新
	 */
	public void ManageOffline(boolean IsUpdate) {
		// Network failures are only logged inside these methods, so local or asset data is still
		// loaded afterwards.
		if(IsUpdate){
			if(checkUpdateOfflineFee()){
				updateOffLineFee();
			}
		}
		String tmp=null;
		byte[]data;
		data=Brasaria_Statics.GetDataFromPhone(Brasaria_Entry_Model.mActivity, "offlinefeeFile_"+mOpId);
		if(data!=null){
			Logs.i("info", "use offlinedata from phone");
			tmp=new String(data);
		}else{
			Logs.i("info", "use offlinedata from assets");
			if (Brasaria_Statics.FileIsExist_Assets("offline_fee.cfg")) {
				tmp= Brasaria_Statics.getFile_Assets("offline_fee.cfg");
			}
		}
		if(tmp!=null){
			// Both sources go through the same decryption. The plaintext must be a JSON array,
			// which is wrapped under "data" to match what Analysis_Default reads.
			String d = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).brasaria_jni.DecryptByDESFromKey(tmp);
			Logs.i("info", "offline_payment_cfg, data == "+d);
			try {
				JSONObject json=new JSONObject();
				JSONArray array=new JSONArray(d);
				json.put("data", array);
				Analysis_Default(json);
				Logs.i("info", "Analysis_Default is ok");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}	
	}
	
	/**
	 * Expects elements such as
	 * {"price":..,"operators":[{"payShortName":..,"chargeUnits":[{"gamepropId":..,"chargeunitId":..,"params":[{"name":..,"value":..}]}]}]}.
	 * A missing key aborts at that element, and prices stored earlier stay in mMap.
	 */
	private void Analysis_Default(JSONObject data) {
		try {
			JSONArray array1 = data.getJSONArray("data");
			for (int i = 0; i < array1.length(); i++) {
			JSONObject json1 = array1.getJSONObject(i);
			String price = json1.getString("price");
		
			JSONArray array2 = json1.getJSONArray("operators");
			
			HashMap<String,Object> map_payShortNames = new HashMap<String,Object>();
			for (int j = 0; j < array2.length(); j++) {
				JSONObject json2 = array2.getJSONObject(j);
				String payShortName = json2.getString("payShortName");
				JSONArray array3 = json2.getJSONArray("chargeUnits");
				
				HashMap<String,Object> map_chargeUnits = new HashMap<String,Object>();
				for(int k=0;k<array3.length();k++){
					
					JSONObject json3 = array3.getJSONObject(k);
					String gamepropId = json3.getString("gamepropId");
					JSONArray array4 = json3.getJSONArray("params");
					
					chargeUnit mchargeUnit = new chargeUnit();
					mchargeUnit.chargeunitId = json3.getString("chargeunitId");
					
					for(int l=0;l<array4.length();l++){
						JSONObject json4 = array4.getJSONObject(l);
						String name = json4.getString("name");
						String value = json4.getString("value");
						mchargeUnit.mMap_params.put(name, value);
					}
					// A repeated gamepropId within one operator replaces the earlier charge unit,
					// and repeated param names keep the last value.
					map_chargeUnits.put(gamepropId, mchargeUnit);
				}
				
				map_payShortNames.put(payShortName, map_chargeUnits);
			}
			mMap.put(price, map_payShortNames);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("info", "Analysis_Default is error, e == "+e);
		}
	}
	

	
	/**********************************联网更新计费点******************************************/
	/**
	 * 检测是否需要更新本地计费数据
	 */
	private boolean checkUpdateOfflineFee() {
		try {
			String url = Brasaria_Entry_Model.getInstance().netInitData
					.getBilling_Url() + "/gameClient/main.do";
			JSONObject obj = new JSONObject();
			JSONObject o = new JSONObject();
			// The body is {"common": header, "options": {}}. It is DES-encrypted with SecretKey
			// and sent as jsonStr together with the dk parameter.
			String reqdata = obj.put("common", ReqData_head("0009"))
					.put("options", o).toString();

			// 加密DES
			String desreqdata = DK_CreateSecret.EncryptByDESFromStringKey(
					reqdata, Brasaria_Statics.SecretKey);
			String response = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity)
					.Get_HttpString(url, "jsonStr=" + desreqdata + "&dk="
							+ Brasaria_Statics.SecretDK, false, true,
							Brasaria_Statics.getHeader(), 0);
			if (response != null) {
				String result = DK_CreateSecret.DecryptByDESFromStringKey(
						response, Brasaria_Statics.SecretKey);
				Logs.i("info", "checkUpdateOfflineFee des result == " + result);
				JSONObject json = new JSONObject(result);
				JSONObject json2 = json.getJSONObject("common");
				int status = json2.getInt("status");
				int reset = json2.getInt("reset");
				// Only status 0 with reset 21000 counts as success. A feeFileId of 0 means there
				// is nothing to fetch. Otherwise it returns true when no id is saved or the server
				// id is larger: a saved "3" with server 4 gives true, and server 3 gives false.
				if (status == 0 && reset == 21000) {

					int id=Integer.parseInt(json.getJSONObject("options").getString("feeFileId"));
					if(id==0){
						return false;
					}
					if(id>0){
						byte[] savedId;
						savedId = Brasaria_Statics.GetDataFromPhone(
								Brasaria_Entry_Model.mActivity, "offlinefeeId_"+mOpId);
						if(savedId==null){
							offlineFeeId=id;
							return true;	
						}
						else{
							// A saved id that is not numeric throws, which is caught and yields
							// false.
							int tmpid=Integer.parseInt(new String(savedId));
							if(id>tmpid){
								offlineFeeId=id;
								return true;	
							}
						}
					}			
				}
			}
		} catch (Exception e) {
			Logs.e("info", "checkUpdateOfflineFee is error, e == " + e);
		}
		return false;
	}

	/**
	 * 联网更新计费数据并保存在磁盘中
	 */
	private void updateOffLineFee() {
		try {
			String url = Brasaria_Entry_Model.getInstance().netInitData
					.getBilling_Url() + "/gameClient/main.do";
			JSONObject obj = new JSONObject();
			JSONObject o = new JSONObject();
			String reqdata = obj.put("common", ReqData_head("0010"))
					.put("options", o).toString();

			// 加密DES
			String desreqdata = DK_CreateSecret.EncryptByDESFromStringKey(
					reqdata, Brasaria_Statics.SecretKey);

			String response = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity)
					.Get_HttpString(url, "jsonStr=" + desreqdata + "&dk="
							+ Brasaria_Statics.SecretDK, false, true,
							Brasaria_Statics.getHeader(), 0);

			if (response != null) {
				String result = DK_CreateSecret.DecryptByDESFromStringKey(
						response, Brasaria_Statics.SecretKey);
				Logs.i("info", "updateOffLineFee des result == " + result);
				JSONObject json = new JSONObject(result);
				JSONObject json2 = json.getJSONObject("common");
				int status = json2.getInt("status");
				int reset = json2.getInt("reset");
				if (status == 0 && reset == 21000) {

					String data =json.getJSONObject("options").getString("feeStr");
					if (data != null) {
						// The id is written before the file, both under the opid-suffixed keys
						// that ManageOffline and checkUpdateOfflineFee read back.
						Brasaria_Statics.SaveDataToPhone("offlinefeeId_"+mOpId, String.valueOf(offlineFeeId));
						Brasaria_Statics.SaveDataToPhone("offlinefeeFile_"+mOpId, data);
					}
				}
			}
		} catch (Exception e) {
			Logs.e("info", "updateOffLineFee is error, e == " + e);
		}
	}
	//返回协议头
	public JSONObject ReqData_head(String id) {
		JSONObject commonObject = new JSONObject();
		try {
			JSONObject deviceObject = new JSONObject();
			commonObject.put("interfaceId",id);
			commonObject.put("serviceId", isStringNull(Brasaria_Entry_Model
					.getInstance().localInitData.serviceId));
			commonObject.put("channelId", isStringNull(Brasaria_Entry_Model
					.getInstance().localInitData.channelId));
			commonObject.put("deviceGroupId", isStringNull(Brasaria_Entry_Model
					.getInstance().localInitData.deviceGroupId));
			commonObject.put("localeId", isStringNull(Brasaria_Entry_Model
					.getInstance().localInitData.localeId));
			commonObject.put("tokenId", isStringNull(Brasaria_Entry_Model
					.getInstance().userInfo.getUserToken()));
			deviceObject.put("mac",
					isStringNull(Brasaria_Statics.mMapPhoneInfo
							.get("p_info_mac")));
			deviceObject.put("idfa", "");
			deviceObject.put("deviceUniqueId", "");
			deviceObject.put("phoneNum",
					isStringNull(Brasaria_Statics.mMapPhoneInfo
							.get("p_info_number")));
			commonObject.put("device", deviceObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return commonObject;
	}

	/**
	 * Maps null to the empty string so JSON fields are present rather than omitted.
	 */
	private String isStringNull(String arg) {
		if (arg == null) {
			return "";
		}
		return arg;
	}
}
