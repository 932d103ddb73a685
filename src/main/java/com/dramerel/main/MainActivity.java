package com.dramerel.main;

import android.content.Intent;
import android.os.Bundle;

import com.dramerel.conf.XQ;
import com.dramerel.fragment.AnalyFragActNoFrag;

/**
 * 主界面
 */
public class MainActivity extends AnalyFragActNoFrag {

	// 任务列表是否显示距离
	public static boolean showDistance;
	// 任务大厅当前的请求地址
	private String url = XQ.Server + XQ.taskDefault;
	// 任务大厅筛选的时间
	private long filterTaskTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getFilterTaskTime() {
		return filterTaskTime;
	}

	public void setFilterTaskTime(long filterTaskTime) {
		this.filterTaskTime = filterTaskTime;
	}

	// 刷新我的页面上的红点
	public void updateNotify() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 设置里退出登录
		if (resultCode == 1314) {
			finish();
		}
	}
}
