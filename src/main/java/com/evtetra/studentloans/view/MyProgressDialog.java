/*
 * Builds a rounded, darkened box holding a spinner and a loading label entirely in code, and shows
 * it as a dialog that a touch outside cannot close. The context passed in is kept only so that
 * dismissProgress can skip dismissing once its activity is finishing.
 */
package com.evtetra.studentloans.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtetra.studentloans.R;

/**
 * 网络请求时的“加载中...”对话框
 */
public class MyProgressDialog extends Dialog {
	private Context context;

	public MyProgressDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		this.context = context;
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (16 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding * 2, padding, padding * 2, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC000000);
		background.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(background);

		layout.addView(new ProgressBar(context));
		TextView textView = new TextView(context);
		textView.setText("加载中...");
		textView.setTextColor(Color.WHITE);
		textView.setPadding(0, padding / 2, 0, 0);
		layout.addView(textView);

		// The window feature has to be requested before setContentView adds content, or the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		// Only the back key or dismissProgress closes it.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 正在显示且页面未关闭时才关闭对话框
	 */
	public void dismissProgress() {
		if (isShowing() && !(context instanceof Activity && ((Activity) context).isFinishing())) {
			dismiss();
		}
	}
}
