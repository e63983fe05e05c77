/*
 * Wraps a Dialog inflated from reminder_dialog_layout that holds a title, a message, and cancel
 * and confirm buttons. Setters change the texts. The listeners are read at click time, so they may
 * be set at any point before a tap. Each button calls its listener, if one is set, and then
 * dismisses the dialog.
 */
package com.evtetra.studentloans.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evtetra.studentloans.R;

/**
 * 提示框：标题、内容、取消和确定两个按钮
 */
public class ReminderDialog {
	/**
	 * show and isShowing forward to this Dialog; because the field is public, callers may also act
	 * on the Dialog directly.
	 */
	public Dialog dialog;
	private TextView titleTv;
	private TextView messageTv;
	private Button cancelBtn;
	private Button confirmBtn;
	private ConfirmListener confirmListener;
	private CancelListener cancelListener;

	public ReminderDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.reminder_dialog_layout, null);
		dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		titleTv = (TextView) view.findViewById(R.id.reminder_title);
		messageTv = (TextView) view.findViewById(R.id.reminder_message);
		// The view ids NO and YES are the cancel and confirm buttons respectively.
		cancelBtn = (Button) view.findViewById(R.id.NO);
		confirmBtn = (Button) view.findViewById(R.id.YES);
		// 没有设置标题时不显示
		titleTv.setVisibility(View.GONE);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so while it runs the dialog still reports that
				// it is showing.
				if (cancelListener != null) {
					cancelListener.onClick();
				}
				dialog.dismiss();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					confirmListener.onClick();
				}
				dialog.dismiss();
			}
		});
	}

	public void setTitle(String title) {
		titleTv.setText(title);
		// The title becomes visible even when the given text is empty.
		titleTv.setVisibility(View.VISIBLE);
	}

	public void setMessage(String message) {
		messageTv.setText(message);
	}

	public void setConfirmBtnText(String text) {
		confirmBtn.setText(text);
	}

	public void setCancleBtnText(String text) {
		cancelBtn.setText(text);
	}

	public void setConfirmListener(ConfirmListener listener) {
		confirmListener = listener;
	}

	public void setCancelListener(CancelListener listener) {
		cancelListener = listener;
	}

	public void show() {
		dialog.show();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public interface ConfirmListener {
		void onClick();
	}

	public interface CancelListener {
		void onClick();
	}
}
