/*
 * Covers signing in, registering, resetting a forgotten password and the gesture-unlock screen,
 * each against the backend. Accounts come from signUp. After each flow the test checks the toast,
 * the activity started next, what User now stores and, through loginCode, which password the
 * backend accepts. Refusals the screen decides are asserted straight away, while those the backend
 * decides are awaited. Tests that must start logged out call clearUserInfo after signUp.
 */
package com.evtetra.studentloans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.ui.homepage.HomeActivity;
import com.evtetra.studentloans.ui.login.ForgetPassWordActivity;
import com.evtetra.studentloans.ui.login.LoginActivity;
import com.evtetra.studentloans.ui.login.RegisterActivity;
import com.evtetra.studentloans.ui.login.UnlockGesturePasswordActivity;
import com.evtetra.studentloans.ui.myaccount.MemberStructure;
import com.evtetra.studentloans.utils.DES;
import com.evtetra.studentloans.view.LockPatternView;

/** Log in, register, forgotten password, gesture screen, and the refusals they rest on. */
public class SignInTest extends AppTestBase {

	/**
	 * A fresh User for each call, so every check reads the state the screens last saved.
	 */
	private static User user() {
		return new User(RuntimeEnvironment.getApplication());
	}

	/**
	 * The intent may be null, as when a test opens the login screen directly.
	 */
	private static LoginActivity login(Intent intent) {
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** The code the backend answers to a login with this password. */
	private static String loginCode(String mobile, String password) throws Exception {
		// Fetches the current app key, DES-encrypts the password with it and posts toLogin; the
		// tests read code 1 as accepted and 0 as refused.
		String pw = DES.encryptDES(password, post("/app/getAppKey"));
		return new JSONObject(post("/app/toLogin", "name", mobile, "password", pw)).getString("code");
	}

	/**
	 * The account tab on Home sends a logged-out user to LoginActivity; a successful login
	 * finishes it, stores regId and mobile, and starts Home.
	 */
	@Test
	public void logInFromTheAccountTabStoresTheUserAndShowsHome() throws Exception {
		String mobile = newMobile();
		String regId = signUp(mobile, "abc123");
		user().clearUserInfo();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.id.my_account);
		LoginActivity login = login(started(home, LoginActivity.class));
		type(login, R.id.et_username, mobile);
		type(login, R.id.et_password, "abc123");
		click(login, R.id.bt_login);
		waitFor(login::isFinishing);
		assertEquals(regId, user().getRegId());
		assertEquals(mobile, user().getMobile());
		started(login, HomeActivity.class);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logInRefusesAWrongPasswordWithTheServersMessageAndAnEmptyFieldWithItsToast() throws Exception {
		String mobile = newMobile();
		signUp(mobile, "abc123");
		user().clearUserInfo();
		LoginActivity login = login(null);
		type(login, R.id.et_username, mobile);
		// An empty password is refused on the screen before any request, so that toast needs no
		// wait; the wrong password below is refused by the backend.
		click(login, R.id.bt_login);
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_password, "abc999");
		click(login, R.id.bt_login);
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A refused login stores no regId.
		assertEquals("", user().getRegId());
	}

