/*
 * Shows the activity_xiaoqu layout with a back button that finishes the activity; it has no other
 * behaviour.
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

public class XiaoquActivity extends AnalyActivity {
	@ViewInject(R.id.user_setting_back)
	private ImageView user_setting_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiaoqu);
		ViewUtils.inject(this);
		user_setting_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Returns true without adding any items, so no menu entries come from this activity.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
