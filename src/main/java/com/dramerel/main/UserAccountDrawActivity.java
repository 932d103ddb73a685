/*
 * Takes a withdrawal amount plus an Alipay account and name, checks them, and posts a withdrawal
 * request to the server. initLocalData pre-fills the name saved from an earlier request. The
 * submit listener checks the amount, then the name, then the account, and saves account and name
 * to SharePreference. It then parses the amount and only after that calls submit. submit puts the
 * phone, account and amount in the URL path and the name in the request body. The reply shows a
 * success dialog or a message for one of two known error codes.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvetia.swlib.SweetAlertDialog;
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

public class UserAccountDrawActivity extends AnalyActivity {
	@ViewInject(R.id.user_count_top_back)
	private ImageView user_count_top_back;
	@ViewInject(R.id.draw_value)
	private EditText draw_value;
	@ViewInject(R.id.draw_alipay)
	private EditText draw_alipay;
	@ViewInject(R.id.draw_alipay_name)
	private EditText draw_alipay_name;
	@ViewInject(R.id.submit)
	private RelativeLayout submit;
	private WaitUtil waitUtil;
	/**
	 * Trimmed copies of the inputs, set in the click listener just before submit reads them.
	 */
	private String alipayName;
	private String alipay;
	/**
	 * Parsed amount; it goes into the URL as a double, so input "50" becomes "/50.0".
	 */
	private double value;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_account_draw);
		ViewUtils.inject(this);
		waitUtil = new WaitUtil(this);
		listener();
		initLocalData();
	}
	private void initLocalData() {
		// Only the name is pre-filled; the saved account is written on submit but not restored
		// here.
		if(SharePreference.instance().getAliPayName()!=null){
			draw_alipay_name.setText(SharePreference.instance().getAliPayName());
		}
	}
	private void listener() {
		user_count_top_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The empty check comes first; non-numeric text passes it and is caught by the
				// parse below, which shows the same message.
				if(draw_value.getText().toString().trim().equals("")){
					ToastBreak.showToast("请输入金额");
				}else{
					alipayName = draw_alipay_name.getText().toString().trim();
					alipay = draw_alipay.getText().toString().trim();
					if(alipayName.equals("")){
						ToastBreak.showToast("请输入支付宝姓名");
					}else if(alipay.equals("")){
						ToastBreak.showToast("请输入支付宝账号");
					}else{
						// Saved before the amount is parsed, so a bad amount still stores the name
						// and account.
						SharePreference.instance().setAlipay(alipay);
						SharePreference.instance().setAlipayName(alipayName);
						try {
							value = Double.parseDouble(draw_value.getText().toString().trim());
						} catch (NumberFormatException e) {
							ToastBreak.showToast("请输入金额");
							return;
						}
						submit();
					}
				}
			}
		});
	}
	protected void submit() {
		waitUtil.showWait();
		RequestParams params = new RequestParams();
		params.put("name", alipayName);
		// Segments are joined as typed, in the order phone, account, amount, giving for example
		// /alipay/draw/<phone>/<account>/50.0.
		NetWork.basePost(XQ.Server + "/alipay/draw/"
				+ SharePreference.instance().getPhone(false) + "/" + alipay + "/" + value, params,
				new OnBaseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						final JsonData<Result> jd = new JsonData<Result>(response,
								Result.class);
						if (jd.val()) {
							// Both buttons only dismiss the dialog; the screen stays open after a
							// successful request.
							SweetAlertDialog dialog = new SweetAlertDialog(UserAccountDrawActivity.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText("提交成功")
									.setContentText("正在处理，稍后会直接转账到支付宝！").setConfirmText("确定").showCancelButton(true)
									.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sweetAlertDialog) {
											sweetAlertDialog.cancel();
										}
									}).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sweetAlertDialog) {
											sweetAlertDialog.cancel();
										}
									});
							dialog.show();
						} else if (jd.getCode() == 112) {
							ToastBreak.showToast("余额不足哟");
						}else if(jd.getCode()==138){
							ToastBreak.showToast("支付宝姓名无效");
						}
						waitUtil.cancelWait();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// onFinish cancels the wait dialog too, so it closes whichever callback
						// runs.
						waitUtil.cancelWait();
					}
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

}
