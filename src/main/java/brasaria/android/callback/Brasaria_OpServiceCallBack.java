/*
 * Two outcomes of a customer-service request, each given the server's JSON.
 */
package brasaria.android.callback;

import org.json.JSONObject;

/**
 * 客服请求的结果；参数可能为 null
 */
public interface Brasaria_OpServiceCallBack {
	public void Brasaria_Success(JSONObject json);

	public void Brasaria_Fail(JSONObject json);
}
