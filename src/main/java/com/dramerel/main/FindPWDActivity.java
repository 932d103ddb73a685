/*
 * Walks a user through resetting a forgotten password on one screen, reusing et_phone for the
 * phone number, then the SMS code, then the new password. submit() checks the number and allows
 * one request per 30 s using the stored verify time. isReg() then asks the server whether the
 * number is registered before SMSSDK sends a code. SMSSDK results pass from smsEvents through
 * smsHandler to SmSCallback, which switches the layout to password entry once the code is
 * accepted. commit() posts the MD5 of the new password to the user-update endpoint and stores the
 * returned user.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.Result;
import com.dramerel.bean.User;
import com.dramerel.dao.HttpImpl;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.MD5;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.WaitUtil;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class FindPWDActivity extends AnalyActivity{
	private static final String TAG = FindPWDActivity.class.getSimpleName();
	
	@ViewInject(R.id.et_phone)
	private EditText et_phone;//号码1
	
	@ViewInject(R.id.et_agin)
	private EditText et_pwd;//确认密码
	
	@ViewInject(R.id.tv_describe)
	private TextView tv_desc;//描述
	
	@ViewInject(R.id.tv_send)
	private TextView tv_send;//按钮
	
	@ViewInject(R.id.back)
	private ImageView backImg;//返回
	
	@ViewInject(R.id.submit)
	private RelativeLayout submit;//按钮1
	
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	
	/**
	 * Created in initSMS from onCreate on the main thread, so messages posted from smsEvents are
	 * handled there by SmSCallback and may touch views.
	 */
	private Handler smsHandler;//短信handler
	/**
	 * Kept so onDestroy can unregister the same instance that initSMS registered.
	 */
	private EventHandler smsEvents;
	private WaitUtil mWaitUtil;
	private final int VERIFICATION_CODE = 1;
	private final int COMPLETE = 2;
	/**
	 * Stage of the form: 1 while et_phone holds the phone number, 2 once a code was requested and
	 * et_phone holds the code; submit() branches on it.
	 */
	private int flag = 1;
	/**
	 * Set when a number passes stage 1 and reused later for the code check and the reset URL in
	 * commit(), so it must not change after stage 1.
	 */
	String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		ViewUtils.inject(this);
		mWaitUtil = new WaitUtil(this);
		//注册短信监听服务
		initSMS();
		
		initListener();
	}

	private void initListener() {

		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Leaving also stamps the verify time, so reopening the screen and asking for a
				// code within 30 s is refused by submit().
				SharePreference.instance().setVerifyTime(System.currentTimeMillis());
				finish();
			}
		});
		
		tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				submit();
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commit();
				
			}
		});
	}
	protected void submit() {
		if(flag == 1 ){
		 phone = et_phone.getText().toString().trim();
		// Accepts 11 digits: a leading 1, then 3x, 47, 5x, 7x or 8x, then 8 more; 13912345678
		// matches, 14612345678 does not.
		Pattern p = Pattern.compile("^1(3[0-9]{1}|47|5[0-9]{1}|7[0-9]|8[0-9]{1})[0-9]{8}$");
		
		if(!phone.equals("")){
			if(p.matcher(phone).find()){
				// If the last stamp was 10 s ago, 10000 < 30000 and the request is refused; the
				// stamp is written before the server check, so a request that the check rejects
				// still counts.
				if(System.currentTimeMillis() - SharePreference.instance().getVerifyTime() < 1000*30){
					ToastBreak.showToast("请求过于频繁，请稍后再试");
					return;
				} 
				
				SharePreference.instance().setVerifyTime(System.currentTimeMillis());//设置验证时间
				isReg();
				
			}
			else
				ToastBreak.showToast("手机号码格式不正确");
		}
		else
			ToastBreak.showToast("请输入手机号");
	}else if(flag == 2){
		String code = et_phone.getText().toString().trim();
		if(code.equals(""))
			ToastBreak.showToast("请输入验证码");
		else
			SMSSDK.submitVerificationCode("86", phone, code);
	}
		
	}
	
	/**
	 * Only a data value of 1 from the server triggers the SMS request and moves the form to stage
	 * 2; a failed HTTP request closes the screen.
	 */
	protected void isReg() {
		HttpImpl.get().getClient().get(XQ.Server + "/user/isRegistered?phone="+phone , new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<Result> jd = new JsonData<Result>(response,Result.class);
				if(jd.val()){
					if(Integer.parseInt(jd.getData().toString())!=1){
						ToastBreak.showToast("该账号没有注册哟！");
						mWaitUtil.cancelWait();
					}
					else{						
						SMSSDK.getVerificationCode("86", phone);
						// Cleared so the same field can take the code in stage 2.
						et_phone.setText("");
						tv_desc.setText("请输入验证码");
						tv_send.setText("点击认证");
						flag = 2;
						mWaitUtil.cancelWait();
					}
				}else{
					ToastBreak.showToast("服务器休息去了");
					mWaitUtil.cancelWait();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				finish();
			}
			
		});
		
	}

	private void sendPhone() {
		Pattern p = Pattern.compile("^1(3[0-9]{1}|47|5[0-9]{1}|7[0-9]|8[0-9]{1})[0-9]{8}$");//验证手机号码的正则表达式
		phone = et_phone.getText().toString();
		
		if(TextUtils.isEmpty(phone)){
			et_phone.setError("输入不能为空");
		}else{
			if(p.matcher(phone).find())
				{	
				SMSSDK.getVerificationCode("86",phone);
				et_phone.getText().clear();//清除电话号码输入框内容
				tv_desc.setText("请输入验证码");
				tv_send.setVisibility(View.INVISIBLE);//设置按钮不可见
				}
			else
				Toast.makeText(this, "不是有效的手机号码", Toast.LENGTH_LONG).show();
			
			
		}
	}
	private void sendVerificationCode(){
		String verificationCode = et_phone.getText().toString();
		if(TextUtils.isEmpty(verificationCode)){
			et_phone.setError("输入不能为空");
		}else{
			SMSSDK.submitVerificationCode("86", phone, verificationCode);//提交验证码
		}
		
	}
	/**
	 * 提交重置密码
	 */
	private void commit() {
		
		// After verification et_phone is masked and holds the new password, which must equal the
		// text in et_pwd.
		final String mPWD = et_phone.getText().toString();
		String PWDAgain = et_pwd.getText().toString();
		
		if(TextUtils.isEmpty(mPWD)){
			et_phone.setError("请输入密码");
		}else if(TextUtils.isEmpty(PWDAgain)){
			et_pwd.setError("请再次输入密码");
		}else{
			if(!mPWD.equals(PWDAgain)){
				Toast.makeText(this, "两次输入的密码不一致，请检查", Toast.LENGTH_LONG).show();
				return;
			}
			RequestParams params = new RequestParams();
			// Only the MD5 digest is sent, and the same digest is stored locally on success for
			// LaunchActivity's auto-login.
			params.put("password", MD5.Md5(mPWD));
				
			// Every occurrence of the literal text phone/password in the XQ.updateUser path is
			// replaced by the verified phone.
			NetWork.basePost(XQ.Server + XQ.updateUser.replaceAll("phone/password", phone), params, new OnBaseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					JsonData<User> jd = new JsonData<User>(response,User.class);
					if(jd.val()){
						User user = jd.getBean();
						if(user!=null){
							SharePreference.instance().save(user);//存储用户信息
							SharePreference.instance().setPassword(MD5.Md5(mPWD));
						}
						finish();
						mWaitUtil.cancelWait();
					}else{
						// Codes 118 and 102 mean an unregistered number; other error codes only
						// dismiss the wait indicator, with no message.
						if(jd.getCode() == 118 || jd.getCode() == 102)
							ToastBreak.showToast("该手机号未注册");
						mWaitUtil.cancelWait();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					mWaitUtil.cancelWait();	
				}			

				@Override
				public void onFinish() {
					super.onFinish();
					mWaitUtil.cancelWait();
				}
							
			});
			
		}
	}

	private void initSMS(){
		smsHandler = new Handler(new SmSCallback());
		// afterEvent only copies event, result and data into a Message; all UI work happens in
		// SmSCallback.
		SMSSDK.registerEventHandler(smsEvents = new EventHandler(){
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
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initSMS so SMSSDK stops delivering events to this screen.
		SMSSDK.unregisterEventHandler(smsEvents);
	}

	private class SmSCallback implements Handler.Callback {

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN) @Override
		public boolean handleMessage(Message msg) {
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			
			// An accepted code turns the screen into the password form: et_pwd and submit appear,
			// et_phone is masked and tv_send becomes a non-clickable label.
			if(event==SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
				if(result == SMSSDK.RESULT_COMPLETE){
					
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) data;
					
					ToastBreak.showToast("验证成功");
					mWaitUtil.cancelWait();
					
					et_phone.getText().clear();
					tv_desc.setText("输入你的密码");
					tv_send.setText("再次输入密码");
					tv_title.setText("重置密码");
					tv_send.setTextSize(18.0f); 
					tv_send.setVisibility(View.VISIBLE);
					tv_send.setClickable(false);
					et_pwd.setVisibility(View.VISIBLE);
					submit.setVisibility(View.VISIBLE);
					et_phone.setTransformationMethod(PasswordTransformationMethod.getInstance());
					flag = 2;
					
				}else if(result ==SMSSDK.RESULT_ERROR){
					ToastBreak.showToast("验证失败");
					mWaitUtil.cancelWait();
				}
			}else if(event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
				// Shown for every get-code event, whatever its result value.
				ToastBreak.showToast("短信已发送，请稍后");
				mWaitUtil.cancelWait();
			}
			
			return false;
		}
		
		
		
	}
	

	
}
