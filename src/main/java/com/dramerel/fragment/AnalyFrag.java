/*
 * Fragment base that brackets each visible period with onPageStart and onPageEnd. The page name is
 * the runtime class's simple name, so each subclass reports under its own name.
 */
package com.dramerel.fragment;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * 统计页面的Fragment
 */
public class AnalyFrag extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
}
