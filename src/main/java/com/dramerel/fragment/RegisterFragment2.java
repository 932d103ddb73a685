/*
 * Second registration step: collects a phone number and a password, and confirms the number with
 * an SMS code through SMSSDK. Tapping send checks the number's format and asks the server whether
 * it is already registered. Only if it is not does the code request a verification code and store
 * the number in RegisterActivity. SMSSDK results are forwarded as Messages to smsHandler;
 * SmSCallback then sets RegisterActivity.isVerified and calls goOn on success. Tapping next either
 * skips verification for a number already verified, or checks the code and password and submits
 * the code.
 */
package com.dramerel.fragment;

import com.dramerel.conf.XQ;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.Result;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.main.R;
import com.dramerel.main.RegisterActivity;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.WaitUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterFragment2 extends AnalyFrag {

	/**
	 * Static, so it outlives the fragment; it holds the number read when send was last tapped and
	 * is compared with RegisterActivity's stored phone.
	 */
	public static String phone;
	private WaitUtil waitUtil;

	@ViewInject(R.id.back_register_phone)
	private ImageView back_register_phone;
	@ViewInject(R.id.next_fragment_register_2_layout)
	private RelativeLayout next_fragment_register_2_layout;
	@ViewInject(R.id.register2_tel_et)
	private EditText phone_register_text;

	@ViewInject(R.id.send_msg)
	private TextView send_msg;
	@ViewInject(R.id.next_fragment_register_2)
	private TextView next;
	@ViewInject(R.id.register2_sms_et)
	private EditText register2_yanzhengmaEditText;

	private RegisterActivity regActivity;
	private TelephonyManager telephonyManager;

	@ViewInject(R.id.register2_pow)
	private EditText register2_pow;
	private String passwd;
	private Handler smsHandler;
	private EventHandler smsEvents;
	private boolean isreg = true;
	private boolean hasYz = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_register_2, container,
				false);
		ViewUtils.inject(this, v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The SMS event handler is registered before any button can trigger an SMS request.
		initSMS();
		telephonyManager = (TelephonyManager) getActivity().getSystemService(
				Context.TELEPHONY_SERVICE);
		waitUtil = new WaitUtil(getActivity());
		send_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				verifyAndToNext();

			}
		});

		next.setOnClickListener(next());
		back_register_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				regActivity.goBack();
			}
		});
	}

	private View.OnClickListener next() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Every branch below cancels the wait dialog itself, except the submit branch,
				// where SmSCallback cancels it when the result arrives.
				waitUtil.showWait();
				if (RegisterActivity.getPhone() != null
						&& RegisterActivity.getPhone().equals(phone)
						&& RegisterActivity.isVerified) {
					waitUtil.cancelWait();
					next4();
				} else {
					if (register2_yanzhengmaEditText.getText().toString()
							.equals("")) {
						waitUtil.cancelWait();
						ToastBreak.showToast("你的验证码呢？？？");
					} else {
						passwd = register2_pow.getText().toString();
						// Passwords of three characters or fewer are rejected; the message differs
						// when RegisterActivity already holds a password.
						if (passwd.length() <= 3) {
							if (RegisterActivity.getPassword() != null) {
								ToastBreak.showToast("改成这么短？不行！");
								waitUtil.cancelWait();
								return;
							} else {
								ToastBreak.showToast("密码太短了，大于3个字符可好？");
								waitUtil.cancelWait();
								return;
							}
						}
						// moves on once the code is verified (SmSCallback)
						SMSSDK.submitVerificationCode("86", RegisterActivity
								.getPhone(), register2_yanzhengmaEditText
								.getText().toString());
						// The password is stored right after submitting, before the verification
						// result comes back.
						RegisterActivity.setPassword(passwd);
					}
				}
			}
		};
	}

	private void verifyAndToNext() {
		waitUtil.showWait();
		phone = phone_register_text.getText().toString().trim();
		if (phone.trim().equals("")) {
			ToastBreak.showToast("手机号是空的呀？");
			waitUtil.cancelWait();
		} else {
			// Accepts 11 digits: a 1, then 3x, 47, 5x, 7x or 8x, then eight more digits; for
			// example 13812345678 matches but 14612345678 does not.
			Pattern pattern = Pattern
					.compile("^1(3[0-9]{1}|47|5[0-9]{1}|7[0-9]|8[0-9]{1})[0-9]{8}$");
			Matcher matcher = pattern.matcher(phone);
			if (!matcher.find()) {// 匹配手机号是否错误
				ToastBreak.showToast("手机号不对哟！");
				waitUtil.cancelWait();
			} else {
				// If this number is already stored, no new code is requested.
				if (RegisterActivity.getPhone() != null
						&& RegisterActivity.getPhone().equals(phone)) {
					waitUtil.cancelWait();
				} else {
					// the number is kept once its code is sent (sendVerify)
					RegisterActivity.setPhone(null);
					// A different number must be verified again, so the flag is reset before the
					// new request.
					RegisterActivity.isVerified = false;
					sendVerify();
				}
			}
		}

	}

	private void initSMS() {
		smsHandler = new Handler(new SmSCallback());
		// afterEvent's fields are copied into a Message and posted to smsHandler, so SmSCallback
		// runs on the thread that created the handler in onActivityCreated.
		SMSSDK.registerEventHandler(smsEvents = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				super.afterEvent(event, result, data);
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				smsHandler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops SMSSDK from delivering events to this fragment's handler after it is
		// destroyed.
		SMSSDK.unregisterEventHandler(smsEvents);
	}

	class SmSCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			// 3: 提交验证码
			if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
				// -1: 成功，0: 失败
				if (result == SMSSDK.RESULT_COMPLETE) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
					String country = (String) phoneMap.get("country");
					String phoneNumber = (String) phoneMap.get("phone");
					ToastBreak.showToast("验证成功");
					// Setting this lets a later tap on next skip submitting a code while the
					// stored phone still matches.
					RegisterActivity.isVerified = true;
					waitUtil.cancelWait();
					regActivity.goOn();
				} else if (result == SMSSDK.RESULT_ERROR) {
					ToastBreak.showToast("验证失败");
					waitUtil.cancelWait();
					RegisterActivity.isVerified = false;
				}
			} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
				// 2: 获取验证码
				ToastBreak.showToast("短信已发送，请稍后");
				// Records that a code was requested for the current number.
				hasYz = true;
				waitUtil.cancelWait();
			}
			return false;
		}
	}

	/**
	 * Used when the number is already verified; it checks the password length again and advances
	 * only if RegisterActivity already holds a password, which it replaces.
	 */
	private void next4() {
		passwd = register2_pow.getText().toString();
		if (passwd.length() <= 3) {
			if (RegisterActivity.getPassword() != null) {
				ToastBreak.showToast("改成这么短？不行！");
			} else {
				ToastBreak.showToast("密码太短了，大于3个字符可好？");
			}
		} else {
			if (RegisterActivity.getPassword() != null) {
				RegisterActivity.setPassword(passwd);
				regActivity.goOn();
			}
		}
	}

	/**
	 * 检查手机号是否已注册，未注册则获取短信验证码
	 */
	protected void sendVerify() {
		RequestParams params = new RequestParams();
		params.put("phone", phone_register_text.getText().toString().trim());
		// The check URL is built from the XQ server base plus the isRegister path.
		String url = XQ.Server + XQ.isRegister;
		NetWork.basePost(url, params, new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<Result> jd = new JsonData<Result>(response,
						Result.class);
				if (jd.val()) {
					// 1 表示已注册
					if (Integer.parseInt(jd.getData().toString()) != 1) {
						// Storing the number only after the code is requested is what lets
						// verifyAndToNext skip a second request for the same number.
						SMSSDK.getVerificationCode("86", phone);
						RegisterActivity.setPhone(phone);
						waitUtil.cancelWait();
					} else {
						waitUtil.cancelWait();
						ToastBreak.showToast("这个号码被注册了哟");
					}
				} else {
					ToastBreak.showToast("服务器休息去了");
					waitUtil.cancelWait();

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Only shows a toast here; onFinish cancels the wait dialog for both success and
				// failure.
				ToastBreak.showToast("服务器休息去了");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				waitUtil.cancelWait();
			}

		});

	}

	private String getPhone() {
		verifyAndToNext();
		String res = "";
		// Returns an empty string when the SIM is not ready.
		if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
			res = "";
		} else {
			res = telephonyManager.getLine1Number();
			// Drops the +86 prefix, so +8613812345678 becomes 13812345678.
			if (res.startsWith("+86")) {
				res = res.substring(3);
			}
		}
		return res;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a RegisterActivity can host this fragment; the cast throws for any other host.
		regActivity = (RegisterActivity) activity;
	}

}
