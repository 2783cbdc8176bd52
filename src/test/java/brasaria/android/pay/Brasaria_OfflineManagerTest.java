/*
 * Checks how the offline fee table loads: first from the file bundled with the app, then replaced
 * when the server offers a fee file with a newer id, which is also saved on the phone under keys
 * ending in 20150001. The table nests as price, then pay short name, then game prop id, ending in
 * a charge unit with its params.
 */
package brasaria.android.pay;

import static org.junit.Assert.assertEquals;

import com.elvalia.GameActivity;

import java.util.HashMap;

import org.junit.Test;

import brasaria.Brasaria_TestCase;
import brasaria.android.pay.Brasaria_OfflineManager.chargeUnit;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_OfflineManagerTest extends Brasaria_TestCase {

	@Test
	public void initLoadsTheAssetsFeeFileThenANewerOneFromTheServer() throws Exception {
		GameActivity game = startGame("46000");
		// The bundled file gives 14 prices.
		assertEquals(14, Brasaria_OfflineManager.getInstance().mMap.size());
		assertEquals("0608008", unit("200", "YOUXIJIDIDANJISDK", "8").mMap_params.get("consumecode"));
		assertEquals("9080142", unit("12800", "UNIPAYSDK", "42").mMap_params.get("customCode"));
		assertEquals("TOOL23", unit("10", "DIANXINAIYOUXIDANJISDK", "23").mMap_params.get("prop_alias"));

		server.billing.feeFileId = 3;
		server.billing.feeStr = feeFile("100");
		// Clears the singleton field so the next startGame loads the table again.
		clear(Brasaria_OfflineManager.class, "mBrasaria_OfflineManager");
		startGame("46000");
		assertEquals("3", new String(Brasaria_Statics.GetDataFromPhone(game, "offlinefeeId_20150001")));
		assertEquals(server.billing.feeStr, new String(Brasaria_Statics.GetDataFromPhone(game, "offlinefeeFile_20150001")));
		assertEquals("[100]", Brasaria_OfflineManager.getInstance().mMap.keySet().toString());
		// The server file's one unit: price 100, YOUXIJIDIDANJISDK, prop 9, charge unit id 7.
		assertEquals("7", unit("100", "YOUXIJIDIDANJISDK", "9").chargeunitId);

		// the same id again is no newer: the saved file stays
		server.billing.feeStr = feeFile("300");
		clear(Brasaria_OfflineManager.class, "mBrasaria_OfflineManager");
		startGame("46000");
		assertEquals("[100]", Brasaria_OfflineManager.getInstance().mMap.keySet().toString());
	}

	@SuppressWarnings("unchecked")
	private static chargeUnit unit(String price, String shortName, String propId) {
		HashMap<String, Object> shortNames = (HashMap<String, Object>) Brasaria_OfflineManager.getInstance().mMap.get(price);
		return (chargeUnit) ((HashMap<String, Object>) shortNames.get(shortName)).get(propId);
	}

	private static String feeFile(String price) {
		// Builds a one-price fee file in the form the server sends, the JSON encrypted by
		// DK_CreateSecret with Brasaria_Statics.SecretKey.
		return DK_CreateSecret.EncryptByDESFromStringKey("[{\"price\":\"" + price + "\",\"operators\":[{\"payShortName\":"
				+ "\"YOUXIJIDIDANJISDK\",\"chargeUnits\":[{\"gamepropId\":\"9\",\"chargeunitId\":\"7\",\"params\":"
				+ "[{\"name\":\"consumecode\",\"value\":\"123456\"}]}]}]}]", Brasaria_Statics.SecretKey);
	}
}
