/* Part of the stub backend (stubs/backend): balance, recharge, withdrawal and the account flow. */
package backend;

import com.alibaba.fastjson.JSONObject;

public class MoneyApi {

	static void register(StubBackend b) {
		// 用户信息: the stored user, with money = the balance; a password sent must be the stored one;
		// for a viewer (myPhone) also isFollow and isBlack: 1 if the viewer follows or blacklisted the user, else -1
		b.route("/user/option/info/(\\w+)", r -> {
			JSONObject u = r.store.user(r.group(1));
			if (u == null) {
				return StubBackend.fail(102, "该用户不存在");
			}
			if (r.param("password") != null && !r.param("password").equals(u.getString("password"))) {
				return StubBackend.fail(101, "密码错误");
			}
			JSONObject v = new JSONObject(true);
			v.putAll(u);
			v.put("money", u.getDoubleValue("blance"));
			JSONObject viewer = r.store.user(r.param("myPhone"));
			if (viewer != null) {
				v.put("isFollow", StubBackend.Store.find(r.store.follows, "user_id", viewer, "follow_id", u) != null ? 1 : -1);
				v.put("isBlack", StubBackend.Store.find(r.store.blacks, "user_id", viewer, "black_id", u) != null ? 1 : -1);
			}
			return StubBackend.ok(v);
		});
		// 账户明细: the user's movements, newest first, those up to maxId
		b.route("/user/option/userFlow/(\\w+)", r -> {
			JSONObject u = r.store.user(r.group(1));
			if (u == null) {
				return StubBackend.fail(102, "该用户不存在");
			}
			return StubBackend.ok(StubBackend.newest(r.store.flows, r, f -> f.getLongValue("user_id") == u.getLongValue("id"), f -> f));
		});
		// 提现到支付宝: phone, account, amount in the path, the account holder's name as "name"
		b.route("/alipay/draw/(\\w+)/([^/]+)/([^/]+)", r -> {
			JSONObject u = r.store.user(r.group(1));
			double value = Double.parseDouble(r.group(3));
			if (u == null || !(value > 0)) {
				return StubBackend.fail(400, "参数错误");
			}
			String name = r.param("name");
			if (name == null || !name.matches("[\\p{IsHan}A-Za-z· ]{2,20}")) {
				return StubBackend.fail(138, "支付宝姓名无效");
			}
			if (value > u.getDoubleValue("blance")) {
				return StubBackend.fail(112, "余额不足");
			}
			move(r.store, u, -value, "提现");
			u.put("draw", u.getDoubleValue("draw") + value);
			u.put("alipay", r.group(2));
			return StubBackend.ok("");
		});
		// 充值: an amount the payment service has taken, as "value"
		b.route("/user/option/recharge/(\\w+)", r -> {
			JSONObject u = r.store.user(r.group(1));
			double value = Double.parseDouble(r.param("value"));
			if (u == null || !(value > 0)) {
				return StubBackend.fail(400, "参数错误");
			}
			move(r.store, u, value, "充值");
			u.put("recharge", u.getDoubleValue("recharge") + value);
			return StubBackend.ok("");
		});
	}

	/**
	 * Moves money on a user's account: the balance (blance) changes by value, which counts as income
	 * (icome) when positive and as spending (pay) when negative, and the flow gets an entry of this type.
	 * Publishing and paying for tasks move money through here too.
	 */
	public static void move(StubBackend.Store s, JSONObject user, double value, String type) {
		user.put("blance", user.getDoubleValue("blance") + value);
		if (value > 0) {
			user.put("icome", user.getDoubleValue("icome") + value);
		} else {
			user.put("pay", user.getDoubleValue("pay") - value);
		}
		s.flows.add(s.row("user_id", user.getLongValue("id"), "value", value, "type", type));
	}
}
