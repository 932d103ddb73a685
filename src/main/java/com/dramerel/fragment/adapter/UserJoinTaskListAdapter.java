/*
 * Shows the tasks a user has joined, one row per UserJoin. Each row pairs the joining user's
 * avatar, verification mark and level with the joined task's title, description, reward, deadline
 * and a state badge. getView inflates a row or recycles one via the Item holder, reads both
 * getUser() and getTask() from the entry, and asks isEnd whether the deadline has passed to help
 * choose the badge. Tapping a row starts TaskActivity with the Task captured at bind time, so a
 * recycled row always opens the task it currently displays.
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

import com.dramerel.bean.Task;
import com.dramerel.bean.UserJoin;
import com.dramerel.main.R;
import com.dramerel.main.TaskActivity;
import com.dramerel.utils.ImageUtil;
import com.dramerel.utils.Local;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class UserJoinTaskListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Caller-owned list indexed directly by getCount, getItem and getItemId; the caller must
	 * notify the adapter after changing it.
	 */
	private List<UserJoin> tasks;
	private Context mContext;

	public UserJoinTaskListAdapter(List<UserJoin> tasks, Context context) {
		this.tasks = tasks;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public UserJoin getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = new Item();
		// Child views are looked up only for a newly inflated row and cached in the holder tag; a
		// recycled row takes the else branch and reuses them.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.activity_user_join_task_item, null);

			item.userHeadIcon = (ImageView) convertView
					.findViewById(R.id.user_join_task_head);
			item.userVerify = (ImageView) convertView
					.findViewById(R.id.user_join_verify);
			item.moneyOrKIcon = (ImageView) convertView
					.findViewById(R.id.user_join_task_l_money);
			item.taskState = (ImageView) convertView
					.findViewById(R.id.user_join_task_s);
			item.taskTitle = (TextView) convertView
					.findViewById(R.id.user_join_task_item_title);
			item.userLV = (TextView) convertView
					.findViewById(R.id.user_join_lv);
			item.taskContent = (TextView) convertView
					.findViewById(R.id.user_join_task_desc);
			item.taskGold = (TextView) convertView.findViewById(R.id.task_gold);
			item.taskDeadline = (TextView) convertView
					.findViewById(R.id.user_join_deadline);
			item.user_join_task_item = (RelativeLayout) convertView
					.findViewById(R.id.user_join_task_item);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		UserJoin task = getItem(position);

		ImageUtil.getInstance().Round(item.userHeadIcon,
				task.getUser().getHeadicon(), 1);
		// Anything other than exactly 1, including 0 and -1, shows the unverified icon.
		if (task.getUser().getIsVerified() != 1) {
			item.userVerify.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.user_verify_no));
		} else {
			item.userVerify.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.user_verify_yes));
		}
		// An Ismoney value of exactly 1 shows the rmb icon and getMoney with its unit suffix. Any
		// other value shows the k icon and getGold with its own suffix, so icon and text always
		// change together.
		if (task.getTask().getIsmoney() == 1) {
			item.moneyOrKIcon.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.rmb_icon));
			item.taskGold.setText(task.getTask().getMoney() + " 元");
		} else {
			item.moneyOrKIcon.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.k_icon));
			item.taskGold.setText(task.getTask().getGold() + " K币");
		}
		item.taskState.setVisibility(View.VISIBLE);
		// Order matters: a paid state or an ended deadline is checked first. A refunded task whose
		// deadline has passed therefore shows task_s_1, not task_s_2, and task_s_3 is left for
		// unpaid, unrefunded tasks still running. getState() must be non-null because equals is
		// called on it.
		if (task.getTask().getState().equals("已支付") || isEnd(task.getTask())) {
			item.taskState.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.task_s_1));
		} else if (task.getTask().getState().equals("已退款")) {
			item.taskState.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.task_s_2));
		} else {
			item.taskState.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.task_s_3));
		}
		item.taskTitle.setText(task.getTask().getTitle());
		// The level shown is Local.getLV applied to the joining user's integral, prefixed with the
		// LV label.
		item.userLV.setText("LV "
				+ Local.instance().getLV(task.getUser().getIntegral()));
		item.taskContent.setText(task.getTask().getDescription());
		// The deadline is shown as the raw string; only isEnd parses it.
		item.taskDeadline
				.setText("结束时间:" + task.getTask().getDeadline());
		item.user_join_task_item.setOnClickListener(showTask(task.getTask()));
		return convertView;
	}

	/**
	 * Parses the deadline with the yyyy-MM-dd HH:mm:ss pattern in the device's default time zone
	 * and subtracts the current clock. A deadline 1000 ms ahead gives millisLeft 1000 and returns
	 * false, while one equal to now gives 0 and returns true. A fresh formatter is built on each
	 * call.
	 */
	private boolean isEnd(Task task) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			long millisLeft = (sdf.parse(task.getDeadline())).getTime()
					- System.currentTimeMillis();
			return millisLeft > 0 ? false : true;
		} catch (ParseException e) {
			// an unparsable deadline counts as ended
		}
		return true;
	}

	/**
	 * Captures the Task of this bind and passes it as the task extra, so the tap opens
	 * TaskActivity for the row as currently shown.
	 */
	private OnClickListener showTask(final Task task) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TaskActivity.class);
				intent.putExtra("task", task);
				mContext.startActivity(intent);
			}
		};
	}

	/**
	 * Row holder kept in the view tag; its fields are filled once at inflation and rebound on
	 * every getView.
	 */
	class Item {
		public ImageView userHeadIcon;
		public ImageView userVerify;
		public ImageView moneyOrKIcon;
		public ImageView taskState;
		public TextView taskTitle;
		public TextView userLV;
		public TextView taskContent;
		public TextView taskGold;
		public TextView taskDeadline;
		public RelativeLayout user_join_task_item;
	}
}
