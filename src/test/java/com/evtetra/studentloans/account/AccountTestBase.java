package com.evtetra.studentloans.account;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue.RequestFinishedListener;
import com.evtetra.studentloans.AppTestBase;
import com.evtetra.studentloans.R;
import com.evtetra.studentloans.tool.RequestManager;
import com.evtetra.studentloans.ui.homepage.HomeActivity;
import com.evtetra.studentloans.utils.DES;

/** Backend set-up for the account and money jobs, and ways to read and tap the screens. */
abstract class AccountTestBase extends AppTestBase {
	/**
	 * Six digits; RepaymentTest shows the phone refuses a shorter one before sending.
	 */
	static final String TRADE_PW = "135790";
	/**
	 * Volley can call finish listeners off the test thread, so the list is synchronized and
	 * scanned under its lock.
	 */
	private final List<String> answered = Collections.synchronizedList(new ArrayList<String>());
	private final RequestFinishedListener<Object> recorder = request -> answered.add(request.getUrl());

	/**
	 * The request queue is reached through a static call and outlives a test, so the listener is
	 * added per test and removed after it.
	 */
	@Before
	public void recordAnswers() {
		RequestManager.getRequestQueue().addRequestFinishedListener(recorder);
	}

	@After
	public void stopRecording() {
		RequestManager.getRequestQueue().removeRequestFinishedListener(recorder);
	}

	/** Waits until the app's request to this path has been answered and its answer handled. */
	void awaitAnswer(String path) throws Exception {
		waitFor(() -> {
			synchronized (answered) {
				for (String url : answered) {
					if (url.endsWith(path)) {
						// Removing the match means each answer is consumed once, so awaiting the
						// same path again waits for a new answer.
						return answered.remove(url);
					}
				}
				return false;
			}
		});
	}

	static String des(String password) throws Exception {
		// The key is fetched from the server on every call.
		return DES.encryptDES(password, post("/app/getAppKey"));
	}

	/** A signed-up user with the security questions, the trade password, a bound card and this much paid in. */
	static String customer(String money) throws Exception {
		String id = signUp(newMobile(), "abc123");
		post("/app/saveSafeQuestion", "userId", id, "secretQuestion1", "1", "secretQuestion2", "2", "secretQuestion3", "3",
				"answer1", "a", "answer2", "b", "answer3", "c");
		post("/app/savePayPassword", "userId", id, "payPassword", des(TRADE_PW));
		post("/app/addBank", "userId", id, "addBankCode", "ICBC", "addProviceCode", "44", "addCityCode", "4401",
				"addAccount", "6222020200112233445", "addAccountName", "张三");
		// With null, no money is paid in and the balance stays 0.
		if (money != null) {
			String order = new JSONObject(post("/app/submitRecharge", "userId", id, "money", money))
					.getJSONObject("data").getString("MerchOrderId");
			// A notification with Status "02" for the order's own id makes the server credit it.
			post("/app/isNotifyOk", "payNumber", order, "json", "{\"Status\":\"02\",\"MerchOrderId\":\"" + order + "\"}");
		}
		return id;
	}

	static double balance(String userId) throws Exception {
		return new JSONObject(post("/app/getAccountInfo", "userId", userId)).getDouble("balance");
	}

	/** HomeActivity on the My Account tab, once the tab's /app/getAccountInfo answer is shown. */
	HomeActivity accountTab() throws Exception {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		home.findViewById(R.id.my_account).performClick();
		awaitAnswer("/app/getAccountInfo");
		return home;
	}

	/** The next activity this one starts, once the app has started it. */
	static Intent nextStarted(Activity activity) throws Exception {
		// Peeking leaves the intent queued; get then takes it, so the next call sees the following
		// start.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** All the texts under a view, one a line. */
	static String texts(View view) {
		// TextView is checked first, so its own text is taken and an EditText is read like any
		// other TextView.
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder all = new StringBuilder();
		// Depth-first. A view that is neither a TextView nor a group adds nothing.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	/** Clicks the text under this view that reads exactly so (an item of an action sheet, say). */
	static boolean tap(View view, String text) {
		// An exact match only. The first match found depth-first is clicked, and performClick
		// reports whether a listener took it.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.performClick();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (tap(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	static View content(Dialog dialog) {
		// The decor view, so the search covers the dialog's whole tree.
		return dialog.getWindow().getDecorView();
	}
}
