/*
 * A ViewPager whose swiping depends on isScrollable. While that field is false, both touch methods
 * return false without calling ViewPager, so dragging cannot change pages and the pager neither
 * consumes nor intercepts touches.
 */
package com.dramerel.fragment.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 是否可横向滚动的ViewPager
 */
public class SimpleViewPager extends ViewPager {
    public interface OnSingleTouchListener {
        void onSingleTouch(View view);
    }

    /**
     * Starts false, so swipe paging is off from construction.
     */
    private boolean isScrollable = false;

    public SimpleViewPager(Context context) {
        super(context);
    }

    public SimpleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isScrollable)
            return false;
        else
            return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isScrollable)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }
}
