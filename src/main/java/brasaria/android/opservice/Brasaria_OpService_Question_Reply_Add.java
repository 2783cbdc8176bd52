/*
 * Dialog that appends text to an existing question, identified by the question id. On submit the
 * text is Base64 encoded with line breaks stripped and sent through Brasaria_OpService_Net. Either
 * outcome calls close. close hides this dialog and the reply dialog through
 * Brasaria_OpService_Entry, reloads the service page at the given URL, and shows a toast whose
 * string resource differs for success and failure.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Toast;
import brasaria.org.apache.commons.codec.binary.Base64;

/**
 * 追加提问：文字按 Base64 发送，完成后关闭追加和回复界面并刷新页面
 */
public class Brasaria_OpService_Question_Reply_Add extends Dialog {
	private Context mContext;
	private String mQid, mReloadUrl;

	public Brasaria_OpService_Question_Reply_Add(Context context, int theme, String qid, String reloadUrl) {
		super(context, theme);
		mContext = context;
		mQid = qid;
		mReloadUrl = reloadUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_add", "layout"));
		// Declared final so the click listener can read the field's current text at tap time.
		final EditText text = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_add_edittext", "id"));
		findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_add_submit_btn", "id"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Example: "hi" becomes "aGk=". The replaceAll removes any \r or \n the
						// encoder emits, so the value stays on one line. getBytes uses the
						// platform default charset.
						String detail = new String(Base64.encodeBase64(text.getText().toString().getBytes()))
								.replaceAll("\r|\n", "");
						Brasaria_OpService_Net.getInstance(mContext).addQuestion(mQid, detail, new Brasaria_OpServiceCallBack() {
							@Override
							public void Brasaria_Success(JSONObject json) {
								close("brasaria_service_add_question_msg");
							}

							@Override
							public void Brasaria_Fail(JSONObject json) {
								close("brasaria_service_add_question_fail");
							}
						});
					}
				});
	}

	/**
	 * toast is a string resource name, resolved here by name. Brasaria_Toast posts to the main
	 * looper, so the message shows from any thread.
	 */
	private void close(String toast) {
		Brasaria_OpService_Entry.getInstance().hideAddDialog();
		Brasaria_OpService_Entry.getInstance().hideReplyDialog();
		Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
		Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, toast), Toast.LENGTH_LONG);
	}
}
