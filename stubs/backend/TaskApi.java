/* Part of the stub backend (stubs/backend): one task and what is done with it: comments, likes, reports, bids, choosing, cancelling, refunds, paying. */
package backend;

import com.alibaba.fastjson.JSONObject;

class TaskApi {

	static void register(StubBackend b) {
		// 单个任务: the task as the caller sees it
		b.route("/task/single/(\\d+)/([^/]+)", r -> {
			JSONObject t = r.store.task(Long.parseLong(r.group(1)));
			return t == null ? StubBackend.fail(104, "任务不存在") : StubBackend.ok(r.store.taskView(t, r.store.user(r.group(2))));
		});
		// 评论列表: newest first, those not newer than maxId; pageNumber counts from 0
		b.route("/task/comment/list/(\\d+)/([^/]+)", r -> {
			long taskId = Long.parseLong(r.group(1));
			return StubBackend.ok(StubBackend.newest(r.store.comments, r, c -> c.getLongValue("task_id") == taskId, c -> {
				JSONObject v = new JSONObject(true);
				v.putAll(c);
				v.put("user", r.store.userById(c.getLongValue("user_id")));
				return v;
			}));
		});
		// 发表评论
		b.route("/task/comment/publish/(\\d+)/([^/]+)", r -> {
			JSONObject t = r.store.task(Long.parseLong(r.group(1)));
			JSONObject u = r.store.user(r.group(2));
			if (t == null || u == null || r.param("content") == null || r.param("content").trim().isEmpty()) {
				return StubBackend.fail(104, "评论失败");
			}
			JSONObject c = r.store.row("task_id", t.getLongValue("id"), "user_id", u.getLongValue("id"), "content", r.param("content"));
			r.store.comments.add(c);
			JSONObject v = new JSONObject(true);
			v.putAll(c);
			v.put("user", u);
			return StubBackend.ok(v);
		});
		// 赞: once per user
		b.route("/task/option/awesome/(\\d+)/([^/]+)", r -> {
			JSONObject t = r.store.task(Long.parseLong(r.group(1)));
			JSONObject u = r.store.user(r.group(2));
			if (t == null || u == null || StubBackend.Store.find(r.store.likes, "task_id", t, "user_id", u) != null) {
				return StubBackend.fail(104, "已经赞过啦");
			}
			JSONObject like = new JSONObject(true);
			like.put("task_id", t.getLongValue("id"));
			like.put("user_id", u.getLongValue("id"));
			r.store.likes.add(like);
			t.put("awesome", t.getIntValue("awesome") + 1);
			return StubBackend.ok(r.store.taskView(t, u));
		});
		// 举报
		b.route("/task/option/report/(\\d+)/([^/]+)", r -> {
			JSONObject t = r.store.task(Long.parseLong(r.group(1)));
			JSONObject u = r.store.user(r.group(2));
			if (t == null || u == null || r.param("content") == null || r.param("content").isEmpty()) {
				return StubBackend.fail(104, "举报失败");
			}
			r.store.reports.add(r.store.row("task_id", t.getLongValue("id"), "user_id", u.getLongValue("id"), "content", r.param("content")));
			return StubBackend.ok(new JSONObject());
		});
		// 竞标: once per user, not on one's own task, while the task takes bids
		b.route("/task/bid/bid/(\\d+)/([^/]+)", r -> {
			JSONObject t = r.store.task(Long.parseLong(r.group(1)));
			JSONObject u = r.store.user(r.group(2));
			if (t == null || u == null || t.getLongValue("user_id") == u.getLongValue("id")) {
				return StubBackend.fail(104, "不能竞标这个任务");
			}
			if (!StubBackend.Store.takesBids(t)) {
				return StubBackend.fail(105, "任务已不接受竞标");
			}
			if (bid(r.store, t, u) != null) {
				return StubBackend.fail(106, "已经竞标过这个任务");
			}
			r.store.bids.add(r.store.row("task_id", t.getLongValue("id"), "user_id", u.getLongValue("id"), "isbid", 0));
			t.put("state", "已竞标");
			return StubBackend.ok(r.store.taskView(t, u));
		});
		// 退出竞标: the task goes back to 已发布 when nobody bids any more
		b.route("/task/bid/cancelBid/(\\d+)/([^/]+)", r -> {
			JSONObject t = r.store.task(Long.parseLong(r.group(1)));
			JSONObject u = r.store.user(r.group(2));
			JSONObject bid = t == null || u == null ? null : bid(r.store, t, u);
			if (bid == null || bid.getIntValue("isbid") != 0 || !t.getString("state").equals("已竞标")) {
				return StubBackend.fail(104, "没有可退出的竞标");
			}
			bid.put("isbid", -2);
			if (r.store.taskView(t, u).getJSONArray("bidUsers").isEmpty()) {
				t.put("state", "已发布");
			}
			return StubBackend.ok(r.store.taskView(t, u));
		});
		// 选人: the publisher hires one bidder, by phone
		b.route("/task/bid/hire/(\\d+)/([^/]+)", r -> {
			JSONObject t = mine(r);
			JSONObject hired = r.store.user(r.param("userPhones"));
			JSONObject bid = t == null || hired == null ? null : bid(r.store, t, hired);
			if (bid == null || bid.getIntValue("isbid") != 0 || !t.getString("state").equals("已竞标")) {
				return StubBackend.fail(104, "无法选择此人");
			}
			bid.put("isbid", 1);
			t.put("state", "已选人");
			return StubBackend.ok(r.store.taskView(t, r.store.user(r.group(2))));
		});
		// 取消任务: the publisher, before anybody is hired; the task ends as refunded
		b.route("/task/update/cancel/(\\d+)/([^/]+)", r -> {
			JSONObject t = mine(r);
			if (t == null || !StubBackend.Store.takesBids(t)) {
				return StubBackend.fail(104, "任务无法取消");
			}
			t.put("state", "已退款");
			refund(r.store, t);
			return StubBackend.ok(r.store.taskView(t, r.store.user(r.group(2))));
		});
		// 申请退款: the publisher of a task with a hired bidder
		b.route("/task/update/applyCancelTask/(\\d+)/([^/]+)", r -> {
			JSONObject t = mine(r);
			if (t == null || !t.getString("state").equals("已选人")) {
				return StubBackend.fail(104, "无法申请退款");
			}
			t.put("state", "申请退款");
			return StubBackend.ok(r.store.taskView(t, r.store.user(r.group(2))));
		});
		// 同意退款 / 拒绝退款: the hired bidder answers the publisher's request
		b.route("/task/bid/(agree|refuse)CancelTask/(\\d+)/([^/]+)", r -> {
			JSONObject t = r.store.task(Long.parseLong(r.group(2)));
			JSONObject u = r.store.user(r.group(3));
			JSONObject bid = t == null || u == null ? null : bid(r.store, t, u);
			if (bid == null || bid.getIntValue("isbid") != 1 || !t.getString("state").equals("申请退款")) {
				return StubBackend.fail(104, "没有待处理的退款申请");
			}
			if (r.group(1).equals("agree")) {
				bid.put("isbid", 3);
				t.put("state", "已退款");
				refund(r.store, t);
			} else {
				t.put("state", "已选人");
			}
			return StubBackend.ok(r.store.taskView(t, u));
		});
		// 完成并评价: the publisher rates the hired bidder (forUser) and pays
		b.route("/task/ext/option/payment/(\\d+)/([^/]+)", r -> {
			JSONObject t = mine(r);
			JSONObject hired = r.store.user(r.param("forUser"));
			JSONObject bid = t == null || hired == null ? null : bid(r.store, t, hired);
			if (bid == null || bid.getIntValue("isbid") != 1 || !t.getString("state").equals("已选人") && !t.getString("state").equals("申请退款")) {
				return StubBackend.fail(104, "任务当前无法支付");
			}
			bid.put("isbid", 2);
			t.put("state", "已支付");
			if (t.getIntValue("ismoney") == 1) {
				MoneyApi.move(r.store, hired, t.getDoubleValue("money"), "任务收入");
			}
			r.store.stars.add(r.store.row("user_id", hired.getLongValue("id"), "task_id", t.getLongValue("id"), "content", r.param("forComment"),
					"star", Double.parseDouble(r.param("forStar"))));
			return StubBackend.ok(r.store.taskView(t, r.store.user(r.group(2))));
		});
		// 积分: adds the points in the path (a share gives 6)
		b.route("/user/integral/add/([^/]+)/(\\d+)", r -> {
			JSONObject u = r.store.user(r.group(1));
			if (u == null) {
				return StubBackend.fail(102, "用户不存在");
			}
			u.put("integral", u.getIntValue("integral") + Integer.parseInt(r.group(2)));
			return StubBackend.ok(u);
		});
	}

	/** A refunded task's money, taken from its publisher when it was published, goes back to them. */
	private static void refund(StubBackend.Store s, JSONObject t) {
		if (t.getIntValue("ismoney") == 1) {
			MoneyApi.move(s, s.userById(t.getLongValue("user_id")), t.getDoubleValue("money"), "任务退款");
		}
	}

	/** The task of the path (group 1) when the caller (group 2) published it, else null. */
	static JSONObject mine(StubBackend.Request r) {
		JSONObject t = r.store.task(Long.parseLong(r.group(1)));
		JSONObject u = r.store.user(r.group(2));
		return t == null || u == null || t.getLongValue("user_id") != u.getLongValue("id") ? null : t;
	}

	/** The user's bid on the task, withdrawn or not, or null. */
	private static JSONObject bid(StubBackend.Store s, JSONObject t, JSONObject u) {
		return StubBackend.Store.find(s.bids, "task_id", t, "user_id", u);
	}
}
