package brasaria;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.elvalia.GameActivity;
import com.unicom.dcLoader.Utils;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_OfflineManager;
import brasaria.server.Brasaria_Server;
import brasaria.server.Brasaria_Server_Billing;

/**
 * Starts the server stand-in once, and clears the SDK's singletons and the stand-ins' settings
 * before each test, as a fresh start of the app would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Brasaria_TestCase {
	/** The port that src/main/assets/brasaria.cfg names. */
	public static final int PORT = 18080;
	protected static Brasaria_Server server;

	@Before
	public void freshStart() throws Exception {
		// Started once and reused by every test, since the port stays bound.
		if (server == null) {
			server = new Brasaria_Server(PORT);
			server.start();
		}
		// Server settings go back to the same start values before each test, so one test's changes
		// do not leak.
		server.loginAndRegistType = 0;
		server.bindingMode = "0";
		server.billing = new Brasaria_Server_Billing(server);
		server.service.questions.clear();
		// Cleared by reflection, so these field names must match the SDK classes.
		clear(Brasaria_Entry.class, "mBrasaria_Entry");
		clear(Brasaria_Entry_Model.class, "mBrasaria_Entry_Model");
		clear(Brasaria_OfflineManager.class, "mBrasaria_OfflineManager");
		// The payment library fields get the same start values before each test; tests that need
		// another result set it themselves.
		GameInterface.payResult = 2;
		GameInterface.lastBillingIndex = null;
		EgamePay.initialized = false;
		Utils.payResult = 2;
		EgamePay.payResult = EgamePay.FAILED;
	}

	protected static void clear(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Starts the game's activity with a SIM of the given operator, and waits for the init report. */
	protected static GameActivity startGame(String simOperator) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Set before the activity starts, since Init reads the operator once.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
		final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reports(game).contains("Init");
			}
		});
		return game;
	}

	public static String reports(GameActivity game) {
		return game.report.getText().toString();
	}

	/** Runs the main looper until the condition holds (the SDK answers from other threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 1000 rounds with a 10 ms sleep, about 10 seconds, before failing.
		for (int i = 0; i < 1000; i++) {
			// Runs tasks posted to the main looper, so runOnUiThread and Handler posts from SDK
			// threads get delivered.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}
}
