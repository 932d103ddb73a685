/*
 * Shows the tasks a user has joined, for the phone number and name passed in the launching Intent.
 * Data comes from one of two posts. getUpdateData sends the task ids saved in SharePreference and
 * tags each returned task with a status note. initData fetches pages of the user's bid tasks.
 * Pull-down and pull-up set the paging state (REFRESH, maxId, pageNumber) that initData and its
 * callbacks read, and each response fills the shared tasks list shown by the adapter.
 */
package com.dramerel.main;

import com.dramerel.bean.Paginate;
import com.dramerel.conf.XQ;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.UserJoin;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.fragment.adapter.UserJoinTaskListAdapter;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.WaitUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserJoinTaskActivity extends AnalyActivity {

	@ViewInject(R.id.user_center_top_back)
	private ImageView user_center_top_back;
	@ViewInject(R.id.user_join_task_title)
	private TextView user_join_task_title;
	@ViewInject(R.id.user_join_task_list)
	private PullToRefreshListView user_join_task_list;

	/**
	 * The same instance given to the adapter in onCreate is cleared or appended in place, each
	 * time followed by notifyDataSetChanged.
	 */
	private List<UserJoin> tasks;

	private UserJoinTaskListAdapter adapter;
	private String phone;
	private String userName;
	/**
	 * Stays null until the first load more, then holds the id of the first item in tasks and goes
	 * out with each page request until a pull-down clears it.
	 */
	private Long maxId = null;
	private int pageNumber = 0;
	private WaitUtil wait;

	/**
	 * True for a pull-down that replaces the list, false for a load more that appends; the
	 * initData callbacks read it to choose.
	 */
	private boolean REFRESH = true;

	/**
	 * Both id strings are read once, when the activity object is built, and the code treats them
	 * as comma-bounded lists such as ",4,9,", which the trimming and contains checks in
	 * getUpdateData rely on.
	 */
	private String bidded_ids = SharePreference.instance().getBiddedTaskId();	// 获得的task的id
	private String apply_ids = SharePreference.instance().getApplyTaskId();	// 申请退款的task的Id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_join_task);
		ViewUtils.inject(this);

		Intent it = getIntent();
		phone = it.getStringExtra("phone");
		// The URL in initData is built from the phone, so without it the screen closes before any
		// listener is set.
		if(phone == null){
			ToastBreak.showToast("无法加载数据！");
			finish();
			return;
		}
		userName = it.getStringExtra("userName");
		user_center_top_back.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		user_join_task_title.setText(userName+ "参与的任务");
		tasks = new ArrayList<UserJoin>();
		adapter = new UserJoinTaskListAdapter(tasks, this);
		user_join_task_list.setAdapter(adapter);
		wait = new WaitUtil(this);

		initIndicator();
		user_join_task_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				REFRESH = true;
				maxId = null;
				pageNumber = 0;
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				REFRESH = false;
				// pageNumber rises before the request, onSuccess raises it again only for a
				// non-empty page, and onFinish lowers it: page 0 goes to 1, then 2, then back to
				// 1, while an empty or failed load ends where it began.
				pageNumber++;
				if (tasks.size() != 0)
					maxId = tasks.get(0).getId();
				initData();
			}
		});

		// When SharePreference flags an update, the list is filled from the saved task ids instead
		// of the paged request.
		if (SharePreference.instance().getMyJoinTaskUpdate()) {
			getUpdateData();
		} else {
			initData();

		}
	}

	/**
	 * 更新使用者参加的task的相关数据
	 */
	private void getUpdateData() {
		String task_ids = "";
		Log.d("JOINTASK", bidded_ids + "-" + apply_ids);
		// 拼接Id字符串
		if (bidded_ids != null) {
			task_ids = bidded_ids;
			// Drops the first and last character, so ",4,9," becomes "4,9".
			task_ids = task_ids.substring(1, task_ids.length() - 1);
		}
		if (apply_ids != null) {
			if (task_ids.length() == 0) {
				// With no bid ids the refund string is trimmed at both ends, like the bid string
				// above.
				task_ids += apply_ids;
				task_ids = task_ids.substring(1, task_ids.length() - 1);
			} else {
				// task_ids has no trailing comma here, so the refund string's leading comma joins
				// the two: "4,9" plus ",7," gives "4,9,7,", and dropping the last character leaves
				// "4,9,7".
				task_ids += apply_ids;
				task_ids = task_ids.substring(0, task_ids.length() - 1);
			}
		}

		RequestParams params = new RequestParams();
		params.put("task_ids", task_ids);
		params.put("phone", SharePreference.instance().getPhone(false));

		NetWork.basePost(XQ.Server + "/task/findByIds_Join", params, new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				JsonData<UserJoin> jd = new JsonData<>(response, UserJoin.class);
				if (jd.val()) {
					List<UserJoin> resTasks = jd.getListBean();
					if (resTasks != null) {
						// 设置任务状态说明
						for (UserJoin it : resTasks) {
							String desc = "";
							// Wrapping the id in commas keeps 4 from matching inside ",14,"; a
							// task in both lists gets both notes.
							if (bidded_ids != null && bidded_ids.contains("," + it.getTask_id() + ","))
								desc += "竞标被选中\n";
							if (apply_ids != null && apply_ids.contains("," + it.getTask_id() + ","))
								desc += "发布者申请退款";
							// 记下状态说明
							it.getTask().setDescription(desc);
						}

						// This path always replaces the whole list rather than appending.
						tasks.clear();
						tasks.addAll(resTasks);
						adapter.notifyDataSetChanged();
					} else {
						ToastBreak.showToast("没有拿到数据呢");
						wait.cancelWait();
					}
				} else {
					ToastBreak.showToast("网络异常咯！");
					wait.cancelWait();
				}
			}

			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				wait.cancelWait();
			};

			public void onFinish() {
				super.onFinish();
				wait.cancelWait();
			}
		});
	}

	private void initIndicator() {
		ILoadingLayout startLabels = user_join_task_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("获取最新数据");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("放手开始刷新");

		ILoadingLayout endLabels = user_join_task_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多数据");
		endLabels.setRefreshingLabel("正在加载");
		endLabels.setReleaseLabel("放手开始加载");
	}

	private void initData() {
		wait.showWait();
		RequestParams rp = new RequestParams();
		if (maxId != null)
			rp.put(Paginate.maxId, maxId);
		rp.put(Paginate.pageNumber, pageNumber);
		// Builds the path from the shared user-center template by swapping "option/p" for
		// "bidTask/p" and each "phone" for the user's number.
		String url = XQ.Server + XQ.userCenterOption.replace("option/p", "bidTask/p").replaceAll("phone", phone);

		NetWork.basePost(url, rp, new OnBaseHandler() {

			public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<UserJoin> jd = new JsonData<UserJoin>(response, UserJoin.class);
				if (jd.val()) {
					List<UserJoin> resTasks = jd.getListBean();
					if (resTasks == null) {
						ToastBreak.showToast("没有拿到数据呢");
						wait.cancelWait();
					} else {
						if (REFRESH)
							tasks.clear();
						// onFinish gave a load more's page back; only a page that brings tasks moves on
						else if (resTasks.size() != 0)
							pageNumber++;
						tasks.addAll(resTasks);
						adapter.notifyDataSetChanged();
						wait.cancelWait();
					}
				} else {
					ToastBreak.showToast("网络异常咯！");
					wait.cancelWait();
				}
			}

			public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				wait.cancelWait();
				user_join_task_list.onRefreshComplete();
			}

			public void onFinish() {
				super.onFinish();
				wait.cancelWait();
				// onFinish runs after both success and failure, so the header or footer always
				// stops spinning here, and a load more gives its page back so that the next pull
				// up asks for it again.
				if (!REFRESH)
					pageNumber--;
				// Stops the header or footer animation whichever way the request ended.
				user_join_task_list.onRefreshComplete();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
