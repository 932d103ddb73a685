/*
 * Shows a web page from XQ.Server + "/xiaoqu/tp" in a WebView, with a back button that closes the
 * screen. The activity keeps no state of its own.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dramerel.fragment.AnalyActivity;

public class UserSettingWellcomeActivity extends AnalyActivity {

	@ViewInject(R.id.user_setting_back)
	private ImageView user_setting_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting_wellcome);
		ViewUtils.inject(this);
		user_setting_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The URL is fixed and always loaded in onCreate, after injection has bound webView.
		webView.loadUrl(XQ.Server + "/xiaoqu/tp");
	}

	/**
	 * Returns true without inflating anything, so the options menu stays empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@ViewInject(R.id.webView)
	private WebView webView;
}
