/*
 * Exercises the services tab, the service editor and the list of my services against the backend's
 * provider records. Tests seed records with ProviderApi.newProvider, log in with storeAccount, and
 * read the lists through their adapters as ProviderEnterty items with item(). The lists come ten
 * at a time, newest first: a pull up (-1) appends the next page, while a pull down (1) or a resume
 * reloads the first. photo() adds a camera photo and picked() a gallery photo; both tap the grid's
 * last position, the add tile, so the grid count is the number of photos plus one. Store access
 * holds the backend's monitor.
 */
package com.dramerel.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.ProviderApi;

import com.alibaba.fastjson.JSONObject;
import com.dramerel.bean.ProviderEnterty;
import com.dramerel.conf.XQ;

/** J19 the services tab, J20 offering and editing a service, J21 deleting one from my services. */
public class ServicesTest extends AppTestBase {

	@Test
	public void theServicesTabListsAllByPagesACategoryThePartTimePageAndAServiceWhoseProviderIsContacted() throws IOException {
		JSONObject she = backend.addUser("13800000002", "secret", "小红");
		synchronized (backend) {
			for (int i = 1; i <= 12; i++) {
				// Even i are "daili" and odd i are "paotui", each priced i, giving six of each
				// with 服务12 the newest.
				ProviderApi.newProvider(backend.store(), she, i % 2 == 0 ? "daili" : "paotui", "服务" + i, i);
			}
		}
		// This task's title is expected later on the part-time page.
		backend.addTask(she, 1, "发传单", 50, 0);
		backend.addUser("13800000001", "secret", "小明");
		storeAccount("13800000001", "secret");
		// Kept as a controller so the screen can be paused and resumed below.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.findViewById(R.id.main_provider).performClick();
		waitFor(() -> main.findViewById(R.id.provider_datas) != null);
		AbsListView grid = list(main, R.id.provider_datas);
		// First page: 10 of the 12 services.
		waitFor(() -> grid.getCount() == 10);
		assertEquals("服务12", item(grid, 0).getTitle());
		// a load more without a network is asked for again by the next pull up
		network(false);
		// The toast is read at once, with no wait.
		drag(main, R.id.provider_datas, -1);
		assertEquals("亲，没连网(⊙ o ⊙)？", ShadowToast.getTextOfLatestToast());
		network(true);
		// The second page adds 服务2 and 服务1, so 服务1 lands last at index 11.
		pull(main, R.id.provider_datas, -1);
		waitFor(() -> grid.getCount() > 10);
		assertEquals(12, grid.getCount());
		assertEquals("服务1", item(grid, 11).getTitle());

		// back from another screen: the first page again, and a load more brings the second
		c.pause().resume();
		waitFor(() -> grid.getCount() == 10);
		pull(main, R.id.provider_datas, -1);
		waitFor(() -> grid.getCount() == 12);

		// a pull down starts again from the newest, a service with three photos
		JSONObject p;
		synchronized (backend) {
			// A 13th record, now the newest. It has three photos under one folder, and the cover
			// is 0.jpg.
			p = ProviderApi.newProvider(backend.store(), she, "ershou", "二手自行车", 120);
			p.put("description", "八成新");
			p.put("picture_count", 3);
			p.put("picture_url", XQ.qiNiuBaseUrl + "provider/13800000002/bike/0.jpg");
		}
		// A pull down reloads the first page: still 10 rows, now headed by the new service.
		pull(main, R.id.provider_datas, 1);
		waitFor(() -> grid.getCount() == 10 && "二手自行车".equals(item(grid, 0).getTitle()));

		// 代理: its services only
		main.findViewById(R.id.type_1).performClick();
		Intent daili = waitForStart(main);
		// The category tile's intent carries the type "daili".
		assertEquals("daili", daili.getStringExtra("type"));
		ProviderActivity category = follow(daili);
		assertEquals("代理", ((TextView) category.findViewById(R.id.provider_title)).getText().toString());
		AbsListView rows = list(category, R.id.provider_datas);
		// Six daili services, the even-numbered ones, with 服务12 the newest.
		waitFor(() -> rows.getCount() == 6);
		assertEquals("服务12", item(rows, 0).getTitle());

		// 兼职: the backend's page of part-time work
		main.findViewById(R.id.type_5).performClick();
		ProviderJianzhiActivity jianzhi = follow(waitForStart(main));
		String url = shadowOf((WebView) jianzhi.findViewById(R.id.webview_jianzhi)).getLastLoadedUrl();
		// The bytes served for the URL the WebView last loaded, read as UTF-8, contain the task
		// seeded earlier.
		assertTrue(new String(served(url), "UTF-8").contains("发传单"));

		// a service: text, price, three photos with dots, the view counted, its provider contacted
		row(grid, 0).performClick();
		ShowPopupTaskActivity show = follow(waitForStart(main));
		assertEquals("二手自行车", ((TextView) show.findViewById(R.id.enterty_title)).getText().toString());
		assertEquals("八成新", ((TextView) show.findViewById(R.id.enterty_content)).getText().toString());
		assertEquals("￥ 120.0 元", ((TextView) show.findViewById(R.id.provider_money)).getText().toString());
		ViewPager pager = (ViewPager) show.findViewById(R.id.service_detail_viewpager);
		// picture_count 3 gives three pages and three dots.
		assertEquals(3, pager.getAdapter().getCount());
		LinearLayout dots = (LinearLayout) show.findViewById(R.id.ll_point);
		assertEquals(3, dots.getChildCount());
		pager.setCurrentItem(2);
		// After moving to page 2, its dot uses point_1 and the other dots use point_2.
		assertEquals(R.drawable.point_1, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.point_2, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		// Opening the detail screen raises view_count on the stored record to 1; the test polls
		// until it does.
		waitFor(() -> {
			synchronized (backend) {
				return p.getIntValue("view_count") == 1;
			}
		});
		show.findViewById(R.id.call_btn).performClick();
		Intent chat = waitForStart(show);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat goes to the provider's user, with her name and headicon passed along.
		assertEquals("13800000002", chat.getStringExtra("userId"));
		assertEquals("小红", chat.getStringExtra("name"));
		assertEquals(she.getString("headicon"), chat.getStringExtra("headIcon"));
	}

	@Test
	public void offerAServiceWithPhotosOnceAMobileIsBoundThenEditItFromMyServices() throws IOException {
		// Until wx_or_phone is set to a mobile number further down, publishing from this account
		// leads to ApprovePhoneActivity.
		JSONObject me = backend.addUser("wxopenid1", "wxpass", "微信用户");
		storeAccount("wxopenid1", "wxpass");
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.main_provider).performClick();
		waitFor(() -> main.findViewById(R.id.provider_datas) != null);
		main.findViewById(R.id.nav_add_service).performClick();
		ProviderApplyActivity apply = follow(waitForStart(main));
		View publish = apply.findViewById(R.id.pub_task_complete_t);
		publish.performClick();
		// The empty title is refused before anything else.
		waitForToast("请填写标题");
		((EditText) apply.findViewById(R.id.service_title_content)).setText("代取快递");
		((EditText) apply.findViewById(R.id.service_price)).setText(".");
		((EditText) apply.findViewById(R.id.service_desc_content)).setText("宿舍楼下取件");
		// A 200 px camera photo and a 300 px gallery photo. Their bytes are compared later with
		// what the backend serves.
		File first = photo(apply, 200), second = picked(apply, 300);

		// a WeChat account without a mobile is sent to bind one
		publish.performClick();
		// Sent to bind a mobile instead of publishing.
		assertEquals(ApprovePhoneActivity.class.getName(), waitForStart(apply).getComponent().getClassName());
		synchronized (backend) {
			me.put("wx_or_phone", "13900000001"); // bound there (AccountTest), then logged in again
		}
		storeAccount("wxopenid1", "wxpass");
		// the backend refuses the price "."; once it is mended the service goes out
		publish.performClick();
		// After the refusal the button is enabled again. Waiting for that marks the end of the
		// failed attempt before checking that nothing was stored.
		waitFor(publish::isEnabled);
		synchronized (backend) {
			assertTrue(backend.store().providers.isEmpty());
		}
		((EditText) apply.findViewById(R.id.service_price)).setText("5");
		click(apply, R.id.pub_task_complete_t);
		waitForToast("发布成功");
		assertTrue(apply.isFinishing());
		JSONObject p;
		synchronized (backend) {
			List<JSONObject> all = backend.store().providers;
			assertEquals(1, all.size());
			p = all.get(0);
			assertEquals("代取快递", p.getString("title"));
			assertEquals(5.0, p.getDoubleValue("money"), 0);
			assertEquals(2, p.getIntValue("picture_count"));
			// published once the photos are uploaded; the cover is the first
			assertTrue(p.getString("picture_url").startsWith(XQ.qiNiuBaseUrl + "provider/wxopenid1/"));
			// The files map is keyed by the URL with the base removed.
			assertTrue(backend.store().files.containsKey(p.getString("picture_url").substring(XQ.qiNiuBaseUrl.length())));
		}
		String cover = p.getString("picture_url");
		// The cover, 0.jpg, holds the camera photo. Swapping in 1.jpg gives the gallery photo, so
		// uploads are numbered in grid order.
		assertArrayEquals(Files.readAllBytes(first.toPath()), served(cover));
		assertArrayEquals(Files.readAllBytes(second.toPath()), served(cover.replace("0.jpg", "1.jpg")));

		// my services (from my page): ⋯, edit
		UserDailyTaskActivity mine = start(UserDailyTaskActivity.class, null);
		AbsListView rows = list(mine, R.id.user_daily_task_list);
		waitFor(() -> rows.getCount() == 1);
		// ⋯ opens the row's menu, and edit starts ProviderApplyActivity with the extra user = 1.
		row(rows, 0).findViewById(R.id.provider_more).performClick();
		row(rows, 0).findViewById(R.id.provider_edit).performClick();
		Intent edit = waitForStart(mine);
		assertEquals(1, edit.getIntExtra("user", 0));
		ProviderApplyActivity editor = follow(edit);
		EditText title = (EditText) editor.findViewById(R.id.service_title_content);
		assertEquals("代取快递", title.getText().toString());
		title.setText("代取快递和外卖");
		editor.findViewById(R.id.pub_task_complete_t).performClick();
		waitForToast("编辑成功");
		synchronized (backend) {
			// The same stored record changes, so an edit updates and does not add a record.
			assertEquals("代取快递和外卖", p.getString("title"));
		}
	}

