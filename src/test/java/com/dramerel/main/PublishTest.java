/*
 * Drives the task-publishing form against the backend and checks what the backend's store ends up
 * holding. Each test logs in through account() with a chosen balance, reaches the form through
 * form(), fills it with fill(), adds photos with addPhoto() and then taps the publish button. In
 * every case here the photo grid ends with an add tile, so its adapter count is the number of
 * photos plus one. Reads and writes of the store are done while holding the backend's monitor.
 */
package com.dramerel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import backend.MoneyApi;

import com.alibaba.fastjson.JSONObject;
import com.galvetia.swlib.SweetAlertDialog;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/** J16 publishing a task from the main screen's publish tab, J17 editing one's own task from its page. */
public class PublishTest extends AppTestBase {

	/**
	 * Login phone used by account(). It is created with the password "secret" and then stored as
	 * the logged-in account.
	 */
	private static final String ME = "13800000001";

	/**
	 * Native graphics mode decodes real bitmaps. width() reads those bitmaps, and the checks for
	 * 60 and 140 px depend on it.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void j16APublishedTaskWithPhotosTakesTheRewardAndIsInTheHallWithItsPhotos() throws IOException, InterruptedException {
		// Balance of 50 before the reward of 8 is taken, so the account should hold 42 afterwards.
		JSONObject me = account(50);
		PublishActivity2 form = form(start(MainActivity.class, null));
		// The form shows the balance once the account has loaded, so filling waits until then.
		waitFor(() -> "50.0 RMB".equals(text(form, R.id.pub_debit)));
		fill(form, "帮我取快递", "两个包裹", "8");
		// Chooses the offline option, which the stored task reports as online "-1".
		click(form, R.id.pub2_offline_layout);

		// three photos (camera, gallery, camera), the second deleted by a tap
		GridView grid = (GridView) form.findViewById(R.id.task_img);
		// First photo, 60 px, from the camera and then cropped. With one photo in the grid the add
		// tile sits at index 1, and with two at index 2, which is why the next two photos tap
		// those tiles.
		addPhoto(form, () -> click(form, R.id.pub2_select_image_tv), 0, 60);
		addPhoto(form, () -> tapTile(grid, 1), 1, 120);
		addPhoto(form, () -> tapTile(grid, 2), 0, 140);
		// Tile 1 is the 120 px gallery photo. Confirming the dialog removes it, which leaves 60
		// and 140 plus the add tile, a count of 3.
		tapTile(grid, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 3);
		// Lets the grid rebind its tiles before their widths are read.
		idleFor(10);
		assertEquals(60, width(grid, 0, R.id.image_view));
		assertEquals(140, width(grid, 1, R.id.image_view));

		click(form, R.id.next_top_l);
		// the uploads start when the token's answer reaches the main looper: held, nothing may be published yet
		Thread.sleep(300);
		// After the hold, nothing may have reached the store yet.
		synchronized (backend) {
			assertTrue(backend.store().tasks.isEmpty());
		}
		waitFor(() -> {
			synchronized (backend) {
				return !backend.store().tasks.isEmpty();
			}
		});
		JSONObject stored;
		synchronized (backend) {
			// Two files, one for each photo left in the grid; the deleted 120 px photo is not
			// among them.
			assertEquals(2, backend.store().files.size()); // stored once its photos were
			stored = backend.store().tasks.get(0);
			// The fields are joined so one assertion covers title, description, money 8.0, online
			// -1 from the offline choice, and picturecount 2.
			assertEquals("帮我取快递 两个包裹 8.0 -1 2", stored.getString("title") + " " + stored.getString("description") + " "
					+ stored.getDouble("money") + " " + stored.getString("online") + " " + stored.getIntValue("picturecount"));
			// 50 - 8 = 42, read from the same account object ("blance" as the backend names it).
			assertEquals(42.0, me.getDoubleValue("blance"), 0);
			// Flow 0 is the recharge made by account(), so the publish charge of -8.0 is flow 1.
			assertEquals("发布任务 -8.0", backend.store().flows.get(1).getString("type") + " " + backend.store().flows.get(1).getDouble("value"));
		}

		// 发布成功: 分享 to WeChat Moments
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
		// Clears the sent list so that index 0 is the share caused by this confirm.
		StandInWXAPI.sent.clear();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		SendMessageToWX.Req share = (SendMessageToWX.Req) StandInWXAPI.sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, share.scene);
		// The shared page link ends with the stored task's id.
		assertEquals("http://xiaoqu.example/web/show/task/" + stored.getLongValue("id"), ((WXWebpageObject) share.message.mediaObject).webpageUrl);
		assertTrue(form.isFinishing());

		// in the hall; its page loads the two photos from the stub
		MainActivity main = start(MainActivity.class, null);
		// Opens the hall's first row, which is the task just published.
		row(list(main, R.id.nav_1_listview, 1), 0).performClick();
		TaskActivity page = follow(waitForStart(main));
		GridView photos = (GridView) page.findViewById(R.id.task_images);
		// Widths 60 and 140, in that order, show that the task page displays the same two photos.
		waitFor(() -> photos.getChildCount() == 2 && width(photos, 0, R.id.img) == 60 && width(photos, 1, R.id.img) == 140);
	}

	@Test
	public void j16AnEmptyTitleIsToldAndAShortBalanceLeadsToRecharge() throws IOException {
		// A balance of 5 is below the reward of 8, so the balance check fails once the title and
		// amount pass.
		JSONObject me = account(5);
		PublishActivity2 form = form(start(MainActivity.class, null));
		waitFor(() -> "5.0 RMB".equals(text(form, R.id.pub_debit)));
		fill(form, "", "", "8");
		addPhoto(form, () -> click(form, R.id.pub2_select_image_tv), 0, 60);
		click(form, R.id.next_top_l);
		// The empty title is refused before any balance question is asked.
		waitForToast("标题总该写一个吧^_^");

		((EditText) form.findViewById(R.id.pub_task_title)).setText("帮我取快递");
		((EditText) form.findViewById(R.id.money_value)).setText(".");
		click(form, R.id.next_top_l);
		// "." parses to no positive amount, so the amount rule refuses it.
		waitForToast("金额须>0元");
		((EditText) form.findViewById(R.id.money_value)).setText("8");
		click(form, R.id.next_top_l);
		// With 5 against a reward of 8, a dialog offers to recharge. Confirming it starts
		// UserRechargeActivity instead of publishing.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		assertEquals(UserRechargeActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		// Nothing is published yet. Moving 10 more in gives 15, enough for the reward of 8.
		synchronized (backend) {
			assertTrue(backend.store().tasks.isEmpty());
			MoneyApi.move(backend.store(), me, 10, "充值");
		}

		// recharged, the same form publishes, with the photo uploaded the first time
		click(form, R.id.next_top_l);
		waitFor(() -> {
			synchronized (backend) {
				return !backend.store().tasks.isEmpty();
			}
		});
		synchronized (backend) {
			// One photo gives one file and a picturecount of 1.
			assertEquals(1, backend.store().files.size());
			assertEquals(1, backend.store().tasks.get(0).getIntValue("picturecount"));
		}
	}

	@Test
	public void j16AnUploadThatFailsIsToldAndPublishingAgainSendsWhatTheFormHoldsNow() throws IOException {
		account(50);
		PublishActivity2 form = form(start(MainActivity.class, null));
		fill(form, "帮我取快递", "两个包裹", "8");
		addPhoto(form, () -> click(form, R.id.pub2_select_image_tv), 0, 60);

		// offline, then the photo gone from the phone: each time told, and the form can publish again
		network(false);
		// With the network off the photo upload fails and the upload toast is shown.
		click(form, R.id.next_top_l);
		waitForToast("服务器说图片没收到呢");
		network(true);
		// Clears the toast record, so the next wait needs a new toast and not the one already
		// shown.
		ShadowToast.reset();
		// dataList holds the form's photo paths. Deleting the file on disk makes the next upload
		// fail, with the same toast.
		new File(PublishActivity2.dataList.get(0)).delete();
		click(form, R.id.next_top_l);
		waitForToast("服务器说图片没收到呢");

		// its tile deleted, the task goes out without photos
		GridView grid = (GridView) form.findViewById(R.id.task_img);
		// Tile 0 is the only photo. After confirming, only the add tile is left, a count of 1.
		tapTile(grid, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 1);
		click(form, R.id.next_top_l);
		waitFor(() -> {
			synchronized (backend) {
				return !backend.store().tasks.isEmpty();
			}
		});
		synchronized (backend) {
			// No photos, and the files map is still empty, so neither failed attempt left an
			// upload in the store.
			assertEquals(0, backend.store().tasks.get(0).getIntValue("picturecount"));
			assertTrue(backend.store().files.isEmpty());
		}
	}

	@Test
	public void j17EditingMyTaskUpdatesItAndTheTaskPageShowsTheChange() {
		JSONObject me = account(50);
		// A task of mine with a reward of 20.
		JSONObject task = backend.addTask(me, 1, "帮我取快递", 20, 0);
		TaskActivity page = openFromHall(task);
		// The left button reads "修改任务" on the page of one's own task; the test waits for that
		// before tapping.
		waitFor(() -> "修改任务".equals(text(page, R.id.task_left_btn_mine_t)));
		click(page, R.id.task_left_btn_mine);
		Intent edit = waitForStart(page);
		// The button opens an intermediate screen, which starts the form.
		// FLAG_ACTIVITY_FORWARD_RESULT makes the form's result go to the page instead of to that
		// screen.
		Intent toForm = waitForStart(follow(edit));
		assertTrue((toForm.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		PublishActivity2 form = follow(toForm);
		// The form opens prefilled with the task's current title.
		assertEquals("帮我取快递", text(form, R.id.pub_task_title));

		// The reward stays at 20, so no money should move.
		fill(form, "帮我取两个快递", "在南门", "20");
		click(form, R.id.next_top_l);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
		// The cancel button of the edit dialog still leaves the form finishing and the task
		// updated.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
		assertTrue(form.isFinishing());
		synchronized (backend) {
			// Still one task: the same object now holds the new title and description, and the
			// balance is still 50.
			assertEquals(1, backend.store().tasks.size());
			assertEquals("帮我取两个快递 在南门", task.getString("title") + " " + task.getString("description"));
			assertEquals(50.0, me.getDoubleValue("blance"), 0);
		}
		// Hands the form's result code and intent to the page as the answer to the edit intent,
		// after which the page shows the new title.
		shadowOf(page).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		waitFor(() -> "帮我取两个快递".equals(text(page, R.id.task_title)));
	}

	// helpers

	/** My account with this balance (recharged), logged in. */
	private static JSONObject account(double balance) {
		// The balance is moved in as "充值", so this recharge is the store's first flow.
		JSONObject me = backend.addUser(ME, "secret", "小明");
		synchronized (backend) {
			MoneyApi.move(backend.store(), me, balance, "充值");
		}
		storeAccount(ME, "secret");
		return me;
	}

