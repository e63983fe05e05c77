/*
 * Shows a NetworkImageView clipped to the oval inscribed in its bounds, which is a circle when the
 * view is square.
 */
package com.evtetra.studentloans.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.evtetra.studentloans.volley.toolbox.NetworkImageView;

/**
 * 圆形显示的网络图片（头像）
 */
public class SelectableRoundedImageView extends NetworkImageView {
	private Path path = new Path();
	private RectF rect = new RectF();

	public SelectableRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 硬件加速下 clipPath 不可用
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path and rect are reused on every frame, and save and restore keep the clip from
		// affecting anything drawn after the image.
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addOval(rect, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
