/*
 * Lists the ratings a user has received. Each row shows the rated task's poster head and title,
 * the task reward, the rating's comment and time, and its star value. A task whose ismoney is 1
 * shows the currency icon with getMoney in 元. Any other value shows the K icon with getGold in K币.
 */
package com.dramerel.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dramerel.bean.UserStar;
import com.dramerel.main.R;
import com.dramerel.utils.ImageUtil;

import java.util.List;

public class UserCommentAdapter extends BaseAdapter {

	private List<UserStar> userStars;
	private LayoutInflater inflater;
	private Context context;

	public UserCommentAdapter(List<UserStar> userStars, Context context) {
		this.context = context;
		this.userStars = userStars;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return userStars.size();
	}

	@Override
	public UserStar getItem(int inx) {
		return userStars.get(inx);
	}

	@Override
	public long getItemId(int inx) {
		// The row id is the rating's own id, not its position.
		return getItem(inx).getId();
	}

	class Item {
		public ImageView userHeadIcon;
		public ImageView moneyOrKIcon;
		public TextView taskTitle;
		public TextView taskContent;
		public TextView taskGold;
		public RatingBar star;
		public TextView rateTime;
	}

	@Override
	public View getView(int pos, View v, ViewGroup p) {
		// When the row is recycled, this holder is replaced by the one stored in the tag.
		Item item = new Item();
		if (v == null) {
			v = inflater.inflate(R.layout.activity_user_comment_item, null);
			item.userHeadIcon = (ImageView) v
					.findViewById(R.id.user_join_task_head);
			item.moneyOrKIcon = (ImageView) v
					.findViewById(R.id.user_join_task_l_money);
			item.taskTitle = (TextView) v
					.findViewById(R.id.user_join_task_item_title);
			item.taskContent = (TextView) v.findViewById(R.id.user_join_task_desc);
			item.taskGold = (TextView) v.findViewById(R.id.task_gold);
			item.star = (RatingBar) v.findViewById(R.id.user_star);
			item.rateTime = (TextView) v.findViewById(R.id.user_join_deadline);
			v.setTag(item);
		} else {
			item = (Item) v.getTag();
		}
		UserStar userstar = getItem(pos);
		// The head shown is that of the task's poster, reached through the rating's task.
		ImageUtil.getInstance().Round(item.userHeadIcon,
				userstar.getTask().getUser().getHeadicon(),
				1);
		item.taskTitle.setText(userstar.getTask().getTitle());
		// The icon and the amount text are both set in each branch, so a recycled row never mixes
		// currency and K values.
		if (userstar.getTask().getIsmoney()==1) {
			item.moneyOrKIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.rmb_icon));
			item.taskGold.setText(userstar.getTask().getMoney()+" 元");
		} else {
			item.moneyOrKIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.k_icon));
			item.taskGold.setText(userstar.getTask().getGold()+" K币");
		}
		item.taskContent.setText(userstar.getContent());
		// The creation time is appended through its string form, with no formatting of its own.
		item.rateTime.setText("评价时间:" + userstar.getCreated_at());
		// The star value goes through string concatenation before parseFloat. For example, 4
		// becomes "4" and then 4.0f. A null star would become "null", and parseFloat would throw
		// NumberFormatException.
		item.star.setRating(Float.parseFloat(""+userstar.getStar()));
		
		return v;
	}

}
