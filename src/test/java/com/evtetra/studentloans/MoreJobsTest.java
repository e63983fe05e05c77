/*
 * Tests the More tab in HomeActivity and My Account's investment screen: feedback, the introduce
 * page, the hotline dialog, and the update check with its download. Helpers open the tab, tap a
 * row, wait for the intent started at application level, and build the activity that intent names.
 * The update test sets the lender.apk property to a local file of random bytes and has the server
 * offer version 2. It then runs the main looper one task at a time to record the progress bar, and
 * its finally block restores version 1 and removes the files and folders.
 */
package com.evtetra.studentloans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.evtetra.studentloans.ui.homepage.HomeActivity;
import com.evtetra.studentloans.ui.homepage.UpdateActivity;
import com.evtetra.studentloans.ui.login.LoginActivity;
import com.evtetra.studentloans.ui.more.FeedBack;
import com.evtetra.studentloans.ui.more.Introduce;
import com.evtetra.studentloans.ui.myaccount.MyInvst;
import com.evtetra.studentloans.utils.Store;
import com.evtetra.studentloans.view.NumberProgressBar;

/** The More tab (feedback, introduce, hotline, update check) and My Account's investments. */
public class MoreJobsTest extends AppTestBase {
	/**
	 * Started intents are read from this application's shadow, where the screens' startActivity
	 * calls land.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void j24_feedbackSentAndAcknowledged() throws Exception {
		String mobile = newMobile();
		signUp(mobile, "abc123");
		Activity feedback = start(fromMoreTab(R.id.fell_back));
		assertEquals(FeedBack.class, feedback.getClass());
		// The feedback form fills in the logged-in user's mobile.
		assertEquals(mobile, text(feedback, R.id.phone));
		((TextView) feedback.findViewById(R.id.content)).setText("还款日能否提前提醒？");
		feedback.findViewById(R.id.button1).performClick();
		// Sending is asynchronous; the screen finishes once the server acknowledges it.
		waitFor(feedback::isFinishing);
		assertEquals(feedback.getString(R.string.feekback_succ), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackNeedsALoginAndAText() throws Exception {
		// Without a login the feedback row starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), fromMoreTab(R.id.fell_back).getComponent().getClassName());
		assertEquals("请先进行登录", ShadowToast.getTextOfLatestToast());

		signUp(newMobile(), "abc123");
		// Started directly, since the route through the tab was checked above.
		Activity feedback = start(new Intent(app, FeedBack.class));
		feedback.findViewById(R.id.button1).performClick();
		assertEquals("反馈内容不能为空哦", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void j25_investmentsFromMyAccount() throws Exception {
		signUp(newMobile(), "abc123");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.my_account).performClick();
		// The account tab's views exist only after the tap, so the invest row is awaited.
		waitFor(() -> home.findViewById(R.id.invest) != null);
		home.findViewById(R.id.invest).performClick();
		Activity invest = start(nextStarted());
		assertEquals(MyInvst.class, invest.getClass());
		assertEquals(invest.getString(R.string.invest_details), text(invest, R.id.tv_headtitle));
		invest.findViewById(R.id.exit).performClick();
		// The tapped tab gets homepage1_selector and the other gets homepage2_selector; tapping
		// have swaps them.
		assertEquals(R.drawable.homepage1_selector, background(invest, R.id.exit));
		assertEquals(R.drawable.homepage2_selector, background(invest, R.id.have));
		invest.findViewById(R.id.have).performClick();
		assertEquals(R.drawable.homepage1_selector, background(invest, R.id.have));
		assertEquals(R.drawable.homepage2_selector, background(invest, R.id.exit));
	}

	@Test
	public void j26_introduceAndItsHotline() throws Exception {
		Activity introduce = start(fromMoreTab(R.id.about_zx));
		assertEquals(Introduce.class, introduce.getClass());
		assertEquals(introduce.getString(R.string.introduce), text(introduce, R.id.tv_headtitle));
		introduce.findViewById(R.id.phone).performClick();
		// Tapping the phone number shows a confirm dialog that carries a YES button.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.YES));
	}

	@Test
	public void j27_hotlineCalls() throws Exception {
		HomeActivity home = moreTab();
		home.findViewById(R.id.Hotline).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// NO closes the dialog without starting any call.
		dialog.findViewById(R.id.NO).performClick();
		assertFalse(dialog.isShowing());
		// Nothing was started at application level.
		assertNull(shadowOf(app).getNextStartedActivity());

		home.findViewById(R.id.Hotline).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.YES).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		// the app never asks for CALL_PHONE at run time: it targets an SDK that grants it at install
		assertTrue(app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M);
	}

	@Test
	public void j28_updateCheckThenDownload() throws Exception {
		HomeActivity home = moreTab();
		home.findViewById(R.id.check_updata).performClick();
		waitFor(() -> home.getString(R.string.no_new_version).equals(ShadowToast.getTextOfLatestToast()));
		// A check that finds no newer version stores version code 1 under VersionCode.
		assertEquals(1, app.getSharedPreferences(Store.FILE_NAME, 0).getInt("VersionCode", 0));

		File apk = File.createTempFile("lender", ".apk");
		// 1 MiB of bytes from a fixed seed, so the file is the same on each run.
		byte[] bytes = new byte[1 << 20];
		new Random(7).nextBytes(bytes);
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(bytes);
		}
		File target = new File("/sdcard/zhuxuedai/app/studentloans-2.apk"); // the fixed path UpdateActivity names
		// Remembered so that cleanup removes /sdcard only if this test created it.
		boolean sdcardExisted = new File("/sdcard").exists();
		System.setProperty("lender.apk", apk.getPath());
		// The server now offers version 2, which is newer than the stored 1.
		server.setVersion(2);
		try {
			home.findViewById(R.id.check_updata).performClick();
			Intent toUpdate = nextStarted();
			assertEquals(UpdateActivity.class.getName(), toUpdate.getComponent().getClassName());
			assertEquals(2, toUpdate.getIntExtra("versionCode", 0));

			Activity update = start(toUpdate);
			// YES on the update dialog starts the download and shows the progress dialog.
			ShadowDialog.getLatestDialog().findViewById(R.id.YES).performClick();
			Dialog download = ShadowDialog.getLatestDialog();
			NumberProgressBar bar = (NumberProgressBar) download.findViewById(R.id.progress_bar);
			// one main-looper task at a time (waitFor would deliver all the onLoading calls at once), noting the bar
			TreeSet<Integer> shown = new TreeSet<Integer>();
			// The loop stops when the download dialog closes or after 10 seconds, so a stuck
			// download cannot hang the test.
			for (long end = System.currentTimeMillis() + 10000; download.isShowing() && System.currentTimeMillis() < end;) {
				// The looper is idle while the download thread has posted nothing new, so a short
				// sleep avoids busy spinning.
				if (shadowOf(Looper.getMainLooper()).isIdle()) {
					Thread.sleep(5);
				}
				shadowOf(Looper.getMainLooper()).runOneTask();
				// The bar's private progress field is read after each task; the TreeSet keeps
				// distinct values sorted, so last() is the highest shown.
				shown.add((Integer) ReflectionHelpers.getField(bar, "progress"));
			}
			assertFalse(download.isShowing());
			assertEquals(100, (int) shown.last());
			// the bar is set to each percentage as it comes (1 MiB in reads of at most 8 KiB: one step at a time)
			assertTrue("progress shown " + shown, shown.size() > 90);
			// not an APK signed like this app: refused, deleted, no install prompt
			assertEquals(update.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
			// The refused download leaves nothing at the target path.
			assertFalse(target.exists());
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			server.setVersion(1);
			System.clearProperty("lender.apk");
			apk.delete();
			// Folders are deleted deepest first, because File.delete only removes empty folders.
			new File("/sdcard/zhuxuedai/app").delete();
			new File("/sdcard/zhuxuedai").delete();
			if (!sdcardExisted) {
				new File("/sdcard").delete();
			}
		}
	}

	@Test
	public void updateCheckWithoutNetwork() throws Exception {
		HomeActivity home = moreTab();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		// A null active network means no connection, so the check is refused with a toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		home.findViewById(R.id.check_updata).performClick();
		assertEquals(home.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- helpers

	private static HomeActivity moreTab() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.more).performClick();
		// The tab's rows exist only after the tap, so the update row is awaited before returning.
		waitFor(() -> home.findViewById(R.id.check_updata) != null);
		return home;
	}

	/** Taps a row of the More tab in HomeActivity and returns the intent it starts. */
	private Intent fromMoreTab(int row) throws Exception {
		moreTab().findViewById(row).performClick();
		return nextStarted();
	}

	private Intent nextStarted() throws Exception {
		// peek waits without removing the intent; get then removes it, so the next call sees only
		// newer starts.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	private static Activity start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static int background(Activity a, int id) {
		// Returns the resource id the background drawable was created from, which the selector
		// asserts compare.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
