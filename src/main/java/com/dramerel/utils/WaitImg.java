/*
 * A zoomable image view with a progress spinner on top, inflated from wait_image. setData first
 * shows a quick preview, then loads the full image over it. The spinner is hidden whether that
 * load succeeds or fails.
 */
package com.dramerel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.dramerel.conf.XQ;
import com.dramerel.main.R;

import uk.co.senab.photoview.PhotoView;

public class WaitImg extends RelativeLayout {
	private PhotoView img;
	private ProgressBar bar;
	public WaitImg(Context context) {
		super(context);
		initView(context);
	}

	public WaitImg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public WaitImg(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context){
		// Inflating with this view as the root attaches the layout's children, so the img and bar
		// lookups below can find them.
		LayoutInflater.from(context).inflate(R.layout.wait_image, this);
		img=(PhotoView) findViewById(R.id.img);
		bar=(ProgressBar) findViewById(R.id.bar);
	}
	public void setData(String imgUrl){
		// 先显示缩略图，再加载原图
		ImageUtil.getInstance().display(img, imgUrl+XQ.SuoNormal);
		bar.setVisibility(View.VISIBLE);
		ImageUtil.getInstance().getBitmapUtils().display(img, imgUrl, new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View view, String url, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				// The custom callback sets the loaded bitmap itself, replacing the preview.
				img.setImageBitmap(bitmap);
				bar.setVisibility(View.GONE);
			}
			@Override
			public void onLoadFailed(View view, String url, Drawable drawable) {
				bar.setVisibility(View.GONE);
				// On failure the preview is replaced by the a1c_1 drawable.
				img.setImageResource(R.drawable.a1c_1);
			}
		});



	}
}
