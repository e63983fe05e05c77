/*
 * Unlock screen for the gesture password. onCreate loads the user's avatar, sizes the pattern view
 * and header to the screen, and sets up two identical "forgot gesture, log in again" dialogs.
 * Confirming either one opens LoginActivity, clears the stored user info and finishes. The
 * attemptLockout runnable disables the pattern for about 30 seconds with a per-second countdown
 * and keeps offering the first dialog. Back sends the user to the home screen instead of closing
 * the activity.
 */
package com.evtetra.studentloans.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.ActivityManager;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.tool.RequestManager;
import com.evtetra.studentloans.utils.DensityUtil;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.view.LockPatternView;
import com.evtetra.studentloans.view.ReminderDialog;
import com.evtetra.studentloans.view.SelectableRoundedImageView;

/**
 * 手势密码解锁界面
 */
public class UnlockGesturePasswordActivity extends Activity {
	// 忘记密码
    private TextView forgetGesturepwd;
    private LockPatternView mLockPatternView;
    private SelectableRoundedImageView headPortrait;
    private TextView mHeadTextView;
    private Animation mShakeAnim;
    private LinearLayout headLinearn;
    //手势密码不正确次数
	private int mFailedPatternAttemptsSinceLastTimeout = 0;
	/**
	 * Kept in a field so onDestroy can cancel a lockout countdown that is still running.
	 */
	private CountDownTimer mCountdownTimer = null;
	private Handler mHandler = new Handler();
    private ReminderDialog reminderDialog1;
    private ReminderDialog reminderDialog2;
    /**
     * Cleared when the lockout dialog is cancelled, which stops it being shown again on each tick;
     * the countdown's onFinish sets it back.
     */
    private boolean isShowDialog = true;
    private Toast mToast;
    /**
     * One Toast is reused, so a new message replaces the text of the one on screen instead of
     * queueing behind it.
     */
    private void showToast(CharSequence message) {
        if (null == mToast) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(message);
        }

        mToast.show();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_unlock);
		ActivityManager.getInstance().addActivity(this);
        mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		headPortrait = (SelectableRoundedImageView) findViewById(R.id.gesturepwd_unlock_face);

		headPortrait.setDefaultImageResId(R.mipmap.renxiang);

		// The avatar is loaded only when a stored icon URL exists; otherwise the default image set
		// just above stays.
		User user = new User(this);
		String iconUrl = user.getIcon();
		if (!TextUtils.isEmpty(iconUrl)) {
			headPortrait.setImageUrl(iconUrl, RequestManager.getImageLoader());
		}
		// Shown by the lockout countdown; its cancel listener suppresses later showings.
		reminderDialog1 = new ReminderDialog(this);
		reminderDialog1.setMessage("忘记手势密码,需重新登录");
		reminderDialog1.setConfirmBtnText("重新登录");
		reminderDialog1.setConfirmListener(new ReminderDialog.ConfirmListener() {
			@Override
			public void onClick() {
				// Starts login with the forgetPassWord flag, wipes the stored user info, then
				// closes this screen.
				Intent intent = new Intent(UnlockGesturePasswordActivity.this, LoginActivity.class);
				intent.putExtra("forgetPassWord",true);
				startActivity(intent);
				User user = new User(UnlockGesturePasswordActivity.this);
				user.clearUserInfo();
				ToastUtlis.makeTextLong(UnlockGesturePasswordActivity.this, "手势密码已清除，请重新登录");
				finish();
			}
		});
		reminderDialog1.setCancelListener(new ReminderDialog.CancelListener() {
			@Override
			public void onClick() {
				isShowDialog = false;
			}
		});

		// Shown from the forget link; it has no cancel listener, so dismissing it leaves
		// isShowDialog unchanged.
		reminderDialog2 = new ReminderDialog(this);
		reminderDialog2.setMessage("忘记手势密码,需重新登录");
		reminderDialog2.setConfirmBtnText("重新登录");
		reminderDialog2.setConfirmListener(new ReminderDialog.ConfirmListener() {
			@Override
			public void onClick() {
				Intent intent = new Intent(UnlockGesturePasswordActivity.this, LoginActivity.class);
				intent.putExtra("forgetPassWord",true);
				startActivity(intent);
				User user = new User(UnlockGesturePasswordActivity.this);
				user.clearUserInfo();
				ToastUtlis.makeTextLong(UnlockGesturePasswordActivity.this, "手势密码已清除，请重新登录");
				finish();
			}
		});

		forgetGesturepwd = (TextView) findViewById(R.id.gesturepwd_unlock_forget);
        mLockPatternView.setTactileFeedbackEnabled(true);
        mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);

        mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
        headLinearn = (LinearLayout) findViewById(R.id.head_ll);

        layoutDimen();

        forgetGesturepwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Shows only when neither dialog is on screen, so the two never stack.
				if (!reminderDialog2.isShowing()) {
					if (!reminderDialog1.isShowing()) {
						reminderDialog2.show();
					}
				}
            }
        });
    }

    /**
     * Makes the pattern view square, as wide as the screen minus 30 dp on each side, and gives the
     * header the space above it when that is tall enough. For example, at width 1080 and height
     * 1920 with dip2px(30) = 90, the pattern is 900 and the header height is 960 − 450 = 510.
     */
    private void layoutDimen() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        int height = metric.heightPixels;

		int distance = DensityUtil.dip2px(this, 30);
		int mPatternViewHeight = width - distance*2;
		int headHeight = height/2 - (mPatternViewHeight/2);

		LinearLayout.LayoutParams mLockPatternViewParams = new LinearLayout.LayoutParams(mPatternViewHeight, mPatternViewHeight);
		mLockPatternView.setLayoutParams(mLockPatternViewParams);

		// Below 120 dp the header keeps its layout height.
		if (headHeight >= DensityUtil.dip2px(this, 120)) {
			LinearLayout.LayoutParams headLlParams = (LinearLayout.LayoutParams) headLinearn.getLayoutParams();
			headLlParams.height = headHeight;
			headLinearn.setLayoutParams(headLlParams);
		}
	}

	Runnable attemptLockout = new Runnable() {
		@Override
		public void run() {
			// Clears and disables input for the whole countdown; onFinish enables it again and
			// resets the failure count.
			mLockPatternView.clearPattern();
			mLockPatternView.setEnabled(false);

			mCountdownTimer = new CountDownTimer(30001L, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Subtracting 1 shifts the shown count. The first tick at about 30001 ms shows
					// 30 − 1 = 29; below 2000 ms the value reaches 0 and the prompt and white
					// colour return.
					int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
					if (secondsRemaining > 0) {
						mHeadTextView.setText(secondsRemaining + " 秒后重试");
					} else {
						mHeadTextView.setText("请绘制手势密码");
						mHeadTextView.setTextColor(Color.WHITE);
					}

					// Runs on every tick, so the dialog comes back after being closed unless it
					// was cancelled or the other dialog is open.
					if (!reminderDialog1.isShowing() && isShowDialog) {
						if (!reminderDialog2.isShowing()) {
							reminderDialog1.show();
						}
					}
				}

				@Override
				public void onFinish() {
					mLockPatternView.setEnabled(true);
					mFailedPatternAttemptsSinceLastTimeout = 0;

					isShowDialog = true;
				}
			}.start();
		}
	};

    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
		if (mCountdownTimer != null) {
			mCountdownTimer.cancel();
		}
		ActivityManager.getInstance().finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event is handled. It launches the home screen and consumes the
        // key, so this activity is not finished.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
