/*
 * Checks for a newer app version each time the service is started. When the device is online it
 * posts a version query through the shared RequestManager queue, tagged with the service so
 * onDestroy can cancel it; offline, it stops at once. The success listener compares data.version
 * from the reply with the installed versionCode: if it is not newer, the installed code is stored
 * under "VersionCode", otherwise UpdateActivity is launched with the new code. Each branch shown
 * ends in stopSelf, including a missing "data" key, parse errors and network errors.
 * RequestManager.init must already have run, or addRequest throws IllegalStateException.
 */
package com.evtetra.studentloans.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.evtetra.studentloans.tool.RequestManager;
import com.evtetra.studentloans.ui.homepage.UpdateActivity;
import com.evtetra.studentloans.utils.ApiParams;
import com.evtetra.studentloans.utils.DeviceInfo;
import com.evtetra.studentloans.utils.Log;
import com.evtetra.studentloans.utils.ParseJsonDataUtils;
import com.evtetra.studentloans.utils.StoreHelper;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request;
import com.evtetra.studentloans.volley.Response;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService extends Service{
	private Intent updateIntent;
	private StoreHelper store;
	
	private DeviceInfo deviceInfo = new DeviceInfo(this);
	@Override
	public void onCreate() {
		super.onCreate();
		// Created in onCreate, where the service's context is attached; the success listener
		// writes the installed version code through it.
		store = new StoreHelper(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound, so there is no binder to return.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (DeviceInfo.isNetworkConnected(this)) {
			// The request is tagged with this service so that cancelAll in onDestroy can find it
			// if the service ends before a reply arrives.
			String versionURL = new StringBuffer("http://203.0.113.10:80").append("/app/getVersion").toString();
        	// 执行查询新版本请求
            RequestManager.addRequest(new StringRequest(Request.Method.POST,versionURL,getCodeOnSuccess(), getCodeOnFailure()) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                	// Sent as POST form fields of the version request.
                	return new ApiParams().with("interfaceUser", "YOUR_INTERFACE_USER").with("interfacePass", "YOUR_INTERFACE_PASS");
                }
            }, this);
	    } else {
	    	// Without a network there is nothing to check, so the service ends right away.
	    	stopSelf();
	    }
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any version request still pending under this service's tag.
        RequestManager.cancelAll(this);
    }
	
	/**
	 * Falls back to 0 when the package lookup fails, so any server version of 1 or more then
	 * counts as newer; e.g. server 5 against 0 opens UpdateActivity.
	 */
	private int getCurrentVersionCode() {
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	private Response.Listener<String> getCodeOnSuccess() {
		return new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				try {
					JSONObject responseJSON = new JSONObject(response);
					if (responseJSON.has("data")) {
						JSONObject dataJSON = responseJSON.getJSONObject("data");
						int versionCode = ParseJsonDataUtils.parseInt(dataJSON, "version");
						
						Log.d("请求版本成功：" + response + "  版本号：" + versionCode);
						// E.g. server 12 and installed 12 stores 12 and stops; server 13 against
						// installed 12 opens UpdateActivity with versionCode 13.
						if (versionCode <= getCurrentVersionCode()) {
							store.setInteger("VersionCode", getCurrentVersionCode());
							stopSelf();
						} else {
							Intent updateIntent = new Intent(UpdateService.this, UpdateActivity.class);
							// A Service is not an activity, so Android requires NEW_TASK to start
							// an activity from it.
							updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							updateIntent.putExtra("versionCode", versionCode);
							startActivity(updateIntent);
							stopSelf();
						}
					} else {
						stopSelf();
					}
				} catch (NumberFormatException e) {
					stopSelf();
					e.printStackTrace();
				} catch (JSONException e) {
					Log.d("解析出异常了：" + e.toString());
					stopSelf();
					e.printStackTrace();
				} 
			}
		};
	}
	
	private Response.ErrorListener getCodeOnFailure() {
		return new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any transport or server error just logs and ends the service; no retry happens
				// here.
				Log.d("请求版本失败：" + error);
				stopSelf();
			}
		};
	}
}
