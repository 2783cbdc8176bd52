/*
 * Shows the reply thread of one support question in a dialog that stays empty until the network
 * returns the list. onCreate starts getReplyList. Its success callback builds the layout in
 * initReplyList, fills mReplyList and hands it to the row adapter, while a failure or parse error
 * removes the dialog through the entry singleton and reloads the web view at the stored URL. The
 * back key, the back arrow and a touch outside each hide the dialog, clear image data and reload.
 * The confirm button asks the server to close the question, then hides and reloads with a toast.
 * The question id and reload URL are static so the adapter's evaluate icon can reach them through
 * OpenEvaluateDialog.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Question_Reply extends Dialog implements View.OnClickListener ,AdapterView.OnItemClickListener{
		
	private ImageView mReply_back;
	private List<JSONObject> mReplyList = new ArrayList<JSONObject>();
	private Brasaria_OpService_Question_Reply_Adapter mMyAdapter ;
	/**
	 * Static, so each new dialog overwrites them, and OpenEvaluateDialog uses the question id and
	 * reload URL of the most recently constructed dialog.
	 */
	private static String mQid ,mReloadUrl ;
	private Context mContext;
	private ListView mReplyListView; //回复列表
	private Button mReply_yes_btn,mReply_no_btn;
	private LinearLayout mReply_btn_layout;
	/**
	 * Status given by the caller; only the value 3 changes anything, by hiding the button area in
	 * initReplyList.
	 */
	private int qStatus;
	
	public Brasaria_OpService_Question_Reply(Context context,int theme,String qid,int qstatus,String ReloadUrl) {
		super(context, theme);
		mQid = qid ;
		mContext = context ;
		qStatus = qstatus;
		mReloadUrl = ReloadUrl;
	}
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        // No content view is set here; the dialog stays empty under the loading overlay until the
        // reply list arrives.
        getReplyList();
    }
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Back, menu and search are consumed on press as well as release, so the dialog's default
		// back handling never runs; only the release of back does any work.
		if(event.getAction() == KeyEvent.ACTION_UP)
		{
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{
				// Mirrors the back-arrow branch of onClick, including clearing image data, which
				// the close-question callbacks do not do.
				Brasaria_OpService_Entry.getInstance().hideReplyDialog();
				Brasaria_OpService_Update_Image.getInstance().clearImageData();
				Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
				return true;
			}
			else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
			{
				return true;
			}
		}
		else if ((event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE) && 
				( event.getKeyCode() == KeyEvent.KEYCODE_BACK || 
						event.getKeyCode() == KeyEvent.KEYCODE_MENU || 
						event.getKeyCode() == KeyEvent.KEYCODE_SEARCH  ) )
		{
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * A touch outside the dialog takes the same exit as the back arrow, so the entry forgets this
	 * dialog and the web view shows again.
	 */
	@Override
	public void cancel()
	{
		// Before the list arrives mReply_back is still null, and onClick(null) compares null with
		// null, so the back-arrow branch still runs.
		onClick(mReply_back);
	}

	public void onClick(View v)
	{
		if(v == mReply_back)
		{
			Brasaria_OpService_Entry.getInstance().hideReplyDialog();
			Brasaria_OpService_Update_Image.getInstance().clearImageData();
			Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
		}
		else if (  v == mReply_no_btn )
		{
			//新增问题 
			Brasaria_OpService_Entry.getInstance().AddQuestion(Brasaria_OpService_Activity.mOpService_Activity,mQid,mReloadUrl);
		}
		else if (  v == mReply_yes_btn )
		{
			//请求关闭回复接口
			Brasaria_OpService_Net.getInstance(mContext).closeQuestionReply(mQid, new Brasaria_OpServiceCallBack() {
				
				// Both outcomes close the overlay, hide the dialog and reload the web view; they
				// differ only in the toast string.
				@Override
				public void Brasaria_Success(JSONObject arg) {
					CloseLoading();
					Brasaria_OpService_Entry.getInstance().hideReplyDialog();	
					Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
					Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_close_reply_msg"),
							Toast.LENGTH_LONG);
				}
				
				@Override
				public void Brasaria_Fail(JSONObject arg) {
					CloseLoading();
					Brasaria_OpService_Entry.getInstance().hideReplyDialog();
					Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
					Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_close_reply_fail"),
							Toast.LENGTH_LONG);
				}
			});
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
	}
	
	/**
	 * Static so the adapter can open the evaluate dialog without a reference to this dialog; index
	 * is the string read from a service reply row, passed on with the static question id and URL.
	 */
	public static void OpenEvaluateDialog(String index)
	{
		new Brasaria_OpService_Question_Reply_Evaluate(Brasaria_OpService_Activity.mOpService_Activity, Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_question_style", "style"),mQid,index,mReloadUrl).show();
	}
	
	
	/**
	 * 初始化回复列表
	 */
	private void initReplyList()
	{
		// Runs only from the list request's success callback, so every view field set here is null
		// until that request succeeds.
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply", "layout"));
		mReply_back = (ImageView)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_back", "id"));
		View BaseView = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_binding_reply", "id")); 
		mReply_no_btn =(Button)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_no_btn", "id"));
		mReply_yes_btn =(Button)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_yes_btn", "id"));
		mReply_back.setOnClickListener(this);
		mReply_no_btn.setOnClickListener(this);
		mReply_yes_btn.setOnClickListener(this);
		
		//横屏分辨率适配
		mReply_btn_layout = (LinearLayout)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_reply_btn_layout", "id"));
		// In landscape the button row gets 60 dp side margins; at density 2.0, dip2px gives 60 * 2
		// + 0.5 = 120.5, cast to 120 px on each side.
		if(Brasaria_Statics.IsLANDSCAPE())
		{
			ViewGroup.MarginLayoutParams paramLayout = (ViewGroup.MarginLayoutParams)mReply_btn_layout.getLayoutParams();
			int leftMargin = this.dip2px(Brasaria_OpService_Activity.mOpService_Activity, 60);
			int rightMargin = this.dip2px(Brasaria_OpService_Activity.mOpService_Activity, 60);
			paramLayout.leftMargin = leftMargin;
			paramLayout.rightMargin = rightMargin;
			mReply_btn_layout.requestLayout();
		}
		
		// Status 3 hides the line image, the describe text and the button row, leaving only the
		// list.
		if(qStatus == 3)
		{
			ImageView spinerLine= (ImageView)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_reply_spiner_line", "id")); 
			TextView replyDescribe= (TextView)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_reply_describe_text", "id")); 
			LinearLayout btnLayout= (LinearLayout)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_reply_btn_layout", "id")); 
		
			spinerLine.setVisibility(View.GONE);
			replyDescribe.setVisibility(View.GONE);
			btnLayout.setVisibility(View.GONE);
		}
		
		mReplyListView = (ListView)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_reply_spiner_listview", "id")); 
		// Always-scroll transcript mode moves the list to its last row whenever the data changes,
		// so the newest reply is in view.
		mReplyListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mReplyListView.setOnItemClickListener(this);
		mMyAdapter= new Brasaria_OpService_Question_Reply_Adapter(mContext);
		// The web view stays hidden while the list shows; each exit path calls reloadWebView.
		Brasaria_OpService_Entry.getInstance().hideWebview();
	}
	
	/**
	 * 获取回复列表
	 */
	private void getReplyList()
	{
		// The request is started before showLoading runs, and each callback closes the overlay
		// itself.
		Brasaria_OpService_Net.getInstance(Brasaria_OpService_Activity.mOpService_Activity).getReplyList(mQid, new Brasaria_OpServiceCallBack() {
						
			@Override
			public void Brasaria_Success(JSONObject arg) {
				CloseLoading();
				try
				{
					initReplyList();
					// The array is read under the key "repalyList"; a missing key or bad item
					// throws into the catch below, which leaves the same way as a failed request.
					JSONArray questionArray = arg.getJSONArray("repalyList");
					int size = questionArray.length();
					Logs.i("info","question reply size ="+size);
					// With zero replies the adapter is never attached, so the dialog stays open
					// over an empty list.
					if(size > 0)
					{
						for(int i =0;i<size;i++)
						{
							JSONObject mJsonItem = questionArray.getJSONObject(i);
							// Items go into the list the adapter later holds by reference.
							mReplyList.add(mJsonItem);
						}
						mMyAdapter.refreshData(mReplyList, size);
						mReplyListView.setAdapter(mMyAdapter);
						mReplyListView.setSelection(130);  
					}
				}
				catch(Exception e)
				{
					Logs.e("info","question reply e ="+e);
					Brasaria_OpService_Entry.getInstance().hideReplyDialog();
					Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
				}
			}
			
			@Override
			public void Brasaria_Fail(JSONObject arg) {
				CloseLoading();
				Brasaria_OpService_Entry.getInstance().hideReplyDialog();
				Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
			}
		});
		showLoading();
	}
	
	

	
	
	private void showLoading()
	{
		Brasaria_Loading.show_Loading(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_tip_loading"), false);
	}
	
	private void CloseLoading()
	{
		Brasaria_Loading.stop_Loading();
	}

	
	/**
	 * Multiplies dp by display density and adds 0.5 before the int cast, which rounds positive
	 * values to the nearest pixel.
	 */
	private int dip2px(Context context, float dpValue) { 
		final float scale = context.getResources().getDisplayMetrics().density; 
		return (int) (dpValue * scale + 0.5f); 
	}
	
}
