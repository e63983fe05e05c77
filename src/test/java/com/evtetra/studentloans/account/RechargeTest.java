package com.evtetra.studentloans.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.ui.homepage.HomeActivity;
import com.evtetra.studentloans.ui.myaccount.MyRecharge;
import com.evtetra.studentloans.ui.myaccount.ResultActivity;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;

/** Recharge: the order, the payment plugin's answer, the result screen and the balance. */
public class RechargeTest extends AccountTestBase {

	@After
	public void pluginAnswersUnpaidAgain() {
		// answerPaidForTest is static, so a paid answer would carry into later tests unless reset.
		PayecoPluginLoadingActivity.answerPaidForTest(false);
	}

	/** Types the amount, lets the plugin answer, and returns the result screen's text once the server was told. */
	private String recharge(MyRecharge recharge, String money) throws Exception {
		((EditText) recharge.findViewById(R.id.money)).setText(money);
		recharge.findViewById(R.id.recharge_btn).performClick();
		Intent plugin = nextStarted(recharge);
		assertEquals(PayecoPluginLoadingActivity.class.getName(), plugin.getComponent().getClassName());
		// The app's result receiver listens on this action; the last test broadcasts on it too.
		assertEquals("com.merchant.demo.broadcast", plugin.getStringExtra("Broadcast"));
		// create alone is enough, since the plugin answers as it is created.
		Robolectric.buildActivity(PayecoPluginLoadingActivity.class, plugin).create();
		Intent result = nextStarted(recharge);
		// The result screen is read only after the app has told the server.
		awaitAnswer("/app/isNotifyOk");
		return texts(Robolectric.buildActivity(ResultActivity.class, result).setup().get().findViewById(R.id.ll_result_content));
	}

	/** From the account tab; the stand-in takes no money, so the order shows unpaid and nothing is credited. */
	@Test
	public void rechargeShowsTheUnpaidOrderAndLeavesTheBalance() throws Exception {
		// 20 paid in first, so an unchanged balance is visible.
		String id = customer("20");
		HomeActivity home = accountTab();
		home.findViewById(R.id.recharge).performClick();
		MyRecharge recharge = Robolectric.buildActivity(MyRecharge.class, nextStarted(home)).setup().get();
		String result = recharge(recharge, "50");
		// The amount shows two decimals: "50" shows as "50.00元", "88.5" as "88.50元".
		assertTrue(result, result.contains("未支付") && result.contains("50.00元"));
		assertEquals(20, balance(id), 0);
	}

	/** A paid answer credits the order's amount. */
	@Test
	public void aPaidAnswerCreditsTheBalance() throws Exception {
		// With no prior money, the final balance equals the recharge alone: 88.5.
		String id = customer(null);
		PayecoPluginLoadingActivity.answerPaidForTest(true);
		String result = recharge(Robolectric.setupActivity(MyRecharge.class), "88.5");
		assertTrue(result, result.contains("已支付") && result.contains("88.50元"));
		assertEquals(88.5, balance(id), 0);
	}

	/** No amount, or none above zero (a lone decimal point is none), opens no order. */
	@Test
	public void anEmptyOrZeroAmountIsRefused() throws Exception {
		signUp(newMobile(), "abc123");
		MyRecharge recharge = Robolectric.setupActivity(MyRecharge.class);
		recharge.findViewById(R.id.recharge_btn).performClick();
		assertEquals(recharge.getString(R.string.input_recharge_money), ShadowToast.getTextOfLatestToast());
		((EditText) recharge.findViewById(R.id.money)).setText("0");
		recharge.findViewById(R.id.recharge_btn).performClick();
		assertEquals(recharge.getString(R.string.recharge_limint), ShadowToast.getTextOfLatestToast());
		((EditText) recharge.findViewById(R.id.money)).setText(".");
		recharge.findViewById(R.id.recharge_btn).performClick();
		assertEquals(recharge.getString(R.string.recharge_limint), ShadowToast.getTextOfLatestToast());
		// Neither refusal started an order.
		assertNull(shadowOf(recharge).peekNextStartedActivity());
	}

	/** A payment result broadcast by another app (without the app's permission) is not taken for the plugin's. */
	@Test
	public void anotherAppsPaymentResultIsIgnored() throws Exception {
		signUp(newMobile(), "abc123");
		MyRecharge recharge = Robolectric.setupActivity(MyRecharge.class);
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(recharge.getPackageManager()).installPackage(other);
		// Sent from the other package's context with the same action and a paid-looking answer;
		// the app's receiver requires a permission that package lacks.
		recharge.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("com.merchant.demo.broadcast")
				.addCategory(Intent.CATEGORY_DEFAULT).putExtra("upPay.Rsp", "{\"Status\":\"02\",\"Amount\":\"99.00\"}"));
		// Idling the main looper delivers any broadcast before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(recharge).peekNextStartedActivity());
	}
}
