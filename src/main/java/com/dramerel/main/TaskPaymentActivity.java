/*
 * Shows the payment screen for a task: the amount, a star rating and a comment for the chosen
 * user, then posts the payment to the server. onCreate reads the task id, payee phone, ismoney and
 * gold from the intent and fills the views in initListener. It then calls isPayment, which fetches
 * the task and closes the screen unless the task's state allows payment. submit posts the payee,
 * rating and comment. On success the returned Task goes into the result intent under "task" with
 * code 1005. finish is overridden so every exit, including those from network callbacks, plays the
 * same closing animation.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.Task;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.WaitUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class TaskPaymentActivity extends AnalyActivity {
	@ViewInject(R.id.submit)
	private Button submit;
	@ViewInject(R.id.task_back)
	private ImageView task_back;
	@ViewInject(R.id.user_center_star)
	private RatingBar user_center_star;
	@ViewInject(R.id.content)
	private EditText content;
	@ViewInject(R.id.gold_value)
	private TextView gold_value;
	/**
	 * Phone of the user being paid, sent as forUser; the logged-in phone used in URLs comes from
	 * SharePreference instead.
	 */
	private String phone;
	/**
	 * Amount shown in gold_value; it is -1 when the extra is missing, which displays as "-1.0 元".
	 */
	private double gold;
	private Long task_id;
	private int isMoney;
	private WaitUtil waitUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_payment);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		task_id = intent.getLongExtra("task_id", -1);
		phone = intent.getStringExtra("phone");
		isMoney = intent.getIntExtra("ismoney", -1);
		gold = intent.getDoubleExtra("gold", -1);
		initListener();
		waitUtil = new WaitUtil(this);
		isPayment();
	}

	private void isPayment() {
		// The wait dialog opened here is closed in onFinish, which also covers the payable branch
		// that never cancels it itself.
		waitUtil.showWait();
		NetWork.basePost(XQ.Server
				+ XQ.singleTask
						.replaceAll("task_id", task_id + "")
						.replaceAll("phone",
								SharePreference.instance().getPhone(false)),
				null, new OnBaseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						JsonData<Task> jd = new JsonData<Task>(response,
								Task.class);
						if (jd.val()) {
							Task task = jd.getBean();
							// Two state strings keep the screen open for payment. The already-paid
							// state gets its own message, any other state gets a generic one, and
							// both of those close the screen.
							if (task.getState().equals("已选人") || task.getState().equals("申请退款")) {
								// payable state: stay on this screen
							} else if (task.getState().equals("已支付")) {
								ToastBreak.showToast("已完成支付，无法再次支付。");
								TaskPaymentActivity.this.finish();
							} else {
								ToastBreak.showToast("无法支付");
								TaskPaymentActivity.this.finish();
							}
						} else {
							waitUtil.cancelWait();
							ToastBreak.showToast("找不到这个任务啦");
							TaskPaymentActivity.this.finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Log.e("FAIL", "访问失败");
						waitUtil.cancelWait();
						TaskPaymentActivity.this.finish();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						waitUtil.cancelWait();
					}

				});
	}

	private void initListener() {
		// Rating starts at half a star, so submitting without touching the bar sends forStar 0.5.
		user_center_star.setRating(0.5f);
		gold_value.setText(getGold());
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Disabled until the reply arrives; only the failure paths enable it again, since
				// success closes the screen.
				submit.setEnabled(false);
				submit();
			}
		});
		task_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TaskPaymentActivity.this.finish();
			}
		});
	}

	protected void submit() {
		waitUtil.showWait();
		RequestParams params = new RequestParams();
		params.put("forUser", phone);
		params.put("forStar", user_center_star.getRating());
		params.put("forComment", content.getText().toString());
		Log.e("URL", XQ.Server
				+ XQ.taskOption
						.replaceAll("option_", "payment")
						.replaceAll("task_id", task_id + "")
						.replaceAll("phone",
								SharePreference.instance().getPhone(false))
				+ "___:" + phone);
		// Same template scheme as the other screens, but the token here is option_, which is
		// replaced with payment before task_id and phone are filled in.
		NetWork.basePost(XQ.Server
				+ XQ.taskOption
						.replaceAll("option_", "payment")
						.replaceAll("task_id", task_id + "")
						.replaceAll("phone",
								SharePreference.instance().getPhone(false)),
				params, new OnBaseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						JsonData<Task> jd = new JsonData<Task>(response,
								Task.class);
						if (jd.val()) {
							Task t = jd.getBean();
							// Only a non-null Task closes the screen; the caller receives it
							// serialized under the key "task" with result code 1005.
							if (t != null) {
								Intent intent = new Intent();
								Bundle b = new Bundle();
								b.putSerializable("task", t);
								intent.putExtras(b);
								TaskPaymentActivity.this.setResult(1005, intent);
								TaskPaymentActivity.this.finish();
							}
						} else {
							Log.e("CODE", "" + jd.getCode());
							ToastBreak.showToast(jd.getMessage());
							submit.setEnabled(true);
						}
						waitUtil.cancelWait();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						submit.setEnabled(true);
						waitUtil.cancelWait();
						ToastBreak.showToast("失败啦！");
					}
				});
	}

	private CharSequence getGold() {
		// Concatenating a double always prints a decimal part, so 12 becomes "12.0 元" and 12.5
		// becomes "12.5 元".
		return gold + " 元";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so this exit animation replaces the default one on every close
		// path.
		overridePendingTransition(R.anim.view_stay, R.anim.pub_out);
	}
}
