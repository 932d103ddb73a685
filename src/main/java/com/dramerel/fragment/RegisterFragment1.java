/*
 * Lets the user pick a school from a local SQLite table, either while registering or while editing
 * a profile. Typing in the search box runs the query again with a LIKE filter. Each query refills
 * three parallel lists (names, school ids, province ids), which the adapter reads. A row click
 * reads the same index from all three lists. When RegisterActivity.userEditor is 1, the choice
 * goes into UserEditorActivity's static fields and the activity closes; otherwise it goes into
 * RegisterActivity's static setters and the flow advances with goOn.
 */
package com.dramerel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dramerel.main.LoginActivity;
import com.dramerel.main.R;
import com.dramerel.main.RegisterActivity;
import com.dramerel.main.UserEditorActivity;
import com.dramerel.utils.SQLdm;
import com.dramerel.utils.ToastBreak;

import java.util.ArrayList;

public class RegisterFragment1 extends AnalyFrag {
	private SchoolAdapter schoolAdapter;
	/**
	 * Parallel to mSid and pId: index i in all three lists describes the same database row, so
	 * loadData always clears and fills them together.
	 */
	private ArrayList<String> mSname = new ArrayList<String>();
	private ArrayList<Integer> mSid = new ArrayList<Integer>();
	private ArrayList<Integer> pId = new ArrayList<Integer>();
	/**
	 * Opened by the first loadData call and reused for every later search; closed in onDestroy.
	 */
	private SQLiteDatabase database;
	private RegisterActivity regActivity;
	@ViewInject(R.id.school_list)
	private ListView school_list;
	@ViewInject(R.id.next_bg_rl)
	private RelativeLayout next_bg_rl;

	@ViewInject(R.id.back_register)
	private ImageView back_register;
	@ViewInject(R.id.search)
	private EditText search;
	@ViewInject(R.id.next_fragment_register_1)
	private TextView next;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_register_1, container,
				false);
		ViewUtils.inject(this, v);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Because of this cast, only a RegisterActivity can host this fragment; any other host
		// throws ClassCastException here.
		regActivity = (RegisterActivity) activity;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Each time the page becomes visible, the list is reset to schools matching a fixed
			// default term, and any earlier search results are dropped.
			loadData(getActivity(), "北京");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		database.close();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// In editor mode a row tap already returns the choice and closes the screen, so the next
		// bar is hidden.
		if (RegisterActivity.userEditor == 1) {
			next_bg_rl.setVisibility(View.GONE);
		}
		schoolAdapter = new SchoolAdapter(getActivity());
		school_list.setAdapter(schoolAdapter);
		search.addTextChangedListener(new SearchChange());

		back_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// In editor mode back only closes the screen; during registration it opens the
				// login screen and finishes this one.
				if (RegisterActivity.userEditor == 1) {
					getActivity().finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
					getActivity().finish();
				}
			}
		});
		school_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (RegisterActivity.userEditor == 1) {
					// One position indexes all three lists, which works because loadData fills
					// them in the same loop.
					UserEditorActivity.userSchool = mSname.get(position);
					UserEditorActivity.userSchoolId = mSid.get(position);
					UserEditorActivity.userProvinceId = pId.get(position);
					getActivity().finish();
					
				} else {
					// goOn runs before the setters, but all three school values are stored within
					// this same click handler.
					regActivity.goOn();
					RegisterActivity.setSchool(mSname.get(position));

					RegisterActivity.setSchool_id(mSid.get(position));
					RegisterActivity.setProvince_id(pId.get(position));
				}
			}
		});

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Next only advances when an earlier row click has already stored a school; a null
				// or empty school shows a toast instead.
				if (RegisterActivity.getSchool() != null
						&& !RegisterActivity.getSchool().equals("")) {
					regActivity.goOn();
				} else {
					ToastBreak.showToast("还没有选择学校呀^_^");
				}
			}
		});
	}

	private void loadData(Context context, String like) {
		mSname.clear();
		mSid.clear();
		pId.clear();
		if (database == null)
			database = new SQLdm().openDatabase(getActivity());
		// The search text is passed as a bound argument wrapped in % signs, so it matches anywhere
		// in the name.
		Cursor cur = database.rawQuery("select * from school where name like ? ",new String[] { "%" + like + "%" });
		LogUtils.d(cur.getCount() + "");
		while (cur.moveToNext()) {
			// Relies on the column order of select *: column 0 is the school id, column 1 the
			// province id and column 2 the name.
			mSname.add(cur.getString(2));
			mSid.add(cur.getInt(0));
			pId.add(cur.getInt(1));
		}
		cur.close();
		if (schoolAdapter == null) {
			schoolAdapter = new SchoolAdapter(getActivity());
		}
		// Makes the attached list redraw from the refilled lists.
		schoolAdapter.notifyDataSetChanged();
	}

	private class SearchChange implements TextWatcher {

		@Override
		public void afterTextChanged(Editable str) {
			// Every edit, including a deletion, runs the query again with the whole current text.
			loadData(getActivity(), str.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

	}

	private class SchoolAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SchoolAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the outer lists directly, so the adapter keeps no copy and always shows the
			// latest loadData result.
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
			// A new row view is inflated only when there is none to recycle; its TextView is
			// cached in the tag so recycled rows skip findViewById.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.school_item, null);
				holder.sname_txt = (TextView) convertView
						.findViewById(R.id.sname_txt);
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
}
