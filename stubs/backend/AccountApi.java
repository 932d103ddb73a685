/* Part of the stub backend (stubs/backend): accounts and login. */
package backend;

import com.alibaba.fastjson.JSONObject;

class AccountApi {

	static void register(StubBackend b) {
		// 登陆: phone and the password's MD5
		b.route("/login", r -> {
			JSONObject u = r.store.user(r.param("phone"));
			if (u == null) {
				return StubBackend.fail(102, "该手机号未注册");
			}
			if (!u.getString("password").equals(r.param("password"))) {
				return StubBackend.fail(101, "密码错误");
			}
			return StubBackend.ok(u);
		});
	}

	/** A new account as the register call makes it: the fields the app reads, with their first values. */
	static JSONObject newUser(StubBackend.Store s, String phone, String passwordMd5, String name) {
		JSONObject u = new JSONObject(true);
		u.put("id", s.nextId++);
		u.put("phone", phone);
		u.put("wx_or_phone", phone);
		u.put("password", passwordMd5);
		u.put("name", name);
		u.put("sex", "男");
		u.put("headicon", "");
		u.put("school_id", 1);
		u.put("school_province_id", 1);
		u.put("integral", 0);
		u.put("isVerified", 0);
		u.put("blance", 0);
		u.put("icome", 0);
		u.put("pay", 0);
		u.put("favcount", 0);
		u.put("joincount", 0);
		u.put("pubcount", 0);
		u.put("star", 5);
		u.put("draw", 0);
		u.put("recharge", 0);
		u.put("latitude", 0);
		u.put("longitude", 0);
		u.put("alipay", "");
		u.put("appversion", "");
		u.put("details", "");
		u.put("forbidden", "0");
		u.put("newb", "1");
		u.put("rank", "");
		s.users.add(u);
		return u;
	}
}
