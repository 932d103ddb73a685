/*
 * Drives the account screens end to end under Robolectric against the backend of AppTestBase:
 * registering by phone with an SMS code and an avatar, resetting a password, binding a phone to an
 * account made through WeChat, and signing up through WeChat. Each test taps through activities,
 * polls the main looper for toasts, started intents or backend state, then reads the stored user
 * under the backend's lock. Codes come from SMSSDK.lastCodeSentTo, and network(false) checks that
 * each send or submit leaves no wait dialog when offline.
 */
package com.dramerel.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSONObject;
import com.dramerel.conf.XQ;
import com.dramerel.main.wxapi.WXEntryActivity;
import com.dramerel.utils.MD5;
import com.dramerel.utils.SharePreference;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/** J4 register, J5 reset a password, J6 bind a phone, J7 WeChat sign-up. */
public class AccountTest extends AppTestBase {

	@Test
	public void registerRefusesAWrongSmsCodeThenSignsUpWithAnAvatar() throws IOException {
		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.login_to_register).performClick();
		// RegisterActivity is built from the intent the login screen started, so it runs with
		// whatever extras that intent carries.
		ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class, waitForStart(login)).setup();
		RegisterActivity reg = c.get();
		ViewPager pages = reg.getVp();
		ListView schools = (ListView) reg.findViewById(R.id.school_list);
		// The school list fills asynchronously; item 0 is kept to check later that it became the
		// stored school.
		waitFor(() -> schools.getAdapter().getCount() > 0);
		String school = (String) schools.getAdapter().getItem(0);
		schools.performItemClick(null, 0, 0);
		// Picking a school moves the pager from page 0 to page 1, the phone, code and password
		// page.
		assertEquals(1, pages.getCurrentItem());

		((EditText) reg.findViewById(R.id.register2_tel_et)).setText("13800000004");
		// without a network the wait goes, and the same number can be sent again
		network(false);
		reg.findViewById(R.id.send_msg).performClick();
		waitForToast("亲，没连网(⊙ o ⊙)？");
		// waiting() looks only at the latest dialog, so this proves the offline path left no wait
		// dialog showing.
		assertFalse(waiting());
		network(true);
		reg.findViewById(R.id.send_msg).performClick();
		waitForToast("短信已发送，请稍后");
		// Reading the code sent to this exact number ties the later checks to the send just made.
		String code = SMSSDK.lastCodeSentTo("13800000004");
		EditText sms = (EditText) reg.findViewById(R.id.register2_sms_et);
		// Always a wrong code: if the real one is 0000 the field gets 1111, otherwise 0000.
		sms.setText(code.equals("0000") ? "1111" : "0000");
		((EditText) reg.findViewById(R.id.register2_pow)).setText("secret");
		View next = reg.findViewById(R.id.next_fragment_register_2);
		next.performClick();
		waitForToast("验证失败");
		// A failed check keeps the pager on page 1.
		assertEquals(1, pages.getCurrentItem());
		sms.setText(code);
		next.performClick();
		// waitFor is needed because the code check answers asynchronously; page 2 comes only after
		// the right code.
		waitFor(() -> pages.getCurrentItem() == 2);
		// back to the phone page and on again
		View page5 = (View) reg.findViewById(R.id.register_btn).getParent();
		page5.findViewById(R.id.back_register_phone).performClick();
		assertEquals(1, pages.getCurrentItem());
		// Checked right after the click with no looper run, so going on again with the number
		// already verified needs no new check.
		next.performClick();
		assertEquals(2, pages.getCurrentItem());
		// another number is not verified by the first one's code
		page5.findViewById(R.id.back_register_phone).performClick();
		((EditText) reg.findViewById(R.id.register2_tel_et)).setText("13800000005");
		reg.findViewById(R.id.send_msg).performClick();
		waitForToast("短信已发送，请稍后");
		// code now holds the second number's code; the first number's code must not verify it.
		code = SMSSDK.lastCodeSentTo("13800000005");
		sms.setText(code.equals("0000") ? "1111" : "0000");
		EditText password = (EditText) reg.findViewById(R.id.register2_pow);
		password.setText("abc");
		next.performClick();
		// A three-letter password is refused by a toast before the code is looked at, and no wait
		// dialog stays up.
		waitForToast("改成这么短？不行！");
		assertFalse(waiting());
		password.setText("secret");
		next.performClick();
		waitForToast("验证失败");
		assertEquals(1, pages.getCurrentItem());
		sms.setText(code);
		next.performClick();
		waitFor(() -> pages.getCurrentItem() == 2);

		// the album shows the phone's pictures
		reg.findViewById(R.id.user_head).performClick();
		// Item 1 of the photo dialog is the album, which must start a pick on the media store's
		// external images.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, waitForStart(reg).getData());
		// without a network, with no avatar and then with one, the button comes back and the wait goes
		((EditText) reg.findViewById(R.id.user_name_reg)).setText("小红");
		View register = reg.findViewById(R.id.register_btn);
		network(false);
		register.performClick();
		// Offline, the tap must leave the register button enabled for another try.
		assertTrue(register.isEnabled());
		assertFalse(waiting());

		// avatar: a photo from the camera, then cropped
		reg.findViewById(R.id.user_head).performClick();
		// Camera path: a 200 px photo, then a 320 px crop written over the same file.
		File photo = answerPhoto(reg, 0, 200, 320);
		ImageView head = (ImageView) reg.findViewById(R.id.user_head);
		// Only the crop is 320 wide, so this waits until the avatar shows the cropped picture and
		// not the 200 px photo.
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 320);
		register.performClick();
		assertTrue(register.isEnabled());
		assertFalse(waiting());
		network(true);

		// Back online, registering must open MainActivity.
		register.performClick();
		assertEquals(MainActivity.class.getName(), waitForStart(reg).getComponent().getClassName());
		JSONObject user;
		// Reads of backend.store() are taken under the backend's lock, as everywhere in these
		// tests.
		synchronized (backend) {
			user = backend.store().user("13800000005");
			// Only the second number signed up; the first, whose code was sent but never used to
			// register, has no user.
			assertEquals(null, backend.store().user("13800000004"));
		}
		// The stored password is MD5.Md5 of the typed one, not the plain text.
		assertEquals(MD5.Md5("secret"), user.getString("password"));
		assertEquals("小红", user.getString("name"));
		assertEquals(school, SharePreference.instance().getSchool());
		assertTrue(user.getString("headicon").startsWith(XQ.qiNiuBaseUrl));
		// The avatar URL must serve exactly the bytes of the cropped file, so the crop is what was
		// uploaded.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), served(user.getString("headicon")));
		// hasChatAccount tries a chat login, so it is polled until the account made on registering
		// accepts its password.
		waitFor(() -> hasChatAccount("13800000005"));
		c.destroy();
	}

	@Test
	public void resetAPasswordFromLoginBySmsCode() {
		// The user starts with password old; the test ends by checking the hash of the new one.
		backend.addUser("13800000005", "old", "小刚");
		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.forget_password).performClick();
		ActivityController<FindPWDActivity> c = Robolectric.buildActivity(FindPWDActivity.class, waitForStart(login)).setup();
		FindPWDActivity find = c.get();
		EditText field = (EditText) find.findViewById(R.id.et_phone);
		field.setText("13800000005");
		find.findViewById(R.id.tv_send).performClick();
		waitForToast("短信已发送，请稍后");
		// The same et_phone field and tv_send button serve each step: the number, then the code,
		// then the new password.
		field.setText(SMSSDK.lastCodeSentTo("13800000005"));
		find.findViewById(R.id.tv_send).performClick();
		waitForToast("验证成功");
		field.setText("newpass");
		((EditText) find.findViewById(R.id.et_agin)).setText("newpass");
		find.findViewById(R.id.submit).performClick();
		// Submitting closes the screen; the backend is read only after that.
		waitFor(find::isFinishing);
		synchronized (backend) {
			assertEquals(MD5.Md5("newpass"), backend.store().user("13800000005").getString("password"));
		}
		c.destroy();
	}

	@Test
	public void bindAMobileNumberTellingOneAlreadyRegistered() {
		// wxopenid6 is the logged-in account that gets a number bound; 13800000006 is a number
		// already taken by another user.
		backend.addUser("wxopenid6", "wxpass", "微信用户");
		backend.addUser("13800000006", "secret", "小李");
		storeAccount("wxopenid6", "wxpass");
		// a screen closed after sending a code binds nothing later
		ActivityController<ApprovePhoneActivity> closed = Robolectric.buildActivity(ApprovePhoneActivity.class).setup();
		((EditText) closed.get().findViewById(R.id.approve_tel_et)).setText("13700000006");
		closed.get().findViewById(R.id.approve_send_msg_layout).performClick();
		waitForToast("短信已发送，请稍后");
		closed.get().findViewById(R.id.approve_back).performClick();
		// The final check reads 13900000006 as the bound number, so this closed screen must not
		// bind 13700000006 later.
		closed.destroy();
		ActivityController<ApprovePhoneActivity> c = Robolectric.buildActivity(ApprovePhoneActivity.class).setup();
		ApprovePhoneActivity approve = c.get();
		EditText tel = (EditText) approve.findViewById(R.id.approve_tel_et);
		tel.setText("13800000006");
		// without a network the number can be changed and the wait goes
		network(false);
		approve.findViewById(R.id.approve_send_msg_layout).performClick();
		assertTrue(tel.isEnabled());
		assertFalse(waiting());
		network(true);
		approve.findViewById(R.id.approve_send_msg_layout).performClick();
		// A number that already has an account is refused and the field stays editable for another
		// one.
		waitForToast("这个号码被注册了哟");
		assertTrue(tel.isEnabled());
		tel.setText("13900000006");
		approve.findViewById(R.id.approve_send_msg_layout).performClick();
		waitForToast("短信已发送，请稍后");
		((EditText) approve.findViewById(R.id.approve_sms_et)).setText(SMSSDK.lastCodeSentTo("13900000006"));
		approve.findViewById(R.id.approve_finish).performClick();
		// The stored value on the phone is waited on first, then the backend row is compared with
		// it.
		waitFor(() -> "13900000006".equals(SharePreference.instance().getWx_or_phone()));
		synchronized (backend) {
			assertEquals("13900000006", backend.store().user("wxopenid6").getString("wx_or_phone"));
		}
		// The chat account is named by the newly bound number.
		waitFor(() -> hasChatAccount("13900000006"));
		c.destroy();
	}

	@Test
	public void weChatSignUpPicksASchoolAndOpensMain() {
		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.wx_login).performClick();
		// The login button starts WXEntryActivity; following it and then what it starts leads to
		// SelectSchoolActivity.
		Intent answer = waitForStart(login);
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		SelectSchoolActivity select = follow(waitForStart(follow(answer)));
		ListView schools = (ListView) select.findViewById(R.id.school_list);
		waitFor(() -> schools.getAdapter().getCount() > 0);
		String school = (String) schools.getAdapter().getItem(0);
		network(false);
		// Offline, choosing a school must leave no wait dialog; the same choice online goes on to
		// MainActivity.
		schools.performItemClick(null, 0, 0);
		assertFalse(waiting());
		network(true);
		schools.performItemClick(null, 0, 0);
		assertEquals(MainActivity.class.getName(), waitForStart(select).getComponent().getClassName());
		// The value of wxUser.getPhone() is the account name, called openid here.
		String openid = WXEntryActivity.wxUser.getPhone();
		synchronized (backend) {
			// The password of this account is MD5.Md5 of the openid itself.
			assertEquals(MD5.Md5(openid), backend.store().user(openid).getString("password"));
		}
		assertEquals(openid, SharePreference.instance().getPhone(false));
		assertEquals(school, SharePreference.instance().getSchool());
		waitFor(() -> hasChatAccount(openid));
	}

	/** Whether the chat service has this account, with the password the app gives it (the name in capitals). */
	private static boolean hasChatAccount(String name) {
		// A one-element array lets the anonymous callback set a result the method reads.
		final boolean[] in = new boolean[1];
		EMChatManager.getInstance().login(name, name.toUpperCase(), new EMCallBack() {
			public void onSuccess() {
				in[0] = true;
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		// False unless onSuccess has run by the time login returns, so callers poll this through
		// waitFor.
		return in[0];
	}
}
