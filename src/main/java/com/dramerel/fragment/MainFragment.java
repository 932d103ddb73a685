/*
 * Shows a pull-to-refresh list of tasks fetched by POST from whatever URL the host MainActivity
 * currently holds, and lets the user change that URL through two drop-down popups. One popup picks
 * a task category and rebuilds the URL from XQ.typeTask; the other picks a filter (rows 1 to 5)
 * and a sex (rows 6 to 8) and rebuilds it from XQ.listTask, and every pick restarts the list
 * through updateViewAndData. getData sends the request; on a first page it replaces the list and
 * caches it in a file named after the URL, while pull-up appends further pages using pageNumber
 * and maxId. onResume shows the cached first page for the current URL if there is one and
 * otherwise fetches it, so the popups built in onActivityCreated must exist before it runs.
 * Selected rows are tracked in oldFilter, oldSex and oldType, and the first two are mirrored to
 * App so the highlight can be restored.
 */
package com.dramerel.fragment;

import com.dramerel.bean.Paginate;
import com.dramerel.conf.XQ;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.Task;
import com.dramerel.dao.OnBaseHandler;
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
 * 
 * 
 * @Description mainFragment实现主页面的显示
 *
 */
public class MainFragment extends AnalyFrag {
	/**
	 * The rows on show; only changed in place by clear and addAll, never reassigned, and each
	 * change is followed by notifyDataSetChanged.
	 */
	private List<Task> tasks = new ArrayList<Task>();

	/**
	 * Icon that shows the filter and sex popup pop, or dismisses it if it is already showing.
	 */
	@ViewInject(R.id.nav_1_right)
	private ImageView top_right;

	/**
	 * A pull-to-refresh ListView; its pull-down and pull-up callbacks are set in
	 * onActivityCreated.
	 */
	@ViewInject(R.id.nav_1_listview)
	private PullToRefreshListView gridView;

	/**
	 * Host activity, set in onAttach; it holds the current list URL and the time of the last
	 * successful load, which getData and onResume read.
	 */
	private MainActivity mainActivity;

	private TaskGridViewAdapter gridAdapter;

	/**
	 * Category popup built from layout; the school name opens it and a touch outside closes it.
	 */
	private PopupWindow popupWindow;

	/**
	 * Filter and sex popup built from layout_pop.
	 */
	private PopupWindow pop;

	/**
	 * Anchor under which both popups drop down.
	 */
	@ViewInject(R.id.relativeLayout1)
	private RelativeLayout relativeLayout1;

	@ViewInject(R.id.nav_1_school_name)
	private TextView nav_1_school_name;

	/**
	 * Inflated content of the category popup; changeTypeUI recolours rows inside it.
	 */
	private View layout;

	/**
	 * Inflated content of the filter popup; changeUI recolours rows in it, also when called from
	 * onResume.
	 */
	private View layout_pop;

	/**
	 * Created in onActivityCreated; only a successful load calls cancelWait on it.
	 */
	private WaitUtil wait;

	/**
	 * True while the current request is a first page, so onSuccess replaces the list and rewrites
	 * the cache and onFinish leaves pageNumber alone. Set false only by pull-up, and back to true
	 * by updateViewAndData and by onResume when it finds no cache.
	 */
	private boolean REFRESH = true;

	/**
	 * Id of the top task at the time of the last pull-up, sent as Paginate.maxId; null for a first
	 * page, so that parameter is left out.
	 */
	private Long maxId = null;

	/**
	 * Page index sent with every request, 0 for a first page. Example: at 0 a pull-up sends 1; a
	 * non-empty reply makes it 2 and onFinish brings it back to 1, so the next pull-up sends 2.
	 */
	private int pageNumber = 0;

	/**
	 * URL of the last successful load. Static, so it is shared by every instance of this class and
	 * outlives a recreated fragment; onResume compares it with the current URL.
	 */
	private static String oldUrl = "";

