/*
 * Shows the tasks published by one user, identified by the phone extra, in a pull-to-refresh list.
 * onCreate builds the list and adapter over the shared tasks list. It then either loads only the
 * flagged tasks by id, when the my-task update flag is set, or loads the first page. Pull-down
 * resets paging and pull-up asks for the next page. Both loaders fill the same tasks list, and the
 * REFRESH flag set by the listener decides in the callbacks whether results replace or extend it.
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
import com.dramerel.bean.Task;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.fragment.adapter.UserJoinTaskListTaskAdapter;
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

public class UserPublishTaskActivity extends AnalyActivity{
	
	@ViewInject(R.id.user_join_task_list) private PullToRefreshListView user_join_task_list;
	@ViewInject(R.id.user_join_task_title) private TextView user_join_task_title;
	@ViewInject(R.id.user_center_top_back) private ImageView user_center_top_back;
	
	/**
	 * Backing list handed to the adapter; it is cleared and refilled in place rather than
	 * replaced, so the adapter keeps seeing the same list.
	 */
	private List<Task> tasks;
	/**
	 * Null until a pull-up; then it holds the id of the first listed task and is sent with each
	 * page request.
	 */
	private Long maxId = null;
	private int pageNumber = 0;
	private String phone;
	private String userName;
	private WaitUtil wait;
	private UserJoinTaskListTaskAdapter adapter;
	/**
	 * true 刷新
	 * false 加载
	 */
	private boolean REFRESH = true;
	/**
	 * Read once when the activity object is built; the contains checks below expect each id
	 * wrapped in commas, such as ",12,34,".
	 */
	private String comment_ids = SharePreference.instance().getMyTaskCommentId();//有新评论的任务
	private String refuse_ids = SharePreference.instance().getRefuseTaskId();//被拒绝退款的任务
	private String cancel_ids = SharePreference.instance().getMyTaskCancelId();//有人取消竞标的任务
	private String bid_ids = SharePreference.instance().getBidTaskId();//有人竞标的任务
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_join_task);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		// Without a phone the request URL cannot be built, so the screen closes before any view
		// setup.
		if(phone == null) {ToastBreak.showToast("无法加载数据！"); finish(); return;}
		userName = intent.getStringExtra("userName");
		user_center_top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		user_join_task_title.setText(userName + "发布的任务");
		tasks  = new ArrayList<Task>();
		adapter = new UserJoinTaskListTaskAdapter(tasks, this);
		user_join_task_list.setAdapter(adapter);
		wait = new WaitUtil(this);
		initIndicator();
		user_join_task_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down starts over: clearing the anchor id and page makes initData ask for
				// page 0 and the callback replace the list.
				REFRESH = true;
				maxId = null;
				pageNumber = 0;
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				REFRESH = false;
				// Advance first; onSuccess adds one more only when rows came back, and onFinish
				// steps back by one. From page 0 with data: 1 here, 2 after onSuccess, 1 after
				// onFinish. With no data it ends at 0 again.
				pageNumber++;
				if(tasks.size() != 0)
					maxId = tasks.get(0).getId();
				initData();
			}
		});
		if(SharePreference.instance().getMyTaskUpdate()){//有任务更新时按标记的任务id读取
			getMyTaskDatas();
		}else{
			initData();
		}
	}
	
	
	/**
	 * Joins the four flag strings into one comma list without outer commas and asks the server for
	 * exactly those tasks; each returned task gets a description naming why it was flagged.
	 */
	private void getMyTaskDatas(){
		String task_ids = "";
		Log.d("MYTASK", comment_ids + "-" + refuse_ids + "-" + cancel_ids + "-" + bid_ids);
		if(comment_ids != null){//有新评论的情况
			task_ids = comment_ids;
			// Strips the wrapping commas, so ",3,7," becomes "3,7".
			task_ids = task_ids.substring(1, task_ids.length()-1);//去掉第一个，和最后一个,
		}
		
		if(refuse_ids != null){
			if(task_ids.length() == 0){
				task_ids = task_ids + refuse_ids;
				task_ids = task_ids.substring(1, task_ids.length()-1);
			}else{
				// Appending a wrapped list to a non-empty one shares the comma at the join and
				// leaves one at the end: "3,7" plus ",9," is "3,7,9,", and trimming the last
				// character gives "3,7,9".
				task_ids = task_ids + refuse_ids;
				task_ids = task_ids.substring(0, task_ids.length()-1);
			}
		}
		
		if(cancel_ids != null){
			if(task_ids.length() == 0){
				task_ids = task_ids + cancel_ids;
				task_ids = task_ids.substring(1, task_ids.length()-1);				
			}else{
				task_ids = task_ids + cancel_ids;
				task_ids = task_ids.substring(0, task_ids.length()-1);
			}
		}
			
		if(bid_ids != null){
			if(task_ids.length() == 0){
				task_ids = task_ids + bid_ids;
				task_ids = task_ids.substring(1, task_ids.length()-1);
			}else{
				task_ids = task_ids + bid_ids;
				task_ids = task_ids.substring(0, task_ids.length()-1);
			}
		}
		
		if(task_ids.equals("")){//没有标记的任务时按页获取
			initData();
		}else{//有数据的就根据id获取数据
			RequestParams params = new RequestParams();
			params.put("task_ids", task_ids);
			NetWork.basePost(XQ.Server + "/task/findByIds", params, new OnBaseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					JsonData<Task> jd = new JsonData<Task>(response, Task.class);
					if(jd.val()){
						List<Task> resTasks_ = jd.getListBean();
						if(resTasks_ != null){
							for(Task it : resTasks_){
								String desc = "";
								if(comment_ids != null){
									// Wrapping the id in commas keeps id 1 from matching inside 12
									// or 21.
									if(comment_ids.contains("," + it.getId() + ",")){
										desc += "新评论" + "\n";
									}
								}
								if(refuse_ids != null){
									if(refuse_ids.contains("," + it.getId() + ",")){
										desc += "拒绝退款" + "\n";
									}
								}	
								if(cancel_ids != null){
									if(cancel_ids.contains("," + it.getId() + ",")){
										desc += "有人取消竞标" + "\n";
									}
								}	
								if(bid_ids != null){
									if(bid_ids.contains("," + it.getId() + ",")){
										desc += "有人参与竞标";
									}
								}	
								// A task matching no flag gets an empty description.
								it.setDescription(desc);
							}
							// Replaces rather than extends the list, since this path fetches the
							// whole flagged set in one request and does not page.
							tasks.clear();
							tasks.addAll(resTasks_);
							adapter.notifyDataSetChanged();
						}else{
							ToastBreak.showToast("没有拿到数据呢");
							wait.cancelWait();
						}
					}else{
						ToastBreak.showToast("网络异常咯！");
						wait.cancelWait();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					wait.cancelWait();
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					wait.cancelWait();
				}
			});			
		}
	}
	
	
	/**
	 * Returns true without adding items, so the menu stays empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	
	/**
	 * The boolean pair chooses which end the proxy controls: (true, false) is the top pull-down
	 * layout, (false, true) the bottom pull-up layout.
	 */
	private void initIndicator(){
		//先设置最新的label
		ILoadingLayout  startlabels = user_join_task_list.getLoadingLayoutProxy(true, false);
		startlabels.setPullLabel("获取最新数据");
		startlabels.setRefreshingLabel("正在刷新...");
		startlabels.setReleaseLabel("放手开始刷新");
		//设置加载更多的label
		ILoadingLayout  endlabels = user_join_task_list.getLoadingLayoutProxy(false, true);
		endlabels.setPullLabel("加载更多数据");
		endlabels.setRefreshingLabel("正在加载");
		endlabels.setReleaseLabel("放手开始加载");
	}
	/**
	 * Requests one page of this user's tasks using pageNumber and, after a pull-up, maxId; the
	 * callback either replaces or appends depending on REFRESH.
	 */
	private void initData(){
		wait.showWait();
		RequestParams params = new RequestParams();
		if(maxId != null)
			params.put(Paginate.maxId, maxId);
		params.put(Paginate.pageNumber, pageNumber);
		// Builds this endpoint from the shared user-center template by swapping the path segment
		// and substituting the phone number for the literal placeholder text.
		String url = XQ.Server + XQ.userCenterOption.replace("option/p", "myTask/p").replaceAll("phone", phone);
		NetWork.basePost(url, params, new OnBaseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<Task> jd = new JsonData<Task>(response, Task.class);
				if(jd.val()){
					List<Task> resTasks = jd.getListBean();
					if(resTasks == null){
						ToastBreak.showToast("没有拿到数据呢");
						wait.cancelWait();
					}else{
						if(REFRESH){//刷新需要丢弃之前的数据，并保存到本地文件
							tasks.clear();
							Log.d("FILE", "存储数据到本地");
							// The file is written only on a refresh, which always requests page 0,
							// so it holds the latest first page.
							if(FileUtil.save(resTasks, "NEWEST_TASK_PUBLISH_OF_MY", App.context))
								Log.d("FILE", "存储数据到本地--成功,共：" + resTasks.size());
						}else{//onFinish已把上拉的页码退回，有数据才前进
							if(resTasks.size() != 0){
								pageNumber++;
							}
						}
						tasks.addAll(resTasks);
						adapter.notifyDataSetChanged();
						wait.cancelWait();
					}
				}else{
					ToastBreak.showToast("网络异常咯！");
					wait.cancelWait();
				}
			}
			
		
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				wait.cancelWait();
				// Ends the pull animation on failure too, not only in onFinish.
				user_join_task_list.onRefreshComplete();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				wait.cancelWait();
				if(!REFRESH)//上拉加载失败、出错或无数据时页码退回，下次上拉重新请求这一页
					pageNumber--;
				// Releases the pull gesture so the list can be pulled again.
				user_join_task_list.onRefreshComplete();
			};
		});
	}

	
}
