/*
 * Checks the SDK's startup against the test server: settings read from its init reply, the carrier
 * type taken from the operator code passed to startGame, and the failure report when no server
 * answers.
 */
package brasaria.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvalia.GameActivity;

import java.lang.reflect.Field;

import org.junit.Test;

import brasaria.Brasaria_TestCase;
import brasaria.android.channels.m4c.Brasaria_4C_Charging;
import brasaria.server.Brasaria_Server;

public class Brasaria_EntryTest extends Brasaria_TestCase {

	@Test
	public void initOnChinaMobileReadsTheServersSettings() throws Exception {
		server.bindingMode = "1";
		GameActivity game = startGame("46000");
		assertEquals("InitSuccess\n", reports(game));
		assertEquals("CMCC", Brasaria_Statics.mSimType);
		Brasaria_NetInitData net = Brasaria_Entry_Model.getInstance().netInitData;
		assertEquals("http://localhost:" + PORT + "/ucenter", net.getUser_url());
		assertEquals("http://localhost:" + PORT + "/billing", net.getBilling_Url());
		assertEquals(0, net.getInitLoginAndRegistType());
		assertEquals("1", Brasaria_Statics.Brasaria_Authority_BindingMode);
		// mCharging is private, so reflection reads which charging object init chose for this
		// operator.
		Field charging = Brasaria_Entry.class.getDeclaredField("mCharging");
		charging.setAccessible(true);
		assertTrue(charging.get(Brasaria_Entry.getInstance(game)) instanceof Brasaria_4C_Charging);
	}

	@Test
	public void simOperatorsNameTheCarrier() throws Exception {
		startGame("46001");
		assertEquals("CUM", Brasaria_Statics.mSimType);
		startGame("46011");
		assertEquals("CTM", Brasaria_Statics.mSimType);
		startGame("46099");
		// An operator code outside the known ones leaves mSimType null.
		assertEquals(null, Brasaria_Statics.mSimType);
	}

	@Test
	public void initFailsWhenTheServerIsDown() throws Exception {
		server.stop();
		try {
			GameActivity game = startGame("46000");
			assertEquals("InitFail 0\n", reports(game));
		} finally {
			// Restarted in finally so the following tests have a server on PORT.
			server = new Brasaria_Server(PORT);
			server.start();
		}
	}
}
