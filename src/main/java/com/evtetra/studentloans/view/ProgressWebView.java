/*
 * Puts a 3 dp horizontal ProgressBar inside the WebView as a child view and drives it from a
 * WebChromeClient set in the constructor: below 100 the bar shows the progress, and at 100 it is
 * hidden. onScrollChanged moves the bar by the scroll offset so that it stays at the visible top.
 */
package com.evtetra.studentloans.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带细进度条的 WebView，进度由自己的 WebChromeClient 更新，加载完隐藏
 */
public class ProgressWebView extends WebView {
	private ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		// WebView lays out its children as an AbsoluteLayout does, hence these params with an x, y
		// position starting at 0, 0.
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
		addView(progressBar);
		// Setting another WebChromeClient later replaces this one, and the bar then stops
		// updating.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressBar.setVisibility(GONE);
				} else {
					progressBar.setVisibility(VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/** 页面滚动时进度条保持在顶部 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
		// Child views scroll with the content, so placing the bar at the scroll offset keeps it
		// fixed on screen.
		params.x = l;
		params.y = t;
		progressBar.setLayoutParams(params);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
