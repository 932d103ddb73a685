/* Part of the stub backend (stubs/backend): the task hall: task lists by order, sex and type, the newest tasks. */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSONObject;

class HallApi {

	static void register(StubBackend b) {
		// 任务列表: order distance|school|gold|money|all; the publisher's sex men|women|all
		b.route("/task/list/(distance|school|gold|money|all)/(men|women|all)", r -> {
			String order = r.group(1), sex = r.group(2);
			List<JSONObject> list = open(r, t -> {
				JSONObject u = r.store.userById(t.getLongValue("user_id"));
				return (sex.equals("all") || u.getString("sex").equals(sex.equals("men") ? "男" : "女"))
						&& (!order.equals("school") || u.getIntValue("school_id") == r.intParam("user_school_id", -1));
			});
			if (order.equals("gold") || order.equals("money")) {
				list.sort(Comparator.comparingDouble((JSONObject t) -> t.getDoubleValue(order)).reversed());
			} else if (order.equals("distance")) {
				double lat = Double.parseDouble(r.param("latitude")), lng = Double.parseDouble(r.param("longitude"));
				list.sort(Comparator.comparingDouble((JSONObject t) -> {
					JSONObject u = r.store.userById(t.getLongValue("user_id"));
					return Math.hypot(u.getDoubleValue("latitude") - lat, u.getDoubleValue("longitude") - lng);
				}));
			}
			return page(list, r, order.equals("all") || order.equals("school"));
		});
		// 分类: task type 1..9, or all
		b.route("/task/type/(\\d+|all)", r -> {
			String type = r.group(1);
			return page(open(r, t -> type.equals("all") || type.equals(t.getString("type"))), r, true);
		});
		// 最新
		b.route("/task/newest", r -> page(open(r, t -> true), r, true));
	}

	/** An open task (已发布) of this publisher with the Task keys; it pays in money if money > 0 (ismoney 1), else in gold. */
	static JSONObject newTask(StubBackend.Store s, JSONObject publisher, int type, String title, double money, int gold) {
		String deadline = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L));
		JSONObject t = s.row("title", title, "description", "", "deadline", deadline, "online", "1", "state", "已发布", "pictureurl", "",
				"picturecount", 0, "money", money, "gold", gold, "ismoney", money > 0 ? 1 : 0, "awesome", 0, "type", type,
				"user_id", publisher.getLongValue("id"));
		s.tasks.add(t);
		return t;
	}

	/** The tasks still taking bids (已发布, 已竞标) that pass the test, newest first. */
	private static List<JSONObject> open(StubBackend.Request r, Predicate<JSONObject> test) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject t : r.store.tasks) {
			if (StubBackend.Store.takesBids(t) && test.test(t)) {
				list.add(t);
			}
		}
		list.sort(Comparator.comparingLong((JSONObject t) -> t.getLongValue("id")).reversed());
		return list;
	}

	/**
	 * Page pageNumber (from 0) of the list, as the viewer (phone) sees the tasks. A newest-first list
	 * keeps to the tasks up to maxId, the newest the app already holds, so that tasks published since
	 * don't shift its pages; the other orders page by pageNumber alone.
	 */
	private static Object page(List<JSONObject> list, StubBackend.Request r, boolean newestFirst) {
		if (newestFirst) {
			list.removeIf(t -> t.getLongValue("id") > r.maxId());
		}
		JSONObject viewer = r.store.user(r.param("phone"));
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject t : StubBackend.page(list, r)) {
			out.add(r.store.taskView(t, viewer));
		}
		return StubBackend.ok(out);
	}
}
