/*
 * Robolectric tests for my page, another user's page, the profile editor, student verification,
 * settings and the level screen, each driven against the StubBackend that AppTestBase holds. A
 * test seeds users and rows, stores the login with storeAccount, then opens screens from my page.
 * It clicks through them and checks toasts, bound views, started intents and what the backend then
 * stores, including uploaded images fetched back through served(). Store reads and writes happen
 * under the backend's monitor. myPage opens the main screen on my page, and cameraWhileRecreated
 * replays a camera photo and crop while the screen is rebuilt. It is used by the test that checks
 * that entered text and photos survive both leaving and recreating a screen.
 */
package com.dramerel.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.StubBackend;

import com.alibaba.fastjson.JSONObject;
import com.dramerel.conf.XQ;
import com.dramerel.utils.Local;
import com.dramerel.utils.MD5;
import com.dramerel.utils.SharePreference;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

/** J22 my page, J23 another user's page, J26 profile, J27 verification, J28 settings, J31 level. */
public class MeTest extends AppTestBase {

	@Test
	public void myPageShowsMyProfileFromTheServerOpensItsLinksAndSendsAnAccountThatNoLongerLogsInToLogin() {
		JSONObject me = backend.addUser("13800000001", "secret", "小明");
		storeAccount("13800000001", "secret");
		// These changes come after the stored login, so the page must show what the server answers
		// now, not what was saved at login.
		synchronized (backend) {
			// changed since the login; registered without an avatar
			me.put("name", "小明同学");
			me.put("sex", "女");
			me.put("star", 4);
			me.put("headicon", null);
		}
		// The my-comment flag set here is what makes its notice dot visible; a visit to my ratings
		// must clear it again.
		SharePreference.instance().setMyComment(true);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.findViewById(R.id.main_user_center).performClick();
		waitFor(() -> "小明同学".equals(text(main, R.id.user_center_username)));
		// The level label is LV 1 for a new user, and the school name is looked up from school id
		// 1 through Local.
		assertEquals("LV 1 " + Local.instance().getSchoolName(1), text(main, R.id.user_center_lv) + " " + text(main, R.id.user_center_school));
		assertEquals(4f, ((RatingBar) main.findViewById(R.id.user_center_star)).getRating(), 0);
		assertEquals(R.drawable.user_sexwoman, shadowOf(((ImageView) main.findViewById(R.id.user_center_sex)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.user_verify_no, shadowOf(((ImageView) main.findViewById(R.id.user_center_verify)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, main.findViewById(R.id.message_notify_mycomment).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.message_notify_mytask).getVisibility());

		// links and screens are paired by index: the i-th view must start the i-th screen, so both
		// arrays have to keep the same length and order.
		int[] links = { R.id.user_center_mycount, R.id.user_center_mycomment, R.id.user_center_myfav, R.id.user_center_verify_l, R.id.user_center_setting,
				R.id.user_center_editor, R.id.user_center_bidtask, R.id.user_center_mytask, R.id.user_center_myprovider, R.id.user_center_lv };
		Class<?>[] screens = { UserCountActivity.class, UserCommentActivity.class, UserFavActivity.class, UserVerifyActivity.class, UserSettingActivity.class,
				UserEditorActivity.class, UserJoinTaskActivity.class, UserPublishTaskActivity.class, UserDailyTaskActivity.class, UserLVActivity.class };
		for (int i = 0; i < links.length; i++) {
			main.findViewById(links[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// Visiting my ratings in the loop above has cleared the flag set earlier.
		assertFalse(SharePreference.instance().getMyComment());

		// the password was changed on another phone: back on my page the stored one no longer logs in
		synchronized (backend) {
			me.put("password", MD5.Md5("changed"));
		}
		// Pausing and resuming my page makes it log in again with the stored password, which the
		// backend no longer accepts.
		c.pause().resume();
		// The awaited toast ends with the code 101 in its text.
		waitForToast("你的身份认证失效，请重新登陆！101");
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		// The login screen is started, my page finishes and the stored phone is cleared.
		assertNull(SharePreference.instance().getPhone(false));
	}

	@Test
	public void aUsersPageShowsTheirTasksAndRatingsFollowsRefusesAFollowOnceBlacklistedReportsAndOpensChat() {
		JSONObject me = backend.addUser("13800000001", "secret", "小明");
		JSONObject her = backend.addUser("13800000002", "secret", "小红");
		backend.addTask(her, 1, "取快递", 5, 0);
		JSONObject mine = backend.addTask(me, 2, "代课", 30, 0);
		synchronized (backend) {
			StubBackend.Store s = backend.store();
			s.follows.add(row("user_id", me.get("id"), "follow_id", her.get("id")));
			// This rating is made by the user whose page is opened, so it must show in that page's
			// rating list.
			s.stars.add(row("user_id", her.get("id"), "task_id", mine.get("id"), "content", "很靠谱", "star", 4));
		}
		storeAccount("13800000001", "secret");
		// from my follows
		UserFavActivity fav = start(UserFavActivity.class, null);
		AbsListView follows = list(fav, R.id.user_fav_list, 1);
		follows.getAdapter().getView(0, null, follows).findViewById(R.id.user_fav_item).performClick();
		UserActivity user = follow(shadowOf(fav).getNextStartedActivity());
		ListView tasks = (ListView) user.findViewById(R.id.user_list), ratings = (ListView) user.findViewById(R.id.user_list_comment);
		// Both lists are filled after the screen is up, so the wait covers the task adapter not
		// being set yet.
		waitFor(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 1 && ratings.getAdapter().getCount() == 1);
		assertEquals("小红 取快递 很靠谱", text(user, R.id.niuren_user_name) + " " + text(tasks, 0, R.id.user_join_task_item_title) + " "
				+ text(ratings, 0, R.id.user_join_task_desc));

		TextView follow = (TextView) user.findViewById(R.id.user_center_fav);
		// Since a follow row already exists, the button starts out offering to unfollow; the two
		// taps below must toggle it both ways.
		assertEquals("取消关注", follow.getText().toString());
		user.findViewById(R.id.user_center_fav_btn).performClick();
		waitForToast("已取消关注");
		assertEquals("关注", follow.getText().toString());
		user.findViewById(R.id.user_center_fav_btn).performClick();
		waitForToast("关注成功");
		assertEquals("取消关注", follow.getText().toString());

		// blacklist from the ⋯ popup: no longer followed, and a follow is refused
		user.findViewById(R.id.niuren_user_more).performClick();
		// The ⋯ menu is a popup window, so its content is read from the application's latest popup
		// rather than from the activity.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.l_t_1).performClick();
		// Blacklisting needs the confirming dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("已拉黑");
		assertEquals("已拉黑 关注", ((TextView) popup.findViewById(R.id.type_1)).getText() + " " + follow.getText());
		user.findViewById(R.id.user_center_fav_btn).performClick();
		assertEquals("无法关注黑名单用户！", ShadowToast.getTextOfLatestToast());
		synchronized (backend) {
			// The blacklist removed the follow row and added one black row, so the refused follow
			// left the store unchanged.
			assertEquals(0, backend.store().follows.size());
			assertEquals(1, backend.store().blacks.size());
		}

		popup.findViewById(R.id.l_t_2).performClick();
		AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(report).getView()).setText("发广告");
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("举报已提交，我们会尽快处理");
		synchronized (backend) {
			JSONObject r = backend.store().reports.get(0);
			// The report row names the reported user's id together with the reason text.
			assertEquals(her.get("id") + " 发广告", r.get("report_id") + " " + r.get("content"));
		}

		user.findViewById(R.id.user_center_message).performClick();
		Intent chat = shadowOf(user).getNextStartedActivity();
		// The chat intent carries the other user's phone as userId and their name.
		assertEquals(ChatActivity.class.getName() + " 13800000002 小红", chat.getComponent().getClassName() + " " + chat.getStringExtra("userId") + " "
				+ chat.getStringExtra("name"));
	}

	@Test
	public void theProfileEditorSavesNameSexASchoolPickedOnTheWayAndAnAvatar() throws IOException {
		backend.addUser("13800000001", "secret", "小明");
		storeAccount("13800000001", "secret");
		MainActivity main = myPage();
		main.findViewById(R.id.user_center_editor).performClick();
		// The editor is built from the intent my page started, with a controller kept so it can be
		// paused and resumed around the picker.
		ActivityController<UserEditorActivity> c = Robolectric.buildActivity(UserEditorActivity.class, waitForStart(main)).setup();
		UserEditorActivity editor = c.get();
		EditText name = (EditText) editor.findViewById(R.id.user_name_reg);
		assertEquals("小明", name.getText().toString());
		// The sex toggle must end on 女, as the assertion after the school pick shows.
		editor.findViewById(R.id.user_sex_reg).performClick();
		name.setText("明明");

		// a school from RegisterActivity as the picker
		editor.findViewById(R.id.user_school_et).performClick();
		// The editor is paused before the picker runs, as if it were behind it.
		c.pause();
		RegisterActivity picker = follow(waitForStart(editor));
		ListView schools = (ListView) picker.findViewById(R.id.school_list);
		// Item 1 is picked, so the wait needs more than one school in the list.
		waitFor(() -> schools.getAdapter().getCount() > 1);
		String school = (String) schools.getAdapter().getItem(1);
		schools.performItemClick(null, 1, 1);
		assertTrue(picker.isFinishing());
		// On resume the editor must show the school chosen in the picker, and keep the name typed
		// before leaving.
		c.resume();
		assertEquals("明明 女 " + school, name.getText() + " " + text(editor, R.id.user_sex_reg) + " " + text(editor, R.id.user_school_et));

		editor.findViewById(R.id.user_head).performClick();
		// answerPhoto feeds the editor a photo; its bytes must come back unchanged from the avatar
		// URL the backend stores.
		File photo = answerPhoto(editor, 0, 200, 320);
		editor.findViewById(R.id.register_btn).performClick();
		waitFor(editor::isFinishing);
		JSONObject user;
		synchronized (backend) {
			user = backend.store().user("13800000001");
		}
		assertEquals("明明 女 " + school, user.get("name") + " " + user.get("sex") + " " + Local.instance().getSchoolName(user.getIntValue("school_id")));
		// The saved name and school are also written to the local preferences, not only to the
		// backend.
		assertEquals("明明 " + school, SharePreference.instance().getName() + " " + SharePreference.instance().getSchool());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), served(user.getString("headicon")));
	}

	@Test
	public void verificationWantsACardPhotoAndTheFieldsThenShowsThePendingRequestReadOnly() throws IOException {
		backend.addUser("13800000001", "secret", "小明");
		storeAccount("13800000001", "secret");
		MainActivity main = myPage();
		main.findViewById(R.id.user_center_verify_l).performClick();
		UserVerifyActivity verify = follow(waitForStart(main));
		View submit = verify.findViewById(R.id.pub_task_complete_l);
		submit.performClick();
		// Without a card photo the submit is refused locally, so the latest toast is read at once.
		assertEquals("尚未选择学生证图片", ShadowToast.getTextOfLatestToast());

		// the card photo taken first, the fields still empty
		verify.findViewById(R.id.user_verify_add_img).performClick();
		File card = answerPhoto(verify, 0, 200, 320);
		submit.performClick();
		// With a photo but empty fields, the submit still goes out and the error toast is awaited.
		waitForToast("ERROR:真实姓名、学号和学生证都要填写");
		((EditText) verify.findViewById(R.id.real_name)).setText("王小明");
		((EditText) verify.findViewById(R.id.school_code)).setText("2015001");
		submit.performClick();
		waitForToast("提交成功，请等待审核");
		assertTrue(verify.isFinishing());
		JSONObject request;
		synchronized (backend) {
			request = backend.store().verifies.get(0);
		}
		assertEquals("王小明 2015001", request.get("realname") + " " + request.get("schoolcode"));
		// The uploaded card image must come back byte for byte from the idcard URL in the request
		// row.
		assertArrayEquals(Files.readAllBytes(card.toPath()), served(request.getString("idcard")));

		main.findViewById(R.id.user_center_verify_l).performClick();
		UserVerifyActivity again = follow(waitForStart(main));
		// With a request pending, reopening the screen turns it read-only: the title changes,
		// fields are disabled and the submit bar is gone.
		waitFor(() -> "审核中(不能修改)".equals(text(again, R.id.user_join_task_title)));
		EditText realName = (EditText) again.findViewById(R.id.real_name);
		assertEquals("王小明", realName.getText().toString());
		assertFalse(realName.isEnabled());
		assertEquals(View.GONE, again.findViewById(R.id.pub_task_complete_l).getVisibility());
	}

	@Test
	public void withoutANetworkAUsersPageTakesTapsAndPullsAndTheProfileAndVerificationDropTheirWait() {
		backend.addUser("13800000001", "secret", "小明");
		backend.addUser("13800000002", "secret", "小红");
		storeAccount("13800000001", "secret");
		network(false);
		UserActivity user = start(UserActivity.class, new Intent(App.getContext(), UserActivity.class).putExtra("phone", "13800000002"));
		// Offline, these taps and drags must start nothing and leave the scroll view not
		// refreshing.
		click(user, R.id.niuren_user_more);
		click(user, R.id.user_center_message);
		drag(user, R.id.scrollView1, -1);
		drag(user, R.id.scrollView1, 1);
		assertFalse(refreshing(user, R.id.scrollView1));
		assertNull(shadowOf(user).getNextStartedActivity());

		start(UserVerifyActivity.class, null);
		// Offline, the verification screen and the editor's save must both close their wait
		// dialogs.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		UserEditorActivity editor = start(UserEditorActivity.class, null);
		click(editor, R.id.register_btn);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void profileAndVerificationKeepTheTextAndTheCameraPhotoWhenLeftOrRecreatedAndTheGalleryShowsTheUsersPhotos() throws IOException {
		backend.addUser("13800000001", "secret", "小明");
		storeAccount("13800000001", "secret");
		ActivityController<UserEditorActivity> e = Robolectric.buildActivity(UserEditorActivity.class).setup();
		((EditText) e.get().findViewById(R.id.user_name_reg)).setText("明明");
		// Text typed in the editor must survive a pause and resume.
		e.pause().resume();
		assertEquals("明明", text(e.get(), R.id.user_name_reg));
		e.get().findViewById(R.id.user_head).performClick();
		// Item 1 of the photo dialog is the gallery, which starts a pick intent on the external
		// images URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, waitForStart(e.get()).getData());
		// A camera photo taken while the editor is recreated must still be the avatar saved below,
		// and the name typed before must still be there.
		File head = cameraWhileRecreated(e, R.id.user_head);
		assertEquals("明明", text(e.get(), R.id.user_name_reg));
		e.get().findViewById(R.id.register_btn).performClick();
		waitFor(e.get()::isFinishing);
		JSONObject me;
		synchronized (backend) {
			me = backend.store().user("13800000001");
		}
		assertEquals("明明", me.get("name"));
		assertArrayEquals(Files.readAllBytes(head.toPath()), served(me.getString("headicon")));

		ActivityController<UserVerifyActivity> v = Robolectric.buildActivity(UserVerifyActivity.class).setup();
		((EditText) v.get().findViewById(R.id.real_name)).setText("王小明");
		v.pause().resume();
		assertEquals("王小明", text(v.get(), R.id.real_name));
		v.get().findViewById(R.id.user_verify_add_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, waitForStart(v.get()).getData());
		// The verification screen must keep its typed name and camera card photo across being
		// recreated in the same way.
		File card = cameraWhileRecreated(v, R.id.user_verify_add_img);
		((EditText) v.get().findViewById(R.id.school_code)).setText("2015001");
		v.get().findViewById(R.id.pub_task_complete_l).performClick();
		waitForToast("提交成功，请等待审核");
		JSONObject request;
		synchronized (backend) {
			request = backend.store().verifies.get(0);
		}
		assertEquals("王小明 2015001", request.get("realname") + " " + request.get("schoolcode"));
		assertArrayEquals(Files.readAllBytes(card.toPath()), served(request.getString("idcard")));
	}

	/** A photo taken with 相机 through this view and cropped, the screen recreated by the system while the camera is open. */
	private static File cameraWhileRecreated(ActivityController<? extends Activity> c, int view) throws IOException {
		// Item 0 of the photo dialog is the camera, whose intent names the file it should write
		// through EXTRA_OUTPUT.
		c.get().findViewById(view).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = waitForStart(c.get());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 200×200 image stands in for the camera's photo, written where the screen asked for it.
		ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// Recreating before the result arrives means it reaches an instance that did not start the
		// camera, so the output file must be found again from the rebuilt screen.
		c.recreate();
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
		// The camera result must lead on to a crop request.
		Intent crop = waitForStart(c.get());
		// The crop's output replaces the same file with a 120×120 image, so the returned file
		// holds exactly the bytes the screen should upload.
		ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(c.get()).receiveResult(crop, Activity.RESULT_OK, null);
		return photo;
	}

	@Test
	public void settingsOpenTheirScreensClearTheCacheChangeThePasswordOnlyWithTheOldOneAndLogOut() throws Exception {
		// user creates the account used here; the password secret below is what the later password
		// change must match.
		user("13800000003", "小华");
		storeAccount("13800000003", "secret");
		// The chat login is needed so that logging out can later be checked by a refused message.
		EMChatManager.getInstance().login("13800000003", "13800000003", null);
		MainActivity main = myPage();
		// my page caches me in the files once the server answered
		waitFor(() -> new File(main.getFilesDir(), "USER").isFile());
		main.findViewById(R.id.user_center_setting).performClick();
		Intent opened = waitForStart(main);
		// The settings screen is built from the started intent, which is kept to deliver its
		// result back to my page at the end.
		ActivityController<UserSettingActivity> c = Robolectric.buildActivity(UserSettingActivity.class, opened).setup();
		UserSettingActivity settings = c.get();
		assertEquals("当前版本:1.0", text(settings, R.id.textView12));

		settings.findViewById(R.id.setting_xiaoqu).performClick();
		assertEquals(XiaoquActivity.class.getName(), waitForStart(settings).getComponent().getClassName());
		settings.findViewById(R.id.setting_welcome).performClick();
		assertEquals(FirstStartActivity.class.getName(), waitForStart(settings).getComponent().getClassName());
		settings.findViewById(R.id.setting_user_activity_code).performClick();
		Activity code = follow(waitForStart(settings));
		code.findViewById(R.id.user_setting_back).performClick();
		assertTrue(code.isFinishing());
		settings.findViewById(R.id.setting_user_tp).performClick();
		WebView terms = (WebView) follow(waitForStart(settings)).findViewById(R.id.webView);
		assertEquals(XQ.Server + "/xiaoqu/tp", shadowOf(terms).getLastLoadedUrl());
		// The terms page must be the served page itself, checked by fetching it and looking for
		// its heading.
		assertTrue(new String(served(XQ.Server + "/xiaoqu/tp"), StandardCharsets.UTF_8).contains("校趣服务条款"));

		settings.findViewById(R.id.setting_user_feedback).performClick();
		Activity feedback = follow(waitForStart(settings));
		feedback.findViewById(R.id.sign_in_button).performClick();
		// An empty feedback is refused locally, so the latest toast is read at once.
		assertEquals("写点什么吧？", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望多些兼职");
		feedback.findViewById(R.id.sign_in_button).performClick();
		waitForToast("服务器收到了您的反馈，谢谢！");
		synchronized (backend) {
			// Feedback is stored as a report row with the typed content.
			assertEquals("希望多些兼职", backend.store().reports.get(0).get("content"));
		}

		assertFalse("0 B".equals(text(settings, R.id.textView11)));
		settings.findViewById(R.id.setting_user_clear_sd).performClick();
		// The cache clearing finishes in the background, so the clock is idled before the size is
		// read.
		idleFor(100);
		assertEquals("0 B", text(settings, R.id.textView11));
		// Clearing the cache also removes the cached USER file.
		assertFalse(new File(settings.getFilesDir(), "USER").exists());

		settings.findViewById(R.id.setting_user_update).performClick();
		waitForToast("已是最新版本");

		settings.findViewById(R.id.setting_user_alert_password).performClick();
		Activity password = follow(waitForStart(settings));
		((EditText) password.findViewById(R.id.old_password)).setText("wrong");
		((EditText) password.findViewById(R.id.new_password)).setText("newpass");
		((EditText) password.findViewById(R.id.new_password_1)).setText("newpass");
		password.findViewById(R.id.sign_in_button).performClick();
		// A wrong old password is refused; the typed new one is kept for the retry below.
		waitForToast("原密码错误啦");
		((EditText) password.findViewById(R.id.old_password)).setText("secret");
		password.findViewById(R.id.sign_in_button).performClick();
		waitForToast("已修改，正在登陆！");
		synchronized (backend) {
			// Both the backend and the local preferences now hold the MD5 of the new password.
			assertEquals(MD5.Md5("newpass"), backend.store().user("13800000003").getString("password"));
		}
		assertEquals(MD5.Md5("newpass"), SharePreference.instance().getPassword());

		// log out: 退场! is the dialog's cancel button
		settings.findViewById(R.id.setting_user_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
		// The cancel button is the confirming one, so the stored phone is cleared at once.
		assertNull(SharePreference.instance().getPhone(false));
		// logged out of the chat too: a message sent now is refused
		EMMessage probe = EMMessage.createSendMessage(EMMessage.Type.TXT);
		probe.setReceipt("13800000001");
		final boolean[] refused = new boolean[1];
		// The callback is expected to run before sendMessage returns, since the flag is checked
		// right after.
		EMChatManager.getInstance().sendMessage(probe, new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
				refused[0] = true;
			}

			public void onProgress(int progress, String status) {
			}
		});
		assertTrue(refused[0]);
		assertEquals(LoginActivity.class.getName(), waitForStart(settings).getComponent().getClassName());
		// Settings finishes with result code 1314, and delivering that code to my page must finish
		// it as well.
		assertEquals(1314, shadowOf(settings).getResultCode());
		assertTrue(settings.isFinishing());
		shadowOf(main).receiveResult(opened, 1314, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void theLevelScreenShowsPointsWithinTheLevelAndOpensTheRules() throws IOException {
		JSONObject me = backend.addUser("13800000001", "secret", "小明");
		synchronized (backend) {
			me.put("integral", 45);
		}
		storeAccount("13800000001", "secret");
		MainActivity main = myPage();
		// 45 points give LV 3 on my page.
		waitFor(() -> "LV 3".equals(text(main, R.id.user_center_lv)));
		main.findViewById(R.id.user_center_lv).performClick();
		UserLVActivity lv = follow(waitForStart(main));
		// LV 3 runs from 41 to 80 points
		assertEquals("当前等级：LV 3 45/80 距离下一等级还差35经验值",
				text(lv, R.id.user_lv_val_t) + " " + text(lv, R.id.user_lv_tip_t) + " " + text(lv, R.id.user_lv_tip_t_1));
		// The filled bar is the background width scaled by 45/80 with integer division; a
		// 400-pixel background gives 225.
		assertEquals(lv.findViewById(R.id.user_lv_bg).getLayoutParams().width * 45 / 80, lv.findViewById(R.id.user_lv_val).getLayoutParams().width);

		lv.findViewById(R.id.user_lv_show_detail).performClick();
		WebView rules = (WebView) follow(waitForStart(lv)).findViewById(R.id.webView1);
		assertEquals(XQ.Server + "/xiaoqu/rule", shadowOf(rules).getLastLoadedUrl());
		// The served rules page must list LV 3 as 41 to 80 points, the range this level screen
		// uses.
		assertTrue(new String(served(XQ.Server + "/xiaoqu/rule"), StandardCharsets.UTF_8).contains("LV 3: 41 - 80"));
	}

	/** The main screen with my page shown. */
	private static MainActivity myPage() {
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.main_user_center).performClick();
		// The page's views are in place only once my page is shown, so the wait is on the username
		// view existing.
		waitFor(() -> main.findViewById(R.id.user_center_username) != null);
		return main;
	}
}