	/**
	 * Runs after onCreateView has injected the views, and wires the list and both popups.
	 * iniPopupWindow runs last, but the click handlers read pop and popupWindow only when clicked,
	 * by which time both are set.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		wait = new WaitUtil(getActivity());
		initIndicator();
		// The adapter is given tasks before any data arrives; later loads change that list in
		// place and then notify.
		gridAdapter = new TaskGridViewAdapter(tasks, getActivity());
		gridView.setAdapter(gridAdapter);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.i("REFRESH", "下拉刷新");
				updateViewAndData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.i("REFRESH", "上拉加载");
				// Marks the request as a further page, so onSuccess appends instead of replacing
				// and onFinish settles the page number.
				REFRESH = false;
				pageNumber = pageNumber + 1;
				// With an empty list maxId keeps its old value, which is null after a first page.
				if (MainFragment.this.tasks.size() != 0)
					maxId = MainFragment.this.tasks.get(0).getId();
				getData();
			}
		});
		// School name read from shared preferences each time the fragment's activity is created.
		nav_1_school_name.setText(SharePreference.instance().getSchool());
		top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAsDropDown(relativeLayout1);
				}
			}
		});
		// 点学校名弹出分类
		nav_1_school_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.showAsDropDown(relativeLayout1);
			}
		});
		iniPopupWindow();
	}

	/**
	 * getLoadingLayoutProxy(true, false) reaches only the pull-down header and (false, true) only
	 * the pull-up footer, so each end gets its own three labels.
	 */
	private void initIndicator() {
		ILoadingLayout startLabels = gridView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("获取最新数据");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("放手开始刷新");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = gridView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多数据");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载");// 加载时
		endLabels.setReleaseLabel("放手开始加载");// 上拉达到一定距离时，显示的提示
	}

	/**
	 * Builds the request from saved user settings and the paging state, then handles the reply. It
	 * reads REFRESH, maxId and pageNumber as they are when it is called, so callers set them
	 * first, as updateViewAndData and the pull-up handler do.
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("phone", SharePreference.instance().getPhone(false));
		params.put("user_school_province_id", SharePreference.instance().getSchool_province_id());
		params.put("school_id", SharePreference.instance().getSchool_id());
		// school_id and user_school_id both carry the same saved school id.
		params.put("user_school_id", SharePreference.instance().getSchool_id());
		// Only a URL containing "distance", which the distance listener puts in, sends the
		// location from App; the static MainActivity.showDistance flag is set to match in both
		// branches.
		if (mainActivity.getUrl().contains("distance")) {
			params.put("latitude", App.latitude);
			params.put("longitude", App.longitude);
			MainActivity.showDistance = true;
		} else {
			MainActivity.showDistance = false;
		}
		if (maxId != null)
			params.put(Paginate.maxId, maxId);
		params.put(Paginate.pageNumber, pageNumber);
		// onSuccess handles a response and onFailure an error, and onFinish runs after either,
		// which is where the pull-up page number is settled.
		NetWork.basePost(mainActivity.getUrl(), params, new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<Task> jd = new JsonData<Task>(response, Task.class);
				// jd.val() decides success from the response body; when it is false the server
				// message is shown and the list is left as it was.
				if (jd.val()) {
					List<Task> resTasks = jd.getListBean();
					// A null list is reported as no data and returns early; onFinish still stops
					// the refresh indicator.
					if (resTasks == null) {
						ToastBreak.showToast("木有数据");
						return;
					}
					if (REFRESH) {
						tasks.clear();
						// The cache file name is the URL with every ':' and '/' turned into '_',
						// so "a:b/c" gives "a_b_c"; onResume builds the same name to read it back.
						// Only first pages are saved.
						String name = mainActivity.getUrl().replaceAll(":|/", "_");
						FileUtil.save(resTasks, name, App.context);
					} else {
						// onFinish steps a load more back to the page before; only a page that
						// brings tasks moves pageNumber on again, so after an empty page the next
						// pull up asks for the same page instead of skipping ahead.
						if (resTasks.size() != 0) {
							pageNumber = pageNumber + 1;
						}
					}
					// New rows go after the existing ones: on a first page they fill the list just
					// cleared, on a later page they append.
					tasks.addAll(resTasks);
					gridAdapter.notifyDataSetChanged();
					// Recorded only on success, so onResume refetches when the URL differs from
					// the last one loaded; the time stamp set next feeds its 100 ms guard.
					oldUrl = mainActivity.getUrl();
					mainActivity.setFilterTaskTime(System.currentTimeMillis());
					wait.cancelWait();
					gridView.onRefreshComplete();
				} else {
					ToastBreak.showToast(jd.getMessage());
					gridView.onRefreshComplete();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Every request ends here, a failed one too: a load more gives its page back, so
				// the next pull up asks for it again, and onSuccess takes it for a page of tasks.
				if (!REFRESH)
					pageNumber = pageNumber - 1;
				gridView.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				gridView.onRefreshComplete();
			}
		});
	}

	/**
	 * Inflates both popup layouts and attaches one listener per row. In the filter popup the row
	 * container (l_t_*) and its label (type_*) each get a listener of the same kind, so a tap on
	 * either acts the same. The two layouts reuse the ids l_t_1 to l_t_7 for different rows, so
	 * each lookup has to go through its own layout.
	 */
	private void iniPopupWindow() {
		// 初始化弹出View
		layout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main_popup_type, null);
		layout.findViewById(R.id.l_t_1).setOnClickListener(jianzhi());
		layout.findViewById(R.id.l_t_2).setOnClickListener(feimaotui());
		layout.findViewById(R.id.l_t_3).setOnClickListener(xianshang());
		layout.findViewById(R.id.l_t_4).setOnClickListener(dashen());
		layout.findViewById(R.id.l_t_5).setOnClickListener(peiwo());
		layout.findViewById(R.id.l_t_6).setOnClickListener(yuelao());
		layout.findViewById(R.id.l_t_7).setOnClickListener(xcase());
		layout.findViewById(R.id.l_t_8).setOnClickListener(shiwu());
		layout.findViewById(R.id.l_t_9).setOnClickListener(qita());
		layout.findViewById(R.id.l_t_10).setOnClickListener(quanbu());
		// 创建弹出
		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout_pop = inflater.inflate(R.layout.fragment_main_popup_filter, null);
		layout_pop.findViewById(R.id.l_t_1).setOnClickListener(distance(layout_pop));
		layout_pop.findViewById(R.id.type_1).setOnClickListener(distance(layout_pop));
		layout_pop.findViewById(R.id.l_t_2).setOnClickListener(school(layout_pop));
		layout_pop.findViewById(R.id.type_2).setOnClickListener(school(layout_pop));
		layout_pop.findViewById(R.id.l_t_3).setOnClickListener(kb(layout_pop));
		layout_pop.findViewById(R.id.type_3).setOnClickListener(kb(layout_pop));
		layout_pop.findViewById(R.id.l_t_4).setOnClickListener(rmb(layout_pop));
		layout_pop.findViewById(R.id.type_4).setOnClickListener(rmb(layout_pop));
		// l_t_4_all/type_4_all is filter row 5 ("all"), while l_t_5 to l_t_7 are the sex rows 6 to
		// 8 in changeUI's numbering.
		layout_pop.findViewById(R.id.l_t_4_all).setOnClickListener(all_filter(layout_pop));
		layout_pop.findViewById(R.id.type_4_all).setOnClickListener(all_filter(layout_pop));
		layout_pop.findViewById(R.id.l_t_5).setOnClickListener(man(layout_pop));
		layout_pop.findViewById(R.id.type_5).setOnClickListener(man(layout_pop));
		layout_pop.findViewById(R.id.l_t_6).setOnClickListener(woman(layout_pop));
		layout_pop.findViewById(R.id.type_6).setOnClickListener(woman(layout_pop));
		layout_pop.findViewById(R.id.l_t_7).setOnClickListener(all_sex(layout_pop));
		layout_pop.findViewById(R.id.type_7).setOnClickListener(all_sex(layout_pop));

		pop = new PopupWindow(layout_pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		pop.setAnimationStyle(R.style.pop_anim_style);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
	}

	/**
	 * 修改UI
	 * 
	 * @param selected 某项被选择
	 */
	@SuppressLint("NewApi")
	private void changeUI(View view, int selected) {
		// Picking the row already selected in either group does nothing; checking both groups
		// works because their ranges don't overlap.
		if (!(selected == oldFilter || selected == oldSex)) {
			switch(selected) {
				case 1:
					view.findViewById(R.id.l_t_1).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_2));
					((TextView) view.findViewById(R.id.type_1)).setTextColor(0xff22ad67);
				break;
				case 2:
					view.findViewById(R.id.l_t_2).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_2));
					((TextView) view.findViewById(R.id.type_2)).setTextColor(0xff22ad67);
				break;
				case 3:
					view.findViewById(R.id.l_t_3).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_2));
					((TextView) view.findViewById(R.id.type_3)).setTextColor(0xff22ad67);
				break;
				case 4:
					view.findViewById(R.id.l_t_4).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_2));
					((TextView) view.findViewById(R.id.type_4)).setTextColor(0xff22ad67);
				break;
				case 5:
					view.findViewById(R.id.l_t_4_all).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_2));
					((TextView) view.findViewById(R.id.type_4_all)).setTextColor(0xff22ad67);
				break;
				case 6:
					view.findViewById(R.id.l_t_5).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_2));
					((TextView) view.findViewById(R.id.type_5)).setTextColor(0xff22ad67);
				break;
				case 7:
					view.findViewById(R.id.l_t_6).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_2));
					((TextView) view.findViewById(R.id.type_6)).setTextColor(0xff22ad67);
				break;
				case 8:
					view.findViewById(R.id.l_t_7).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_2));
					((TextView) view.findViewById(R.id.type_7)).setTextColor(0xff22ad67);
				break;
			}
			
			// The group is chosen by value alone: any number up to 5 replaces the filter and any
			// larger one replaces the sex. A value outside 1 to 8 lights no row but still resets
			// the old one and is stored.
			if (selected <= 5) {
				switch(oldFilter) {
					case 1:
						view.findViewById(R.id.l_t_1).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_1));
						((TextView) view.findViewById(R.id.type_1)).setTextColor(0xfffffffe);
					break;
					case 2:
						view.findViewById(R.id.l_t_2).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_1));
						((TextView) view.findViewById(R.id.type_2)).setTextColor(0xfffffffe);
					break;
					case 3:
						view.findViewById(R.id.l_t_3).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_1));
						((TextView) view.findViewById(R.id.type_3)).setTextColor(0xfffffffe);
					break;
					case 4:
						view.findViewById(R.id.l_t_4).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_1));
						((TextView) view.findViewById(R.id.type_4)).setTextColor(0xfffffffe);
					break;
					case 5:
						view.findViewById(R.id.l_t_4_all).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_1));
						((TextView) view.findViewById(R.id.type_4_all)).setTextColor(0xfffffffe);
					break;
				}
				oldFilter = selected;
				// Mirrored to App so that a new instance, starting from the defaults 5 and 8, can
				// light the last choice again in onResume.
				App.oldFilter = selected;
			} else {
				switch(oldSex) {
					case 6:
						view.findViewById(R.id.l_t_5).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_1));
						((TextView) view.findViewById(R.id.type_5)).setTextColor(0xfffffffe);
					break;
					case 7:
						view.findViewById(R.id.l_t_6).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_1));
						((TextView) view.findViewById(R.id.type_6)).setTextColor(0xfffffffe);
					break;
					case 8:
						view.findViewById(R.id.l_t_7).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_1));
						((TextView) view.findViewById(R.id.type_7)).setTextColor(0xfffffffe);
					break;
				}
				oldSex = selected;
				App.oldSex = selected;
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		changeUI(layout_pop, App.oldFilter);
		changeUI(layout_pop, App.oldSex);
		// The list starts again from its first page, the cached one or a new load, and so does
		// the paging: the next pull up asks for the second page.
		maxId = null;
		pageNumber = 0;
		// Same file name rule getData uses when it saves a first page.
		String name = mainActivity.getUrl().replaceAll(":|/", "_");
		@SuppressWarnings("unchecked")
		List<Task> lTasks = (List<Task>) FileUtil.get(name, App.context);
		// With a valid cache no request is made and REFRESH is left as it was.
		if (ValidateUtil.isValid(lTasks)) {
			tasks.clear();
			tasks.addAll(lTasks);
			gridAdapter.notifyDataSetChanged();
		} else {
			REFRESH = true;
			// A different URL always fetches; the same URL fetches only when more than 100 ms have
			// passed since the last successful load. Example: a load finished at 5000 ms and a
			// resume at 5050 ms gives 50, so the toast shows and nothing is sent.
			if (!oldUrl.equals(mainActivity.getUrl())) {
				getData();
			} else {
				if (System.currentTimeMillis() - mainActivity.getFilterTaskTime() > 100) {
					getData();
				} else {
					ToastBreak.showToast("点太快啦！！！");
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_main, container, false);
		ViewUtils.inject(this, v);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mainActivity = (MainActivity)activity;
	}

	/**
	 * Used by pull-down and by every popup listener, the listeners calling it after they set the
	 * new URL, so the reset request goes to that URL.
	 */
	private void updateViewAndData() {
		// A pull down or a new filter restarts from page 0 with no maxId, and the list is replaced
		// rather than appended.
		REFRESH = true;
		maxId = null;
		pageNumber = 0;
		getData();
	}

	private View.OnClickListener woman(final View layout_pop) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeUI(layout_pop, 7);
				// replaceAll treats its first argument as a regex and changes every match, so each
				// "sex" and "filter" in the template is replaced; filters[oldFilter] keeps the
				// current filter, for example oldFilter 3 gives "gold".
				mainActivity.setUrl(XQ.Server + XQ.listTask.replaceAll("sex", "women").replaceAll("filter", filters[oldFilter]));
				updateViewAndData();
			}
		};
	}

	/**
	 * Same as woman, with row 6 and "men".
	 */
	private View.OnClickListener man(final View layout_pop) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeUI(layout_pop, 6);
				mainActivity.setUrl(XQ.Server + XQ.listTask.replaceAll("sex", "men").replaceAll("filter", filters[oldFilter]));
				updateViewAndData();
			}
		};
	}

	/**
	 * Row 8; the sex placeholder becomes "all" and the current filter is kept.
	 */
	private View.OnClickListener all_sex(final View layout_pop) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeUI(layout_pop, 8);
				mainActivity.setUrl(XQ.Server + XQ.listTask.replaceAll("sex", "all").replaceAll("filter", filters[oldFilter]));
				updateViewAndData();
			}
		};
	}

	/**
	 * Filter listeners mirror the sex ones: each selects its row, writes its own filter word and
	 * keeps the current sex through sexs[oldSex-6], which maps 6, 7 and 8 to men, women and all.
	 */
	private View.OnClickListener all_filter(final View layout_pop) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeUI(layout_pop, 5);
				// oldSex-6 is a valid index only while oldSex is 6 to 8, which holds for its
				// default and for every value the sex listeners give it.
				mainActivity.setUrl(XQ.Server + XQ.listTask.replaceAll("sex", sexs[oldSex-6]).replaceAll("filter", "all"));
				updateViewAndData();
			}
		};
	}

	/**
	 * Filter row 4, sending "money".
	 */
	private View.OnClickListener rmb(final View layout_pop) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeUI(layout_pop, 4);
				mainActivity.setUrl(XQ.Server + XQ.listTask.replaceAll("sex", sexs[oldSex-6]).replaceAll("filter", "money"));
				updateViewAndData();
			}
		};
	}

	/**
	 * Filter row 3, sending "gold".
	 */
	private View.OnClickListener kb(final View layout_pop) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeUI(layout_pop, 3);
				mainActivity.setUrl(XQ.Server + XQ.listTask.replaceAll("sex", sexs[oldSex-6]).replaceAll("filter", "gold"));
				updateViewAndData();
			}
		};
	}

	/**
	 * Filter row 2, sending "school".
	 */
	private View.OnClickListener school(final View layout_pop) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeUI(layout_pop, 2);
				mainActivity.setUrl(XQ.Server + XQ.listTask.replaceAll("sex", sexs[oldSex-6]).replaceAll("filter", "school"));
				updateViewAndData();
			}
		};
	}

	/**
	 * Filter row 1; the "distance" word it puts in the URL is what makes getData add the
	 * coordinates.
	 */
	private View.OnClickListener distance(final View view) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeUI(view, 1);
				mainActivity.setUrl(XQ.Server + XQ.listTask.replaceAll("sex", sexs[oldSex-6]).replaceAll("filter", "distance"));
				updateViewAndData();
			}
		};
	}

	/**
	 * Category listeners rebuild the URL from the typeTask template, whose task_type_id
	 * placeholder gets a number 1 to 9 or "all". This drops any sex and filter choice from the
	 * URL, and a later filter choice drops the category in turn, while both popups keep their
	 * highlights.
	 */
	private View.OnClickListener quanbu() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// <!-- *****************************9分类*1兼职 2飞卖腿 3线上 4大神 5陪我 6约唠 7约Case 8失物 9其他 -->
				mainActivity.setUrl(XQ.Server + XQ.typeTask.replaceAll("task_type_id", "all"));
				changeTypeUI(layout, 10);
				updateViewAndData();
			}
		};
	}

	/**
	 * Each numbered category passes the same number to the URL and to changeTypeUI, here 9; "all"
	 * uses row 10.
	 */
	private View.OnClickListener qita() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// <!-- *****************************9分类*1兼职 2飞卖腿 3线上 4大神 5陪我 6约唠 7约Case 8失物 9其他 -->
				mainActivity.setUrl(XQ.Server + XQ.typeTask.replaceAll("task_type_id", "9"));
				changeTypeUI(layout, 9);
				updateViewAndData();
			}
		};
	}

	private View.OnClickListener shiwu() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// <!-- *****************************9分类*1兼职 2飞卖腿 3线上 4大神 5陪我 6约唠 7约Case 8失物 9其他 -->
				mainActivity.setUrl(XQ.Server + XQ.typeTask.replaceAll("task_type_id", "8"));
				changeTypeUI(layout, 8);
				updateViewAndData();
			}
		};
	}

	private View.OnClickListener xcase() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// <!-- *****************************9分类*1兼职 2飞卖腿 3线上 4大神 5陪我 6约唠 7约Case 8失物 9其他 -->
				mainActivity.setUrl(XQ.Server + XQ.typeTask.replaceAll("task_type_id", "7"));
				changeTypeUI(layout, 7);
				updateViewAndData();
			}
		};
	}

	private View.OnClickListener yuelao() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// <!-- *****************************9分类*1兼职 2飞卖腿 3线上 4大神 5陪我 6约唠 7约Case 8失物 9其他 -->
				mainActivity.setUrl(XQ.Server + XQ.typeTask.replaceAll("task_type_id", "6"));
				changeTypeUI(layout, 6);
				updateViewAndData();
			}
		};
	}

	private View.OnClickListener peiwo() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// <!-- *****************************9分类*1兼职 2飞卖腿 3线上 4大神 5陪我 6约唠 7约Case 8失物 9其他 -->
				mainActivity.setUrl(XQ.Server + XQ.typeTask.replaceAll("task_type_id", "5"));
				changeTypeUI(layout, 5);
				updateViewAndData();
			}
		};
	}

	private View.OnClickListener dashen() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// <!-- *****************************9分类*1兼职 2飞卖腿 3线上 4大神 5陪我 6约唠 7约Case 8失物 9其他 -->
				mainActivity.setUrl(XQ.Server + XQ.typeTask.replaceAll("task_type_id", "4"));
				changeTypeUI(layout, 4);
				updateViewAndData();
			}
		};
	}

	private View.OnClickListener xianshang() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// <!-- *****************************9分类*1兼职 2飞卖腿 3线上 4大神 5陪我 6约唠 7约Case 8失物 9其他 -->
				mainActivity.setUrl(XQ.Server + XQ.typeTask.replaceAll("task_type_id", "3"));
				changeTypeUI(layout, 3);
				updateViewAndData();
			}
		};
	}

	private View.OnClickListener feimaotui() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// <!-- *****************************9分类*1兼职 2飞卖腿 3线上 4大神 5陪我 6约唠 7约Case 8失物 9其他 -->
				mainActivity.setUrl(XQ.Server + XQ.typeTask.replaceAll("task_type_id", "2"));
				changeTypeUI(layout, 2);
				updateViewAndData();
			}
		};
	}

	private View.OnClickListener jianzhi() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// <!-- *****************************9分类*1兼职 2飞卖腿 3线上 4大神 5陪我 6约唠 7约Case 8失物 9其他 -->
				mainActivity.setUrl(XQ.Server + XQ.typeTask.replaceAll("task_type_id", "1"));
				changeTypeUI(layout, 1);
				updateViewAndData();
			}
		};
	}

	/**
	 * 切换UI，把选中的点亮
	 * 
	 * @param selected 某项被选择
	 */
	@SuppressLint("NewApi")
	protected void changeTypeUI(View view, int selected) {
		if (selected != oldType) {
			switch(selected) {
				case 1:
					view.findViewById(R.id.l_t_1).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_2));
					((TextView) view.findViewById(R.id.type_1)).setTextColor(0xff22ad67);
				break;
				case 2:
					view.findViewById(R.id.l_t_2).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_2));
					((TextView) view.findViewById(R.id.type_2)).setTextColor(0xff22ad67);
				break;
				case 3:
					view.findViewById(R.id.l_t_3).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_2));
					((TextView) view.findViewById(R.id.type_3)).setTextColor(0xff22ad67);
				break;
				case 4:
					view.findViewById(R.id.l_t_4).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_2));
					((TextView) view.findViewById(R.id.type_4)).setTextColor(0xff22ad67);
				break;
				case 5:
					view.findViewById(R.id.l_t_5).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_2));
					((TextView) view.findViewById(R.id.type_5)).setTextColor(0xff22ad67);
				break;
				case 6:
					view.findViewById(R.id.l_t_6).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_2));
					((TextView) view.findViewById(R.id.type_6)).setTextColor(0xff22ad67);
				break;
				case 7:
					view.findViewById(R.id.l_t_7).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_2));
					((TextView) view.findViewById(R.id.type_7)).setTextColor(0xff22ad67);
				break;
				case 8:
					view.findViewById(R.id.l_t_8).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_2));
					((TextView) view.findViewById(R.id.type_8)).setTextColor(0xff22ad67);
				break;
				case 9:
					view.findViewById(R.id.l_t_9).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_2));
					((TextView) view.findViewById(R.id.type_9)).setTextColor(0xff22ad67);
				break;
				case 10:
					view.findViewById(R.id.l_t_10).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_2));
					((TextView) view.findViewById(R.id.type_10)).setTextColor(0xff22ad67);
				break;
			}
			// There is only one group here, so whenever the value changes the old row is reset.
			switch(oldType) {
				case 1:
					view.findViewById(R.id.l_t_1).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_1));
					((TextView) view.findViewById(R.id.type_1)).setTextColor(0xfffffffe);
				break;
				case 2:
					view.findViewById(R.id.l_t_2).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_1));
					((TextView) view.findViewById(R.id.type_2)).setTextColor(0xfffffffe);
				break;
				case 3:
					view.findViewById(R.id.l_t_3).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_1));
					((TextView) view.findViewById(R.id.type_3)).setTextColor(0xfffffffe);
				break;
				case 4:
					view.findViewById(R.id.l_t_4).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_1));
					((TextView) view.findViewById(R.id.type_4)).setTextColor(0xfffffffe);
				break;
				case 5:
					view.findViewById(R.id.l_t_5).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_1));
					((TextView) view.findViewById(R.id.type_5)).setTextColor(0xfffffffe);
				break;
				case 6:
					view.findViewById(R.id.l_t_6).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_1));
					((TextView) view.findViewById(R.id.type_6)).setTextColor(0xfffffffe);
				break;
				case 7:
					view.findViewById(R.id.l_t_7).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_1));
					((TextView) view.findViewById(R.id.type_7)).setTextColor(0xfffffffe);
				break;
				case 8:
					view.findViewById(R.id.l_t_8).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_1));
					((TextView) view.findViewById(R.id.type_8)).setTextColor(0xfffffffe);
				break;
				case 9:
					view.findViewById(R.id.l_t_9).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_1));
					((TextView) view.findViewById(R.id.type_9)).setTextColor(0xfffffffe);
				break;
				case 10:
					view.findViewById(R.id.l_t_10).setBackground(getActivity().getResources().getDrawable(R.drawable.filter_bg_1));
					((TextView) view.findViewById(R.id.type_10)).setTextColor(0xfffffffe);
				break;
			}
			oldType = selected;
		}
	}
	/**
	 * Currently selected filter row, 1 to 5; starts at 5, the "all" row, and indexes filters when
	 * a sex is chosen.
	 */
	private int oldFilter = 5;
	/**
	 * Currently selected sex row, 6 to 8; starts at 8, which sexs maps to "all".
	 */
	private int oldSex = 8;
	/**
	 * Currently selected category row, 1 to 10; starts at 10, the row that sends "all".
	 */
	private int oldType = 10;
	/**
	 * Filter words by row number; index 0 holds an empty string so rows 1 to 5 index the array
	 * directly.
	 */
	private String[] filters = {"", "distance", "school", "gold", "money", "all"};
	/**
	 * Sex words for rows 6, 7 and 8 at indexes 0, 1 and 2, hence oldSex-6.
	 */
	private String[] sexs = {"men", "women", "all"};
}
