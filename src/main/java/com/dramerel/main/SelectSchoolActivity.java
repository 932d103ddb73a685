/*
 * Lets the user pick a school from a local SQLite school table, then completes a registration
 * flagged with wx = 1. Each edit in the search box reloads three parallel lists (mSname, mSid and
 * pId) through a LIKE query. The list adapter draws only the names, so the three lists must keep
 * the same length and order. Tapping a row copies that row's school and province ids into
 * WXEntryActivity.wxUser and starts doReg, which posts the user's fields to the register endpoint.
 * On success the returned user is saved with the locally typed password, a chat account is created
 * in the background, and MainActivity replaces this screen.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.User;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.main.wxapi.WXEntryActivity;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SQLdm;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.WaitUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class SelectSchoolActivity extends AnalyActivity {
	@ViewInject(R.id.school_list)
	private ListView school_list;
	private SchoolAdapter schoolAdapter;
	@ViewInject(R.id.search)
	private EditText search;
	/**
	 * Filled together by loadData: the same index holds one school's name, id and province id,
	 * which the item click relies on.
	 */
	private ArrayList<String> mSname = new ArrayList<String>();
	private ArrayList<Integer> mSid = new ArrayList<Integer>();
	private ArrayList<Integer> pId = new ArrayList<Integer>();
	private SQLiteDatabase database;
	private WaitUtil waitUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_school);
		ViewUtils.inject(this);
		waitUtil = new WaitUtil(this);
		schoolAdapter = new SchoolAdapter(this);
		school_list.setAdapter(schoolAdapter);
		search.addTextChangedListener(new SearchChange());
		school_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes all three lists, so it is only valid against the results of the
				// latest loadData call.
				WXEntryActivity.wxUser.setSchool_id(mSid.get(position));
				WXEntryActivity.wxUser.setSchool_province_id(pId.get(position));
				SharePreference.instance().setSchool(mSname.get(position));
				doReg();
			}
		});
	}

	/**
	 * Posts every field from WXEntryActivity.wxUser plus the app-wide location. wxUser must
	 * therefore already hold the phone, name, password and profile data when this runs.
	 */
	protected void doReg() {
		RequestParams params = new RequestParams();
		params.put("phone", WXEntryActivity.wxUser.getPhone());
		params.put("school_id", WXEntryActivity.wxUser.getSchool_id());
		params.put("school_province_id", WXEntryActivity.wxUser.getSchool_province_id());
		params.put("name", WXEntryActivity.wxUser.getName());
		params.put("password", WXEntryActivity.wxUser.getPassword());
		params.put("headicon", WXEntryActivity.wxUser.getHeadicon());
		params.put("sex", WXEntryActivity.wxUser.getSex());
		params.put("latitude", App.latitude);
		params.put("longitude", App.longitude);
		params.put("wx", 1);
		// The wait dialog opened here is closed in each success branch and again in onFinish,
		// which runs after both success and failure.
		waitUtil.showWait();
		NetWork.basePost(XQ.Server + XQ.register, params, new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<User> jd = new JsonData<User>(response, User.class);
				// jd.val() decides whether the server accepted the registration; if not, the
				// response code is shown in a toast.
				if (jd.val()) {
					User user = jd.getBean();
					if (user == null) {
						ToastBreak.showToast("网络出错啦");
						waitUtil.cancelWait();
					} else {
						// The saved user gets the password the user typed, replacing whatever the
						// response held.
						user.setPassword(WXEntryActivity.wxUser.getPassword());
						SharePreference.instance().save(user);
						SQLiteDatabase database = new SQLdm().openDatabase(App.getContext());
						// Looks up the school name by the id the server returned, so the saved
						// name matches the registered id. With no matching row, the name stored on
						// item click is kept.
						Cursor cur = database.rawQuery("select name from school where id = ? ", new String[] { user.getSchool_id() + "" });
						if (cur.moveToNext()) {
							SharePreference.instance().setSchool(cur.getString(cur.getColumnIndex("name")));
						}
						cur.close();
						database.close();
						// The chat account is created on a separate thread, with the phone as user
						// name and its upper-case form as password. A failure is only logged, and
						// navigation to MainActivity continues.
						new Thread(new Runnable() {
							public void run() {
								try {
									EMChatManager.getInstance().createAccountOnServer(SharePreference.instance().getPhone(false), SharePreference.instance().getPhone(false).toUpperCase());
								} catch (EaseMobException e) {
									Log.e("HX_REG_", "注册失败");
								}
							}
						}).start();
						startActivity(new Intent(SelectSchoolActivity.this, MainActivity.class));
						finish();
						waitUtil.cancelWait();
					}
				} else {
					ToastBreak.showToast("注册不了了！CODE:" + jd.getCode());
					waitUtil.cancelWait();
				}
			};

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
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

	private void loadData(Context context, String like) {
		// The lists are cleared first, so each query replaces the previous results instead of
		// adding to them.
		mSname.clear();
		mSid.clear();
		pId.clear();
		database = new SQLdm().openDatabase(this);
		// The keyword is wrapped in % for a substring match, so an empty keyword matches every
		// school. Because of select *, columns are read by position (0 as id, 1 as province id, 2
		// as name), so the table's column order must match.
		Cursor cur = database.rawQuery("select * from school where name like ? ", new String[] { "%" + like + "%" });
		while (cur.moveToNext()) {
			mSname.add(cur.getString(2));
			mSid.add(cur.getInt(0));
			pId.add(cur.getInt(1));
		}
		cur.close();
		database.close();
		if (schoolAdapter == null)
			schoolAdapter = new SchoolAdapter(this);

		// The adapter reads the lists directly, so notifying it is enough to redraw the results.
		schoolAdapter.notifyDataSetChanged();
	}

	private class SchoolAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SchoolAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mSname.size();
		}

		@Override
		public Object getItem(int position) {
			return mSname.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is offered; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.school_item, null);
				holder.sname_txt = (TextView) convertView.findViewById(R.id.sname_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.sname_txt.setText(mSname.get(position));
			return convertView;
		}

		private final class ViewHolder {
			public TextView sname_txt;
		}
	}

	private class SearchChange implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit runs a new database query on the UI thread with the full current text.
			loadData(SelectSchoolActivity.this, s.toString());
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads with a fixed default keyword, replacing any results shown for the
		// typed search.
		loadData(SelectSchoolActivity.this, "北京");
	}

}
