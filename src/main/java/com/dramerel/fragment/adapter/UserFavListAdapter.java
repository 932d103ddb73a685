/*
 * Binds a list of UserFollow entries to rows that show each followed user's avatar, sex and
 * verification icons, name and school. Each row has two taps: one opens UserActivity by phone, the
 * other opens ChatActivity with that user's details. getView inflates a row or reuses one through
 * the Item holder kept as the view tag, then fills it from getItem. The click listeners are
 * rebuilt on every bind, so a recycled row always targets the user it now shows. The constructor
 * stores the caller's list itself, so the caller must call notifyDataSetChanged after changing it.
 */
package com.dramerel.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramerel.bean.User;
import com.dramerel.bean.UserFollow;
import com.dramerel.main.ChatActivity;
import com.dramerel.main.R;
import com.dramerel.main.UserActivity;
import com.dramerel.utils.ImageUtil;
import com.dramerel.utils.Local;

import java.util.List;

public class UserFavListAdapter extends BaseAdapter {
	/**
	 * Caller-owned backing list that getCount, getItem and getItemId all index directly, so
	 * positions must lie in 0..size()-1.
	 */
	private List<UserFollow> users;
	private LayoutInflater inflater;

	private Context context;

	public UserFavListAdapter(Context context, List<UserFollow> users) {
		this.users = users;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public UserFollow getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = new Item();
		// Only a freshly inflated row looks up its child views. Its holder is then stored as the
		// tag, so a recycled row skips findViewById and reads the holder back in the else branch.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_user_fav_item,
					null);
			item.headicon = (ImageView) convertView
					.findViewById(R.id.user_head);
			item.verify = (ImageView) convertView
					.findViewById(R.id.user_verify);
			item.sex = (ImageView) convertView.findViewById(R.id.user_sex);
			item.name = (TextView) convertView.findViewById(R.id.user_name);
			item.school = (TextView) convertView.findViewById(R.id.user_school);
			item.user = (RelativeLayout) convertView
					.findViewById(R.id.user_fav_item);
			item.send = (RelativeLayout) convertView
					.findViewById(R.id.send_msg);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		UserFollow user = getItem(position);

		ImageUtil.getInstance().Round(item.headicon,
				user.getUser().getHeadicon(), 1);
		// equals is called on the returned sex, so it must be non-null. Only an exact match with
		// the fixed value picks user_sexwoman; every other value shows the man icon.
		if (user.getUser().getSex().equals("女")) {
			item.sex.setImageDrawable(context.getResources().getDrawable(
					R.drawable.user_sexwoman));
		} else {
			item.sex.setImageDrawable(context.getResources().getDrawable(
					R.drawable.user_sex_man));
		}
		// Only -1 counts as unverified here, so 0, 1 or any other value shows user_verify_yes,
		// whereas the task adapters treat everything but 1 as unverified.
		if (user.getUser().getIsVerified() == -1) {
			item.verify.setImageDrawable(context.getResources().getDrawable(
					R.drawable.user_verify_no));
		} else {
			item.verify.setImageDrawable(context.getResources().getDrawable(
					R.drawable.user_verify_yes));
		}
		item.name.setText(user.getUser().getName());
		item.school
				.setText(Local.instance().getSchoolName(
						user.getUser().getSchool_id()));
		// Listeners are replaced on every bind because a recycled row would otherwise keep the
		// closure of the user it showed before.
		item.user.setOnClickListener(showUser(user.getUser().getPhone()));
		item.send.setOnClickListener(sendMsg(user.getUser()));

		return convertView;
	}

	/**
	 * Captures the User at bind time and hands its phone as the userId extra, with name and head
	 * icon, to ChatActivity.
	 */
	private OnClickListener sendMsg(final User user) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ChatActivity.class);
				i.putExtra("userId", user.getPhone());
				i.putExtra("name", user.getName());
				i.putExtra("headIcon", user.getHeadicon());
				context.startActivity(i);
			}
		};
	}

	private OnClickListener showUser(final String phone) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserActivity.class);
				// The phone is lowercased when the row is tapped, so it must be non-null by then.
				intent.putExtra("phone", phone.toLowerCase());
				context.startActivity(intent);
			}
		};
	}

	/**
	 * View holder stored in each row's tag; one instance lives with each inflated row and is
	 * reused along with it.
	 */
	class Item {
		public ImageView headicon;
		public ImageView verify;
		public ImageView sex;
		public TextView name;
		public TextView school;
		public RelativeLayout user;
		public RelativeLayout send;
	}

}