	/**
	 * Register is opened for a result from the login screen; once it finishes, that result is
	 * handed back and must close the login screen as well.
	 */
	@Test
	public void registerWithTheSmsCodeOpensMemberDataAndFinishesLogin() throws Exception {
		String mobile = newMobile();
		LoginActivity login = login(null);
		click(login, R.id.tv_register);
		IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();
		type(register, R.id.phone_edit, mobile);
		click(register, R.id.obtain_message);
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The code the backend sent to this mobile, read back from server.smsCode.
		type(register, R.id.message_edit, server.smsCode(mobile));
		type(register, R.id.password_edit, "abc123");
		type(register, R.id.confirm_password_edit, "abc123");
		((CheckBox) register.findViewById(R.id.RegChecbbox)).setChecked(true);
		click(register, R.id.submitBtn);
		waitFor(register::isFinishing);
		// Registering opens MemberStructure with isRegisterComes set, stores the mobile and a
		// regId, and the new account logs in.
		Intent member = started(register, MemberStructure.class);
		assertTrue(member.getBooleanExtra("isRegisterComes", false));
		assertEquals(mobile, user().getMobile());
		assertFalse(user().getRegId().isEmpty());
		assertEquals("1", loginCode(mobile, "abc123"));
		// receiveResult feeds the register screen's result code back into the login screen, which
		// must then finish.
		shadowOf(login).receiveResult(toRegister.intent, shadowOf(register).getResultCode(), null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerRefusesAWrongSmsCodeWithTheServersMessageAndAnUntickedAgreement() throws Exception {
		String mobile = newMobile();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.phone_edit, mobile);
		click(register, R.id.obtain_message);
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// Any code other than the one sent will do: if the sent code is 000000 the test uses
		// 111111, so the two always differ.
		String wrong = server.smsCode(mobile).equals("000000") ? "111111" : "000000";
		type(register, R.id.message_edit, wrong);
		type(register, R.id.password_edit, "abc123");
		type(register, R.id.confirm_password_edit, "abc123");
		click(register, R.id.submitBtn);
		// With the agreement unticked, submit is refused on the screen before the wrong code
		// reaches the backend.
		assertEquals("请阅读并同意注册协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) register.findViewById(R.id.RegChecbbox)).setChecked(true);
		click(register, R.id.submitBtn);
		waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
		assertEquals("", user().getRegId());
	}

	/**
	 * Reset through the login screen's forgot link: once the SMS code is accepted, the new
	 * password logs in and the old one gets code 0.
	 */
	@Test
	public void forgottenPasswordIsResetWithTheSmsCodeAndTheNewOneLogsIn() throws Exception {
		String mobile = newMobile();
		signUp(mobile, "abc123");
		user().clearUserInfo();
		LoginActivity login = login(null);
		click(login, R.id.tv_forgetpassword);
		ForgetPassWordActivity forget = Robolectric
				.buildActivity(ForgetPassWordActivity.class, started(login, ForgetPassWordActivity.class)).setup().get();
		type(forget, R.id.et_phone, mobile);
		click(forget, R.id.bt_getcode);
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		type(forget, R.id.et_code, server.smsCode(mobile));
		type(forget, R.id.new_password, "new456");
		type(forget, R.id.confirm_password, "new456");
		click(forget, R.id.bt_confirm);
		waitFor(forget::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", loginCode(mobile, "new456"));
		assertEquals("0", loginCode(mobile, "abc123"));
	}

	@Test
	public void forgottenPasswordRefusesAWrongSmsCodeWithTheServersMessage() throws Exception {
		String mobile = newMobile();
		signUp(mobile, "abc123");
		ForgetPassWordActivity forget = Robolectric.buildActivity(ForgetPassWordActivity.class).setup().get();
		type(forget, R.id.et_phone, mobile);
		type(forget, R.id.et_code, "12345x");
		type(forget, R.id.new_password, "new456");
		type(forget, R.id.confirm_password, "new456");
		click(forget, R.id.bt_confirm);
		waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(forget.isFinishing());
		assertEquals("1", loginCode(mobile, "abc123"));
	}

	/**
	 * With a logged-in user and a portrait URL stored, the gesture screen shows the pattern grid
	 * and loads the portrait; its forgot link logs out through a dialog and sends the user to
	 * login, whose back key returns to Home.
	 */
	@Test
	public void gestureScreenShowsGridAndPortraitAndForgotLogsOutBackToHome() throws Exception {
		signUp(newMobile(), "abc123");
		user().setIcon("http://203.0.113.10:80/img/banner1.png");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.id.my_account);
		UnlockGesturePasswordActivity gesture = Robolectric.buildActivity(UnlockGesturePasswordActivity.class).setup().get();
		View grid = gesture.findViewById(R.id.gesturepwd_unlock_lockview);
		assertTrue(grid instanceof LockPatternView && grid.isShown());
		ImageView face = (ImageView) gesture.findViewById(R.id.gesturepwd_unlock_face);
		waitFor(() -> { // the stored portrait (banner1.png, 120x48) in place of the square default
			Drawable d = face.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() > ((BitmapDrawable) d).getBitmap().getHeight();
		});
		click(gesture, R.id.gesturepwd_unlock_forget);
		// Confirming the dialog finishes the screen and clears regId and the icon.
		dialogText("重新登录").performClick();
		assertTrue(gesture.isFinishing());
		assertEquals("", user().getRegId());
		assertEquals("", user().getIcon());
		Intent toLogin = started(gesture, LoginActivity.class);
		LoginActivity login = login(toLogin);
		// onKeyDown must consume the back key, close login and start Home, which then shows its
		// home tab selected.
		assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(login.isFinishing());
		started(login, HomeActivity.class);
		waitFor(() -> home.findViewById(R.id.home).isSelected());
		// Logged out again, the account tab once more leads to login.
		click(home, R.id.my_account);
		started(home, LoginActivity.class);
	}
}
