/*
 * Robolectric tests of TaskActivity and the screens it starts, for the task's publisher and its
 * bidders: comments, bids, choosing a bidder, payment with a rating, refunds and the photo viewer.
 * The @Before method seeds a publisher, a bidder and one task. Tests then add bids and comments
 * straight into backend.store() and read the task's state back from the same JSON row, always
 * synchronized on backend. A screen started for a result is followed, and once it finishes its
 * result is passed back with giveResult, because Robolectric does not deliver it. Tests call
 * storeAccount again before acting on a page that was opened for another user.
 */
package com.dramerel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dramerel.bean.TaskComent;
import com.dramerel.utils.TaskImgGridView;
import com.dramerel.widget.SimpleViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import uk.co.senab.photoview.PhotoView;

/** J10 to J15 and J18: the task page as the hall opens it, for its publisher and for bidders. */
public class TaskTest extends AppTestBase {

	/**
	 * Phones double as logins, and open() stores each with the password secret that addUser was
	 * given.
	 */
	private static final String PUBLISHER = "13800000001", BIDDER = "13800000002";
	/**
	 * These are the rows the backend returned. The tests write to them and read the app's changes
	 * back from them, so every access holds the backend's lock.
	 */
	private JSONObject publisher, bidder, task;

	@Before
	public void publishedTask() {
		publisher = backend.addUser(PUBLISHER, "secret", "发布人");
		bidder = backend.addUser(BIDDER, "secret", "竞标人");
		// Type 1, paying 20 in money and 0 gold, which the page shows as 20.0 元. The countdown
		// check expects a deadline about a day off, starting with 23 小时 after a second of idling.
		task = backend.addTask(publisher, 1, "帮我取快递", 20, 0);
	}

