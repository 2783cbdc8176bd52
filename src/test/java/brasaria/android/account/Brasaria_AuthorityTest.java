/*
 * Drives Brasaria_Authority's login, registration, binding, tourist, switch, logout and web pages
 * through the dialogs it shows, with the Brasaria_Server from Brasaria_TestCase answering
 * requests. Each test starts the game fresh and acts on dialog views by id through the helpers at
 * the end. Results are checked three ways: the latest toast, the dialog state, and the game's
 * report lines, read through waitForReport. Accounts are made either with register, as another
 * device would, or through the dialog. The accounts stored in Brasaria_UserInfo steer which path
 * Login takes.
 */
package brasaria.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.elvalia.GameActivity;

import java.io.InputStream;
import java.net.URI;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brasaria.Brasaria_TestCase;
import brasaria.android.R;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.server.Brasaria_Server;

public class Brasaria_AuthorityTest extends Brasaria_TestCase {
	private GameActivity game;
	/** reports already read by waitForReport */
	private int seen;

	@Before
	public void startTheGame() throws Exception {
		// Brasaria_Authority keeps these dialogs in static fields, which outlive a single test in
		// the same JVM, so they are reset before each test starts.
		clear(Brasaria_Authority.class, "mLogin_Dialog");
		clear(Brasaria_Authority.class, "mLogin_Dialog_ex");
		restart();
	}

	private void restart() throws Exception {
		game = startGame("46000");
		// Set to 1 because the first report line is the start-up "InitSuccess"; waitForReport only
		// accepts a line beyond the first seen ones.
		seen = 1;
	}

	@Test
	public void loginWithNameAndPassword() throws Exception {
		JSONObject registered = register("login_user", "secret1");
		Brasaria_Authority.Login(game);
		Dialog dialog = latestDialog();
		assertEquals(Brasaria_Authority_Account.class, dialog.getClass());
		assertEquals(0, pager(dialog).getCurrentItem());
		View login = page(dialog, Brasaria_Authority_Login.class);
		// With both fields empty the click is refused with the account-error toast, which toast()
		// reads at once; the wrong password below is answered through the server, so that case
		// uses waitForToast.
		click(login, R.id.brasaria_login_btn);
		assertEquals(text(R.string.brasaria_tip_regist_account_error), toast());

		type(login, R.id.brasaria_login_editText, "login_user");
		type(login, R.id.brasaria_login_pwd_editText, "wrong1");
		click(login, R.id.brasaria_login_btn);
		waitForToast(Brasaria_Statics.GetToast_Ucenter(game, 21003));
		assertEquals(text(R.string.brasaria_ucenter_error_21003), toast());

		type(login, R.id.brasaria_login_pwd_editText, "secret1");
		click(login, R.id.brasaria_login_btn);
		JSONObject info = waitForReport("LoginSuccess");
		assertEquals(registered.getJSONObject("userInfo").toString(), info.toString());
		assertFalse(dialog.isShowing());
		// The arguments true, true keep only logged-in member accounts (see
		// Brasaria_UserInfoTest), and the one stored here gives its password back in plain text.
		Brasaria_UserInfo saved = Brasaria_UserInfo.getUserInfoList(game, true, true).get(0);
		assertEquals("login_user", saved.getUserName());
		assertEquals("secret1", saved.getUserPwd());
		assertEquals("login_user", toast());
	}

	@Test
	public void quickLoginWithRememberedAccount() throws Exception {
		// remember stores the account with the automatic-login flag, so Login logs in without
		// opening a dialog, as the null latest dialog shows.
		remember(register("quick_user", "secret1"));
		Brasaria_Authority.Login(game);
		assertEquals("quick_user", waitForReport("LoginSuccess").getString("userName"));
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals("quick_user", Brasaria_Entry_Model.getInstance().userInfo.getUserName());
	}

