/* Part of the stub backend (stubs/backend): services offered by users (牛人帮), and the page of part-time work. */
package backend;

import java.util.function.Predicate;

import com.alibaba.fastjson.JSONObject;

public class ProviderApi {

	static void register(StubBackend b) {
		// 服务列表: jianzhi is what the services tab asks for, every service; the others one category
		b.route("/provider/list/(jianzhi|daili|paotui|ershou|tuangou)", r -> {
			String type = r.group(1);
			return page(r, p -> type.equals("jianzhi") || type.equals(p.getString("type")));
		});
		// 我的服务: phone; pageNumber and maxId when loading more
		b.route("/provider/user/list", r -> {
			JSONObject u = r.store.user(r.param("phone"));
			return u == null ? StubBackend.fail(102, "该手机号未注册") : page(r, p -> p.getLongValue("user_id") == u.getLongValue("id"));
		});
		// 发布服务: user_phone, title, description, is_private, school_id, province_id, picture_count, picture_url, money, type
		b.route("/provider/user/publish", r -> {
			JSONObject u = r.store.user(r.param("user_phone"));
			if (u == null) {
				return StubBackend.fail(102, "该手机号未注册");
			}
			if (r.param("title") == null || r.param("title").isEmpty()) {
				return StubBackend.fail(105, "没有标题");
			}
			JSONObject p = newProvider(r.store, u, r.param("type"), r.param("title"), Double.parseDouble(r.param("money")));
			p.put("description", r.param("description"));
			p.put("is_private", r.param("is_private"));
			p.put("school_id", r.intParam("school_id", 0));
			p.put("picture_count", r.intParam("picture_count", 0));
			p.put("picture_url", r.param("picture_url"));
			return StubBackend.ok(view(r.store, p));
		});
		// 编辑服务: phone, password (MD5), provider_id, title, description, is_private, money; only one's own
		b.route("/provider/user/update", r -> {
			JSONObject p = own(r);
			if (p == null) {
				return StubBackend.fail(101, "不能修改这个服务");
			}
			p.put("title", r.param("title"));
			p.put("description", r.param("description"));
			p.put("is_private", r.param("is_private"));
			p.put("money", Double.parseDouble(r.param("money")));
			return StubBackend.ok(view(r.store, p));
		});
		// 下架服务 (GET): phone, password (MD5), provider_id; only one's own
		b.route("/provider/user/delete", r -> {
			JSONObject p = own(r);
			if (p == null) {
				return StubBackend.fail(101, "不能删除这个服务");
			}
			r.store.providers.remove(p);
			return StubBackend.ok(p.getLongValue("id"));
		});
		// 浏览一次: provider_id
		b.route("/provider/user/add_view", r -> {
			JSONObject p = StubBackend.Store.byId(r.store.providers, r.intParam("provider_id", -1));
			if (p == null) {
				return StubBackend.fail(404, "没有这个服务");
			}
			p.put("view_count", p.getIntValue("view_count") + 1);
			return StubBackend.ok(p.getIntValue("view_count"));
		});
		// 兼职: a page listing the open tasks of type 1 (兼职), newest first
		b.route("/provider/jianzhi", r -> {
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>兼职</title></head><body><h1>兼职</h1><ul>");
			for (int i = r.store.tasks.size() - 1; i >= 0; i--) {
				JSONObject t = r.store.tasks.get(i);
				if (t.getIntValue("type") == 1 && "已发布".equals(t.getString("state"))) {
					html.append("<li>").append(escape(t.getString("title"))).append(" ￥").append(t.getDoubleValue("money")).append("</li>");
				}
			}
			return html.append("</ul></body></html>").toString();
		});
	}

	/** A service of this user (a user from addUser) with the ProviderEnterty keys, for publish and the tests; type daili, paotui, ershou, tuangou or "". */
	public static JSONObject newProvider(StubBackend.Store s, JSONObject user, String type, String title, double money) {
		JSONObject p = s.row("title", title, "description", "", "money", money, "is_private", "1", "school_id", user.getIntValue("school_id"),
				"picture_url", "", "picture_count", 0, "view_count", 0, "type", type == null ? "" : type, "user_id", user.getLongValue("id"));
		s.providers.add(p);
		return p;
	}

	/** Page pageNumber of the services that pass the test, newest first, up to maxId (the newest the app holds). */
	private static Object page(StubBackend.Request r, Predicate<JSONObject> test) {
		return StubBackend.ok(StubBackend.newest(r.store.providers, r, test, p -> view(r.store, p)));
	}

	/** A service as the app reads it: with its provider (user) and the provider's phone. */
	private static JSONObject view(StubBackend.Store s, JSONObject p) {
		JSONObject v = new JSONObject(true);
		v.putAll(p);
		JSONObject u = s.userById(p.getLongValue("user_id"));
		v.put("user", u);
		v.put("phone", u.getString("phone"));
		return v;
	}

	/** The service provider_id if the user phone with this password offers it, else null. */
	private static JSONObject own(StubBackend.Request r) {
		JSONObject u = r.store.user(r.param("phone"));
		JSONObject p = StubBackend.Store.byId(r.store.providers, r.intParam("provider_id", -1));
		boolean mine = u != null && p != null && u.getString("password").equals(r.param("password")) && p.getLongValue("user_id") == u.getLongValue("id");
		return mine ? p : null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
