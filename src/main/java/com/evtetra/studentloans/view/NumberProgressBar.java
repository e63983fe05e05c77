/*
 * Draws a thin horizontal bar split by a percentage label, with the reached part in one color to
 * the left of the label and the unreached part in grey to its right. setProgress clamps the value
 * and redraws, and incrementProgressBy adds to the current value through setProgress.
 */
package com.evtetra.studentloans.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带百分比数字的水平进度条，最大值 100
 */
public class NumberProgressBar extends View {
	private static final int MAX = 100;
	private int progress = 0;
	private float barHeight;
	private float textOffset;
	private Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		barHeight = 2 * density;
		textOffset = 4 * density;
		reachedPaint.setColor(Color.parseColor("#FF3D7F"));
		unreachedPaint.setColor(Color.parseColor("#CCCCCC"));
		textPaint.setColor(Color.parseColor("#FF3D7F"));
		textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void incrementProgressBy(int by) {
		setProgress(progress + by);
	}

	public void setProgress(int progress) {
		// Clamping means setProgress(150) stores 100 and setProgress(-5) stores 0, so the label
		// stays within 0% to 100%.
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is one and a half text sizes plus the vertical padding: 12 sp at
		// scaledDensity 2 gives 24 px text and a 36 px content height.
		int height = (int) (textPaint.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = progress + "%";
		float textWidth = textPaint.measureText(text);
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2f;
		// 已完成部分、百分比文字、未完成部分
		float textStart = left + (right - left - textWidth - 2 * textOffset) * progress / MAX;
		// At 0% textStart equals left, so no reached segment is drawn.
		if (textStart > left) {
			canvas.drawRect(left, centerY - barHeight / 2, textStart, centerY + barHeight / 2, reachedPaint);
		}
		// Subtracting the mean of ascent and descent centers the glyphs vertically on the bar.
		canvas.drawText(text, textStart + textOffset, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		float unreachedStart = textStart + textWidth + 2 * textOffset;
		if (unreachedStart < right) {
			canvas.drawRect(unreachedStart, centerY - barHeight / 2, right, centerY + barHeight / 2, unreachedPaint);
		}
	}
}
