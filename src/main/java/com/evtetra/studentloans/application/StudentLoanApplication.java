/*
 * Application subclass that runs first in the process. It stores itself in a static for global
 * access, initializes RequestManager with itself before any screen can make a request, and starts
 * UpdateService. It also reads this package's own version name and code from the package manager.
 */
package com.evtetra.studentloans.application;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evtetra.studentloans.service.UpdateService;
import com.evtetra.studentloans.tool.RequestManager;

public class StudentLoanApplication extends Application {
	private static StudentLoanApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		RequestManager.init(this);
		// 启动时检查新版本
		startService(new Intent(this, UpdateService.class));
	}

	/**
	 * Null until onCreate has run.
	 */
	public static StudentLoanApplication getApplicationInstance() {
		return instance;
	}

	public String getCurrentVersionName() {
		PackageInfo info = getPackageInfo();
		// Falls back to an empty string, and versionCode to 0, when the package info lookup fails.
		return info == null ? "" : info.versionName;
	}

	public int getCurrentVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	private PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
