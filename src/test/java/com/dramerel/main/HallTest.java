/*
 * Exercises the main screen's tabs and the task hall list: tab switches are judged by which
 * fragment is added and not hidden, and the list by its count and the Task items its adapter
 * holds. Tests add users and tasks to the backend, log in through storeAccount, then page with
 * pull up for more and pull down to refresh, follow the countdown to the first task's deadline,
 * and pick filters and categories that change the request URL. One test runs with
 * PhoneWithLocation as the application so the phone has a known position when the app starts.
 */
package com.dramerel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dramerel.bean.Task;
import com.dramerel.conf.XQ;
import com.dramerel.fragment.MainFragment;
import com.dramerel.fragment.NiuRenFragment;
import com.dramerel.fragment.UserCenterFragment;

/** J8 main screen, J9 task hall. */
public class HallTest extends AppTestBase {

	@Test
	public void theTabsSwitchBetweenTheHallServicesPublishAndMe() {
		backend.addUser("13800000001", "secret", "小明");
		storeAccount("13800000001", "secret");
		MainActivity main = start(MainActivity.class, null);
		Fragment hall = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		assertTrue(hall instanceof MainFragment);
		assertTrue(hall.isVisible());
		assertTrue(main.findViewById(R.id.main_xiaoqu).isSelected());
		// Each tab is checked through shown(), which also asserts that at most one fragment is
		// visible.
		main.findViewById(R.id.main_provider).performClick();
		assertTrue(shown(main) instanceof NiuRenFragment);
		assertTrue(hall.isHidden());
		main.findViewById(R.id.main_message).performClick();
		// The publish tab starts PublishActivity rather than showing a fragment.
		assertEquals(PublishActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.main_user_center).performClick();
		assertTrue(shown(main) instanceof UserCenterFragment);
		assertTrue(main.findViewById(R.id.main_user_center).isSelected());
		main.findViewById(R.id.main_xiaoqu).performClick();
		// The same hall fragment comes back when its tab is picked again.
		assertSame(hall, shown(main));
	}

