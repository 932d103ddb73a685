/*
 * A GridView that measures to the full height of all its rows, for use inside a scrolling parent.
 */
package com.dramerel.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView中的GridView：按全部内容的高度测量，显示所有行，不自己滚动。
 */
public class TaskImgGridView extends GridView {

	public TaskImgGridView(Context context) {
		super(context);
	}

	public TaskImgGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps its mode in the top two bits, so the size is shifted right by 2 to
		// fit. AT_MOST with this huge bound makes the grid report the height of all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
