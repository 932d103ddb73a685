package com.dramerel.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.support.v4.app.Fragment;

import com.dramerel.fragment.MainFragment;

/** J8 main screen, J9 task hall. */
public class HallTest extends AppTestBase {

	@Test
	public void tabsSwitchAndTheLogoutResultClosesMain() {
		MainActivity main = start(MainActivity.class, null);
		Fragment hall = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		assertTrue(hall instanceof MainFragment);
		assertTrue(hall.isVisible());
		assertTrue(main.findViewById(R.id.main_xiaoqu).isSelected());
		// 牛人帮、发布、我的 wait for their issues: tapping them leaves the hall shown
		main.findViewById(R.id.main_provider).performClick();
		main.findViewById(R.id.main_message).performClick();
		main.findViewById(R.id.main_user_center).performClick();
		main.findViewById(R.id.main_xiaoqu).performClick();
		assertSame(hall, main.getSupportFragmentManager().findFragmentById(R.id.main_content));
		assertTrue(hall.isVisible());

		// 设置里退出登录 answers 1314
		main.onActivityResult(0, 1314, null);
		assertTrue(main.isFinishing());
	}
}
