/* Stand-in for the handmark PullToRefresh library (not served): a vertical LinearLayout holding the
 * refreshable view between a header label (pull from start) and a footer label (pull from end).
 * A vertical touch drag that starts with the refreshable view scrolled to its top (dragging down) or to
 * its bottom (dragging up), as the Mode allows, and is let go more than PULL_THRESHOLD_DP dp from where
 * it began, calls onPullDownToRefresh / onPullUpToRefresh; the label shows the refreshing text until
 * onRefreshComplete(). The mode comes from setMode or the layout attribute ptrMode (attrs.xml). */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramerel.main.R;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** The ordinals are the ptrMode values in res/values/attrs.xml. */
	public static enum Mode {
		/**
		 * The library also has MANUAL_REFRESH_ONLY, while this stub has only these four modes.
		 */
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * A fixed distance, while the library compares the pull, slowed by friction, with the header's
	 * height.
	 */
	private static final int PULL_THRESHOLD_DP = 80;

	private final T mRefreshableView;
	private final LoadingLayout mHeader;
	private final LoadingLayout mFooter;
	private final int mTouchSlop;
	private final float mThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	/** The header or footer of the drag or refresh under way; null when idle. */
	private LoadingLayout mActive;
	private boolean mBeingDragged;
	private boolean mRefreshing;
	private float mInitialY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { R.attr.ptrMode });
		mMode = Mode.values()[a.getInt(0, mMode.ordinal())];
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density;

		mRefreshableView = createRefreshableView(context, attrs);
		// It was built from the same attributes, so it would otherwise share this view's id.
		mRefreshableView.setId(View.NO_ID);
		mHeader = new LoadingLayout(context);
		mFooter = new LoadingLayout(context);
		super.addView(mHeader, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooter, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/** Children given in the layout go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (!(mRefreshableView instanceof ViewGroup)) {
			throw new UnsupportedOperationException("Refreshable view is not a ViewGroup");
		}
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final LoadingLayout start = includeStart ? mHeader : null;
		final LoadingLayout end = includeEnd ? mFooter : null;
		return new ILoadingLayout() {
			private void set(int state, CharSequence label) {
				if (start != null) start.setLabel(state, label);
				if (end != null) end.setLabel(state, label);
			}

			@Override
			public void setPullLabel(CharSequence label) {
				set(LoadingLayout.PULL, label);
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				set(LoadingLayout.REFRESHING, label);
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				set(LoadingLayout.RELEASE, label);
			}
		};
	}

	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			reset();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, touches go straight to the refreshable view, so the list still
		// scrolls, while the library by default swallows them until onRefreshComplete.
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = ev.getY();
				mBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mBeingDragged) {
					startDrag(ev.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBeingDragged = false;
				break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = ev.getY();
				mBeingDragged = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!mBeingDragged) {
					startDrag(ev.getY());
				} else {
					showPull(ev.getY());
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (mBeingDragged) {
					mBeingDragged = false;
					if (pullDistance(ev.getY()) > mThreshold) {
						startRefresh();
					} else {
						reset();
					}
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (mBeingDragged) {
					mBeingDragged = false;
					reset();
				}
				return true;
		}
		return true;
	}

	private void startDrag(float y) {
		float dy = y - mInitialY;
		// Nothing checks that the drag is mostly vertical, unlike the library's default touch
		// filtering, so a slanted swipe can start a pull.
		if (dy > mTouchSlop && mMode.allowsStart() && isScrolledToEdge(-1)) {
			mActive = mHeader;
		} else if (dy < -mTouchSlop && mMode.allowsEnd() && isScrolledToEdge(1)) {
			mActive = mFooter;
		} else {
			return;
		}
		mBeingDragged = true;
		showPull(y);
	}

	/** The active label for a finger at y: release once past the threshold, else pull. */
	private void showPull(float y) {
		mActive.show(pullDistance(y) > mThreshold ? LoadingLayout.RELEASE : LoadingLayout.PULL);
	}

	/** How far the finger has gone from where it went down, in the direction of the active pull. */
	private float pullDistance(float y) {
		return mActive == mHeader ? y - mInitialY : mInitialY - y;
	}

	/** direction -1: at the top; 1: at the bottom. */
	private boolean isScrolledToEdge(int direction) {
		if (mRefreshableView instanceof AbsListView) {
			return !((AbsListView) mRefreshableView).canScrollList(direction);
		}
		return !mRefreshableView.canScrollVertically(direction);
	}

	private void startRefresh() {
		LoadingLayout active = mActive;
		mRefreshing = true;
		active.show(LoadingLayout.REFRESHING);
		// With no listener the refresh still starts, and the label stays on its refreshing text
		// until onRefreshComplete, while the library resets instead.
		if (mListener != null) {
			if (active == mHeader) {
				mListener.onPullDownToRefresh(this);
			} else {
				mListener.onPullUpToRefresh(this);
			}
		}
	}

	private void reset() {
		mActive = null;
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	/** The label above (pull from start) or below (pull from end) the refreshable view. */
	private static class LoadingLayout extends TextView {
		static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

		/**
		 * Text only, unlike the library's layout, which has an arrow, a spinner and a last-updated
		 * line.
		 */
		private final CharSequence[] mLabels = { "Pull to refresh...", "Release to refresh...", "Loading..." };
		private int mState = PULL;

		LoadingLayout(Context context) {
			super(context);
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			setPadding(pad, pad, pad, pad);
			setGravity(Gravity.CENTER);
			setVisibility(View.GONE);
		}

		void setLabel(int state, CharSequence label) {
			mLabels[state] = label;
			if (mState == state) {
				setText(label);
			}
		}

		void show(int state) {
			mState = state;
			setText(mLabels[state]);
			// Becoming visible takes layout space and pushes the list down, while the library
			// scrolls its header into view.
			setVisibility(View.VISIBLE);
		}
	}
}