	/** 发布 on the main screen, then 代找人: the form. */
	private static PublishActivity2 form(MainActivity main) {
		// main_message opens PublishActivity, and its pub_search_people opens the form.
		main.findViewById(R.id.main_message).performClick();
		PublishActivity types = follow(waitForStart(main));
		click(types, R.id.pub_search_people);
		return follow(waitForStart(types));
	}

	/** Title, description, reward and a deadline a day ahead, picked in the time dialog. */
	private static void fill(PublishActivity2 form, String title, String description, String reward) {
		((EditText) form.findViewById(R.id.pub_task_title)).setText(title);
		((EditText) form.findViewById(R.id.pub_task_desc)).setText(description);
		((EditText) form.findViewById(R.id.money_value)).setText(reward);
		click(form, R.id.pub_deadline_rl);
		Dialog time = ShadowDialog.getLatestDialog();
		// Now plus one day. Calendar's month is zero-based, as updateDate expects.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		((DatePicker) ((LinearLayout) time.findViewById(R.id.content)).getChildAt(0)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		time.findViewById(R.id.date_time_ok_btn).performClick();
		// %tF prints c as year-month-day. The pattern accepts any hour and minute but needs
		// seconds of 00, so the wait ends once the picked deadline is shown.
		waitFor(() -> text(form, R.id.pub_deadline_edit).matches(String.format("%tF \\d\\d:\\d\\d:00", c)));
	}

	/** Opens the photo dialog by the tap, picks 相机 (0, then the crop) or 相册 (1) and answers with a square picture. */
	private static void addPhoto(PublishActivity2 form, Runnable tap, int which, int size) throws IOException {
		tap.run();
		// Photos are square, so width() later returns this size.
		answerPhoto(form, which, size, size);
		idleFor(10); // the next photo's file is named by the clock
	}

	private static void tapTile(GridView grid, int i) {
		// Idles first so the grid has laid out the tile; getChildAt returns null for a child that
		// is not there.
		idleFor(10);
		grid.performItemClick(grid.getChildAt(i), i, i);
	}

	private static int width(GridView photos, int i, int id) {
		ImageView img = (ImageView) photos.getChildAt(i).findViewById(id);
		// Gives -1 until a BitmapDrawable is set, so waits that compare with a width keep polling
		// until the image arrives.
		return img.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() : -1;
	}
}
