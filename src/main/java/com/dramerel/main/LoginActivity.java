/*
 * Logs in with phone number and password, or hands off to WeChat authorization. Input is checked
 * locally and the password is MD5-hashed before it is posted. A wait dialog is shown for the
 * request and closed on success, failure and timeout. On success the user and the school name are
 * saved to preferences before MainActivity opens.
 */
package com.dramerel.main;

import org.apache.http.Header;
import org.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dramerel.bean.User;
import com.dramerel.conf.XQ;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.Local;
import com.dramerel.utils.MD5;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.WaitUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.SendAuth;

/**
 * 手机号和密码登陆
 */
public class LoginActivity extends AnalyActivity implements OnClickListener {

	@ViewInject(R.id.phone)
	private EditText phone;
	@ViewInject(R.id.password)
	private EditText password;
	@ViewInject(R.id.login)
	private Button login;
	@ViewInject(R.id.login_to_register)
	private TextView login_to_register;
	@ViewInject(R.id.forget_password)
	private TextView forget_password;

	private WaitUtil waitUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Must run after setContentView so the @ViewInject fields resolve against the inflated
		// layout; the listeners below would otherwise hit null fields.
		ViewUtils.inject(this);
		waitUtil = new WaitUtil(this);
		login.setOnClickListener(this);
		login_to_register.setOnClickListener(this);
		forget_password.setOnClickListener(this);
		findViewById(R.id.wx_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			login();
			break;
		case R.id.login_to_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.forget_password:
			startActivity(new Intent(this, FindPWDActivity.class));
			break;
		case R.id.wx_login:
			// Sends a bare authorization request through the shared App.WXapi instance; this
			// activity receives no result here.
			App.WXapi.sendReq(new SendAuth.Req());
			break;
		}
	}

	private void login() {
		// The phone is trimmed but the password is not, so spaces in a password count as
		// characters.
		final String mPhone = phone.getText().toString().trim();
		final String mPassword = password.getText().toString();
		if (TextUtils.isEmpty(mPhone)) {
			ToastBreak.showToast("请输入手机号");
			return;
		}
		if (TextUtils.isEmpty(mPassword)) {
			ToastBreak.showToast("请输入密码");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("phone", mPhone);
		// Only the hex digest travels; for example the same password always posts the same
		// 32-character string.
		params.put("password", MD5.Md5(mPassword));
		waitUtil.showWait();
		NetWork.basePost(XQ.Server + XQ.login, params, new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				waitUtil.cancelWait();
				JsonData<User> jd = new JsonData<User>(response, User.class);
				User user = jd.getBean();
				// Either a failed status or a missing bean is treated as failure and shows the
				// server message.
				if (!jd.val() || user == null) {
					ToastBreak.showToast(jd.getMessage());
					return;
				}
				// The stored user gets the same digest that was sent, so preferences always hold
				// the hash, never the plain password.
				user.setPassword(MD5.Md5(mPassword));
				SharePreference.instance().save(user);
				// The school name is looked up locally from the returned school id and cached
				// alongside the user.
				SharePreference.instance().setSchool(Local.instance().getSchoolName(user.getSchool_id()));
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
				// Finishing means Back from MainActivity does not return to the login form.
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				waitUtil.cancelWait();
			}

			@Override
			public void onTimeOut() {
				super.onTimeOut();
				waitUtil.cancelWait();
			}
		});
	}
}
