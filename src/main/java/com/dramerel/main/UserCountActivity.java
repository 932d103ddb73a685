/*
 * Shows the user's account amounts and links to the recharge, withdrawal and coin-detail screens.
 * Every onResume posts the stored password to an info URL built from the stored phone. A valid
 * reply is kept in user and drawn by initView. Sex and head image come from SharePreference, not
 * from the reply, while the three amounts come from the fetched User. The withdrawal button
 * depends on that fetched user and does nothing until a reply has arrived.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.User;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.utils.ImageUtil;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.WaitUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserCountActivity extends AnalyActivity {

	@ViewInject(R.id.user_center_mycount)
	private LinearLayout user_center_mycount;// 充值
	@ViewInject(R.id.user_center_verify_l)
	private LinearLayout user_center_verify_l;// 提现
	@ViewInject(R.id.user_count_top_back)
	private ImageView user_count_top_back;
	@ViewInject(R.id.user_head)
	private ImageView user_head;
	@ViewInject(R.id.user_sex)
	private ImageView user_sex;
	@ViewInject(R.id.user_name)
	private TextView user_name;
	@ViewInject(R.id.user_balance)
	private TextView user_balance;
	@ViewInject(R.id.user_income)
	private TextView user_income;
	@ViewInject(R.id.user_pay)
	private TextView user_pay;
	@ViewInject(R.id.user_count_detail_l_1)
	private RelativeLayout user_count_detail_l_1;
	@ViewInject(R.id.user_count_detail_l_2)
	private RelativeLayout user_count_detail_l_2;
	@ViewInject(R.id.user_count_detail_l_3)
	private RelativeLayout user_count_detail_l_3;
	@ViewInject(R.id.tv_check_details)
	private TextView tv_check_details;// 钱币明细

	private double rmb;
	private int balance;
	private int income;
	private int pay;

	private WaitUtil waitUtil;
	private User user;
	/**
	 * Both drawables are loaded once here and reused on every redraw.
	 */
	private Drawable women;
	private Drawable men;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_count);
		ViewUtils.inject(this);
		waitUtil = new WaitUtil(this);
		women = getResources().getDrawable(R.drawable.user_sexwoman);
		men = getResources().getDrawable(R.drawable.user_sex_man);
		lisitener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means that coming back from the recharge or withdrawal screens
		// shows updated amounts.
		initData();
	}

	private void initData() {
		waitUtil.showWait();
		RequestParams params = new RequestParams();
		params.put("password", SharePreference.instance().getPassword());
		// replaceAll treats "/option/phone" as a pattern and swaps it for "/info/" plus the stored
		// phone, only inside userCenterOption, before XQ.Server is prefixed.
		String URLs = XQ.Server
				+ XQ.userCenterOption.replaceAll("/option/phone",
						"/info/" + SharePreference.instance().getPhone(false));
		NetWork.basePost(URLs, params, new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<User> jd = new JsonData<User>(response, User.class);
				if (jd.val()) {
					User u = jd.getBean();
					// A valid reply without a bean leaves the previous user and view unchanged.
					if (u != null) {
						user = u;
						initView();
					}
				} else {
					// On a reply that fails val, user keeps whatever it held before, so it may
					// still be null.
					ToastBreak.showToast(jd.getMessage());
				}
				waitUtil.cancelWait();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// There is no failure override here, so this is where the wait indicator is
				// cleared after a failed request.
				waitUtil.cancelWait();
			}
		});
	}

	protected void initView() {
		// Any value other than "女" shows the male icon.
		if (SharePreference.instance().getSex().equals("女")) {
			user_sex.setImageDrawable(women);
		} else {
			user_sex.setImageDrawable(men);
		}
		ImageUtil.getInstance().Round(user_head,
				SharePreference.instance().getHeadicon(), 1);
		// user_balance shows getMoney, user_income shows getRecharge and user_pay shows getDraw,
		// each followed by the yuan unit.
		user_balance.setText(user.getMoney() + " 元");
		user_income.setText(user.getRecharge() + " 元");
		user_pay.setText(user.getDraw() + " 元");
	}

	// 点击监听事件
	private void lisitener() {
		user_count_top_back.setOnClickListener(back());
		user_center_mycount.setOnClickListener(toCharge());
		user_center_verify_l.setOnClickListener(toDraw());
		tv_check_details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserCountActivity.this,
						DetailsActivity.class));
			}
		});

	}

	private View.OnClickListener toDraw() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// user stays null until the first successful reply, so taps before then are
				// ignored silently.
				if (user == null) {// 账户信息还没有拿到
					return;
				}
				// Example: a balance of 0.99 gets the toast, while exactly 1.0 opens the
				// withdrawal screen.
				if (user.getMoney() < 1.0) {
					ToastBreak.showToast("余额小于1元，不能提现");
				} else {
					startActivity(new Intent(UserCountActivity.this,
							UserAccountDrawActivity.class));
				}
			}
		};
	}

	private View.OnClickListener toCharge() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Recharge opens without waiting for account data.
				startActivity(new Intent(UserCountActivity.this,
						UserRechargeActivity.class));
			}
		};
	}

	private View.OnClickListener back() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items gives an options menu with nothing in it.
		return true;
	}
}
