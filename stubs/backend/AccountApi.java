/* Part of the stub backend (stubs/backend): accounts, login, sign-up, account updates and the Qiniu uploads. */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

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
		// 是否注册: phone as a query (GET) or a form field (POST); data 1 registered, 0 not
		b.route("/user/isRegistered", r -> StubBackend.ok(r.store.user(r.param("phone")) != null ? 1 : 0));
		// 注册: the fields of a new account, password as MD5; wx=1 signs up a WeChat user (phone = its openid),
		// who is let in again with the same password
		b.route("/register", r -> {
			String phone = r.param("phone");
			if (phone == null || phone.isEmpty() || r.param("password") == null || r.param("password").isEmpty()) {
				return StubBackend.fail(104, "手机号或密码是空的");
			}
			JSONObject u = r.store.user(phone);
			if (u != null) {
				return "1".equals(r.param("wx")) && u.getString("password").equals(r.param("password")) ? StubBackend.ok(u) : StubBackend.fail(103, "该手机号已注册");
			}
			u = newUser(r.store, phone, r.param("password"), r.param("name"));
			update(u, r);
			return StubBackend.ok(u);
		});
		// 用户信息修改: /user/update/<phone>/<password MD5>; without the password (reset after an SMS check) only by phone
		b.route("/user/update/(\\w+)(?:/(\\w+))?", r -> {
			JSONObject u = r.store.user(r.group(1));
			if (u == null) {
				return StubBackend.fail(102, "该手机号未注册");
			}
			if (r.group(2) != null && !u.getString("password").equals(r.group(2))) {
				return StubBackend.fail(101, "密码错误");
			}
			update(u, r);
			return StubBackend.ok(u);
		});
		// 七牛上传凭证: a token that names who asked and until when it holds (an hour)
		b.route("/getQiniuToken", r -> StubBackend.ok(Base64.getUrlEncoder().encodeToString(
				(r.param("uphone") + ":" + (System.currentTimeMillis() + 3600000)).getBytes(StandardCharsets.UTF_8))));
		// 七牛表单上传: on the upload host (UploadHost), answered by upload below
		UploadHost.start(b);
		// 上传的文件 by key (XQ.qiNiuBaseUrl points here)
		b.route("/files/(.+)", r -> {
			byte[] file = r.store.files.get(r.group(1));
			return file != null ? file : StubBackend.fail(404, "没有这个文件");
		});
	}

	/** 七牛表单上传: token (from /getQiniuToken, unexpired), key, file; stores the file under its key and answers as Qiniu does. */
	static Map<String, Object> upload(StubBackend.Request r) {
		byte[] file = r.files.get("file");
		String key = r.param("key");
		long deadline;
		try {
			String t = new String(Base64.getUrlDecoder().decode(r.param("token")), StandardCharsets.UTF_8);
			// The deadline is the milliseconds after the last colon of the decoded token, so only
			// tokens from /getQiniuToken here pass. Qiniu's own tokens join an access key, a
			// signature and an encoded put policy, whose deadline is in seconds.
			deadline = Long.parseLong(t.substring(t.lastIndexOf(':') + 1));
		} catch (RuntimeException e) {
			deadline = 0;
		}
		Map<String, Object> m = new LinkedHashMap<>();
		if (deadline < System.currentTimeMillis()) {
			m.put("error", "bad token");
		} else if (file == null || key == null) {
			m.put("error", "file or key missing");
		} else {
			r.store.files.put(key, file);
			m.put("key", key);
			// The hash is the hex of Arrays.hashCode, unlike Qiniu, whose hash is an etag of the
			// file's content.
			m.put("hash", Integer.toHexString(Arrays.hashCode(file)));
		}
		return m;
	}

	/** Sets the account fields that were sent (as register and user/update take them). */
	private static void update(JSONObject u, StubBackend.Request r) {
		for (String k : new String[] { "name", "password", "headicon", "sex", "wx_or_phone" }) {
			if (r.param(k) != null) {
				u.put(k, r.param(k));
			}
		}
		for (String k : new String[] { "school_id", "school_province_id" }) {
			if (r.param(k) != null) {
				u.put(k, r.intParam(k, 0));
			}
		}
		for (String k : new String[] { "latitude", "longitude" }) {
			if (r.param(k) != null) {
				u.put(k, Double.parseDouble(r.param(k)));
			}
		}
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
		u.put("isVerified", -1);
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
