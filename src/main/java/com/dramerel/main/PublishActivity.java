/*
 * Lets the user pick a task category, stores its code in the static type_id, then opens
 * PublishActivity2 and closes itself. When launched with a "task" extra, it instead sets
 * PublishActivity2's static target URL, title and description for editing and forwards at once,
 * without showing its layout. Every exit goes through finish, which sets result code 1316.
 */
package com.dramerel.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dramerel.bean.Task;
import com.dramerel.conf.XQ;
import com.dramerel.utils.SharePreference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class PublishActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.pub_cancel)
	private ImageView pub_cancel;

	@ViewInject(R.id.pub_found_work_rl)
	private RelativeLayout pub_found_work_rl;

	@ViewInject(R.id.pub_search_people)
	private RelativeLayout pubSearchPeopleLayout;

	@ViewInject(R.id.pub_agent_rl)
	private RelativeLayout pubAgentLayout;

	@ViewInject(R.id.pub_borrow_rl)
	private RelativeLayout pubBorrowLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 修改任务（TaskActivity传来task）：直接进入发布页的修改模式，提交到该任务的修改接口，结果（1002）转给TaskActivity
		Task task = (Task) getIntent().getSerializableExtra("task");
		// The update URL is built by replacing the literal tokens "option", "task_id" and "phone"
		// in XQ.updateTask; new tasks use XQ.publishTask. This static value must be set before
		// PublishActivity2 starts.
		PublishActivity2.pub_or_alert = XQ.Server + (task == null ? XQ.publishTask : XQ.updateTask.replaceAll("option", "edit")
				.replaceAll("task_id", "" + task.getId()).replaceAll("phone", SharePreference.instance().getPhone(false)));
		if (task != null) {
			PublishActivity2.title = task.getTitle();
			PublishActivity2.description = task.getDescription();
			// FLAG_ACTIVITY_FORWARD_RESULT passes PublishActivity2's result to whoever started
			// this screen, since this screen finishes at once.
			startActivity(new Intent(this, PublishActivity2.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
			finish();
			// Returning here skips setContentView and injection, so the view fields stay null in
			// this case.
			return;
		}
		setContentView(R.layout.fragment_publish_1);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		pubSearchPeopleLayout.setOnClickListener(this);
		pubAgentLayout.setOnClickListener(this);
		pubBorrowLayout.setOnClickListener(this);

		pub_found_work_rl.setOnClickListener(this);
		pub_cancel.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the overridden finish, so the result code and fade animation still
		// apply.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Static, so the last chosen code lasts across launches until another option overwrites it; 7
	 * if none has been chosen yet.
	 */
	public static int type_id = 7;

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.pub_cancel:// 取消
			finish();
			break;

		case R.id.pub_search_people:// 代找人
			type_id = 10;
			intent = new Intent();
			intent.setClass(PublishActivity.this, PublishActivity2.class);
			startActivity(intent);
			finish();
			break;

		case R.id.pub_found_work_rl:
			type_id = 1;
			intent = new Intent();
			intent.setClass(PublishActivity.this, PublishActivity2.class);
			startActivity(intent);
			finish();
			break;
		case R.id.pub_agent_rl:// 代办
			type_id = 11;
			intent = new Intent();
			intent.setClass(PublishActivity.this, PublishActivity2.class);
			startActivity(intent);
			finish();
			break;
		case R.id.pub_borrow_rl:// 跑腿
			type_id = 12;
			intent = new Intent();
			intent.setClass(PublishActivity.this, PublishActivity2.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		// Set on every close, whether cancelled or after opening PublishActivity2.
		setResult(1316);
		super.finish();
		overridePendingTransition(R.anim.view_stay, R.anim.fade_out);
	}

}
