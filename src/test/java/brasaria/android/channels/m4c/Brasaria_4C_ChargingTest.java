/*
 * Pays through Brasaria_Entry after startGame with three different codes and checks what reached
 * the stub billing classes GameInterface, Utils and EgamePay. Their static fields record the last
 * call and hold the result the next call returns. Outcomes are read from the game's report lines,
 * plus toasts, the server's order log and the exit dialog.
 */
package brasaria.android.channels.m4c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.elvalia.GameActivity;
import com.flurry.android.FlurryAgent;
import com.unicom.dcLoader.Utils;

import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brasaria.Brasaria_TestCase;
import brasaria.android.R;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;

public class Brasaria_4C_ChargingTest extends Brasaria_TestCase {

	@Test
	public void payOnChinaMobileSendsTheOrderLog() throws Exception {
		GameActivity game = startGame("46000");
		Brasaria_Entry.getInstance(game).Pay("8", "200");
		// Charge point "8" goes out zero-padded to three digits as the billing index.
		assertEquals("008", GameInterface.lastBillingIndex);
		assertEquals("2015000100000108", GameInterface.lastCpParam);
		// Set after the first Pay, so the first call reports PaymentFail 102 and the second
		// PaymentSuccess.
		GameInterface.payResult = 1;
		// an 8-character token takes the opid's place
		Brasaria_Entry_Model.getInstance().userInfo.setUserToken("tk345678");
		Brasaria_Entry.getInstance(game).Pay("8", "200");
		assertEquals("tk34567800000108", GameInterface.lastCpParam);
		assertEquals("InitSuccess\nPaymentFail 102\nPaymentSuccess\n", reports(game));
		// The order log is waited for rather than asserted at once; the expected fragment ties
		// prop id, price and sim type together in one entry.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.billing.orderLogs.toString().contains("\"propId\":\"8\",\"price\":\"200\",\"simType\":\"CMCC\"");
			}
		});
	}

	@Test
	public void payOnChinaUnicomAndForwardResumeAndPause() throws Exception {
		GameActivity game = startGame("46001");
		Brasaria_Entry.getInstance(game).Pay("2", "600");
		assertEquals("102", Utils.lastPayCode);
		// Idled so the posted failure toast is shown before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("支付失败[unpaid]", ShadowToast.getTextOfLatestToast());
		Utils.payResult = 1;
		Brasaria_Entry.getInstance(game).Pay("2", "600");
		// Result 3 reports PaymentFail 103, the same code EgamePay.CANCELLED gives below; result 1
		// reports success.
		Utils.payResult = 3;
		Brasaria_Entry.getInstance(game).Pay("2", "600");
		assertEquals("InitSuccess\nPaymentFail 102\nPaymentSuccess\nPaymentFail 103\n", reports(game));

		// The counters are read first and compared by difference, since these static counts are
		// not reset by this test.
		int paused = Utils.paused;
		int resumed = Utils.resumed;
		new Instrumentation().callActivityOnPause(game);
		new Instrumentation().callActivityOnResume(game);
		assertEquals(paused + 1, Utils.paused);
		assertEquals(resumed + 1, Utils.resumed);
	}

	@Test
	public void payOnChinaTelecom() throws Exception {
		GameActivity game = startGame("46003");
		assertTrue(EgamePay.initialized);
		Brasaria_Entry.getInstance(game).Pay("3", "800");
		// Copied into a TreeMap so the keys print in sorted order whatever map type Pay passed.
		assertEquals("{priority=sms, toolsAlias=TOOL3}", new TreeMap<String, String>(EgamePay.lastParams).toString());
		EgamePay.payResult = EgamePay.CANCELLED;
		Brasaria_Entry.getInstance(game).Pay("3", "800");
		EgamePay.payResult = EgamePay.PAID;
		Brasaria_Entry.getInstance(game).Pay("3", "800");
		assertEquals("InitSuccess\nPaymentFail 102\nPaymentFail 103\nPaymentSuccess\n", reports(game));
	}

	@Test
	public void aChargePointTheFeeTableLacksCallsNoCarrier() throws Exception {
		GameActivity game = startGame("46000");
		// Neither pair is paid: both report -4, and GameInterface never receives a billing index.
		Brasaria_Entry.getInstance(game).Pay("1", "300");
		Brasaria_Entry.getInstance(game).Pay("1", "201");
		assertEquals("InitSuccess\nPaymentFail -4\nPaymentFail -4\n", reports(game));
		assertNull(GameInterface.lastBillingIndex);
	}

	@Test
	public void theGamesPayButtonPaysForTheFirstItemAndLogsIt() throws Exception {
		GameActivity game = startGame("46000");
		// The game's Pay button both logs a pay event and pays charge point 1, sent as "001".
		button(game, "Pay").performClick();
		assertEquals("event pay {item=com.elvalia.HungrySharkEvolution.coins1, price=2} false",
				FlurryAgent.calls.get(FlurryAgent.calls.size() - 1));
		assertEquals("001", GameInterface.lastBillingIndex);
		assertEquals("InitSuccess\nPaymentFail 102\n", reports(game));
	}

	@Test
	public void exitCancelsOrConfirmsAndEndsTheGame() throws Exception {
		GameActivity game = startGame("46000");
		Dialog exit = showExit(game);
		// getCreatedFromResId tells which drawable resource the title image's background was built
		// from.
		assertEquals(R.drawable.brasaria_icon, shadowOf(exit.findViewById(R.id.brasaria_exit_title_img).getBackground())
				.getCreatedFromResId());
		exit.findViewById(R.id.brasaria_exit_cancel_btn).performClick();
		assertFalse(exit.isShowing());
		assertFalse(game.isFinishing());

		// Confirming reports Exit and finishes the game activity.
		showExit(game).findViewById(R.id.brasaria_exit_confirm_btn).performClick();
		assertEquals("InitSuccess\nExit\n", reports(game));
		assertTrue(game.isFinishing());
	}

	private static Dialog showExit(GameActivity game) {
		button(game, "Exit").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof Brasaria_4C_Exit && exit.isShowing());
		return exit;
	}

	private static View button(GameActivity game, String text) {
		ViewGroup buttons = (ViewGroup) game.report.getParent();
		// Searches the siblings of the report view by their text, starting at index 1 so the first
		// child is skipped; every child searched must be a TextView.
		for (int i = 1; i < buttons.getChildCount(); i++) {
			if (text.equals(((TextView) buttons.getChildAt(i)).getText().toString())) {
				return buttons.getChildAt(i);
			}
		}
		throw new AssertionError("no button " + text);
	}
}