	@Test
	public void registerLeadsToBindingThenLogsIn() throws Exception {
		registerInDialog("new_user1");
		Dialog dialog = latestDialog();
		waitForPage(dialog, 2);
		View bind = page(dialog, Brasaria_Authority_Binding.class);
		// Ten digits are refused with the phone-error toast and the page stays; eleven digits bind
		// and log in.
		type(bind, R.id.brasaria_binding_editText, "1380013800");
		click(bind, R.id.brasaria_binding_btn);
		assertEquals(text(R.string.brasaria_tip_phone_error), toast());
		type(bind, R.id.brasaria_binding_editText, "13800138000");
		click(bind, R.id.brasaria_binding_btn);
		assertEquals("new_user1", waitForReport("LoginSuccess").getString("userName"));
		assertEquals("13800138000", server.account.find("new_user1").getString("phone"));
		assertEquals("secret1", Brasaria_UserInfo.getUserInfo(game, "new_user1").getUserPwd());

		// Changed before restart, as in loginTypeNotZeroOpensLoginEx, so the fresh start begins
		// with the server in this mode; binding then opens page 3, the email page, instead of page
		// 2.
		server.bindingMode = "1";
		restart();
		// Removes new_user1, stored by the first half, so Login opens the dialog again instead of
		// picking that account.
		Brasaria_UserInfo.DeleteAll(game);
		registerInDialog("new_user2");
		dialog = latestDialog();
		waitForPage(dialog, 3);
		bind = page(dialog, Brasaria_Authority_Binding_Email.class);
		type(bind, R.id.brasaria_binding_editText, "new_user2@example.com");
		click(bind, R.id.brasaria_binding_btn);
		assertEquals("new_user2", waitForReport("LoginSuccess").getString("userName"));
		assertEquals("new_user2@example.com", server.account.find("new_user2").getString("email"));
	}

