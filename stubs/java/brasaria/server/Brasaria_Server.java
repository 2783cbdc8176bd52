package brasaria.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * Stand-in for the SDK's servers (init, user center, billing, customer service): one HTTP server
 * on this machine's loopback that answers the SDK's requests from what they carry, with its state
 * in memory. A request is a POST to .../gameClient/main.do of jsonStr = the DES text of
 * {"common": {"interfaceId", "tokenId", ...}, "options": {...}}; the answer is the DES text of
 * {"common": {"status", "reset"}, "options": {...}}. Each area's requests are added with on().
 */
public class Brasaria_Server {
	public static final int SUCCESS = 21000;

	/** One request of the SDK: returns the answer's options, or throws Refused. */
	public interface Request {
		JSONObject answer(JSONObject common, JSONObject options, String base) throws Exception;
	}

	/** A refused request: its code goes back as status and reset. */
	public static class Refused extends Exception {
		public final int code;

		public Refused(int code) {
			super("refused " + code);
			this.code = code;
		}
	}

	private final HttpServer http;
	private final Map<String, Request> requests = new HashMap<String, Request>();

	/** What the init answer hands the SDK: 0 for the SDK's own login dialog. */
	public int loginAndRegistType = 0;
	/** "1" binds by email, anything else by phone. */
	public String bindingMode = "0";
	/** The billing requests: fee file and order log. */
	public Brasaria_Server_Billing billing;
	/** The user center's account requests and pages. */
	public final Brasaria_Server_Account account;
	/** The customer-service requests and page. */
	public final Brasaria_Server_Service service;

	public Brasaria_Server(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		billing = new Brasaria_Server_Billing(this);
		service = new Brasaria_Server_Service(this);
		on("0001", new Request() {
			@Override
			public JSONObject answer(JSONObject common, JSONObject options, String base) throws Exception {
				return new JSONObject().put("userUrl", base + "/ucenter")
						.put("billingUrl", base + "/billing")
						.put("loginAndRegistType", loginAndRegistType)
						.put("bindingMode", bindingMode);
			}
		});
		account = new Brasaria_Server_Account(this);
	}

	public void on(String interfaceId, Request request) {
		requests.put(interfaceId, request);
	}

	/** Serves a page of its own, such as a web page the SDK opens. */
	public void page(String path, HttpHandler handler) {
		http.createContext(path, handler);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public static Map<String, String> form(String text) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		if (text == null) {
			return values;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return values;
	}

	public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	void answer(HttpExchange exchange) throws IOException {
		try {
			InputStream is = exchange.getRequestBody();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = is.read(b)) > 0) {
				bos.write(b, 0, n);
			}
			String text = DK_CreateSecret.DecryptByDESFromStringKey(
					form(bos.toString("UTF-8")).get("jsonStr"), Brasaria_Statics.SecretKey);
			if (!exchange.getRequestURI().getPath().endsWith("/gameClient/main.do") || text == null) {
				send(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			JSONObject json = new JSONObject(text);
			JSONObject common = json.getJSONObject("common");
			JSONObject options = json.optJSONObject("options");
			Request request = requests.get(common.optString("interfaceId"));
			JSONObject reply = new JSONObject();
			try {
				if (request == null) {
					throw new Refused(404);
				}
				JSONObject answer = request.answer(common, options == null ? new JSONObject() : options,
						"http://" + exchange.getRequestHeaders().getFirst("Host"));
				reply.put("common", new JSONObject().put("status", 0).put("reset", SUCCESS));
				reply.put("options", answer);
			} catch (Refused r) {
				reply.put("common", new JSONObject().put("status", r.code).put("reset", r.code));
			}
			send(exchange, 200, "text/plain", DK_CreateSecret.EncryptByDESFromStringKey(
					reply.toString(), Brasaria_Statics.SecretKey).getBytes("UTF-8"));
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}
}
