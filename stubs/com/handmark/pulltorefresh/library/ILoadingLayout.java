/* Stand-in for the handmark PullToRefresh library (not served): the labels a pull header/footer shows. */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	/** Shown while pulling, before the pull is long enough to refresh. */
	void setPullLabel(CharSequence pullLabel);

	/** Shown while the refresh runs, until onRefreshComplete(). */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/** Shown once the pull is long enough that letting go starts a refresh. */
	void setReleaseLabel(CharSequence releaseLabel);
}
