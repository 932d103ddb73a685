/*
 * Splash screen that picks the next screen after a 2 s delay. With a stored phone, it first logs
 * in with the stored phone and password. On success it saves the returned user, looks up the
 * school name for the user's school_id in the bundled SQLite database, and opens MainActivity. A
 * refused login, a failed request or no network leads to LoginActivity instead. Without a stored
 * phone it opens FirstStartActivity on first start and LoginActivity otherwise.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;

import com.loopj.android.http.RequestParams;
import com.dramerel.bean.User;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.utils.DelayUtil;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SQLdm;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;

import org.apache.http.Header;
import org.json.JSONObject;

public class LaunchActivity extends AnalyActivity {
	/**
	 * Assigned in every branch of onCreate before use, so onDestroy can call release() on it.
	 */
	private DelayUtil delayUtil;
	private SQLiteDatabase database;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		if(!TextUtils.isEmpty(SharePreference.instance().getPhone(false))){
			delayUtil = new DelayUtil();
			RequestParams params = new RequestParams();
			params.put("phone", SharePreference.instance().getPhone(false));
			params.put("password", SharePreference.instance().getPassword());
			NetWork.basePost(XQ.Server + XQ.login, params, new OnBaseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					JsonData<User> jd = new JsonData<User>(response,User.class);
					if(jd.val()){
						User user = jd.getBean();
						if(user==null){
							ToastBreak.showToast("登陆出错啦");
						}else{
							// The password comes from preferences, not the response, so the saved
							// user keeps the same stored value used for this login.
							user.setPassword(SharePreference.instance().getPassword());
							SharePreference.instance().save(user);
							database = new SQLdm().openDatabase(App.getContext());
							// If no school row matches the id, the stored school name is left
							// unchanged.
							Cursor cur = database.rawQuery("select name from school where id = ? ", new String[]{""+user.getSchool_id()});
							if(cur.moveToNext()){
								SharePreference.instance().setSchool(cur.getString(cur.getColumnIndex("name")));
							}
							cur.close();
							database.close();
							
							delayUtil.doDelay(2000, new Runnable() {
								@Override
								public void run() {
									startActivity(new Intent(getApplicationContext(), MainActivity.class));
									finish();
								}
							});
						}
					}else{
						ToastBreak.showToast("登不上去了！");
						// Replaces the DelayUtil created above, so onDestroy releases only this
						// one.
						delayUtil = new DelayUtil();
						delayUtil.doDelay(2000, new Runnable() {
							@Override
							public void run() {
								startActivity(new Intent(getApplicationContext(), LoginActivity.class));
								finish();
							}
						});
					}
					
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					// not logged in: the login screen, as when the login is refused
					delayUtil.doDelay(2000, new Runnable() {
						@Override
						public void run() {
							startActivity(new Intent(getApplicationContext(), LoginActivity.class));
							finish();
						}
					});
				}

				@Override
				public void noNetWork() {
					super.noNetWork();
					// No network is routed to onFailure, so it also ends on the login screen after
					// 2 s.
					onFailure(0, null, null, null);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					
				}
			});
			
		}else{
			delayUtil = new DelayUtil();
			delayUtil.doDelay(2000, new Runnable() {
				@Override
				public void run() {
					// First start is checked when the delay ends, not when the screen opens.
					if(SharePreference.instance().isFirstStart())
						startActivity(new Intent(getApplicationContext(), FirstStartActivity.class));
					else
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
					finish();
				}
			});
		}
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// Any exception from release() is ignored so that super.onDestroy() always runs.
		try {
			delayUtil.release();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
