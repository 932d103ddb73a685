/*
 * Robolectric tests that drive the account, money-flow and list screens reached from my page, all
 * against the StubBackend that AppTestBase holds. Each test seeds users, tasks and rows in the
 * backend store, or replays the app's own form requests through post(), then stores the login with
 * storeAccount. It then starts or follows screens and checks toasts, bound rows and the backend's
 * stored values. Rows put straight into the store, and the balance read back, are touched only
 * under the backend's monitor. The last test moves the JVM's default time zone and restores it in
 * its finally block, because later tests share that setting.
 */
package com.dramerel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import backend.StubBackend;
import payment.PaymentService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dramerel.bean.Task;
import com.dramerel.bean.UserFollow;

/** J29 my account, J30 my lists; both reached from my page (UserCenterFragment). */
public class ListsTest extends AppTestBase {

	@Test
	public void rechargeUnpaidKeepsTheBalanceWithdrawBeyondItIsRefusedAndTheFlowListsTheMovements() throws IOException {
		JSONObject me = backend.addUser("13800000001", "secret", "小明");
		backend.addUser("13800000002", "secret", "小红");
		// as the app sends them: she recharges, publishes a task, hires me and pays me; then I publish one
		post("/user/option/recharge/13800000002", "value", "20");
		// The task carries money 20, which the payment call below hands to the first user along
		// with a star of 5.
		long hers = post("/task/publish", "phone", "13800000002", "title", "代课", "ismoney", "1", "money", "20").getJSONObject("data").getLongValue("id");
		post("/task/bid/bid/" + hers + "/13800000001");
		post("/task/bid/hire/" + hers + "/13800000002", "userPhones", "13800000001");
		post("/task/ext/option/payment/" + hers + "/13800000002", "forUser", "13800000001", "forStar", "5", "forComment", "谢谢");
		post("/task/publish", "phone", "13800000001", "title", "取快递", "ismoney", "1", "money", "5");
		storeAccount("13800000001", "secret");
		UserCountActivity count = start(UserCountActivity.class, null);
		// Balance trace for the first user: 20 earned from her task, minus 5 for publishing his
		// own, gives the 15.0 the account screen is awaited to show.
		waitFor(() -> "15.0 元".equals(text(count, R.id.user_balance)));

		count.findViewById(R.id.user_center_mycount).performClick();
		UserRechargeActivity recharge = follow(waitForStart(count));
		((EditText) recharge.findViewById(R.id.money_value)).setText("10");
		recharge.findViewById(R.id.submit).performClick();
		// The payment service is not reporting a payment, so the submit must leave the balance
		// alone; the 15.0 is checked on the backend, not on the screen.
		waitForToast("支付未完成，余额没有变化");
		assertEquals(15.0, balance(me), 0);
		// The paid flag is set on the PaymentService class, so it is turned off again in finally;
		// left on, it would make every later recharge succeed.
		PaymentService.setPaidForTest(true);
		try {
			recharge.findViewById(R.id.submit).performClick();
			waitForToast("充值成功");
		} finally {
			PaymentService.setPaidForTest(false);
		}
		// 15 + 10 = 25.0, so only the paid attempt counted.
		assertEquals(25.0, balance(me), 0);

		count.findViewById(R.id.user_center_verify_l).performClick();
		UserAccountDrawActivity draw = follow(waitForStart(count));
		((EditText) draw.findViewById(R.id.draw_alipay_name)).setText("小明");
		((EditText) draw.findViewById(R.id.draw_alipay)).setText("xm@example.com");
		((EditText) draw.findViewById(R.id.draw_value)).setText(".");
		// "." is no amount, so the refusal shows before any request goes out, which is why the
		// latest toast is read directly instead of awaited.
		draw.findViewById(R.id.submit).performClick();
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		((EditText) draw.findViewById(R.id.draw_value)).setText("100");
		draw.findViewById(R.id.submit).performClick();
		// 100 is more than the balance of 25.0; the refused request must leave the stored value
		// unchanged.
		waitForToast("余额不足哟");
		assertEquals(25.0, balance(me), 0);

		count.findViewById(R.id.tv_check_details).performClick();
		DetailsActivity details = follow(waitForStart(count));
		// Three rows only: the unpaid recharge and the refused withdrawal leave no movement, and
		// the list runs newest first, so the recharge of 10 heads it and the income of 20 is last.
		AbsListView flow = list(details, R.id.pulltorefresh, 3);
		assertEquals("RMB +10.0 元 充值", text(flow, 0, R.id.amount) + " " + text(flow, 0, R.id.tv_type));
		assertEquals("RMB -5.0 元 发布任务", text(flow, 1, R.id.amount) + " " + text(flow, 1, R.id.tv_type));
		assertEquals("RMB +20.0 元 任务收入", text(flow, 2, R.id.amount) + " " + text(flow, 2, R.id.tv_type));
	}

