/*
 * Shows a pull-to-refresh grid of provider entries and links to the category, part-time and apply
 * screens. On resume it shows the locally cached list, or fetches page 0 when the cache is
 * invalid. Pulling down resets paging and reloads; pulling up asks for the next page. getProviders
 * posts maxId and pageNumber, and its handler either replaces the list and rewrites the cache, or
 * appends to it. pageNumber, maxId and REFRESH are shared by the pull listener, onResume and the
 * response callbacks, so each request uses whatever values were set just before it.
 */
package com.dramerel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.Paginate;
import com.dramerel.bean.ProviderEnterty;
import com.dramerel.conf.XQ;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.adapter.ProviderListAdapter;
import com.dramerel.main.App;
import com.dramerel.main.MainActivity;
import com.dramerel.main.ProviderActivity;
import com.dramerel.main.ProviderApplyActivity;
import com.dramerel.main.ProviderJianzhiActivity;
import com.dramerel.main.R;
import com.dramerel.utils.FileUtil;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.ValidateUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class NiuRenFragment extends AnalyFrag{

	@ViewInject(R.id.nav_add_service)
	private ImageView  nav_add_serviece;
	private ProviderListAdapter adapter;
	 
	@ViewInject(R.id.provider_datas)
	 private  PullToRefreshGridView  privader_datas;
	private MainActivity mainActivity;
	private List<ProviderEnterty> list = new ArrayList<ProviderEnterty>();
	/**
	 * When null, the request carries no maxId at all.
	 */
	private Long maxId = null;
	private int pageNumber = 0;
	private int pageNumber2 = 0;
	/**
	 * True means the next response replaces the list and the cache; false means it appends.
	 */
	private boolean REFRESH = true;
	
	private int is_private = 1;
	private Boolean notData = false;
	/**
	 * Runs after onCreateView, so getView() and the injected views are available here.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListener();
	}
	private void initListener() {
		initIndicator();
		nav_add_serviece.setOnClickListener(applyInto());
		getView().findViewById(R.id.type_1).setOnClickListener(daili());
		getView().findViewById(R.id.type_2).setOnClickListener(paotui());
		getView().findViewById(R.id.type_3).setOnClickListener(ershou());
		getView().findViewById(R.id.type_4).setOnClickListener(tuangou());
		getView().findViewById(R.id.type_5).setOnClickListener(jianzhi());
		// The adapter shares this same list instance, so changing the list and then calling
		// notifyDataSetChanged is what updates the grid.
		adapter = new ProviderListAdapter(list, mainActivity,true);
		privader_datas.setAdapter(adapter);
		privader_datas.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            	REFRESH = true;
                // 重置
            	maxId = null;
            	pageNumber = 0;
                getProviders();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            	REFRESH = false;
                // 分页，修改页码
            	pageNumber++;
            	// 上拉加载的时候，用列表第一条数据的id作为maxId，防止获取的时候误差
            	if(list.size() > 1)
            		maxId = list.get(0).getId();
            	getProviders();
            }
        });
	}
	/**
	 * Proxy (true, false) covers the top, pull-down header only, and (false, true) covers the
	 * bottom, pull-up footer only.
	 */
	private void initIndicator() {
		ILoadingLayout startLabels = privader_datas
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("获取最新数据");;
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("放手开始刷新");
        ILoadingLayout endLabels = privader_datas
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多数据");
        endLabels.setRefreshingLabel("正在加载");
        endLabels.setReleaseLabel("放手开始加载");
	}
	
	 private void getProviders() {
			RequestParams params = new RequestParams();
			if(maxId != null)
				params.put(Paginate.maxId, maxId);
			// Always sent, so a reset request explicitly asks for page 0.
			params.put(Paginate.pageNumber, pageNumber);
			
			NetWork.basePost(XQ.Server + "/provider/list/jianzhi", params, new OnBaseHandler() {
				
			   @Override
			   public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			       super.onSuccess(statusCode, headers, response);
			        // 请先判断code的返回值，根据具体情况来处理
		        	JsonData<ProviderEnterty> jd = new JsonData<ProviderEnterty>(response,ProviderEnterty.class);
		        	// If jd.val() is false or the list is null, the grid is left unchanged;
		        	// onFinish still ends the spinner and rolls the page back.
		        	if(jd.val()) {
		        		List<ProviderEnterty> resList = jd.getListBean();
		        		
		        		if(resList != null){
		        		   if(REFRESH){
		        			   list.clear();
		        			   // 测试本地存储
		        			   Log.d("FILE","存储数据到本地");
		        			   // Only refresh responses are written, so the cache always holds the
		        			   // first page, not the appended ones.
		        			   if(FileUtil.save(resList, "NEWEST_TASK_PROVIDER", App.context)){
		        				   Log.d("FILE","存储数据到本地--成功,共："+resList.size());
		        			   }
		        		   } else if(resList.size() != 0){
		        			   // onFinish已把上拉的页码退回，有数据才前进
		        			   ++pageNumber;
		        		   }
		        		   
		        		   Log.i("PAGE", "页数："+pageNumber+"___maxID："+String.valueOf(maxId));
		        		   // After a clear this fills the list fresh; otherwise the new page is
		        		   // added after the existing rows.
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
			   
			   @Override
			   public void onFinish() {
			       super.onFinish();
			       // 上拉加载失败、出错或无数据时页码退回，下次上拉重新请求这一页
			       if(!REFRESH)
			    	   --pageNumber;
			       privader_datas.onRefreshComplete();
			   }
			});
		}
	    
	@Override
	public void onResume() {
		super.onResume();
		// 测试本地存储
		Log.d("FILE","本地获取数据");
		// 列表回到第一页（本地缓存或重新加载），分页也从头开始
		maxId = null;
		pageNumber = 0;
		// An unchecked cast: the cache is assumed to hold what getProviders saved under the same
		// key.
		List<ProviderEnterty> lTasks = (List<ProviderEnterty>) FileUtil.get("NEWEST_TASK_PROVIDER", App.context);
		// A valid cache is shown without any network request; fresh data then needs a pull-down.
		if(ValidateUtil.isValid(lTasks)){
			Log.d("FILE","本地获取数据成功：size："+lTasks.size());
			list.clear();
			list.addAll(lTasks);
			adapter.notifyDataSetChanged();
		} else {
			Log.d("FILE","本地获取数据失败---网路加载");
			// Makes the response replace the list and rewrite the cache.
			REFRESH = true;
			getProviders();
		}
	}
	private View.OnClickListener daili() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// Category screens share ProviderActivity and are told apart only by the type and
				// title extras.
				Intent intent = new Intent(mainActivity,ProviderActivity.class);
				intent.putExtra("type", "daili");
				intent.putExtra("title", "代理");
				startActivity(intent);
			}
		};		
	}
	private View.OnClickListener paotui() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mainActivity,ProviderActivity.class);
				intent.putExtra("type", "paotui");
				intent.putExtra("title", "跑腿");
				startActivity(intent);	
			}
		};		
	}
	private View.OnClickListener ershou() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mainActivity,ProviderActivity.class);
				intent.putExtra("type", "ershou");
				intent.putExtra("title", "二手");
				startActivity(intent);
			}
		};		
	}
	private View.OnClickListener tuangou() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mainActivity,ProviderActivity.class);
				intent.putExtra("type", "tuangou");
				intent.putExtra("title", "团购");
				startActivity(intent);
			}
		};		
	}
	private View.OnClickListener jianzhi() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// The part-time screen has its own activity and gets no extras.
				startActivity(new Intent(mainActivity, ProviderJianzhiActivity.class));
			}
		};		
	}
	private View.OnClickListener applyInto(){
		return new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(mainActivity, ProviderApplyActivity.class));
			}
		};		
	}
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is not MainActivity; the adapter and every click
		// intent use this reference.
		mainActivity = (MainActivity) activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_niuren,
				container, false);
		// Fills the @ViewInject fields from v; it must run before onActivityCreated dereferences
		// them.
		ViewUtils.inject(this, v);
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
    	try {
			// Clears the support Fragment's private child manager after detach, so a later attach
			// builds a new one instead of reusing one bound to the old activity. If the field name
			// is absent, the RuntimeException crashes the app.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

	}
}
