/*
 * Drives the customer service flow under Robolectric against the test server on PORT: the game's
 * entry, the page's script interface, and the submit, thread, rating and follow-up dialogs. Each
 * test starts a game, logs in through openService, then acts through page(service), the object the
 * WebView exposes to script under the name brasaria. Results are checked in dialogs, toasts and
 * the JSON the server stored in server.service.questions. A click often posts its work to the main
 * looper, so idle() or waitFor has to run before a toast, dialog or stored record is read.
 */
package brasaria.android.opservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.GameActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brasaria.Brasaria_TestCase;
import brasaria.android.R;
import brasaria.android.account.Brasaria_Authority_Account;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Tip;
import brasaria.server.Brasaria_Server;

/**
 * Extends the base case for startGame, waitFor, reports, server and PORT, which every test here
 * uses.
 */
public class Brasaria_OpService_EntryTest extends Brasaria_TestCase {

	@Test
	public void serviceScreenAsksForLoginThenLoadsThePageAndLists() throws Exception {
		// With no login yet in this test, the entry answers with the login dialog rather than the
		// service screen.
		GameActivity game = startGame("46000");
		Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login instanceof Brasaria_OpService_Login_Dialog);
		// Pressing its login button closes it and hands over to the account dialog.
		login.findViewById(R.id.brasaria_service_login_btn).performClick();
		assertFalse(login.isShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof Brasaria_Authority_Account);

