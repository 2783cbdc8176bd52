package brasaria.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the billing server's requests: the fee-file check ("0009", the id of the fee file
 * it holds, 0 for none) and update ("0010", that fee file as DES text, like assets/offline_fee.cfg),
 * both as a test sets them, and the order log ("0011"), whose options it keeps in orderLogs.
 */
public class Brasaria_Server_Billing {
	public int feeFileId;
	public String feeStr;
	public final List<JSONObject> orderLogs = new CopyOnWriteArrayList<JSONObject>();

	public Brasaria_Server_Billing(Brasaria_Server server) {
		server.on("0009", new Brasaria_Server.Request() {
			@Override
			public JSONObject answer(JSONObject common, JSONObject options, String base) throws Exception {
				return new JSONObject().put("feeFileId", feeFileId);
			}
		});
		server.on("0010", new Brasaria_Server.Request() {
			@Override
			public JSONObject answer(JSONObject common, JSONObject options, String base) throws Exception {
				return new JSONObject().put("feeStr", feeStr);
			}
		});
		server.on("0011", new Brasaria_Server.Request() {
			@Override
			public JSONObject answer(JSONObject common, JSONObject options, String base) throws Exception {
				orderLogs.add(options);
				return new JSONObject();
			}
		});
	}
}
