/*
 * Draws a row of count dots centered in the view, with the dot at selection opaque white and the
 * others half-transparent white; setCount and setSeletion each store their value and redraw.
 */
package com.evtetra.studentloans.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图下方的圆点指示器，选中的点为白色
 */
public class FlowIndicator extends View {
	private int count = 0;
	private int selection = 0;
	private float radius;
	private float space;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 3 * density;
		space = 10 * density;
	}

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	public void setSeletion(int index) {
		selection = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// left is the first dot's center, because the row spans count - 1 steps between centers:
		// with density 2 (radius 6, space 20, step 32), count 3 and width 200, left = (200 - 64) /
		// 2 = 68 and the centers fall at 68, 100 and 132.
		float left = (getWidth() - (count - 1) * (2 * radius + space)) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			// A selection outside 0..count-1 matches no dot, so every dot is drawn dimmed.
			paint.setColor(i == selection ? Color.WHITE : 0x80FFFFFF);
			canvas.drawCircle(left + i * (2 * radius + space), y, radius, paint);
		}
	}
}
