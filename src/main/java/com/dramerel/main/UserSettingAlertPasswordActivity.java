/*
 * Handles the password change form. Before sending anything, it checks that all three fields are
 * filled and that the two new entries match. commit posts the MD5 of the new password, and puts
 * the user's phone and the MD5 of the old password into the request path. On success it stores the
 * new hash locally and closes the screen. On failure it shows a message only for code 101. The
 * spinner is closed on every outcome, because onFinish cancels it as well.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.Result;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.MD5;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.WaitUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserSettingAlertPasswordActivity extends AnalyActivity {

	@ViewInject(R.id.user_setting_back)
	private ImageView user_setting_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting_alert_password);
		ViewUtils.inject(this);
		waitUtil = new WaitUtil(this);
		user_setting_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// The checks run in a fixed order and stop at the first problem. For example, with an
		// empty old password and mismatched new passwords, only the old-password toast appears.
		sign_in_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String oldPassword = old_password.getText().toString();
				String newPassword = new_password.getText().toString();
				String newPasswordAgain = new_password_1.getText().toString();
				if (oldPassword.equals("")) {
					ToastBreak.showToast("已经忘记密码了么？？？");
				} else if (newPassword.equals("")) {
					ToastBreak.showToast("新密码呢？");
				} else if (newPasswordAgain.equals("")) {
					ToastBreak.showToast("再输入一次密码！");
				} else if (!newPassword.equals(newPasswordAgain)) {
					ToastBreak.showToast("新密码两次不一样哦");
				} else {
					commit();
				}
			}
		});

		forget_password.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserSettingAlertPasswordActivity.this,
						FindPWDActivity.class));
			}
		});
	}

	protected void commit() {
		waitUtil.showWait();
		RequestParams params = new RequestParams();
		// The body carries only the hash of the new password; the old one travels in the path.
		params.put("password", MD5.Md5(new_password.getText().toString()));
		// The path's "phone" and "password" segments are replaced by the user's phone and old password hash
		NetWork.basePost(XQ.Server
				+ XQ.updateUser
						.replaceAll("phone",
								SharePreference.instance().getPhone(false))
				.replaceAll("password",
						MD5.Md5(old_password.getText().toString())), params,
				new OnBaseHandler() {
					// The new password is read from the field again at response time, so the
					// stored hash reflects whatever the field holds when the reply arrives.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						JsonData<Result> jd = new JsonData<Result>(response,
								Result.class);
						if (jd.val()) {
							SharePreference
									.instance()
									.setPassword(
											MD5.Md5(new_password.getText()
													.toString()));
							ToastBreak.showToast("已修改，正在登陆！");
							UserSettingAlertPasswordActivity.this.finish();
							waitUtil.cancelWait();
						} else {
							// Only code 101 gives feedback; any other failed result just closes
							// the spinner.
							if (jd.getCode() == 101) {
								ToastBreak.showToast("原密码错误啦");
							}
							waitUtil.cancelWait();
						}
					}

					// This override handles a failure whose body is a plain string; it only closes
					// the spinner.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						waitUtil.cancelWait();
					}

					// onFinish also closes the spinner, so every response path ends with it
					// cancelled even if another branch already did so.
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
	private RelativeLayout sign_in_button;

	@ViewInject(R.id.old_password)
	private EditText old_password;

	@ViewInject(R.id.new_password)
	private EditText new_password;

	@ViewInject(R.id.new_password_1)
	private EditText new_password_1;

	@ViewInject(R.id.forget_password)
	private TextView forget_password;

	/**
	 * Created in onCreate before any listener can fire, and used by commit.
	 */
	private WaitUtil waitUtil;
}
