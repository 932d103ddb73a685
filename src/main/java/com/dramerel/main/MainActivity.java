package com.dramerel.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dramerel.conf.XQ;
import com.dramerel.fragment.AnalyFragActNoFrag;
import com.dramerel.fragment.MainFragment;
import com.dramerel.fragment.NiuRenFragment;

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
	// 底部导航：任务大厅、牛人帮、发布、我的
	private final int[] navs = { R.id.main_xiaoqu, R.id.main_provider, R.id.main_message, R.id.main_user_center };
	// 各标签的页面，null的标签不切换
	private final Fragment[] tabs = { new MainFragment(), new NiuRenFragment(), null, null };
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		for (int i = 0; i < navs.length; i++) {
			final int tab = i;
			findViewById(navs[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tab);
				}
			});
		}
		showTab(0);
	}

	/**
	 * 显示第i个标签的页面，隐藏当前的
	 */
	private void showTab(int i) {
		if (i == 2) {
			// 发布
			return;
		}
		if (tabs[i] == null || i == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(tabs[current]);
			findViewById(navs[current]).setSelected(false);
		}
		if (tabs[i].isAdded()) {
			ft.show(tabs[i]);
		} else {
			ft.add(R.id.main_content, tabs[i]);
		}
		ft.commit();
		findViewById(navs[i]).setSelected(true);
		current = i;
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
