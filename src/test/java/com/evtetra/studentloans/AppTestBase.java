package com.evtetra.studentloans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.tool.RequestManager;
import com.evtetra.studentloans.utils.DES;

import backend.LenderServer;

/**
 * Starts the backend stand-in in-process and points the app's fixed addresses at it with the JVM's proxy
 * properties; helpers to wait for answers delivered on the main looper and to sign a user up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static, so one server serves every test class in the JVM; it is started once.
	 */
	protected static LenderServer server;
	private static int users;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = LenderServer.start(0);
		}
		// Every plain-HTTP connection in the JVM now goes to the local server, whatever host the
		// URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/**
	 * Each test starts the app afresh, as a new process would. Robolectric keeps RequestManager's static queue
	 * and image loader from the test before but drops the main looper's pending messages: a response delivery
	 * dropped so would leave Volley waiting on it for good (its same-URL staging, the ImageLoader's batch).
	 */
	@Before
	public void freshRequestManager() {
		try {
			// Stops the previous queue's dispatcher threads so they stop taking requests.
			RequestManager.getRequestQueue().stop();
		} catch (IllegalStateException notStarted) {
			// the first test: nothing to stop
		}
		// Cleared by field name, so renaming these fields in RequestManager breaks this at run
		// time. Cleared before init so that init builds new ones.
		ReflectionHelpers.setStaticField(RequestManager.class, "mRequestQueue", null);
		ReflectionHelpers.setStaticField(RequestManager.class, "mImageLoader", null);
		RequestManager.init(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper (and its clock) until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds, each advancing the looper clock 20 ms and sleeping 20 ms in real time, about
		// 10 s of each.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Checked after idling, so answers posted by then have been delivered.
			if (condition.call()) {
				return;
			}
			// Real sleep gives Volley's background threads time to finish network work.
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}

	/** A mobile number no other test has used. */
	protected static String newMobile() {
		// E.g. millis ending in 4321 on the third call gives "13943210003", 11 digits.
		return String.format("139%04d%04d", System.currentTimeMillis() % 10000, ++users);
	}

	/** A local port nothing listens on: a request sent there fails as a lost network does. */
	protected static int closedPort() throws Exception {
		// The socket closes on leaving try, so the port is free with nothing listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** POSTs a form to the backend through the proxy, as the app does, and returns the body. */
	protected static String post(String path, String... keyValues) throws Exception {
		// The proxy properties route this to the local server; the named host is never contacted.
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:80" + path).openConnection();
		StringBuilder form = new StringBuilder();
		// Arguments come in key, value pairs. Only values are URL-encoded, and a trailing '&' is
		// left on.
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8")).append('&');
		}
		// With no pairs, no body is written and the connection stays a GET; setDoOutput is what
		// makes it a POST.
		if (keyValues.length > 0) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}
		}
		// getInputStream throws on an error status, so a failed call fails the test.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			return body.toString("UTF-8");
		}
	}

	/** Registers a user with the backend and stores the login in the app, as a finished login does. */
	protected static String signUp(String mobile, String password) throws Exception {
		// The SMS code must exist before registering, and the key is fetched just before
		// encrypting with it.
		post("/app/sendSMS", "mobile", mobile);
		String key = post("/app/getAppKey");
		// The same encrypted value goes in both password and confirmPass.
		String pw = DES.encryptDES(password, key);
		JSONObject answer = new JSONObject(post("/app/toRegister", "mobile", mobile, "password", pw,
				"confirmPass", pw, "sms", server.smsCode(mobile)));
		String regId = answer.getJSONObject("data").getString("id");
		// Only regId, user name and mobile are set.
		User user = new User(RuntimeEnvironment.getApplication());
		user.setRegId(regId);
		user.setUserName(mobile);
		user.setMobile(mobile);
		return regId;
	}

	/** Types into the EditText with this id, as a person would. */
	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The text the view with this id shows. */
	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the view with this id. */
	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** The next activity this screen started, which must be of the given class. */
	protected static Intent started(Activity screen, Class<? extends Activity> expected) {
		// Each call consumes one started Intent; the next call returns the one after.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertNotNull("no activity started", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The TextView showing exactly this text in the dialog shown last (a sheet's title or item, a button). */
	protected static TextView dialogText(String text) {
		// Only the dialog shown last is searched.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog shown", dialog);
		TextView found = findText(dialog.getWindow().getDecorView(), text);
		assertNotNull("dialog shows no \"" + text + "\"", found);
		return found;
	}

	private static TextView findText(View view, String text) {
		// Depth-first search returning the first exact match in child order.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		// The instanceof check in the condition makes leaf views skip the loop.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
