/*
 * Tracks a finger across a 3×3 grid of dots and records the cells it touches, in order.
 * onTouchEvent maps each touch point to a cell through addCell and hitCell, and a cell is appended
 * only once. pattern keeps the order, selected answers membership, and clearPattern resets both
 * together. onDraw reads that state to draw the connecting path, extended to the finger while a
 * gesture is in progress, and then the nine dots.
 */
package com.evtetra.studentloans.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的 3×3 九宫格：画 9 个点，跟随手指连线
 */
public class LockPatternView extends View {
	private List<Integer> pattern = new ArrayList<Integer>();// 已连的点，0-8
	/**
	 * Mirrors pattern as a per-cell flag, so addCell can reject a repeat without searching the
	 * list.
	 */
	private boolean[] selected = new boolean[9];
	private boolean inProgress = false;
	private float touchX;
	private float touchY;
	private boolean tactileFeedbackEnabled = false;
	private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setColor(Color.parseColor("#8033B5E5"));
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedbackEnabled = enabled;
	}

	public void clearPattern() {
		pattern.clear();
		selected = new boolean[9];
		inProgress = false;
		invalidate();
	}

	/**
	 * Cells are square and sized from the shorter side, and the grid starts at the top-left
	 * corner, so a non-square view leaves its extra space at the right or the bottom.
	 */
	private float cellSize() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	/**
	 * Cells are numbered row by row: cell 5 is column 5 % 3 = 2 and row 5 / 3 = 1, centered at
	 * (2.5, 1.5) cell sizes.
	 */
	private float centerX(int cell) {
		return (cell % 3 + 0.5f) * cellSize();
	}

	private float centerY(int cell) {
		return (cell / 3 + 0.5f) * cellSize();
	}

	/** 手指所在的点，不在任何点上返回 -1 */
	private int hitCell(float x, float y) {
		// A hit needs the point within 0.35 cell sizes of a center, which is 35 px in a 300 px
		// view; points between circles give -1, and a fast swipe that never lands inside a circle
		// skips that cell.
		float radius = cellSize() * 0.35f;
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i);
			float dy = y - centerY(i);
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	private void addCell(float x, float y) {
		int cell = hitCell(x, y);
		if (cell >= 0 && !selected[cell]) {
			selected[cell] = true;
			pattern.add(cell);
			if (tactileFeedbackEnabled) {
				performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
						HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view returns false, so the touch goes elsewhere and the current pattern is
		// left as it is.
		if (!isEnabled()) {
			return false;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch discards the previous pattern before it starts a fresh one.
			clearPattern();
			inProgress = true;
			addCell(touchX, touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			addCell(touchX, touchY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			inProgress = false;
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = cellSize();
		// 连线
		if (!pattern.isEmpty()) {
			path.reset();
			path.moveTo(centerX(pattern.get(0)), centerY(pattern.get(0)));
			for (int i = 1; i < pattern.size(); i++) {
				path.lineTo(centerX(pattern.get(i)), centerY(pattern.get(i)));
			}
			// While the finger is still down, the line runs on from the last cell to the touch
			// point.
			if (inProgress) {
				path.lineTo(touchX, touchY);
			}
			// Line and ring widths scale with the cell size, so the drawing keeps its proportions
			// at any view size.
			pathPaint.setStrokeWidth(cell / 12);
			canvas.drawPath(path, pathPaint);
		}
		// 9 个点：外圈 + 选中时的实心圆
		dotPaint.setStrokeWidth(cell / 40);
		for (int i = 0; i < 9; i++) {
			dotPaint.setStyle(Paint.Style.STROKE);
			dotPaint.setColor(selected[i] ? Color.parseColor("#33B5E5") : Color.WHITE);
			canvas.drawCircle(centerX(i), centerY(i), cell * 0.3f, dotPaint);
			dotPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(centerX(i), centerY(i), selected[i] ? cell * 0.1f : cell * 0.05f, dotPaint);
		}
	}
}
