/*
 * Runs the account dialog for login, registration and account binding. A non-swipeable pager holds
 * a login view, a register view, a phone binding view and an email binding view, and the two tab
 * headers switch only between login and register. Each view reports back through one of the
 * callback fields, which fill mBrasaria_UserInfo, save it, and then either move the pager to a
 * binding page or finish by reporting to Brasaria_Statics. isSwittch picks the switching-account
 * variant of every report. RegistReq and RegistReq_userinfo carry the user info from the success
 * callbacks to the later binding and back-key reports.
 */
package brasaria.android.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;
import brasaria.android.view.brasaria_ViewPage;
import brasaria.tools.android.logs.Logs;

/**
 * A Dialog that also handles clicks on the two tab headers; the pager, views and title widgets
 * exist only after onCreate, so every callback and key handler below assumes the dialog has been
 * created.
 */
public class Brasaria_Authority_Account extends Dialog implements   View.OnClickListener  {

	private static final String Log_Tag = "Authority_Login ==>";
	/**
	 * Passed as the type to the binding views and returned as the type in their callbacks, where
	 * it chooses between the registration finish path and the bind-account finish path.
	 */
	private static final int Bind_Entrance_Type_Regist = 1;
	private static final int Bind_Entrance_Type_BindAccount = 2;
	/**
	 * Pager positions match the order in which onCreate adds views to viewList: login 0, register
	 * 1, phone binding 2, email binding 3.
	 */
	private static final int ViewPage_Login_Index = 0;
	private static final int ViewPage_Regist_Index = 1;
	private static final int ViewPage_BindPhone_Index = 2;
	private static final int ViewPage_BindEmail_Index = 3;
	private static final int ViewPage_Regist_Phone = 4;
	
	private Context mContext = null;
	private Brasaria_UserInfo mBrasaria_UserInfo = null;
	/**
	 * UserName and UserPwd hold values from setUserName_Pwd only until onCreate hands them to the
	 * login view and clears them.
	 */
	private String UserName ;
	private String UserPwd ;
	private Brasaria_Authority_Login mLoginView = null;
	private Brasaria_Authority_Regist mRegistView = null;
	private Brasaria_Authority_Binding mBindingView = null;
	private Brasaria_Authority_Binding_Email mBindingEmail = null;
	private TextView mTitleLogin;
	private TextView mTitleRegist;
	private RelativeLayout mTitleLoginLay;
	private RelativeLayout mTitleRegistLay;
	private View mTitleLoginLine;
	private View mTitleRegistLine;
	private List<View> viewList;
	private brasaria_ViewPage viewPager;
	/**
	 * When true, every finish path calls the SwitchingLoginSuccess or SwitchingLoginFail variant
	 * instead of LoginSuccess or LoginFail; it is read when a callback fires, not when the dialog
	 * is built.
	 */
	private Boolean isSwittch = false ;
	/**
	 * Text of the "userInfo" object from a registration, or of the bound user from
	 * mBindingAccount_callback; reported on registration finishes and when back is pressed on a
	 * binding page.
	 */
	private String RegistReq;
	/**
	 * JSON reported when a binding view finishes with a type other than Bind_Entrance_Type_Regist.
	 */
	private JSONObject RegistReq_userinfo ;

