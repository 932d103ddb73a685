/*
 * Shows the newest tasks in a pull-to-refresh grid, filled from a local cache or from the server.
 * onResume shows the cached first page or, if none is usable, fetches it. Pull-down refetches page
 * 0 and pull-up asks for the next page. Both gestures set REFRESH, maxId and pageNumber and then
 * call getData, whose asynchronous callbacks read those fields to decide whether to replace and
 * cache the list or append to it and move the page on. The tasks list is given to the adapter, so
 * every change to it is followed by notifyDataSetChanged.
 */
package com.dramerel.fragment.view;

import com.dramerel.bean.Paginate;
import com.dramerel.conf.XQ;

import android.app.Activity;
import android.os.Bundle;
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
import com.dramerel.bean.Task;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyFrag;
import com.dramerel.fragment.adapter.TaskGridNewestViewAdapter;
import com.dramerel.main.App;
import com.dramerel.main.MainActivity;
import com.dramerel.main.R;
import com.dramerel.utils.FileUtil;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @Title: 最新
 */
public class MainFragmentNewest extends AnalyFrag {
    /**
     * Filled by ViewUtils.inject in onCreateView, so it is null before that runs; everything that
     * uses it starts in onActivityCreated or later.
     */
    @ViewInject(R.id.fragment_main_newest)
    private PullToRefreshGridView gridView;
    private TaskGridNewestViewAdapter gridAdapter;
    //任务接受数据
    private List<Task> tasks = new ArrayList<>();
    /**
     * Sent as Paginate.maxId only when set. Pull-up sets it to the id of the first task in the
     * list, and pull-down and onResume clear it so a fresh load sends none.
     */
    private Long maxId = null;
    /**
     * Pull-down and onResume reset this to 0 and each pull-up adds 1. onFinish subtracts 1 again
     * after a pull-up and only a page with tasks adds it back, so at page 2 an empty or failed
     * page 3 leaves it at 2 and the next pull-up asks for page 3 again.
     */
    private int pageNumber = 0;
    /**
     * True for a pull-down or a cache-miss load, false for a pull-up. The response callbacks read
     * it when they run, and it picks between replacing the list and appending to it.
     */
    private boolean REFRESH = true;

    private MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_newest, container, false);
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
        // Built here because gridView is only injected in onCreateView, which runs before this
        // method.
        gridAdapter = new TaskGridNewestViewAdapter(tasks, getActivity(), false);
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
                // Advanced before the request, so that, for example, at 0 the request carries
                // pageNumber 1.
                pageNumber++;
                if (tasks.size() !=0)
                    maxId = tasks.get(0).getId();
                getData();
            }
        });
    }

    /**
     * The pull-down end and the pull-up end get their own texts through separate loading-layout
     * proxies.
     */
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

    //获取数据
    private void getData() {
        // Every request carries the phone and the school and province filters from
        // SharePreference, plus the paging values.
        RequestParams params = new RequestParams();
        params.put("phone", SharePreference.instance().getPhone(false));
        if (this.maxId != null)
            params.put(Paginate.maxId, maxId);
        //设置学校id
        params.put("user_school_id", SharePreference.instance().getSchool_id());
        //设置筛选省份
        params.put("user_school_province_id", SharePreference.instance().getSchool_province_id());

        params.put(Paginate.pageNumber, pageNumber);
        NetWork.basePost(XQ.Server + XQ.newestTask, params, new OnBaseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                JsonData<Task> jd = new JsonData<>(response, Task.class);
                // A null list only shows a toast and leaves the grid as it is, but a non-null
                // empty list on a refresh still clears the grid and is saved as the cache.
                if (jd.val()) {
                    List<Task> resTasks = jd.getListBean();
                    if (resTasks == null) {
                        ToastBreak.showToast("木有数据");
                    } else {
                        //刷新，清空tasks
                        if (REFRESH) {
                            tasks.clear();
                            Log.d("FILE", "存储数据到本地");
                            // Only refresh results are saved, so the cache holds a first page,
                            // which is what onResume reads back.
                            if (FileUtil.save(resTasks, "NEWEST_TASK", App.context)) {
                                Log.d("FILE", "存储数据到本地--成功,共：" + resTasks.size());
                            }
                        } else {
                            if (resTasks.size() != 0)
                                pageNumber++;
                        }
                        Log.i("PAGE", "页数：" + pageNumber + "___maxID：" + String.valueOf(maxId));
                        tasks.addAll(resTasks);
                        gridAdapter.notifyDataSetChanged();

                    }
                } else {
                    ToastBreak.showToast(jd.getMessage());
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
                // With onSuccess having run first, a pull-up whose page had tasks ends on the page
                // it asked for: from 0 it is sent as 1, moved to 2, then brought back to 1.
                if (!REFRESH)
                    pageNumber--;
                gridView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FILE", "本地获取数据");
        // The list starts again from its first page, cached or loaded, and so does the paging.
        maxId = null;
        pageNumber = 0;
        // Read under the same key that onSuccess saves to on a refresh. The cast is unchecked, so
        // the stored object must be a list of Task.
        List<Task> lTasks = (List<Task>) FileUtil.get("NEWEST_TASK", App.context);
        // A usable cache replaces the grid without any request.
        if (ValidateUtil.isValid(lTasks)) {
            tasks.clear();
            tasks.addAll(lTasks);
            gridAdapter.notifyDataSetChanged();
        } else {
            Log.d("FILE", "本地获取数据失败---网路加载");
            // Forces the result to replace the list and be cached. maxId and pageNumber were reset
            // above.
            REFRESH = true;
            getData();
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
