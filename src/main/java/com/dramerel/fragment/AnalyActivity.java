/*
 * Activity base that reports each resume and pause to MobclickAgent. Subclasses that override
 * onResume or onPause must call super, or those reports stop.
 */
package com.dramerel.fragment;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * 统计页面的Activity
 */
public class AnalyActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
