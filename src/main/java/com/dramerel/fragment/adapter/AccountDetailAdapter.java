/*
 * Binds a list of account entries to rows showing a signed amount, a type and a time, reusing each
 * row's child views through a holder kept in the view tag. setData appends to the same list the
 * constructor received, then refreshes the list view.
 */
package com.dramerel.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramerel.bean.AccountDetail;
import com.dramerel.main.R;

import java.util.List;

public class AccountDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AccountDetail> data;
	/**
	 * Keeps the caller's list reference rather than a copy, so later appends through setData also
	 * change the caller's list.
	 */
	public AccountDetailAdapter(Context context,List<AccountDetail> list){
		inflater = LayoutInflater.from(context);
		data = list;
	}
	@SuppressWarnings("null")
	public void setData(List<AccountDetail> datas){
		// A null argument adds nothing, but the refresh below still runs.
		if(datas != null){
			data.addAll(datas);
		}
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public AccountDetail getItem(int position) {
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = new Item();
		if(convertView == null){
			convertView = inflater.inflate(R.layout.account_detail_item, null);
			item.amount = (TextView) convertView.findViewById(R.id.amount);
			item.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			item.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(item);
		}else{
			item = (Item) convertView.getTag();
		}
		AccountDetail d = data.get(position);
		if(d!=null){
			String value;			
			// A positive value gets a leading plus; zero and negatives use plain string
			// conversion, so a negative keeps its own minus sign.
			if(d.getValue()>0){
				value = "+"+d.getValue();
			}else{
				value = d.getValue()  + "";
			}
			item.amount.setText("RMB "+value+" 元");
			item.tv_type.setText(d.getType());
			item.tv_time.setText(d.getCreated_at());
		}
		return convertView;
	}
	class Item{
		public TextView tv_type,amount,tv_time;
	}
}
