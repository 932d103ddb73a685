/*
 * Shows the part-time jobs page, loading a fixed path under XQ.Server into the injected WebView
 * once at creation.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dramerel.fragment.AnalyActivity;

/**
 * 兼职：服务器上的兼职页面
 */
public class ProviderJianzhiActivity extends AnalyActivity {

	@ViewInject(R.id.webview_jianzhi)
	private WebView webview_jianzhi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provider_jianzhi);
		ViewUtils.inject(this);
		webview_jianzhi.loadUrl(XQ.Server + "/provider/jianzhi");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
