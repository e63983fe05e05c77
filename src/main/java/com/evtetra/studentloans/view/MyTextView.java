/*
 * Reports itself as always focused, so marquee text keeps scrolling even while another view holds
 * the real focus.
 */
package com.evtetra.studentloans.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 始终处于“获得焦点”状态的 TextView，使跑马灯（marquee）标题一直滚动
 */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
