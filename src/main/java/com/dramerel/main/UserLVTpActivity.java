/*
 * Shows the level rules as a web page loaded from the server, with a back button that closes the
 * screen.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dramerel.fragment.AnalyActivity;

public class UserLVTpActivity extends AnalyActivity {
	
	@ViewInject(R.id.user_setting_back)
	private ImageView user_setting_back;
	@ViewInject(R.id.webView1)
	private WebView webView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_lvtp);
		ViewUtils.inject(this);
		user_setting_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The page is loaded once in onCreate; its path is appended to the shared server base.
		webView1.loadUrl(XQ.Server + "/xiaoqu/rule");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
