/* Part of the stub backend (stubs/backend): publishing and editing tasks. */
package backend;

import com.alibaba.fastjson.JSONObject;

class PublishApi {

	static void register(StubBackend b) {
		// 发布任务: a money task (ismoney 1) takes its reward from the publisher's balance, 112 when that is short
		b.route("/task/publish", r -> {
			JSONObject u = r.store.user(r.param("phone"));
			String title = r.param("title");
			boolean isMoney = "1".equals(r.param("ismoney"));
			double money = isMoney ? Double.parseDouble(r.param("money")) : 0;
			if (u == null || title == null || title.trim().isEmpty() || isMoney && !(money > 0)) {
				return StubBackend.fail(400, "参数错误");
			}
			if (money > u.getDoubleValue("blance")) {
				return StubBackend.fail(112, "余额不足");
			}
			JSONObject t = HallApi.newTask(r.store, u, r.intParam("task_type_id", 1), title, money, isMoney ? 0 : r.intParam("gold", 0));
			t.put("description", r.param("description"));
			t.put("deadline", r.param("deadline"));
			t.put("online", r.param("online"));
			if (r.param("pictureurl") != null) {
				t.put("pictureurl", r.param("pictureurl"));
				t.put("picturecount", r.intParam("picturecount", 0));
			}
			if (isMoney) {
				MoneyApi.move(r.store, u, -money, "发布任务");
			}
			return StubBackend.ok(r.store.taskView(t, u));
		});
		// 修改任务: the publisher, while the task is open; only the title and the description change
		b.route("/task/update/edit/(\\d+)/([^/]+)", r -> {
			JSONObject t = TaskApi.mine(r);
			JSONObject u = r.store.user(r.group(2));
			String title = r.param("title");
			if (t == null || !StubBackend.Store.takesBids(t)) {
				return StubBackend.fail(104, "任务无法修改");
			}
			if (title == null || title.trim().isEmpty()) {
				return StubBackend.fail(400, "参数错误");
			}
			t.put("title", title);
			t.put("description", r.param("description"));
			return StubBackend.ok(r.store.taskView(t, u));
		});
	}
}
