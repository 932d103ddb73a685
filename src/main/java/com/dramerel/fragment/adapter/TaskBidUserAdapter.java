/*
 * Lists users who joined a task, each row with a rounded head icon, name, join time and a contact
 * number chosen by a mobile-number pattern. Tapping the head icon opens a user page keyed by that
 * user's phone. Row views are cached in a holder kept in the view tag.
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
import android.widget.TextView;

import com.dramerel.bean.User;
import com.dramerel.bean.UserJoin;
import com.dramerel.main.R;
import com.dramerel.main.UserActivity;
import com.dramerel.utils.ImageUtil;

import java.util.List;
import java.util.regex.Pattern;

public class TaskBidUserAdapter extends BaseAdapter {
	private List<UserJoin> bidUsers;
	private LayoutInflater inflater;
	private Context context;
	public TaskBidUserAdapter(Context context,List<UserJoin> bidUsers){
		this.bidUsers = bidUsers;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return bidUsers.size();
	}

	@Override
	public UserJoin getItem(int arg0) {
		return bidUsers.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return getItem(arg0).getId();
	}

	@Override
	public View getView(int arg0, View view, ViewGroup arg2) {
		Item item = new Item();
		if(view == null){
			view = inflater.inflate(R.layout.task_bid_user_imgs_item, null);
			item.head = (ImageView) view.findViewById(R.id.img_user_bid_head);
			item.user_name = (TextView) view.findViewById(R.id.user_name);
			item.phone = (TextView) view.findViewById(R.id.phone);
			item.created_time = (TextView) view.findViewById(R.id.created_time);
			view.setTag(item);
		}else{
			item = (Item) view.getTag();
		}
		UserJoin user = bidUsers.get(arg0);
		// Each UserJoin must carry a non-null user, since every field below is read through it.
		ImageUtil.getInstance().Round(item.head, user.getUser().getHeadicon(), 1);
		item.head.setOnClickListener(show(user.getUser()));
		item.user_name.setText(user.getUser().getName());
		item.created_time.setText(user.getCreated_at());
		// Show whichever of the two fields holds a mainland mobile number, preferring the phone field
		Pattern p = Pattern.compile("^1(3[0-9]{1}|47|5[0-9]{1}|7[0-9]|8[0-9]{1})[0-9]{8}$");
		String phone = user.getUser().getPhone();
		String wxOrPhone = user.getUser().getWx_or_phone();
		// The pattern is anchored at both ends, so find only succeeds on a whole match such as
		// eleven digits beginning 13. The phone must be non-null here; the second field is only
		// read, and then must be non-null, when the phone fails. If neither matches, the phone is
		// shown anyway.
		if(p.matcher(phone).find()){
			item.phone.setText(phone);
		}else if(p.matcher(wxOrPhone).find()){
			item.phone.setText(wxOrPhone);
		}else{
			item.phone.setText(phone);
		}
		return view;
	}
	class Item{
		public ImageView head;
		public TextView user_name,phone,created_time;
	}
	/**
	 * Captures the user at bind time, so the listener set on a recycled row opens the user now at
	 * that position.
	 */
	private OnClickListener show(final User user){
		return new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent =  new Intent(context,UserActivity.class);
				intent.putExtra("phone", user.getPhone());
				context.startActivity(intent);
			}

		};
	}
}
