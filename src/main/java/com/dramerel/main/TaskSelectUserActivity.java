/*
 * Lets the task owner choose from the users who bid on a task, and refuses if a choice was already
 * made. onCreate reads the "id" extra and, if it is missing, returns result 1003 and closes at
 * once. Otherwise initData fetches the task and initListenr wires the buttons. The list is backed
 * by the shared TaskActivity.userJoins; the bid users in the reply are only checked. Back returns
 * 1003 and the complete button returns 1004, so the caller tells the two exits apart by result
 * code.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.Task;
import com.dramerel.bean.UserJoin;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.fragment.adapter.TaskSelectUserAdapter;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class TaskSelectUserActivity extends AnalyActivity {
	@ViewInject(R.id.user_setting_back)
	private ImageView user_setting_back;
	@ViewInject(R.id.pub_task_complete_l)
	private LinearLayout pub_task_complete_l;
	@ViewInject(R.id.user_list)
	private ListView user_list;
	private TaskSelectUserAdapter adapter;
	private Long task_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_select_user);
		ViewUtils.inject(this);
		task_id = getIntent().getLongExtra("id", -1);
		if(task_id==-1){
			setResult(1003);
			finish();
			// Returning here keeps initData from sending a request with the -1 id.
			return;
		}
		initData();
		initListenr();
	}
	
	private void initListenr() {
		user_setting_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setResult(1003);
				finish();
			}
		});
		pub_task_complete_l.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setResult(1004);
				finish();
			}
		});
	}

	private void initData() {
		RequestParams params = new RequestParams();
		NetWork.basePost(XQ.Server + XQ.singleTask.replaceAll("task_id", task_id + "")
				.replaceAll("phone", SharePreference.instance().getPhone(false)), params, new OnBaseHandler() {
			 @Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					JsonData<Task> jd = new JsonData<Task>(response, Task.class);
					if (jd.val()) {
						Task t = jd.getBean();
						List<UserJoin> list = t.getBidUsers();
						for(UserJoin item:list){
							// An isbid of 1 or 2 on any bidder means a selection exists, so the
							// screen closes before any adapter is set.
							if(item.getIsbid()==2||item.getIsbid()==1){
								ToastBreak.showToast("已经完成选择，无法再次选人");
								finish();
								return;
							}
						}
						// Built from the list TaskActivity already holds, not from t.getBidUsers()
						// in this reply.
						adapter = new TaskSelectUserAdapter(TaskActivity.userJoins, TaskSelectUserActivity.this);
						user_list.setAdapter(adapter);
					} else {
						ToastBreak.showToast("无法连接服务器");
						finish();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					ToastBreak.showToast("无法连接服务器。");
					finish();
				}
			});
	}
	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish on every exit, including the closes triggered from the
		// network callbacks.
		overridePendingTransition(R.anim.view_stay, R.anim.pub_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