	@Test
	public void myListsShowWhomIFollowMyRatingsMyTasksAndTheTasksIBidOn() {
		JSONObject me = backend.addUser("13800000001", "secret", "小明");
		JSONObject her = backend.addUser("13800000002", "secret", "小红");
		// Eleven tasks priced 1 to 11 plus the one below make twelve of mine, more than the ten
		// rows the first page of my published list holds.
		for (int i = 1; i <= 11; i++) {
			backend.addTask(me, 1, "任务" + i, i, 0);
		}
		backend.addTask(me, 1, "取快递", 5, 0);
		JSONObject hers = backend.addTask(her, 2, "代课", 30, 0);
		// Follow, bid and rating rows go straight into the store under the backend's monitor;
		// isbid 1 marks the bid that the joined list is expected to show.
		synchronized (backend) {
			// following, bidding and rating are done on other screens, not in this branch
			StubBackend.Store s = backend.store();
			s.follows.add(row("user_id", me.get("id"), "follow_id", her.get("id")));
			s.bids.add(row("task_id", hers.get("id"), "user_id", me.get("id"), "isbid", 1));
			s.stars.add(row("user_id", me.get("id"), "task_id", hers.get("id"), "content", "很靠谱", "star", 4));
		}
		storeAccount("13800000001", "secret");

		UserFavActivity fav = start(UserFavActivity.class, null);
		AbsListView follows = list(fav, R.id.user_fav_list, 1);
		assertEquals("小红", text(follows, 0, R.id.user_name));
		// getView builds a new row each time, so each click target is looked up on a freshly bound
		// view.
		follows.getAdapter().getView(0, null, follows).findViewById(R.id.user_fav_item).performClick();
		Intent profile = shadowOf(fav).getNextStartedActivity();
		assertEquals(UserActivity.class.getName() + " 13800000002", profile.getComponent().getClassName() + " " + profile.getStringExtra("phone"));
		follows.getAdapter().getView(0, null, follows).findViewById(R.id.send_msg).performClick();
		Intent chat = shadowOf(fav).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName() + " 小红", chat.getComponent().getClassName() + " " + chat.getStringExtra("name"));

		AbsListView ratings = list(start(UserCommentActivity.class, null), R.id.user_comment_list, 1);
		assertEquals("代课 很靠谱", text(ratings, 0, R.id.user_join_task_item_title) + " " + text(ratings, 0, R.id.user_join_task_desc));
		assertEquals(4f, ((RatingBar) ratings.getAdapter().getView(0, null, ratings).findViewById(R.id.user_star)).getRating(), 0);

