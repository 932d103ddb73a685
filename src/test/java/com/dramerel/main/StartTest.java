/*
 * Robolectric tests of the start-up path. LaunchActivity either logs a stored account in again and
 * opens MainActivity, or goes to the guide on a first start and to LoginActivity otherwise;
 * LoginActivity answers each kind of input. Each test seeds users into backend, may store an
 * account in SharePreference, and starts one activity. It then reads the next intent that activity
 * started from its shadow. Launch checks always idle 2000 ms of clock before reading that intent.
 */
package com.dramerel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dramerel.utils.SharePreference;

/** J1 launch, J2 guide, J3 login. */
public class StartTest extends AppTestBase {

	@Test
	public void launchWithStoredAccountLogsInAgainAndOpensMain() {
		backend.addUser("13800000001", "secret", "小明");
		storeAccount("13800000001", "secret");
		// With the school cleared, the wait below can only pass once 北京大学 has been written back,
		// which the test takes as the repeated login having finished.
		SharePreference.instance().setSchool("");
		LaunchActivity launch = start(LaunchActivity.class, null);
		waitFor(() -> "北京大学".equals(SharePreference.instance().getSchool()));
		idleFor(2000);
		assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void launchWithAccountThatNoLongerLogsInOrWithoutNetworkOrOnAServerErrorOpensLogin() {
		backend.addUser("13800000001", "secret", "小明");
		storeAccount("13800000001", "secret");
		// The account stays stored while the backend forgets its user, so the launch's login is
		// refused.
		backend.reset();
		LaunchActivity launch = start(LaunchActivity.class, null);
		waitForToast("登不上去了！");
		idleFor(2000);
		assertEquals(LoginActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
		// The same stored account with the network off gives the offline toast and still lands on
		// login.
		network(false);
		LaunchActivity offline = start(LaunchActivity.class, null);
		waitForToast("亲，没连网(⊙ o ⊙)？");
		idleFor(2000);
		assertEquals(LoginActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
		// the server fails on the account (an error status with a JSON body)
		network(true);
		// Without a password field, the /login route's getString gives null and its equals call
		// throws on the server side.
		backend.addUser("13800000001", "secret", "小明").remove("password");
		LaunchActivity failed = start(LaunchActivity.class, null);
		// No toast is known for this case, so each check idles 100 ms until any activity has been
		// started.
		waitFor(() -> {
			idleFor(100);
			return shadowOf(failed).peekNextStartedActivity() != null;
		});
		assertEquals(LoginActivity.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstStartShowsTheGuideThenLoginAndLaterStartsGoStraightToLogin() {
		// With nothing stored, the launch opens the guide.
		LaunchActivity launch = start(LaunchActivity.class, null);
		idleFor(2000);
		Intent guide = shadowOf(launch).getNextStartedActivity();
		assertEquals(FirstStartActivity.class.getName(), guide.getComponent().getClassName());
		FirstStartActivity first = follow(guide);
		ViewPager pager = (ViewPager) first.findViewById(R.id.vPager);
		assertEquals(3, pager.getAdapter().getCount());
		// The next button is pressed on the last of the three pages, index 2, and pressing it
		// clears the first-start flag.
		pager.setCurrentItem(2);
		first.findViewById(R.id.btn_next).performClick();
		assertFalse(SharePreference.instance().isFirstStart());
		assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		LaunchActivity again = start(LaunchActivity.class, null);
		idleFor(2000);
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginWithTheRightPasswordOpensMainAndStoresTheAccount() {
		backend.addUser("13800000001", "secret", "小明");
		LoginActivity login = start(LoginActivity.class, null);
		type(login, "13800000001", "secret");
		Intent next = waitForStart(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13800000001", SharePreference.instance().getPhone(false));
		assertEquals("小明", SharePreference.instance().getName());
	}

	@Test
	public void loginTellsAWrongPasswordAnUnknownPhoneAndEmptyFields() {
		backend.addUser("13800000001", "secret", "小明");
		LoginActivity login = start(LoginActivity.class, null);
		// Each attempt has its own toast. The wrong password and the unknown phone come from the
		// /login route's 101 and 102 answers. The empty fields are caught before any request,
		// since /login answers an empty phone with 该手机号未注册.
		type(login, "13800000001", "wrong");
		waitForToast("密码错误");
		type(login, "13900000000", "secret");
		waitForToast("该手机号未注册");
		type(login, "", "secret");
		waitForToast("请输入手机号");
		type(login, "13800000001", "");
		waitForToast("请输入密码");
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}
}
