/*
 * A ViewPager whose touch interception turns an IllegalArgumentException into "not intercepted"
 * instead of a crash.
 */
package com.dramerel.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看大图用的ViewPager，可左右滑动。PhotoView缩放时多点触控会让ViewPager抛出
 * IllegalArgumentException（pointerIndex out of range），这里吞掉该异常。
 */
public class SimpleViewPager extends ViewPager {

	public SimpleViewPager(Context context) {
		super(context);
	}

	public SimpleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves the gesture with the child view, so the pager does not start
			// a swipe on that event.
			return false;
		}
	}
}
