/*
 * Shows another user's profile, picked by the "phone" intent extra, and lets the viewer follow,
 * blacklist, report or message that user. onCreate wires the buttons and the pull-to-refresh, then
 * getUserInfo loads the profile. Its success path, updateViewAndData, fills the header, builds the
 * popup menu and creates both lists. Only then does it start the task and comment loads
 * (initBaseData, initComment). Every network call builds its URL from XQ.userCenterOption by
 * swapping "option/p" for an action segment and every "phone" for a phone number. The ISTASK flag
 * decides which list a pull gesture refreshes.
 */
package com.dramerel.main;

import com.dramerel.bean.Paginate;
import com.dramerel.conf.XQ;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.Result;
import com.dramerel.bean.Task;
import com.dramerel.bean.User;
import com.dramerel.bean.UserStar;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.fragment.adapter.UserCommentAdapter;
import com.dramerel.fragment.adapter.UserJoinTaskListTaskAdapter;
import com.dramerel.utils.ImageUtil;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.Local;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SQLdm;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.WaitUtil;
import com.dramerel.widget.InScroListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Page, maxId and refresh-mode state is kept separately for the task list (_T/_t) and the comment
 * list (_C/_c), so the two lists page independently.
 */
public class UserActivity extends AnalyActivity {
	@ViewInject(R.id.user_center_headicon)
	private ImageView user_center_headicon;
	@ViewInject(R.id.user_center_username)
	private TextView user_center_username;
	@ViewInject(R.id.user_center_lv)
	private TextView user_center_lv;
	@ViewInject(R.id.user_center_school)
	private TextView user_center_school;
	@ViewInject(R.id.user_center_sex)
	private ImageView user_center_sex;
	@ViewInject(R.id.user_center_star)
	private RatingBar user_center_star;
	@ViewInject(R.id.user_center_verify)
	private ImageView user_center_verify;
	@ViewInject(R.id.user_center_fav)
	private TextView user_center_fav;
	@ViewInject(R.id.user_center_fav_btn)
	private RelativeLayout user_center_fav_btn;
	@ViewInject(R.id.user_center_message)
	private RelativeLayout user_center_message;
	@ViewInject(R.id.user_task)
	private RelativeLayout user_task;
	@ViewInject(R.id.user_task_t)
	private TextView user_task_t;
	@ViewInject(R.id.user_comment)
	private RelativeLayout user_comment;
	@ViewInject(R.id.user_comment_t)
	private TextView user_comment_t;
	
