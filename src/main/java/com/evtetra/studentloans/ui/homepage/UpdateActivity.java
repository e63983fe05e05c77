/*
 * Asks whether to update. On confirmation it downloads a new APK to a fixed external path while a
 * progress dialog tracks the download. When the download finishes, or fails while a file already
 * sits at that path, the archive must carry this app's package name and signatures. A mismatch
 * deletes the file. A match posts a completion notification and opens the system installer, then
 * the screen closes.
 */
package com.evtetra.studentloans.ui.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.ActivityManager;
import com.evtetra.studentloans.utils.StoreHelper;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.view.NumberProgressBar;
import com.evtetra.studentloans.view.ReminderDialog;

import java.io.File;
import java.util.Arrays;

/**
 * 软件升级
 * 
 * 
 */
public class UpdateActivity extends Activity{

	private String				sdPath;
	private int					versionCode;
	private NumberProgressBar	progressBar;
	private AlertDialog			downloadDialog;
	private boolean				interceptFlag	= false;
	private StoreHelper			store;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		// A missing extra gives 0, which makes the file studentloans-0.apk.
		versionCode = getIntent().getIntExtra("versionCode", 0);
		// 初始化store
		store = new StoreHelper(this);


		ReminderDialog reminderDialog = new ReminderDialog(this);
		reminderDialog.setTitle(getString(R.string.version_update));
		reminderDialog.setMessage(getString(R.string.is_update));
		reminderDialog.setConfirmBtnText(getString(R.string.updata));
		reminderDialog.setCancleBtnText(getString(R.string.no_updata));
		reminderDialog.dialog.setCanceledOnTouchOutside(false);
		reminderDialog.setCancelListener(new ReminderDialog.CancelListener() {
			public void onClick() {
				finish();
			}
		});
		reminderDialog.setConfirmListener(new ReminderDialog.ConfirmListener() {
			public void onClick() {
				showDownloadPross();
				downloadNewVersion();
			}
		});
		reminderDialog.show();

		// Assigned after the dialog is shown, but before any button can be pressed, because clicks
		// are handled only after onCreate returns. For example, version 12 gives
		// studentloans-12.apk.
		sdPath = new StringBuffer("/sdcard/zhuxuedai/app/").append("studentloans-").append(versionCode) + ".apk";
	}

	/**
	 * 下载新的版本
	 */
	private void downloadNewVersion() {
		HttpUtils http = new HttpUtils();
		http.download("http://openbox.mobilem.360.cn/index/d/sid/3146843", sdPath, true, new RequestCallBack<File>() {
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// Total may be unknown, so the bar moves only when total is positive. The product
				// is computed as a long before the cast; for example, 512 of 2048 bytes gives 25.
				if (total > 0) {
					progressBar.setProgress((int) (100 * current / total));
				}
			}

			public void onCancelled() {
				super.onCancelled();
				downloadDialog.dismiss();
				ToastUtlis.makeTextShort(UpdateActivity.this, R.string.cancel_download);
			}

			public void onFailure(HttpException error, String msg) {
				// A file already at sdPath is still offered for install, and installApk's
				// signature check decides whether it is used.
				progressBar.incrementProgressBy(100);
				File appFile = new File(sdPath);
				downloadDialog.dismiss();
				if (appFile.exists() && appFile.isFile()) {
					installApk();
				} else {
					ToastUtlis.makeTextShort(UpdateActivity.this, R.string.download_fail);
				}
			}

			public void onSuccess(ResponseInfo<File> responseInfo) {
				responseInfo.result.getPath();
				downloadDialog.dismiss();
				installApk();
			}
		});
	}

	/**
	 * 更新的进度条
	 */
	public void showDownloadPross() {
		// When this activity is nested, the outermost parent activity serves as the dialog's
		// context.
		Activity mActivity = this;
		while (mActivity.getParent() != null) {
			mActivity = mActivity.getParent();
		}
		downloadDialog = new AlertDialog.Builder(mActivity, R.style.MyDialogStyle).create();
		downloadDialog.setCanceledOnTouchOutside(false);
		// show() must come before setContentView, because an AlertDialog builds its own content
		// when first shown and would replace a layout set earlier.
		downloadDialog.show();
		downloadDialog.setContentView(R.layout.my_alert_dialog_progress);
		TextView dialog_title = (TextView) downloadDialog.findViewById(R.id.dialog_title);
		progressBar = (NumberProgressBar) downloadDialog.findViewById(R.id.progress_bar);
		Button dialog_cancel = (Button) downloadDialog.findViewById(R.id.dialog_cancel);
		dialog_title.setText("正在下载");
		dialog_cancel.setText("后台更新");
		// Only hides the dialog; the download keeps running and still ends in installApk.
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				downloadDialog.dismiss();
			}
		});
	}

	/**
	 * 弹出安装包
	 */
	public void installApk() {
		// A rejected archive is deleted. An accepted one gets the notification first, so the
		// installer can be reopened from it after this screen finishes.
		File apkFile = new File(sdPath);
		if (!isSignedLikeThisApp(apkFile)) {
			apkFile.delete();
			ToastUtlis.makeTextShort(UpdateActivity.this, R.string.download_fail);
			return;
		}
		addNotificaction();
		// 调用系统的默认的方法安装程序
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(sdPath)), "application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}

	private boolean isSignedLikeThisApp(File apkFile) {
		// Returns true only when the archive parses, has at least one signature and names this
		// package. Its signature array must also equal the installed one element by element, in
		// order.
		if (!apkFile.isFile()) {
			return false;
		}
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 下载完成提示
	 */
	private void addNotificaction() {
		// Posts nothing if the file is gone, and nothing below Honeycomb. The notification opens
		// the installer on the file once and cancels itself when tapped. It uses id 1, so a later
		// post replaces it.
		NotificationManager manager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(sdPath);
		if (file.exists()) {
			intent.setDataAndType(Uri.parse("file://" + sdPath), "application/vnd.android.package-archive");
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
			Notification notifi = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				notifi = new Notification.Builder(this).setSmallIcon(R.mipmap.applogo).setTicker("软件包已经下载完成，请点击更新").setContentTitle("软件包已经下载完成，请点击更新")
						.setContentIntent(pIntent).setDefaults(Notification.DEFAULT_SOUND).getNotification();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notifi = new Notification.Builder(this).setSmallIcon(R.mipmap.applogo).setTicker("软件包已经下载完成，请点击更新").setContentTitle("软件包已经下载完成，请点击更新")
				.setContentIntent(pIntent).setDefaults(Notification.DEFAULT_SOUND).build();
			} else {
				return;
			}
			notifi.flags |= Notification.FLAG_AUTO_CANCEL;
			notifi.audioStreamType = Notification.STREAM_DEFAULT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				notifi.audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;
			}else{
				notifi.audioStreamType = Notification.STREAM_DEFAULT;
			}
			manager.notify(1, notifi);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().finishActivity(this);
	}
}
