package brasaria.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the customer-service server (Brasaria_OpService_Entry.getInitUrl(), the path
 * /customerservice/sdk/): the service page listing the user's questions, the type and reason
 * lists, questions with their replies, images, status and evaluations, in memory (requests
 * "0012".."0019"). The user is the account that the tokenId of the request's head, or of the page's
 * query, names (so a new login keeps the questions); requests "0013".."0019" with a token that names
 * no account are refused as the user center refuses them. Staff replies, with up to two images,
 * come in through staffReply().
 */
public class Brasaria_Server_Service {
	public static final String PATH = "/customerservice/sdk/";
	/**
	 * A question: qId, user, type, describe, phone, email, imageNum, status (1 asked, 2 answered, 3 closed),
	 * replies, and base, the address that the asker reached this server at, for the staff's images.
	 */
	public final List<JSONObject> questions = new ArrayList<JSONObject>();
	private final List<byte[]> images = new ArrayList<byte[]>();
	private final Brasaria_Server server;

	public Brasaria_Server_Service(final Brasaria_Server server) {
		this.server = server;
		server.page(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				String query = exchange.getRequestURI().getQuery();
				if (path.equals(PATH)) {
					String user = server.account.userId(Brasaria_Server.form(query).get("tokenId"));
					try {
						send(exchange, "text/html; charset=UTF-8", page(user).getBytes("UTF-8"));
					} catch (Exception e) {
						throw new IOException(e);
					}
				} else if (path.equals(PATH + "image")) {
					send(exchange, "image/png", images.get(Integer.parseInt(Brasaria_Server.form(query).get("id"))));
				} else {
					server.answer(exchange);
				}
			}
		});
		server.on("0012", new Brasaria_Server.Request() {
			@Override
			public JSONObject answer(JSONObject common, JSONObject options, String base) throws Exception {
				return new JSONObject()
						.put("typeList", new JSONArray()
								.put(new JSONObject().put("categoryName", "充值问题").put("categoryId", "1"))
								.put(new JSONObject().put("categoryName", "账号问题").put("categoryId", "2"))
								.put(new JSONObject().put("categoryName", "游戏建议").put("categoryId", "3")))
						.put("reasonList", new JSONArray()
								.put(new JSONObject().put("comment", "问题没有解决").put("commentlevel", "-5"))
								.put(new JSONObject().put("comment", "回复太慢").put("commentlevel", "-6"))
								.put(new JSONObject().put("comment", "其他").put("commentlevel", "-7")));
			}
		});
		server.on("0013", new Brasaria_Server.Request() {
			@Override
			public JSONObject answer(JSONObject common, JSONObject options, String base) throws Exception {
				String qId = "q" + (questions.size() + 1);
				JSONObject q = new JSONObject().put("qId", qId).put("user", user(common)).put("base", base)
						.put("type", options.optString("type")).put("describe", text(options.getString("describe")))
						.put("phone", options.optString("phone")).put("email", options.optString("email"))
						.put("imageNum", options.optString("imageNum")).put("status", 1)
						.put("replies", new JSONArray());
				questions.add(q);
				JSONObject reply = add(q, 1, "我", q.getString("describe"));
				return new JSONObject().put("qId", qId).put("childId", qId + "_" + reply.getString("index"))
						.put("index", reply.getString("index"));
			}
		});
		server.on("0014", new Brasaria_Server.Request() {
			@Override
			public JSONObject answer(JSONObject common, JSONObject options, String base) throws Exception {
				JSONObject reply = reply(question(common, options), options.getString("index"));
				JSONArray list = options.getJSONArray("images");
				for (int i = 0; i < list.length() && i < 2; i++) {
					image(reply, i + 1, Base64.getDecoder().decode(list.getString(i)), base);
				}
				return new JSONObject();
			}
		});
		server.on("0015", new Brasaria_Server.Request() {
			@Override
			public JSONObject answer(JSONObject common, JSONObject options, String base) throws Exception {
				JSONArray replies = question(common, options).getJSONArray("replies");
				for (int i = 0; i < replies.length(); i++) {
					replies.getJSONObject(i).put("seen", true);
				}
				return new JSONObject().put("repalyList", replies);
			}
		});
		server.on("0016", new Brasaria_Server.Request() {
			@Override
			public JSONObject answer(JSONObject common, JSONObject options, String base) throws Exception {
				question(common, options).put("status", 3);
				return new JSONObject();
			}
		});
		server.on("0017", new Brasaria_Server.Request() {
			@Override
			public JSONObject answer(JSONObject common, JSONObject options, String base) throws Exception {
				JSONObject reply = reply(question(common, options), options.getString("index"));
				if (!"1".equals(reply.getString("canComment"))) {
					throw new Brasaria_Server.Refused(3);
				}
				reply.put("canComment", "0").put("isComment", "1").put("level", options.getString("level"))
						.put("comment", text(options.optString("comment")));
				return new JSONObject();
			}
		});
		server.on("0018", new Brasaria_Server.Request() {
			@Override
			public JSONObject answer(JSONObject common, JSONObject options, String base) throws Exception {
				JSONObject q = question(common, options);
				add(q, 1, "我", text(options.getString("detail")));
				q.put("status", 1);
				return new JSONObject();
			}
		});
		server.on("0019", new Brasaria_Server.Request() {
			@Override
			public JSONObject answer(JSONObject common, JSONObject options, String base) throws Exception {
				String status = "0", user = user(common);
				for (JSONObject q : questions) {
					JSONArray replies = q.getJSONArray("replies");
					for (int i = 0; i < replies.length(); i++) {
						if (q.getString("user").equals(user)
								&& !replies.getJSONObject(i).optBoolean("seen")) {
							status = "1";
						}
					}
				}
				return new JSONObject().put("myStatus", status);
			}
		});
	}

	/** A staff reply to a question, with up to two images, which the user can rate. */
	public void staffReply(String qId, String detail, byte[]... images) throws Exception {
		for (JSONObject q : questions) {
			if (q.getString("qId").equals(qId)) {
				JSONObject reply = add(q, 2, "客服", detail).put("canComment", "1").put("seen", false);
				for (int i = 0; i < images.length && i < 2; i++) {
					image(reply, i + 1, images[i], q.getString("base"));
				}
				q.put("status", 2);
			}
		}
	}

	/** Stores an image and serves it as the reply's url1 or url2. */
	private void image(JSONObject reply, int n, byte[] image, String base) throws Exception {
		images.add(image);
		reply.put("url" + n, base + PATH + "image?id=" + (images.size() - 1));
	}

	/** The account that the request's token names, or refused as the user center refuses it. */
	private String user(JSONObject common) throws Exception {
		String user = server.account.userId(common.optString("tokenId"));
		if (user.isEmpty()) {
			throw new Brasaria_Server.Refused(Brasaria_Server_Account.BAD_TOKEN);
		}
		return user;
	}

	private static JSONObject add(JSONObject q, int type, String role, String detail) throws Exception {
		JSONArray replies = q.getJSONArray("replies");
		JSONObject reply = new JSONObject().put("replayType", type).put("roleName", role).put("detail", detail)
				.put("replayTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("url1", "").put("url2", "").put("index", String.valueOf(replies.length() + 1))
				.put("canComment", "0").put("isComment", "0").put("seen", true);
		replies.put(reply);
		return reply;
	}

	/** The user's own question named by options.qId, or refused. */
	private JSONObject question(JSONObject common, JSONObject options) throws Exception {
		String user = user(common);
		for (JSONObject q : questions) {
			if (q.getString("qId").equals(options.optString("qId")) && q.getString("user").equals(user)) {
				return q;
			}
		}
		throw new Brasaria_Server.Refused(1);
	}

	private static JSONObject reply(JSONObject q, String index) throws Exception {
		return q.getJSONArray("replies").getJSONObject(Integer.parseInt(index) - 1);
	}

	private static String text(String base64) throws Exception {
		return new String(Base64.getDecoder().decode(base64), "UTF-8");
	}

	private String page(String user) throws Exception {
		StringBuilder html = new StringBuilder("<html><body><h3>客服</h3>"
				+ "<button onclick=\"brasaria.SubmitQuestion(location.href)\">我要提问</button><ul>");
		for (JSONObject q : questions) {
			if (q.getString("user").equals(user)) {
				html.append("<li><a href=\"#\" onclick=\"brasaria.ReplayQuestion('").append(q.getString("qId"))
						.append("', ").append(q.getInt("status")).append(", location.href)\">")
						.append(q.getString("describe").replace("<", "&lt;")).append("</a> [")
						.append(new String[] { "", "等待回复", "已回复", "已关闭" }[q.getInt("status")]).append("]</li>");
			}
		}
		return html.append("</ul></body></html>").toString();
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		Brasaria_Server.send(exchange, 200, type, body);
	}
}
