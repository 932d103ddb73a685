/*
 * Shows provider entries as rows with a rounded picture, a title, a money label and a view count,
 * caching each row's child views in a holder kept in the view tag. Each bind attaches a new click
 * listener that opens a popup activity for that row's entry, passing the entry as an intent extra.
 * The context must be an Activity, because the click handler casts it to apply a transition.
 */
package com.dramerel.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dramerel.bean.ProviderEnterty;
import com.dramerel.main.ProviderApplyActivity;
import com.dramerel.main.R;
import com.dramerel.main.ShowPopupTaskActivity;
import com.dramerel.utils.ImageUtil;

import java.util.List;

public class ProviderListAdapter extends BaseAdapter {
	
	private List<ProviderEnterty> list;
	private Context context;
	private LayoutInflater inflater;
	public ProviderListAdapter(List<ProviderEnterty> list,Context context,boolean isEditable){
		this.list = list;
		this.context =context;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ProviderEnterty getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return getItem(arg0).getId();
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		Item item ;
		// Fetched before the view check because the debug log below needs its id on every bind.
		ProviderEnterty pro = list.get(position);
		Log.d("ADAPTER_POSITION", "position:"+position+",ID:"+pro.getId());
		if(v == null){
			item = new Item();
			v = inflater.inflate(R.layout.provider_list_item, null);
			item.pic = (ImageView) v.findViewById(R.id.enterty_img);
			item.title = (TextView) v.findViewById(R.id.enterty_title);
			item.money = (TextView) v.findViewById(R.id.enterty_money);
			item.browse = (TextView) v.findViewById(R.id.enterty_browse);
			v.setTag(item);
		}else{
			item = (Item) v.getTag();
		}
		ImageUtil.getInstance().Round(item.pic, pro.getPicture_url(), -1);
		item.title.setText(pro.getTitle());
		item.money.setText(getMoney(pro.getMoney()));
		item.browse.setText("浏览： "+pro.getView_count());
		// Replaced on every bind so a recycled row opens the entry now at its position, not the
		// one it first showed.
		v.setOnClickListener(showPopupEnterty(pro));
		return v;
	}
	
	private OnClickListener applyInto(){
		return new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				((Activity)context).startActivity(new Intent(context,ProviderApplyActivity.class));
			}
			
		};
	}
	private OnClickListener call(final ProviderEnterty pro){
		return new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(context, "contactAction");
				// Dialling directly with ACTION_CALL needs the CALL_PHONE permission granted to
				// the app; the analytics event is sent before the call starts.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+pro.getPhone()));
				context.startActivity(intent);
			}
			
		};
	}
	
	/**
	 * Non-positive amounts show the fixed literal; positive ones use Java's double-to-string
	 * conversion, so 30 shows as 30.0 and 12.5 as 12.5, with no unit added.
	 */
	private CharSequence getMoney(double money) {
		if(money <= 0){
			return "0 元";
		}
		return money+"";
	}
	class Item{
		public ImageView pic;
		public TextView title,money,browse;
	}
	private OnClickListener showPopupEnterty(final ProviderEnterty pro){
		return new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ShowPopupTaskActivity.class);
				intent.putExtra("enterty", pro);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.fade_in,R.anim.view_stay);
			}
		};
	}
}
