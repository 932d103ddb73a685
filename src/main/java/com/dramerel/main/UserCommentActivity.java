/*
 * Shows the current user's comments in a pull-to-refresh list that is loaded page by page from the
 * server. A pull-down resets the paging state and replaces the rows. A pull-up asks for the next
 * page, anchored on the id of the first loaded row, and appends the results. The refresh listener
 * sets maxId, pageNumber and REFRESH, and the response callback in initData reads them to decide
 * between replacing and appending and to settle the page number.
 */
package com.dramerel.main;

import com.dramerel.bean.Paginate;
import com.dramerel.conf.XQ;

import android.app.Activity;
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
import com.dramerel.bean.UserStar;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.adapter.UserCommentAdapter;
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

/** 
 * @Title: UserCommentActivity.java
 * @Package com.dramerel.main
 * @Description:我的评论
 */
public class UserCommentActivity extends Activity {

	@ViewInject(R.id.user_center_top_back)
	private ImageView user_center_top_back;
	@ViewInject(R.id.user_comment_list)
	private PullToRefreshListView user_comment_list;

	private UserCommentAdapter adapter;
	private List<UserStar> list;

	/**
	 * Null until a pull-up. While it is null the request carries no maxId.
	 */
	private Long maxId = null;
	private int pageNumber = 0;
	private WaitUtil waitUtil;
	/**
	 * True for a full reload that clears the list, false for a pull-up that appends to it.
	 */
	private boolean REFRESH = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_comment);
		// Fields marked with @ViewInject are filled from the layout set just above, so this call
		// must follow setContentView and come before any use of those views.
		ViewUtils.inject(this);
		list = new ArrayList<>();
		adapter = new UserCommentAdapter(list, this);
		user_comment_list.setAdapter(adapter);
		waitUtil = new WaitUtil(this);
		initIndicator();
		user_comment_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						REFRESH = true;
						// Clearing maxId and going back to page 0 makes the next request an
						// unanchored first page.
						maxId = null;
						pageNumber = 0;
						// 重新加载数据
						initData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 加载更多数据
						REFRESH = false;
						// Example: from page 0 a pull-up requests page 1. If rows come back, the
						// page ends at 1. If the reply is empty or the request fails, it drops
						// back to 0, so the same page is requested again.
						pageNumber++;
						if (list.size() != 0) {
							// The first row's id anchors later pages. With an empty list, maxId
							// keeps its previous value.
							maxId = list.get(0).getId();
						}
						initData();
					}
				});
		// The initial load runs with REFRESH true, page 0 and no maxId.
		initData();
		// 返回
		user_center_top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initIndicator() {
		// The proxy for (true, false) labels only the top pull-down header, and the proxy for
		// (false, true) labels only the bottom pull-up footer.
		ILoadingLayout startLabels = user_comment_list.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel("获取最新数据");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("放手开始刷新");
		ILoadingLayout endLabels = user_comment_list.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("加载更多数据");
		endLabels.setRefreshingLabel("正在加载");
		endLabels.setReleaseLabel("放手开始加载");
	}

	private void initData() {
		waitUtil.showWait();
		RequestParams params = new RequestParams();
		if (maxId != null) {
			params.put(Paginate.maxId, maxId);
		}
		params.put(Paginate.pageNumber, pageNumber);
		// Method calls bind before +, so both substitutions rewrite only the userCenterOption path
		// before XQ.Server is prefixed. replaceAll swaps every "phone" in it for the stored phone.
		String URLs = XQ.Server
				+ XQ.userCenterOption
				.replace("option/p", "myComment/p")
				.replaceAll("phone", SharePreference.instance().getPhone(false));

		NetWork.basePost(URLs, params, new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<UserStar> jd = new JsonData<UserStar>(response,
						UserStar.class);
				if (jd.val()) {
					List<UserStar> res = jd.getListBean();
					if (res == null) {
						ToastBreak.showToast("数据出错啦！");
					} else {
						if (REFRESH) {
							// A refresh drops the old rows and caches the new first page locally
							// under a fixed key. The log line only reports a true return from
							// save.
							list.clear();
							Log.d("FILE", "存储数据到本地");
							if (FileUtil.save(res, "NEWEST_TASK_PUBLISH_OF_MY",
									App.context)) {
								Log.d("FILE", "存储数据到本地" + "--" + "成功,共："
										+ res.size());
							}
						} else {
							// onFinish已把上拉的页码退回，有数据才前进
							if (res.size() != 0) {
								pageNumber++;
							}
						}
						list.addAll(res);
						adapter.notifyDataSetChanged();
						waitUtil.cancelWait();
					}
				} else {
					// A reply that fails val shows the server's message and closes the screen.
					ToastBreak.showToast(jd.getMessage());
					waitUtil.cancelWait();
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				waitUtil.cancelWait();
				// A network failure also closes the screen, with no message of its own.
				finish();
				user_comment_list.onRefreshComplete();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				waitUtil.cancelWait();
				// 上拉加载失败、出错或无数据时页码退回，下次上拉重新请求这一页
				if (!REFRESH)
					pageNumber--;
				// Stops the pull animation whichever way the request ended.
				user_comment_list.onRefreshComplete();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items gives an options menu with nothing in it.
		return true;
	}

}