	@Test
	public void j10TaskPageShowsTheTaskCommentsLikesReportsAndShares() {
		// Twelve comments against a first page of ten. The page shows 评论12 first; loading more
		// brings the total to 12 with 评论1 last, and refreshing drops back to ten.
		for (int i = 1; i <= 12; i++) {
			addComment(publisher, "评论" + i);
		}
		// One bid from a third user makes the count 1, while the viewing bidder still sees 参与竞标.
		bid(backend.addUser("13800000003", "secret", "另一个"), 0);
		TaskActivity page = open(BIDDER, task);
		assertEquals("帮我取快递", text(page, R.id.task_title));
		assertEquals("发布人", text(page, R.id.task_user_name));
		assertEquals("线上交易", text(page, R.id.task_pay_way));
		assertEquals("20.0 元", text(page, R.id.task_gold_val));
		// only the publisher sees who bids
		assertEquals("1 人竞标", text(page, R.id.task_bid_user_t));
		assertEquals(View.GONE, page.findViewById(R.id.task_bid_lv).getVisibility());
		assertEquals("参与竞标", text(page, R.id.task_bottom_btn_t));
		idleFor(1000);
		assertTrue(text(page, R.id.task_deadline), text(page, R.id.task_deadline).startsWith("23 小时"));
		ListView comments = (ListView) page.findViewById(R.id.task_comments);
		assertEquals(10, comments.getAdapter().getCount());
		assertEquals("评论12", ((TaskComent) comments.getAdapter().getItem(0)).getContent());

		pull(page, false);
		waitFor(() -> comments.getAdapter().getCount() == 12);
		assertEquals("评论1", ((TaskComent) comments.getAdapter().getItem(11)).getContent());
		pull(page, true);
		waitFor(() -> comments.getAdapter().getCount() == 10);

		// The first like raises the count to 1; the second only shows the toast.
		click(page, R.id.task_bottom_awesome_btn);
		waitFor(() -> "1".equals(text(page, R.id.task_awesome_count)));
		click(page, R.id.task_bottom_awesome_btn);
		waitForToast("已经赞过啦！");

		// The more menu is a popup: item l_t_2 opens the report dialog, whose view is the
		// EditText, and item l_t_1 opens the share dialog.
		click(page, R.id.task_more);
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.l_t_2).performClick();
		AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(report).getView()).setText("虚假任务");
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("谢谢，我们会尽快处理您的信息");
		synchronized (backend) {
			assertEquals("虚假任务", backend.store().reports.get(0).getString("content"));
		}

		// Clearing the sent list makes index 0 this share. Dialog item 1 sends it to the timeline,
		// and the wait then needs the bidder's integral at 6 in the backend.
		StandInWXAPI.sent.clear();
		menu.findViewById(R.id.l_t_1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		SendMessageToWX.Req share = (SendMessageToWX.Req) StandInWXAPI.sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, share.scene);
		assertEquals("http://share.example/web/show/task/" + task.getLongValue("id"), ((WXWebpageObject) share.message.mediaObject).webpageUrl);
		waitFor(() -> {
			synchronized (backend) {
				return bidder.getIntValue("integral") == 6;
			}
		});

		// a page that was left counts down no more
		ActivityController<TaskActivity> left = Robolectric.buildActivity(TaskActivity.class, page.getIntent()).setup();
		// The second page is left only after its task has loaded, so its countdown has started.
		// Its deadline text is then cleared, and two seconds of idling must leave it empty.
		waitFor(() -> !text(left.get(), R.id.task_title).isEmpty());
		left.pause().stop().destroy();
		((TextView) left.get().findViewById(R.id.task_deadline)).setText("");
		idleFor(2000);
		assertEquals("", text(left.get(), R.id.task_deadline));
	}

	@Test
	public void j11ACommentIsShownFirstOnTheTask() {
		addComment(publisher, "几点要？");
		TaskActivity page = open(BIDDER, task);
		click(page, R.id.task_bottom_comment_btn);
		TaskCommentActivity comment = follow(waitForStart(page));
		// Submit stays disabled while the comment is empty.
		assertFalse(comment.findViewById(R.id.submit).isEnabled());
		((EditText) comment.findViewById(R.id.content)).setText("我下午有空");
		click(comment, R.id.submit);
		waitFor(comment::isFinishing);
		// The finished screen's result makes the page show two comments, the new one by 竞标人 first.
		giveResult(comment, page);
		ListView comments = (ListView) page.findViewById(R.id.task_comments);
		assertEquals(2, comments.getAdapter().getCount());
		assertEquals("我下午有空", ((TaskComent) comments.getAdapter().getItem(0)).getContent());
		assertEquals("竞标人", ((TaskComent) comments.getAdapter().getItem(0)).getUser().getName());
	}

	@Test
	public void j12ABidderBidsAndWithdrawsAndAnAccountWithoutMobileIsSentToBindOne() {
		TaskActivity page = open(BIDDER, task);
		// Bidding flips the button to 退出竞标 and the backend state to 已竞标.
		click(page, R.id.task_bottom_btn);
		waitFor(() -> "退出竞标".equals(text(page, R.id.task_bottom_btn_t)));
		assertEquals("已竞标", state());

		// with one bid the task stays in the hall: a second user opens it from there and bids too
		backend.addUser("13800000003", "secret", "另一个");
		storeAccount("13800000003", "secret");
		MainActivity main = start(MainActivity.class, null);
		// The hall lists tasks in 已发布 or 已竞标, so the task just bid on is still row 0 of
		// nav_1_listview.
		row(list(main, R.id.nav_1_listview, 1), 0).performClick();
		TaskActivity second = follow(waitForStart(main));
		waitFor(() -> "参与竞标".equals(text(second, R.id.task_bottom_btn_t)));
		click(second, R.id.task_bottom_btn);
		waitFor(() -> "退出竞标".equals(text(second, R.id.task_bottom_btn_t)));

		// the task goes back to 已发布 when the last bidder withdraws
		withdraw(second);
		assertEquals("已竞标", state());
		storeAccount(BIDDER, "secret");
		withdraw(page);
		assertEquals("已发布", state());

		// Like a WeChat sign-up in /register, whose phone is its openid, the wx_o6abc account has
		// no mobile. Bidding with it gives a toast and ApprovePhoneActivity.
		backend.addUser("wx_o6abc", "secret", "微信用户");
		TaskActivity wx = open("wx_o6abc", task);
		click(wx, R.id.task_bottom_btn);
		waitForToast("请认证手机号");
		assertEquals(ApprovePhoneActivity.class.getName(), shadowOf(wx).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSecondBidIsRefused() {
		// Both pages load before either bids, so the second still offers 参与竞标. Its bid is refused,
		// leaving one bid stored.
		TaskActivity first = open(BIDDER, task);
		TaskActivity second = open(BIDDER, task);
		click(first, R.id.task_bottom_btn);
		waitFor(() -> "退出竞标".equals(text(first, R.id.task_bottom_btn_t)));
		click(second, R.id.task_bottom_btn);
		waitForToast("出错啦！");
		synchronized (backend) {
			assertEquals(1, backend.store().bids.size());
		}
	}

	@Test
	public void j13ThePublisherChoosesOneOfTheBidders() {
		// Long.valueOf reuses boxes only from -128 to 127, so from 1000 up two boxings of the same
		// id are different objects.
		synchronized (backend) {
			backend.store().nextId = 1000; // ids above the range of cached Longs
		}
		JSONObject other = backend.addUser("13800000003", "secret", "另一个");
		// She is female and unverified, since new accounts start as 男 with isVerified -1. He keeps
		// 男 and is verified, which is what the reused row must show.
		bidder.put("sex", "女");
		other.put("isVerified", 1);
		bid(bidder, 0);
		// Bids go in as hers, then his, so row 0 is hers and row 1, the one chosen, is his.
		JSONObject chosen = bid(other, 0);
		TaskActivity page = open(PUBLISHER, task);
		assertEquals("2 人竞标", text(page, R.id.task_bid_user2_t));
		assertEquals("选牛人", text(page, R.id.task_left_btn_mine_t));
		click(page, R.id.task_left_btn_mine);
		TaskSelectUserActivity select = follow(waitForStart(page));
		ListView users = (ListView) select.findViewById(R.id.user_list);
		waitFor(() -> users.getAdapter() != null && users.getChildCount() == 2);
		// her row, scrolled away and reused for him, shows his badges
		View reused = users.getAdapter().getView(1, users.getAdapter().getView(0, null, users), users);
		assertEquals(R.drawable.user_sex_man, shadowOf(((ImageView) reused.findViewById(R.id.user_sex)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.user_verify_yes, shadowOf(((ImageView) reused.findViewById(R.id.user_verify)).getDrawable()).getCreatedFromResId());
		// Choosing row 1 shows its user_bid mark and leaves row 0 without it.
		users.getChildAt(1).findViewById(R.id.select_user).performClick();
		waitFor(() -> View.VISIBLE == users.getChildAt(1).findViewById(R.id.user_bid).getVisibility());
		assertEquals(View.GONE, users.getChildAt(0).findViewById(R.id.user_bid).getVisibility());
		// Completing hands the choice back. The backend then has the task at 已选人 and his bid at
		// isbid 1, and the page offers 完成并评价.
		click(select, R.id.pub_task_complete_l);
		giveResult(select, page);
		waitFor(() -> "已选人".equals(state()));
		synchronized (backend) {
			assertEquals(1, chosen.getIntValue("isbid"));
		}
		waitFor(() -> "完成并评价".equals(text(page, R.id.task_bottom_btn_t)));
	}

	@Test
	public void j14ThePublisherRatesAndPaysAfterTheDeadlineAndTheBidderSeesTheRating() {
		// A bid at isbid 1 with the state 已选人 marks a chosen bidder, and the past deadline makes
		// the page show 已结束.
		bid(bidder, 1);
		synchronized (backend) {
			task.put("state", "已选人");
			task.put("deadline", "2020-01-01 00:00:00");
		}
		TaskActivity page = open(PUBLISHER, task);
		idleFor(1000);
		assertEquals("已结束", text(page, R.id.task_deadline));
		TaskPaymentActivity pay = pay(page);
		assertEquals("20.0 元", text(pay, R.id.gold_value));
		((RatingBar) pay.findViewById(R.id.user_center_star)).setRating(4);
		((EditText) pay.findViewById(R.id.content)).setText("又快又好");
		// Paying with 4 stars and a text ends the task at 已支付 and stores one rating on the bidder
		// with that star and content.
		click(pay, R.id.submit);
		waitFor(pay::isFinishing);
		giveResult(pay, page);
		waitFor(() -> View.VISIBLE == page.findViewById(R.id.task_s_end).getVisibility());
		synchronized (backend) {
			assertEquals("已支付", task.getString("state"));
			JSONObject star = backend.store().stars.get(0);
			assertEquals(bidder.getLongValue("id"), star.getLongValue("user_id"));
			assertEquals(4.0, star.getDoubleValue("star"), 0);
			assertEquals("又快又好", star.getString("content"));
		}

		TaskActivity seen = open(BIDDER, task);
		// The bidder's page then offers 查看评价, which opens UserCommentActivity.
		assertEquals("查看评价", text(seen, R.id.task_bottom_btn_t));
		idleFor(1000);
		click(seen, R.id.task_bottom_btn);
		assertEquals(UserCommentActivity.class.getName(), waitForStart(seen).getComponent().getClassName());
	}

	@Test
	public void payingATaskThatIsNoLongerChosenIsRefused() {
		bid(bidder, 1);
		synchronized (backend) {
			task.put("state", "已选人");
		}
		// stale is opened before the payment, so it still offers 完成并评价. Its payment screen finds
		// the task paid, shows the toast and finishes.
		TaskActivity stale = open(PUBLISHER, task);
		TaskActivity page = open(PUBLISHER, task);
		TaskPaymentActivity pay = pay(page);
		click(pay, R.id.submit);
		waitFor(() -> "已支付".equals(state()));

		TaskPaymentActivity again = pay(stale);
		waitForToast("已完成支付，无法再次支付。");
		assertTrue(again.isFinishing());
	}

	@Test
	public void j15ThePublisherCancelsOrAsksARefundThatTheBidderRefusesThenAgreesTo() {
		// Type 2, paying 8, with no bid. It is cancelled outright, ending at 已退款 with task_s_end
		// shown.
		JSONObject breakfast = backend.addTask(publisher, 2, "代买早饭", 8, 0);
		TaskActivity cancel = open(PUBLISHER, breakfast);
		assertEquals("取消任务", text(cancel, R.id.task_right_btn_mine_t));
		click(cancel, R.id.task_right_btn_mine);
		waitFor(() -> View.VISIBLE == cancel.findViewById(R.id.task_s_end).getVisibility());
		synchronized (backend) {
			assertEquals("已退款", breakfast.getString("state"));
		}

		JSONObject hired = bid(bidder, 1);
		synchronized (backend) {
			task.put("state", "已选人");
		}
		TaskActivity mine = open(PUBLISHER, task);
		refund(mine, "他联系不上");
		assertEquals("申请退款", state());

		TaskActivity theirs = open(BIDDER, task);
		assertEquals("同意退款", text(theirs, R.id.task_bottom_btn_t));
		assertEquals("拒绝退款", text(theirs, R.id.task_right_btn_t));
		// The bidder refuses with a reason, which puts the state back to 已选人; after the result,
		// the page shows 已参加.
		click(theirs, R.id.task_right_btn);
		ApplyOrRefuseActivity answer = follow(waitForStart(theirs));
		((EditText) answer.findViewById(R.id.content)).setText("我已经在路上了");
		click(answer, R.id.submit);
		waitFor(answer::isFinishing);
		assertEquals("已选人", state());
		giveResult(answer, theirs);
		waitFor(() -> "已参加".equals(text(theirs, R.id.task_bottom_btn_t)));

		// The last open() stored BIDDER, so the publisher is stored again for the second request.
		// BIDDER is stored once more before the bidder refreshes and agrees.
		storeAccount(PUBLISHER, "secret");
		refund(mine, "还是联系不上");
		storeAccount(BIDDER, "secret");
		pull(theirs, true);
		waitFor(() -> "同意退款".equals(text(theirs, R.id.task_bottom_btn_t)));
		click(theirs, R.id.task_bottom_btn);
		waitFor(() -> "已退款".equals(state()));
		synchronized (backend) {
			// Agreeing leaves the task 已退款 and the bid at isbid 3.
			assertEquals(3, hired.getIntValue("isbid"));
		}
		waitFor(() -> "已结束".equals(text(theirs, R.id.task_bottom_btn_t)));
	}

	@Test
	public void j18TheTaskPhotosOpenFullScreenSwipeAndZoom() throws Exception {
		File dir = Files.createTempDirectory("task-photos").toFile();
		for (int i = 0; i < 3; i++) {
			// Three PNG files named .jpg, 40, 50 and 60 pixels wide and 40 high, so a width tells
			// which file is shown.
			Bitmap b = Bitmap.createBitmap(40 + 10 * i, 40, Bitmap.Config.ARGB_8888);
			try (FileOutputStream out = new FileOutputStream(new File(dir, i + ".jpg"))) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		synchronized (backend) {
			task.put("pictureurl", "file://" + dir.getPath());
			task.put("picturecount", 3);
		}
		TaskActivity page = open(BIDDER, task);
		TaskImgGridView photos = (TaskImgGridView) page.findViewById(R.id.task_images);
		waitFor(() -> photos.getChildCount() == 3);
		// Tapping the second photo opens the viewer at 2/3. One swipe left shows 3/3 and the
		// 60-pixel file.
		photos.getChildAt(1).findViewById(R.id.img).performClick();
		PhotoActivity full = follow(waitForStart(page));
		assertEquals("2/3", text(full, R.id.txt));
		SimpleViewPager pager = (SimpleViewPager) full.findViewById(R.id.loopads);
		swipeLeft(pager);
		waitFor(() -> "3/3".equals(text(full, R.id.txt)));
		PhotoView shown = (PhotoView) currentPage(pager).findViewById(R.id.img);
		waitFor(() -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 60);
		// The double tap zooms; each check idles 50 ms so the zoom can run until the scale passes
		// 1.5.
		doubleTap(shown);
		waitFor(() -> {
			idleFor(50);
			return shown.getScale() > 1.5f;
		});
	}

	// helpers

	/** Logs the account in and opens the task as the hall's TaskGridViewAdapter does (extra "task"). */
	private TaskActivity open(String phone, JSONObject t) {
		storeAccount(phone, "secret");
		TaskActivity page = openFromHall(t);
		// The title and the comment count are both filled only once the task and its comments have
		// loaded.
		waitFor(() -> !text(page, R.id.task_title).isEmpty() && !text(page, R.id.task_comment_num).isEmpty());
		return page;
	}

	/** 完成并评价: opens the payment screen and waits for its check of the task. */
	private TaskPaymentActivity pay(TaskActivity page) {
		waitFor(() -> "完成并评价".equals(text(page, R.id.task_bottom_btn_t)));
		click(page, R.id.task_bottom_btn);
		TaskPaymentActivity pay = follow(waitForStart(page));
		// The payment screen shows a dialog while it checks the task, so pay returns once the
		// latest dialog no longer shows.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return pay;
	}

	/** 申请退款 on the publisher's page, with a reason. */
	private void refund(TaskActivity page, String reason) {
		click(page, R.id.task_right_btn);
		ApplyOrRefuseActivity apply = follow(waitForStart(page));
		((EditText) apply.findViewById(R.id.content)).setText(reason);
		click(apply, R.id.submit);
		waitFor(apply::isFinishing);
	}

	/** 退出竞标, confirmed. */
	private static void withdraw(TaskActivity page) {
		click(page, R.id.task_bottom_btn);
		// Withdrawing goes through a confirmation dialog, after which the button reads 已放弃竞标.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		waitFor(() -> "已放弃竞标".equals(text(page, R.id.task_bottom_btn_t)));
	}

	/**
	 * Writes a bid straight into the store and marks the task 已竞标 whatever isbid is. Tests that
	 * need 已选人 set it afterwards; isbid 1 marks the chosen bid.
	 */
	private JSONObject bid(JSONObject user, int isbid) {
		JSONObject b = row("task_id", task.getLongValue("id"), "user_id", user.getLongValue("id"), "isbid", isbid);
		synchronized (backend) {
			backend.store().bids.add(b);
			task.put("state", "已竞标");
			return b;
		}
	}

	private void addComment(JSONObject user, String content) {
		JSONObject c = row("task_id", task.getLongValue("id"), "user_id", user.getLongValue("id"), "content", content);
		synchronized (backend) {
			backend.store().comments.add(c);
		}
	}

	private String state() {
		synchronized (backend) {
			return task.getString("state");
		}
	}

	/** Hands the result of a screen started for a result back to the screen that started it. */
	private static void giveResult(Activity from, Activity to) {
		// receiveResult finds the request code by matching the intent the target started for a
		// result, which is from.getIntent().
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Pulls the page down (refresh) or, scrolled to the end, up (more). */
	private static void pull(TaskActivity page, boolean down) {
		PullToRefreshScrollView p = (PullToRefreshScrollView) page.findViewById(R.id.scrollView1);
		ScrollView s = p.getRefreshableView();
		// Down scrolls to the top and drags y from 100 to 700. Up scrolls to the end and drags
		// from 700 to 100. Each pull is four events 50 ms apart, with the middle move at 400.
		s.scrollTo(0, down ? 0 : s.getChildAt(0).getHeight());
		float from = down ? 100 : 700, to = down ? 700 : 100;
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, to, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, to, 0));
	}

	private static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		// Starting at 90% of the width, ten moves of 8% each bring the finger to 10%: a drag of
		// 80% in 110 ms. Idling 1000 ms then lets the pager settle.
		float y = v.getHeight() / 2f, x = v.getWidth() * 0.9f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * v.getWidth() * 0.08f, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - v.getWidth() * 0.8f, y, 0));
		idleFor(1000);
		v.computeScroll(); // the frame drawn once the page has settled
	}

	/** The page the pager shows now. */
	private static View currentPage(SimpleViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A page is shown when its left edge equals the pager's scroll position; in mid-scroll
			// no child matches and the helper fails.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}

	private static void doubleTap(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		// Two 50 ms taps at the center, starting 100 ms apart, inside the double-tap timeout.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, x, y, 0));
	}
}
