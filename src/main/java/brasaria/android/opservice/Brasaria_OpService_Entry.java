/*
 * Singleton front end for the in-app customer service flow, sharing the host activity held by
 * Brasaria_Entry_Model and the static Brasaria_OpService_Activity instance. EnterServiceQuestion
 * derives the service base URL and then shows a login dialog or opens the service activity,
 * depending on whether a user ID exists. It also fetches the question list in the background for
 * getServiceItem. Dialog methods keep at most one submit and one reply dialog open, and the hide
 * methods clear them for reuse. Webview calls are marshalled onto the service activity's UI
 * thread.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Entry {
	/**
	 * Created lazily on first getInstance call and kept for the process lifetime.
	 */
	private static Brasaria_OpService_Entry mBrasaria_Service_Entry = null;
	private Brasaria_OpService_Question_Submit mSubmitQuestion = null;
	private Brasaria_OpService_Question_Reply mReplyQuestion = null;
	private Brasaria_OpService_Question_Reply_Add mAddQuestion = null;
	/**
	 * Static and overwritten on every GetNewReplyInfo call, so only the latest listener receives
	 * results.
	 */
	private static BrasariaOpServiceCallBack mOpServiceCallBack;
	public Brasaria_OpService_Webview mWebView;
	/**
	 * Null until the list request succeeds; also reset at each EnterServiceQuestion.
	 */
	private JSONObject mItemJosn;// 问题列表
	private String initUrl; // 客服地址

	private Brasaria_OpService_Entry() {
	}

	public static Brasaria_OpService_Entry getInstance() {
		if (mBrasaria_Service_Entry == null)
			mBrasaria_Service_Entry = new Brasaria_OpService_Entry();
		return mBrasaria_Service_Entry;
	}

	/**
	 * 显示提问问题界面
	 */
	public void EnterServiceQuestion() {
		// Clears per-session UI references so the new session builds fresh dialogs and webview.
		mSubmitQuestion = null;
		mReplyQuestion = null;
		mWebView = null;
		setInitUrl();
		// An empty user ID routes to the login dialog instead of the service activity.
		if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo
				.getUserID())) {
			// 显示登陆界面
			Brasaria_OpService_Login_Dialog mLoginDialog = new Brasaria_OpService_Login_Dialog(
					Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetId(
							Brasaria_Entry_Model.mActivity,
							"brasaria_service_question_style", "style"));
			mLoginDialog.show();
		} else {
			// startActivity is posted to the UI thread because this method may be called from
			// another thread.
			Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Intent mIntent = new Intent(Brasaria_Entry_Model.mActivity,
							Brasaria_OpService_Activity.class);
					Brasaria_Entry_Model.mActivity.startActivity(mIntent);
				}
			});
		}
		// Runs in both branches, so the list is requested even while login is pending.
		getQuestionList();// 获取列表项
	}

	/**
	 * 获取新回复信息
	 */
	public void GetNewReplyInfo(BrasariaOpServiceCallBack opServiceListener) {
		mOpServiceCallBack = opServiceListener;
		setInitUrl();
		// Uses the service activity's static instance as context, which is set only while that
		// activity exists.
		Brasaria_OpService_Net.getInstance(Brasaria_OpService_Activity.mOpService_Activity).getNewReplyInfo(
				new Brasaria_OpServiceCallBack() {

					@Override
					public void Brasaria_Success(JSONObject json) {
						try {
							// Result codes: 0 when myStatus is "0", 1 for any other value, 2 when
							// the field is missing or the request fails.
							if (json.getString("myStatus").equals("0"))
								mOpServiceCallBack.Brasaria_OpServiceResult(0);
							else
								mOpServiceCallBack.Brasaria_OpServiceResult(1);
						} catch (Exception e) {
							mOpServiceCallBack.Brasaria_OpServiceResult(2);
						}
					}

					@Override
					public void Brasaria_Fail(JSONObject json) {
						mOpServiceCallBack.Brasaria_OpServiceResult(2);
					}
				});
	}

	/**
	 * 显示提问序列提问
	 * 
	 * @param context
	 * @param reloadUrl
	 */
	public void SubmitQuestion(Context context, String reloadUrl) {
		// Guard keeps a second call from stacking another dialog until hideSubmitDialog clears the
		// field.
		if (mSubmitQuestion == null) {
			mSubmitQuestion = new Brasaria_OpService_Question_Submit(context,
					Brasaria_GetResId.GetId(context,
							"brasaria_service_question_style", "style"),
					reloadUrl);
			mSubmitQuestion.show();
		}
	}

	/**
	 * 显示回复提问
	 * 
	 * @param context
	 * @param qid
	 *            提问ID
	 * @param qStatus
	 *            提问状态
	 * @param reloadUrl
	 */
	public void ReplayQuestion(Context context, String qid, int qStatus,
			String reloadUrl) {
		if (mReplyQuestion == null) {
			mReplyQuestion = new Brasaria_OpService_Question_Reply(context,
					Brasaria_GetResId.GetId(context,
							"brasaria_service_question_style", "style"), qid,
					qStatus, reloadUrl);
			mReplyQuestion.show();
		}
	}

	/**
	 * 追加提问
	 * 
	 * @param context
	 * @param qid
	 * @param reloadUrl
	 */
	public void AddQuestion(Context context, String qid, String reloadUrl) {
		// Unlike submit and reply, a new dialog is created on every call, replacing the reference
		// to any earlier one.
		mAddQuestion = new Brasaria_OpService_Question_Reply_Add(context, Brasaria_GetResId.GetId(context,
				"brasaria_service_question_style", "style"), qid, reloadUrl);
		mAddQuestion.show();
	}

	/**
	 * 关闭提交问题界面
	 */
	public void hideSubmitDialog() {
		// Clears the reference only when the dialog is showing; a dialog dismissed elsewhere keeps
		// blocking SubmitQuestion.
		if (mSubmitQuestion != null && mSubmitQuestion.isShowing()) {
			mSubmitQuestion.dismiss();
			mSubmitQuestion = null;
		}
	}

	/**
	 * 关闭回复界面
	 */
	public void hideReplyDialog() {
		if (mReplyQuestion != null && mReplyQuestion.isShowing()) {
			mReplyQuestion.dismiss();
			mReplyQuestion = null;
		}
	}

	/**
	 * 关闭追加提问界面
	 */
	public void hideAddDialog() {
		if (mAddQuestion != null && mAddQuestion.isShowing()) {
			mAddQuestion.dismiss();
			mAddQuestion = null;
		}
	}

	/**
	 * 刷新webview
	 */
	public void reloadWebView(final String reloadUrl) {
		// Any failure, such as mWebView not yet set, stops the loading indicator and closes the
		// service activity.
		Brasaria_OpService_Activity.mOpService_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Logs.i("info", "reloadWebView enter");
					mWebView.show_webview(reloadUrl);
				} catch (Exception e) {
					e.printStackTrace();
					Logs.e("info", "reloadWebView Exception=" + e);
					Brasaria_Loading.stop_Loading();
					if (Brasaria_OpService_Activity.mOpService_Activity != null) // 关闭界面
						Brasaria_OpService_Activity.mOpService_Activity.finish();
				}
			}
		});
	}

	/**
	 * 隐藏webview
	 */
	public void hideWebview() {
		Brasaria_OpService_Activity.mOpService_Activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					Logs.i("info", "hideWebview enter");
					mWebView.hide();
				} catch (Exception e) {
					Logs.e("info", "hideWebview Exception=" + e);
					Brasaria_Loading.stop_Loading();
					if (Brasaria_OpService_Activity.mOpService_Activity != null) // 关闭界面
						Brasaria_OpService_Activity.mOpService_Activity.finish();
				}
			}
		});
	}

	/**
	 * Forwards picker results to the image upload handler.
	 */
	public void serviceActivityResult(int requestCode, int resultCode, Intent data) {
		Brasaria_OpService_Update_Image.getInstance().serviceActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取问题列表
	 */
	private void getQuestionList() {
		// Cleared first so getServiceItem returns null rather than a stale list while the request
		// is pending.
		mItemJosn = null;
		Brasaria_OpService_Net.getInstance(Brasaria_Entry_Model.mActivity).getQuestionlist(
				new Brasaria_OpServiceCallBack() {

					@Override
					public void Brasaria_Success(JSONObject json) {
						mItemJosn = json;
					}

					// Failure leaves mItemJosn null.
					@Override
					public void Brasaria_Fail(JSONObject json) {

					}
				});
	}

	public JSONObject getServiceItem() {
		return mItemJosn;
	}

	/**
	 * 获取客服地址
	 * @return
	 */
	public String getInitUrl() {
		return this.initUrl;
	}
	
	/**
	 * 设置客服地址
	 */
	private void setInitUrl() {
		String gscUrl = Brasaria_Entry_Model.getInstance().localInitData.gscUrl;
		if (TextUtils.isEmpty(gscUrl)) {
			initUrl = "";
		} else {
			String http = gscUrl.startsWith("https://") ? "https://" : "http://";
			String sb = gscUrl.substring(http.length()) + "/";
			String tempInitUrl = sb.substring(0, sb.indexOf("/"));			
			Logs.i("info", "service tempInitUrl =" + tempInitUrl);
			initUrl = http + tempInitUrl + "/customerservice/sdk/";
		}
	}

	/**
	 * Receives the 0/1/2 codes produced by GetNewReplyInfo.
	 */
	public interface BrasariaOpServiceCallBack {
		public void Brasaria_OpServiceResult(int requestCode);
	}
}