	/** The one fragment of the main screen that is shown. */
	private static Fragment shown(MainActivity main) {
		// Runs pending transactions so the hide and show from the last tap are applied before the
		// check.
		main.getSupportFragmentManager().executePendingTransactions();
		Fragment visible = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isAdded() && !f.isHidden()) {
				// A second visible fragment fails here; when none is visible the result is null.
				assertNull(visible);
				visible = f;
			}
		}
		return visible;
	}

	@Test
	public void theHallListsTasksLoadsMoreUntilAnEmptyPageRefreshesAndOpensATask() {
		JSONObject me = backend.addUser("13800000001", "secret", "小明");
		// Twelve tasks titled 任务1 to 任务12; the newest, 任务12, heads the list.
		for (int i = 1; i <= 12; i++) {
			backend.addTask(me, 1, "任务" + i, i, 0);
		}
		storeAccount("13800000001", "secret");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		AbsListView list = list(main, R.id.nav_1_listview);
		// The first page holds 10 of the 12 tasks.
		waitFor(() -> list.getCount() == 10);
		assertEquals("任务12", task(list, 0).getTitle());

		// a load more without a network is asked for again by the next pull up
		network(false);
		// drag and not pull, since offline the list may not go on refreshing and pull's check
		// would fail.
		drag(main, R.id.nav_1_listview, -1);
		assertEquals("亲，没连网(⊙ o ⊙)？", ShadowToast.getTextOfLatestToast());
		network(true);
		pull(main, R.id.nav_1_listview, -1);
		// The second page brings the last 2, so 10 + 2 = 12 with the oldest, 任务1, at the end.
		waitFor(() -> list.getCount() == 12);
		assertEquals("任务1", task(list, 11).getTitle());
		// A third page is empty: the refresh ends and the count stays at 12.
		pull(main, R.id.nav_1_listview, -1);
		waitFor(() -> !refreshing(main, R.id.nav_1_listview));
		assertEquals(12, list.getCount());

		// back from another screen: the first page again, and a load more brings the second
		c.pause().resume();
		waitFor(() -> list.getCount() == 10);
		pull(main, R.id.nav_1_listview, -1);
		waitFor(() -> list.getCount() == 12);

		// a pull down starts again from the newest, and the first row counts down to its deadline
		JSONObject newest = backend.addTask(me, 1, "新任务", 5, 0);
		// A deadline three days from now, in yyyy-MM-dd HH:mm:ss.
		newest.put("deadline", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3 * 86400000L)));
		pull(main, R.id.nav_1_listview, 1);
		waitFor(() -> list.getCount() == 10 && "新任务".equals(task(list, 0).getTitle()));
		// row() returns the shown view of the first row, whose countdown text updates on its own.
		TextView deadline = (TextView) row(list, 0).findViewById(R.id.task_first_overtime);
		idleFor(1000);
		// After one second of looper time, three days less a few seconds reads 2 天 23 小时 59 分; the
		// shown text is the message on failure.
		assertTrue(deadline.getText().toString(), deadline.getText().toString().startsWith("2 天 23 小时 59 分"));

		row(list, 0).performClick();
		Intent open = waitForStart(main);
		assertEquals(TaskActivity.class.getName(), open.getComponent().getClassName());
		// The task reaches TaskActivity as a Serializable extra named task.
		assertEquals("新任务", ((Task) open.getSerializableExtra("task")).getTitle());
	}

	@Test
	public void theFirstTaskCountsDownToItsDeadlineUntilTheHallIsClosed() {
		JSONObject me = backend.addUser("13800000001", "secret", "小明");
		backend.addTask(me, 1, "任务", 5, 0);
		storeAccount("13800000001", "secret");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		TextView deadline = (TextView) row(list(c.get(), R.id.nav_1_listview, 1), 0).findViewById(R.id.task_first_overtime);
		idleFor(1000);
		// The countdown for this task reads 23 小时 59 分 after one second of looper time.
		assertTrue(deadline.getText().toString(), deadline.getText().toString().startsWith("23 小时 59 分"));
		c.pause().stop().destroy();
		// The text is cleared, so if it is still empty 3 s later nothing updated the row after the
		// activity was destroyed.
		deadline.setText("");
		idleFor(3000);
		assertEquals("", deadline.getText().toString());
	}

	@Test
	public void theFiltersAndTheCategoriesChangeTheRequestAndTheList() {
		JSONObject she = backend.addUser("13800000002", "secret", "小红");
		// Only her account is 女, so the women filter must list her tasks alone.
		she.put("sex", "女");
		for (int i = 1; i <= 12; i++) {
			backend.addTask(she, 2, "她的任务" + i, i, 0);
		}
		JSONObject me = backend.addUser("13800000001", "secret", "小明");
		for (int i = 1; i <= 12; i++) {
			backend.addTask(me, 1, "任务" + i, i, 0);
		}
		storeAccount("13800000001", "secret");
		MainActivity main = start(MainActivity.class, null);
		AbsListView list = list(main, R.id.nav_1_listview);
		waitFor(() -> list.getCount() == 10);
		pull(main, R.id.nav_1_listview, -1);
		// Two pages: 10 + 10 = 20 of the 24 tasks.
		waitFor(() -> list.getCount() == 20);

		// 筛选: 女 gives her tasks only, from the first page
		main.findViewById(R.id.nav_1_right).performClick();
		// type_6 in the filter popup switches the request to /task/list/all/women.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.type_6).performClick();
		assertEquals(XQ.Server + "/task/list/all/women", main.getUrl());
		waitFor(() -> !refreshing(main, R.id.nav_1_listview) && list.getCount() == 10 && "她的任务12".equals(task(list, 0).getTitle()));
		// Her 12 tasks newest first: the first page of 10 runs from 她的任务12 down to 她的任务3.
		assertEquals("她的任务3", task(list, 9).getTitle());

		// 分类 (a tap on the school name): 兼职 is type 1, his tasks
		main.findViewById(R.id.nav_1_school_name).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.l_t_1).performClick();
		// l_t_1 in the category popup asks for /task/type/1; his tasks were added with 1 in that
		// argument, hers with 2.
		assertEquals(XQ.Server + "/task/type/1", main.getUrl());
		waitFor(() -> "任务12".equals(task(list, 0).getTitle()) && list.getCount() == 10);
	}

	@Test
	@Config(application = PhoneWithLocation.class)
	public void theDistanceOrderListsTheTasksOfTheNearestPublisherFirst() {
		JSONObject far = backend.addUser("13800000002", "secret", "远的");
		// far sits at 23.1, 113.3 and near at 31.2, 121.5, much closer to the phone's 31.0, 121.0.
		far.put("latitude", 23.1);
		far.put("longitude", 113.3);
		JSONObject near = backend.addUser("13800000003", "secret", "近的");
		near.put("latitude", 31.2);
		near.put("longitude", 121.5);
		backend.addTask(near, 1, "近处的任务", 5, 0);
		backend.addTask(far, 1, "远处的任务", 5, 0);
		backend.addUser("13800000001", "secret", "小明");
		storeAccount("13800000001", "secret");
		MainActivity main = start(MainActivity.class, null);
		AbsListView list = list(main, R.id.nav_1_listview);
		// Before any filter the task added last, 远处的任务, heads the list.
		waitFor(() -> list.getCount() == 2 && "远处的任务".equals(task(list, 0).getTitle()));

		// 筛选: 距离 from where the phone is
		main.findViewById(R.id.nav_1_right).performClick();
		// type_1 orders by distance from the phone's position, so the nearer publisher's task
		// comes first.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.type_1).performClick();
		assertEquals(XQ.Server + "/task/list/distance/all", main.getUrl());
		waitFor(() -> !refreshing(main, R.id.nav_1_listview) && list.getCount() == 2 && "近处的任务".equals(task(list, 0).getTitle()));
	}

	/** The phone as the app finds it when it starts: location allowed, last known at 31.0, 121.0. */
	public static class PhoneWithLocation extends App {
		@Override
		public void onCreate() {
			// The permission and the last known location are set before super.onCreate, so the app
			// finds both as it starts.
			shadowOf(this).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(31.0);
			here.setLongitude(121.0);
			here.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) getSystemService(LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
			super.onCreate();
		}
	}

	private static Task task(AbsListView list, int i) {
		// The adapter's items are the Task beans behind the rows.
		return (Task) list.getAdapter().getItem(i);
	}
}
