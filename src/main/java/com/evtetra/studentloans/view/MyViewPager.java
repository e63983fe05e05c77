/*
 * Advances pages automatically on a main-thread handler. startTimer schedules nextPage after
 * INTERVAL ms. nextPage moves one page forward when the adapter has more than one page and then
 * reschedules itself, so the chain runs until stopTimer removes it.
 */
package com.evtetra.studentloans.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页轮播图：startTimer() 后每隔几秒自动翻到下一页，stopTimer() 停止
 */
public class MyViewPager extends ViewPager {
	private static final long INTERVAL = 4000;
	private Handler handler = new Handler();
	private Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				setCurrentItem(getCurrentItem() + 1);
			}
			// The runnable reschedules itself even when there is no adapter or only one page, so
			// paging resumes once the adapter grows.
			handler.postDelayed(this, INTERVAL);
		}
	};

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startTimer() {
		// Removing the pending callback first keeps repeated startTimer calls from running two
		// chains at once.
		handler.removeCallbacks(nextPage);
		handler.postDelayed(nextPage, INTERVAL);
	}

	public void stopTimer() {
		handler.removeCallbacks(nextPage);
	}

	/** support-v4 r7 的 ViewPager 只有 setOnPageChangeListener */
	public void addOnPageChangeListener(OnPageChangeListener listener) {
		setOnPageChangeListener(listener);
	}
}
