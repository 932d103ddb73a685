/*
 * Takes an amount and passes it to PaymentService.pay. The amount is posted to the recharge
 * endpoint only when pay returns true. The server's result decides between a success message that
 * closes the screen and the server's own message.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

import payment.PaymentService;

/**
 * 充值：an amount paid through the payment service is added to the balance; an unpaid one leaves it
 * as it was.
 */
public class UserRechargeActivity extends AnalyActivity {
	@ViewInject(R.id.user_count_top_back)
	private ImageView user_count_top_back;
	@ViewInject(R.id.money_value)
	private EditText money_value;
	@ViewInject(R.id.submit)
	private RelativeLayout submit;
	private WaitUtil waitUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_recharge);
		ViewUtils.inject(this);
		waitUtil = new WaitUtil(this);
		user_count_top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				double value;
				try {
					// Text that does not parse becomes 0, so "abc", an empty field and "-5" all
					// get the same prompt.
					value = Double.parseDouble(money_value.getText().toString().trim());
				} catch (NumberFormatException e) {
					value = 0;
				}
				if (value <= 0) {
					ToastBreak.showToast("请输入金额");
				} else if (!PaymentService.pay(value)) {
					ToastBreak.showToast("支付未完成，余额没有变化");
				} else {
					recharge(value);
				}
			}
		});
	}

	private void recharge(double value) {
		waitUtil.showWait();
		RequestParams params = new RequestParams();
		// The double is sent as text, so an input of 10 is posted as "10.0".
		params.put("value", "" + value);
		NetWork.basePost(XQ.Server + "/user/option/recharge/"
				+ SharePreference.instance().getPhone(false), params,
				new OnBaseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						JsonData<Result> jd = new JsonData<Result>(response, Result.class);
						waitUtil.cancelWait();
						if (jd.val()) {
							ToastBreak.showToast("充值成功");
							finish();
						} else {
							ToastBreak.showToast(jd.getMessage());
						}
					}

					@Override
					public void onFinish() {
						// Runs after success or failure, so the wait dialog always closes,
						// including on errors that skip onSuccess.
						super.onFinish();
						waitUtil.cancelWait();
					}
				});
	}
}
