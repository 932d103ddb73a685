/*
 * Lists the user's provider entries in a pull-to-refresh list paged from the server. onResume
 * always resets to a fresh first page, so the list reloads whenever the screen comes to the front.
 * A pull-down does the same reset. A pull-up asks for the next page, after the id of the first
 * row. The listener sets maxId, pageNumber and REFRESH, and the callback in initData reads REFRESH
 * to replace or append rows and to settle the page number.
 */
package com.dramerel.main;

import com.dramerel.bean.Paginate;
import com.dramerel.conf.XQ;

import android.os.Bundle;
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
import com.dramerel.bean.ProviderEnterty;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.fragment.adapter.UserProdiverAdapter;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.WaitUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserDailyTaskActivity extends AnalyActivity {
	@ViewInject(R.id.user_center_top_back)
	private ImageView user_center_top_back;
	@ViewInject(R.id.user_daily_task_list)
	private PullToRefreshListView user_provider;
	
	private UserProdiverAdapter adapter;
	private List<ProviderEnterty> providers;
	
	/**
	 * Null after every reset. It stays null until a pull-up happens with at least one row loaded.
	 */
	private Long maxId = null;
	private int pageNumber = 0;
	private boolean REFRESH = true;// 刷新
	private WaitUtil wait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_daily_task);
		
		// @ViewInject fields are filled from the layout set above, so the click listener below can
		// only be attached after this call.
		ViewUtils.inject(this);
		
		user_center_top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		
		providers = new ArrayList<>();
		adapter=new UserProdiverAdapter(providers, this);
		user_provider.setAdapter(adapter);
		
		initIndicator();
		user_provider.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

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
				// Example: from page 0 a pull-up requests page 1. Rows coming back leave it at 1,
				// while an empty reply or a failure returns it to 0.
				pageNumber++;
				if (providers.size() != 0) {
					maxId = providers.get(0).getId();
				}
				initData();
			}
		});
		// The wait helper is made last here. The first request comes from onResume, which runs
		// after onCreate, so wait is already set when initData uses it.
		wait = new WaitUtil(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This is the same reset a pull-down performs, so every return to this screen discards
		// appended pages.
		REFRESH = true;
		maxId = null;
		pageNumber = 0;
		initData();
	}
	private void initIndicator() {
		ILoadingLayout startLabels = user_provider.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("获取最新数据");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("放手开始刷新");
		ILoadingLayout endLabels = user_provider.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("加载更多数据");
		endLabels.setRefreshingLabel("正在加载");
		endLabels.setReleaseLabel("放手开始加载");

	}
	private void initData() {
		wait.showWait();
		RequestParams params = new RequestParams();
		// The phone is always sent. The paging fields go only with a non-null maxId, so the first
		// page carries neither maxId nor a page number.
		params.put("phone", SharePreference.instance().getPhone(false));
		if (maxId != null) {
			params.put(Paginate.maxId, maxId);
			params.put(Paginate.pageNumber, pageNumber);
		}
		// String.replace swaps every literal "option" in userProviderOption for "list" before
		// XQ.Server is prefixed.
		String URLs = XQ.Server + XQ.userProviderOption
				.replace("option", "list");
		NetWork.basePost(URLs, params, new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<ProviderEnterty> jd = new JsonData<ProviderEnterty>(
						response, ProviderEnterty.class);
				if (jd.val()) {// 请求支持良好
					List<ProviderEnterty> resProviders = jd.getListBean();
					if (resProviders == null) {
						ToastBreak.showToast("没有拿到数据呢");
						wait.cancelWait();
					} else {
						if (REFRESH) {
							// A refresh replaces the whole list with the first page.
							providers.clear();
						} else {
							// onFinish已把上拉的页码退回，有数据才前进
							if (resProviders.size() != 0) {
								pageNumber++;
							}
						}
						providers.addAll(resProviders);
						adapter.notifyDataSetChanged();
						wait.cancelWait();
					}

				} else {// 请求出现异常
					// Any reply that fails val shows a fixed network message and keeps the current
					// rows and the screen open.
					ToastBreak.showToast("网络异常咯！");
					wait.cancelWait();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				wait.cancelWait();
				// A failure leaves the current rows in place.
				user_provider.onRefreshComplete();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				wait.cancelWait();
				// 上拉加载失败、出错或无数据时页码退回，下次上拉重新请求这一页
				if (!REFRESH)
					pageNumber--;
				user_provider.onRefreshComplete();
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items gives an options menu with nothing in it.
		return true;
	}

}
