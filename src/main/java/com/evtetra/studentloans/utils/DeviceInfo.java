/*
 * Static checks for whether an active network connection exists and whether external storage is
 * mounted. The instance constructor only keeps the context.
 */
package com.evtetra.studentloans.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * 设备信息：网络、SD卡
 */
public class DeviceInfo {

	private Context context;

	/**
	 * 只保存 context（可能在 Service 构造时调用，此时还不能使用 context）
	 */
	public DeviceInfo(Context context) {
		this.context = context;
	}

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// When no network is active the info is null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * SD卡是否存在
	 */
	public static boolean hasSDCard() {
		// Only the fully mounted state counts; read-only or absent storage returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
