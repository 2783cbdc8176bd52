/*
 * Opens the local account database and creates its single UserInfo table on first use. Rows get an
 * autoincrement _ID; the type and login flag columns are integers and every other column is text.
 */
package brasaria.android.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.info.Brasaria_UserInfo.Columns;

/**
 * 本地账号库，表 UserInfo 的列见 Brasaria_UserInfo.Columns
 */
public class Brasaria_SQLiteOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "brasaria_user.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files; onCreate runs
	 * only when the file is new, so edits to the create statement reach only fresh databases.
	 */
	private static final int DB_VERSION = 1;

	public Brasaria_SQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + Brasaria_UserInfo.TABLE_NAME + " ("
				+ Columns._ID + " integer primary key autoincrement, "
				+ Columns.USERID + " text, "
				+ Columns.USERPWD + " text, "
				+ Columns.USERTOKEN + " text, "
				+ Columns.USERAUTOLOGIN + " text, "
				+ Columns.USERID_OTHER + " text, "
				+ Columns.USERTOKEN_OTHER + " text, "
				+ Columns.USERNAME + " text, "
				+ Columns.USERNICK + " text, "
				+ Columns.USEREMAIL + " text, "
				+ Columns.USERPHONE + " text, "
				+ Columns.USERHEADURL + " text, "
				+ Columns.USERETYPE + " integer, "
				+ Columns.USERLOGINTYPE + " text, "
				+ Columns.USERLOGINFLAG + " integer, "
				+ Columns.UPDATETIME + " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
