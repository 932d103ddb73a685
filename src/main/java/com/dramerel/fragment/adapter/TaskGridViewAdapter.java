/*
 * Feeds a list of tasks into a list view, with a larger layout for the first row and a compact
 * layout for every other row. getView either inflates a row and stores its looked-up views in a
 * holder set as the view's tag, or takes the holder from a recycled row, and then binds the task
 * at that position. Tapping a row opens TaskActivity with that task. Only the first row shows a
 * live countdown: updateDeadline stores a new Handler and Runnable in the shared timer and update
 * fields, and the runnable rewrites the remaining time every second through getRemainStr until the
 * deadline passes. The detach listener and the rebind cancel whatever countdown those fields
 * currently point to.
 */
package com.dramerel.fragment.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramerel.bean.Task;
import com.dramerel.main.R;
import com.dramerel.main.TaskActivity;
import com.dramerel.utils.ImageUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class TaskGridViewAdapter extends BaseAdapter {

	/**
	 * Position 0 gets TYPE_1 and every other position gets TYPE_2. Both values lie in
	 * 0..getViewTypeCount()-1, which the list view requires of a view type.
	 */
	public static final int TYPE_1 = 0;
	public static final int TYPE_2 = 1;
	private List<Task> tasks;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Replaced on every updateDeadline call, so removeCallbacks(update) cancels only the countdown
	 * started most recently.
	 */
	private Runnable update;
	private Handler timer;
	
	public TaskGridViewAdapter(List<Task> tasks,Context context) {
		this.tasks = tasks;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Task getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int location) {
		// The row id is the task's own id, not its position.
		return tasks.get(location).getId();
	}

	/**
	 * Holder for the compact rows. getView looks up only the head, gold, title, sex, name, item
	 * and line views, so taskDesc, taskBidNum, taskOverTime and taskOverTimeLabel stay null here.
	 */
	class Item {
		public ImageView userHeadIcon;
		public TextView taskGold;
		public TextView taskTitle;
		public TextView taskDesc;
		public TextView taskBidNum;
		public TextView taskOverTime;
		public ImageView userSex;
		public TextView userName;
		public RelativeLayout taskItem;
		public TextView taskOverTimeLabel;
		public TextView taskLine;
	}

	class FirstItem {
		public ImageView userHeadIcon;
		public TextView taskGold;
		public TextView taskTitle;
		public TextView taskDesc;
		public TextView taskBidNum;
		public TextView taskOverTime;
		public ImageView userSex;
		public TextView userName;
		public RelativeLayout taskItem;
		public TextView taskOverTimeLabel;
		public TextView taskLine;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		Item item = null;
		FirstItem firstItem = null;
		// The list view passes back only a recycled view of the same type, so the holder cast in
		// the else branch matches the layout inflated for that type.
		final int type = getItemViewType(position);
		if (view == null) {
			if (type == TYPE_1) {
				firstItem = new FirstItem();
				// With a null parent, the layout_* attributes on the layout's root are not applied
				// when it is inflated.
				view = mInflater.inflate(R.layout.fragment_task_first_list_item,
						null);
				firstItem.userHeadIcon = (ImageView) view
						.findViewById(R.id.task_first_user_head);
				firstItem.taskBidNum = (TextView) view
						.findViewById(R.id.task_first_bid_num);
				firstItem.taskDesc = (TextView) view
						.findViewById(R.id.task_first_desc_tv);
				firstItem.taskGold = (TextView) view
						.findViewById(R.id.first_money_or_k_value);
				firstItem.taskOverTime = (TextView) view
						.findViewById(R.id.task_first_overtime);
				firstItem.taskTitle = (TextView) view
						.findViewById(R.id.task_first_title);
				firstItem.userSex = (ImageView) view
						.findViewById(R.id.task_first_user_sex);
				firstItem.userName = (TextView) view
						.findViewById(R.id.task_first_user_name);
				firstItem.taskItem = (RelativeLayout) view
						.findViewById(R.id.layout);
				firstItem.taskOverTimeLabel = (TextView) view
						.findViewById(R.id.tadk_first_overtime_tv);
				firstItem.taskLine = (TextView) view
						.findViewById(R.id.task_first_money_mode);
				view.setTag(firstItem);
				// The countdown of this row ends when the row leaves the window: when its screen is
				// closed, or when the list puts it aside (a rebind below starts it again).
				firstItem.taskOverTime.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
					@Override
					public void onViewAttachedToWindow(View v) {
					}

					@Override
					public void onViewDetachedFromWindow(View v) {
						timer.removeCallbacks(update);
					}
				});
				// A freshly inflated first row does not get the substring placeholder that a
				// rebind gets. Its overtime text keeps the layout's own text until the first tick,
				// one second later.
				Task task = tasks.get(position);
				ImageUtil.getInstance().Round(firstItem.userHeadIcon,
						task.getUser().getHeadicon(), 1);
				if (task.getUser().getSex().equals("女")) {
					firstItem.userSex.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.user_sexwoman));
				} else {
					firstItem.userSex.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.user_sex_man));
				}
				// A non-positive amount is shown as zero. For example, -5 gives "0 元 " and 12
				// gives "12 元".
				firstItem.taskGold.setText(task.getMoney() <= 0 ? "0 元 " : task.getMoney() + " 元");
				firstItem.userName.setText(task.getUser().getName());
				firstItem.taskTitle.setText(task.getTitle());
				firstItem.taskDesc.setText(task.getDescription());
				// The count is the size of the bid users list, so 3 bidders give "3人竞标".
				firstItem.taskBidNum.setText(task.getBidUsers().size() + "人竞标");
				// The deadline text must match yyyy-MM-dd HH:mm:ss. If it does not, the
				// ParseException is only printed and the row gets no countdown.
				String timeStr = task.getDeadline().toString();
				try{
					updateDeadline(firstItem.taskOverTime,timeStr);
				}catch(ParseException e){
					e.printStackTrace();
				}
				// Only "-1" selects the face-to-face label. "1" and any other value both show the
				// online-payment label.
				if(task.getOnline().equals("1")){
					firstItem.taskLine.setText("线上支付");
				}else if(task.getOnline().equals("-1")){
					firstItem.taskLine.setText("当面交易");
				}else{
					firstItem.taskLine.setText("线上支付");
				}
				// The listener is set again on each bind, so a tap opens the task now shown, not
				// one from an earlier bind.
				firstItem.taskItem.setOnClickListener(showTask(task));
			} else {
				item = new Item();
				view = mInflater.inflate(R.layout.fragment_task_list_item, null);
				item.userHeadIcon = (ImageView) view
						.findViewById(R.id.task_user_head);
				item.taskGold = (TextView) view
						.findViewById(R.id.money_or_k_value);
				item.taskTitle = (TextView) view.findViewById(R.id.task_title);
				item.userSex = (ImageView) view
						.findViewById(R.id.task_user_sex);
				item.userName = (TextView) view
						.findViewById(R.id.task_user_name);
				item.taskItem = (RelativeLayout) view
						.findViewById(R.id.task_item);
				item.taskLine = (TextView) view.findViewById(R.id.task_money_mode);
				view.setTag(item);
				Task task = tasks.get(position);
				ImageUtil.getInstance().Round(item.userHeadIcon,
						task.getUser().getHeadicon(), 1);
				if (task.getUser().getSex().equals("女")) {
					item.userSex.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.user_sexwoman));
				} else {
					item.userSex.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.user_sex_man));
				}
				item.taskGold.setText(task.getMoney() <= 0 ? "0 元 " : task.getMoney() + " 元");
				item.userName.setText(task.getUser().getName());
				item.taskTitle.setText(task.getTitle());
				if(task.getOnline().equals("1")){
					item.taskLine.setText("线上支付");
				}else if(task.getOnline().equals("-1")){
					item.taskLine.setText("当面交易");
				}else{
					item.taskLine.setText("线上支付");
				}
				item.taskItem.setOnClickListener(showTask(task));
			}
		} else {
			// A recycled row keeps its holder, and every field is overwritten below so that
			// nothing from the previous task stays on screen.
			if (type == TYPE_1) {
				firstItem = (FirstItem) view.getTag();
				Task task = tasks.get(position);
				ImageUtil.getInstance().Round(firstItem.userHeadIcon,
						task.getUser().getHeadicon(), 1);
				if (task.getUser().getSex().equals("女")) {
					firstItem.userSex.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.user_sexwoman));
				} else {
					firstItem.userSex.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.user_sex_man));
				}
				firstItem.taskGold.setText(task.getMoney() <= 0 ? "0 元 " : task.getMoney() + " 元");
				firstItem.userName.setText(task.getUser().getName());
				firstItem.taskTitle.setText(task.getTitle());
				firstItem.taskDesc.setText(task.getDescription());
				firstItem.taskBidNum.setText(task.getBidUsers().size() + "人竞标");
				// A recycled first row shows characters 5 to 15 of the deadline text, which is
				// MM-dd HH:mm for the pattern above, until the countdown ticks. The text must be at
				// least 16 characters long, or substring throws.
				firstItem.taskOverTime.setText(task.getDeadline().toString().substring(5, 16));
				// The countdown now runs to this task's deadline, no longer to that of the task
				// the row showed before.
				timer.removeCallbacks(update);
				try{
					updateDeadline(firstItem.taskOverTime,task.getDeadline().toString());
				}catch(ParseException e){
					e.printStackTrace();
				}
				if(task.getOnline().equals("1")){
					firstItem.taskLine.setText("线上支付");
				}else if(task.getOnline().equals("-1")){
					firstItem.taskLine.setText("当面交易");
				}else{
					firstItem.taskLine.setText("线上支付");
				}
				firstItem.taskItem.setOnClickListener(showTask(task));
			} else {
				// Compact rows have no countdown, so a rebind here never touches timer or update.
				item = (Item) view.getTag();
				Task task = tasks.get(position);
				ImageUtil.getInstance().Round(item.userHeadIcon,
						task.getUser().getHeadicon(), 1);
				if (task.getUser().getSex().equals("女")) {
					item.userSex.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.user_sexwoman));
				} else {
					item.userSex.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.user_sex_man));
				}
				item.taskGold.setText(task.getMoney() <= 0 ? "0 元 " : task.getMoney() + " 元");
				item.userName.setText(task.getUser().getName());
				item.taskTitle.setText(task.getTitle());
				if(task.getOnline().equals("1")){
					item.taskLine.setText("线上支付");
				}else if(task.getOnline().equals("-1")){
					item.taskLine.setText("当面交易");
				}else{
					item.taskLine.setText("线上支付");
				}
				item.taskItem.setOnClickListener(showTask(task));
			}
		}
		return view;
	}

	/**
	 * Captures the task in a listener that starts TaskActivity with the Task object itself as the
	 * extra under key "task".
	 */
	private View.OnClickListener showTask(final Task task) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TaskActivity.class);
				intent.putExtra("task", task);
				mContext.startActivity(intent);
			}
		};
	}

	/**
	 * Keeps only the leading digit and picks a suffix by the number of digits after it. For
	 * example, 4500 becomes 450, then 45, then 4, with x = 3, giving "4" + ext[3]. From 10000
	 * upward x reaches 4, which is past the array's last index, so only 1000 to 9999 take this
	 * branch without throwing.
	 */
	private String getGold(int gold) {
		if (gold >= 1000) {
			String[] ext = { "", "", "千", "万" };
			int x = 0;
			while (gold >= 10) {
				gold /= 10;
				x++;
			}
			return gold + ext[x];
		} else {
			return gold + "";
		}
	}

	private String getSchool(int user_school_id) {
		return "本市";
	}

	/**
	 * Follows the same leading-digit scheme as getGold. For example, 2500 becomes 4 steps shorter
	 * by one digit each time: 250, 25, 2, with x = 3, giving "2千米". Values under 1000 come back as
	 * "<n>米", and 10000 or more push x past the array's last index.
	 */
	private String getKM(int distance) {
		if (distance >= 1000) {
			String[] ext = { "十米", "百米", "千米", "万米" };
			int x = 0;
			while (distance >= 10) {
				distance = distance / 10;
				x++;
			}
			return distance + ext[x];
		} else {
			return distance + "米";
		}
	}

	/**
	 * Only position 0 is a first row. This holds even if the task list is reordered, because the
	 * type comes from the position alone.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = TYPE_2;
		if (position == 0) {
			type = TYPE_1;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@SuppressLint("SimpleDateFormat")
	private void updateDeadline(final TextView taskDeadline, String date)
			throws ParseException {
		// The no-argument Handler binds to the calling thread's Looper. Because getView runs on
		// the UI thread, every tick can safely set the TextView.
		timer = new Handler();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The deadline is parsed in the device's default time zone into epoch milliseconds, and
		// every tick compares against it.
		final long deadline = sdf.parse(date).getTime();
		update=new Runnable()
		{
		        @Override
		        public void run() {
		    		// The remaining time is recomputed from the clock on each tick, so a late tick
		    		// does not push the countdown off. Once remain turns negative, the runnable
		    		// shows the ended text and stops reposting itself.
		    		long remain = deadline-System.currentTimeMillis();
		    		if(remain>=0){
		    			taskDeadline.setText(getRemainStr(remain));
		    			timer.postDelayed(update, 1000);
		    		}else{
		    			taskDeadline.setText("已结束");
		    		}
		        }
		};
		// The first update comes one second after binding, not at once.
		timer.postDelayed(update, 1000);
	}
	
	/**
	 * Converts milliseconds to whole seconds and splits them into larger units. For example,
	 * 3725000 ms is 3725 s, which gives s = 5 and fz = 62, then sh = 1 and fz = 2, so "1 小时 2 分 5
	 * 秒". Each boundary is inclusive: 60 s stays "60 秒" and 3600 s gives "60 分 0 秒". Past 24 hours
	 * the seconds are dropped, so 90000 s gives "1 天 1 小时 0 分 ".
	 */
	protected CharSequence getRemainStr(long remain) {
		String remainStr;
		remain /= 1000;
		if (remain <= 60) {
			remainStr = remain + " 秒";
		} else {
			long s = remain % 60;
			long fz = remain / 60;
			if (fz <= 60) {
				remainStr = fz + " 分 "+s+" 秒";
			} else {
				long sh = fz / 60;
				fz = fz % 60;
				if (sh <= 24) {
					remainStr = sh + " 小时 " + fz+" 分 "+s+" 秒";
				}else{
					long t = sh / 24;
					sh = sh % 24;
					remainStr = t + " 天 " + sh+" 小时 " + fz+" 分 ";
				}
			}
		}
		return remainStr;
	}
}
