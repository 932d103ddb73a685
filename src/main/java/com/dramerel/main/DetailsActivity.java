/*
 * Shows the signed-in user's account records in a pull-to-refresh list, loaded page by page from
 * the server. Pulling down resets paging and replaces the list. Pulling up asks for the next page
 * and sends the first listed item's id as maxId. pageNumber, maxId and REFRESH are shared between
 * the listener and the response handler, which reads REFRESH only when the reply arrives.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.AccountDetail;
import com.dramerel.bean.Paginate;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.fragment.adapter.AccountDetailAdapter;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class DetailsActivity extends AnalyActivity {

	private PullToRefreshListView mPullToRefreshListView;
	private List<AccountDetail> list;
	private AccountDetailAdapter adapter;
	private ImageView back_img;

	/**
	 * Null means no maxId is sent, as on the first load and after a pull-down.
	 */
	private Long maxId = null;
	private int pageNumber = 0;
	/**
	 * True for a reload that replaces the list, false for a pull-up that appends to it.
	 */
	private boolean REFRESH = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_details);
		back_img = (ImageView) findViewById(R.id.back_img);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh);
		list = new ArrayList<AccountDetail>();
		// The adapter holds this same list instance, so the list is only changed in place and then
		// notifyDataSetChanged is called; it is never reassigned.
		adapter=new AccountDetailAdapter(this,list);
		mPullToRefreshListView.setAdapter(adapter);
		// 设置界面加载样式
		initIndicator();
		// 下拉刷新
		mPullToRefreshListView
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
						// 上拉加载数据
						REFRESH = false;
						pageNumber++;
						if (list.size() != 0) {
							// With an empty list, maxId keeps its earlier value, which is null
							// after a pull-down.
							maxId = list.get(0).getId();
						}
						initData();
					}
				});

		initData();

		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void initIndicator() {
		ILoadingLayout startLabels = mPullToRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("获取最新数据");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("放手开始刷新");

		ILoadingLayout endLabels = mPullToRefreshListView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多数据");
		endLabels.setRefreshingLabel("正在加载");
		endLabels.setReleaseLabel("放手开始加载");

	}

	private void initData() {
		RequestParams params = new RequestParams();
		if (maxId != null) {
			params.put(Paginate.maxId, maxId);
		}
		params.put(Paginate.pageNumber, pageNumber);
		// Derives the path from userCenterOption by swapping "option/p" for "userFlow/p" and every
		// "phone" for the stored phone number.
		String url = XQ.Server
				+ XQ.userCenterOption.replace("option/p", "userFlow/p")
						.replaceAll("phone",
								SharePreference.instance().getPhone(false));
		NetWork.basePost(url, params, new OnBaseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<AccountDetail> jd = new JsonData<AccountDetail>(
						response, AccountDetail.class);
				if (jd.val()) {
					List<AccountDetail> resDetails = jd.getListBean();
					if (resDetails == null) {
						ToastBreak.showToast("没有拿到数据呢");
					} else {
						// Trace of a pull-up from page 0: the listener makes it 1, a non-empty
						// reply raises it to 2 here and onFinish lowers it to 1, so the next
						// pull-up asks for page 2. After an empty or failed reply onFinish leaves
						// it at 0, so page 1 is requested again.
						if (REFRESH) {
							list.clear();
						} else {
							// onFinish已把上拉的页码退回，有数据才前进
							if (resDetails.size() != 0) {
								pageNumber++;
							}
						}
						list.addAll(resDetails);
						adapter.notifyDataSetChanged();
						Log.i("DETAIL", "result:" + resDetails.size());
					}
				} else {
					ToastBreak.showToast("网络异常咯！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				mPullToRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// 上拉加载失败、出错或无数据时页码退回，下次上拉重新请求这一页
				if (!REFRESH)
					pageNumber--;
				// Stops the refresh animation for every outcome, including a null list or a failed
				// val() check, where onSuccess does not stop it.
				mPullToRefreshListView.onRefreshComplete();
			}

		});

	}
}
