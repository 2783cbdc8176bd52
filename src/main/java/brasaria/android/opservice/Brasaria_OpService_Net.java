/*
 * Each public method maps to one interface id, builds its options from key/value pairs and calls
 * send. For image uploads, send reads each listed file and Base64-encodes it into an images array
 * before posting the request. Any exception along the way is reported the same way as a lost
 * connection.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.org.apache.commons.codec.binary.Base64;
import brasaria.tools.android.logs.Logs;

/**
 * 客服请求：在后台线程发往 Brasaria_OpService_Entry.getInitUrl()，结果在主线程交给回调
 * （成功为 options，失败为 common，连不上为 null）
 */
public class Brasaria_OpService_Net {
	private static Brasaria_OpService_Net mBrasaria_OpService_Net;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * The first call creates the shared instance and later calls return it.
	 */
	public static Brasaria_OpService_Net getInstance(Context context) {
		if (mBrasaria_OpService_Net == null)
			mBrasaria_OpService_Net = new Brasaria_OpService_Net();
		return mBrasaria_OpService_Net;
	}

	/** 问题类型和评价原因列表 */
	public void getQuestionlist(Brasaria_OpServiceCallBack callBack) {
		send("0012", options(), null, callBack);
	}

	public void toSubmitQuestion(String type, String describe, String phone, String email,
			String imageNum, Brasaria_OpServiceCallBack callBack) {
		send("0013", options("type", type, "describe", describe, "phone", phone, "email", email,
				"imageNum", imageNum), null, callBack);
	}

	/** 上传 Brasaria_OpService_Update_Image 中选好的图片 */
	public void toUpdateImage(String qId, String childId, String index, Brasaria_OpServiceCallBack callBack) {
		// The selected names are copied at call time, so changes to the selection during the
		// upload do not affect it.
		send("0014", options("qId", qId, "childId", childId, "index", index),
				new ArrayList<String>(Brasaria_OpService_Update_Image.getInstance().getUpateImgName()), callBack);
	}

	public void getReplyList(String qid, Brasaria_OpServiceCallBack callBack) {
		send("0015", options("qId", qid), null, callBack);
	}

	public void closeQuestionReply(String qid, Brasaria_OpServiceCallBack callBack) {
		send("0016", options("qId", qid), null, callBack);
	}

	public void closeQuestionEvaluate(String qid, String index, String level, String comment,
			Brasaria_OpServiceCallBack callBack) {
		send("0017", options("qId", qid, "index", index, "level", level, "comment", comment), null, callBack);
	}

	/** 追加提问，detail 为 Base64 文字 */
	public void addQuestion(String qid, String detail, Brasaria_OpServiceCallBack callBack) {
		send("0018", options("qId", qid, "detail", detail), null, callBack);
	}

	public void getNewReplyInfo(Brasaria_OpServiceCallBack callBack) {
		send("0019", options(), null, callBack);
	}

	/**
	 * Pairs of key then value. A trailing key without a value ends the loop with an exception,
	 * which is logged, and the pairs already put are kept. Android's JSONObject drops keys given a
	 * null value.
	 */
	private static JSONObject options(String... keyValues) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < keyValues.length; i += 2) {
				o.put(keyValues[i], keyValues[i + 1]);
			}
		} catch (Exception e) {
			Logs.e("info", "OpService_Net options e =" + e);
		}
		return o;
	}

	private void send(final String interfaceId, final JSONObject options, final List<String> images,
			final Brasaria_OpServiceCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays null if reading a file, building the JSON or the request throws; the
				// callback then gets Brasaria_Fail(null).
				JSONObject reply = null;
				try {
					if (images != null) {
						JSONArray array = new JSONArray();
						for (String path : images) {
							array.put(new String(Base64.encodeBase64(readFile(path))));
						}
						// Files are read and encoded here on the worker thread, so large images do
						// not block the calling thread.
						options.put("images", array);
					}
					reply = Brasaria_Statics.SendRequest(Brasaria_OpService_Entry.getInstance().getInitUrl(),
							interfaceId, options);
				} catch (Exception e) {
					Logs.e("info", "OpService_Net " + interfaceId + " e =" + e);
				}
				final JSONObject result = reply;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (Brasaria_Statics.IsSuccess(result)) {
							callBack.Brasaria_Success(result.optJSONObject("options"));
						} else {
							callBack.Brasaria_Fail(result == null ? null : result.optJSONObject("common"));
						}
					}
				});
			}
		}).start();
	}

	private static byte[] readFile(String path) throws Exception {
		FileInputStream fis = new FileInputStream(path);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		// Copies 8192-byte chunks until read reports end of file with -1.
		while ((n = fis.read(b)) > 0) {
			bos.write(b, 0, n);
		}
		fis.close();
		return bos.toByteArray();
	}
}
