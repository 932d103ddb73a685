/*
 * Hosts the bottom navigation and its fragments, and listens for chat command messages about the
 * user's tasks. Tab clicks go through showTab, which adds each fragment once and later only hides
 * or shows it, or opens the publish screen for the third item. Each command message is recorded in
 * SharePreference by action, and updateNotify then reads the same preference flags to show or hide
 * the red dot.
 */
package com.dramerel.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dramerel.conf.XQ;
import com.dramerel.fragment.AnalyFragActNoFrag;
import com.dramerel.fragment.MainFragment;
import com.dramerel.fragment.NiuRenFragment;
import com.dramerel.fragment.UserCenterFragment;
import com.dramerel.utils.SharePreference;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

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
	private final Fragment[] tabs = { new MainFragment(), new NiuRenFragment(), null, new UserCenterFragment() };
	/**
	 * Index of the visible tab; -1 means none yet, so the first showTab has nothing to hide.
	 */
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
		// Shows the first tab before anything else so the content area is never empty.
		showTab(0);
		// 登录聊天，接收任务变化的透传消息
		LocalBroadcastManager.getInstance(this).registerReceiver(cmdReceiver,
				new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction()));
		String phone = SharePreference.instance().getPhone(false);
		if (phone != null) {
			// Logs into chat with getPhone(true) as the account and the upper-cased
			// getPhone(false) as the second argument; this is skipped when no phone is saved.
			EMChatManager.getInstance().login(SharePreference.instance().getPhone(true), phone.toUpperCase(), null);
		}
		updateNotify();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; unregistering stops messages from reaching a
		// destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(cmdReceiver);
		super.onDestroy();
	}

	/**
	 * 透传消息：别人对我的任务的操作，记下任务并显示红点
	 */
	private final BroadcastReceiver cmdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent carries only a message id; the message itself is fetched from the chat
			// manager.
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			long taskId;
			// A missing message, a missing attribute or a non-numeric task_id all end up in the
			// catch and drop the message without any state change.
			try {
				taskId = Long.parseLong(message.getStringAttribute("task_id"));
			} catch (Exception e) {
				return;
			}
			SharePreference sp = SharePreference.instance();
			// An action outside the known list still reaches the flags below, so it still lights
			// the red dot.
			String action = ((CmdMessageBody) message.getBody()).action;
			if ("BIDTASK".equals(action)) {
				sp.addBidTaskId(taskId);
			} else if ("BIDDED".equals(action)) {
				sp.addBiddedTaskId(taskId);
			} else if ("CANCEL".equals(action)) {
				sp.addMyTaskCancelId(taskId);
			} else if ("COMMENT".equals(action)) {
				sp.addMyTaskCommentId(taskId);
			} else if ("APPLY".equals(action)) {
				sp.addApplyTaskId(taskId);
			} else if ("REFUSE".equals(action)) {
				sp.addRefuseTaskId(taskId);
			} else if ("PAY".equals(action)) {
				sp.setMyComment(true);
			}
			sp.setMyTaskUpdate();
			sp.setMyJoinTaskUpdate();
			updateNotify();
		}
	};

	/**
	 * 显示第i个标签的页面，隐藏当前的
	 */
	private void showTab(int i) {
		// Index 2 is the publish button: it starts an activity and leaves the current tab and
		// selection unchanged.
		if (i == 2) {
			// 发布
			startActivity(new Intent(this, PublishActivity.class));
			return;
		}
		// Also matches clicks on the tab already shown, so reselecting does nothing.
		if (tabs[i] == null || i == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(tabs[current]);
			findViewById(navs[current]).setSelected(false);
		}
		// Hide and show, rather than replace, keep each fragment's views and state across
		// switches.
		if (tabs[i].isAdded()) {
			ft.show(tabs[i]);
		} else {
			ft.add(R.id.main_content, tabs[i]);
		}
		ft.commit();
		findViewById(navs[i]).setSelected(true);
		current = i;
	}

	/**
	 * Plain accessors for the task hall's request address and filter time, which start as the
	 * default task path and 0.
	 */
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
		// The dot is shown if any one of the three flags is set, and it is cleared only when all
		// three are false.
		SharePreference sp = SharePreference.instance();
		boolean news = sp.getMyTaskUpdate() || sp.getMyJoinTaskUpdate() || sp.getMyComment();
		findViewById(R.id.message_notify_point).setVisibility(news ? View.VISIBLE : View.GONE);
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
