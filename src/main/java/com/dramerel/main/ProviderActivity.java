/*
 * Shows a pull-to-refresh list of provider entries of one type, which are fetched page by page
 * from the server. The launching Intent supplies a type and a title. The type picks the request
 * path and the local cache key, and the title fills the header. Pull-down and pull-up set the
 * shared REFRESH flag, maxId and pageNumber before calling getData. The response handler then
 * reads the same fields to decide whether to replace or append rows. onCreate loads the first page
 * once, after the views are injected.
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
import com.dramerel.bean.ProviderEnterty;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.fragment.adapter.ProviderListAdapter;
import com.dramerel.utils.FileUtil;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.NetWork;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ProviderActivity extends AnalyActivity {

    /**
     * Selects the request path in getData and names the cache file written on refresh.
     */
    private String type;
    private String title;
    @ViewInject(R.id.provider_title)
    private TextView provider_title;
    @ViewInject(R.id.user_setting_back)
    private ImageView user_setting_back;


    private ProviderListAdapter adapter;
    /**
     * The adapter holds this same instance, so it is changed in place and then followed by
     * notifyDataSetChanged rather than being reassigned.
     */
    private List<ProviderEnterty> list = new ArrayList<>();
    @ViewInject(R.id.provider_datas)
    private PullToRefreshListView privader_datas;
    /**
     * Stays null until a pull-up reads it from the list's first row; a pull-down resets it to
     * null.
     */
    private Long maxId = null;
    private int pageNumber = 0;

    /**
     * True for the first load and pull-down, false for pull-up; the response callbacks read it
     * after the request returns, not when it was sent.
     */
    private boolean REFRESH = true;// 刷新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider);
        // Must run after setContentView and before provider_title is touched, or the annotated
        // fields are still null.
        ViewUtils.inject(this);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        title = intent.getStringExtra("title");
        provider_title.setText(title);

        adapter = new ProviderListAdapter(list, this, false);
        privader_datas.setAdapter(adapter);
        privader_datas.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                REFRESH = true;
                maxId = null;
                pageNumber = 0;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                REFRESH = false;
                pageNumber++;
                // Guarded so that an empty list leaves maxId as it was instead of throwing on
                // get(0).
                if (list.size() != 0) maxId = list.get(0).getId();
                getData();
            }
        });

        user_setting_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ProviderActivity.this.finish();
            }
        });
        initIndicator();
        // First load runs with REFRESH true, maxId null and pageNumber 0, so it behaves like a
        // pull-down.
        getData();
    }

    /**
     * 初始化刷新的提示语
     */
    private void initIndicator() {
        ILoadingLayout startLabels = privader_datas.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("获取最新数据");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("放手开始刷新");// 下拉达到一定距离时，显示的提示

        // The false/true pair targets the bottom (pull-up) indicator, where the earlier true/false
        // pair set the top one.
        ILoadingLayout endLabels = privader_datas.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多数据");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载");// 加载时
        endLabels.setReleaseLabel("放手开始加载");// 上拉达到一定距离时，显示的提示
    }


    // 获取数据
    private void getData() {
        RequestParams params = new RequestParams();
        // For example, after a pull-up whose first row has id 50, the request carries maxId 50 and
        // pageNumber 1; a pull-down sends only pageNumber 0.
        if (maxId != null) params.put(Paginate.maxId, maxId);
        params.put(Paginate.pageNumber, pageNumber);

       Log.e("PROVIDER",XQ.Server + "/provider/list/" + title);
        NetWork.basePost(XQ.Server + "/provider/list/" + type, params, new OnBaseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                final JsonData<ProviderEnterty> jd = new JsonData<ProviderEnterty>(response, ProviderEnterty.class);
                if (jd.val()) {
                    List<ProviderEnterty> resList = jd.getListBean();
                    if (resList != null) {
                        // The list is cleared only after a successful, non-null response, so a
                        // failed refresh keeps the old rows on screen. onFinish rolls a load-more's
                        // pageNumber back and only a page that returns rows moves it on again, so
                        // after an empty page the next pull-up asks for the same page again.
                        if (REFRESH) {
                            list.clear();
                            Log.d("FILE", "存储数据到本地");
                            // Only refreshed pages are cached, under one key per type, and a
                            // failed save only skips the log line.
                            if (FileUtil.save(resList, "NEWEST_TASK_" + type, App.context)) {
                                Log.d("FILE", "存储数据到本地--成功,共：" + resList.size());
                            }
                        } else if (resList.size() != 0)
                            pageNumber++;
                        Log.i("PAGE", "页数：" + pageNumber + "___maxID：" + String.valueOf(maxId));
                        // After a refresh the list was just cleared, so this replaces the rows; on
                        // load-more it appends below the existing ones.
                        list.addAll(resList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                privader_datas.onRefreshComplete();
            }

            // onFinish stops the refresh indicator after both success and failure, and a
            // load-more that failed or brought nothing gives its page back for the next pull-up.
            @Override
            public void onFinish() {
                super.onFinish();
                // Example: a pull-up moves pageNumber from 0 to 1, and a page with rows lifts it
                // to 2, so this leaves 1. An empty or failed page ends at 0.
                if (!REFRESH)
                    pageNumber--;
                privader_datas.onRefreshComplete();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu stays empty.
        return true;
    }
}
