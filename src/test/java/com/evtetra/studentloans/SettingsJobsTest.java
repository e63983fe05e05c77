/*
 * Drives the account-settings screens end to end under Robolectric. Each test signs up a fresh
 * mobile, then opens a screen by intent or by tapping a row on UserInfo. It types into the
 * screen's fields and clicks, then checks the toast, the next started activity, the locally stored
 * User and, through post, what the backend now holds. Steps that wait on a backend reply go
 * through waitFor, while refusals the screen decides by itself are asserted at once. Started
 * intents queue on the application shadow and nextStarted takes them one by one, so each test must
 * read them in the order the screens start them.
 */
package com.evtetra.studentloans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.ui.myaccount.AttestationEmailActivity;
import com.evtetra.studentloans.ui.myaccount.AttestationEmailSueecssActivity;
import com.evtetra.studentloans.ui.myaccount.AuthenticationNameActivity;
import com.evtetra.studentloans.ui.myaccount.BindMobilNumActivity;
import com.evtetra.studentloans.ui.myaccount.ChangeEmailActivity;
import com.evtetra.studentloans.ui.myaccount.ModifyPasswordActivity;
import com.evtetra.studentloans.ui.myaccount.MyRecharge;
import com.evtetra.studentloans.ui.myaccount.SetQueTraderPwActivity;
import com.evtetra.studentloans.ui.myaccount.TradePwActivity;
import com.evtetra.studentloans.ui.myaccount.UserInfo;
import com.evtetra.studentloans.utils.DES;

/** The account settings reached from UserInfo (and the recharge/withdrawal gate). */
public class SettingsJobsTest extends AppTestBase {
	/**
	 * An ID number the real-name screen accepts, unlike the one realNameChecksAndTheServersRefusal
	 * types first; User and the backend must both echo it back after a successful submit.
	 */
	private static final String ID_NUMBER = "11010519491231002X";
	/**
	 * The Robolectric application: its shadow holds the queue of started intents, and each new
	 * User(app) is how the tests read back what the screens saved.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * First-time setup entered from the recharge path: the myRecharge extra must survive both hops
	 * so that TradePwActivity hands over to MyRecharge instead of just finishing, as it does in
	 * j20 without the extra.
	 */
	@Test
	public void j18_securityQuestionsThenTradePasswordThenRecharge() throws Exception {
		String regId = signUp(newMobile(), "abc123");
		Activity que = start(new Intent(app, SetQueTraderPwActivity.class).putExtra("myRecharge", true));
		// The screen loads behind the loading view, so the pickers are only used once that view is
		// hidden.
		waitFor(() -> que.findViewById(R.id.loading).getVisibility() == View.GONE);
		pick(que, R.id.question_one, "您母亲的姓名？");
		// The second slot's sheet is opened by hand, not through pick, so the test can look inside
		// it before choosing: the question already in slot one must be missing.
		que.findViewById(R.id.question_second).performClick();
		assertNull("a chosen question is not offered again", find(sheet(), "您母亲的姓名？"));
		find(sheet(), "您的小学名称？").performClick();
		pick(que, R.id.question_third, "您的出生地？");
		answer(que, "王芳", "实验小学", "北京");
		// Valid answers in all three slots move the flow on; the intent is consumed here so that
		// start can open it.
		Intent toPw = nextStarted();
		assertEquals(TradePwActivity.class.getName(), toPw.getComponent().getClassName());
		assertTrue(toPw.getBooleanExtra("myRecharge", false));

		Activity pw = start(toPw);
		type(pw, R.id.trade_pw_et, "135790");
		type(pw, R.id.trade_pw_again_et, "135790");
		pw.findViewById(R.id.confirm_btn).performClick();
		assertEquals(MyRecharge.class.getName(), nextStarted().getComponent().getClassName());
		// Both sides must agree that a trade password now exists: the local User flag, and
		// isPayPass 1 in the backend's account info.
		assertTrue(new User(app).getPayPw());
		assertEquals(1, new JSONObject(post("/app/getAccountInfo", "userId", regId)).getInt("isPayPass"));
	}