	public Brasaria_Authority_Account(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * Closes the dialog kept by Brasaria_Authority and starts a tourist login in the login view;
	 * mLoginView is null until onCreate, so this works only after creation.
	 */
	public void Login_TouristQuick() {
		Logs.i("info", "Login_Quick ++++++++++");
		Brasaria_Authority.hideDialog();
		mLoginView.Login_TouristQuick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag+"onCreate ");
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_account_login", "layout"));
		setCanceledOnTouchOutside(false);
		// A fresh user object for each creation; the login callbacks later make the shared model
		// point at this same object.
		mBrasaria_UserInfo = new Brasaria_UserInfo();
		mLoginView = new Brasaria_Authority_Login(mContext, mLogin_callback);
		// Values set by setUserName_Pwd before the dialog is shown reach the login view here;
		// values set after onCreate are never used.
		mLoginView.setUserName_Pwd(UserName, UserPwd);
		UserName = null ;
		UserPwd = null ;
		mRegistView = new Brasaria_Authority_Regist(mContext, mRegist_callback);
		mBindingView = new Brasaria_Authority_Binding(mContext,
				mBinding_callback);
		mBindingEmail  = new Brasaria_Authority_Binding_Email(mContext, mBindingEmail_callback);
		mTitleLogin = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_title_textView", "id"));
		mTitleRegist = (TextView) findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_regist_title_textView", "id"));
		mTitleLoginLine = findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_login_title_line", "id"));
		mTitleRegistLine = findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_regist_title_line", "id"));
		mTitleLoginLay = (RelativeLayout) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_title", "id"));
		mTitleRegistLay = (RelativeLayout) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_regist_title", "id"));
		mTitleLoginLay.setOnClickListener(this);
		mTitleRegistLay.setOnClickListener(this);
		viewPager = (brasaria_ViewPage) findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_account_viewpage", "id"));
		viewList = new ArrayList<View>();// 将要分页显示的View装入数组中
		viewList.add(mLoginView);
		viewList.add(mRegistView);
		viewList.add(mBindingView);
		viewList.add(mBindingEmail); //手机绑定邮箱
		//设置viewPage不能滑动
		viewPager.setPagingEnabled(false);
		viewPager.setAdapter(new MyPagerAdapter(viewList));
		// The adapter must be set before choosing the page, and the tabs start in whatever state
		// the layout defines until a page change or click updates them.
		viewPager.setCurrentItem(ViewPage_Login_Index);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {// 页面跳转完后调用
				// Any page other than login, including both binding pages, shows the register tab
				// as selected.
				if (position == ViewPage_Login_Index)
					Title_show_login();
				else
					Title_show_Regist();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {// 页面滑动时调用
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {// 页面滑动状态改变时调用
			}
		});
	}
	
	public void setUserName_Pwd(String un, String pwd) {
		UserName = un ;
		UserPwd = pwd ;
	}
	//针对切换账号状态不同，所以针对返回态
	public void setIsSwittch(boolean isSwittch) {
		this.isSwittch = isSwittch ;
	}

	/**
	 * Marks the login tab as selected (white text, pressed background) and the register tab as
	 * unselected; Title_show_Regist does the reverse.
	 */
	private void Title_show_login() {
		mTitleLogin.setTextColor(mContext.getResources().getColor(Brasaria_GetResId.GetId(mContext, "brasaria_color_white","color")));
		mTitleRegist.setTextColor(mContext.getResources().getColor(Brasaria_GetResId.GetId(mContext, "brasaria_login_titleline_grey","color")));
		mTitleLoginLine.setBackgroundColor(mContext.getResources().getColor(Brasaria_GetResId.GetId(mContext,"brasaria_login_button_bg", "color")));
		mTitleRegistLine.setBackgroundColor(mContext.getResources().getColor(Brasaria_GetResId.GetId(mContext,"brasaria_login_button_bg_quick", "color")));
		mTitleLoginLay.setBackgroundResource(Brasaria_GetResId.GetId(mContext, "brasaria_login_title_bg_press","drawable"));
		mTitleRegistLay.setBackgroundResource(Brasaria_GetResId.GetId(mContext, "brasaria_login_title_bg_normal", "drawable"));
	}

	private void Title_show_Regist() {
		mTitleLogin.setTextColor(mContext.getResources().getColor(Brasaria_GetResId.GetId(mContext, "brasaria_login_titleline_grey","color")));
		mTitleRegist.setTextColor(mContext.getResources().getColor(Brasaria_GetResId.GetId(mContext, "brasaria_color_white","color")));
		mTitleLoginLine.setBackgroundColor(mContext.getResources().getColor(Brasaria_GetResId.GetId(mContext,"brasaria_login_button_bg_quick", "color")));
		mTitleRegistLine.setBackgroundColor(mContext.getResources().getColor(Brasaria_GetResId.GetId(mContext,"brasaria_color_white", "color")));
		mTitleLoginLay.setBackgroundResource(Brasaria_GetResId.GetId(mContext,"brasaria_login_title_bg_normal", "drawable"));
		mTitleRegistLay.setBackgroundResource(Brasaria_GetResId.GetId(mContext,"brasaria_login_title_bg_press", "drawable"));
	}

