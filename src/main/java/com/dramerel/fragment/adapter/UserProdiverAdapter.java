/*
 * Lists a user's provider entries; each row shows a picture, title and price, plus a more button
 * that swaps to an edit/delete panel. Each entry's option flag decides which of the two is
 * visible, and more() sets it on the tapped entry, clears it on the rest and redraws. Edit opens
 * ProviderApplyActivity with the entry, and a row tap opens ShowPopupTaskActivity with a fade
 * transition. Delete asks for confirmation and sends a GET request; only on success does it remove
 * the entry from the shared list and redraw.
 */
package com.dramerel.fragment.adapter;

import com.dramerel.conf.XQ;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvetia.swlib.SweetAlertDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dramerel.bean.ProviderEnterty;
import com.dramerel.dao.HttpImpl;
import com.dramerel.main.ProviderApplyActivity;
import com.dramerel.main.R;
import com.dramerel.main.ShowPopupTaskActivity;
import com.dramerel.utils.ImageUtil;
import com.dramerel.utils.SharePreference;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class UserProdiverAdapter extends BaseAdapter {

	/**
	 * Caller-owned list that delete removes from and more() mutates flags on, so both changes are
	 * visible to whoever passed it in.
	 */
	private List<ProviderEnterty> tasks;
	private LayoutInflater inflater;

	private Context context;

	public UserProdiverAdapter(List<ProviderEnterty> tasks, Context context) {
		this.tasks = tasks;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public ProviderEnterty getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = new Item();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_user_daily_task_item, null);
			item.title = (TextView) convertView.findViewById(R.id.provider_title);
			item.money = (TextView) convertView.findViewById(R.id.provider_money);

			item.pic = (ImageView) convertView.findViewById(R.id.main_img);
			item.more = (ImageView) convertView.findViewById(R.id.provider_more);

			item.edit = (LinearLayout) convertView.findViewById(R.id.provider_edit);
			item.delete = (LinearLayout) convertView.findViewById(R.id.provider_delete);
			item.provider_more_view = (RelativeLayout) convertView.findViewById(R.id.provider_more_view);

			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		final ProviderEnterty task = getItem(position);
		// option true means this row's panel is open. Both branches set both views, so a recycled
		// row never keeps the previous row's visibility.
		if (task.isOption()) {
			item.more.setVisibility(View.GONE);
			item.provider_more_view.setVisibility(View.VISIBLE);
		} else {
			item.more.setVisibility(View.VISIBLE);
			item.provider_more_view.setVisibility(View.GONE);
		}
		// Round receives the entry's picture URL and the value 4 as given.
		ImageUtil.getInstance().Round(item.pic, task.getPicture_url(), 4);
		item.title.setText(task.getTitle());
		// The money value is appended after the currency sign without formatting.
		item.money.setText("￥ " + task.getMoney());
		item.more.setOnClickListener(more(task.getId()));
		// The whole row opens the popup; the more, edit and delete children carry their own
		// listeners.
		convertView.setOnClickListener(showPopupEnterty(task));
		item.edit.setOnClickListener(edit(task));
		item.delete.setOnClickListener(delete(task));

		return convertView;
	}

	private OnClickListener delete(final ProviderEnterty task) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// the cancel button carries the delete action, the confirm button dismisses
				new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText("删除").setContentText("确认下架："+task.getTitle()).setCancelText("确定")
						.setConfirmText("点错了!").showCancelButton(true).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.cancel();
					}
				}).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.cancel();
						// replaceAll treats option as a regular expression and rewrites every
						// occurrence in userProviderOption to form the delete path. The stored
						// phone, password and the entry's id are appended as query parameters.
						String url = XQ.Server + XQ.userProviderOption.replaceAll("option", "delete") + "?phone="
								+ SharePreference.instance().getPhone(false) + "&password="
								+ SharePreference.instance().getPassword() +"&provider_id="+task.getId();
						// Only onSuccess is overridden, so a failed request leaves the entry
						// listed and shows nothing to the user.
						HttpImpl.get().getClient().get(url, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								// Runs when the response arrives and removes the captured entry
								// object, then redraws so its row disappears and later positions
								// shift up.
								tasks.remove(task);
								UserProdiverAdapter.this.notifyDataSetChanged();
							}

						});
					}
				}).show();

			}
		};
	}

	private OnClickListener edit(final ProviderEnterty task) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ProviderApplyActivity.class);
				// The entry travels as the task extra, with user set to 1, to
				// ProviderApplyActivity.
				intent.putExtra("task", task);
				intent.putExtra("user", 1);
				context.startActivity(intent);

			}
		};
	}

	private OnClickListener showPopupEnterty(final ProviderEnterty pro) {

		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ShowPopupTaskActivity.class);
				i.putExtra("enterty", pro);
				// context must be an Activity here, because it is cast to apply the fade_in and
				// view_stay transition right after the start.
				context.startActivity(i);
				((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.view_stay);
			}
		};
	}

	/**
	 * Matches by id rather than by object. For example, if entry 3 is open and entry 7's more is
	 * tapped, the loop clears 3, sets 7 and redraws. Any entries sharing id 7 would all open, and
	 * notifyDataSetChanged runs once per match.
	 */
	private OnClickListener more(final Long id) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				for (ProviderEnterty it : tasks) {
					it.setOption(false);
					if (it.getId().equals(id)) {
						it.setOption(true);
						UserProdiverAdapter.this.notifyDataSetChanged();
					}
				}
			}
		};
	}

	/**
	 * Holder cached in each row's tag; the more view and the provider_more_view panel are toggled
	 * against each other by the option flag.
	 */
	class Item {

		public TextView title;
		public TextView money;
		public ImageView pic;
		public ImageView more;

		public RelativeLayout provider_more_view;
		public LinearLayout edit;
		public LinearLayout delete;
	}

}
