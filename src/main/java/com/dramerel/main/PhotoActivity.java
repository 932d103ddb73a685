/*
 * Full-screen image viewer that builds picture URLs either from a Task passed as tw or from a
 * single picurl extra. It shows them in a SimpleViewPager starting at page inx and keeps a
 * position counter such as 2/3 in txt. A Task takes precedence over picurl. When neither is valid,
 * picItems stays null and no adapter is set, so the pager is empty. Each page is a WaitImg created
 * on demand by PhotoAdapter and loaded from its URL.
 */
package com.dramerel.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.dramerel.bean.PicItem;
import com.dramerel.bean.Task;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.utils.ValidateUtil;
import com.dramerel.utils.WaitImg;
import com.dramerel.widget.SimpleViewPager;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends AnalyActivity {
	private List<PicItem> picItems;
	private Task task;
	private PhotoAdapter photoAdapter;
	private SimpleViewPager simpleViewPager;
	private Integer index;
	private Integer loopsize;
	private TextView txt;
	private String picurl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		simpleViewPager = (SimpleViewPager) findViewById(R.id.loopads);
		txt = (TextView) findViewById(R.id.txt);
		Intent intent = getIntent();
		// Zero-based start page; the counter shows it plus one, so inx 1 of 3 pictures reads 2/3.
		index = intent.getIntExtra("inx", 0);
		try {
			task = (Task) intent.getSerializableExtra("tw");
		} catch (Exception e1) {
		}
		
		try {
			picurl = intent.getStringExtra("picurl");
		} catch (Exception e1) {
		}
		if(ValidateUtil.isValid(task))
			getPicItems(task);
		else if(ValidateUtil.isValid(picurl))
			getPicItems(picurl);
		
		if(ValidateUtil.isValid(picItems)){
			photoAdapter = new PhotoAdapter();
			
			txt.setVisibility(View.VISIBLE);
			txt.setText((index+1)+"/"+picItems.size());
			
			simpleViewPager.setAdapter(photoAdapter);
			
			simpleViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				private int oldPosition = 0;
				@Override
				public void onPageSelected(int position) {
					oldPosition = position;
					txt.setVisibility(View.VISIBLE);
					
					txt.setText((position+1)+"/"+picItems.size());
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
			
			simpleViewPager.setCurrentItem(index);
			
		}
		
		
	}



	/**
	 * Builds one URL per picture as pictureurl/i.jpg: a count of 3 gives .../0.jpg, .../1.jpg and
	 * .../2.jpg, and a count of 0 leaves the list empty.
	 */
	private void getPicItems(Task task) {
		picItems = new ArrayList<PicItem>();
		loopsize = task.getPicturecount();


		if(task.getPicturecount() > 0){
			for (int i = 0; i < task.getPicturecount(); i++) {
				PicItem picItem = new PicItem();
				picItem.setPicurl(task.getPictureurl()+"/"+i+".jpg");
				picItems.add(picItem);
			}
		}
	}
	/**
	 * Wraps a single URL as a one-item list, so the counter reads 1/1.
	 */
	private void getPicItems(String picurl) {
		picItems = new ArrayList<PicItem>();
		loopsize = 1;
		PicItem picItem = new PicItem();
		picItem.setPicurl(picurl);
		picItems.add(picItem);
	}

	private class PhotoAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return picItems.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added; failures are only logged.
			try {
				((ViewPager) container).removeView((View) object);
			} catch (Exception e) {
				LogUtils.i(e.getMessage());
			}

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so an identity check
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new WaitImg is built on each call; a blank URL still gets an empty page, so the
			// page count matches getCount().
			WaitImg waitImg = new WaitImg(getContext());
			if(ValidateUtil.isValid(picItems.get(position).getPicurl())){
				Log.e("URL", picItems.get(position).getPicurl() );
				waitImg.setData(picItems.get(position).getPicurl());
			}				
			((ViewPager) container).addView(waitImg);
			return waitImg;
			
		}
}

	/**
	 * Outer activity reference for use inside PhotoAdapter.
	 */
	private Context getContext(){
		return PhotoActivity.this;
	}
}
