/*
 * Handles the feedback form: the user can submit only non-empty text, which commit posts as
 * "content" to a per-user path built from the configured option path and the stored phone. A
 * positive result thanks the user and closes the screen. Any other result asks the user to log in.
 * The spinner is cancelled on every path, including onFinish.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.Result;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.WaitUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserSettingFeedBackActivity extends AnalyActivity {

	@ViewInject(R.id.user_setting_back)
	private ImageView user_setting_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting_feed_back);
		ViewUtils.inject(this);
		sign_in_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only a completely empty string is rejected; whitespace-only text is still sent.
				if (feedback_content.getText().toString().equals("")) {
					ToastBreak.showToast("写点什么吧？");
				} else {
					commit();
				}
			}
		});
		// Assigned after the submit listener is attached, which is safe because clicks arrive only
		// after onCreate returns.
		waitUtil = new WaitUtil(this);
		user_setting_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	protected void commit() {
		waitUtil.showWait();
		RequestParams params = new RequestParams();
		params.put("content", feedback_content.getText().toString());
		// Resulting path: /user/option/feedback/<phone>
		NetWork.basePost(XQ.Server
				+ XQ.userCenterOption.replace("option/p", "feedback/p")
						.replaceAll("phone",
								SharePreference.instance().getPhone(false)),
				params, new OnBaseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						JsonData<Result> jd = new JsonData<Result>(response,
								Result.class);
						if (jd.val()) {
							ToastBreak.showToast("服务器收到了您的反馈，谢谢！");
							UserSettingFeedBackActivity.this.finish();
							waitUtil.cancelWait();
						} else {
							ToastBreak.showToast("请先登录！");
							waitUtil.cancelWait();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						waitUtil.cancelWait();
					}

					// Runs after success or failure, so the spinner is always cancelled, even
					// after an earlier cancel.
					@Override
					public void onFinish() {
						super.onFinish();
						waitUtil.cancelWait();
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@ViewInject(R.id.sign_in_button)
	private LinearLayout sign_in_button;

	@ViewInject(R.id.feedback_content)
	private EditText feedback_content;

	/**
	 * Shared by commit and its callbacks.
	 */
	private WaitUtil waitUtil;
}
