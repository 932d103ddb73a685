/*
 * A settings sub-screen for activation codes. Its code only inflates the layout and closes on the
 * back icon.
 */
package com.dramerel.main;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dramerel.fragment.AnalyActivity;

/**
 * 激活码
 */
public class UserSettingActivitiedCodeActivity extends AnalyActivity {
	@ViewInject(R.id.user_setting_back)
	private ImageView user_setting_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting_activitied_code);
		ViewUtils.inject(this);
		user_setting_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
