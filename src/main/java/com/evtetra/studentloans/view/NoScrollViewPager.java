/*
 * A ViewPager whose swiping can be switched off: while noScroll is set, both touch hooks return
 * false without running ViewPager's own handling.
 */
package com.evtetra.studentloans.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * setNoScroll(true) 后不能左右滑动，只能用 setCurrentItem 切换页面
 */
public class NoScrollViewPager extends ViewPager {
	private boolean noScroll = false;

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	/** support-v4 r7 的 ViewPager 只有 setOnPageChangeListener */
	public void addOnPageChangeListener(OnPageChangeListener listener) {
		setOnPageChangeListener(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !noScroll && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Because the pager does not intercept while swiping is off, the child pages still receive
		// their own touches.
		return !noScroll && super.onInterceptTouchEvent(event);
	}
}
