/*
 * Pager adapter that shows only the first curCnt registration pages and creates a new fragment for
 * each requested position.
 */
package com.dramerel.fragment.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dramerel.fragment.RegisterFragment1;
import com.dramerel.fragment.RegisterFragment2;
import com.dramerel.fragment.RegisterFragment5;

/**
 * 注册的页面：学校、手机号和密码、昵称性别头像。只显示已走到的页面
 */
public class RegisterAdapter extends FragmentPagerAdapter {

	/**
	 * Starts at 1. After setCurCnt, the ViewPager must get notifyDataSetChanged before the new
	 * page count takes effect.
	 */
	private int curCnt = 1;

	public RegisterAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new RegisterFragment1();
		case 1:
			return new RegisterFragment2();
		// Every position from 2 upward returns RegisterFragment5.
		default:
			return new RegisterFragment5();
		}
	}

	@Override
	public int getCount() {
		return curCnt;
	}

	public int getCurCnt() {
		return curCnt;
	}

	public void setCurCnt(int curCnt) {
		this.curCnt = curCnt;
	}

	public int getMaxCnt() {
		// Fixed at 3, matching the three cases in getItem; setCurCnt does not check against it.
		return 3;
	}
}
