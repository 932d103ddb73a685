/*
 * Verifies a new phone number for the signed-in user in two stages. The send-code button checks
 * the number's format and asks the server whether it is already registered; only if it is not does
 * it request an SMS code through SMSSDK. The submit button sends the typed code to SMSSDK, whose
 * events come back through a registered EventHandler and are forwarded to a Handler. On success
 * that Handler updates the profile on the server and then creates a chat account. The number
 * captured at send time is kept in wx_or_phone and reused by both later steps, so the send step
 * must come first.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.Result;
import com.dramerel.bean.User;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.WaitUtil;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class ApprovePhoneActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.approve_back)
	private ImageView approve_back;
	@ViewInject(R.id.approve_send_msg_layout)
	private RelativeLayout approve_send_msg_layout;
	@ViewInject(R.id.approve_finish_layout)
	private RelativeLayout approve_finish_layout;
	@ViewInject(R.id.approve_finish)
	private TextView approve_finish;
	@ViewInject(R.id.approve_tel_et)
	private EditText approve_tel_et;
	@ViewInject(R.id.approve_sms_et)
	private EditText approve_sms_et;
	/**
	 * Set and validated in verifyAndToNext, then read by finishListener and approvePhone.
	 */
	private String wx_or_phone = null;// 手机号
	private Handler smsHandler;
	private EventHandler smsEvents;
	private boolean hasYz = false;
	/**
	 * Shown when either button is pressed; every path that ends a request or an SMS event cancels
	 * it.
	 */
	private WaitUtil waitUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_phone_approve);
		// Fills the @ViewInject fields, so it must run before init() attaches listeners to them.
		ViewUtils.inject(this);
		init();
		waitUtil = new WaitUtil(this);
	}

	public void init() {
		approve_send_msg_layout.setOnClickListener(this);
		approve_finish_layout.setOnClickListener(this);
		approve_finish.setOnClickListener(this);
		approve_back.setOnClickListener(this);
		initSMS();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.approve_back:
			finish();
			break;
		case R.id.approve_send_msg_layout:
			verifyAndToNext();
			break;
		case R.id.approve_finish:
		case R.id.approve_finish_layout:// 下一步
			finishListener();
			break;
		default:
			break;
		}

	}

	/**
	 * 检查手机号的合法性 并下一步
	 */
	private void verifyAndToNext() {

		waitUtil.showWait();
		wx_or_phone = approve_tel_et.getText().toString().trim();
		// The field stays locked while the check runs and is re-enabled on each failure path; once
		// a code is requested it stays locked, so wx_or_phone keeps matching the number the code
		// went to.
		approve_tel_et.setEnabled(false);
		if (wx_or_phone.trim().equals("")) {
			ToastBreak.showToast("手机号是空的呀？");
			approve_tel_et.setEnabled(true);
			waitUtil.cancelWait();
		} else {
			// Anchored on both ends, so it needs exactly 11 digits starting with 1 and an allowed
			// second digit: "13812345678" matches, while "12812345678" and any 10-digit number do
			// not.
			Pattern p = Pattern
					.compile("^1(3[0-9]{1}|47|5[0-9]{1}|7[0-9]|8[0-9]{1})[0-9]{8}$");
			if (!p.matcher(wx_or_phone).find()) {
				ToastBreak.showToast("手机号不对哟！");
				approve_tel_et.setEnabled(true);
				waitUtil.cancelWait();
			} else {
				sendVerify();
			}
		}
	}

	/**
	 * 指向服务器，判断是否被注册
	 */
	protected void sendVerify() {
		RequestParams params = new RequestParams();
		params.put("phone", wx_or_phone);
		NetWork.basePost(XQ.Server + XQ.isRegister, params,
				new OnBaseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						JsonData<Result> jd = new JsonData<Result>(response,
								Result.class);
						if (jd.val()) {
							// The server's data field is read as an integer; 1 means the number is
							// taken, and any other value lets the SMS request go out.
							if (Integer.parseInt(jd.getData().toString()) != 1) {
								SMSSDK.getVerificationCode("86", wx_or_phone);
								waitUtil.cancelWait();

							} else {
								waitUtil.cancelWait();
								approve_tel_et.setEnabled(true);
								ToastBreak.showToast("这个号码被注册了哟");
							}
						} else {
							ToastBreak.showToast("服务器休息去了");
							waitUtil.cancelWait();
							approve_tel_et.setEnabled(true);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// Only re-enables the field; the wait indicator is cancelled by onFinish
						// on every outcome.
						approve_tel_et.setEnabled(true);
					}

					@Override
					public void noNetWork() {
						super.noNetWork();
						approve_tel_et.setEnabled(true);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						waitUtil.cancelWait();
					}

				});
	}

	/**
	 * 实时返回处理结果
	 */
	private void initSMS() {
		// afterEvent posts each SDK event to this Handler, so SmSCallback handles it on the thread
		// that created the Handler, the UI thread, where toasts and finish() belong.
		smsHandler = new Handler(new SmSCallback());
		SMSSDK.registerEventHandler(smsEvents = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				super.afterEvent(event, result, data);
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				// Event and result travel in arg1 and arg2 and the payload in obj; handleMessage
				// unpacks them in the same slots.
				smsHandler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initSMS so SDK events stop reaching this activity after
		// it is destroyed.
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
				// -1: 完成
				if (result == SMSSDK.RESULT_COMPLETE) {
					HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
					String country = (String) phoneMap.get("country");
					String phone = (String) phoneMap.get("phone");// 手机号
					ToastBreak.showToast("验证成功");
					// approvePhone only starts an asynchronous request, so finish() below closes
					// the screen before the server update and chat registration complete.
					approvePhone();
					waitUtil.cancelWait();
					finish();
				} else if (result == SMSSDK.RESULT_ERROR) {
					// 0: 出错
					ToastBreak.showToast("验证失败");
					waitUtil.cancelWait();
				}
			} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
				// 2: 获取验证码
				ToastBreak.showToast("短信已发送，请稍后");
				hasYz = true;
				waitUtil.cancelWait();
			}

			// Returning false lets the Handler's own handleMessage see the message too, which does
			// nothing for a plain Handler.
			return false;
		}
	}

	/**
	 * 提交按钮点击时间
	 */
	private void finishListener() {
		waitUtil.showWait();
		// Only an empty code is rejected here; whether it is correct is decided by SMSSDK and
		// reported as EVENT_SUBMIT_VERIFICATION_CODE.
		if (approve_sms_et.getText().toString().equals("")) {
			waitUtil.cancelWait();
			ToastBreak.showToast("你的验证码呢？？？");
		} else {
			SMSSDK.submitVerificationCode("86", wx_or_phone, approve_sms_et
					.getText().toString());
		}
	}

	/**
	 * 验证成功之后，提交服务器，更新
	 */
	protected void approvePhone() {
		// Captured before the request so it can be set back into the User returned by the server
		// before that user is saved locally.
		final String psw = SharePreference.instance().getPassword();
		RequestParams params = new RequestParams();
		// phone identifies the current account, while wx_or_phone carries the newly verified
		// number.
		params.put("phone", SharePreference.instance().getPhone(false));
		params.put("wx_or_phone", wx_or_phone);
		NetWork.basePost(
				XQ.Server + "/user/update/"
						+ SharePreference.instance().getPhone(false)
						+ "/" + SharePreference.instance().getPassword(),
				params, new OnBaseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						JsonData<User> jd = new JsonData<User>(response,
								User.class);
						if (jd.val()) { // 修改成功要同步到本地
							User user = jd.getBean();
							if (user != null) {
								user.setPassword(psw);
								ToastBreak.showToast("认证成功！");
								SharePreference.instance().save(user);
								// regHX reads wx_or_phone from preferences, so it must run after
								// save(user) has stored the updated user.
								regHX();
							}
						} else {
							ToastBreak.showToast("服务器休息去了:" + jd.getCode());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						waitUtil.cancelWait();
					}

				});
	}

	/**
	 * 用环信注册
	 */
	protected void regHX() {

		// The account is created on a background thread, off the UI thread; the username is the
		// stored number and the password is the same string upper-cased, and failures are only
		// logged.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// 调用sdk注册方法
					EMChatManager.getInstance().createAccountOnServer(
							SharePreference.instance().getWx_or_phone(),
							SharePreference.instance().getWx_or_phone()
									.toUpperCase());

				} catch (final Exception e) {
					Log.e("HX_REG", "环信注册失败了");
				}
			}
		}).start();
	}

}
