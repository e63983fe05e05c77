/*
 * Counts down on a TextView. While it ticks, the view cannot be clicked and shows the remaining
 * seconds; when it finishes, the view becomes clickable again and shows the again_get string. The
 * inherited start() begins the countdown.
 */
package com.evtetra.studentloans.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.StudentLoanApplication;

public class MyCount extends CountDownTimer {

    private TextView text;

    public MyCount(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public MyCount(long millisInFuture, long countDownInterval, TextView tv) {
        super(millisInFuture, countDownInterval);
        this.text = tv;
    }

    @Override
    public void onFinish() {
        text.setClickable(true);// 重新获得点击
        text.setText(StudentLoanApplication.getApplicationInstance().getString(R.string.again_get));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        text.setClickable(false);// 设置不能点击
        // Integer division truncates the time left, so 59,400 ms displays as 59.
        text.setText((millisUntilFinished / 1000) + "秒后重发");// 设置倒计时时间
    }

}