	@Override
	public void onClick(View v) {
		// Tabs only move between login and register; while a binding page is showing, both clicks
		// are ignored, so the user cannot leave binding this way.
		if (v == mTitleLoginLay) {
			if (viewPager.getCurrentItem() == ViewPage_Regist_Index || viewPager.getCurrentItem() == ViewPage_Regist_Phone) { 
				Title_show_login();
				viewPager.setCurrentItem(ViewPage_Login_Index);
			}
		} else if (v == mTitleRegistLay) {
			if(viewPager.getCurrentItem() == ViewPage_Login_Index){
				Title_show_Regist();
				viewPager.setCurrentItem(ViewPage_Regist_Index);
			}
		}
	}

	private Brasaria_Authority_Regist.Regist_callback mRegist_callback = new Brasaria_Authority_Regist.Regist_callback() {
		@Override
		public void Regist_Success(final String token, final JSONObject userinfo, boolean isRemember, String pwd) {
			Brasaria_Toast.makeText(
					mContext,
					mContext.getString(Brasaria_GetResId.GetId(mContext,
							"brasaria_net_Regist_success", "string")),
					Toast.LENGTH_SHORT);
			try {
				// If "userInfo" is missing, the exception is only printed and RegistReq keeps its
				// earlier value.
				RegistReq = userinfo.getJSONObject("userInfo").toString() ;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Clearing before parsing stops fields from a previous account from surviving into
			// this one.
			mBrasaria_UserInfo.cleanUserInfo();
			mBrasaria_UserInfo.praseToBaseInfo(userinfo);
			mBrasaria_UserInfo.setUserPwd(pwd); 
			// The password also goes into the shared model's current user object, which may not be
			// mBrasaria_UserInfo.
			Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(pwd) ;
			if(isRemember)
				mBrasaria_UserInfo.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_AUTOM);
			else
				mBrasaria_UserInfo.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_MANUAL);
			// A binding mode of exactly "1" selects email binding; a null mode or any other value
			// selects phone binding.
			if(!Brasaria_Statics.IsNull(Brasaria_Statics.Brasaria_Authority_BindingMode) && Brasaria_Statics.Brasaria_Authority_BindingMode.equals("1")){
				// The email view receives only the entry type, while the phone view below also
				// receives the user object.
				mBindingEmail.setType(Bind_Entrance_Type_Regist);
				viewPager.setCurrentItem(ViewPage_BindEmail_Index);
			}else{
				mBindingView.setUserinfo(mBrasaria_UserInfo,
						Bind_Entrance_Type_Regist);
				viewPager.setCurrentItem(ViewPage_BindPhone_Index);
			}
		}
	};
	private Brasaria_Authority_Regist_phone.Regist_Phone_callback mRegist_Phone_callback = new Brasaria_Authority_Regist_phone.Regist_Phone_callback() {

		@Override
		public void Regist_Success(String token, JSONObject userinfo,
				boolean isRemember, String pwd) {
			Brasaria_Toast.makeText(
					mContext,
					mContext.getString(Brasaria_GetResId.GetId(mContext,
							"brasaria_net_Regist_success", "string")),
					Toast.LENGTH_SHORT);
			try {
				RegistReq = userinfo.getJSONObject("userInfo").toString() ;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mBrasaria_UserInfo.cleanUserInfo();
			mBrasaria_UserInfo.praseToBaseInfo(userinfo);
			mBrasaria_UserInfo.setUserPwd(pwd); 
			Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(pwd) ;
			if(isRemember)
				mBrasaria_UserInfo.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_AUTOM);
			else
				mBrasaria_UserInfo.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_MANUAL);
			// Unlike mRegist_callback, phone registration finishes at once with no binding page:
			// it hides the dialog, saves the user and reports success.
			Brasaria_Authority.hideDialog();
			Brasaria_UserInfo.save(mContext, mBrasaria_UserInfo);
			if (!isSwittch) {
				Brasaria_Statics.LoginSuccess(mBrasaria_UserInfo.getUserToken(),
						RegistReq);
			} else {
				Brasaria_Statics.SwitchingLoginSuccess(
						mBrasaria_UserInfo.getUserToken(), RegistReq);
			}
		}
	};
	private Brasaria_Authority_Login.Login_callback mLogin_callback = new Brasaria_Authority_Login.Login_callback() {
		@Override
		public void Login_Success(int act, String token, JSONObject userinfo,
				boolean isRemember, String pwd) {
			// info stays null if "userInfo" is missing, because the exception is only printed.
			JSONObject info = null ;
				try {
					info = userinfo.getJSONObject("userInfo");
					// Kept so that a bind-account finish can report the original user info unless
					// mBindingAccount_callback replaces it.
					RegistReq_userinfo = userinfo.getJSONObject("userInfo");
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			// act 0 is a normal account login and act 10 a tourist login; any other act value does
			// nothing here.
			if (act == 0) {
				Brasaria_Toast.makeText(
						mContext,
						mContext.getString(Brasaria_GetResId.GetId(mContext,
								"brasaria_net_login_success", "string")),
						Toast.LENGTH_SHORT);
				// Closes the dialog before saving and reporting, so the float frame appears
				// without it.
				Brasaria_Authority.hideDialog();
				mBrasaria_UserInfo.cleanUserInfo();
				mBrasaria_UserInfo.praseToBaseInfo(userinfo);
				mBrasaria_UserInfo.setUserPwd(pwd);
				Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(pwd) ;
				if(isRemember)
					mBrasaria_UserInfo.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_AUTOM);
				else
					mBrasaria_UserInfo.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_MANUAL);
				
				// The shared model now refers to this dialog's user object. Later edits to
				// mBrasaria_UserInfo are therefore seen there too.
				Brasaria_Entry_Model.getInstance().userInfo = mBrasaria_UserInfo;
				Brasaria_UserInfo.save(mContext, mBrasaria_UserInfo);
				// The float frame shows the logged-in user name, read back from the shared model
				// that now holds mBrasaria_UserInfo.
				Brasaria_Authority_FloatFrame.getInstance().Show(Brasaria_Entry_Model.mActivity,Brasaria_Entry_Model.getInstance().userInfo.getUserName()) ;
				if (!isSwittch) {
					Brasaria_Statics.LoginSuccess(token,info.toString());
				} else {
					Brasaria_Statics.SwitchingLoginSuccess(token, info.toString());
				}
			} else if (act == 10) {
				// Stays 0 if the "id" lookup throws, which sends the tourist down the direct
				// finish branch.
				int LoginNum = 0 ;
				try {
					LoginNum = Brasaria_Account_QuickLogin_Data.getLogin_num(info.getString("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mBrasaria_UserInfo.cleanUserInfo();
				mBrasaria_UserInfo.praseToBaseInfo(userinfo);
				// The tourist type is set after parsing, so it overrides any type read from
				// userinfo.
				mBrasaria_UserInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Tourist);
				mBrasaria_UserInfo.setUserPwd("123456");
				if(isRemember)
					mBrasaria_UserInfo.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_AUTOM);
				else
					mBrasaria_UserInfo.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_MANUAL);

				// As with act 0, the shared model now points at this dialog's user object.
				Brasaria_Entry_Model.getInstance().userInfo = mBrasaria_UserInfo;
				Brasaria_UserInfo.save(mContext, mBrasaria_UserInfo);
				// For example, a count of 2 opens the bind-account dialog on top while this dialog
				// stays, and a count of 0 or 1 finishes the login at once with the tourist tip.
				if(LoginNum >1){
				Brasaria_Authority_Binding_Account mBinding_Account = new Brasaria_Authority_Binding_Account(mContext,mBindingAccount_callback,Brasaria_GetResId.GetId(mContext, "brasaria_LoginDialog", "style")) ;
				Logs.i("info11", " userinfo ==========\u3000" + userinfo.toString());
				// That dialog reports through mBindingAccount_callback, which returns this dialog
				// to a binding page.
				mBinding_Account.setUserInfo(token, userinfo);
				mBinding_Account.show();
				}else{
					Brasaria_Authority.hideDialog();
					Brasaria_Authority_FloatFrame.getInstance().Show(Brasaria_Entry_Model.mActivity,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_loginsuccess_tip_tourist"));
					if (!isSwittch) {
						Brasaria_Statics.LoginSuccess(token, info.toString());
					} else {
						Brasaria_Statics.SwitchingLoginSuccess(token,info.toString());
					}
				}
			}
		}
	};
	
	private Brasaria_Authority_Binding_Account.BindingAccount_callback mBindingAccount_callback = new Brasaria_Authority_Binding_Account.BindingAccount_callback(){

		@Override
		public void callback(JSONObject userinfo) {
			Logs.i("info", "mBindingAccount_callback ex1111  userinfo  == " + userinfo.toString());
			// This replaces the "userInfo" saved at login. The binding callbacks report this
			// object when the type is not 1, and back on a binding page reports RegistReq.
			RegistReq_userinfo = userinfo ;
			RegistReq = userinfo.toString();
			// Same mode test as in mRegist_callback: "1" leads to email binding and anything else
			// to phone binding.
			if(!Brasaria_Statics.IsNull(Brasaria_Statics.Brasaria_Authority_BindingMode) && Brasaria_Statics.Brasaria_Authority_BindingMode.equals("1")){
				Logs.i("info", "mBindingAccount_callback   绑定邮箱 ");
				mBindingEmail.setType(Bind_Entrance_Type_BindAccount);
				viewPager.setCurrentItem(ViewPage_BindEmail_Index);
				// show() displays this dialog again on the chosen binding page.
				show();
			}else{
				Logs.i("info", "mBindingAccount_callback   绑定手机号 viewPager = " + String.valueOf(viewPager));
				mBindingView.setUserinfo(mBrasaria_UserInfo,
						Bind_Entrance_Type_BindAccount);
				// The phone view gets mBrasaria_UserInfo, which the tourist branch already filled
				// and saved.
				viewPager.setCurrentItem(ViewPage_BindPhone_Index);
				show();
			}
		}
		
	};
	
	private Brasaria_Authority_Binding.Binding_callback mBinding_callback = new Brasaria_Authority_Binding.Binding_callback() {

		@Override
		public void callback(int act, int type) {
			// Registration entry: act 1 and act 3 both save the user and report success with
			// RegistReq; any other act only dismisses the dialog and reports nothing.
			if(type == Bind_Entrance_Type_Regist){
				dismiss();
				if (act == 1) {
					Brasaria_Authority.hideDialog();
					Brasaria_UserInfo.save(mContext, mBrasaria_UserInfo);
					if (!isSwittch) {
						Brasaria_Statics.LoginSuccess(
								mBrasaria_UserInfo.getUserToken(), RegistReq);
					} else {
						Brasaria_Statics.SwitchingLoginSuccess(
								mBrasaria_UserInfo.getUserToken(), RegistReq);
					}
				}else if(act ==3){  //继续登录
					Brasaria_Authority.hideDialog();
					Brasaria_UserInfo.save(mContext, mBrasaria_UserInfo);
					if (!isSwittch) {
						Brasaria_Statics.LoginSuccess(
								mBrasaria_UserInfo.getUserToken(), RegistReq);
					} else {
						Brasaria_Statics.SwitchingLoginSuccess(
								mBrasaria_UserInfo.getUserToken(), RegistReq);
					}
				}
			}else{
				// Bind-account entry: the token and user name come from the shared model, and the
				// reported JSON is RegistReq_userinfo.
				dismiss();
				Brasaria_Authority.hideDialog();
				Brasaria_Authority_FloatFrame.getInstance().Show(Brasaria_Entry_Model.mActivity,Brasaria_Entry_Model.getInstance().userInfo.getUserName()) ;
				if (!isSwittch) {
					Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(),RegistReq_userinfo.toString());
				} else {
					Brasaria_Statics.SwitchingLoginSuccess(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(),RegistReq_userinfo.toString());
				}
			}
			
		}

	};
	private Brasaria_Authority_Binding_Email.BindingEmail_callback mBindingEmail_callback = new Brasaria_Authority_Binding_Email.BindingEmail_callback(){

		@Override
		public void callback(int act, int type) {
			// Mirrors mBinding_callback, so both binding pages finish in the same way for the same
			// act and type.
			if(type == Bind_Entrance_Type_Regist){
				dismiss();
				if (act == 1) {
					Brasaria_Authority.hideDialog();
					Brasaria_UserInfo.save(mContext, mBrasaria_UserInfo);
					if (!isSwittch) {
						Brasaria_Statics.LoginSuccess(
								mBrasaria_UserInfo.getUserToken(), RegistReq);
					} else {
						Brasaria_Statics.SwitchingLoginSuccess(
								mBrasaria_UserInfo.getUserToken(), RegistReq);
					}
				}else if(act ==3){
					Brasaria_Authority.hideDialog();
					Brasaria_UserInfo.save(mContext, mBrasaria_UserInfo);
					if (!isSwittch) {
						Brasaria_Statics.LoginSuccess(
								mBrasaria_UserInfo.getUserToken(), RegistReq);
					} else {
						Brasaria_Statics.SwitchingLoginSuccess(
								mBrasaria_UserInfo.getUserToken(), RegistReq);
					}
				}
			} else{
				dismiss();
				Brasaria_Authority.hideDialog();
				Brasaria_Authority_FloatFrame.getInstance().Show(Brasaria_Entry_Model.mActivity,Brasaria_Entry_Model.getInstance().userInfo.getUserName()) ;
				if (!isSwittch) {
					Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(),RegistReq_userinfo.toString());
				} else {
					Brasaria_Statics.SwitchingLoginSuccess(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(),RegistReq_userinfo.toString());
				}
			}
		}
		
	};


	/**
	 * Serves the fixed views in viewList as pages, with each view serving as its own page key.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是我们的页卡，这样比较方便。
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes through the outer viewList; onCreate passes that same list to this adapter,
			// so both lists match.
			container.removeView(viewList.get(position));// 删除页卡
		}

		@Override
		public Object instantiateItem(View container, int position) { // 这个方法用来实例化页卡
			((ViewPager) container).addView(mListViews.get(position), 0);// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because instantiateItem returns the view as its own key.
			return arg0 == arg1;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is acted on only when the key is released; the press is swallowed below.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Both calls are needed: hideDialog closes the dialog kept by Brasaria_Authority,
				// and dismiss closes this one.
				Brasaria_Authority.hideDialog();
				dismiss();
				// Back on the login or register page cancels the login: fail code 11 with the
				// cancel text, or a switching failure.
				if(viewPager.getCurrentItem() == ViewPage_Login_Index || viewPager.getCurrentItem() == ViewPage_Regist_Index || viewPager.getCurrentItem() == ViewPage_Regist_Phone){
					if (!isSwittch) {
						Brasaria_Statics.LoginFail(
								11,
								Brasaria_GetResId.GetString(mContext,
										"brasaria_LoginFail_Login_Cancel"));
					} else {
						Brasaria_Statics.SwitchingLoginFail();
					}
				}else if(viewPager.getCurrentItem() == ViewPage_BindPhone_Index || viewPager.getCurrentItem() == ViewPage_BindEmail_Index){
					Brasaria_UserInfo.save(mContext, mBrasaria_UserInfo);
					if (!isSwittch) {
						Brasaria_Statics.LoginSuccess(
								mBrasaria_UserInfo.getUserToken(), RegistReq);
					} else {
						Brasaria_Statics.SwitchingLoginSuccess(
								mBrasaria_UserInfo.getUserToken(), RegistReq);
					}
				}
				// hideDialog closes the login dialog it keeps; dismiss closes this one when the
				// bind account flow showed it again. The key is consumed, so super never sees it.
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
					|| event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				// Search and menu releases are consumed, so they have no effect while the dialog
				// is open.
				return true;
			}
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			// Presses and repeats of back, search and menu are consumed as well, so
			// super.dispatchKeyEvent never sees them and its own back handling never runs.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
					|| event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		}
		// All other keys, and other actions of these keys, go through normal Dialog handling.
		return super.dispatchKeyEvent(event);
	}
}
