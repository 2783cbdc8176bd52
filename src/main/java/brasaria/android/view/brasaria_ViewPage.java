/*
 * ViewPager whose swipe paging can be switched off. When paging is disabled, both touch handlers
 * report the event as unhandled, so the pager neither intercepts nor scrolls while child views
 * still get touches. setCurrentItem still changes pages.
 */
package brasaria.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以关闭手势翻页的 ViewPager
 */
public class brasaria_ViewPage extends ViewPager {
	private boolean mPagingEnabled = true;

	public brasaria_ViewPage(Context context) {
		super(context);
	}

	public brasaria_ViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The && short-circuits, so when paging is disabled the superclass never sees the event
		// and no drag begins.
		return mPagingEnabled && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mPagingEnabled && super.onInterceptTouchEvent(ev);
	}
}
