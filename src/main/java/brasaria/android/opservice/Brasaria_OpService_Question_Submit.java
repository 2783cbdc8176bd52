/*
 * Runs a dialog where the user picks a question category, writes a description, may attach
 * screenshots shown in two slots, and gives a phone number or email before submitting. onCreate
 * binds the views, clears the image state held by the Brasaria_OpService_Update_Image singleton,
 * and reads a contactFlag meta-data value to choose the contact field. It prefills that field from
 * SharedPreferences through the inner FgManager and fills the category popup from the entry
 * singleton's service item JSON. Submitting validates the input, Base64-encodes the description
 * and posts it through Brasaria_OpService_Net; on success it uploads any images using the ids the
 * server returns. The back key, the back view, success and failure all hide the dialog through
 * Brasaria_OpService_Entry and reload the web view with the URL given at construction.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * The dialog is its own click listener for every interactive view and the popup's item listener,
 * so onClick picks its branch by comparing the clicked view against the stored fields.
 */
public class Brasaria_OpService_Question_Submit extends Dialog implements
		View.OnClickListener,Brasaria_OpService_Question_Abstract_Adapter.IOnItemSelectListener {
	private static final String Log_Tag = "Quetion_Submit ==>" ;	
	/**
	 * Used for resource lookups, toasts and the loading view; the image viewer and preferences use
	 * the static activity instead.
	 */
	private Context mContext;
	/**
	 * Parallel to categoryIdList: the same index pairs a shown category name with the id sent on
	 * submit. Both are filled once in showSpinWindow.
	 */
	private List<String> nameList = new ArrayList<String>();
	private List<String> categoryIdList = new ArrayList<String>();
	private RelativeLayout mQuestion_Type_Layout,mBackDialog;
	private TextView mQuestionTypeView,mQuestionContactView;
	private Brasaria_OpService_FgManager mFgManeger;
	private EditText mDescribeText,mPhoneText,mEmailText;
	private RelativeLayout mEmail_Layout,mPhone_Layout;
	private ImageView mUpImageIcon1,mUpImageIcon2;
	private LinearLayout mUpImageLayout1,mUpImageLayout2,mContactLayout;
	private ImageView mDelImageView1,mDelImageView2;
	private Button mUpdate_Image_btn,mSubmit_Quetion_btn;
	private LinearLayout mScreenshotLayout;
	/**
	 * mQuestionType holds the selected category id, mQuestionDescribe the Base64 description, and
	 * mQId, mChildId and mIndex come from the submit response and are passed on to the image
	 * upload.
	 */
	private String mQuestionType,mQuestionDescribe,mPhone,mEmail,mQId,mChildId,mIndex;
	/**
	 * Reloaded into the web view whenever this dialog closes.
	 */
	private String mReloadUrl ;
	private Brasaria_OpService_Question_PopWindow mSpinerPopWindow;
	/**
	 * Stays 0, phone mode, when the meta-data cannot be read.
	 */
	private int mContactFlag = 0;
	
	public Brasaria_OpService_Question_Submit(Context context, int theme,String url) {
		super(context, theme);
		mContext = context;
		mReloadUrl = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", "Quetion_Submit ==>onCreate");
		// Layouts, ids, strings and styles are resolved by name at runtime through
		// Brasaria_GetResId rather than through generated resource constants.
		setContentView(Brasaria_GetResId.GetId(mContext,"brasaria_service_question", "layout"));
		setCanceledOnTouchOutside(true);
		mBackDialog = (RelativeLayout)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_question_back", "id"));
		// Most child views are looked up inside this container; the description, phone and email
		// fields are found from the dialog root instead.
		View BaseView = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_binding_question", "id"));
		mQuestion_Type_Layout = (RelativeLayout) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_type_layout", "id"));
		mUpdate_Image_btn = (Button) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_up_screenshot_btn", "id"));
		mSubmit_Quetion_btn = (Button) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_submit_btn", "id"));
		mQuestionTypeView = (TextView)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_type_text", "id"));
		mUpImageLayout1 = (LinearLayout)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_upimage_layout1", "id"));
		mUpImageLayout2 = (LinearLayout)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_upimage_layout2", "id"));
		mScreenshotLayout = (LinearLayout)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_up_screenshot_layout", "id"));
		mUpImageIcon1 = (ImageView)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_image1_icon", "id"));
		mUpImageIcon2 = (ImageView)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_image2_icon", "id"));
		mDelImageView1 = (ImageView)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_del_image1_title", "id"));
		mDelImageView2 = (ImageView)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_del_image2_title", "id"));
		mDescribeText = (EditText)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_describe_edittext", "id"));
		
		mPhone_Layout = (RelativeLayout)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_phone_relativelayout", "id"));
		
		mEmail_Layout = (RelativeLayout)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_email_relativelayout", "id"));
		
		mContactLayout = (LinearLayout)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_contact_layout", "id"));
		
		mPhoneText = (EditText)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_phone_edittext", "id"));
		
		mEmailText = (EditText)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_email_edittext", "id"));
		
		mQuestionContactView =(TextView)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_contact_title", "id"));
		
		// Drops images left from an earlier dialog so the count starts at zero; the slot logic in
		// onClick assumes the count matches the visible slots.
		Brasaria_OpService_Update_Image.getInstance().clearImageData();
		
		mBackDialog.setOnClickListener(this);
		mQuestion_Type_Layout.setOnClickListener(this);
		mUpdate_Image_btn.setOnClickListener(this);
		mSubmit_Quetion_btn.setOnClickListener(this);
		mDelImageView1.setOnClickListener(this);
		mDelImageView2.setOnClickListener(this);
		mUpImageIcon1.setOnClickListener(this);
		mUpImageIcon2.setOnClickListener(this);
		
		// The web view stays hidden while the dialog is up and is reloaded on every exit path.
		Brasaria_OpService_Entry.getInstance().hideWebview();
		
		mFgManeger = new Brasaria_OpService_FgManager();
		
		// contactFlag meta-data: 0 = phone, 1 = email, 2 = no contact field
		try {
			// A missing key gives 0 from Bundle.getInt, and a null metaData bundle throws, which
			// the catch also turns into 0.
			mContactFlag =Brasaria_OpService_Activity.mOpService_Activity.getPackageManager().getApplicationInfo(Brasaria_OpService_Activity.mOpService_Activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("contactFlag");
		} catch (Exception e) {
			e.printStackTrace();
			mContactFlag =0;
		}
		
		// A flag other than 0, 1 or 2 matches no branch, so the contact rows keep whatever
		// visibility the layout gives them.
		if(mContactFlag == 0){
			mPhone_Layout.setVisibility(View.VISIBLE);
			mEmail_Layout.setVisibility(View.GONE);
			String phone = mFgManeger.getUserPhone();
			if(!Brasaria_Statics.IsNull(phone)){
				mPhoneText.setText(phone);
			}
		}else if(mContactFlag == 1){
			mPhone_Layout.setVisibility(View.GONE);
			mEmail_Layout.setVisibility(View.VISIBLE);
			// Relabels the contact title for email, since the layout's default title goes with the
			// phone row.
			mQuestionContactView.setText(Brasaria_GetResId.GetString(mContext, "brasaria_service_question_email"));
			String email = mFgManeger.getUserEmail();
			if(!Brasaria_Statics.IsNull(email)){
				mEmailText.setText(email);
			}
		}else if(mContactFlag == 2){
			mPhone_Layout.setVisibility(View.GONE);
			mEmail_Layout.setVisibility(View.GONE);
			mContactLayout.setVisibility(View.GONE);
		}
		
		// If the service item is null or has no usable typeList, the popup is never created and
		// nameList stays empty, so tapping the type row does nothing.
		showSpinWindow(Brasaria_OpService_Entry.getInstance().getServiceItem());
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back acts on release exactly like the back view; search and menu releases are consumed
		// with no effect.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Brasaria_OpService_Entry.getInstance().hideSubmitDialog();
				Brasaria_OpService_Update_Image.getInstance().clearImageData();
				Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
				return true;
			}else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ||
					event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		}
		
		// Down and repeat events for these three keys are swallowed, so only the release above
		// acts and the default dialog cancel never runs.
		if ((event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE)
				&& ( event.getKeyCode() == KeyEvent.KEYCODE_BACK ||
				event.getKeyCode() == KeyEvent.KEYCODE_SEARCH  
				|| event.getKeyCode() == KeyEvent.KEYCODE_MENU )) {
			return true;			
		} else {
			return super.dispatchKeyEvent(event);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBackDialog){
			Brasaria_OpService_Entry.getInstance().hideSubmitDialog();
			Brasaria_OpService_Update_Image.getInstance().clearImageData();
			Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
		}else if (v == mQuestion_Type_Layout){
			// The popup exists only when categories were loaded, and this guard keeps it from
			// being shown otherwise.
			if(nameList.size() > 0){
				// Matches the dropdown width to the type row so the list lines up under it.
				int len = mQuestion_Type_Layout.getWidth();
				Logs.i("info", "showSpinWindow len=" + len);	
				mSpinerPopWindow.setWidth(len);
				mSpinerPopWindow.showAsDropDown(mQuestion_Type_Layout);
			}
		}else if (v == mUpdate_Image_btn){
			// The singleton picks and stores the image; the callback chooses the slot from the new
			// count: count 1 fills slot 1 with image 0, count 2 fills slot 2 with image 1, and any
			// other positive count only shows the container.
			Brasaria_OpService_Update_Image.getInstance().updateGameImage(new Brasaria_OpServiceCallBack() {
				
				@Override
				public void Brasaria_Success(JSONObject str) {
					int count = Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount();
					if(count > 0){
						mScreenshotLayout.setVisibility(View.VISIBLE);
					}
					if(count == 1){
						mUpImageLayout1.setVisibility(View.VISIBLE);
						Brasaria_OpService_Update_Image.getInstance().displayLargeImage(mUpImageIcon1,0,64);
					}else if(count == 2){
						mUpImageLayout2.setVisibility(View.VISIBLE);
						Brasaria_OpService_Update_Image.getInstance().displayLargeImage(mUpImageIcon2,1,64);
					}
				}
				
				@Override
				public void Brasaria_Fail(JSONObject str) {
					// A failure with no JSON payload is silent; only a non-null payload gives the
					// toast.
					if(str!=null){
						Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_service_update_error_message"), Toast.LENGTH_SHORT);
					}
				}
			});
		}else if (v == mSubmit_Quetion_btn){
			submitQuestionQuest();
		}else if (v == mDelImageView1){
			// After removing image 0, the code shows index 0 in slot 1 again when one image is
			// left, treating the former second image as the first. Example: two images, delete the
			// first, count 1 shows the survivor in slot 1 and hides slot 2; count 0 hides
			// everything.
			Brasaria_OpService_Update_Image.getInstance().delUpdateImgName(0);
			
			int count = Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount();
			if(count == 1){
				mUpImageLayout1.setVisibility(View.VISIBLE);
				Brasaria_OpService_Update_Image.getInstance().displayLargeImage(mUpImageIcon1,0,64);
				mUpImageLayout2.setVisibility(View.GONE);
			}else{
				mUpImageLayout1.setVisibility(View.GONE);
				mUpImageLayout2.setVisibility(View.GONE);
				mScreenshotLayout.setVisibility(View.GONE);
			}
		}else if (v == mDelImageView2){
			// With one image left it sits at index 0, so that one is deleted; otherwise index 1
			// is. The screenshot container stays visible here.
			int count = Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount();
			if(count == 1){
				Brasaria_OpService_Update_Image.getInstance().delUpdateImgName(0);
			}else{
				Brasaria_OpService_Update_Image.getInstance().delUpdateImgName(1);
			}
			mUpImageLayout2.setVisibility(View.GONE);
		}else if (v == mUpImageIcon1){
			// Opens the full-size viewer on image index 0, built with the static activity and the
			// question dialog style.
			new Brasaria_OpService_Display_Large_Image(Brasaria_OpService_Activity.mOpService_Activity,
					Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity,
							"brasaria_service_question_style", "style"),
					0).show();
		}else if (v == mUpImageIcon2){
			// Chooses the viewer's index with the same count rule as the slot 2 delete above.
			int count = Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount();
			if(count == 1){
				new Brasaria_OpService_Display_Large_Image(Brasaria_OpService_Activity.mOpService_Activity,
						Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity,
								"brasaria_service_question_style", "style"),
						0).show();
			}else{
				new Brasaria_OpService_Display_Large_Image(Brasaria_OpService_Activity.mOpService_Activity,
						Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity,
								"brasaria_service_question_style", "style"),
						1).show();
			}
		}
	}
	
	@Override
	public void onItemClick(int pos) {
		// Called by the popup with the tapped row's position.
		setQuestionType(pos);
	}
	
	private void submitQuestionQuest(){
		String tempDetail = mDescribeText.getText().toString();
		// Encodes before validation, using the platform default charset for the bytes.
		String describeDetail  = new String(Base64.encodeBase64(tempDetail.getBytes()));
		// Removes any CR or LF so the encoded value is sent as one line.
		describeDetail = describeDetail.replaceAll("\r|\n", "");
		mQuestionDescribe=describeDetail;
		Logs.i("info", "Quetion_Submit ==>mQuestionDescribe =" + tempDetail.length());
		// Checks the raw text, not the encoded one: it must be non-empty by
		// Brasaria_Statics.IsNull and at least 10 characters, so a 9-character text is rejected
		// with the description toast.
		if(!Brasaria_Statics.IsNull(tempDetail) && tempDetail.length()>=10){
			if(mContactFlag==0){
				mPhone =  mPhoneText.getText().toString();
				mEmail = "";
				Logs.i("info", "Quetion_Submit ==>mPhone =" + mPhone);
				// The phone must be exactly 11 characters, numeric by Brasaria_Statics.isNumeric,
				// and start with '1'; a '1' followed by ten digits passes, while a 10-digit value
				// or a leading '2' fails.
				if (mPhone.length() != 11 || !Brasaria_Statics.isNumeric(mPhone)
						|| mPhone.charAt(0)!='1'){
					Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_tip_question_phone_formaterror"), Toast.LENGTH_SHORT);
					return;
				}
				// Saved only after it passes, so the next prefill shows the last accepted number.
				mFgManeger.setUserPhone(mPhone);
			}else if(mContactFlag==1){
				mEmail =   mEmailText.getText().toString();
				mPhone = "";
				if(Brasaria_Statics.IsNull(mEmail)){
					Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_binging_email_null"), Toast.LENGTH_SHORT);
					return;
				}  
				if(!checkEmailType(mEmail)){
					Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_service_question_email_formaterror"), Toast.LENGTH_SHORT);
					return;
				}
				Logs.i("info", "Quetion_Submit ==>mEmail =" + mEmail);
				// As with the phone, only a validated email is stored for the next prefill.
				mFgManeger.setUserEmail(mEmail);
			}else if(mContactFlag == 2){
				// No contact mode sends empty strings for both fields.
				mEmail ="";
				mPhone ="";
			}
			toSubmitQuestion();
		}else{
			Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_tip_question_describe_formaterror"), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Returns false for null or empty input and otherwise requires a full-string regex match.
	 */
	private boolean checkEmailType(String str){
		boolean tag = false;
		if(!Brasaria_Statics.IsNull(str)){
			String all = "[\\w.]+@([\\w-]+\\.){1,2}+[A-Za-z]+";
			if(str.matches(all)){
				tag = true;
			}
		}
		return tag; 
	}
	
	private void setQuestionType(int pos) {
		// Positions outside the loaded list are ignored and keep the current selection.
		if(pos >=0 && pos < nameList.size()){
			String value  = nameList.get(pos);
			mQuestionType= categoryIdList.get(pos);
			mQuestionTypeView.setText(value);
		}
	}
	
	/**
	 * Each typeList entry must have categoryName and categoryId. If an entry throws, the earlier
	 * pairs stay in the lists but the popup is not created, because that step comes after the
	 * loop.
	 */
	private void showSpinWindow(JSONObject response) {
		Logs.i("info", "service showSpinWindow");
		// 设置下拉框
		if (response != null) {
			try {
				JSONArray questionArray = response.getJSONArray("typeList");
				int size = questionArray.length();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						JSONObject mJsonItem = questionArray.getJSONObject(i);
						nameList.add(mJsonItem.getString("categoryName"));
						categoryIdList.add(mJsonItem.getString("categoryId"));
					}
					mSpinerPopWindow = new Brasaria_OpService_Question_PopWindow(mContext);
					// The popup starts with row 0 marked, which matches the default chosen just
					// below.
					mSpinerPopWindow.refreshData(nameList, 0);
					mSpinerPopWindow.setItemListener(this);

					// Preselects the first category so a submit without opening the popup still
					// sends a category id.
					mQuestionTypeView.setText(nameList.get(0));
					mQuestionType = categoryIdList.get(0);
				}
			} catch (Exception e) {
				Logs.i("info", "service showSpinWindow e =" + e);
			}
		}
	}
	
	private void toSubmitQuestion() {
		// The current image count is sent as a decimal string with the question, before any image
		// is uploaded.
		String imageNum = Integer.toString(Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount());
		Brasaria_OpService_Net.getInstance(mContext).toSubmitQuestion(mQuestionType, mQuestionDescribe,
				mPhone, mEmail,imageNum, new Brasaria_OpServiceCallBack() {

					@Override
					public void Brasaria_Success(JSONObject str) {
						Logs.i("info", "toSubmitQuestion success");
						try {
							// The response must hold qId, childId and index; if any of them is
							// missing, all three are reset to empty strings.
							mQId = str.getString("qId");
							mChildId = str.getString("childId");
							mIndex =str.getString("index");
						} catch (Exception e) {
							 mQId = "";
							 mChildId = "";
							 mIndex ="";
						}
						
						
						// Closing the dialog and reloading are posted to the UI thread through the
						// static activity.
						Brasaria_OpService_Activity.mOpService_Activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Logs.i("info", "toSubmitQuestion qid =" + mQId + " childId =" 
										+ mChildId +" index =" + mIndex);
								int count = Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount();
								// The upload is started but not awaited: the dialog closes and the
								// web view reloads at once, and the upload result is only logged.
								if(count > 0){
									Brasaria_OpService_Net.getInstance(mContext).toUpdateImage(mQId, mChildId, mIndex, new Brasaria_OpServiceCallBack() {

										@Override
										public void Brasaria_Success(JSONObject str) {
											Logs.i("info", "toSubmitQuestion postImageFile Brasaria_Success");
										}

										@Override
										public void Brasaria_Fail(JSONObject str) {
											Logs.i("info", "toSubmitQuestion postImageFile Brasaria_Fail");
											if(str!=null){
												try {
													String reset = str.getString("reset");
													if(reset!=null){
														Logs.i("info", "toSubmitQuestion postImageFile error_message =" + reset);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									});
									closeQuestionDialog();
									Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
								}else{
									closeQuestionDialog();
									Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
								}
							}
						});
						
						
						// The submit message toast is shown after the UI work is posted, whether
						// or not images are being uploaded.
						Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(Brasaria_OpService_Activity.mOpService_Activity,
								"brasaria_service_question_submit_msg"), Toast.LENGTH_LONG);
					}

					@Override
					public void Brasaria_Fail(JSONObject str) {
						Logs.i("info", "toSubmitQuestion fail");
						// Shows the server's reset text in the formatted network error message
						// when present; the dialog closes and reloads either way.
						if(str!=null){
							try {
								String reset = str.getString("reset");
								if(reset!=null){
									Brasaria_Toast.makeText(mContext, String.format(Brasaria_GetResId.GetString(Brasaria_OpService_Activity.mOpService_Activity,
											"brasaria_service_netlink_error_message"),reset), Toast.LENGTH_SHORT);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						closeQuestionDialog();
						Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
					}
				});
		// Started after the request is issued; closeQuestionDialog stops it in both callbacks.
		showLoading();
	}
	
	/**
	 * Stops the loading view, hides the dialog through the entry singleton, then clears the stored
	 * images so the next dialog starts empty.
	 */
	private void closeQuestionDialog(){
		CloseLoading();
		Brasaria_OpService_Entry.getInstance().hideSubmitDialog();
		Brasaria_OpService_Update_Image.getInstance().clearImageData();
	}
	
	private void showLoading(){
		Brasaria_Loading.show_Loading(mContext,Brasaria_GetResId.GetString(mContext, "brasaria_tip_loading"),false);
	}
	
	private void CloseLoading(){
		Brasaria_Loading.stop_Loading();
	}
	
	/**
	 * Keeps the last accepted phone and email in a private preferences file, reopened through the
	 * static activity on each call; commit writes synchronously, and an unset key reads as an
	 * empty string.
	 */
	class Brasaria_OpService_FgManager{
		static final String preFile = "BrasariaOpServicePrefs";
		String mUserPhone = "userphone";
		String mUserEmail = "useremail";
		public String getUserPhone() {
			SharedPreferences p = Brasaria_OpService_Activity.mOpService_Activity.getSharedPreferences(preFile, Context.MODE_PRIVATE);
			return p.getString(mUserPhone, "");
		}
		
		public void setUserPhone(String userPhone) {
			SharedPreferences p = Brasaria_OpService_Activity.mOpService_Activity.getSharedPreferences(preFile, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = p.edit();
			editor.putString(mUserPhone, userPhone);
			editor.commit();
		}
		
		public String getUserEmail() {
			SharedPreferences p = Brasaria_OpService_Activity.mOpService_Activity.getSharedPreferences(preFile, Context.MODE_PRIVATE);
			return p.getString(mUserEmail, "");
		}
		
		public void setUserEmail(String userEmail) {
			SharedPreferences p = Brasaria_OpService_Activity.mOpService_Activity.getSharedPreferences(preFile, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = p.edit();
			editor.putString(mUserEmail, userEmail);
			editor.commit();
		}
	}
}
