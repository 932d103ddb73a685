/*
 * Shows tasks for the filter URL held by MainActivity in a pull-to-refresh grid and caches the
 * first page separately for each URL. onResume shows the cache for the current URL or, when none
 * is usable, fetches it, unless that same URL was loaded successfully less than 100 ms ago.
 * Gestures set REFRESH, maxId and pageNumber and call getData, whose callbacks replace and cache
 * or append, record the URL and time of the load, and end the refresh indicator. A URL containing
 * "distance" also sends the device position and sets MainActivity.showDistance.
 */
package com.dramerel.fragment.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.Paginate;
import com.dramerel.bean.Task;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyFrag;
import com.dramerel.fragment.adapter.TaskGridViewAdapter;
import com.dramerel.main.App;
import com.dramerel.main.MainActivity;
import com.dramerel.main.R;
import com.dramerel.utils.FileUtil;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.ValidateUtil;
import com.dramerel.utils.WaitUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 按当前筛选地址加载网络数据，数据缓存到本地
 * Activity跳转返回，在OnResume读取本地缓存或刷新
 */

public class MainFragmentRecommend extends AnalyFrag {
    @ViewInject(R.id.fragment_main_recommed)
    private PullToRefreshGridView gridView;

    private TaskGridViewAdapter gridAdapter;
    private List<Task> tasks = new ArrayList<>();
    private MainActivity mainActivity;
    private Paginate page;
    private Handler timer;
    private Runnable update;
    /**
     * Static, so it is shared by every instance and kept when the fragment is recreated. It is set
     * only after a successful load with a non-null list and compared in onResume.
     */
    private static String oldUrl = "";
    private WaitUtil wait;
    /**
     * True for pull-down and onResume loads, false for pull-up. Callbacks read it when the
     * response arrives, not when the request was sent.
     */
    private boolean REFRESH = true;
    private Long maxId = null;
    private int pageNumber = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_recommed, container, false);
        ViewUtils.inject(this, v);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here with the activity; the success path of getData calls cancelWait on it.
        wait = new WaitUtil(getActivity());
        gridAdapter = new TaskGridViewAdapter(tasks, getActivity());
        gridView.setAdapter(gridAdapter);
        initIndicator();
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                Log.i("REFRESH", "下拉刷新");
                REFRESH = true;
                maxId = null;
                pageNumber = 0;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                Log.i("REFRESH", "上拉加载");
                REFRESH = false;
                pageNumber++;
                if (tasks.size() !=0)
                    maxId = tasks.get(0).getId();
                getData();
            }
        });
    }

    private void initIndicator() {
        ILoadingLayout startLabels = gridView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("获取最新数据");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("放手开始刷新");

        ILoadingLayout endLabels = gridView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多数据");
        endLabels.setRefreshingLabel("正在加载");
        endLabels.setReleaseLabel("放手开始加载");
    }

    private void getData() {
        RequestParams params = new RequestParams();
        params.put("phone", SharePreference.instance().getPhone(false));
        params.put("user_school_province_id", SharePreference.instance().getSchool_province_id());
        // school_id and user_school_id both carry getSchool_id, so the server gets the same school
        // under two keys.
        params.put("school_id", SharePreference.instance().getSchool_id());

        //设置学校id
        params.put("user_school_id", SharePreference.instance().getSchool_id());
        //判断是否是距离筛选，如果是距离筛选则传入定位数据

        if (mainActivity.getUrl().contains("distance")) {
            params.put("latitude", App.latitude);
            params.put("longitude", App.longitude);
            MainActivity.showDistance = true;
        }else {
            MainActivity.showDistance = false;
        }
        if (maxId != null)
            params.put(Paginate.maxId, maxId);
        params.put(Paginate.pageNumber, pageNumber);
        NetWork.basePost(mainActivity.getUrl(), params, new OnBaseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                JsonData<Task> jd = new JsonData<>(response, Task.class);
                if (jd.val()) {
                    List<Task> resTasks = jd.getListBean();
                    if (resTasks == null) {
                        ToastBreak.showToast("木有数据");
                    } else {
                        if(REFRESH) {
                            tasks.clear();
                            // Each URL has its own cache file, named by turning every ':' and '/'
                            // into '_', so "a:b/c" becomes "a_b_c". onResume builds the same name
                            // to read it back.
                            String name = mainActivity.getUrl().replaceAll(":|/", "_");
                            FileUtil.save(resTasks, name, App.context);
                        } else {
                            // onFinish已把上拉的页码退回，有数据才前进
                            if (resTasks.size() != 0)
                                pageNumber++;
                        }
                        tasks.addAll(resTasks);
                        gridAdapter.notifyDataSetChanged();
                        // Records what was loaded and when; onResume uses both to decide whether a
                        // cache miss may fetch again.
                        oldUrl = mainActivity.getUrl();
                        //记录获取服务器数据的成功时间
                        mainActivity.setFilterTaskTime(System.currentTimeMillis());
                        //hide wait
                        wait.cancelWait();
                        gridView.onRefreshComplete();
                    }
                } else {
                    // A rejected response shows the server's message and leaves tasks, oldUrl and
                    // the load time unchanged.
                    ToastBreak.showToast(jd.getMessage());
                    gridView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                gridView.onRefreshComplete();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // 上拉加载失败、出错或无数据时页码退回，下次上拉重新请求这一页
                if (!REFRESH)
                    pageNumber--;
                gridView.onRefreshComplete();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // 列表回到第一页（本地缓存或刷新），分页也从头开始
        maxId = null;
        pageNumber = 0;
        //如果旧地址和当前地址不等则刷新
        String name = mainActivity.getUrl().replaceAll(":|/", "_");
        // The lookup uses the current URL, so switching filters shows that filter's own cached
        // first page.
        List<Task> lTasks = (List<Task>) FileUtil.get(name, App.context);
        if (ValidateUtil.isValid(lTasks)) {
            tasks.clear();
            tasks.addAll(lTasks);
            gridAdapter.notifyDataSetChanged();
        } else {
            REFRESH = true;
            // A URL that differs from the last successful load always fetches.
            if (!oldUrl.equals(mainActivity.getUrl())) {
                getData();
            } else {
                //如果100毫秒内获取过服务器数据
                //则不再获取
                long ftime = System.currentTimeMillis() - mainActivity.getFilterTaskTime();
                if (ftime > 100) {
                    getData();
                }else {
                    ToastBreak.showToast("点太快啦！！！");
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

        @Override
        public void onDestroy() {
            super.onDestroy();
    }

}
