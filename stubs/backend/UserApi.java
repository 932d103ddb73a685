/* Part of the stub backend (stubs/backend): user pages, profile, follows, blacklist, verification, settings. */
package backend;

import com.alibaba.fastjson.JSONObject;

class UserApi {

	/** The release the server offers for download (the manifest's versionName of the newest build). */
	static final String RELEASE = "1.0";

	static void register(StubBackend b) {
		// 他发布的任务, newest first, those up to maxId
		b.route("/user/option/allTask/(\\w+)", r -> {
			JSONObject u = r.store.user(r.group(1));
			if (u == null) {
				return StubBackend.fail(102, "该用户不存在");
			}
			return StubBackend.ok(StubBackend.newest(r.store.tasks, r, t -> t.getLongValue("user_id") == u.getLongValue("id"), t -> r.store.taskView(t, null)));
		});
		// 关注 / 取消关注 favUser; refused while either has the other on the blacklist
		b.route("/user/option/favUser/(\\w+)", r -> {
			JSONObject me = r.store.user(r.group(1)), other = r.store.user(r.param("favUser"));
			if (me == null || other == null) {
				return StubBackend.fail(102, "该用户不存在");
			}
			JSONObject f = StubBackend.Store.find(r.store.follows, "user_id", me, "follow_id", other);
			if (f != null) {
				r.store.follows.remove(f);
				return StubBackend.reply(200, "已取消关注", "");
			}
			if (StubBackend.Store.find(r.store.blacks, "user_id", me, "black_id", other) != null || StubBackend.Store.find(r.store.blacks, "user_id", other, "black_id", me) != null) {
				return StubBackend.fail(120, "黑名单用户不能关注");
			}
			r.store.follows.add(r.store.row("user_id", me.getLongValue("id"), "follow_id", other.getLongValue("id")));
			return StubBackend.reply(200, "关注成功", "");
		});
		// 拉黑 / 取消拉黑 blackPhone; a user put on the blacklist is no longer followed
		b.route("/user/option/addToBlackList/(\\w+)", r -> {
			JSONObject me = r.store.user(r.group(1)), other = r.store.user(r.param("blackPhone"));
			if (me == null || other == null) {
				return StubBackend.fail(102, "该用户不存在");
			}
			JSONObject black = StubBackend.Store.find(r.store.blacks, "user_id", me, "black_id", other);
			if (black != null) {
				r.store.blacks.remove(black);
				return StubBackend.reply(200, "已移出黑名单", "");
			}
			black = new JSONObject(true);
			black.put("user_id", me.getLongValue("id"));
			black.put("black_id", other.getLongValue("id"));
			r.store.blacks.add(black);
			r.store.follows.remove(StubBackend.Store.find(r.store.follows, "user_id", me, "follow_id", other));
			return StubBackend.reply(200, "已拉黑", "");
		});
		// 举报 reportPhone with content
		b.route("/user/option/reportUser/(\\w+)", r -> {
			JSONObject me = r.store.user(r.group(1)), other = r.store.user(r.param("reportPhone"));
			if (me == null || other == null) {
				return StubBackend.fail(102, "该用户不存在");
			}
			if (r.param("content") == null || r.param("content").isEmpty()) {
				return StubBackend.fail(104, "举报理由是空的");
			}
			report(r, me).put("report_id", other.getLongValue("id"));
			return StubBackend.reply(200, "举报已提交，我们会尽快处理", "");
		});
		// 意见反馈 content
		b.route("/user/option/feedback/(\\w+)", r -> {
			JSONObject me = r.store.user(r.group(1));
			if (me == null) {
				return StubBackend.fail(102, "该用户不存在");
			}
			if (r.param("content") == null || r.param("content").isEmpty()) {
				return StubBackend.fail(104, "反馈是空的");
			}
			report(r, me);
			return StubBackend.ok("");
		});
		// 学生认证申请: realName, schoolCode, idCard (the card photo); one request a user
		b.route("/user/option/userVerify/(\\w+)", r -> {
			JSONObject me = r.store.user(r.group(1));
			if (me == null) {
				return StubBackend.fail(102, "该用户不存在");
			}
			String name = r.param("realName"), code = r.param("schoolCode"), card = r.param("idCard");
			if (name == null || name.trim().isEmpty() || code == null || code.trim().isEmpty() || card == null || card.isEmpty()) {
				return StubBackend.fail(104, "真实姓名、学号和学生证都要填写");
			}
			if (verify(r.store, me) != null) {
				return StubBackend.fail(105, "已经提交过认证了");
			}
			JSONObject v = new JSONObject(true);
			v.put("user_id", me.getLongValue("id"));
			v.put("realname", name.trim());
			v.put("schoolcode", code.trim());
			v.put("idcard", card);
			r.store.verifies.add(v);
			return StubBackend.reply(200, "请等待审核", "");
		});
		// 认证申请: the user's request (UserVerify), or no data when there is none
		b.route("/user/isVirified/(\\w+)", r -> {
			JSONObject me = r.store.user(r.group(1));
			if (me == null) {
				return StubBackend.fail(102, "该用户不存在");
			}
			return StubBackend.ok(verify(r.store, me));
		});
		// 当前版本 (GET): the release offered and where to download it
		b.route("/getCurrentVersion", r -> {
			JSONObject v = new JSONObject(true);
			v.put("version", RELEASE);
			v.put("app_url", b.url() + "/xiaoqu/download/xiaoqu-" + RELEASE + ".apk");
			return StubBackend.ok(v);
		});
		// 服务条款 (a page)
		b.route("/xiaoqu/tp", r -> "<html><head><meta charset=\"utf-8\"><title>校趣服务条款</title></head><body><h1>校趣服务条款</h1>"
				+ "<p>发布的任务须真实合法；酬劳在任务完成后支付给完成者；违规的账号会被封禁。</p></body></html>");
		// 等级规则 (a page): the points that each level ends at, as the app counts levels
		b.route("/xiaoqu/rule", r -> {
			StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>等级规则</title></head><body><h1>等级规则</h1><ul>");
			for (int lv = 1, from = 0, to = 20; lv <= 8; lv++, from = to + 1, to *= 2) {
				page.append("<li>LV ").append(lv).append(": ").append(from).append(" - ").append(to).append(" 经验值</li>");
			}
			return page.append("</ul><p>完成任务、发布任务和获得好评可以得到经验值。</p></body></html>").toString();
		});
	}

	private static JSONObject report(StubBackend.Request r, JSONObject from) {
		JSONObject p = r.store.row("user_id", from.getLongValue("id"), "content", r.param("content"));
		r.store.reports.add(p);
		return p;
	}

	private static JSONObject verify(StubBackend.Store s, JSONObject user) {
		for (JSONObject v : s.verifies) {
			if (v.getLongValue("user_id") == user.getLongValue("id")) {
				return v;
			}
		}
		return null;
	}
}
