/*
 * Shows a task's pictures as image items. The item count comes from the task's picture count, and
 * each image URL is built from the task's picture base URL and the index. For example, index 2
 * gives "<pictureurl>/2.jpg". Tapping an image opens PhotoActivity with that index under "inx" and
 * the task under "tw".
 */
package com.dramerel.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dramerel.bean.Task;
import com.dramerel.main.PhotoActivity;
import com.dramerel.main.R;
import com.dramerel.utils.ImageUtil;

public class TaskImgAdapter  extends BaseAdapter{

	private Task task;
	private LayoutInflater inflater;
	private Context context;
	
	public TaskImgAdapter(Context c,Task task){
		this.task = task;
		this.context = c;
		this.inflater = LayoutInflater.from(c);
	}
	
	@Override
	public int getCount() {
		return task.getPicturecount();
	}

	/**
	 * Builds the URL from the position alone, so pictures must be stored as 0.jpg to (count-1).jpg
	 * under the base URL.
	 */
	@Override
	public String getItem(int inx) {
		return task.getPictureurl()+"/"+inx+".jpg";
	}

	@Override
	public long getItemId(int inx) {
		return inx;
	}
	
	class Item {
		public ImageView img;
	}

	@Override
	public View getView(final int position, View v, ViewGroup p) {
		// On a recycled view this fresh holder is replaced by the one stored in the tag.
		Item item = new Item();
		if(v==null){
			v = inflater.inflate(R.layout.task_imgs_item, null);
			item.img = (ImageView) v.findViewById(R.id.img);
			v.setTag(item);
		}else{
			item = (Item)v.getTag();
		}
		ImageUtil.getInstance().Round(item.img, getItem(position),-1);
		// The listener is rebound each time, so a recycled item opens the picture at its current
		// position.
		item.img.setOnClickListener(show(position,task));
		return v;
	}

	private View.OnClickListener show(final int index,final Task task) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context,PhotoActivity.class);
				it.putExtra("inx", index);
				it.putExtra("tw",task);
				context.startActivity(it);
			}
		};
	}
	
}