	@Test
	public void touristLoginsThenUpgradesTheAccount() throws Exception {
		Brasaria_Authority.Login_TouristQuick(game);
		String id = waitForReport("LoginSuccess").getString("id");
		assertEquals(text(R.string.brasaria_loginsuccess_tip_tourist), toast());
		// Type 1 is what the quick tourist login stores; the upgraded account below is stored with
		// type 0 and keeps the tourist's id.
		assertEquals(1, Brasaria_UserInfo.getUserInfoList(game, true, false).get(0).getUserType());

		// A second login of the same tourist opens the bind-account dialog; registering there
		// leads to the account dialog on page 2, whose continue button finishes the login.
		Dialog dialog = upgrade(secondTouristLogin(), "upgraded_1");
		assertEquals(2, pager(dialog).getCurrentItem());
		click(page(dialog, Brasaria_Authority_Binding.class), R.id.brasaria_binding_continue_btn);
		JSONObject info = waitForReport("LoginSuccess");
		assertEquals("upgraded_1", info.getString("userName"));
		assertEquals(id, info.getString("id"));
		assertFalse(server.account.find("upgraded_1").getBoolean("tourist"));
		Brasaria_UserInfo saved = Brasaria_UserInfo.getUserInfo(game, "upgraded_1");
		assertEquals(0, saved.getUserType());
		assertEquals(id, saved.getUserID());

		// another tourist upgrades, then leaves the binding page with back
		Brasaria_Authority.Login_TouristQuick(game);
		waitForReport("LoginSuccess");
		dialog = upgrade(secondTouristLogin(), "upgraded_2");
		back(dialog);
		assertEquals("upgraded_2", waitForReport("LoginSuccess").getString("userName"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backOnTheLoginPageCancels() throws Exception {
		Brasaria_Authority.Login(game);
		Dialog dialog = latestDialog();
		back(dialog);
		// Cancelling reports code 11 with the cancel text, and reportsAfterInit shows nothing else
		// was reported after start-up.
		assertEquals("LoginFail 11 " + text(R.string.brasaria_LoginFail_Login_Cancel) + "\n", reportsAfterInit());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void switchAccountReportsSwitching() throws Exception {
		register("switch_user", "secret1");
		Brasaria_Authority.SwitchAccount(game);
		View login = page(latestDialog(), Brasaria_Authority_Login.class);
		type(login, R.id.brasaria_login_editText, "switch_user");
		type(login, R.id.brasaria_login_pwd_editText, "secret1");
		click(login, R.id.brasaria_login_btn);
		assertEquals("switch_user", waitForReport("SwitchingLoginSuccess").getString("userName"));

		Brasaria_Authority.SwitchAccount(game);
		back(latestDialog());
		// endsWith is used because the earlier SwitchingLoginSuccess line is still in the reports.
		assertTrue(reportsAfterInit().endsWith("SwitchingLoginFail\n"));
	}

	@Test
	public void logoutClearsTheLoginFlag() throws Exception {
		remember(register("logout_user", "secret1"));
		Brasaria_Authority.Login(game);
		waitForReport("LoginSuccess");
		Brasaria_Authority.logout();
		assertTrue(reportsAfterInit().endsWith("LogoutSuccess\n"));
		// Logout keeps the stored account but sets its login flag to 0, so the next Login takes
		// the manual path with the name filled in.
		assertEquals(0, Brasaria_UserInfo.getUserInfo(game, "logout_user").getUserLoginFlag());
		// the next login asks again, with the name filled in
		Brasaria_Authority.Login(game);
		assertEquals("logout_user", text(page(latestDialog(), Brasaria_Authority_Login.class), R.id.brasaria_login_editText));
	}

	@Test
	public void userCenterAndAgreementPages() throws Exception {
		remember(register("center_user", "secret1"));
		Brasaria_Authority.Login(game);
		waitForReport("LoginSuccess");
		Brasaria_Authority.UserCenter(game);
		String base = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		String token = Brasaria_Entry_Model.getInstance().userInfo.getUserToken();
		String url = webUrl(latestDialog());
		// The token goes into the query as raw JSON; fetch quotes it before sending.
		assertEquals(base + "/sdk/index.do?jsonStr={\"tokenId\":\"" + token + "\"}", url);
		assertTrue(fetch(url).contains("Account: center_user"));

		Brasaria_Authority.Login_NoQuick(game, null, null);
		Dialog dialog = latestDialog();
		// Clicking the register title moves the pager to the registration page, whose agreement
		// link opens the protocol page in a web dialog.
		dialog.findViewById(R.id.brasaria_regist_title).performClick();
		click(page(dialog, Brasaria_Authority_Regist.class), R.id.brasaria_regist_agreement_http);
		url = webUrl(latestDialog());
		assertEquals(base + "/sdk/toProtocol.do", url);
		assertTrue(fetch(url).contains("User agreement"));
	}

	@Test
	public void loginTypeNotZeroOpensLoginEx() throws Exception {
		// Set before restart so the new start-up sees login type 1; both Login and SwitchAccount
		// then open Brasaria_Authority_Login_ex instead of the pager dialog.
		server.loginAndRegistType = 1;
		restart();
		Brasaria_Authority.Login(game);
		assertTrue(latestDialog() instanceof Brasaria_Authority_Login_ex);
		// Hidden first so the second check is about a dialog that SwitchAccount itself shows.
		Brasaria_Authority.hideDialog();
		Brasaria_Authority.SwitchAccount(game);
		assertTrue(latestDialog() instanceof Brasaria_Authority_Login_ex);
		assertTrue(latestDialog().isShowing());
	}

	/** Brasaria_Authority.Login picks quick or manual login from the last stored account. */
	@Test
	public void loginChoosesFromTheStoredAccount() throws Exception {
		Brasaria_UserInfo member = new Brasaria_UserInfo();
		member.setUserID("1");
		member.setUserName("stored_user");
		// A stored member with no token and no login flag set leads to the manual login page with
		// its name filled in.
		Brasaria_UserInfo.save(game, member);
		Brasaria_Authority.Login(game);
		assertEquals("stored_user", text(page(latestDialog(), Brasaria_Authority_Login.class), R.id.brasaria_login_editText));
		Brasaria_Authority.hideDialog();

		// a remembered account whose token the server no longer knows: manual login with its name
		member.setUserToken("stale");
		member.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_AUTOM);
		Brasaria_UserInfo.save(game, member);
		Brasaria_Authority.Login(game);
		// The server refuses the stale token with error 21004 before the manual page opens; the
		// answer comes back from a request, hence waitForToast.
		waitForToast(text(R.string.brasaria_ucenter_error_21004));
		assertEquals("stored_user", text(page(latestDialog(), Brasaria_Authority_Login.class), R.id.brasaria_login_editText));
		Brasaria_Authority.hideDialog();

		// a tourist that is not logged in: an empty login dialog
		Brasaria_UserInfo.DeleteAll(game);
		member.setUserType(Brasaria_UserInfo.USER_TYPE_Tourist);
		member.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_MANUAL);
		Brasaria_UserInfo.save(game, member);
		// A tourist stored with the manual flag gives an empty name field, not the tourist's name.
		Brasaria_Authority.Login(game);
		assertEquals("", text(page(latestDialog(), Brasaria_Authority_Login.class), R.id.brasaria_login_editText));
	}

	@Test
	public void registerRefusesTakenNamesUntickedAgreementAndNoNetwork() throws Exception {
		register("taken_user", "secret1");
		registerInDialog("taken_user");
		// The name register already used is refused with error 21001.
		waitForToast(text(R.string.brasaria_ucenter_error_21001));

		View regist = page(latestDialog(), Brasaria_Authority_Regist.class);
		// The first click on the agreement row unticks it, so registering is refused with the
		// read-agreement toast; the second click ticks it again.
		click(regist, R.id.brasaria_regist_agreement_layout);
		click(regist, R.id.brasaria_regist_btn);
		assertEquals(text(R.string.brasaria_dialog_regist_readagreement), toast());
		click(regist, R.id.brasaria_regist_agreement_layout);

		// With the server stopped, the request fails with the error-0 text. The finally block puts
		// a newly started server on PORT into the shared field, whether or not the wait fails.
		server.stop();
		try {
			type(regist, R.id.brasaria_regist_editText, "offline_user");
			click(regist, R.id.brasaria_regist_btn);
			waitForToast(text(R.string.brasaria_ucenter_error_0));
		} finally {
			server = new Brasaria_Server(PORT);
			server.start();
		}
	}

	/** The tourist's bind-account dialog refuses bad input, and skip or back log in as a tourist. */
	@Test
	public void bindAccountChecksThenSkipOrBack() throws Exception {
		Brasaria_Authority.Login_TouristQuick(game);
		JSONObject tourist = waitForReport("LoginSuccess");
		Dialog bindAccount = secondTouristLogin();
		// Each row is a name, a password and the name of the expected string resource. The rows
		// run in order on the same dialog, and c[2] is the assertion message, so a failure names
		// its row. Example: "short" with "secret1" expects brasaria_regist_tip_username_error.
		String[][] cases = { { "", "secret1", "brasaria_tip_regist_account_error" },
				{ "short", "secret1", "brasaria_regist_tip_username_error" },
				{ "bad-name", "secret1", "brasaria_regist_tip_username_formaterror" },
				{ "good_name", "密码secret", "brasaria_tip_account_notchinese_error" },
				{ "good_name", "", "brasaria_tip_regist_pwd_error" },
				{ "good_name", "short", "brasaria_regist_tip_pwd_error" },
				{ "good_name", "bad-pwd", "brasaria_regist_tip_pwd_formaterror" } };
		for (String[] c : cases) {
			type(bindAccount, R.id.brasaria_regist_editText, c[0]);
			type(bindAccount, R.id.brasaria_regist_pwd_editText, c[1]);
			click(bindAccount, R.id.brasaria_regist_btn);
			// getIdentifier turns the resource name into its id; it gives 0 for an unknown name,
			// and getString then throws.
			assertEquals(c[2], text(game.getResources().getIdentifier(c[2], "string", game.getPackageName())), toast());
		}
		click(bindAccount, R.id.brasaria_regist_agreement_layout);
		click(bindAccount, R.id.brasaria_regist_btn);
		assertEquals(text(R.string.brasaria_dialog_regist_readagreement), toast());
		click(bindAccount, R.id.brasaria_regist_agreement_http);
		assertTrue(webUrl(latestDialog()).endsWith("/ucenter/sdk/toProtocol.do"));

		// Skip, and back on a later bind-account dialog, both finish the login as the same
		// tourist, with the same userInfo as the first tourist login.
		click(bindAccount, R.id.brasaria_regist_skip_btn);
		assertEquals(tourist.toString(), waitForReport("LoginSuccess").toString());
		assertEquals(text(R.string.brasaria_loginsuccess_tip_tourist), toast());
		back(secondTouristLogin());
		assertEquals(tourist.toString(), waitForReport("LoginSuccess").toString());
	}

	// ---- helpers ----

	/** Registers an account straight through the SDK's request, as another device would. */
	private static JSONObject register(String name, String pwd) throws Exception {
		// Sends request "0002" to the user URL from the start-up data and returns the reply's
		// "options" object. Callers read its "userInfo" part, and remember passes the whole object
		// on.
		return Brasaria_Statics.SendRequest(Brasaria_Entry_Model.getInstance().netInitData.getUser_url(), "0002",
				new JSONObject().put("userName", name).put("userPwd", pwd)).getJSONObject("options");
	}

	private void remember(JSONObject reply) {
		Brasaria_UserInfo user = new Brasaria_UserInfo();
		// praseToBaseInfo fills the account from the reply; the automatic flag is what makes Login
		// take the quick path.
		user.praseToBaseInfo(reply);
		user.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_AUTOM);
		Brasaria_UserInfo.save(game, user);
	}

	private void registerInDialog(String name) throws Exception {
		Brasaria_Authority.Login(game);
		Dialog dialog = latestDialog();
		dialog.findViewById(R.id.brasaria_regist_title).performClick();
		assertEquals(1, pager(dialog).getCurrentItem());
		View regist = page(dialog, Brasaria_Authority_Regist.class);
		type(regist, R.id.brasaria_regist_editText, name);
		type(regist, R.id.brasaria_regist_pwd_editText, "secret1");
		click(regist, R.id.brasaria_regist_btn);
	}

	/** The same tourist logs in again; the bind-account dialog opens. */
	private Dialog secondTouristLogin() throws Exception {
		Brasaria_Authority.Login_TouristQuick(game);
		// The bind-account dialog appears only after the login request is answered, so the wait is
		// on its class.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof Brasaria_Authority_Binding_Account;
			}
		});
		return latestDialog();
	}

	/** Registers the tourist under a name in the bind-account dialog, and gives the binding page that opens. */
	private static Dialog upgrade(Dialog bindAccount, String name) throws Exception {
		type(bindAccount, R.id.brasaria_regist_editText, name);
		type(bindAccount, R.id.brasaria_regist_pwd_editText, "secret1");
		click(bindAccount, R.id.brasaria_regist_btn);
		// The account dialog opens only after the server accepts the registration, so the wait is
		// on its class.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof Brasaria_Authority_Account;
			}
		});
		return latestDialog();
	}

	private static Dialog latestDialog() {
		// Idling the main looper first runs posted work, so a dialog shown through a posted call
		// is already recorded.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private static ViewPager pager(Dialog dialog) {
		return (ViewPager) dialog.findViewById(R.id.brasaria_account_viewpage);
	}

	/**
	 * Finds a pager page by its view class, not by position, after idling so pending page changes
	 * are done; throws an AssertionError naming the class when no child matches.
	 */
	private static View page(Dialog dialog, Class<?> type) {
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup pager = pager(dialog);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (type.isInstance(pager.getChildAt(i))) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError(type.getSimpleName() + " is not on the pager");
	}

	private static void waitForPage(final Dialog dialog, final int index) throws Exception {
		// Used where the page change follows a server reply and so cannot be asserted at once.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pager(dialog).getCurrentItem() == index;
			}
		});
	}

	private static void type(Object root, int id, String text) {
		view(root, id).setText(text);
	}

	/**
	 * Takes Object because Dialog and View both have findViewById but share no type declaring it;
	 * view does the same and casts to EditText.
	 */
	private static void click(Object root, int id) {
		(root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id)).performClick();
	}

	private static String text(View root, int id) {
		return view(root, id).getText().toString();
	}

	private static EditText view(Object root, int id) {
		return (EditText) (root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id));
	}

	private String text(int id) {
		return game.getString(id);
	}

	private static void back(Dialog dialog) {
		// Only an ACTION_UP back key is dispatched, and the looper is idled so the dialog's
		// response has run on return.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		// Gives the latest toast of the run, so if an action shows none, an older toast's text
		// comes back.
		return ShadowToast.getTextOfLatestToast();
	}

	private static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private String reportsAfterInit() {
		// Expects the reports to begin with exactly "InitSuccess\n"; substring throws if they are
		// shorter.
		return reports(game).substring("InitSuccess\n".length());
	}

	/** Waits for a report of this kind newer than those read before, and gives its userInfo. */
	private JSONObject waitForReport(final String kind) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the last line is checked. Example: with seen at 1 and reports
				// "InitSuccess\nLoginSuccess {"id":"7"}\n", split drops the trailing empty string
				// and gives 2 lines. Since 2 > 1 and the last line starts with "LoginSuccess ",
				// {"id":"7"} is parsed and seen becomes 2.
				String[] lines = reports(game).split("\n");
				return lines.length > seen && lines[lines.length - 1].startsWith(kind + " ");
			}
		});
		String[] lines = reports(game).split("\n");
		seen = lines.length;
		return new JSONObject(lines[lines.length - 1].substring(kind.length() + 1));
	}

	private static String webUrl(Dialog dialog) {
		// The web dialog's content holds the WebView as its first child; the shadow records the
		// last URL passed to it without fetching anything.
		WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(web).getLastLoadedUrl();
	}

	/** Fetches a page the way a browser sends it, with the query quoted. */
	private static String fetch(String url) throws Exception {
		// Splits at the first "?" only. The five-argument URI constructor quotes characters such
		// as braces and double quotes in the query, where new URI on the whole string would throw
		// URISyntaxException. The "\A" delimiter reads the whole stream as one token.
		String[] parts = url.split("\\?", 2);
		URI u = new URI(parts[0]);
		InputStream in = new URI(u.getScheme(), u.getAuthority(), u.getPath(), parts.length > 1 ? parts[1] : null, null)
				.toURL().openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}
}
