/*
 * Base activity that registers itself with ActivityManager on create and removes itself on
 * destroy. It tags each request it sends with its own simple class name, so all of them are
 * cancelled once the activity stops.
 */
package com.evtetra.studentloans.application;

import android.app.Activity;
import android.os.Bundle;

import com.evtetra.studentloans.tool.RequestManager;
import com.evtetra.studentloans.volley.Request;

public class BaseActivity extends Activity {
	protected Activity	activity;
	private String		activityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		activity = this;
		try {
			String[] names = getClass().getName().split("\\.");
			// Keeps the last dot-separated segment, e.g. "a.b.MainActivity" gives "MainActivity".
			activityName = names[names.length - 1];
		} catch (Exception e) {
			e.printStackTrace();
			activityName = "UnknownActivity";
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		RequestManager.cancelAll(activityName);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void executeRequest(Request<?> request) {
		RequestManager.addRequest(request, activityName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().finishActivity(this);
		activityName = null;
	}
}
