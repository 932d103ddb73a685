/*
 * Shows a three-page swipe guide on first launch. Its only exit is the button on the last page.
 * That button records that the guide has been seen, opens the login screen if no phone number is
 * saved, and always closes the guide.
 */
package com.dramerel.main;

import java.util.ArrayList;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.dramerel.fragment.AnalyActivity;
import com.dramerel.fragment.adapter.ViewPagerAdapter;
import com.dramerel.utils.SharePreference;

/**
 * 首次启动的引导页，设置里也可以再看
 */
public class FirstStartActivity extends AnalyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_start);
		// Page order matters: index 2 below is the third inflated layout, the only one whose
		// button is wired.
		ArrayList<View> views = new ArrayList<View>();
		views.add(getLayoutInflater().inflate(R.layout.activity_first_start_1, null));
		views.add(getLayoutInflater().inflate(R.layout.activity_first_start_2, null));
		views.add(getLayoutInflater().inflate(R.layout.activity_first_start_3, null));
		((ViewPager) findViewById(R.id.vPager)).setAdapter(new ViewPagerAdapter(views));
		views.get(2).findViewById(R.id.btn_next).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared before the login check so the guide is not shown again even if login is
				// then abandoned.
				SharePreference.instance().setFirstStart(false);
				if (TextUtils.isEmpty(SharePreference.instance().getPhone(false))) {
					startActivity(new Intent(getApplicationContext(), LoginActivity.class));
				}
				finish();
			}
		});
	}
}
