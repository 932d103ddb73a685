/*
 * FragmentActivity base that reports only session resume and pause to MobclickAgent.
 */
package com.dramerel.fragment;

import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * 统计页面的FragmentActivity，页面由其中的Fragment统计
 */
public class AnalyFragActNoFrag extends FragmentActivity {

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Runs after super.onResumeFragments has resumed the fragments, so this report follows
		// their own onResume calls.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
