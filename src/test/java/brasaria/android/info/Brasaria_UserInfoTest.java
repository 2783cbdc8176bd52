/*
 * Saves two accounts into Brasaria_UserInfo's SQLite store and checks list order and filters, the
 * update of a row by id, the stored form of the password, deletion by name and deletion of every
 * row.
 */
package brasaria.android.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brasaria.android.account.Brasaria_SQLiteOpenHelper;

@RunWith(RobolectricTestRunner.class)
public class Brasaria_UserInfoTest {

	private static Brasaria_UserInfo user(String id, String name, String pwd, int type, int flag) {
		Brasaria_UserInfo u = new Brasaria_UserInfo();
		u.setUserID(id);
		u.setUserName(name);
		u.setUserPwd(pwd);
		// The token is derived from the id, so each test user gets a distinct one.
		u.setUserToken("tok" + id);
		u.setUserType(type);
		u.setUserLoginFlag(flag);
		return u;
	}

	@Test
	public void storesListsAndDeletesAccounts() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Brasaria_UserInfo.save(context, user("1", "member1", "secret1", Brasaria_UserInfo.USER_TYPE_Member, 0));
		Thread.sleep(1100); // updatetime has one-second steps
		Brasaria_UserInfo.save(context, user("2", "tourist2", "123456", Brasaria_UserInfo.USER_TYPE_Tourist, 1));

		// Lists come newest first: tourist2, saved more than a second later, comes before member1.
		List<Brasaria_UserInfo> all = Brasaria_UserInfo.getUserInfoList(context, false, false);
		assertEquals(2, all.size());
		assertEquals("tourist2", all.get(0).getUserName());
		assertEquals("member1", all.get(1).getUserName());
		assertEquals("secret1", all.get(1).getUserPwd());
		assertEquals(1, all.get(0).getUserType());

		// The first flag keeps only accounts with the login flag set (tourist2, flag 1), and the
		// second keeps only members (member1, type 0); both together match neither account here.
		List<Brasaria_UserInfo> logined = Brasaria_UserInfo.getUserInfoList(context, true, false);
		assertEquals(1, logined.size());
		assertEquals("2", logined.get(0).getUserID());
		assertEquals(0, Brasaria_UserInfo.getUserInfoList(context, true, true).size());
		List<Brasaria_UserInfo> members = Brasaria_UserInfo.getUserInfoList(context, false, true);
		assertEquals(1, members.size());
		assertEquals("member1", members.get(0).getUserName());

		// saving the same id again updates the row
		Brasaria_UserInfo again = user("1", "member1", "secret9", 0, 1);
		// Saving id 1 again replaces its row, so the count stays 2 and the lookup by name gives
		// the new password.
		Brasaria_UserInfo.save(context, again);
		assertEquals(2, Brasaria_UserInfo.getUserInfoList(context, false, false).size());
		assertEquals("secret9", Brasaria_UserInfo.getUserInfo(context, "member1").getUserPwd());

		// Reading the column directly shows that the password is stored as lowercase hex rather
		// than as given, while getUserInfo still returns it in plain text.
		SQLiteDatabase db = new Brasaria_SQLiteOpenHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery("select userpwd from UserInfo where userid = ?", new String[] { "1" });
		c.moveToFirst();
		String stored = c.getString(0);
		c.close();
		db.close();
		assertNotEquals("secret9", stored);
		assertEquals(true, stored.matches("[0-9a-f]+"));

		// Deleting by name removes only that row.
		Brasaria_UserInfo.delete(context, "member1");
		assertNull(Brasaria_UserInfo.getUserInfo(context, "member1"));
		assertEquals(1, Brasaria_UserInfo.getUserInfoList(context, false, false).size());
		Brasaria_UserInfo.DeleteAll(context);
		assertEquals(0, Brasaria_UserInfo.getUserInfoList(context, false, false).size());
	}
}
