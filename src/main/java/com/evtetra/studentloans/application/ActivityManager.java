/*
 * Process-wide singleton registry of open activities, so the whole app can be closed at once.
 * Activities register with addActivity and leave with finishActivity, and exitApp finishes every
 * one still registered.
 */
package com.evtetra.studentloans.application;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;

/**
 * 管理所有打开的Activity，用于退出程序
 */
public class ActivityManager {
	private static ActivityManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// The contains check keeps each activity in the list at most once, so a single remove in
		// finishActivity clears it.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void finishActivity(Activity activity) {
		activities.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	public void exitApp(Context context) {
		// Iterates over a copy because finishActivity removes from activities, and removing from
		// the live list during the loop would throw ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			finishActivity(activity);
		}
	}
}
