/*
 * Turns the WeChat profile extras into a User kept in the static wxUser and opens school selection
 * to finish signing up. It closes itself whether or not an openid arrived.
 */
package com.dramerel.main.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dramerel.bean.User;
import com.dramerel.main.SelectSchoolActivity;
import com.dramerel.utils.MD5;

/**
 * 微信回调的页面：微信登录后带回微信用户，记为wxUser，再去选学校注册
 */
public class WXEntryActivity extends Activity {

	/**
	 * Static so SelectSchoolActivity can read it after this activity has finished; it stays set
	 * until overwritten.
	 */
	public static User wxUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = getIntent();
		String openid = data.getStringExtra("openid");
		if (openid != null) {
			wxUser = new User();
			// The openid stands in as the phone, and its MD5 as the password.
			wxUser.setPhone(openid);
			wxUser.setPassword(MD5.Md5(openid));
			wxUser.setName(data.getStringExtra("nickname"));
			// Sex value 2 maps to female; 1 and any other value, including a missing extra, map to
			// male.
			wxUser.setSex(data.getIntExtra("sex", 1) == 2 ? "女" : "男");
			wxUser.setHeadicon(data.getStringExtra("headimgurl"));
			startActivity(new Intent(this, SelectSchoolActivity.class));
		}
		finish();
	}
}
