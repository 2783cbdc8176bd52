package brasaria.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the user center's account requests (register, login, tourist login, quick login,
 * bind account, bind phone, bind email) and its two web pages (user center, user agreement).
 * Users, tokens, tourist ids and bindings are kept in memory. A login answer is
 * {"tokenId", "loginType", "userInfo": {"id", "userName"}}.
 */
public class Brasaria_Server_Account {
	public static final int ACCOUNT_EXISTS = 21001;
	public static final int NO_ACCOUNT = 21002;
	public static final int WRONG_PASSWORD = 21003;
	public static final int BAD_TOKEN = 21004;

	/** each user: {"id", "userName", "userPwd", "tourist", "phone", "email"} */
	private final Map<String, JSONObject> byId = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> byName = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> byToken = new HashMap<String, JSONObject>();

	public Brasaria_Server_Account(Brasaria_Server server) {
		server.on("0002", new Brasaria_Server.Request() {
			@Override
			public JSONObject answer(JSONObject common, JSONObject options, String base) throws Exception {
				if (byName.containsKey(options.getString("userName"))) {
					throw new Brasaria_Server.Refused(ACCOUNT_EXISTS);
				}
				return login(name(newUser(false), options));
			}
		});
		server.on("0003", new Brasaria_Server.Request() {
			@Override
			public JSONObject answer(JSONObject common, JSONObject options, String base) throws Exception {
				JSONObject user = byName.get(options.getString("userName"));
				if (user == null) {
					throw new Brasaria_Server.Refused(NO_ACCOUNT);
				}
				if (!user.getString("userPwd").equals(options.getString("userPwd"))) {
					throw new Brasaria_Server.Refused(WRONG_PASSWORD);
				}
				return login(user);
			}
		});
		server.on("0004", new Brasaria_Server.Request() {
			@Override
			public JSONObject answer(JSONObject common, JSONObject options, String base) throws Exception {
				JSONObject user = byId.get(options.optString("touristId"));
				if (user == null || !user.getBoolean("tourist")) {
					user = newUser(true);
					user.put("userName", "guest" + user.getString("id"));
				}
				return login(user);
			}
		});
		server.on("0005", new Brasaria_Server.Request() {
			@Override
			public JSONObject answer(JSONObject common, JSONObject options, String base) throws Exception {
				return login(user(options));
			}
		});
		server.on("0006", new Brasaria_Server.Request() {
			@Override
			public JSONObject answer(JSONObject common, JSONObject options, String base) throws Exception {
				JSONObject user = user(options);
				if (byName.containsKey(options.getString("userName"))) {
					throw new Brasaria_Server.Refused(ACCOUNT_EXISTS);
				}
				return login(name(user.put("tourist", false), options));
			}
		});
		server.on("0007", new Brasaria_Server.Request() {
			@Override
			public JSONObject answer(JSONObject common, JSONObject options, String base) throws Exception {
				user(options).put("phone", options.getString("phone"));
				return new JSONObject();
			}
		});
		server.on("0008", new Brasaria_Server.Request() {
			@Override
			public JSONObject answer(JSONObject common, JSONObject options, String base) throws Exception {
				user(options).put("email", options.getString("email"));
				return new JSONObject();
			}
		});
		server.page("/ucenter/sdk/index.do", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String name = "?";
				try {
					name = user(new JSONObject(Brasaria_Server.form(exchange.getRequestURI().getRawQuery()).get("jsonStr")))
							.getString("userName");
				} catch (Exception e) {
					// unknown token: the page asks for a login
				}
				html(exchange, "<h1>User center</h1><p>Account: " + name + "</p>");
			}
		});
		server.page("/ucenter/sdk/toProtocol.do", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				html(exchange, "<h1>User agreement</h1><p>Play fair and keep your password to yourself.</p>");
			}
		});
	}

	/** the stored user, for testing what the requests left behind */
	public JSONObject find(String userName) {
		return byName.get(userName);
	}

	private JSONObject newUser(boolean tourist) throws Exception {
		JSONObject user = new JSONObject().put("id", String.valueOf(10000 + byId.size())).put("tourist", tourist);
		byId.put(user.getString("id"), user);
		return user;
	}

	private JSONObject name(JSONObject user, JSONObject options) throws Exception {
		user.put("userName", options.getString("userName")).put("userPwd", options.getString("userPwd"));
		byName.put(user.getString("userName"), user);
		return user;
	}

	private JSONObject user(JSONObject options) throws Exception {
		JSONObject user = byToken.get(options.optString("tokenId"));
		if (user == null) {
			throw new Brasaria_Server.Refused(BAD_TOKEN);
		}
		return user;
	}

	/** The id of the account that the token names, or "" for an unknown token. */
	public String userId(String token) {
		JSONObject user = byToken.get(token);
		return user == null ? "" : user.optString("id");
	}

	private JSONObject login(JSONObject user) throws Exception {
		String token = UUID.randomUUID().toString().replace("-", "");
		byToken.put(token, user);
		return new JSONObject().put("tokenId", token).put("loginType", user.getBoolean("tourist") ? "1" : "0")
				.put("userInfo", new JSONObject().put("id", user.getString("id")).put("userName", user.getString("userName")));
	}

	private static void html(HttpExchange exchange, String body) throws IOException {
		Brasaria_Server.send(exchange, 200, "text/html; charset=UTF-8",
				("<html><body>" + body + "</body></html>").getBytes("UTF-8"));
	}
}