	/**
	 * Refusals made before any request: confirming with no question picked, two entries that
	 * differ, and a password with a letter in it; each shows a toast from the app's own strings.
	 */
	@Test
	public void tradePasswordAndQuestionInputChecks() throws Exception {
		signUp(newMobile(), "abc123");
		Activity que = start(new Intent(app, SetQueTraderPwActivity.class).putExtra("deposit", true));
		waitFor(() -> que.findViewById(R.id.loading).getVisibility() == View.GONE);
		que.findViewById(R.id.confirm_btn).performClick();
		assertEquals(que.getString(R.string.choose_que_one), ShadowToast.getTextOfLatestToast());

		Activity pw = start(new Intent(app, TradePwActivity.class));
		type(pw, R.id.trade_pw_et, "135790");
		type(pw, R.id.trade_pw_again_et, "135791");
		pw.findViewById(R.id.confirm_btn).performClick();
		assertEquals(pw.getString(R.string.password_differrnt), ShadowToast.getTextOfLatestToast());
		type(pw, R.id.trade_pw_et, "13579a");
		type(pw, R.id.trade_pw_again_et, "13579a");
		pw.findViewById(R.id.confirm_btn).performClick();
		assertEquals(pw.getString(R.string.input_right_pw), ShadowToast.getTextOfLatestToast());
		// The refused password leaves the screen open so it can be typed again.
		assertFalse(pw.isFinishing());
	}

