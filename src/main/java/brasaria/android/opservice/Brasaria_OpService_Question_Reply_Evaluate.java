/*
 * Shows a dialog where the user rates the reply to a question as solved or unsolved and sends that
 * rating to the server. The reason list comes from the shared entry singleton's service item and
 * is parsed in onCreate into two parallel lists of names and ids, which feed a drop-down popup.
 * The two checkbox flags together with the chosen reason id decide the level and comment passed to
 * closeQuestionEvaluate. On success or failure, the callback hides the loading indicator,
 * dismisses this dialog, hides the reply dialog and reloads the stored URL.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import brasaria.org.apache.commons.codec.binary.Base64;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Question_Reply_Evaluate extends Dialog implements View.OnClickListener,Brasaria_OpService_Question_Abstract_Adapter.IOnItemSelectListener{
	private static final String Log_Tag = "Reply_Evaluate ==>";
	private Context mContext;
	private ImageView mCloseImg; 
	private ImageView mSolvedImg;
	private ImageView mUnsolvedImg;
	private RelativeLayout mSolvedLayout;
	private RelativeLayout mUnsolvedLayout;
	private RelativeLayout mEvaluateTypeLayout;
	private RelativeLayout mDescribeLayout;
	private EditText mDescribeText;
	private Button mSubmit_btn;
	private Brasaria_OpService_Question_PopWindow mSpinerPopWindow;
	private TextView mEvaluateTypeView;
	/**
	 * Solved and unsolved are kept mutually exclusive by onClick, but both can be false once the
	 * user unticks the active one, and submitReplyEvaluate rejects that state.
	 */
	private Boolean isSolved;
	private Boolean isUnsolved;
	/**
	 * Holds the id of the chosen reason, taken from idList at the same index as the text shown
	 * from nameList.
	 */
	private String mEvaluateType;
	private String mEvaluateDescribe;
	private String mQId;
	private String mReloadUrl;
	private String mIndex;
	/**
	 * nameList and idList are filled together in showSpinWindow, so index i in one always pairs
	 * with index i in the other.
	 */
	private List<String> nameList = new ArrayList<String>();
	private List<String> idList = new ArrayList<String>();
	
	/**
	 * The question id, index and reload URL are only stored here and are used later by the submit
	 * request and after it ends.
	 */
	public Brasaria_OpService_Question_Reply_Evaluate(Context context, int theme,String qid,String index,String reloadUrl) {
		super(context, theme);
		mContext = context;
		mQId = qid;
		mIndex = index;
		mReloadUrl = reloadUrl;
	}


	/**
	 * Finds every view by resource name through Brasaria_GetResId, sets the initial checkbox
	 * images (solved ticked, unsolved not), wires the click listeners and then loads the reason
	 * list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate");
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_service_reply_evaluate", "layout"));
		// Touching outside the dialog dismisses it without submitting anything.
		setCanceledOnTouchOutside(true);
		
		mCloseImg = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext, 
				"brasaria_service_evaluate_close", "id"));
		
		mSubmit_btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext, 
				"brasaria_service_evaluate_submit_btn", "id"));
		View BaseView = findViewById(Brasaria_GetResId.GetId(mContext, 
				"brasaria_service_binding_evaluate", "id"));
		mEvaluateTypeView = (TextView) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, 
				"brasaria_evaluate_unsolved_type_text", "id"));
		mSolvedImg = (ImageView) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, 
				"brasaria_evaluate_solve_remember_box", "id"));
		isSolved = true;
		mSolvedImg.setImageDrawable(mContext.getResources().getDrawable(
				isSolved ? Brasaria_GetResId.GetId(mContext,
						"brasaria_checkbox_on", "drawable") : Brasaria_GetResId.GetId(mContext,
								"brasaria_checkbox_off", "drawable")));
		mUnsolvedImg = (ImageView) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, 
				"brasaria_evaluate_unsolved_remember_box", "id"));
		isUnsolved = false;
		mUnsolvedImg.setImageDrawable(mContext.getResources().getDrawable(
				isUnsolved ? Brasaria_GetResId.GetId(mContext,
						"brasaria_checkbox_on", "drawable") : Brasaria_GetResId.GetId(mContext,
								"brasaria_checkbox_off", "drawable")));
		mSolvedLayout = (RelativeLayout) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, 
				"brasaria_evaluate_solve_layout", "id"));
		mUnsolvedLayout = (RelativeLayout) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, 
				"brasaria_evaluate_unsolved_layout", "id"));
		mEvaluateTypeLayout = (RelativeLayout) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, 
				"brasaria_evaluate_unsolved_type_layout", "id"));
		mDescribeLayout = (RelativeLayout) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, 
				"brasaria_evaluate_unsolved_describe_layout", "id"));
		// Unlike its neighbours, the description field is looked up from the dialog root rather
		// than from BaseView.
		mDescribeText = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, 
				"brasaria_evaluate_unsolved_describe_edittext", "id"));
		mSolvedLayout.setOnClickListener(this);
		mUnsolvedLayout.setOnClickListener(this);
		mEvaluateTypeLayout.setOnClickListener(this);
		mSubmit_btn.setOnClickListener(this);
		mCloseImg.setOnClickListener(this);
		// Runs last, because it writes the first reason into mEvaluateTypeView, which must already
		// have been found.
		showSpinWindow(Brasaria_OpService_Entry.getInstance().getServiceItem());
	}
	@Override      
    public void onClick(View v) {   
        if (v == mSubmit_btn){
				submitReplyEvaluate();  
		}else if (v == mSolvedLayout){
			// Flips the solved flag and always clears unsolved, so only one option can be ticked
			// at a time.
			isSolved = !isSolved;
			isUnsolved = false;
			
			//取消勾选不解决
			mUnsolvedImg.setImageDrawable(mContext.getResources().getDrawable(
					Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_off", "drawable")));
			if(isSolved){
				//点击选中已解决
				mSolvedImg.setImageDrawable(mContext.getResources().getDrawable(
						Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_on", "drawable")));
				mEvaluateTypeLayout.setVisibility(View.GONE);
				mDescribeLayout.setVisibility(View.GONE);
			}else{
				//点击取消勾选已解决
				mSolvedImg.setImageDrawable(mContext.getResources().getDrawable(
						Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_off", "drawable")));
			}
		}else if (v == mUnsolvedLayout){
			// Ticking unsolved reveals the reason row but keeps the description hidden until
			// setEvaluateType picks the reason whose id is "-7".
			isUnsolved = !isUnsolved;
			isSolved = false;
			//取消勾选已解决
			mSolvedImg.setImageDrawable(mContext.getResources().getDrawable(
					Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_off", "drawable")));
			if(isUnsolved){
				//点击选中不解决
				mUnsolvedImg.setImageDrawable(mContext.getResources().getDrawable(
						Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_on", "drawable")));
				mEvaluateTypeLayout.setVisibility(View.VISIBLE);
				mDescribeLayout.setVisibility(View.GONE);
			}else{
				//点击取消勾选不解决
				mUnsolvedImg.setImageDrawable(mContext.getResources().getDrawable(
						Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_off", "drawable")));
				mEvaluateTypeLayout.setVisibility(View.GONE);
				mDescribeLayout.setVisibility(View.GONE);
			}
		}else if (v == mEvaluateTypeLayout){
			
			if (nameList.size() > 0) {
				// The popup width is read from the row when it is clicked, so it is measured after
				// layout and the drop-down matches the row's width.
				int len = mEvaluateTypeLayout.getWidth();
				Logs.i("info", "showSpinWindow len=" + len);
				mSpinerPopWindow.setWidth(len);
				mSpinerPopWindow.showAsDropDown(mEvaluateTypeLayout);
				mSpinerPopWindow.update();
			}
		}else if(v == mCloseImg){
			CloseLoading();  
			this.dismiss();
		}
    }  

	@Override
	public void onItemClick(int pos) {
		setEvaluateType(pos);
	}
	
	
	/**
	 * Out-of-range positions are ignored, so the current selection stays as it was.
	 */
	private void setEvaluateType(int pos) {
		if(pos >= 0 && pos < nameList.size()){
			String value = nameList.get(pos);
			mEvaluateType = idList.get(pos);
			mEvaluateTypeView.setText(value);
			if(mEvaluateType.equals("-7")){
				mDescribeLayout.setVisibility(View.VISIBLE);
			}else{
				mDescribeLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 解析评价类型数据并初始化类型弹框
	 */
	private void showSpinWindow(JSONObject response) {
		// Each entry of "reasonList" provides a display name ("comment") and an id
		// ("commentlevel"); any JSON error is caught and only logged.
		Logs.i("info", "service showSpinWindow");
		if(response != null){
			try {
				JSONArray questionArray = response.getJSONArray("reasonList");
				int size = questionArray.length();
				// The popup is created only when at least one reason exists, which is why the
				// click on the reason row checks that nameList is not empty.
				if(size > 0){
					for(int i = 0; i < size; i++){
						JSONObject mJsonItem = questionArray.getJSONObject(i);
						
						nameList.add(mJsonItem.getString("comment"));
						idList.add(mJsonItem.getString("commentlevel"));
					}
					mSpinerPopWindow = new Brasaria_OpService_Question_PopWindow(mContext);
					mSpinerPopWindow.refreshData(nameList, 0);
					mSpinerPopWindow.setItemListener(this);
					
					// The first reason is selected by default, so mEvaluateType already has a
					// value before the user opens the popup.
					mEvaluateTypeView.setText(nameList.get(0));
					mEvaluateType = idList.get(0);
				}
			} catch (Exception e) {
				Logs.i("info", "service showSpinWindow e =" + e);
			}
			
		}
	}
	 
	/**
	 * If neither option is ticked, a toast is shown and nothing is sent.
	 */
	private void submitReplyEvaluate() {
		if(!isSolved && !isUnsolved){
			Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, 
					"brasaria_service_evaluate_submit_msg1"), Toast.LENGTH_SHORT);
		}else{
			doSubmitReplyEvaluate();
		}
		
	}


	private void doSubmitReplyEvaluate() {
		String comment = "";
		// A solved rating always sends level "1" with an empty comment.
		String level = "1";
		if(isSolved){
			comment = "";
			level = "1";
		}else{
			// The description is Base64-encoded from the string's default-charset bytes and
			// stripped of CR and LF; for example, "ok" becomes "b2s=". It is encoded whenever
			// unsolved is ticked, even if the description row is hidden.
			String detail = new String(Base64.encodeBase64(mDescribeText.getText().toString().getBytes()));
			mEvaluateDescribe = detail.replaceAll("\r|\n", "");
			// An empty or null-like result is replaced with an empty string, so the request never
			// carries a null comment.
			if(Brasaria_Statics.IsNull(mEvaluateDescribe)){
				mEvaluateDescribe = "";
			}
			// For an unsolved rating, the level is the id of the reason chosen in the popup.
			level = mEvaluateType;
			comment = mEvaluateDescribe;
		}
		// The network helper is obtained through the static activity reference, not through this
		// dialog's context.
		Brasaria_OpService_Net.getInstance(Brasaria_OpService_Activity.mOpService_Activity).closeQuestionEvaluate(mQId, mIndex, level, comment, new Brasaria_OpServiceCallBack(){

			@Override
			public void Brasaria_Success(JSONObject str) {
				Logs.i("info", "submitQuestionEvaluate Success");
				closeQuestionDialog();
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(Brasaria_OpService_Activity.mOpService_Activity, 
						"brasaria_service_close_evaluate_msg"), Toast.LENGTH_LONG);
			}

			@Override
			public void Brasaria_Fail(JSONObject str) {
				Logs.i("info", "submitQuestionEvaluate fail");
				// A failure is handled in the same way as a success, with only the toast message
				// differing.
				closeQuestionDialog();
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(Brasaria_OpService_Activity.mOpService_Activity, 
						"brasaria_service_evaluate_submit_fail"), Toast.LENGTH_LONG);
				
			}
			
		});
		// The loading indicator is shown after the request is issued; both callbacks remove it
		// through closeQuestionDialog.
		showLoading();
	}

	/**
	 * Stops the loading indicator, dismisses this dialog, asks the entry singleton to hide the
	 * reply dialog and then reloads the web view with the URL given to the constructor.
	 */
	private void closeQuestionDialog(){
		CloseLoading();
		this.dismiss();
		Brasaria_OpService_Entry.getInstance().hideReplyDialog();
		Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
	}
	
	/**
	 * The false argument is passed to show_Loading together with the loading message resource.
	 */
	private void showLoading() {
		Brasaria_Loading.show_Loading(mContext,
				Brasaria_GetResId.GetString(mContext, "brasaria_tip_loading"), false);
	}
	private void CloseLoading() {
		Brasaria_Loading.stop_Loading();
	}

}