		UserPublishTaskActivity published = start(UserPublishTaskActivity.class, fromMyPage(UserPublishTaskActivity.class));
		assertEquals("我发布的任务", text(published, R.id.user_join_task_title));
		// First page: ten rows, with the task added last at the top.
		AbsListView mine = list(published, R.id.user_join_task_list, 10);
		assertEquals("取快递", text(mine, 0, R.id.user_join_task_item_title));
		// a load more without a network is asked for again by the next pull up
		network(false);
		// With the network off, the pull-up only ends in the no-network toast; the load more must
		// stay pending so that the pull below, with the network back, fetches the rest.
		drag(published, R.id.user_join_task_list, -1);
		assertEquals("亲，没连网(⊙ o ⊙)？", ShadowToast.getTextOfLatestToast());
		network(true);
		pull(published, R.id.user_join_task_list, -1);
		// After the load more all twelve rows are bound, and the oldest task, 任务1, sits at index
		// 11.
		assertEquals("任务1", text(list(published, R.id.user_join_task_list, 12), 11, R.id.user_join_task_item_title));

		UserJoinTaskActivity joined = start(UserJoinTaskActivity.class, fromMyPage(UserJoinTaskActivity.class));
		assertEquals("我参与的任务", text(joined, R.id.user_join_task_title));
		AbsListView bids = list(joined, R.id.user_join_task_list, 1);
		// The price of 30 is bound as "30.0 元" in the task's row.
		assertEquals("代课 30.0 元", text(bids, 0, R.id.user_join_task_item_title) + " " + text(bids, 0, R.id.task_gold));
		bids.getAdapter().getView(0, null, bids).findViewById(R.id.user_join_task_item).performClick();
		Intent task = shadowOf(joined).getNextStartedActivity();
		// The row click hands the whole Task over as a serializable extra, not only its id.
		assertEquals(TaskActivity.class.getName() + " 代课", task.getComponent().getClassName() + " " + ((Task) task.getSerializableExtra("task")).getTitle());
	}

	@Test
	public void withoutANetworkWithdrawWaitsForMyAccountAndMyFollowsDropTheirWait() {
		backend.addUser("13800000001", "secret", "小明");
		storeAccount("13800000001", "secret");
		network(false);
		UserCountActivity count = start(UserCountActivity.class, null);
		// Opening the account screen offline shows only the no-network toast.
		assertEquals("亲，没连网(⊙ o ⊙)？", ShadowToast.getTextOfLatestToast());
		click(count, R.id.user_center_verify_l);
		// While the account has not loaded, the withdraw entry must start no screen.
		assertNull(shadowOf(count).getNextStartedActivity());

		start(UserFavActivity.class, null);
		// The follows screen must close its wait dialog when its request cannot go out.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theRowsShowTheirOwnUsersBadgesAgainAfterARefreshAndATaskEndingAtNoonAsOpen() {
		// it is three in the morning here: a task that ends at 12:30 today is still open
		TimeZone zone = TimeZone.getDefault();
		// Worked example: at 20:00 UTC, 3 − 20 = −17, below −12, so +24 gives UTC+7, where it is
		// 03:00; at 10:00 UTC the offset is −7. The result always stays between −12 and +14 hours.
		int hours = 3 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(hours < -12 ? hours + 24 : hours)));
		try {
			JSONObject me = backend.addUser("13800000001", "secret", "小明");
			JSONObject her = backend.addUser("13800000002", "secret", "小红");
			JSONObject him = backend.addUser("13800000003", "secret", "小刚");
			// SimpleDateFormat uses the default zone just set, so this is today's date where it is
			// now about 3 am, and the 12:30 deadline lies about nine and a half hours ahead.
			String noon = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 12:30:00";
			backend.addTask(me, 1, "取快递", 5, 0).put("deadline", noon);
			JSONObject hers = backend.addTask(her, 2, "代课", 30, 0);
			hers.put("deadline", noon);
			synchronized (backend) {
				her.put("sex", "女");
				him.put("isVerified", 1);
				backend.store().follows.add(row("user_id", me.get("id"), "follow_id", her.get("id")));
				// isbid 0 still puts the bid in my joined list, which the list call below expects
				// with one row.
				backend.store().bids.add(row("task_id", hers.get("id"), "user_id", me.get("id"), "isbid", 0));
			}
			storeAccount("13800000001", "secret");
			UserFavActivity fav = start(UserFavActivity.class, null);
			AbsListView follows = list(fav, R.id.user_fav_list, 1);
			UserPublishTaskActivity published = start(UserPublishTaskActivity.class, fromMyPage(UserPublishTaskActivity.class));
			AbsListView mine = list(published, R.id.user_join_task_list, 1);
			UserJoinTaskActivity joined = start(UserJoinTaskActivity.class, fromMyPage(UserJoinTaskActivity.class));
			AbsListView bids = list(joined, R.id.user_join_task_list, 1);
			assertEquals(R.drawable.task_s_3, icon(row(mine, 0), R.id.user_join_task_s));
			assertEquals(R.drawable.task_s_3, icon(row(bids, 0), R.id.user_join_task_s));
			assertEquals(R.drawable.user_verify_no, icon(row(mine, 0), R.id.user_join_verify));

			// I follow him too and my student card is verified: each list pulled down binds its rows anew
			synchronized (backend) {
				backend.store().follows.add(row("user_id", me.get("id"), "follow_id", him.get("id")));
				me.put("isVerified", 1);
			}
			pull(fav, R.id.user_fav_list, 1);
			// The pull-down requests the follows again; the wait ends once the second follow is
			// bound.
			waitFor(() -> follows.getCount() == 2);
			// The newer follow now heads the list.
			assertEquals("小刚", ((UserFollow) follows.getAdapter().getItem(0)).getUser().getName());
			assertEquals(R.drawable.user_sex_man, icon(row(follows, 0), R.id.user_sex));
			// Row 0 must bind its own user's sex and verify badges rather than those left over
			// from her row; only she has sex 女 and only he is verified.
			assertEquals(R.drawable.user_verify_yes, icon(row(follows, 0), R.id.user_verify));
			pull(published, R.id.user_join_task_list, 1);
			// After the refresh my published row picks up my new verification.
			waitFor(() -> icon(row(mine, 0), R.id.user_join_verify) == R.drawable.user_verify_yes);
			pull(joined, R.id.user_join_task_list, 1);
			waitFor(() -> icon(row(bids, 0), R.id.user_join_verify) == R.drawable.user_verify_yes);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** The drawable an image in a row shows. */
	private static int icon(View row, int id) {
		// Robolectric's drawable shadow keeps the resource id the drawable was made from, so it
		// can be compared against R.drawable constants.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The intent UserCenterFragment builds for my published and my joined tasks. */
	private static Intent fromMyPage(Class<?> screen) {
		// The phone and userName extras are what both task-list screens read to know whose tasks
		// to show.
		Intent intent = new Intent(App.getContext(), screen);
		intent.putExtra("phone", "13800000001");
		intent.putExtra("userName", "我");
		return intent;
	}

	/** A form POST to the backend as the app sends it; the answer must be code 200. */
	private static JSONObject post(String path, String... form) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			// The arguments alternate name and value, and only values are URL-encoded as UTF-8;
			// for example ("value", "20") gives value=20. An odd count throws on the missing
			// value.
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		// setDoOutput together with writing to the output stream sends the request as a POST.
		HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		// An HTTP error status makes getInputStream throw IOException, so the assertion below only
		// judges the JSON code field of a successful response.
		JSONObject answer = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// The path is the failure message, so a failing step names itself.
		assertEquals(path, 200, answer.getIntValue("code"));
		return answer;
	}

	private static double balance(JSONObject user) {
		synchronized (backend) {
			// Read under the backend's monitor, like every other read or write of its store here,
			// so the value is never read while a request is changing it; "blance" is the key the
			// backend stores it under.
			return user.getDoubleValue("blance");
		}
	}

}
