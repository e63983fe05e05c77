/*
 * Works like the plain base activity, but uses the activity instance itself as the request tag and
 * cancels its requests only in onDestroy, so they keep running while the activity is stopped.
 */
package com.evtetra.studentloans.application;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evtetra.studentloans.tool.RequestManager;
import com.evtetra.studentloans.volley.Request;

public class BaseFragmentActivity extends FragmentActivity {
	
	protected Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		activity=this;
	}
	public void executeRequest(Request<?> request) {
		requestStart();
		RequestManager.addRequest(request, this);
	}
	
	public void executeRequest(Request<?> request, boolean isCache) {
		requestStart();
		RequestManager.addRequest(request, this, isCache);
	}
	
	/**
	 * Hook run before each request is queued; it is empty here and left for subclasses to
	 * override.
	 */
	public void requestStart(){
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().finishActivity(this);
		RequestManager.cancelAll(this);
	}

}
