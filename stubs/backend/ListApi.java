/* Part of the stub backend (stubs/backend): the lists of my page: follows, ratings received, tasks published and bid on. */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

class ListApi {

	static void register(StubBackend b) {
		// 我的关注: whom the user follows, newest first
		b.route("/user/option/followUser/(\\w+)", r -> {
			JSONObject u = r.store.user(r.group(1));
			if (u == null) {
				return StubBackend.fail(102, "该用户不存在");
			}
			return StubBackend.ok(StubBackend.newest(r.store.follows, r, f -> f.getLongValue("user_id") == u.getLongValue("id"), f -> {
				JSONObject v = new JSONObject(true);
				v.put("id", f.getLongValue("id"));
				v.put("user", r.store.userById(f.getLongValue("follow_id")));
				return v;
			}));
		});
		// 我的评价: the ratings the user received, each with its task (and the task's publisher)
		b.route("/user/option/myComment/(\\w+)", r -> {
			JSONObject u = r.store.user(r.group(1));
			if (u == null) {
				return StubBackend.fail(102, "该用户不存在");
			}
			return StubBackend.ok(StubBackend.newest(r.store.stars, r, s -> s.getLongValue("user_id") == u.getLongValue("id"), s -> {
				JSONObject v = new JSONObject(true);
				v.putAll(s);
				v.put("task", r.store.taskView(r.store.task(s.getLongValue("task_id")), u));
				return v;
			}));
		});
		// 我发布的任务, newest first
		b.route("/user/option/myTask/(\\w+)", r -> {
			JSONObject u = r.store.user(r.group(1));
			if (u == null) {
				return StubBackend.fail(102, "该用户不存在");
			}
			return StubBackend.ok(StubBackend.newest(r.store.tasks, r, t -> t.getLongValue("user_id") == u.getLongValue("id"), t -> r.store.taskView(t, u)));
		});
		// 我参与的任务: the user's bids, newest first
		b.route("/user/option/bidTask/(\\w+)", r -> {
			JSONObject u = r.store.user(r.group(1));
			if (u == null) {
				return StubBackend.fail(102, "该用户不存在");
			}
			return StubBackend.ok(StubBackend.newest(r.store.bids, r, bid -> bid.getLongValue("user_id") == u.getLongValue("id"), bid -> join(r.store, bid, u)));
		});
		// tasks by id, task_ids "1,2"
		b.route("/task/findByIds", r -> {
			List<String> ids = ids(r);
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject t : r.store.tasks) {
				if (ids.contains(t.getString("id"))) {
					out.add(r.store.taskView(t, null));
				}
			}
			return StubBackend.ok(out);
		});
		// the bids of phone on the tasks task_ids
		b.route("/task/findByIds_Join", r -> {
			JSONObject u = r.store.user(r.param("phone"));
			if (u == null) {
				return StubBackend.fail(102, "该用户不存在");
			}
			List<String> ids = ids(r);
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject bid : r.store.bids) {
				if (bid.getLongValue("user_id") == u.getLongValue("id") && ids.contains(bid.getString("task_id"))) {
					out.add(join(r.store, bid, u));
				}
			}
			return StubBackend.ok(out);
		});
	}

	private static List<String> ids(StubBackend.Request r) {
		return Arrays.asList(String.valueOf(r.param("task_ids")).split(","));
	}

	/** A bid as UserJoin: its task and its bidder. */
	private static JSONObject join(StubBackend.Store s, JSONObject bid, JSONObject bidder) {
		JSONObject v = new JSONObject(true);
		v.putAll(bid);
		v.put("task", s.taskView(s.task(bid.getLongValue("task_id")), bidder));
		v.put("user", bidder);
		return v;
	}
}
