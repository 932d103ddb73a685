/*
 * Grid adapter over a list of ImgPer items. Each cell shows either an add-picture tile or a
 * thumbnail decoded from the item's local file path. Cells are recycled through an Item holder
 * kept as the view's tag, and every bind decodes the bitmap again with power-of-two downsampling.
 */
package com.dramerel.fragment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dramerel.bean.ImgPer;
import com.dramerel.main.R;

import java.util.ArrayList;

/**
 * 发布页选中的图片：每项是本地图片路径，url为"camera_default"的一项显示为"添加图片"。
 */
public class GridImageAdapter extends BaseAdapter {

	private static final String CAMERA_DEFAULT = "camera_default";
	/** 缩略图的最大边长（像素） */
	private static final int THUMB_SIZE = 200;

	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied, so the owner's later changes show after notifyDataSetChanged;
	 * a null list counts as empty.
	 */
	private ArrayList<ImgPer> imgPers;

	public GridImageAdapter(Context context, ArrayList<ImgPer> imgPers) {
		this.inflater = LayoutInflater.from(context);
		this.imgPers = imgPers;
	}

	@Override
	public int getCount() {
		return imgPers == null ? 0 : imgPers.size();
	}

	@Override
	public ImgPer getItem(int position) {
		return imgPers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Item {
		public ImageView img;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Item item;
		if (v == null) {
			v = inflater.inflate(R.layout.choose_griditem, parent, false);
			item = new Item();
			item.img = (ImageView) v.findViewById(R.id.image_view);
			v.setTag(item);
		} else {
			item = (Item) v.getTag();
		}
		// A null url or "camera_default" shows the add-picture drawable; any other value is
		// treated as a file path.
		String url = getItem(position).getUrl();
		if (url == null || CAMERA_DEFAULT.equals(url)) {
			item.img.setImageResource(R.drawable.add_pic);
		} else {
			item.img.setImageBitmap(decodeThumb(url));
		}
		return v;
	}

	/**
	 * 按缩略图大小采样解码本地图片，失败返回null。
	 */
	private Bitmap decodeThumb(String path) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			// Doubles the sample while one more halving would still keep both sides at least
			// THUMB_SIZE. For a 1000x800 image, sample goes 1 to 2 (500x400) to 4 (250x200), then
			// stops because 125x100 would be too small, so the image decodes at about 250x200. If
			// the bounds cannot be read, sample stays 1.
			while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE) {
				sample *= 2;
			}
			// A fresh Options object drops inJustDecodeBounds, so this second call returns pixels
			// rather than only sizes.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, opts);
		} catch (Exception e) {
			// Any exception returns null, and setImageBitmap then shows no image.
			return null;
		}
	}
}
