/*
 * Hosts three tab fragments in one container and switches among them from a bar of three
 * TextViews. switchovewNav adds a fragment on first use, shows it, hides the other two, and marks
 * its tab selected and unclickable. The account tab opens LoginActivity instead when User has no
 * reg id. A broadcast carrying "exitLogin" removes the account fragment and returns to home. Back
 * presses first pop the back stack, then return to home, then need a second press within 2000 ms
 * to exit.
 */
package com.evtetra.studentloans.ui.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.ActivityManager;
import com.evtetra.studentloans.application.BaseFragmentActivity;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.ui.login.LoginActivity;
import com.evtetra.studentloans.ui.myfragment.HomeFragment;
import com.evtetra.studentloans.ui.myfragment.MoreFragment;
import com.evtetra.studentloans.ui.myfragment.MyAccountFragment;
import com.evtetra.studentloans.utils.Log;
import com.evtetra.studentloans.utils.ToastUtlis;

public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView home;
	private TextView myAccount;
	private TextView more;

	/**
	 * Tab identifiers passed to switchovewNav; any other value deselects all three tabs and
	 * commits nothing.
	 */
	private final int HOME = 1;
	private final int MYACCOUNT = 2;
	private final int MORE = 3;
	/**
	 * Created once in initView and reused; switchovewNav and the receiver expect them to be
	 * non-null.
	 */
	private HomeFragment homeFragment = null;
	private MyAccountFragment myAccountFragment = null;
	private MoreFragment moreFragment = null;
	private FragmentManager fragmentManager;
	private User user;
	private IntentFilter filter;
	private MyBroadcast myBroadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		user = new User(this);
		fragmentManager = getSupportFragmentManager();
		myBroadcast = new MyBroadcast();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		filter = new IntentFilter("com.evtetra.studentloans.ui.myaccount.loginstatechange");
		registerReceiver(myBroadcast, filter);
		Log.d("我执行了");
		initView();
		viewListener();
		// initView must run before this call, since switchovewNav uses the views and fragments it
		// creates.
		switchovewNav(HOME);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myBroadcast);
		filter = null;
		myBroadcast = null;
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 监听器的添加
	 */
	private void viewListener() {
		home.setOnClickListener(this);
		myAccount.setOnClickListener(this);
		more.setOnClickListener(this);
	}

	/**
	 * view的初始化
	 */
	private void initView() {
		home = (TextView) findViewById(R.id.home);
		myAccount = (TextView) findViewById(R.id.my_account);
		more = (TextView) findViewById(R.id.more);

		homeFragment = new HomeFragment();
		myAccountFragment = new MyAccountFragment();
		moreFragment = new MoreFragment();
	}

	/**
	 * 切换导航栏
	 * @param position HOME、MYACCOUNT或MORE
	 */
	private void switchovewNav(int position) {
		// One transaction is shared by the three branches, but only the branch matching position
		// commits it. For MORE, the first two branches just clear home and account, and the third
		// adds or shows the more fragment.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 切换显示的Fragment并更新导航栏选中状态
		if (position == HOME) {
			if (homeFragment.isAdded()) {
				// show and hide do not resume an already added fragment, so onResume is called
				// directly to refresh it when it is shown again.
				homeFragment.onResume();
			} else {
				transaction.add(R.id.main_public, homeFragment);
			}
			transaction.show(homeFragment);
			transaction.hide(myAccountFragment);
			transaction.hide(moreFragment);
			transaction.commitAllowingStateLoss();
			home.setSelected(true);
			// Making the current tab unclickable means tapping it again does nothing.
			home.setClickable(false);
		} else {
			home.setSelected(false);
			home.setClickable(true);
		}
		if (position == MYACCOUNT) {
			if (myAccountFragment.isAdded()) {
				myAccountFragment.onResume();
			} else {
				transaction.add(R.id.main_public, myAccountFragment);
			}
			transaction.show(myAccountFragment);
			transaction.hide(homeFragment);
			transaction.hide(moreFragment);
			transaction.commitAllowingStateLoss();
			myAccount.setSelected(true);
			myAccount.setClickable(false);
		} else {
			myAccount.setSelected(false);
			myAccount.setClickable(true);
		}
		if (position == MORE) {
			if (moreFragment.isAdded()) {
				moreFragment.onResume();
			} else {
				transaction.add(R.id.main_public, moreFragment);
			}
			transaction.show(moreFragment);
			transaction.hide(homeFragment);
			transaction.hide(myAccountFragment);
			transaction.commitAllowingStateLoss();
			more.setSelected(true);
			more.setClickable(false);
		} else {
			more.setSelected(false);
			more.setClickable(true);
		}
	}

	@Override
	public void onBackPressed() {
		if (fragmentManager.popBackStackImmediate()) {
			// 已弹出返回栈，无需其他处理
		} else if (homeFragment != null && homeFragment.isHidden()) {
			switchovewNav(HOME);
		} else {
			// The first press sets isExit and schedules a message that clears it after 2000 ms. A
			// second press before then cancels that message and exits through ActivityManager.
			if (!isExit) {
				isExit = true;
				ToastUtlis.makeTextShort(this, "再按一次退出程序");
				if(mHanlder!=null){
					mHanlder.removeMessages(ISEXIT_WHAT);
				}
				mHanlder.sendEmptyMessageDelayed(ISEXIT_WHAT, 2000);
			} else {
				mHanlder.removeMessages(ISEXIT_WHAT);
				ActivityManager.getInstance().exitApp(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			switchovewNav(HOME);
			break;
		case R.id.my_account:
			// An empty reg id means not logged in, so the account tab stays unselected and the
			// login screen opens.
			if (TextUtils.isEmpty(user.getRegId())) {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			} else {
				switchovewNav(MYACCOUNT);
			}
			break;
		case R.id.more:
			switchovewNav(MORE);
			break;
		}
	}

	private class MyBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String data=intent.getStringExtra("data");
			// Only "exitLogin" is acted on. Removing the fragment makes switchovewNav add it again
			// through its add branch on the next visit.
			if ("exitLogin".equals(data)) {
				if (myAccountFragment.isAdded()) {
					FragmentTransaction transaction=fragmentManager.beginTransaction();
					transaction.remove(myAccountFragment);
					transaction.commitAllowingStateLoss();
				}
				switchovewNav(HOME);
			}
		}
		
	}

	private static final int ISEXIT_WHAT = 0x123;
	/**
	 * Static, so it is shared by every instance of this activity; only the handler message resets
	 * it.
	 */
	private static Boolean isExit = false; // 用于判断是否退出

	/**
	 * Handles only ISEXIT_WHAT, which closes the window for a second back press.
	 */
	private Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ISEXIT_WHAT:
				isExit = false;
				break;
			}
		}
	};
}
