/*
 * Shows the users the signed-in user follows, loaded page by page from the server. onCreate
 * attaches the adapter to a shared users list, labels both pull ends and loads page 0. Pulling
 * down resets the paging and replaces the list; pulling up asks for the next page. initData builds
 * each request from the paging fields, and the REFRESH flag set by the pull listener tells the
 * response handlers whether to replace or append. A freshly loaded first page is also written to a
 * local file.
 */
package com.dramerel.main;

import com.dramerel.bean.Paginate;
import com.dramerel.conf.XQ;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.UserFollow;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.fragment.adapter.UserFavListAdapter;
import com.dramerel.utils.FileUtil;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.WaitUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/***
 * 我的关注
 * 
 */
public class UserFavActivity extends AnalyActivity {

	@ViewInject(R.id.user_center_top_back)
	private ImageView user_center_top_back;// 返回按钮
	@ViewInject(R.id.user_fav_list)
	private PullToRefreshListView user_fav_list;

	private UserFavListAdapter adapter;
	/**
	 * Backing list of the adapter; it is changed in place and the adapter is notified, never
	 * replaced.
	 */
	private List<UserFollow> users;
	private WaitUtil waitUtil;
	// ==============上拉下拉变量======================

	private Long maxId = null; // 用于查询数据库的id
	private int pageNumber = 0;// 用于查询数据库的页码
	private boolean REFRESH = true;// 判断是刷新还是加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_fav);
		ViewUtils.inject(this);
		// 点击返回，关闭界面
		user_center_top_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		users = new ArrayList<UserFollow>();
		adapter = new UserFavListAdapter(this, users);
		user_fav_list.setAdapter(adapter);
		waitUtil = new WaitUtil(this);
		// ==================================================
		// 初始化刷新界面提示
		initIndicator();
		// 上拉下拉监听
		user_fav_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						REFRESH = true;
						maxId = null;
						pageNumber = 0;
						initData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						REFRESH = false;
						// Trace: pageNumber 0 becomes 1 here. onSuccess adds 1 if the page has
						// rows (2) and onFinish subtracts 1, leaving 1, so the next pull-up asks
						// for page 2. An empty or failed page ends back at 0.
						pageNumber += 1;
						if (users.size() != 0) {
							// maxId is the id of the first loaded item; with an empty list it
							// keeps its previous value.
							maxId = users.get(0).getId();
						}
						initData();
					}

				});
		// ========================================================
		initData();
	}

	/***
	 * 初始化拉动条
	 */
	private void initIndicator() {

		ILoadingLayout startLabels = user_fav_list.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("获取最新数据");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("放手开始刷新");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = user_fav_list.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("加载更多数据");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载");// 加载时
		endLabels.setReleaseLabel("放手开始加载");// 上拉达到一定距离时，显示的提示

	}

	/***
	 * 初始化关注列表
	 */
	private void initData() {
		waitUtil.showWait();
		RequestParams params = new RequestParams();
		// 只有刷新时不需要maxId
		if (maxId != null) {
			params.put(Paginate.maxId, maxId);
		}
		params.put(Paginate.pageNumber, pageNumber);

		NetWork.basePost(
				XQ.Server
						+ XQ.userCenterOption
								.replaceAll("option/p", "followUser/p")
								.replaceAll("phone", SharePreference.instance()
										.getPhone(false)), params,
				new OnBaseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						JsonData<UserFollow> jsonData = new JsonData<UserFollow>(
								response, UserFollow.class);
						if (jsonData.val()) {

							List<UserFollow> res = jsonData.getListBean();
							// A null list is treated as broken data and closes the screen.
							if (res == null) {
								ToastBreak.showToast("数据出错了");
								waitUtil.cancelWait();
								finish();
								return;
							}
							// 如果是刷新的话
							if (REFRESH) {
								users.clear();
								Log.d("FILE", "存储数据到本地");
								// Only the first load and a pull-down save, under the key
								// NEWEST_TASK_PUBLISH_OF_MY; a failed save is not reported.
								if (FileUtil.save(res,
										"NEWEST_TASK_PUBLISH_OF_MY",
										App.context)) {
									Log.d("FILE", "存储数据到本地--成功,共："
											+ res.size());
								}
							} else if (res.size() != 0) {// onFinish已把上拉的页码退回，有数据才前进
								pageNumber += 1;
							}

							// On a refresh the list was cleared above, so it now holds only the
							// first page; otherwise the rows are appended after those already
							// shown.
							users.addAll(res);

							adapter.notifyDataSetChanged();

							waitUtil.cancelWait();
						} else {// 请求返回错误
							waitUtil.cancelWait();
							ToastBreak.showToast(jsonData.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// onRefreshComplete runs again in onFinish, which always follows.
						user_fav_list.onRefreshComplete();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						waitUtil.cancelWait();
						// 上拉加载失败、出错或无数据时页码退回，下次上拉重新请求这一页
						if (!REFRESH) {
							pageNumber -= 1;
						}
						user_fav_list.onRefreshComplete();

					}

				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}
}
