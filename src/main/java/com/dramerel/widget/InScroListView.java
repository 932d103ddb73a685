/*
 * A ListView that measures to the full height of all its rows, for use inside a scrolling parent.
 */
package com.dramerel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView中的ListView：按全部条目的高度测量，显示所有行，不自己滚动。
 */
public class InScroListView extends ListView {

	public InScroListView(Context context) {
		super(context);
	}

	public InScroListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by 2 so it fits beside the two mode bits of a MeasureSpec;
		// AT_MOST lets the list report the height of every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
