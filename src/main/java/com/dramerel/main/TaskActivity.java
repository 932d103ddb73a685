/*
 * Shows one task fetched from the server and lets the viewer act on it according to their role and
 * the task's state. initTask loads the task by id, initView fills the views, initOption chooses
 * which bottom buttons appear and what they say, initComments pages in comments, and
 * updateDeadline runs a one-second countdown. Click handlers branch on the current label text, so
 * the labels act as the action state. Most actions send a GET built by filling placeholders in XQ
 * URL templates, then reload or re-render. Some also notify the other party through chat text and
 * CMD messages.
 */
package com.dramerel.main;

import com.dramerel.bean.Paginate;
import com.dramerel.conf.XQ;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvetia.swlib.SweetAlertDialog;
import com.galvetia.swlib.SweetAlertDialog.OnSweetClickListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.dramerel.bean.Result;
import com.dramerel.bean.Task;
import com.dramerel.bean.TaskComent;
import com.dramerel.bean.User;
import com.dramerel.bean.UserJoin;
import com.dramerel.dao.HttpImpl;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.fragment.adapter.TaskBidUserAdapter;
import com.dramerel.fragment.adapter.TaskCommentListAdapter;
import com.dramerel.fragment.adapter.TaskImgAdapter;
import com.dramerel.utils.DelayUtil;
import com.dramerel.utils.ImageUtil;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.Local;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SQLdm;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.TaskImgGridView;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.WaitUtil;
import com.dramerel.widget.InScroListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class TaskActivity extends AnalyActivity {

	@ViewInject(R.id.task_back)
	private ImageView task_back;

	@ViewInject(R.id.task_more)
	private ImageView task_more;
	@ViewInject(R.id.task_user_head)
	private ImageView task_user_head;
	@ViewInject(R.id.task_title)
	private TextView task_title;
	@ViewInject(R.id.task_awesome_count)
	private TextView task_awesome_count;
	@ViewInject(R.id.task_user_sex)
	private ImageView task_user_sex;
	@ViewInject(R.id.task_user_name)
	private TextView task_user_name;
	@ViewInject(R.id.task_user_school)
	private TextView task_user_school;
	@ViewInject(R.id.task_content)
	private TextView task_content;
	@ViewInject(R.id.task_pay_way)
	private TextView task_pay_way;
	@ViewInject(R.id.task_gold_val)
	private TextView task_gold_val;
	@ViewInject(R.id.task_deadline)
	private TextView task_deadline;
	@ViewInject(R.id.task_bid_user_t)
	private TextView task_bid_user_t;
	@ViewInject(R.id.task_bid_user2_t)
	private TextView task_bid_user2_t;

	@ViewInject(R.id.task_comment_num)
	private TextView task_comment_num;
	@ViewInject(R.id.task_s_end)
	private TextView task_end;

	/*** 图片区 */
	@ViewInject(R.id.task_images)
	private TaskImgGridView task_images;
	private TaskImgAdapter adapter;

	/*** 竞标者区域 */
	@ViewInject(R.id.task_bid_lv)
	private InScroListView task_bid_lv;
	private TaskBidUserAdapter user_adapter;
	/**
	 * Static, so one list is shared by every instance, and initView assigns it only when there are
	 * bidders and isMine is not -1. bottomLeft, bottomRight, payment, select and onActivityResult
	 * search it for the first entry whose isbid is 1 and use that user's phone. When no entry
	 * matches they fall back to an empty string.
	 */
	public static List<UserJoin> userJoins;

	/*** 评论区域 */
	@ViewInject(R.id.task_comments)
	private InScroListView task_comments;
	/**
	 * Static list that backs the comment adapter. initView replaces it with a new empty list on
	 * every render, initComments appends each page to it, and pull-up takes the id of its first
	 * element as maxId.
	 */
	public static List<TaskComent> comments;
	private TaskCommentListAdapter listAdapter;

	@ViewInject(R.id.task_bottom_layout)
	private RelativeLayout task_bottom_layout;

	@ViewInject(R.id.task_bottom_awesome_btn)
	private ImageView task_bottom_awesome_btn;
	@ViewInject(R.id.task_bottom_comment_btn)
	private ImageView task_bottom_comment_btn;
	@ViewInject(R.id.task_bottom_btn)
	private RelativeLayout task_bottom_btn;
	@ViewInject(R.id.task_bottom_btn_t)
	private TextView task_bottom_btn_t;
	@ViewInject(R.id.view2)
	private View view2;
	@ViewInject(R.id.task_bottom_l)
	private RelativeLayout task_bottom_l_btn;
	@ViewInject(R.id.task_bottom_l_t)
	private TextView task_bottom_l_btn_t;
	@ViewInject(R.id.task_right_btn)
	private RelativeLayout task_bottom_r_btn;
	@ViewInject(R.id.task_right_btn_t)
	private TextView task_bottom_r_btn_t;

	@ViewInject(R.id.task_left_btn_mine)
	private RelativeLayout task_left_btn_mine;
	@ViewInject(R.id.task_left_btn_mine_t)
	private TextView task_left_btn_mine_t;
	@ViewInject(R.id.task_right_btn_mine)
	private RelativeLayout task_right_btn_mine;
	@ViewInject(R.id.task_right_btn_mine_t)
	private TextView task_right_btn_mine_t;
	private WaitUtil waitUtil;

	@ViewInject(R.id.scrollView1)
	private PullToRefreshScrollView pullToRefreshScrollView;

	@ViewInject(R.id.relativeLayout1)
	private RelativeLayout relativeLayout1;

	private DelayUtil delayUtil;

	private View layout;

	private PopupWindow popupWindow;

	/**
	 * Flags copied from task.getOption() by initOption; these initial values apply only until the
	 * first response. isMine 1 selects the owner's button set, and isBid is compared against -2,
	 * -1, 0, 1, 2 and 3 to choose labels.
	 */
	private int isMine = -1;
	private int isBid = -1;
	private int isAwesome = 1;
	/**
	 * Server state string. initOption maps it to an OPTION code, and the countdown rereads it on
	 * every tick, so a reload that changes the state also changes when the countdown stops.
	 */
	private String taskState = "已发布";
	/**
	 * Switch key derived from taskState: 16, 32, 48 and 64 for the four named states, and 0 for
	 * any other state.
	 */
	private int OPTION = -1;

	/**
	 * Share chooser, built on first use and reused afterwards.
	 */
	private android.app.AlertDialog dialog;
	/**
	 * Report text, written by the report dialog and read by reportUserCommit.
	 */
	private String content;

	private Task task;

	/**
	 * Comment paging cursor: a null maxId with pageNumber 0 means the first page. See initComments
	 * for how pageNumber moves.
	 */
	private Long maxId = null;
	private int pageNumber = 0;

	/**
	 * Comma-delimited id lists read once, when the activity object is constructed.
	 * updateLocalNotify strips this task's id from each list and writes it back.
	 */
	private String bidded_ids = SharePreference.instance().getBiddedTaskId();
	private String apply_ids = SharePreference.instance().getApplyTaskId();
	private String comment_ids = SharePreference.instance().getMyTaskCommentId();
	private String refuse_ids = SharePreference.instance().getRefuseTaskId();
	private String cancel_ids = SharePreference.instance().getMyTaskCancelId();
	private String bid_ids = SharePreference.instance().getBidTaskId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);
		ViewUtils.inject(this);
		waitUtil = new WaitUtil(this);
		delayUtil = new DelayUtil();
		// At first only this task's id is needed; initTask replaces the whole object with the
		// server's copy.
		task = (Task) getIntent().getSerializableExtra("task");

		initIndicator();
		// BOTH mode: pulling down reloads the task, and pulling up loads the next comment page.
		pullToRefreshScrollView.setMode(Mode.BOTH);
		pullToRefreshScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Paging is reset before the reload, and initView resets it again before
				// restarting comments from the first page.
				maxId = null;
				pageNumber = 0;
				initTask();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// After the first page loads, pageNumber is back at 0, so the first pull-up
				// requests page 1. The initComments handlers then leave it at 1 if rows came back,
				// or drop it to 0 if not. maxId is pinned to the first loaded comment so later
				// pages are read relative to it.
				pageNumber++;
				if (comments.size() > 0) {
					maxId = comments.get(0).getId();
				}
				initComments();
			}
		});

		initTask();
		// This task's ids are removed from the stored lists only when one of these three update
		// flags is set.
		if (SharePreference.instance().getMyComment() || SharePreference.instance().getMyJoinTaskUpdate()
				|| SharePreference.instance().getMyTaskUpdate()) {
			updateLocalNotify();
		}
	}

	/**
	 * Each list keeps its ids wrapped in commas, so replacing ",id," with a single comma deletes
	 * exactly that entry. For example, ",12,34," with id 12 becomes ",34,", while id 3 leaves it
	 * unchanged because ",3," does not occur. A null list is skipped and not written.
	 * setMyJoinTaskUpdate and setMyTaskUpdate are then called unconditionally.
	 */
	private void updateLocalNotify() {
		if (bidded_ids != null) {
			Log.d("bidded_ids", bidded_ids);
			bidded_ids = bidded_ids.replaceAll("," + task.getId() + ",", ",");
			SharePreference.instance().setDataByName("BIDDED", bidded_ids);
		}
		if (apply_ids != null) {
			Log.d("apply_ids", apply_ids);
			apply_ids = apply_ids.replaceAll("," + task.getId() + ",", ",");
			SharePreference.instance().setDataByName("APPLY", apply_ids);
		}
		if (comment_ids != null) {
			Log.d("comment_ids", comment_ids);
			comment_ids = comment_ids.replaceAll("," + task.getId() + ",", ",");
			SharePreference.instance().setDataByName("COMMENT", comment_ids);
		}
		if (refuse_ids != null) {
			Log.d("refuse_ids", refuse_ids);
			refuse_ids = refuse_ids.replaceAll("," + task.getId() + ",", ",");
			SharePreference.instance().setDataByName("REFUSE", refuse_ids);
		}
		if (cancel_ids != null) {
			Log.d("cancel_ids", cancel_ids);
			cancel_ids = cancel_ids.replaceAll("," + task.getId() + ",", ",");
			SharePreference.instance().setDataByName("CANCEL", cancel_ids);
		}
		if (bid_ids != null) {
			Log.d("bid_ids", bid_ids);
			bid_ids = bid_ids.replaceAll("," + task.getId() + ",", ",");
			SharePreference.instance().setDataByName("BIDTASK", bid_ids);
		}
		SharePreference.instance().setMyJoinTaskUpdate();
		SharePreference.instance().setMyTaskUpdate();
	}

	private void initIndicator() {
		// true,false selects the pull-down header and false,true selects the pull-up footer, each
		// with its own three labels.
		ILoadingLayout startLabels = pullToRefreshScrollView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("获取最新数据");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("放手开始刷新");
		ILoadingLayout endLabels = pullToRefreshScrollView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多数据");
		endLabels.setRefreshingLabel("正在加载");
		endLabels.setReleaseLabel("放手开始加载");
	}

	/**
	 * Fetches the task by id for the current phone by filling the task_id and phone placeholders
	 * in the singleTask template. A valid response replaces task, re-renders everything and
	 * restarts the countdown. An invalid one shows a toast and closes the screen. The spinner is
	 * hidden 200 ms after rendering, and onFinish ends any pull-to-refresh in progress whatever
	 * the outcome.
	 */
	private void initTask() {
		waitUtil.showWait();
		RequestParams params = new RequestParams();
		NetWork.basePost(
				XQ.Server
						+ XQ.singleTask.replaceAll("task_id", "" + task.getId()).replaceAll(
								"phone", SharePreference.instance().getPhone(false)), params, new OnBaseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						JsonData<Task> jd = new JsonData<Task>(response, Task.class);
						if (jd.val()) {
							task = jd.getBean();
							initView();
							delayUtil.doDelay(200L, new Runnable() {
								@Override
								public void run() {
									waitUtil.cancelWait();
								}
							});
							// A deadline that fails to parse only logs the stack trace. The
							// deadline view then keeps the "已结束" text set in initView.
							try {
								updateDeadline();
							} catch (ParseException e) {
								e.printStackTrace();
							}
						} else {
							waitUtil.cancelWait();
							ToastBreak.showToast("找不到这个任务啦");
							finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						Log.e("FAIL", "访问失败");
						waitUtil.cancelWait();
						pullToRefreshScrollView.onRefreshComplete();
					};

					@Override
					public void onFinish() {
						super.onFinish();
						pullToRefreshScrollView.onRefreshComplete();
					}
				});
	}

	/**
	 * initOption must run first because it sets isMine, which decides below whether the bidder
	 * list is shown. Every call rebuilds the adapters, the comment list, the click listeners and
	 * the popup. Calling it again after an action that returns a new task therefore redraws the
	 * whole screen.
	 */
	protected void initView() {
		initOption();

		ImageUtil.getInstance().Round(task_user_head, task.getUser().getHeadicon(), 1);
		task_title.setText(task.getTitle());
		task_awesome_count.setText(task.getAwesome() + "");
		// Only the female case swaps the icon; any other value keeps the view's existing drawable.
		if (task.getUser().getSex().equals("女")) {
			task_user_sex.setImageDrawable(getResources().getDrawable(R.drawable.user_sexwoman));
		}
		task_user_name.setText(task.getUser().getName());
		task_user_school.setText(getSchoolName(task.getUser().getSchool_id()));
		task_content.setText(task.getDescription());
		// Online "-1" shows face-to-face trading; "1" and every other value show online trading.
		if (task.getOnline().equals("1")) {
			task_pay_way.setText("线上交易");
		} else if (task.getOnline().equals("-1")) {
			task_pay_way.setText("当面交易");
		} else {
			task_pay_way.setText("线上交易");
		}

		if (task.getPicturecount() == 0) {
			task_images.setVisibility(android.view.View.GONE);
		} else {
			adapter = new TaskImgAdapter(this, task);
			task_images.setAdapter(adapter);
		}

		String value = null;
		// With ismoney 1 the amount is shown in yuan, and zero or negative money shows as 0. Any
		// other ismoney shows the gold amount. For example, money 15 gives "15 元", and gold 30
		// with ismoney 0 gives "30 K币".
		if (task.getIsmoney() == 1) { // 现金
			if (task.getMoney() <= 0) {
				value = "0 元 ";
			} else {
				value = task.getMoney() + " 元";
			}
		} else { // K币
			value = task.getGold() + " K币";
		}
		task_gold_val.setText(value + "");

		// A placeholder until the countdown's first tick, one second later, replaces it.
		task_deadline.setText("已结束");

		task_bid_user_t.setText(task.getBidUsers().size() + " 人竞标");
		task_bid_user2_t.setText(task.getBidUsers().size() + " 人竞标");
		// The bidder list is shown only when there are bidders and isMine is not -1; otherwise
		// only the count label is shown. userJoins is assigned only on the showing branch.
		if (task.getBidUsers().size() == 0 || isMine == -1) {
			task_bid_lv.setVisibility(View.GONE);
			task_bid_user2_t.setVisibility(View.GONE);
			task_bid_user_t.setVisibility(View.VISIBLE);
		} else {
			task_bid_user2_t.setVisibility(View.VISIBLE);
			task_bid_lv.setVisibility(View.VISIBLE);
			task_bid_user_t.setVisibility(View.GONE);
			user_adapter = new TaskBidUserAdapter(this, userJoins = task.getBidUsers());
			task_bid_lv.setAdapter(user_adapter);
		}

		// A fresh list and adapter on every render, so comments from an earlier load are dropped
		// before page 0 is requested again.
		comments = new ArrayList<TaskComent>();
		listAdapter = new TaskCommentListAdapter(this, comments);
		task_comments.setAdapter(listAdapter);
		// 新的评论列表从第一页读起
		maxId = null;
		pageNumber = 0;
		initComments();

		task_bottom_awesome_btn.setOnClickListener(awesome());
		task_bottom_comment_btn.setOnClickListener(comment());
		task_bottom_btn.setOnClickListener(commonSubmit());
		task_bottom_l_btn.setOnClickListener(bottomLeft());
		task_bottom_r_btn.setOnClickListener(bottomRight());
		task_right_btn_mine.setOnClickListener(mineRight());
		task_left_btn_mine.setOnClickListener(mineLeft());

		task_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		task_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// popupWindow is created by iniPopupWindow at the end of initView, before this
				// listener can fire.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAsDropDown(relativeLayout1);
				}
			}
		});
		task_user_head.setOnClickListener(showUser(task.getUser()));
		iniPopupWindow();
	}

	private OnClickListener showUser(final User user) {
		return new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TaskActivity.this, UserActivity.class);
				intent.putExtra("phone", user.getPhone());
				startActivity(intent);

			}
		};
	}

	/**
	 * Hides every bottom control first, then shows only the set for the current state, so a
	 * re-render never leaves buttons from an earlier state visible. The labels written here are
	 * what commonSubmit, mineLeft, mineRight, bottomRight and awesome compare against, so each
	 * label must match its handler's check exactly. A break inside an inner branch skips the
	 * shared tail that shows the comment, like and main buttons.
	 */
	@SuppressLint("NewApi")
	private void initOption() {
		isMine = task.getOption().getIsMine();
		isAwesome = task.getOption().getIsAwesomed();
		isBid = task.getOption().getBid();
		taskState = task.getState();

		task_bottom_comment_btn.setVisibility(View.GONE);
		task_bottom_awesome_btn.setVisibility(View.GONE);
		task_bottom_btn.setVisibility(View.GONE);
		view2.setVisibility(View.GONE);
		task_bottom_r_btn.setVisibility(View.GONE);
		task_bottom_l_btn.setVisibility(View.GONE);
		task_end.setVisibility(View.GONE);
		task_right_btn_mine.setVisibility(View.GONE);
		task_left_btn_mine.setVisibility(View.GONE);
		// Only the liked icon is set here; an isAwesome other than 1 keeps whatever icon the view
		// already holds.
		if (isAwesome == 1) {
			task_bottom_awesome_btn.setImageDrawable(getResources().getDrawable(R.drawable.task_bottom_awesomed));
		}
		// Each state string maps to a switch code. For example, "已竞标" gives 32, and a state not
		// listed here, such as "已支付", gives 0.
		if (taskState.equals("已发布")) {
			OPTION = 16;
		} else if (taskState.equals("已选人")) {
			OPTION = 48;
		} else if (taskState.equals("已竞标")) {
			OPTION = 32;
		} else if (taskState.equals("申请退款")) {
			OPTION = 64;
		} else {
			OPTION = 0;
		}

		switch (OPTION) {
		case -1:
			ToastBreak.showToast("信息保护中！");
			finish();
			break;
		// In ended states the owner sees only the "已结束" text, and a viewer with isBid 2 gets the
		// "查看评价" button. Anyone else sees a "已结束" button along with the comment and like buttons.
		case 0:
			if (isMine == 1) {
				task_end.setText("已结束");
				task_end.setVisibility(View.VISIBLE);
			} else if (isBid == 2) {
				task_bottom_btn_t.setText("查看评价");
				task_bottom_btn.setVisibility(View.VISIBLE);
				view2.setVisibility(View.VISIBLE);
			} else {
				task_bottom_btn_t.setText("已结束");
				task_bottom_comment_btn.setVisibility(View.VISIBLE);
				task_bottom_awesome_btn.setVisibility(View.VISIBLE);
				task_bottom_btn.setVisibility(View.VISIBLE);
				view2.setVisibility(View.VISIBLE);
			}
			break;
		// A non-owner with isBid -1 gets "参与竞标". For any other non-owner isBid except -2, such as
		// 0, no label is set and only view2 is shown, leaving the main button hidden.
		case 16:
			if (isMine == 1) {
				task_left_btn_mine_t.setText("修改任务");
				task_left_btn_mine.setVisibility(View.VISIBLE);
				task_right_btn_mine_t.setText("取消任务");
				task_right_btn_mine.setVisibility(View.VISIBLE);
			} else if (isBid == -1) {
				task_bottom_btn_t.setText("参与竞标");
				task_bottom_comment_btn.setVisibility(View.VISIBLE);
				task_bottom_awesome_btn.setVisibility(View.VISIBLE);
				task_bottom_btn.setVisibility(View.VISIBLE);
			} else if (isBid == -2) {
				task_bottom_btn_t.setText("已放弃竞标");
				task_bottom_btn_t.setTextColor(Color.WHITE);
				task_bottom_btn.setBackground(getResources().getDrawable(R.drawable.send_msg));
				task_bottom_comment_btn.setVisibility(View.VISIBLE);
				task_bottom_awesome_btn.setVisibility(View.VISIBLE);
				task_bottom_btn.setVisibility(View.VISIBLE);
				view2.setVisibility(View.VISIBLE);
				break;
			}
			view2.setVisibility(View.VISIBLE);
			break;
		// An isBid of 0 or above reads "退出竞标". For example, isMine 0 with isBid 0 falls through to
		// the shared tail, which shows the comment, like and main buttons.
		case 32:
			if (isMine == 1) {
				task_left_btn_mine_t.setText("选牛人");
				task_left_btn_mine.setVisibility(View.VISIBLE);
				task_right_btn_mine_t.setText("取消任务");
				task_right_btn_mine.setVisibility(View.VISIBLE);
				view2.setVisibility(View.VISIBLE);
				break;
			} else {
				if (isBid == -1) {
					task_bottom_btn_t.setText("参与竞标");
				} else if (isBid >= 0) {
					task_bottom_btn_t.setText("退出竞标");
				} else if (isBid == -2) {
					task_bottom_btn_t.setText("已放弃竞标");
					task_bottom_btn_t.setTextColor(Color.WHITE);
					task_bottom_btn.setBackground(getResources().getDrawable(R.drawable.send_msg));
					task_bottom_comment_btn.setVisibility(View.VISIBLE);
					task_bottom_awesome_btn.setVisibility(View.VISIBLE);
					task_bottom_btn.setVisibility(View.VISIBLE);
					view2.setVisibility(View.VISIBLE);
					break;
				}
			}
			task_bottom_comment_btn.setVisibility(View.VISIBLE);
			task_bottom_awesome_btn.setVisibility(View.VISIBLE);
			task_bottom_btn.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);
			break;
		// isBid 1 gets "已参加" and swaps the like icon for a phone icon, which awesome() then treats
		// as a call button.
		case 48:
			if (isMine == 1) {
				task_bottom_btn_t.setText("完成并评价");
				task_bottom_r_btn_t.setText("申请退款");
				task_bottom_l_btn_t.setText("联系他");
				task_bottom_r_btn.setVisibility(View.VISIBLE);
				task_bottom_l_btn.setVisibility(View.VISIBLE);
				task_bottom_btn.setVisibility(View.VISIBLE);
				view2.setVisibility(View.VISIBLE);
				break;
			} else {
				if (isBid == -1) {
					task_bottom_btn_t.setText("参与竞标");
				} else if (isBid == 0) {
					task_bottom_btn_t.setText("退出竞标");
				} else if (isBid == 1) {
					task_bottom_btn_t.setText("已参加");
					task_bottom_awesome_btn.setImageDrawable(getResources().getDrawable(R.drawable.task_bottom_phone));
				} else if (isBid == -2) {
					task_bottom_btn_t.setText("已放弃竞标");
					task_bottom_btn_t.setTextColor(Color.WHITE);
					task_bottom_btn.setBackground(getResources().getDrawable(R.drawable.send_msg));
					task_bottom_comment_btn.setVisibility(View.VISIBLE);
					task_bottom_awesome_btn.setVisibility(View.VISIBLE);
					task_bottom_btn.setVisibility(View.VISIBLE);
					view2.setVisibility(View.VISIBLE);
					break;
				}
			}
			task_bottom_comment_btn.setVisibility(View.VISIBLE);
			task_bottom_awesome_btn.setVisibility(View.VISIBLE);
			task_bottom_btn.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);
			break;
		// The owner sees the same trio as in case 48. A viewer with isBid 1 gets agree-refund,
		// refuse-refund and contact. isBid -2 or 3 get a main button with white text on the
		// send_msg background.
		case 64:
			if (isMine == 1) {
				task_bottom_btn_t.setText("完成并评价");
				task_bottom_r_btn_t.setText("申请退款");
				task_bottom_l_btn_t.setText("联系他");
				task_bottom_r_btn.setVisibility(View.VISIBLE);
				task_bottom_l_btn.setVisibility(View.VISIBLE);
				task_bottom_btn.setVisibility(View.VISIBLE);
				view2.setVisibility(View.VISIBLE);
				break;
			} else {
				if (isBid == 1) {
					task_bottom_btn_t.setText("同意退款");
					task_bottom_r_btn_t.setText("拒绝退款");
					task_bottom_l_btn_t.setText("联系他");
					task_bottom_r_btn.setVisibility(View.VISIBLE);
					task_bottom_l_btn.setVisibility(View.VISIBLE);
					task_bottom_btn.setVisibility(View.VISIBLE);
					view2.setVisibility(View.VISIBLE);
					break;
				} else if (isBid == -1) {
					task_bottom_btn_t.setText("参与竞标");
				} else if (isBid == 0) {
					task_bottom_btn_t.setText("退出竞标");
				} else if (isBid == -2) {
					task_bottom_btn_t.setText("已放弃竞标");
					task_bottom_btn_t.setTextColor(Color.WHITE);
					task_bottom_btn.setBackground(getResources().getDrawable(R.drawable.send_msg));
					task_bottom_comment_btn.setVisibility(View.VISIBLE);
					task_bottom_awesome_btn.setVisibility(View.VISIBLE);
					task_bottom_btn.setVisibility(View.VISIBLE);
					view2.setVisibility(View.VISIBLE);
					break;
				} else if (isBid == 3) {
					task_bottom_btn_t.setText("结束");
					task_bottom_btn_t.setTextColor(Color.WHITE);
					task_bottom_btn.setBackground(getResources().getDrawable(R.drawable.send_msg));
					task_bottom_comment_btn.setVisibility(View.VISIBLE);
					task_bottom_awesome_btn.setVisibility(View.VISIBLE);
					task_bottom_btn.setVisibility(View.VISIBLE);
					view2.setVisibility(View.VISIBLE);
					break;
				}
			}
			task_bottom_comment_btn.setVisibility(View.VISIBLE);
			task_bottom_awesome_btn.setVisibility(View.VISIBLE);
			task_bottom_btn.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private Handler timer;
	private Runnable update;

	/**
	 * Cancels the previous countdown before starting a new one, so a reload never leaves two
	 * tickers writing the same view. The deadline is parsed as yyyy-MM-dd HH:mm:ss in the device's
	 * default time zone. A bad format throws ParseException to the caller before any tick is
	 * scheduled.
	 */
	private void updateDeadline() throws ParseException {
		if (timer != null) {
			timer.removeCallbacks(update); // 重新加载任务时换掉上次的倒计时
		}
		timer = new Handler();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final long deadline = sdf.parse(task.getDeadline()).getTime();
		update = new Runnable() {
			@Override
			public void run() {
				// Each tick reschedules itself one second later until the deadline passes or
				// taskState is one of the three final states. When it stops, the main button is
				// disabled only if its label is still "参与竞标".
				long remain = deadline - System.currentTimeMillis();
				if (remain < 0 || taskState.equals("已支付") || taskState.equals("已退款")|| taskState.equals("已过期")) {
					task_deadline.setText("已结束");
					task_bottom_btn.setEnabled(!task_bottom_btn_t.getText().toString().equals("参与竞标"));
				} else {
					task_deadline.setText(getRemainStr(remain));
					timer.postDelayed(update, 1000);
				}
			}
		};
		timer.postDelayed(update, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending tick stops the runnable from touching views after the activity is
		// destroyed.
		if (timer != null) {
			timer.removeCallbacks(update);
		}
	}

	/**
	 * Integer division drops the milliseconds. For 3,725,000 ms: sec is 3725, s is 5 and min is
	 * 62. Since min is over 60, h becomes 1 and min 2, giving "1 小时 2 分 5 秒". The thresholds use
	 * <=, so exactly 60 seconds stays "60 秒", 60 minutes stays in the minutes form and 24 hours
	 * stays in the hours form. Days appear only from 25 hours on.
	 */
	protected CharSequence getRemainStr(long remain) {
		String result = null;
		long sec = remain / 1000;
		if (sec <= 60) {
			result = sec + " 秒";
		} else {
			long s = sec % 60;
			long min = sec / 60;
			if (min <= 60) {
				result = min + " 分 " + s + " 秒";
			} else {
				long h = min / 60;
				min = min % 60;
				if (h <= 24) {
					result = h + " 小时 " + min + " 分 " + s + " 秒";
				} else {
					long d = h / 24;
					h = h % 24;
					result = d + " 天 " + h + " 小时 " + min + " 分 " + s + " 秒";
				}
			}
		}
		return result;
	}

	/** 对于我的任务改变任务状态 */

	private OnClickListener mineLeft() {
		// Dispatches on the owner's left label: "修改任务" opens the editor and "选牛人" opens the bidder
		// picker. Any other text does nothing.
		return new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (task_left_btn_mine_t.getText().toString().equals("修改任务")) {
					updateTask();
				} else if (task_left_btn_mine_t.getText().toString().equals("选牛人")) {
					selectUser();
				}
			}
		};
	}

	private OnClickListener mineRight() {
		return new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The whole "/option/task_id/phone" segment of the updateTask template is replaced
				// in one step, so the template must contain that exact sequence. Task 12 gives
				// "/cancel/12/" followed by the stored phone.
				Log.d("ALERT", task_right_btn_mine_t.getText().toString());
				if (task_right_btn_mine_t.getText().toString().equals("取消任务")) {
					submit(XQ.Server
							+ XQ.updateTask.replaceAll("/option/task_id/phone",
									"/cancel/" + task.getId() + "/" + SharePreference.instance().getPhone(false)));
				}
			}
		};
	}

	/** 底部按钮 */

	private OnClickListener bottomRight() {
		// Looks up the phone of the first userJoins entry with isbid 1, or an empty string if none
		// matches. "申请退款" opens ApplyOrRefuseActivity with ISMAIN 1 and that phone as bid_user.
		// "拒绝退款" opens it with ISMAIN -1 and the publisher's phone as task_user, for a result
		// under request code 0.
		return new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String phone = "";
				for (UserJoin it : userJoins) {
					if (it.getIsbid() == 1) {
						phone = it.getUser().getPhone();
						break;
					}
				}
				if (task_bottom_r_btn_t.getText().toString().equals("申请退款")) {
					Intent intent = new Intent(TaskActivity.this, ApplyOrRefuseActivity.class);
					intent.putExtra("ISMAIN", 1);
					intent.putExtra("task_id", task.getId());
					intent.putExtra("task_title", task.getTitle());
					intent.putExtra("bid_user", phone);
					startActivity(intent);
				} else if (task_bottom_r_btn_t.getText().toString().equals("拒绝退款")) {
					Intent intent = new Intent(TaskActivity.this, ApplyOrRefuseActivity.class);
					intent.putExtra("ISMAIN", -1);
					intent.putExtra("task_id", task.getId());
					intent.putExtra("task_title", task.getTitle());
					intent.putExtra("task_user", task.getUser().getPhone());
					startActivityForResult(intent, 0);
				}
			}
		};
	}

	private OnClickListener bottomLeft() {
		return new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With isMine 1 this dials the bidder whose isbid is 1; otherwise it dials the
				// publisher. Phones starting with "wx_" or "WX_" cannot be dialed, so a toast asks
				// the user to send a message instead. ACTION_CALL places the call directly and
				// needs the CALL_PHONE permission.
				if (isMine == 1) {
					String phone = "";
					for (UserJoin it : userJoins) {
						if (it.getIsbid() == 1) {
							phone = it.getUser().getPhone();
							break;
						}
					}
					if (phone.startsWith("wx_") || phone.startsWith("WX_")) {
						ToastBreak.showToast("竞标人使用的是微信登陆，请发消息联系。");
						return;
					}
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
					startActivity(intent);
				} else {
					// 联系发布者
					String publisherPhone = task.getUser().getPhone();
					if (publisherPhone.startsWith("wx_") || publisherPhone.startsWith("WX_")) {
						ToastBreak.showToast("发布人使用的是微信登陆，请发消息联系。");
					} else {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + task.getUser().getPhone()));
						startActivity(intent);
					}
				}
			}
		};
	}

	private OnClickListener commonSubmit() {
		return new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Bidding requires the stored phone or wx_or_phone to be 11 digits: a 1, then 3,
				// 5, 7 or 8 followed by any digit, or the pair 47, then eight more digits. For
				// example, "13012345678" passes, while "wx_abc" sends the user to
				// ApprovePhoneActivity. The ^ and $ anchors make find() require a whole-string
				// match.
				if (task_bottom_btn_t.getText().toString().equals("参与竞标")) {
					Pattern p = Pattern.compile("^1(3[0-9]{1}|47|5[0-9]{1}|7[0-9]|8[0-9]{1})[0-9]{8}$");
					String phone = SharePreference.instance().getPhone(false);

					String wxOrPhone = SharePreference.instance().getWx_or_phone();
					if (p.matcher(phone).find() || p.matcher(wxOrPhone).find()) {
						bidTask();
					} else {
						ToastBreak.showToast("请认证手机号");
						Intent intent = new Intent();
						intent.setClass(TaskActivity.this, ApprovePhoneActivity.class);
						startActivity(intent);
					}
				} else if (task_bottom_btn_t.getText().toString().equals("退出竞标")) {
					// Leaving a bid asks for confirmation first; only the confirm button calls
					// cancelBid.
					new SweetAlertDialog(TaskActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("警告")
							.setContentText("取消竞标后就无法在此参与此任务竞标！").setCancelText("返回").setConfirmText("确定")
							.showCancelButton(true).setConfirmClickListener(new OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									cancelBid();
									sweetAlertDialog.cancel();
								}
							}).setCancelClickListener(new OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.cancel();
								}
							}).show();
				} else if (task_bottom_btn_t.getText().toString().equals("完成并评价")) {
					payment();
				} else if (task_bottom_btn_t.getText().toString().equals("同意退款")) {
					agreeCancel();
				} else if (task_bottom_btn_t.getText().toString().equals("查看评价")) {
					showComment();
				}
			}
		};
	}

	/**
	 * Opens UserCommentActivity with no extras and leaves the main button enabled.
	 */
	protected void showComment() {
		Intent intent = new Intent(this, UserCommentActivity.class);
		startActivity(intent);
		task_bottom_btn.setEnabled(true);
	}

	/**
	 * Sends the agreeCancelTask request and the chat message to the publisher back to back. The
	 * message goes out without waiting for the server's reply.
	 */
	protected void agreeCancel() {
		submit(XQ.Server
				+ XQ.bidTaskOption.replaceAll("/option/task_id/phone",
						"/agreeCancelTask/" + task.getId() + "/" + SharePreference.instance().getPhone(false)));
		sendMsg(task.getUser().getPhone(), "你好，我是" + SharePreference.instance().getName() + ",同意你的任务【"
				+ task.getTitle() + "】退款申请。");
	}

	/**
	 * Issues a GET and reloads through initTask when the reply is valid and carries a task; the
	 * returned task itself is not used. Only onSuccess is overridden, so a failed request changes
	 * nothing on screen.
	 */
	private void submit(String url) {
		Log.d("ALERT", url);
		HttpImpl.get().getClient().get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<Task> jd = new JsonData<Task>(response, Task.class);
				if (jd.val()) {
					Task t = jd.getBean();
					if (t != null) {
						initTask();
					}
				}
			}
		});
	}

	/**
	 * The username is lowercased for both the conversation lookup and the receipt, so "WX_Ab" and
	 * "wx_ab" reach the same conversation. The message is added to the local conversation before
	 * sending. The send callbacks are empty, so delivery results are not reported.
	 */
	private void sendMsg(String toUsername, String messageTXT) {
		EMConversation conversation = EMChatManager.getInstance().getConversation(toUsername.toLowerCase());
		EMMessage message = EMMessage.createSendMessage(Type.TXT);
		TextMessageBody txtBody = new TextMessageBody(messageTXT);
		message.addBody(txtBody);
		message.setReceipt(toUsername.toLowerCase());
		conversation.addMessage(message);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onProgress(int arg0, String arg1) {

			}

			@Override
			public void onError(int arg0, String arg1) {

			}
		});
	}

	/**
	 * The payee is the first userJoins entry with isbid 1, or an empty string. The amount extra is
	 * money when ismoney is 1 and gold otherwise, and ismoney is passed along. Result code 1005
	 * from the payment screen is handled in onActivityResult.
	 */
	protected void payment() {
		String phone = "";
		for (UserJoin it : userJoins) {
			if (it.getIsbid() == 1) {
				phone = it.getUser().getPhone();
				break;
			}
		}
		Intent intent = new Intent(this, TaskPaymentActivity.class);
		intent.putExtra("task_id", task.getId());
		intent.putExtra("phone", phone);
		intent.putExtra("gold", task.getIsmoney() == 1 ? task.getMoney() : task.getGold());
		intent.putExtra("ismoney", task.getIsmoney());
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.pub_in, R.anim.view_stay);
	}

	/**
	 * Result 1004 from the picker triggers select() and a reload.
	 */
	protected void selectUser() {
		Intent intent = new Intent(this, TaskSelectUserActivity.class);
		intent.putExtra("id", task.getId());
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.pub_in, R.anim.view_stay);
	}

	/**
	 * Passes the current task for editing; result 1002 reloads it.
	 */
	protected void updateTask() {
		Intent intent = new Intent(this, PublishActivity.class);
		intent.putExtra("task", task);
		startActivityForResult(intent, 0);
		ToastBreak.showToast("仅修改标题和内容信息有效。");
	}

	private OnClickListener comment() {
		return new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The same phone check as for bidding. A verified user opens TaskCommentActivity,
				// whose result 1006 refreshes the list and notifies the publisher.
				Pattern p = Pattern.compile("^1(3[0-9]{1}|47|5[0-9]{1}|7[0-9]|8[0-9]{1})[0-9]{8}$");
				String phone = SharePreference.instance().getPhone(false);

				String wxOrPhone = SharePreference.instance().getWx_or_phone();
				if (p.matcher(phone).find() || p.matcher(wxOrPhone).find()) {
					Intent intent = new Intent(TaskActivity.this, TaskCommentActivity.class);
					intent.putExtra("task_id", task.getId());
					startActivityForResult(intent, 0);
				} else {
					ToastBreak.showToast("请认证手机号");
					Intent intent = new Intent();
					intent.setClass(TaskActivity.this, ApprovePhoneActivity.class);
					startActivity(intent);
				}
			}
		};
	}

	private OnClickListener awesome() {
		return new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The like button doubles as a call button when the main label is "已参加", as case
				// 48 sets for a viewer with isBid 1. Otherwise a second like is refused locally
				// using isAwesome.
				if (task_bottom_btn_t.getText().toString().equals("已参加")) {
					String publisherPhone = task.getUser().getPhone();
					if (publisherPhone.startsWith("wx_") || publisherPhone.startsWith("WX_")) {
						ToastBreak.showToast("发布人使用的是微信登陆，请发消息联系。");
					} else {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + task.getUser().getPhone()));
						startActivity(intent);
					}
				} else if (isAwesome == 1) {
					ToastBreak.showToast("已经赞过啦！");
				} else {
					awesomeTask();
				}
			}
		};
	}

	/**
	 * The option, task_id and phone placeholders of bidTaskOption are replaced in that order. A
	 * failed request closes the screen. A valid reply with a task re-renders and sends a "CANCEL"
	 * CMD to the publisher; a reply without one shows the server's message.
	 */
	protected void cancelBid() {
		waitUtil.showWait();
		HttpImpl.get().getClient()
				.get(XQ.Server
						+ XQ.bidTaskOption.replaceAll("option", "cancelBid").replaceAll("task_id", "" + task.getId())
								.replaceAll("phone", SharePreference.instance().getPhone(false)),
						new JsonHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers, responseString, throwable);
								TaskActivity.this.finish();
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								JsonData<Task> jd = new JsonData<Task>(response, Task.class);
								if (jd.val()) {
									Task res = jd.getBean();
									if (res != null) {
										task = res;
										initView();
										sendCMDAction("CANCEL", task.getUser().getPhone());
									} else {
										ToastBreak.showToast(jd.getMessage());
									}
								} else {
									ToastBreak.showToast("出错啦:" + jd.getMessage());
								}
								waitUtil.cancelWait();
							}
						});
	}

	/**
	 * On success it re-renders, sends a "BIDTASK" CMD, and reuses the returned username to send
	 * the publisher a text with the bidder's name, school and contact. The contact is the stored
	 * phone if Local.isPhone accepts it, and wx_or_phone otherwise. A failed request closes the
	 * screen.
	 */
	protected void bidTask() {
		waitUtil.showWait();
		HttpImpl.get().getClient()
				.get(XQ.Server
						+ XQ.bidTaskOption.replaceAll("option", "bid").replaceAll("task_id", "" + task.getId())
								.replaceAll("phone", SharePreference.instance().getPhone(false)),
						new JsonHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers, responseString, throwable);
								TaskActivity.this.finish();
								waitUtil.cancelWait();
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								JsonData<Task> jd = new JsonData<Task>(response, Task.class);
								if (jd.val()) {
									Task res = jd.getBean();
									if (res != null) {
										task = res;
										initView();
										String toUsername = sendCMDAction("BIDTASK", task.getUser().getPhone());
										EMConversation conversation = EMChatManager.getInstance()
												.getConversation(toUsername.toLowerCase());
										EMMessage message = EMMessage.createSendMessage(Type.TXT);
										String myContact;
										if (Local.instance().isPhone(SharePreference.instance().getPhone(false))) {
											myContact = SharePreference.instance().getPhone(false);
										} else {
											myContact = SharePreference.instance().getWx_or_phone();
										}
										TextMessageBody txtBody = new TextMessageBody("你好，我是"
												+ SharePreference.instance().getName() + ",想要帮你去完成任务【"
												+ task.getTitle() + "】,我来自" + SharePreference.instance().getSchool()
												+ ",我的电话是：" + myContact + "。选我[:D]");
										message.addBody(txtBody);
										message.setReceipt(toUsername.toLowerCase());
										conversation.addMessage(message);
										EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

											@Override
											public void onSuccess() {

											}

											@Override
											public void onProgress(int arg0, String arg1) {

											}

											@Override
											public void onError(int arg0, String arg1) {

											}
										});
									} else {
										ToastBreak.showToast(jd.getMessage());
									}
									waitUtil.cancelWait();
								} else {
									ToastBreak.showToast("出错啦！");
									waitUtil.cancelWait();
								}
							}
						});
	}

	/**
	 * Fills task_id and phone in the awesomeOrReport template. On a valid reply the count comes
	 * from the returned task, or from the current one if the reply carried none. isAwesome is set
	 * so that further taps only show a toast.
	 */
	protected void awesomeTask() {
		waitUtil.showWait();
		HttpImpl.get()
				.getClient()
				.get(XQ.Server
						+ XQ.awesomeOrReport.replaceAll("task_id", "" + task.getId()).replaceAll("phone",
								SharePreference.instance().getPhone(false)), new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						TaskActivity.this.finish();
						waitUtil.cancelWait();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						JsonData<Task> jd = new JsonData<Task>(response, Task.class);
						if (jd.val()) {
							Task res = jd.getBean();
							if (res != null) {
								task = res;
							}
							task_awesome_count.setText(task.getAwesome() + "");
							isAwesome = 1;
							task_bottom_awesome_btn.setImageDrawable(getResources().getDrawable(
									R.drawable.task_bottom_awesomed));
							waitUtil.cancelWait();
						} else {
							ToastBreak.showToast("出错啦！");
							waitUtil.cancelWait();
						}
					}
				});
	}

	/** 右上下拉 菜单 pop */
	private void iniPopupWindow() {
		// Rebuilt on every initView. A background drawable together with outside-touchable lets
		// taps outside close the popup, and focusable lets the back key close it.
		layout = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.activity_task_popwindow_more, null);
		layout.findViewById(R.id.l_t_1).setOnClickListener(share());
		layout.findViewById(R.id.l_t_2).setOnClickListener(report());

		popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style_pop);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
	}

	private OnClickListener report() {
		return new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showReportDialog();
			}
		};
	}

	@SuppressLint("NewApi")
	protected void showReportDialog() {
		// The EditText has no background and up to three lines. Trimmed input is stored in
		// content, and empty input sends nothing. setBackground needs API 16, hence the lint
		// suppression on this method.
		android.app.AlertDialog.Builder builder = new Builder(this);
		final EditText input = new EditText(this);
		input.setBackground(null);
		input.setMaxLines(3);
		input.setHint("请概述举报理由，谢谢！");
		builder.setTitle("举报 此任务信息");
		builder.setView(input);

		builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				content = input.getText().toString().trim();
				if (!content.equals("")) {
					reportUserCommit();
					dialog.dismiss();
				}
			}
		});
		builder.setNegativeButton("点错了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	protected void reportUserCommit() {
		// Reuses the awesomeOrReport template with "awesome" replaced by "report", so the template
		// must contain that word. The text is posted as "content". onFinish hides the spinner
		// after any outcome.
		waitUtil.showWait();
		RequestParams params = new RequestParams();
		params.put("content", content);
		NetWork.basePost(
				XQ.Server
						+ XQ.awesomeOrReport.replaceAll("awesome", "report")
								.replaceAll("task_id", "" + task.getId())
								.replaceAll("phone", SharePreference.instance().getPhone(false)), params,
				new OnBaseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						JsonData<Result> jd = new JsonData<Result>(response, Result.class);
						if (jd.val()) {
							ToastBreak.showToast("谢谢，我们会尽快处理您的信息");
							waitUtil.cancelWait();
						} else {
							ToastBreak.showToast(jd.getMessage());
							waitUtil.cancelWait();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						waitUtil.cancelWait();
					};

					@Override
					public void onFinish() {
						super.onFinish();
						waitUtil.cancelWait();
					}
				});
	}

	/** 分享 */
	private OnClickListener share() {
		return new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// App.WXLogin is cleared before the chooser opens and again after each share
				// request.
				App.WXLogin = false;// 分享
				showShareDialog();
			}
		};
	}

	private void showShareDialog() {
		// Item 0 shares to a WeChat chat and item 1 to the timeline. Either one also sends a GET
		// to the integral endpoint with the stored phone and ignores the reply.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).setItems(new String[] { "微信好友", "微信朋友圈" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								wechatShare(0);
								HttpImpl.get()
										.getClient()
										.get(XQ.Server + "/user/integral/add/"
												+ SharePreference.instance().getPhone(false) + "/6",
												new JsonHttpResponseHandler() {
										});
							} else {
								wechatShare(1);
								HttpImpl.get()
										.getClient()
										.get(XQ.Server + "/user/integral/add/"
												+ SharePreference.instance().getPhone(false) + "/6",
												new JsonHttpResponseHandler() {
										});
							}
						}
					}).create();
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://share.example/web/show/task/" + task.getId();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// The title is the text after the first ':', so "Help:move boxes" gives "move boxes". With
		// no colon, indexOf returns -1 and the whole title is kept.
		msg.title = task.getTitle().substring(task.getTitle().indexOf(':') + 1, task.getTitle().length());
		msg.description = task.getDescription();
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.wx_logo);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as a per-request transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// flag 0 picks the session scene; any other value picks the timeline scene.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		App.WXapi.sendReq(req);
		App.WXLogin = false;
	}

	/** 评论 */
	private void initComments() {
		// Posts pageNumber, plus maxId when set, under the Paginate keys. Every request ends in
		// onFinish, which lowers pageNumber by one, while onSuccess raises it by one only for a
		// non-empty page. The net change is therefore zero when rows arrive and minus one
		// otherwise. For example, initView sets 0 and page 0 returns rows, so pageNumber ends at
		// 0. A pull-up makes it 1 and requests page 1; if that page is empty, it drops back to 0
		// and the next pull-up asks for page 1 again.
		RequestParams params = new RequestParams();
		params.put(Paginate.pageNumber, pageNumber);
		if (maxId != null) {
			params.put(Paginate.maxId, maxId);
		}
		NetWork.basePost(
				XQ.Server
						+ XQ.taskCommentOption.replaceAll("option", "list").replaceAll("task_id", "" + task.getId())
								.replaceAll("phone", SharePreference.instance().getPhone(false)), params,
				new OnBaseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						JsonData<TaskComent> jd = new JsonData<TaskComent>(response, TaskComent.class);
						if (jd.val()) {
							List<TaskComent> list = jd.getListBean();
							if (list != null) {
								// onFinish已把页码退回，有数据才前进
								if (list.size() != 0) {
									pageNumber++;
								}
								TaskActivity.comments.addAll(list);
								// The count shows how many comments have been loaded so far, not a
								// server total.
								task_comment_num.setText(comments.size() + "");
								listAdapter.notifyDataSetChanged();
							}
						} else {
							ToastBreak.showToast("评论加载失败");
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// 加载失败、出错或无数据时页码退回，下次上拉重新请求这一页
						pageNumber--;
						pullToRefreshScrollView.onRefreshComplete();
					}
				});
	}

	/**
	 * Looks up the school name by id in the local database opened through SQLdm; no matching row
	 * yields an empty string. The cursor and database are closed before returning.
	 */
	private CharSequence getSchoolName(int school_id) {
		String school = "";
		new SQLdm().openDatabase(this).close();
		SQLiteDatabase database;
		database = new SQLdm().openDatabase(App.getContext());
		Cursor cur = database.rawQuery("select name from school where id = ? ", new String[] { school_id + "" });
		if (cur.moveToNext()) {
			school = cur.getString(cur.getColumnIndex("name"));
		}
		cur.close();
		database.close();
		return school;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so no menu items appear.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every screen started for a result uses request code 0, so resultCode alone picks the
		// branch. Any other code, including a cancellation, does nothing.
		if (requestCode == 0) {
			if (resultCode == 1002) { // 编辑了任务内容
				initTask();
			} else if (resultCode == 1004) {// 确定好竞标人
				// select() notifies the chosen bidder and sends the hire request, while initTask
				// reloads without waiting for that request's reply.
				user_adapter.notifyDataSetChanged();
				select();
				initTask();
			} else if (resultCode == 1005) {// 支付成功
				// 1005 expects a "task" extra, which is kept before a reload starts. The payee is
				// then looked up in userJoins as it stood before that reload completes, and
				// receives a text and a "PAY" CMD.
				Task t = (Task) data.getExtras().getSerializable("task");
				if (t != null) {
					task = t;
					initTask();
					String phone = "";
					for (UserJoin it : userJoins) {
						if (it.getIsbid() == 1) {
							phone = it.getUser().getPhone();
							break;
						}
					}
					sendMsg(phone, "你好，感谢你帮我完成任务【" + task.getTitle() + "】，我向你支付了" + task.getMoney() + "元，请查收！如有问题，请联系我："
							+ (Local.instance().isPhone(SharePreference.instance().getPhone(false)) ? SharePreference
									.instance().getPhone(false) : SharePreference.instance().getWx_or_phone()));
					sendCMDAction("PAY", phone);
				}
			} else if (resultCode == 1006) {// 发布评论
				listAdapter.notifyDataSetChanged();
				// 1006 only redraws the existing list without refetching comments, then sends a
				// "COMMENT" CMD to the publisher.
				sendCMDAction("COMMENT", task.getUser().getPhone());
			}
		}
	}

	/**
	 * Picks the first bidder with isbid 1, sends a "BIDDED" CMD and a greeting with the owner's
	 * contact, then requests the hire. The phone placeholder is replaced by the owner's phone
	 * followed by "?userPhones=" and the bidder's phone, which turns the end of the path into a
	 * query string. A valid reply updates task without re-rendering, and a failure closes the
	 * screen.
	 */
	private void select() {
		String phone = "";
		for (UserJoin it : userJoins) {
			if (it.getIsbid() == 1) {
				phone = it.getUser().getPhone();
				break;
			}
		}
		sendCMDAction("BIDDED", phone);
		sendMsg(
				phone,
				"你好，我叫" + SharePreference.instance().getName() + ",在我的任务【" + task.getTitle()
						+ "】中选择了你,我的电话是："
						+ (Local.instance().isPhone(SharePreference.instance().getPhone(false)) ? SharePreference
								.instance().getPhone(false) : SharePreference.instance().getWx_or_phone()) + "。即时联系我哟[:D]");
		HttpImpl.get()
				.getClient()
				.get(XQ.Server
						+ XQ.bidTaskOption.replaceAll("option", "hire").replaceAll("task_id", "" + task.getId())
								.replaceAll("phone", SharePreference.instance().getPhone(false) + "?userPhones=" + phone),
						new JsonHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers, responseString, throwable);
								TaskActivity.this.finish();
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								JsonData<Task> jd = new JsonData<Task>(response, Task.class);
								if (jd.val()) {
									Task res = jd.getBean();
									if (res != null) {
										task = res;
									} else {
										ToastBreak.showToast(jd.getMessage());
									}
								} else {
									ToastBreak.showToast("出错啦！");
								}
							}
						});
	}

	/** 透传 */
	private String sendCMDAction(String action, String toUsername) {
		// 创建一条cmd消息
		EMMessage cmdMsg = EMMessage.createSendMessage(Type.CMD);
		// Sends a CMD message whose body is the action name and whose task_id attribute is this
		// task's id, addressed to the lowercased username. It returns toUsername unchanged, not
		// lowercased, so callers such as bidTask can reuse it. The empty callbacks drop any send
		// result.
		CmdMessageBody cmdBody = new CmdMessageBody(action);
		cmdMsg.setReceipt(toUsername.toLowerCase());
		String task_id = "" + task.getId();
		cmdMsg.setAttribute("task_id", task_id);
		cmdMsg.addBody(cmdBody);
		EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onProgress(int arg0, String arg1) {

			}

			@Override
			public void onError(int arg0, String arg1) {

			}
		});
		return toUsername;
	}
}