	@Test
	public void aPhotoThatFailsToUploadIsToldAndTheServiceGoesOutOnlyOnceItIsDeleted() throws IOException {
		backend.addUser("13800000001", "secret", "小明");
		storeAccount("13800000001", "secret");
		ProviderApplyActivity apply = start(ProviderApplyActivity.class, null);
		((EditText) apply.findViewById(R.id.service_title_content)).setText("代取快递");
		((EditText) apply.findViewById(R.id.service_price)).setText("5");
		((EditText) apply.findViewById(R.id.service_desc_content)).setText("宿舍楼下取件");
		File kept = photo(apply, 200);
		// The second photo's file is gone, so its upload fails and no record is stored.
		photo(apply, 300).delete(); // gone from the phone before publishing
		click(apply, R.id.pub_task_complete_t);
		waitForToast("服务器说图片没收到呢");
		synchronized (backend) {
			assertTrue(backend.store().providers.isEmpty());
		}

		AbsListView grid = (AbsListView) apply.findViewById(R.id.task_img);
		// Position 1 is the missing photo. Confirming removes it, leaving the kept photo and the
		// add tile.
		grid.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> grid.getCount() == 2);
		click(apply, R.id.pub_task_complete_t);
		waitForToast("发布成功");
		JSONObject p;
		synchronized (backend) {
			p = backend.store().providers.get(0);
			// One picture, and the served cover matches the kept photo's bytes.
			assertEquals(1, p.getIntValue("picture_count"));
		}
		assertArrayEquals(Files.readAllBytes(kept.toPath()), served(p.getString("picture_url")));
	}

	@Test
	public void deleteAServiceFromMyServicesOnlyOnceTheDeleteIsConfirmed() {
		JSONObject me = backend.addUser("13800000001", "secret", "小明");
		synchronized (backend) {
			// The newer record, 代买早饭, is row 0.
			ProviderApi.newProvider(backend.store(), me, "daili", "代理耳机", 30);
			ProviderApi.newProvider(backend.store(), me, "paotui", "代买早饭", 3);
		}
		storeAccount("13800000001", "secret");
		UserDailyTaskActivity mine = start(UserDailyTaskActivity.class, null);
		AbsListView rows = list(mine, R.id.user_daily_task_list);
		waitFor(() -> rows.getCount() == 2);
		row(rows, 0).findViewById(R.id.provider_more).performClick();
		row(rows, 0).findViewById(R.id.provider_delete).performClick();
		// On this dialog confirm_button is labelled "点错了!" and backs out, while cancel_button is
		// labelled "确定" and deletes. The label checks make sure the right one is pressed.
		TextView no = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button);
		assertEquals("点错了!", no.getText().toString());
		no.performClick();
		row(rows, 0).findViewById(R.id.provider_delete).performClick();
		TextView yes = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button);
		assertEquals("确定", yes.getText().toString());
		yes.performClick();
		// Row 0, 代买早饭, is removed, leaving 代理耳机 both in the list and in the store.
		waitFor(() -> rows.getCount() == 1);
		assertEquals("代理耳机", item(rows, 0).getTitle());
		synchronized (backend) {
			assertEquals(1, backend.store().providers.size());
			assertEquals("代理耳机", backend.store().providers.get(0).getString("title"));
		}
	}

	@Test
	public void myServicesLoadedToTheSecondPageStartAgainFromTheFirstWhenTheScreenIsBack() {
		JSONObject me = backend.addUser("13800000001", "secret", "小明");
		synchronized (backend) {
			for (int i = 1; i <= 12; i++) {
				ProviderApi.newProvider(backend.store(), me, "daili", "服务" + i, i);
			}
		}
		storeAccount("13800000001", "secret");
		ActivityController<UserDailyTaskActivity> c = Robolectric.buildActivity(UserDailyTaskActivity.class).setup();
		AbsListView rows = list(c.get(), R.id.user_daily_task_list, 10);
		pull(c.get(), R.id.user_daily_task_list, -1);
		waitFor(() -> rows.getCount() == 12);
		c.pause().resume();
		// Waits for the reload to replace the 12 rows, then requires exactly 10: 服务12 down to 服务3.
		waitFor(() -> rows.getCount() != 12);
		assertEquals(10, rows.getCount());
		assertEquals("服务12 服务3", item(rows, 0).getTitle() + " " + item(rows, 9).getTitle());
	}

	/** A photo from the camera (then cropped) added to the apply screen's grid through its add tile. */
	private static File photo(ProviderApplyActivity apply, int size) throws IOException {
		AbsListView grid = (AbsListView) apply.findViewById(R.id.task_img);
		// The last position is the add tile.
		grid.performItemClick(null, grid.getCount() - 1, 0);
		// Choice 0 in the dialog is the camera.
		return answerPhoto(apply, 0, size, size);
	}

	/** A photo picked in the gallery (相册), which answers with the photo's content Uri. */
	private static File picked(ProviderApplyActivity apply, int size) throws IOException {
		AbsListView grid = (AbsListView) apply.findViewById(R.id.task_img);
		grid.performItemClick(null, grid.getCount() - 1, 0);
		// Item 1 of the photo dialog is 相册.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = waitForStart(apply);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		File photo = File.createTempFile("gallery", ".jpg");
		// A black size×size JPEG written to a temp file.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		Uri uri = Uri.withAppendedPath(pick.getData(), "7");
		// Registers the stream under this Uri, so opening the result's Uri reads the temp file.
		shadowOf(apply.getContentResolver()).registerInputStream(uri, new FileInputStream(photo));
		shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		return photo;
	}

	private static ProviderEnterty item(AbsListView list, int i) {
		// The list adapters hold ProviderEnterty items.
		return (ProviderEnterty) list.getAdapter().getItem(i);
	}
}
