/*
 * Bottom-anchored, full-width choice sheet built entirely in code: an optional gray title, a
 * scrollable column of option rows, and a separate Cancel row. builder() must be called first,
 * because it creates the dialog and the views that setTitle, setCancelable, addSheetItem and show
 * use. Each added row gets a 1-based index; when tapped, it dismisses the dialog and then calls
 * its listener with that index.
 */
package com.evtetra.studentloans.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtetra.studentloans.R;

/**
 * 底部弹出的选择框（标题 + 选项 + 取消），界面在代码中生成
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private TextView titleTv;
	private ScrollView scrollView;
	private LinearLayout itemLayout;
	/**
	 * Counts the rows added so far. It supplies each row's index and triggers the height cap at
	 * the eighth row.
	 */
	private int itemCount = 0;
	private float density;

	public ActionSheetDialog(Context context) {
		this.context = context;
		// Density is read once and reused for every dp conversion.
		density = context.getResources().getDisplayMetrics().density;
	}

	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#EEEEEE"));

		// The title row exists from the start but stays hidden until setTitle shows it.
		titleTv = newItemView("", Color.GRAY, 13);
		titleTv.setVisibility(View.GONE);
		root.addView(titleTv);

		// 选项之间留 1px 的灰色间隔作分割线
		itemLayout = new LinearLayout(context);
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView = new ScrollView(context);
		scrollView.addView(itemLayout);
		root.addView(scrollView);

		TextView cancelTv = newItemView("取消", Color.BLACK, 17);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
		// The 8dp top gap separates Cancel from the options, letting the gray root show through.
		params.topMargin = dp(8);
		cancelTv.setLayoutParams(params);
		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		root.addView(cancelTv);

		// Uses MyDialogStyle from the app resources; the window is then pinned to the bottom at
		// full width.
		dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		titleTv.setText(title);
		titleTv.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * 添加一个选项，点击时回调 listener.onClick(序号)，序号从 1 开始
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// Pre-increment makes the first row 1; for example, three calls give indexes 1, 2 and 3.
		final int index = ++itemCount;
		TextView itemTv = newItemView(strItem, color.getColor(), 16);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
		// A 1px top margin, in raw pixels rather than dp, lets the gray background show as a
		// divider line.
		params.topMargin = 1;
		itemTv.setLayoutParams(params);
		itemTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, so the listener is free to
				// open another dialog or screen.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(index);
				}
			}
		});
		itemLayout.addView(itemTv);
		// 选项太多时限制高度为半屏，可滚动
		if (itemCount == 8) {
			// Applied once, when the eighth row is added. From then on the scroll view is half the
			// screen height and further rows scroll; with seven or fewer rows it wraps its
			// content.
			scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					context.getResources().getDisplayMetrics().heightPixels / 2));
		}
		return this;
	}

	public void show() {
		dialog.show();
	}

	private TextView newItemView(String text, int textColor, int textSize) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(textColor);
		tv.setTextSize(textSize);
		tv.setGravity(Gravity.CENTER);
		tv.setMinHeight(dp(48));
		tv.setBackgroundColor(Color.WHITE);
		return tv;
	}

	private int dp(int value) {
		// Same rounding as DensityUtil.dip2px; for example, 48dp at density 2 gives 96px.
		return (int) (value * density + 0.5f);
	}

	public enum SheetItemColor {
		Blue("#037BFF");

		private String color;

		SheetItemColor(String color) {
			this.color = color;
		}

		public int getColor() {
			// Parses the hex string on every call.
			return Color.parseColor(color);
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}
}