	/**
	 * With questions already saved through setQuestions, the UserInfo login-password row opens
	 * SetQueTraderPwActivity in answer mode.
	 */
	@Test
	public void j19_changeLoginPasswordFromUserInfo() throws Exception {
		String mobile = newMobile();
		setQuestions(signUp(mobile, "abc123"));
		Activity que = fromUserInfo(R.id.row_login_pw);
		// UserInfo marks the login-password route with code 1; loginPasswordChangeRefusals passes
		// the same extra by hand.
		assertEquals(1, que.getIntent().getIntExtra("code", 0));
		waitFor(() -> que.findViewById(R.id.loading).getVisibility() == View.GONE);
		TextView q1 = (TextView) que.findViewById(R.id.question_one);
		// In answer mode the saved questions are fixed: slot one shows the first question
		// setQuestions saved and is disabled.
		assertEquals("您母亲的姓名？", q1.getText().toString());
		assertFalse(q1.isEnabled());
		answer(que, "王芳", "实验小学", "北京");
		Intent toModify = nextStarted();
		assertEquals(ModifyPasswordActivity.class.getName(), toModify.getComponent().getClassName());

		Activity modify = start(toModify);
		type(modify, R.id.input_now_password, "abc123");
		type(modify, R.id.input_new_password, "xyz789");
		type(modify, R.id.confirm_password, "xyz789");
		modify.findViewById(R.id.confirm_submit).performClick();
		// Submitting goes to the backend, so the test waits for the screen to close before reading
		// the toast.
		waitFor(modify::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// Proof through the backend: a freshly fetched app key DES-encrypts the new password, and
		// toLogin must answer code 1.
		String key = post("/app/getAppKey");
		JSONObject login = new JSONObject(post("/app/toLogin", "name", mobile, "password", DES.encryptDES("xyz789", key)));
		assertEquals("1", login.getString("code"));
	}

	/**
	 * A wrong first answer is refused with one_ans_wrong and starts nothing; a wrong current
	 * password is refused by the backend, whose message arrives later, and the screen stays open.
	 */
	@Test
	public void loginPasswordChangeRefusals() throws Exception {
		setQuestions(signUp(newMobile(), "abc123"));
		Activity que = start(new Intent(app, SetQueTraderPwActivity.class).putExtra("code", 1));
		waitFor(() -> que.findViewById(R.id.loading).getVisibility() == View.GONE);
		answer(que, "李华", "实验小学", "北京");
		assertEquals(que.getString(R.string.one_ans_wrong), ShadowToast.getTextOfLatestToast());
		// Null means the wrong answer started no screen at all.
		assertNull(shadowOf(app).getNextStartedActivity());

		Activity modify = start(new Intent(app, ModifyPasswordActivity.class));
		type(modify, R.id.input_now_password, "wrong1");
		type(modify, R.id.input_new_password, "xyz789");
		type(modify, R.id.confirm_password, "xyz789");
		modify.findViewById(R.id.confirm_submit).performClick();
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(modify.isFinishing());
	}

	/**
	 * Entered from UserInfo without the myRecharge extra, the trade password screen finishes after
	 * saving instead of starting another screen.
	 */
	@Test
	public void j20_tradePasswordFromUserInfo() throws Exception {
		String regId = signUp(newMobile(), "abc123");
		setQuestions(regId);
		Activity que = fromUserInfo(R.id.row_trade_pw);
		waitFor(() -> que.findViewById(R.id.loading).getVisibility() == View.GONE);
		answer(que, "王芳", "实验小学", "北京");
		Intent toPw = nextStarted();
		assertEquals(TradePwActivity.class.getName(), toPw.getComponent().getClassName());

		Activity pw = start(toPw);
		type(pw, R.id.trade_pw_et, "246802");
		type(pw, R.id.trade_pw_again_et, "246802");
		pw.findViewById(R.id.confirm_btn).performClick();
		waitFor(pw::isFinishing);
		assertNull("back to where it came from", shadowOf(app).getNextStartedActivity());
		assertTrue(new User(app).getPayPw());
		assertEquals(1, new JSONObject(post("/app/getAccountInfo", "userId", regId)).getInt("isPayPass"));
	}

	/**
	 * With no email stored, the real-name row first opens the email binding screen; binding saves
	 * the email locally and moves on to AuthenticationNameActivity.
	 */
	@Test
	public void j21_realNameAfterBindingEmail() throws Exception {
		String regId = signUp(newMobile(), "abc123");
		Activity email = fromUserInfo(R.id.row_real_name);
		assertEquals(AttestationEmailActivity.class, email.getClass());
		type(email, R.id.email_et, "zhang@example.com");
		email.findViewById(R.id.attestation_btn).performClick();
		Activity auth = start(nextStarted());
		assertEquals(AuthenticationNameActivity.class, auth.getClass());
		assertEquals("zhang@example.com", new User(app).getUserEmail());

		waitFor(() -> auth.findViewById(R.id.loading).getVisibility() == View.GONE);
		type(auth, R.id.et_username, "张三");
		type(auth, R.id.user_num, ID_NUMBER);
		TextView submit = (TextView) auth.findViewById(R.id.submitBtn);
		submit.performClick();
		// Success shows as the submit button's text turning into the authenticated string with the
		// button disabled, so the test waits on that text.
		waitFor(() -> auth.getString(R.string.authenticated).equals(submit.getText().toString()));
		assertFalse(submit.isEnabled());
		assertEquals(ID_NUMBER, new User(app).getCredentialNum());
		// The backend keeps the name and ID number as the first entry of data.personalData in
		// getAccountInfo.
		JSONObject personal = new JSONObject(post("/app/getAccountInfo", "userId", regId)).getJSONObject("data")
				.getJSONArray("personalData").getJSONObject(0);
		assertEquals("张三", personal.getString("realityName"));
		assertEquals(ID_NUMBER, personal.getString("idNumber"));
	}

	@Test
	public void realNameChecksAndTheServersRefusal() throws Exception {
		// An id with no account on the backend lets local validation pass and then makes the
		// request fail.
		new User(app).setRegId("no-such-user"); // a login the server no longer knows
		Activity auth = start(new Intent(app, AuthenticationNameActivity.class));
		waitFor(() -> auth.findViewById(R.id.loading).getVisibility() == View.GONE);
		type(auth, R.id.et_username, "张三");
		type(auth, R.id.user_num, "110105194912310021");
		auth.findViewById(R.id.submitBtn).performClick();
		// This ID number fails the app's own check, so the toast is there at once without waiting.
		assertEquals(auth.getString(R.string.id_card_wrong), ShadowToast.getTextOfLatestToast());
		type(auth, R.id.user_num, ID_NUMBER);
		auth.findViewById(R.id.submitBtn).performClick();
		waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		// A refused request leaves the stored credential number empty.
		assertEquals("", new User(app).getCredentialNum());
	}

	/**
	 * The email row opens the binding screen while no email is stored, and the bound-email screen
	 * once one is, so the same row is tapped twice.
	 */
	@Test
	public void j22_bindThenChangeEmail() throws Exception {
		signUp(newMobile(), "abc123");
		Activity bind = fromUserInfo(R.id.row_email);
		assertEquals(AttestationEmailActivity.class, bind.getClass());
		type(bind, R.id.email_et, "old@example.com");
		bind.findViewById(R.id.attestation_btn).performClick();
		// The success toast is read without waiting, so binding takes effect as soon as the button
		// is clicked.
		assertEquals(bind.getString(R.string.email_success), ShadowToast.getTextOfLatestToast());
		assertTrue(bind.isFinishing());

		Activity bound = fromUserInfo(R.id.row_email);
		assertEquals(AttestationEmailSueecssActivity.class, bound.getClass());
		assertEquals("old@example.com", ((TextView) bound.findViewById(R.id.email)).getText().toString());
		bound.findViewById(R.id.change_email).performClick();
		Activity change = start(nextStarted());
		assertEquals(ChangeEmailActivity.class, change.getClass());
		// The current email typed must match the stored one, and the new email must be typed the
		// same way twice.
		type(change, R.id.now_email, "old@example.com");
		type(change, R.id.new_email, "new@example.com");
		type(change, R.id.comfirm_new_email, "new@example.com");
		change.findViewById(R.id.attestation_btn).performClick();
		assertEquals(change.getString(R.string.email_mofify_success), ShadowToast.getTextOfLatestToast());
		assertEquals("new@example.com", new User(app).getUserEmail());
	}

	/**
	 * Runs without signUp: every check here is local, and emails are put straight into User.
	 */
	@Test
	public void emailChecks() throws Exception {
		Activity bind = start(new Intent(app, AttestationEmailActivity.class));
		type(bind, R.id.email_et, "not-an-email");
		bind.findViewById(R.id.attestation_btn).performClick();
		assertEquals(bind.getString(R.string.email_not_valid), ShadowToast.getTextOfLatestToast());

		new User(app).setUserEmail("old@example.com");
		Activity change = start(new Intent(app, ChangeEmailActivity.class));
		// The typed current email differs from the stored one, so the change is refused and the
		// stored email stays as it was.
		type(change, R.id.now_email, "other@example.com");
		type(change, R.id.new_email, "new@example.com");
		type(change, R.id.comfirm_new_email, "new@example.com");
		change.findViewById(R.id.attestation_btn).performClick();
		assertEquals(change.getString(R.string.email_different), ShadowToast.getTextOfLatestToast());
		assertEquals("old@example.com", new User(app).getUserEmail());

		// An empty stored email makes the bound-email screen show its not-bound text in tv_email
		// instead of an address.
		new User(app).setUserEmail("");
		Activity unbound = start(new Intent(app, AttestationEmailSueecssActivity.class));
		assertEquals("您未绑定邮箱！", ((TextView) unbound.findViewById(R.id.tv_email)).getText().toString());
	}

	/**
	 * The mobile row opens BindMobilNumActivity; only the code request is covered, a five-digit
	 * number being refused locally before a valid one reaches the backend.
	 */
	@Test
	public void j23_changeMobileAsksForAnSmsCode() throws Exception {
		signUp(newMobile(), "abc123");
		Activity host = fromUserInfo(R.id.row_mobile);
		assertEquals(BindMobilNumActivity.class, host.getClass());
		TextView getCode = (TextView) host.findViewById(R.id.get_sms_code);
		type(host, R.id.mobil_num, "12345");
		getCode.performClick();
		assertEquals(host.getString(R.string.phone_wrong), ShadowToast.getTextOfLatestToast());

		String newMobile = newMobile();
		type(host, R.id.mobil_num, newMobile);
		getCode.performClick();
		// The backend records the code it sends to each mobile, and server.smsCode reads it back;
		// after that the button counts down and ignores taps.
		waitFor(() -> server.smsCode(newMobile) != null);
		waitFor(() -> getCode.getText().toString().endsWith("秒后重发"));
		assertFalse(getCode.isClickable());
	}

	// ---------------------------------------------------------------- helpers

	private static Activity start(Intent intent) throws Exception {
		// Opens whatever activity the intent names, so the class is loaded from the component's
		// name; setup() runs it through create, start and resume with the intent's extras.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens UserInfo, taps the row and opens the screen it starts. */
	private Activity fromUserInfo(int row) throws Exception {
		// UserInfo is built without an intent; the row's click queues an intent on the application
		// shadow, which nextStarted then takes.
		Activity info = Robolectric.buildActivity(UserInfo.class).setup().get();
		info.findViewById(row).performClick();
		return start(nextStarted());
	}

	private Intent nextStarted() throws Exception {
		// peek waits without consuming; get then removes the intent, so the following call sees
		// the next one queued.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Saves three questions and their answers straight through the backend, so tests that only
	 * answer questions skip the picking; the answers match those the passing tests type.
	 */
	private static void setQuestions(String regId) throws Exception {
		post("/app/saveSafeQuestion", "userId", regId, "secretQuestion1", "1", "secretQuestion2", "2",
				"secretQuestion3", "4", "answer1", "王芳", "answer2", "实验小学", "answer3", "北京");
	}

	/**
	 * Fills the three answer fields in slot order and confirms; the caller checks the outcome.
	 */
	private static void answer(Activity que, String a1, String a2, String a3) {
		type(que, R.id.answer_one, a1);
		type(que, R.id.answer_second, a2);
		type(que, R.id.answer_third, a3);
		que.findViewById(R.id.confirm_btn).performClick();
	}

	/**
	 * Opens the picker sheet for one slot and taps the entry whose text is exactly the question.
	 */
	private static void pick(Activity a, int field, String question) {
		a.findViewById(field).performClick();
		find(sheet(), question).performClick();
	}

	/**
	 * The picker is the most recent dialog, and its decor view is the root that find searches.
	 */
	private static View sheet() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals text: for a sheet holding
	 * entries A and B, find(sheet, B) walks the root's children in order and returns the B view.
	 * It returns null when no view matches, which j18 asserts for a question already used.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