	/**
	 * Holds the viewed user's tasks and is shown while ISTASK is true; commentList below is shown
	 * otherwise.
	 */
	@ViewInject(R.id.user_list)
	private InScroListView list;
	@ViewInject(R.id.user_list_comment)
	private InScroListView commentList;
	private UserJoinTaskListTaskAdapter adapter;
	private UserCommentAdapter commentAdapter;
	@ViewInject(R.id.niuren_user_back)
	private ImageView niuren_user_back;
	@ViewInject(R.id.niuren_user_more)
	private ImageView niuren_user_more;
	/**
	 * Stays null until updateViewAndData runs initPopWind, so its null state doubles as a "profile
	 * not loaded yet" flag.
	 */
	private PopupWindow popupWindow;
	private WaitUtil wait;
	@ViewInject(R.id.niuren_user_name)
	private TextView niuren_user_name;
	@ViewInject(R.id.relativeLayout1)
	private RelativeLayout relativeLayout1;
	@ViewInject(R.id.scrollView1)
	private PullToRefreshScrollView pullToRefreshScrollView;
	/**
	 * phone identifies the viewed user and is sent as the target of every action. content holds
	 * the report text between dialog() and reportUserCommit().
	 */
	private String phone,content;
	/**
	 * -1 means not blacklisted and 1 means blacklisted; the server value replaces it once the
	 * profile loads.
	 */
	private int isBlack = -1;
	/**
	 * null means no maxId parameter is sent. A pull-up sets it to the id of the first item in the
	 * list, and a pull-down resets it to null.
	 */
	private Long maxId_T = null,maxId_C = null;
	/**
	 * Page index sent with each list request, starting at 0; a pull-up moves it forward only when
	 * the server returned items.
	 */
	private int pageNumber_t = 0,pageNumber_c = 0;
	/**
	 * true means the next response replaces the list (first load or pull-down), and false means it
	 * is appended (pull-up).
	 */
	private boolean REFRESH_T = true,REFRESH_C = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		ViewUtils.inject(this);
		// The viewed user's phone number; every request below depends on it.
		phone = this.getIntent().getStringExtra("phone");
		wait = new WaitUtil(this);
		niuren_user_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UserActivity.this.finish();
			}
		});
		user_task.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				list.setVisibility(View.VISIBLE);
				commentList.setVisibility(View.GONE);
				// In ARGB an alpha byte of 00 makes the selected tab's background transparent,
				// while the other tab gets the opaque green 0xff22ac67 and near-white text.
				user_task.setBackgroundColor(0x0000ff00);
				user_task_t.setTextColor(0xff22ac67);
				user_comment.setBackgroundColor(0xff22ac67);
				user_comment_t.setTextColor(0xfffefefe);
				// Routes later pull gestures to the task list.
				ISTASK = true;
			}
		});
		user_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				commentList.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
				user_comment_t.setTextColor(0xff22ac67);
				user_comment.setBackgroundColor(0x00000000);
				user_task.setBackgroundColor(0xff22ac67);
				user_task_t.setTextColor(0xfffefefe);
				ISTASK = false;
			}
		});
		user_center_fav_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A blacklisted user cannot be followed, so the request is not sent; before the
				// profile loads isBlack is still -1 and the request goes through.
				if(isBlack == 1) {
					ToastBreak.showToast("无法关注黑名单用户！");
				} else {
					favUser();
				}
			}
		});
		
		niuren_user_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow == null) {// 用户信息还没有拿到
					return;
				}
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					// Tapping again while the menu is open closes it instead of stacking a second
					// one.
					popupWindow.showAsDropDown(relativeLayout1);
				}
			}
		});
		user_center_message.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (user == null) {// 用户信息还没有拿到
					return;
				}
				// The target's phone, lower-cased, is passed as the chat userId.
				Intent intent = new Intent(UserActivity.this, ChatActivity.class);
				// it is single chat
				intent.putExtra("userId",user.getPhone().toLowerCase());
				intent.putExtra("name", user.getName());
				intent.putExtra("headIcon", user.getHeadicon());
				startActivity(intent);
			}
		});
		initIndicator();
		getUserInfo();

		// BOTH enables pull-down (reload from page 0) and pull-up (load the next page).
		pullToRefreshScrollView.setMode(Mode.BOTH);
		pullToRefreshScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if(tasks == null) {// 用户信息还没有拿到，列表还没有建
					refreshView.onRefreshComplete();
				} else if(ISTASK) {
					// A reload clears paging so the request asks for page 0 with no maxId, and the
					// success handler clears the list before adding.
					REFRESH_T = true;
					maxId_T = null;
					pageNumber_t = 0;
					initBaseData();
				} else {
					REFRESH_C = true;
					maxId_C = null;
					pageNumber_c = 0;
					initComment();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if(tasks == null) {// 用户信息还没有拿到，列表还没有建
					refreshView.onRefreshComplete();
				} else if(ISTASK) {
					REFRESH_T = false;
					// The page is advanced before the request. onSuccess adds one more when items
					// arrive and onFinish removes one, so the net change is +1 with data and 0
					// otherwise. Example: page 0 to 1 here, +1 for items to 2, -1 in onFinish to
					// 1.
					pageNumber_t++;
					if(tasks.size() > 0) {
						// On an empty list the previous maxId is reused.
						maxId_T = tasks.get(0).getId();
					}
					initBaseData();
				}else {
					REFRESH_C = false;
					pageNumber_c++;
					if(userStars.size() > 0) {
						maxId_C = userStars.get(0).getId();
					}
					initComment();
				}
			}
			
		});
	}

	private void initIndicator() {
		// (true, false) addresses only the pull-down header; the call below with (false, true)
		// addresses only the pull-up footer.
		ILoadingLayout startLabels = pullToRefreshScrollView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("获取最新数据");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("放手开始刷新");// 下来达到一定距离时，显示的提示
		ILoadingLayout endLabels = pullToRefreshScrollView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多数据");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载");// 加载时
		endLabels.setReleaseLabel("放手开始加载");// 上拉达到一定距离时，显示的提示
	}

	/**
	 * Must run after isBlack is set from the profile, because the blacklist label is chosen once
	 * here and later changed only by addToBlackList.
	 */
	private void initPopWind() {
		View layout = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.activity_user_popup_more, null);
		layout.findViewById(R.id.l_t_2).setOnClickListener(reportUser());
		layout.findViewById(R.id.l_t_1).setOnClickListener(forbidtUser(layout));
		if(isBlack == 1) {
			TextView tv = (TextView) layout.findViewById(R.id.type_1);
			tv.setText("已拉黑");
		}
		// A non-null background together with outside-touchable lets a tap outside the popup
		// dismiss it.
		popupWindow = new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,false);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style_pop);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * The popup layout is captured so the blacklist result can relabel its type_1 text.
	 */
	private OnClickListener forbidtUser(final View layout) {
		return new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogForbidden(layout);
			}
		};
	}
	private OnClickListener reportUser() {
		return new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog();
			}
		};
	}
	@SuppressLint("NewApi")
	protected void dialogForbidden(final View layout) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String msg,title;
		// Any isBlack value other than -1 is treated as blacklisted, so the dialog offers removal.
		if(isBlack == -1) {
			msg = "将 "+niuren_user_name.getText()+" 列入黑名单，不再关注，禁止 "+niuren_user_name.getText()+" 竞标我发的任务。";
			title = "拉黑 "+niuren_user_name.getText();
		} else {
			msg = "将 "+niuren_user_name.getText()+" 移除黑名单。";
			title = "取消拉黑 "+niuren_user_name.getText();
		}
		
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The same request serves both adding and removing; the response decides which
				// state results.
				addToBlackList(layout);
				dialog.dismiss();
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
	/**
	 * Sends the viewer's phone in the URL and the target as blackPhone. The wait spinner is
	 * cancelled in every callback, so it closes however the request ends.
	 */
	protected void addToBlackList(final View layout) {
		wait.showWait();
		RequestParams params = new RequestParams();
		params.put("blackPhone", phone);
		NetWork.basePost(XQ.Server + XQ.userCenterOption.replace("option/p", "addToBlackList/p").replaceAll("phone",
				SharePreference.instance().getPhone(false)), params, new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<Result> jd = new JsonData<Result>(response, Result.class);
				if (jd.val()) {
					// The local state flips only after the server accepts the change. Any value
					// other than -1 becomes -1.
					isBlack = (isBlack==-1)?1:-1;
					if(isBlack == -1) {
						TextView tv = (TextView) layout.findViewById(R.id.type_1);
						tv.setText("拉黑");
					}else {
						TextView tv = (TextView) layout.findViewById(R.id.type_1);
						tv.setText("已拉黑");
						// Blacklisting also drops the follow, so the follow button resets to
						// "follow".
						user_center_fav.setText("关注");
					}
					ToastBreak.showToast(jd.getMessage());
					wait.cancelWait();
				} else {
					ToastBreak.showToast(jd.getMessage());
					wait.cancelWait();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
	@SuppressLint("NewApi")
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		input.setBackground(null);
		input.setMaxLines(3);
		input.setHint("请概述举报理由，谢谢！");
		builder.setTitle("举报 "+niuren_user_name.getText());
		builder.setView(input);
		builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The text is trimmed first, so input made only of spaces counts as empty and is
				// not submitted.
				content = input.getText().toString().trim();
				if(content.equals("")) {
					ToastBreak.showToast("不可以什么都不写哟^_^");
				}else {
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
	/**
	 * Posts the report text stored in content by dialog(); the toast shows the server's message on
	 * both success and rejection.
	 */
	protected void reportUserCommit() {
		wait.showWait();
		RequestParams params = new RequestParams();
		params.put("reportPhone", phone);
		params.put("content", content);
		NetWork.basePost(XQ.Server + XQ.userCenterOption.replace("option/p", "reportUser/p").replaceAll("phone",
				SharePreference.instance().getPhone(false)), params, new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<Result> jd = new JsonData<Result>(response, Result.class);
				if (jd.val()) {
					ToastBreak.showToast(jd.getMessage());
					wait.cancelWait();
				} else {
					ToastBreak.showToast(jd.getMessage());
					wait.cancelWait();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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

	/**
	 * The button is disabled while the request runs and re-enabled in every callback, so repeated
	 * taps cannot queue duplicate follow requests.
	 */
	protected void favUser() {
		user_center_fav_btn.setEnabled(false);
		wait.showWait();
		RequestParams params = new RequestParams();
		params.put("favUser", phone);
		NetWork.basePost(XQ.Server + XQ.userCenterOption.replace("option/p", "favUser/p").replaceAll("phone",
				SharePreference.instance().getPhone(false)), params, new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<Result> jd = new JsonData<Result>(response, Result.class);
				if (jd.val()) {
					user_center_fav_btn.setEnabled(true);
					wait.cancelWait();
					// The label is toggled from its current text rather than from server state, so
					// it assumes the request flipped whatever the screen showed.
					if(user_center_fav.getText().toString().equals("关注")) {
						user_center_fav.setText("取消关注");
					}else {
						user_center_fav.setText("关注");
					}
					ToastBreak.showToast(jd.getMessage());
				} else {
					ToastBreak.showToast(jd.getMessage());
					wait.cancelWait();
					user_center_fav_btn.setEnabled(true);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				wait.cancelWait();
				user_center_fav_btn.setEnabled(true);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				wait.cancelWait();
				user_center_fav_btn.setEnabled(true);
			}
		});
	}
	/**
	 * Loads one page of the viewed user's comments into userStars. Unlike initBaseData it shows no
	 * wait spinner and relies only on the pull-to-refresh indicator.
	 */
	protected void initComment() {
		RequestParams params = new RequestParams();
		params.put(Paginate.pageNumber, pageNumber_c);
		if(maxId_C != null)
			params.put(Paginate.maxId, maxId_C);
		NetWork.basePost(XQ.Server + XQ.userCenterOption.replace("option/p", "myComment/p").replaceAll("phone", phone), params,
				new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<UserStar> jd = new JsonData<UserStar>(response, UserStar.class);
				if (jd.val()) {
					List<UserStar> resStars = jd.getListBean();
					// A null list leaves userStars unchanged and shows only a toast; an empty list
					// clears it on refresh.
					if (resStars == null) {
						ToastBreak.showToast("没有数据呢");
					} else {
						// Refresh mode clears the list before adding, so a pull-down replaces
						// rather than duplicates items.
						if (REFRESH_C)
							userStars.clear();
						else if (resStars.size() != 0) {// onFinish已把上拉的页码退回，有数据才前进
							pageNumber_c++;
						}
						userStars.addAll(resStars);
						commentAdapter.notifyDataSetChanged();
						Log.i("RESULT------", "" + tasks.size());
					}
				} else {
					ToastBreak.showToast("网络异常咯！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if(!REFRESH_C)// 上拉加载失败、出错或无数据时页码退回，下次上拉重新请求这一页
					pageNumber_c--;
				pullToRefreshScrollView.onRefreshComplete();
			}
		});
	}
	/**
	 * Uses the viewed user's phone in the URL and sends the viewer's own phone as myPhone. A
	 * rejected response or a missing user closes the activity, while a transport failure only
	 * hides the spinner.
	 */
	private void getUserInfo() {
		wait.showWait();
		RequestParams params = new RequestParams();
		params.put("myPhone", SharePreference.instance().getPhone(false));
		NetWork.basePost(XQ.Server + XQ.userCenterOption.replace("option/p", "info/p").replaceAll("phone",phone), params,
				new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<User> jd = new JsonData<User>(response, User.class);
				if (jd.val()) {
					User user = jd.getBean();
					// Without profile data nothing can be shown, so the screen closes.
					if (user == null) {
						ToastBreak.showToast("没有数据呢");
						UserActivity.this.finish();
						wait.cancelWait();
					} else {
						wait.cancelWait();
						updateViewAndData(user);
					}
				} else {
					ToastBreak.showToast("网络异常咯！");
					UserActivity.this.finish();
					wait.cancelWait();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
	private User user;
	/**
	 * Must run before any list request, because it creates tasks and userStars. The pull handlers
	 * treat tasks == null as "not loaded".
	 */
	protected void updateViewAndData(User user) {
		this.user = user;
		// Only -1 swaps in the not-verified icon; any other value keeps the layout's default
		// image.
		if(user.getIsVerified()== -1) {
			user_center_verify.setImageDrawable(getResources().getDrawable(R.drawable.user_verify_no));
		}
		// The level shown comes from Local.getLV, not from getLevel in this class.
		user_center_lv.setText("LV "+Local.instance().getLV(user.getIntegral()));
		if(user.getSex().equals("女")) {
			user_center_sex.setImageDrawable(getResources().getDrawable(R.drawable.user_sexwoman));
		}
		ImageUtil.getInstance().Round(user_center_headicon,user.getHeadicon(),1);
		user_center_username.setText(user.getName());
		// The star value is turned into a float by way of its string form.
		user_center_star.setRating(Float.parseFloat(user.getStar()+""));
		user_center_school.setText(getSchoolName(user.getSchool_id()));
		niuren_user_name.setText(user.getName());
		if(user.getIsFollow() == -1) {
			user_center_fav.setText("关注");
		} else {
			user_center_fav.setText("取消关注");
		}
		// Set before initPopWind so the popup starts with the right blacklist label.
		isBlack = user.getIsBlack();
		initPopWind();
		
		// Each adapter keeps a reference to its list, so later clear and addAll calls on these
		// lists followed by notifyDataSetChanged update the views.
		tasks = new ArrayList<Task>();
		adapter = new UserJoinTaskListTaskAdapter(tasks,this);
		list.setAdapter(adapter);
		
		userStars = new ArrayList<UserStar>();
		commentAdapter = new UserCommentAdapter(userStars, this);
		commentList.setAdapter(commentAdapter);
		
		// Both lists load at once with REFRESH_T and REFRESH_C still true, so their first
		// responses replace the empty lists.
		initBaseData();
		initComment();
	}

	/**
	 * Looks up the school name by id in the local SQLite school table and returns an empty string
	 * when no row matches.
	 */
	private CharSequence getSchoolName(int school_id) {
		String school = "";
		new SQLdm().openDatabase(this).close();
		SQLiteDatabase database = new SQLdm().openDatabase(App.getContext());
		// The id is passed as a bound argument rather than joined into the SQL text.
		Cursor cur = database.rawQuery("select name from school where id = ? ",new String[] { school_id + "" });
		if (cur.moveToNext()) {
			school = cur.getString(cur.getColumnIndex("name"));
		}
		database.close();
		return school;
	}
	/**
	 * Subtracts 20 points, then 10·2^(level-1) for each further level until the remainder is no
	 * longer positive. Shift binds looser than minus, so this is 1 << (level-1). Example: 100 →
	 * 80, then level 2 costs 20 → 60, level 3 costs 40 → 20, level 4 costs 80 → -60, so 4. The
	 * do-while runs at least once, so the result is never below 2.
	 */
	public static int getLevel(int integral) {
		int m = 20;
		int level = 1;
		integral = integral - m;
		do {
			level++;
			m = (1 << level - 1) * 10;
			integral = integral - m;
		} while (integral > 0);

		return level;
	}
	private List<Task> tasks;
	private List<UserStar> userStars;
	/**
	 * true while the task tab is selected; the tab click handlers set it.
	 */
	private boolean ISTASK = true;
	/**
	 * Loads one page of the viewed user's tasks into tasks, with the same paging rules as
	 * initComment, and shows the wait spinner for the whole request.
	 */
	private void initBaseData() {
		wait.showWait();
		RequestParams params = new RequestParams();
		params.put(Paginate.pageNumber, pageNumber_t);
		if(maxId_T != null)
			params.put(Paginate.maxId, maxId_T);
		NetWork.basePost(XQ.Server + XQ.userCenterOption.replace("option/p", "allTask/p").replaceAll("phone", phone), params,
				new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<Task> jd = new JsonData<Task>(response, Task.class);
				if (jd.val()) {
					List<Task> resTasks = jd.getListBean();
					if (resTasks == null) {
						ToastBreak.showToast("没有数据呢");
						wait.cancelWait();
					} else {
						// On refresh the old items are cleared only once a non-null list has
						// arrived, so a failed pull-down keeps what was shown.
						if (REFRESH_T)
							tasks.clear();
						else if (resTasks.size() != 0) {// onFinish已把上拉的页码退回，有数据才前进
							pageNumber_t++;
						}
						tasks.addAll(resTasks);
						adapter.notifyDataSetChanged();
						wait.cancelWait();
						Log.i("RESULT", "" + tasks.size());
					}
				} else {
					ToastBreak.showToast("网络异常咯！");
					wait.cancelWait();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				wait.cancelWait();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				wait.cancelWait();
				if(!REFRESH_T)// 上拉加载失败、出错或无数据时页码退回，下次上拉重新请求这一页
					pageNumber_t--;
				pullToRefreshScrollView.onRefreshComplete();
			}
		});
	}
	/**
	 * Returns true without adding any items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
