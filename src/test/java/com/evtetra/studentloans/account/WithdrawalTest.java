package com.evtetra.studentloans.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Cache;
import com.evtetra.studentloans.R;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.tool.RequestManager;
import com.evtetra.studentloans.ui.homepage.HomeActivity;
import com.evtetra.studentloans.ui.homepage.MemberSubmitSuccessActivity;
import com.evtetra.studentloans.ui.myaccount.DepositActivity;
import com.evtetra.studentloans.ui.myaccount.MyRecharge;
import com.evtetra.studentloans.ui.myaccount.SetQueTraderPwActivity;
import com.evtetra.studentloans.view.MyProgressDialog;

/** Withdrawal: the amount against the balance, the trade password, and the server's answers. */
public class WithdrawalTest extends AccountTestBase {

	private void withdraw(DepositActivity deposit, String amount, String password) {
		((EditText) deposit.findViewById(R.id.withdrawal_amount)).setText(amount);
		((EditText) deposit.findViewById(R.id.traders_pw)).setText(password);
		deposit.findViewById(R.id.withdraw_deposit).performClick();
	}

	/** The screen as the account tab opens it, with the available balance the tab stored. */
	private DepositActivity openWithBalance(float available) throws Exception {
		new User(RuntimeEnvironment.getApplication()).setAvailableBalance(available);
		DepositActivity deposit = Robolectric.setupActivity(DepositActivity.class);
		awaitAnswer("/app/getBankInfo");
		return deposit;
	}

	/** The progress dialog is down once the answer is in. */
	private static void assertProgressDismissed() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof MyProgressDialog && dialog.isShowing());
		}
	}

	/** From the account tab; the right trade password → the success screen, the amount taken from the balance. */
	@Test
	public void withdrawalWithTheRightPasswordIsSubmitted() throws Exception {
		String id = customer("300");
		HomeActivity home = accountTab();
		home.findViewById(R.id.withdraw_deposit).performClick();
		DepositActivity deposit = Robolectric.buildActivity(DepositActivity.class, nextStarted(home)).setup().get();
		awaitAnswer("/app/getBankInfo");
		assertEquals("中国工商银行", ((TextView) deposit.findViewById(R.id.bank_name)).getText().toString());
		assertEquals("300.0 元", ((TextView) deposit.findViewById(R.id.use_balance)).getText().toString());
		withdraw(deposit, "120", TRADE_PW);
		Intent next = nextStarted(deposit);
		assertEquals(MemberSubmitSuccessActivity.class.getName(), next.getComponent().getClassName());
		MemberSubmitSuccessActivity success = Robolectric.buildActivity(MemberSubmitSuccessActivity.class, next).setup().get();
		assertTrue(((TextView) success.findViewById(R.id.txt_tishi)).getText().toString().contains("提现申请"));
		assertEquals(180, balance(id), 0);
	}

	/** Checked on the phone: no amount (or a lone decimal point), more than the balance (→ the offer to recharge), a malformed password. */
	@Test
	public void amountAndPasswordAreCheckedBeforeSending() throws Exception {
		customer("50");
		DepositActivity deposit = openWithBalance(50);
		withdraw(deposit, "", TRADE_PW);
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		withdraw(deposit, "80", "12ab");
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(texts(content(offer)).contains("您的可用余额不足,是否充值？"));
		offer.findViewById(R.id.YES).performClick();
		assertEquals(MyRecharge.class.getName(), nextStarted(deposit).getComponent().getClassName());
		withdraw(deposit, "30", "12ab");
		assertEquals("交易密码格式不正确", ShadowToast.getTextOfLatestToast());
		withdraw(deposit, ".", TRADE_PW);
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
	}

	/** With the network gone the progress dialog closes: on the key request, and on the withdrawal itself. */
	@Test
	public void aNetworkFailureClosesTheProgressDialog() throws Exception {
		customer("50");
		DepositActivity deposit = openWithBalance(50);
		Cache.Entry key = new Cache.Entry(); // the key as fetched just before the network went
		key.data = post("/app/getAppKey").getBytes("UTF-8");
		key.ttl = key.softTtl = Long.MAX_VALUE;
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		try {
			withdraw(deposit, "30", TRADE_PW);
			awaitAnswer("/app/getAppKey");
			assertEquals(deposit.getString(R.string.get_key_fail), ShadowToast.getTextOfLatestToast());
			assertProgressDismissed();
			RequestManager.getRequestQueue().getCache().put("0:http://203.0.113.10:80/app/getAppKey", key); // a GET's cache key
			withdraw(deposit, "30", TRADE_PW);
			awaitAnswer("/app/submitWithdrawal");
			assertEquals(deposit.getString(R.string.get_info_fail), ShadowToast.getTextOfLatestToast());
			assertProgressDismissed();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** A wrong password → the server's message; no trade password set (-666) → the security questions for a withdrawal. */
	@Test
	public void serverRefusalsAreShownAndTheProgressDialogCloses() throws Exception {
		String id = customer("50");
		DepositActivity deposit = openWithBalance(50);
		withdraw(deposit, "30", "000000");
		awaitAnswer("/app/submitWithdrawal");
		assertEquals("交易密码错误", ShadowToast.getTextOfLatestToast());
		assertProgressDismissed();
		assertEquals(50, balance(id), 0);

		signUp(newMobile(), "abc123");
		deposit = openWithBalance(50);
		withdraw(deposit, "30", TRADE_PW);
		awaitAnswer("/app/submitWithdrawal");
		assertEquals("请先设置交易密码", ShadowToast.getTextOfLatestToast());
		assertProgressDismissed();
		Intent questions = nextStarted(deposit);
		assertEquals(SetQueTraderPwActivity.class.getName(), questions.getComponent().getClassName());
		assertTrue(questions.getBooleanExtra("deposit", false));
	}
}
