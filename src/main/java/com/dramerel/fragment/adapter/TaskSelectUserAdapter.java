/*
 * Lists the users who joined a task and lets the task owner pick one of them. Each row shows the
 * user's head, verification, sex, name and school name. A join with isbid equal to 1 shows the bid
 * marker in place of the select button. Pressing select sets isbid on the joins in the shared list
 * and redraws the whole list, so the marker moves to the chosen row. Tapping a head opens
 * UserActivity for that user's phone.
 */
package com.dramerel.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramerel.bean.User;
import com.dramerel.bean.UserJoin;
import com.dramerel.main.R;
import com.dramerel.main.UserActivity;
import com.dramerel.utils.ImageUtil;
import com.dramerel.utils.Local;

import java.util.List;

public class TaskSelectUserAdapter extends BaseAdapter {

	private List<UserJoin> users;
	private LayoutInflater inflater;
	private Context context;
	
	public TaskSelectUserAdapter(List<UserJoin> users,Context c){
		this.users = users;
		this.context = c;
		this.inflater = LayoutInflater.from(c);
	}
	
	class Item{
		public Button select;
		public ImageView user_bid;
		public ImageView user_head,user_verify,user_sex;
		public TextView user_name,user_school;
	}
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public UserJoin getItem(int inx) {
		return users.get(inx);
	}

	@Override
	public long getItemId(int inx) {
		// The row id is the join's own id, not its position.
		return getItem(inx).getId();
	}

	@Override
	public View getView(int position, View v, ViewGroup p) {
		// Replaced by the holder from the tag when the row is recycled.
		Item item = new Item();
		if(v==null){
			v = inflater.inflate(R.layout.activity_task_select_user_item, null);
			item.user_head = (ImageView) v.findViewById(R.id.user_head);
			item.user_verify = (ImageView) v.findViewById(R.id.user_verify);
			item.user_sex = (ImageView) v.findViewById(R.id.user_sex);
			item.user_name = (TextView) v.findViewById(R.id.user_name);
			item.user_school = (TextView) v.findViewById(R.id.user_school);
			item.user_bid = (ImageView) v.findViewById(R.id.user_bid);
			item.select = (Button) v.findViewById(R.id.select_user);
			v.setTag(item);
		}else{
			item = (Item) v.getTag();
		}
		UserJoin join = users.get(position);
		ImageUtil.getInstance().Round(item.user_head, join.getUser().getHeadicon(), 1);
		// The verify and sex icons are set on each bind, so a recycled row shows this user's.
		if(join.getUser().getIsVerified()==-1){
			// -1 shows the unverified icon, and any other value shows the verified one.
			item.user_verify.setImageDrawable(context.getResources().getDrawable(R.drawable.user_verify_no));
		}else{
			item.user_verify.setImageDrawable(context.getResources().getDrawable(R.drawable.user_verify_yes));
		}
		if(join.getUser().getSex().equals("女")){
			item.user_sex.setImageDrawable(context.getResources().getDrawable(R.drawable.user_sexwoman));
		}else{
			item.user_sex.setImageDrawable(context.getResources().getDrawable(R.drawable.user_sex_man));
		}
		item.user_name.setText(join.getUser().getName());
		// The school name is looked up through Local from the user's school id.
		item.user_school.setText(Local.instance().getSchoolName(join.getUser().getSchool_id()));
		// Any value other than 1 shows the select button and hides the marker. Both visibilities
		// are set on every bind, so a recycled row never keeps the previous user's state.
		if(join.getIsbid()==1){
			item.user_bid.setVisibility(View.VISIBLE);
			item.select.setVisibility(View.GONE);
		}else{
			item.user_bid.setVisibility(View.GONE);
			item.select.setVisibility(View.VISIBLE);
		}
		// The listener captures the join id, not the position, so it still picks the right join
		// after the list changes.
		item.select.setOnClickListener(select(join.getId()));
		item.user_head.setOnClickListener(showUser(join.getUser()));
		return v;
	}

	private View.OnClickListener showUser(final User user) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,UserActivity.class);
				// Only the phone is passed to UserActivity, not the User object.
				intent.putExtra("phone", user.getPhone());
				context.startActivity(intent);
			}
		};
	}

	private View.OnClickListener select(final Long id) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each join whose id matches gets isbid 1, and every other join gets 0. Earlier
				// selections are cleared this way.
				for(UserJoin join : users){
					if(join.getId()==id){
						join.setIsbid(1);
					}else{
						join.setIsbid(0);
					}
				}
				// Makes the list rebind its visible rows, so each row reads the new isbid values
				// in getView.
				notifyDataSetChanged();
			}
		};
	}

}