		Brasaria_OpService_Activity service = openService(game);
		// The page loads the service address with the logged-in user's token as the tokenId query.
		String url = shadowOf(webView(service)).getLastLoadedUrl();
		assertEquals("http://localhost:" + PORT + "/customerservice/sdk/?tokenId="
				+ Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), url);
		// The server's question types and reasons, three of each, are kept on the entry as its
		// service item.
		assertEquals(3, Brasaria_OpService_Entry.getInstance().getServiceItem().getJSONArray("typeList").length());
		assertEquals(3, Brasaria_OpService_Entry.getInstance().getServiceItem().getJSONArray("reasonList").length());

		// an address with no path, or on https, keeps its host and scheme
		for (String scheme : new String[] { "http", "https" }) {
			Brasaria_Entry_Model.getInstance().localInitData.gscUrl = scheme + "://localhost:" + PORT;
			Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
			assertEquals(scheme + "://localhost:" + PORT + "/customerservice/sdk/", Brasaria_OpService_Entry.getInstance().getInitUrl());
		}
	}

	@Test
	public void submitStoresTheQuestionWithTwoScreenshots() throws Exception {
		Brasaria_OpService_Activity service = openService(startGame("46000"));
		// Screenshots need the storage permission; without it the upload button shows a tip
		// instead of the gallery, as screenshotsNeedThePermissionAndAreUnder5MB checks.
		shadowOf(service.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		String pageUrl = shadowOf(webView(service)).getLastLoadedUrl();
		// The page calls SubmitQuestion with its own address; the submit dialog covers the page,
		// which stays hidden meanwhile.
		page(service).SubmitQuestion(pageUrl);
		Dialog submit = ShadowDialog.getLatestDialog();
		idle();
		assertTrue(submit instanceof Brasaria_OpService_Question_Submit);
		assertEquals(View.GONE, webView(service).getVisibility());

		submit.findViewById(R.id.brasaria_question_type_layout).performClick();
		// The type row opens a popup whose content is a ListView, so the latest popup window is
		// that list.
		ListView types = (ListView) shadowOf(service.getApplication()).getLatestPopupWindow().getContentView();
		// Row 1 gives the label checked below and the type "2" that the server later stores.
		types.performItemClick(null, 1, 1);
		assertEquals("账号问题", text(submit, R.id.brasaria_question_type_text));
		type(submit, R.id.brasaria_question_describe_edittext, "充值后没有到账，请帮忙查一下");
		type(submit, R.id.brasaria_question_phone_edittext, "13800138000");
		pick(service, submit, image(1000));
		pick(service, submit, image(2000));
		// With two screenshots picked, the second thumbnail slot shows.
		assertEquals(View.VISIBLE, submit.findViewById(R.id.brasaria_question_upimage_layout2).getVisibility());
		// A third press starts no gallery and gives the at-most-two toast instead.
		submit.findViewById(R.id.brasaria_question_up_screenshot_btn).performClick();
		idle();
		assertNull(shadowOf(service).getNextStartedActivityForResult());
		assertEquals("最多上传两张截图", ShadowToast.getTextOfLatestToast());

		submit.findViewById(R.id.brasaria_question_submit_btn).performClick();
		// The screenshots upload after the question is stored, so the wait also needs url2 filled
		// on the question's first reply entry.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return server.service.questions.size() == 1 && !reply(0, 0).getString("url2").isEmpty();
			}
		});
		JSONObject q = server.service.questions.get(0);
		// Type "2", the texts as typed, and imageNum counting the two screenshots.
		assertEquals("2", q.getString("type"));
		assertEquals("充值后没有到账，请帮忙查一下", q.getString("describe"));
		assertEquals("13800138000", q.getString("phone"));
		assertEquals("2", q.getString("imageNum"));
		assertEquals("问题已提交，请耐心等待客服回复", ShadowToast.getTextOfLatestToast());
		// On success the dialog closes and the page shows again at the address the page passed in.
		assertFalse(submit.isShowing());
		assertEquals(View.VISIBLE, webView(service).getVisibility());
		assertEquals(pageUrl, shadowOf(webView(service)).getLastLoadedUrl());
	}

	@Test
	public void replyThreadShowsScreenshotsAndRatesTheStaffReply() throws Exception {
		Brasaria_OpService_Activity service = openService(startGame("46000"));
		ask(service);
		// The staff answer carries one picture, the bytes of a 1000-byte image file.
		server.service.staffReply("q1", "已为您补发", Files.readAllBytes(image(1000).toPath()));
		Dialog reply = openThread(service);
		ListView list = (ListView) reply.findViewById(R.id.brasaria_reply_spiner_listview);
		// Row 0 is the user's question and row 1 the staff answer.
		assertEquals(2, list.getChildCount());
		View user = list.getChildAt(0), staff = list.getChildAt(1);
		assertEquals("充值后没有到账，请帮忙查一下", text(user, R.id.brasaria_service_reply_user_content));
		assertEquals("已为您补发", text(staff, R.id.brasaria_service_reply_gservice_content));
		// The question had one screenshot, so the second image slot stays hidden.
		assertEquals(View.GONE, user.findViewById(R.id.brasaria_service_reply_user_image2).getVisibility());
		final ImageView thumb = (ImageView) user.findViewById(R.id.brasaria_service_reply_user_image1);
		// Thumbnails load off the main thread; the slot holds a BitmapDrawable only once the
		// picture has arrived.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return thumb.getDrawable() instanceof BitmapDrawable;
			}
		});
		// Tapping a loaded thumbnail opens the large-image dialog, checked by its class name.
		thumb.performClick();
		assertEquals("DisplayLargeImage", ShadowDialog.getLatestDialog().getClass().getSimpleName());
		final ImageView staffImage = (ImageView) staff.findViewById(R.id.brasaria_service_reply_gservice_image1);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return staffImage.getDrawable() instanceof BitmapDrawable;
			}
		});
		assertEquals(View.GONE, staff.findViewById(R.id.brasaria_service_reply_gservice_image2).getVisibility());

		ImageView rate = (ImageView) staff.findViewById(R.id.brasaria_service_evaluate_img);
		// An unrated staff answer shows the rating icon in its on state, and tapping it opens the
		// evaluate dialog.
		assertEquals(R.drawable.brasaria_fb_evaluate_on, shadowOf(rate.getDrawable()).getCreatedFromResId());
		rate.performClick();
		Dialog evaluate = ShadowDialog.getLatestDialog();
		assertTrue(evaluate instanceof Brasaria_OpService_Question_Reply_Evaluate);
		evaluate.findViewById(R.id.brasaria_evaluate_solve_layout).performClick();
		evaluate.findViewById(R.id.brasaria_service_evaluate_submit_btn).performClick();
		idle();
		assertEquals("请选择已解决或未解决", ShadowToast.getTextOfLatestToast());
		evaluate.findViewById(R.id.brasaria_evaluate_unsolved_layout).performClick();
		// The free-text description stays hidden until an unsolved reason is picked.
		assertEquals(View.GONE, evaluate.findViewById(R.id.brasaria_evaluate_unsolved_describe_layout).getVisibility());
		evaluate.findViewById(R.id.brasaria_evaluate_unsolved_type_layout).performClick();
		((ListView) shadowOf(service.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 2, 2);
		assertEquals("其他", text(evaluate, R.id.brasaria_evaluate_unsolved_type_text));
		assertEquals(View.VISIBLE, evaluate.findViewById(R.id.brasaria_evaluate_unsolved_describe_layout).getVisibility());
		type(evaluate, R.id.brasaria_evaluate_unsolved_describe_edittext, "补发的不对");
		// Nothing is rated before submit, so the stored staff reply has no level yet.
		assertFalse(reply(0, 1).has("level"));
		evaluate.findViewById(R.id.brasaria_service_evaluate_submit_btn).performClick();
		// Submitting the rating also closes the thread dialog; the server then holds level -7 and
		// the comment for the unsolved answer with reason row 2.
		waitFor(closed(reply));
		idle();
		assertEquals("-7", reply(0, 1).getString("level"));
		assertEquals("补发的不对", reply(0, 1).getString("comment"));
		assertEquals("感谢您的评价", ShadowToast.getTextOfLatestToast());
		assertFalse(evaluate.isShowing());

		reply = openThread(service);
		list = (ListView) reply.findViewById(R.id.brasaria_reply_spiner_listview);
		// Reopened, the rated row shows the off icon.
		rate = (ImageView) list.getChildAt(1).findViewById(R.id.brasaria_service_evaluate_img);
		assertEquals(R.drawable.brasaria_fb_evaluate_off, shadowOf(rate.getDrawable()).getCreatedFromResId());
		// the row that offered the rating, reused for the rated reply, no longer opens it
		rate = (ImageView) list.getAdapter().getView(1, staff, list).findViewById(R.id.brasaria_service_evaluate_img);
		// This passes only if filling an old row replaces its click handling as well as its icon.
		rate.performClick();
		assertFalse(ShadowDialog.getLatestDialog() instanceof Brasaria_OpService_Question_Reply_Evaluate);

		// a touch outside closes the thread as its back arrow does, and it opens again
		reply.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		idle();
		assertFalse(reply.isShowing());
		assertEquals(View.VISIBLE, webView(service).getVisibility());
		// Reopening builds a new dialog rather than showing the closed one again.
		assertTrue(openThread(service) != reply);
	}

	@Test
	public void replyYesClosesTheQuestionAndNoAddsAFollowUp() throws Exception {
		Brasaria_OpService_Activity service = openService(startGame("46000"));
		ask(service);
		server.service.staffReply("q1", "已为您补发");
		// The no button on the thread opens the follow-up dialog.
		openThread(service).findViewById(R.id.brasaria_service_reply_no_btn).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		assertTrue(add instanceof Brasaria_OpService_Question_Reply_Add);
		type(add, R.id.brasaria_service_add_edittext, "还是没有收到");
		add.findViewById(R.id.brasaria_service_add_submit_btn).performClick();
		waitFor(closed(add));
		idle();
		// The follow-up is the third entry of replies, after the question and the staff answer,
		// and is stored with replayType 1.
		assertEquals("还是没有收到", reply(0, 2).getString("detail"));
		assertEquals(1, reply(0, 2).getInt("replayType"));
		assertEquals("追加提问已提交", ShadowToast.getTextOfLatestToast());

		// The yes button on a fresh thread closes the question; the server then marks it with
		// status 3.
		openThread(service).findViewById(R.id.brasaria_service_reply_yes_btn).performClick();
		// The close is waited for by its toast before the status is read.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "问题已关闭".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(3, server.service.questions.get(0).getInt("status"));
	}

	@Test
	public void newReplyCheckTellsOfUnseenStaffReplies() throws Exception {
		GameActivity game = startGame("46000");
		Brasaria_OpService_Activity service = openService(game);
		// No question yet, so zero unseen replies.
		checkNewReply(game, "NewReply 0");
		ask(service);
		server.service.staffReply("q1", "已为您补发");
		// One staff answer that has not been opened counts as one.
		checkNewReply(game, "NewReply 1");
		openThread(service);
		// Opening the thread marks the answer as seen.
		checkNewReply(game, "NewReply 0");
		server.stop();
		try {
			// With the server stopped, the report asserted is NewReply 2.
			checkNewReply(game, "NewReply 2");
		} finally {
			// A new server on the same PORT starts even if the check fails, so later tests still
			// find one.
			server = new Brasaria_Server(PORT);
			server.start();
		}
	}

	@Test
	public void submitRefusesAShortDescriptionAndBadPhones() throws Exception {
		Brasaria_OpService_Activity service = openService(startGame("46000"));
		page(service).SubmitQuestion("reload");
		Dialog submit = ShadowDialog.getLatestDialog();
		type(submit, R.id.brasaria_question_phone_edittext, "13800138000");
		// Four characters, below the ten-character minimum that the toast states.
		type(submit, R.id.brasaria_question_describe_edittext, "没有到账");
		submit.findViewById(R.id.brasaria_question_submit_btn).performClick();
		idle();
		assertEquals("问题描述不能少于10个字", ShadowToast.getTextOfLatestToast());
		type(submit, R.id.brasaria_question_describe_edittext, "充值后没有到账，请帮忙查一下");
		// Ten digits, a leading 2, and a letter among eleven characters: each is refused.
		for (String phone : new String[] { "1380013800", "23800138000", "1380013800a" }) {
			// Counting toasts proves each press gives exactly one new toast, not only that the
			// last text matches.
			int toasts = ShadowToast.shownToastCount();
			type(submit, R.id.brasaria_question_phone_edittext, phone);
			submit.findViewById(R.id.brasaria_question_submit_btn).performClick();
			idle();
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals("请输入以1开头的11位手机号码", ShadowToast.getTextOfLatestToast());
		}
		// A short pause and another idle let any late submit reach the server before the test
		// asserts that none was stored.
		Thread.sleep(300);
		idle();
		assertTrue(submit.isShowing());
		assertEquals(0, server.service.questions.size());

		// With a token the server does not know, the question is refused; the dialog still closes
		// and the toast carries the server's code.
		Brasaria_Entry_Model.getInstance().userInfo.setUserToken("gone");
		type(submit, R.id.brasaria_question_phone_edittext, "13800138000");
		submit.findViewById(R.id.brasaria_question_submit_btn).performClick();
		waitFor(closed(submit));
		assertEquals("提交失败[21004]", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.service.questions.size());
	}

	@Test
	public void contactFlagAsksForAnEmailOrNoContact() throws Exception {
		Brasaria_OpService_Activity service = openService(startGame("46000"));
		// The app's meta-data bundle is changed in place, and each change takes effect at the next
		// SubmitQuestion.
		Bundle metaData = shadowOf(service.getPackageManager())
				.getInternalMutablePackageInfo(service.getPackageName()).applicationInfo.metaData;
		// Flag 1 asks for an email: the phone row hides and the contact title names email.
		metaData.putInt("contactFlag", 1);
		page(service).SubmitQuestion("reload");
		Dialog submit = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, submit.findViewById(R.id.brasaria_question_phone_relativelayout).getVisibility());
		assertEquals("联系邮箱", text(submit, R.id.brasaria_question_contact_title));
		type(submit, R.id.brasaria_question_describe_edittext, "充值后没有到账，请帮忙查一下");
		submit.findViewById(R.id.brasaria_question_submit_btn).performClick();
		idle();
		assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
		// player@mail is refused by format, while first.last@my-mail.com passes below.
		type(submit, R.id.brasaria_question_email_edittext, "player@mail");
		submit.findViewById(R.id.brasaria_question_submit_btn).performClick();
		idle();
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		type(submit, R.id.brasaria_question_email_edittext, "first.last@my-mail.com");
		submit.findViewById(R.id.brasaria_question_submit_btn).performClick();
		waitFor(closed(submit));
		assertEquals("first.last@my-mail.com", server.service.questions.get(0).getString("email"));
		// Only the email is sent; phone goes as an empty string.
		assertEquals("", server.service.questions.get(0).getString("phone"));

		// Flag 2 hides the whole contact section; both fields go empty and the question still
		// submits.
		metaData.putInt("contactFlag", 2);
		page(service).SubmitQuestion("reload");
		submit = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, submit.findViewById(R.id.brasaria_service_contact_layout).getVisibility());
		type(submit, R.id.brasaria_question_describe_edittext, "充值后没有到账，请帮忙查一下");
		submit.findViewById(R.id.brasaria_question_submit_btn).performClick();
		waitFor(closed(submit));
		assertEquals("", server.service.questions.get(1).getString("email"));
		assertEquals("", server.service.questions.get(1).getString("phone"));
	}

	@Test
	public void screenshotsNeedThePermissionAndAreUnder5MB() throws Exception {
		Brasaria_OpService_Activity service = openService(startGame("46000"));
		page(service).SubmitQuestion("reload");
		Dialog submit = ShadowDialog.getLatestDialog();
		// Without the storage permission the upload button shows a tip.
		submit.findViewById(R.id.brasaria_question_up_screenshot_btn).performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip instanceof Brasaria_Tip);
		assertEquals("上传截图需要读取存储的权限，请在设置中打开", text(tip, R.id.brasaria_tip_text));
		// Its confirm button opens this app's details page in the system settings.
		tip.findViewById(R.id.brasaria_tip_queryresult_btn).performClick();
		Intent settings = shadowOf(service).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + service.getPackageName(), settings.getDataString());

		shadowOf(service.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// 6 * 1024 * 1024 = 6291456 bytes is above the 5M limit the toast names: a toast, no
		// thumbnail row, and nothing queued for upload.
		pick(service, submit, image(6 * 1024 * 1024));
		assertEquals("截图不能超过5M", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, submit.findViewById(R.id.brasaria_question_up_screenshot_layout).getVisibility());
		assertEquals(0, Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount());

		// a document id with no colon, as the downloads provider gives, is found through its _data
		Robolectric.setupContentProvider(Downloads.class, "downloads");
		// Downloads answers with this file's path in _data, so the picked content URI resolves to
		// a real file and one image is queued.
		Downloads.path = image(1000).getPath();
		pick(service, submit, Uri.parse("content://downloads/document/12"));
		assertEquals(1, Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount());
		// a provider without that column: no path, and its cursor is closed
		Downloads.path = null;
		pick(service, submit, Uri.parse("content://downloads/document/13"));
		// Still one, because the second pick adds nothing.
		assertEquals(1, Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount());
		// The cursor the provider handed out must have been closed by the code that read it.
		assertTrue(Downloads.cursor.isClosed());
	}

	/** A documents provider that gives a file's path in the _data column when it has one. */
	public static class Downloads extends ContentProvider {
		/**
		 * Static because Robolectric builds the provider instance itself: the test sets path
		 * before a pick and reads back the last cursor.
		 */
		static String path;
		static Cursor cursor;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The column is _data only when path is set; otherwise the single row has only
			// _display_name, like a provider with no file path.
			MatrixCursor c = new MatrixCursor(new String[] { path == null ? "_display_name" : "_data" });
			c.addRow(new Object[] { path == null ? "shot.png" : path });
			// Kept so the test can check that the reader closed it.
			return cursor = c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * A condition for waitFor that holds once the dialog is no longer showing.
	 */
	static Callable<Boolean> closed(final Dialog dialog) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !dialog.isShowing();
			}
		};
	}
	/** Presses the game's new-reply button and waits for its report. */
	static void checkNewReply(final GameActivity game, final String report) throws Exception {
		game.report.setText("");
		// The game's buttons share the report view's parent; each child is cast to TextView, so
		// all of them must be text views.
		ViewGroup buttons = (ViewGroup) game.report.getParent();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// Every child labelled New reply is pressed.
			if (((TextView) buttons.getChildAt(i)).getText().equals("New reply")) {
				buttons.getChildAt(i).performClick();
			}
		}
		// Matches only when reports(game) is exactly this one line and its newline.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reports(game).equals(report + "\n");
			}
		});
	}

	/** The user asks a question with one screenshot through the page's submit dialog. */
	static void ask(Brasaria_OpService_Activity service) throws Exception {
		shadowOf(service.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		page(service).SubmitQuestion("reload");
		Dialog submit = ShadowDialog.getLatestDialog();
		idle();
		type(submit, R.id.brasaria_question_describe_edittext, "充值后没有到账，请帮忙查一下");
		type(submit, R.id.brasaria_question_phone_edittext, "13800138000");
		// One 1000-byte screenshot; the wait below lasts until its url1 is on the question's first
		// reply entry, so the upload has finished.
		pick(service, submit, image(1000));
		submit.findViewById(R.id.brasaria_question_submit_btn).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return server.service.questions.size() == 1 && !reply(0, 0).getString("url1").isEmpty();
			}
		});
	}

	/** Opens the thread of the first question from the page, and waits for it to show. */
	static Dialog openThread(Brasaria_OpService_Activity service) throws Exception {
		// q1 is the id that staffReply also uses for the first question asked.
		page(service).ReplayQuestion("q1", 2, "reload");
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// the loading dialog shows over it
		final Dialog reply = shown.get(shown.size() - 2);
		assertTrue(reply instanceof Brasaria_OpService_Question_Reply);
		// The list fills only after the thread is fetched, so the wait is for its first row.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View list = reply.findViewById(R.id.brasaria_reply_spiner_listview);
				return list != null && ((ListView) list).getChildCount() > 0;
			}
		});
		return reply;
	}

	/**
	 * Reads the server's record as replies[reply] of questions[question]; in these tests entry 0
	 * is the question with its screenshot urls, 1 the staff answer and 2 a follow-up.
	 */
	static JSONObject reply(int question, int reply) throws Exception {
		return server.service.questions.get(question).getJSONArray("replies").getJSONObject(reply);
	}

	/**
	 * Runs everything queued on the main looper, so posted clicks, toasts and dialog changes take
	 * effect before an assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/** A picture file of the given size in bytes, as a gallery would hand it over. */
	static File image(int size) throws Exception {
		// A real 8x8 PNG is written first so the picture decodes, then the file is lengthened to
		// size. For example image(1000) gives a 1000-byte file, while a size below the PNG's own
		// length keeps the PNG as it is.
		File f = File.createTempFile("shot", ".png");
		f.deleteOnExit();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.setLength(Math.max(size, raf.length()));
		raf.close();
		return f;
	}

	/** Presses the upload button and picks the file in the gallery. */
	static void pick(Brasaria_OpService_Activity service, Dialog submit, File f) {
		pick(service, submit, Uri.fromFile(f));
	}

	static void pick(Brasaria_OpService_Activity service, Dialog submit, Uri picked) {
		// The upload button must start a GET_CONTENT request for a result; the test answers it
		// with RESULT_OK and the picked URI as data, then idles so the dialog handles the result.
		submit.findViewById(R.id.brasaria_question_up_screenshot_btn).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(service).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		shadowOf(service).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
	}

	/**
	 * Counts logins across the whole run, so each login() sends a name not used before, such as
	 * service1 and then service2.
	 */
	private static int users;

	/** A new account logs in through the user center's request. */
	static void login() throws Exception {
		// Sends request 0002 to the user center URL from the init data; the options object of the
		// reply fills the user info.
		JSONObject reply = Brasaria_Statics.SendRequest(Brasaria_Entry_Model.getInstance().netInitData.getUser_url(),
				"0002", new JSONObject().put("userName", "service" + ++users).put("userPwd", "secret1"));
		Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo(reply.getJSONObject("options"));
	}

	/** Logs in and opens the service screen as the game's button does. */
	static Brasaria_OpService_Activity openService(GameActivity game) throws Exception {
		login();
		// Now logged in, the entry starts the service activity instead of the login dialog, and
		// that intent is built into a real activity.
		Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
		Intent intent = shadowOf(game).getNextStartedActivity();
		Brasaria_OpService_Activity service = Robolectric.buildActivity(Brasaria_OpService_Activity.class, intent)
				.setup().get();
		// Cleared so later checks of started activities, such as the gallery or the settings page,
		// see only what the test itself triggers.
		shadowOf(service).clearNextStartedActivities();
		// The service item arrives from the server after start, and tests that read typeList or
		// reasonList need it.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Brasaria_OpService_Entry.getInstance().getServiceItem() != null;
			}
		});
		return service;
	}

	static WebView webView(Brasaria_OpService_Activity service) {
		// The activity's content view holds the WebView as its first child.
		return (WebView) ((ViewGroup) service.findViewById(android.R.id.content)).getChildAt(0);
	}

	static Brasaria_OpService_Webview.ServiceJs page(Brasaria_OpService_Activity service) {
		// The object registered with the WebView under brasaria, called here as the page's script
		// would call it.
		return (Brasaria_OpService_Webview.ServiceJs) shadowOf(webView(service)).getJavascriptInterface("brasaria");
	}
}
