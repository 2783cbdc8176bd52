/*
 * Holds a user account record, filled from a login JSON response or from a row of the SQLite
 * UserInfo table opened through Brasaria_SQLiteOpenHelper. build and compactValue convert between
 * a cursor row and ContentValues. The password is DES-decrypted on read and DES-encrypted on
 * write, both with Brasaria_Statics.Brasaria_kkey. Each static database method opens its own
 * helper, runs one query or change, and closes the helper before returning. save updates rows with
 * the same user id or inserts a new one, stamping updatetime, which getUserInfoList sorts on with
 * the newest first.
 */
package brasaria.android.info;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_SQLiteOpenHelper;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_UserInfo {

	public static final String DEFAULT_SORT_ORDER = "sort asc";
	public static final String TABLE_NAME = "UserInfo";

	private JSONObject UserReturnJson;// 用户附加值，json型
	private String UserID;// 用户id
	private String UserPwd;
	/**
	 * Brasaria_4C_Jscmcc.pay reads this token and uses it only when it is exactly eight characters
	 * long.
	 */
	private String UserToken;
	/**
	 * Holds USER_LOGIN_MANUAL or USER_LOGIN_AUTOM. getUserInfoList with logined set to true
	 * returns only rows whose flag is USER_LOGIN_AUTOM.
	 */
	private int UserLoginFlag;

	private String UserAutoLogin;
	private String UserID_Other;// 其它第三方平台的用户id
	private String UserToken_Other;// 其它第三方平台的用户token，可以用于与第三方平台交互用

	private String UserName;
	private String UserNick;
	private String UserEmail;
	private String UserPhone;
	private String UserHeadUrl;
	private String UserLoginType;

	public static final int USER_TYPE_Member = 0;// 实名玩家
	public static final int USER_TYPE_Tourist = 1;// 游客
	/**
	 * Holds USER_TYPE_Member or USER_TYPE_Tourist. The member filter in getUserInfoList compares
	 * against USER_TYPE_Member.
	 */
	private int UserType;

	public static final int USER_LOGIN_MANUAL = 0;// 手动登陆
	public static final int USER_LOGIN_AUTOM = 1;// 自动登陆

	public void setUserloginType(String UserLoginType) {
		this.UserLoginType = UserLoginType;
	}

	public String getUserLoginType() {
		return UserLoginType;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getUserPwd() {
		return UserPwd;
	}

	public void setUserPwd(String pwd) {
		UserPwd = pwd;
	}

	public String getUserToken() {
		return UserToken;
	}

	public void setUserToken(String userToken) {
		UserToken = userToken;
	}

	public String getUserAutoLogin() {
		return UserAutoLogin;
	}

	public void setUserAutoLogin(String userAutoLogin) {
		UserAutoLogin = userAutoLogin;
	}

	public String getUserID_Other() {
		return UserID_Other;
	}

	public void setUserID_Other(String userID_Other) {
		UserID_Other = userID_Other;
	}

	public String getUserToken_Other() {
		return UserToken_Other;
	}

	public void setUserToken_Other(String userToken_Other) {
		UserToken_Other = userToken_Other;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserNick() {
		return UserNick;
	}

	public void setUserNick(String userNick) {
		UserNick = userNick;
	}

	public String getUserEmail() {
		return UserEmail;
	}

	public void setUserEmail(String userEmail) {
		UserEmail = userEmail;
	}

	public String getUserPhone() {
		return UserPhone;
	}

	public void setUserPhone(String userPhone) {
		UserPhone = userPhone;
	}

	public String getUserHeadUrl() {
		return UserHeadUrl;
	}

	public void setUserHeadUrl(String userHeadUrl) {
		UserHeadUrl = userHeadUrl;
	}

	public int getUserType() {
		return UserType;
	}

	public void setUserType(int userType) {
		this.UserType = userType;
	}

	public int getUserLoginFlag() {
		return UserLoginFlag;
	}

	public void setUserLoginFlag(int userLoginFlag) {
		this.UserLoginFlag = userLoginFlag;
	}

	/**
	 * Returns the held object itself, so a caller's changes affect this record. compactValue has
	 * no column for it, so a record rebuilt by build has it unset.
	 */
	public JSONObject getUserReturnJson() {
		return UserReturnJson;
	}

	public void setUserReturnJson(JSONObject json) {
		this.UserReturnJson = json;
	}

	/**
	 * 将服务器返回的解析的Json信息帖入此类
	 * 
	 * @param response  服务器返回的Json信息
	 */
	public void praseToBaseInfo(JSONObject response) {
		// A missing key stops parsing at that point, and the exception is only logged. Fields set
		// before the missing key keep their new values, and later fields keep their old ones. If
		// userInfo itself is missing, nothing is changed. The expected shape is top-level tokenId
		// and loginType plus a userInfo object with id, userName and an optional returnJson.
		try {
			JSONObject userinfo = response.getJSONObject("userInfo");
			setUserToken(response.getString("tokenId"));
			setUserloginType(response.getString("loginType"));
			setUserID(userinfo.getString("id"));
			setUserName(userinfo.getString("userName"));
			if (userinfo.has("returnJson")) {
				setUserReturnJson(userinfo.getJSONObject("returnJson"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logs.i("info", "praseToBaseInfo is error, e == " + e);
		}
	}

	public static Brasaria_UserInfo build(Cursor cursor) {
		// getColumnIndex returns -1 for a column the cursor lacks. The cursor must therefore come
		// from a query that selects all of these columns, as the select * queries in this class
		// do.
		int idxuserid = cursor.getColumnIndex(Columns.USERID);
		int idxuserpwd = cursor.getColumnIndex(Columns.USERPWD);
		int idxusertoken = cursor.getColumnIndex(Columns.USERTOKEN);
		int idxuserautologin = cursor.getColumnIndex(Columns.USERAUTOLOGIN);
		int idxuserid_other = cursor.getColumnIndex(Columns.USERID_OTHER);
		int idxusertoken_other = cursor.getColumnIndex(Columns.USERTOKEN_OTHER);
		int idxusername = cursor.getColumnIndex(Columns.USERNAME);
		int idxusernick = cursor.getColumnIndex(Columns.USERNICK);
		int idxuseremail = cursor.getColumnIndex(Columns.USEREMAIL);
		int idxuserphone = cursor.getColumnIndex(Columns.USERPHONE);
		int idxuserheadurl = cursor.getColumnIndex(Columns.USERHEADURL);
		int idxusertype = cursor.getColumnIndex(Columns.USERETYPE);
		int idxuserlogintype = cursor.getColumnIndex(Columns.USERLOGINTYPE);
		int idxuserloginflag = cursor.getColumnIndex(Columns.USERLOGINFLAG);
		// Only the row the cursor is currently on is read; the caller positions and advances the
		// cursor.
		Brasaria_UserInfo userinfo = new Brasaria_UserInfo();
		userinfo.setUserID(cursor.getString(idxuserid));
		Logs.i("info", " Brasaria_Userinfo  build");
		// compactValue stores the password DES-encrypted with this same key, so this reverses that
		// step.
		userinfo.setUserPwd(DK_CreateSecret.DecryptByDESFromStringKey(
				cursor.getString(idxuserpwd), Brasaria_Statics.Brasaria_kkey));
		userinfo.setUserToken(cursor.getString(idxusertoken));
		userinfo.setUserAutoLogin(cursor.getString(idxuserautologin));
		userinfo.setUserID_Other(cursor.getString(idxuserid_other));
		userinfo.setUserToken_Other(cursor.getString(idxusertoken_other));
		userinfo.setUserName(cursor.getString(idxusername));
		userinfo.setUserNick(cursor.getString(idxusernick));
		userinfo.setUserEmail(cursor.getString(idxuseremail));
		userinfo.setUserPhone(cursor.getString(idxuserphone));
		userinfo.setUserHeadUrl(cursor.getString(idxuserheadurl));
		// Type and login flag are read with getInt, matching the int values compactValue writes.
		userinfo.setUserType(cursor.getInt(idxusertype));
		userinfo.setUserloginType(cursor.getString(idxuserlogintype));
		userinfo.setUserLoginFlag(cursor.getInt(idxuserloginflag));

		return userinfo;
	}

	/**
	 * Maps each persisted field to its column and stamps updatetime with the current time.
	 * UserReturnJson has no column and is not stored.
	 */
	@SuppressLint("SimpleDateFormat")
	public static ContentValues compactValue(Brasaria_UserInfo userinfo) {
		ContentValues values = new ContentValues();

		values.put(Columns.USERID, userinfo.getUserID());

		Logs.i("info", " Brasaria_Userinfo  compactValue");

		// The pattern puts the year first and zero-pads every field, so sorting this text orders
		// rows by time. The three spaces between date and time are part of the stored text.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd   HH:mm:ss");
		String date = sDateFormat.format(new Date());

		values.put(Columns.USERPWD, DK_CreateSecret.EncryptByDESFromStringKey(
				userinfo.getUserPwd(), Brasaria_Statics.Brasaria_kkey));
		values.put(Columns.USERTOKEN, userinfo.getUserToken());
		values.put(Columns.USERAUTOLOGIN, userinfo.getUserAutoLogin());
		values.put(Columns.USERID_OTHER, userinfo.getUserID_Other());
		values.put(Columns.USERTOKEN_OTHER, userinfo.getUserToken_Other());
		values.put(Columns.USERNAME, userinfo.getUserName());
		values.put(Columns.USERNICK, userinfo.getUserNick());
		values.put(Columns.USEREMAIL, userinfo.getUserEmail());
		values.put(Columns.USERPHONE, userinfo.getUserPhone());
		values.put(Columns.USERHEADURL, userinfo.getUserHeadUrl());
		values.put(Columns.USERETYPE, userinfo.getUserType());
		values.put(Columns.USERLOGINTYPE, userinfo.getUserLoginType());
		values.put(Columns.USERLOGINFLAG, userinfo.getUserLoginFlag());
		// updatetime is refreshed on every save, so the account saved most recently comes first in
		// getUserInfoList.
		values.put(Columns.UPDATETIME, date);

		return values;
	}

	/**
	 * Column names for the UserInfo table. BaseColumns adds _ID and _COUNT, and the private
	 * constructor keeps the class from being instantiated.
	 */
	public class Columns implements BaseColumns {
		public static final String USERID = "userid";
		public static final String USERPWD = "userpwd";
		public static final String USERTOKEN = "usertoken";
		public static final String USERAUTOLOGIN = "userautologin";
		public static final String USERID_OTHER = "user_other";
		public static final String USERTOKEN_OTHER = "usertoken_other";
		public static final String USERNAME = "username";
		public static final String USERNICK = "usernick";
		public static final String USEREMAIL = "useremail";
		public static final String USERPHONE = "userphone";
		public static final String USERHEADURL = "userheadurl";
		public static final String USERETYPE = "usertype";
		public static final String USERLOGINTYPE = "userlogintype";
		public static final String USERLOGINFLAG = "userloginflag";
		public static final String UPDATETIME = "updatetime";

		private Columns() {
		}
	}

	/**
	 * 得到用户信息链表
	 * 
	 * @param context  调用者的Context
	 * @param logined  是否只返回已登陆的账户,true:为最后登陆账户；false:所有上次登陆的账户
	 * @param member   是否只返回实名用户,true:是；false:否
	 * @return  用户链表
	 */
	public static ArrayList<Brasaria_UserInfo> getUserInfoList(
			Context context, boolean logined, boolean member) {
		ArrayList<Brasaria_UserInfo> userList = new ArrayList<Brasaria_UserInfo>();

		Brasaria_SQLiteOpenHelper helper = new Brasaria_SQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append(TABLE_NAME);
			// With logined and member both true, the query is "select * from UserInfo where
			// userloginflag = 1 and usertype = 0 order by updatetime desc". With both false, the
			// where clause is dropped and every row is returned.
			if (logined) {
				sb.append(" where ").append(Columns.USERLOGINFLAG).append(" = ").append(USER_LOGIN_AUTOM);
				if (member) {
					sb.append(" and ").append(Columns.USERETYPE).append(" = ")
							.append(USER_TYPE_Member);
				}
			} else {
				if (member) {
					sb.append(" where ").append(Columns.USERETYPE).append(" = ")
							.append(USER_TYPE_Member);
				}
			}
			sb.append(" order by ").append(Columns.UPDATETIME)
					.append(" desc ");
			cursor = db.rawQuery(sb.toString(), null);
			if (cursor != null) {
				// On an empty result, isAfterLast is true right away, so the loop never runs and
				// an empty list is returned.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Brasaria_UserInfo userinfo = build(cursor);
					userList.add(userinfo);
					cursor.moveToNext();
				}
			}
			// helper.close in finally also closes the database the helper opened, which covers the
			// path where an exception skips this line.
			db.close();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
		return userList;
	}

	/**
	 * 保存或更新此用户信息
	 * 
	 * @param context  调用者的Context
	 * @param userinfo  要保存的用户信息
	 */
	public static void save(Context context,
			Brasaria_UserInfo userinfo) {
		Brasaria_SQLiteOpenHelper helper = new Brasaria_SQLiteOpenHelper(context);
		// A readable database is used for the update or insert too. getReadableDatabase normally
		// returns the same writable instance as getWritableDatabase.
		SQLiteDatabase db = helper.getReadableDatabase();
		StringBuffer sb = new StringBuffer();
		Cursor cursor = null;
		try {
			// String.valueOf turns a null user id into the text "null", and that text is what gets
			// matched.
			String[] whereArgs = new String[] { String.valueOf(userinfo.getUserID()) };
			sb.append("select * from ").append(TABLE_NAME)
					.append(" where ").append(Columns.USERID)
					.append(" = ?");
			cursor = db.rawQuery(sb.toString(), whereArgs);
			Logs.i("info", "  userinfo  = " + userinfo);
			// If one or more rows match, every row with this user id gets the new values;
			// otherwise a single new row is inserted.
			if ((cursor != null) && (cursor.getCount() > 0)) {
				db.update(TABLE_NAME,
						compactValue(userinfo),
						Columns.USERID + " = ?", whereArgs);
			} else {
				db.insert(TABLE_NAME, null,
						compactValue(userinfo));
			}
			db.close();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
	}

	/**
	 * 得到指定用户信息
	 * 
	 * @param context     调用者的Context
	 * @param UserName    指定用户名
	 * @return  用户信息
	 */
	public static Brasaria_UserInfo getUserInfo(Context context,
			String UserName) {
		// Stays null when no row has this user name. With several matches, only the first row the
		// query returns is used.
		Brasaria_UserInfo userinfo = null;
		Brasaria_SQLiteOpenHelper helper = new Brasaria_SQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append(TABLE_NAME)
					.append(" where ").append(Columns.USERNAME)
					.append(" = ?");
			cursor = db.rawQuery(sb.toString(), new String[] { String.valueOf(UserName) });
			if (cursor != null && cursor.moveToFirst()) {
				userinfo = build(cursor);
			}
			db.close();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
		return userinfo;
	}

	/**
	 * 删除储存的用户信息
	 * 
	 * @param context   调用者的Context
	 * @param UserName  指定的用户名，传入null 删除所有用户信息
	 */
	public static void delete(Context context, String UserName) {
		Brasaria_SQLiteOpenHelper helper = new Brasaria_SQLiteOpenHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null name deletes every row, and DeleteAll relies on this.
		if (UserName == null) {
			db.delete(TABLE_NAME, null, null);
		} else {
			db.delete(TABLE_NAME,
					Columns.USERNAME + " = ?", new String[] { UserName });
		}
		db.close();
		helper.close();
	}

	/**
	 * 删除储存的所有用户信息
	 * 
	 * @param context   调用者的Context
	 */
	public static void DeleteAll(Context context) {
		delete(context, null);
	}

	/**
	 * Resets only the in-memory record; stored rows are untouched. Strings become empty rather
	 * than null, the type reverts to member and the login flag to manual. UserReturnJson keeps its
	 * current value.
	 */
	public void cleanUserInfo() {
		UserAutoLogin = "";
		UserEmail = "";
		UserPwd = "";
		UserHeadUrl = "";
		UserID = "";
		UserID_Other = "";
		UserLoginType = "";
		UserName = "";
		UserNick = "";
		UserPhone = "";
		UserToken = "";
		UserToken_Other = "";
		UserType = USER_TYPE_Member;
		UserLoginFlag = USER_LOGIN_MANUAL;
	}

}
