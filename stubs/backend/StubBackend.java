/*
 * Stand-in for the app's own server (it can't be had): a small HTTP server on 127.0.0.1 that keeps
 * users, tasks and the rest in memory and answers the endpoints the app calls with the JSON it reads,
 * {"code":200,"msg":..,"data":..} or the other codes the code checks, computed from what it was sent.
 * Each area adds its endpoints in its own class (AccountApi, ...), registered in the constructor.
 */
package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubBackend {

	/** One request: its path groups, its query and form fields, and the files of a multipart body. */
	public static class Request {
		public Matcher path;
		public Store store;
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();

		public String group(int i) {
			return path.group(i);
		}

		public String param(String name) {
			return params.get(name);
		}

		public int intParam(String name, int otherwise) {
			try {
				return Integer.parseInt(params.get(name));
			} catch (RuntimeException e) {
				return otherwise;
			}
		}

		/** maxId, the newest row the app already holds when it loads more, or no bound. */
		public long maxId() {
			return params.containsKey("maxId") ? Long.parseLong(params.get("maxId")) : Long.MAX_VALUE;
		}
	}

	/** Answers a request: a reply made by ok/fail, or a String sent as an HTML page, or byte[] as a file. */
	public interface Route {
		Object answer(Request r) throws Exception;
	}

	private static StubBackend instance;

	private final HttpServer server;
	private final Map<Pattern, Route> routes = new LinkedHashMap<>();
	private Store store = new Store();

	/** The one backend of this process; it is started on first use and XQ.Server points at it. */
	public static synchronized StubBackend get() {
		if (instance == null) {
			try {
				instance = new StubBackend();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("xiaoqu.server", instance.url());
		}
		return instance;
	}

	private StubBackend() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("xiaoqu.port", 0)), 0);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newFixedThreadPool(4));
		AccountApi.register(this);
		HallApi.register(this);
		TaskApi.register(this);
		PublishApi.register(this);
		ProviderApi.register(this);
		UserApi.register(this);
		MoneyApi.register(this);
		ListApi.register(this);
		server.start();
	}

	/** An account made as the register call would, for the start and the tests: the password is given in clear. */
	public synchronized JSONObject addUser(String phone, String password, String name) {
		return AccountApi.newUser(store, phone, com.dramerel.utils.MD5.Md5(password), name);
	}

	/** An open task of this publisher (a user from addUser), for the tests: the stored task, whose keys a test may change. */
	public synchronized JSONObject addTask(JSONObject publisher, int type, String title, double money, int gold) {
		return HallApi.newTask(store, publisher, type, title, money, gold);
	}

	/** Forgets all data, as a server started anew. */
	public synchronized void reset() {
		store = new Store();
	}

	/** The data, for a test to look at; read it with the backend's lock held (synchronized (backend)). */
	public Store store() {
		return store;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void route(String regex, Route route) {
		routes.put(Pattern.compile(regex), route);
	}

	public static Map<String, Object> ok(Object data) {
		return reply(200, "成功", data);
	}

	public static Map<String, Object> fail(int code, String msg) {
		return reply(code, msg, "");
	}

	public static Map<String, Object> reply(int code, String msg, Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", code);
		m.put("msg", msg);
		m.put("data", data == null ? "" : data);
		return m;
	}

	/** Paging as the app sends it: pageNumber from 0, pageSize (default 10). */
	public static <T> List<T> page(List<T> all, Request r) {
		int size = r.intParam("pageSize", 10);
		int from = Math.max(r.intParam("pageNumber", 0), 0) * size;
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	/** Page pageNumber of the rows that pass the test and are not newer than maxId, newest first, each as view shows it. */
	public static List<Object> newest(List<JSONObject> rows, Request r, Predicate<JSONObject> test, Function<JSONObject, Object> view) {
		List<JSONObject> kept = new ArrayList<>();
		for (JSONObject row : rows) {
			if (row.getLongValue("id") <= r.maxId() && test.test(row)) {
				kept.add(0, row);
			}
		}
		List<Object> out = new ArrayList<>();
		for (JSONObject row : page(kept, r)) {
			out.add(view.apply(row));
		}
		return out;
	}

	private void serve(HttpExchange ex) throws IOException {
		Request r = new Request();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			parseForm(query, r.params);
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			Multipart.parse(body, type, r);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), r.params);
		}
		String path = ex.getRequestURI().getPath();
		Object answer = fail(404, "没有这个接口: " + path);
		int status = 404;
		for (Map.Entry<Pattern, Route> e : routes.entrySet()) {
			Matcher m = e.getKey().matcher(path);
			if (m.matches()) {
				r.path = m;
				try {
					synchronized (this) {
						r.store = store;
						answer = e.getValue().answer(r);
					}
					status = 200;
				} catch (Exception err) {
					answer = fail(500, String.valueOf(err));
					status = 500;
				}
				break;
			}
		}
		byte[] out;
		if (answer instanceof byte[]) {
			out = (byte[]) answer;
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		} else if (answer instanceof String) {
			out = ((String) answer).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		} else {
			out = JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static void parseForm(String form, Map<String, String> into) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** The users and the rest of the server's data, each a JSON object with the keys the app reads. */
	public static class Store {
		public final List<JSONObject> users = new ArrayList<>();
		/** Tasks: the Task keys, with type (1..10), user_id (the publisher), created_at. */
		public final List<JSONObject> tasks = new ArrayList<>();
		/** Bids: id, task_id, user_id, isbid (0 bidding, 1 chosen, 2 paid, 3 refunded, -2 withdrawn), created_at. */
		public final List<JSONObject> bids = new ArrayList<>();
		/** Comments on tasks: id, task_id, user_id, content, created_at. */
		public final List<JSONObject> comments = new ArrayList<>();
		/** Likes of tasks: task_id, user_id. */
		public final List<JSONObject> likes = new ArrayList<>();
		/** Services offered: the ProviderEnterty keys, with type and user_id. */
		public final List<JSONObject> providers = new ArrayList<>();
		/** Ratings a user received: id, user_id, task_id, content, star, created_at. */
		public final List<JSONObject> stars = new ArrayList<>();
		/** Follows: id, user_id, follow_id, created_at; blacklist entries: user_id, black_id. */
		public final List<JSONObject> follows = new ArrayList<>();
		public final List<JSONObject> blacks = new ArrayList<>();
		/** Reports of tasks (task_id), of users (report_id, the reported) and feedback (neither): id, user_id, content, created_at. */
		public final List<JSONObject> reports = new ArrayList<>();
		/** Student verification requests: user_id, realname, schoolcode, idcard (the card photo's address). */
		public final List<JSONObject> verifies = new ArrayList<>();
		/** Movements of money: id, user_id, value, type, created_at. */
		public final List<JSONObject> flows = new ArrayList<>();
		/** Uploaded files by key. */
		public final Map<String, byte[]> files = new HashMap<>();
		public long nextId = 1;

		public JSONObject user(String phone) {
			for (JSONObject u : users) {
				if (phone != null && (phone.equalsIgnoreCase(u.getString("phone")) || phone.equalsIgnoreCase(u.getString("wx_or_phone")))) {
					return u;
				}
			}
			return null;
		}

		public JSONObject userById(long id) {
			return byId(users, id);
		}

		public JSONObject task(long id) {
			return byId(tasks, id);
		}

		/** The row of list with this id, or null. */
		public static JSONObject byId(List<JSONObject> list, long id) {
			for (JSONObject row : list) {
				if (row.getLongValue("id") == id) {
					return row;
				}
			}
			return null;
		}

		/** A task as the app reads it: its publisher, its bidders and what the viewer has done with it. */
		public JSONObject taskView(JSONObject task, JSONObject viewer) {
			JSONObject v = new JSONObject(true);
			v.putAll(task);
			v.put("user", userById(task.getLongValue("user_id")));
			List<JSONObject> joins = new ArrayList<>();
			int bid = -1;
			for (JSONObject b : bids) {
				if (b.getLongValue("task_id") == task.getLongValue("id")) {
					if (viewer != null && b.getLongValue("user_id") == viewer.getLongValue("id")) {
						bid = b.getIntValue("isbid");
					}
					if (b.getIntValue("isbid") == -2) {
						continue;
					}
					JSONObject j = new JSONObject(true);
					j.putAll(b);
					j.put("user", userById(b.getLongValue("user_id")));
					joins.add(j);
				}
			}
			v.put("bidUsers", joins);
			JSONObject option = new JSONObject(true);
			option.put("isMine", viewer != null && viewer.getLongValue("id") == task.getLongValue("user_id") ? 1 : -1);
			option.put("isAwesomed", viewer != null && find(likes, "task_id", task, "user_id", viewer) != null ? 1 : 0);
			// the viewer's bid: -1 none, else its isbid
			option.put("bid", bid);
			v.put("option", option);
			return v;
		}

		/** The row of list whose key a is x's id and key b y's, or null. */
		public static JSONObject find(List<JSONObject> list, String a, JSONObject x, String b, JSONObject y) {
			for (JSONObject row : list) {
				if (row.getLongValue(a) == x.getLongValue("id") && row.getLongValue(b) == y.getLongValue("id")) {
					return row;
				}
			}
			return null;
		}

		/** Whether the task still takes bids (已发布, 已竞标). */
		public static boolean takesBids(JSONObject task) {
			return task.getString("state").equals("已发布") || task.getString("state").equals("已竞标");
		}

		/** A new row with a new id, these keys and values, and the time now (created_at). */
		public JSONObject row(Object... keysAndValues) {
			JSONObject o = new JSONObject(true);
			o.put("id", nextId++);
			for (int i = 0; i < keysAndValues.length; i += 2) {
				o.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
			o.put("created_at", now());
			return o;
		}

		public static String now() {
			return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		}
	}
}
