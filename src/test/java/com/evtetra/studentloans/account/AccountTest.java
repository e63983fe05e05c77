package com.evtetra.studentloans.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.content.Intent;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.ui.homepage.HomeActivity;
import com.evtetra.studentloans.ui.myaccount.BindBankActivity;
import com.evtetra.studentloans.ui.myaccount.MyAccount;
import com.evtetra.studentloans.ui.myaccount.SetQueTraderPwActivity;

/** The My Account tab, account funds, and the tab's gate to recharge and withdrawal. */
public class AccountTest extends AccountTestBase {

	/** 69.12 paid in, 56.78 of it asked out: 12.34 available, 56.78 frozen (as floats they sum to 69.119995). */
	private static String userWithFrozenMoney() throws Exception {
		// customer() pays in 69.12, with the security questions, the trade password and a card
		// already set.
		String id = customer("69.12");
		// This withdrawal moves 56.78 from the balance to frozen: 69.12 − 56.78 leaves 12.34
		// available.
		post("/app/submitWithdrawal", "userId", id, "amount", "56.78", "payPassword", des(TRADE_PW));
		return id;
	}

	/** The total shown is balance plus frozen, with no float error. */
	@Test
	public void accountTabShowsTheServersBalanceAndProfile() throws Exception {
		String id = userWithFrozenMoney();
		HomeActivity home = accountTab();
		User user = new User(home);
		// As floats, 12.34f + 56.78f would print 69.119995, so this exact text catches a sum taken
		// in float.
		assertEquals("69.12元", ((TextView) home.findViewById(R.id.total_balance)).getText().toString());
		assertEquals(user.getMobile(), ((TextView) home.findViewById(R.id.user_name)).getText().toString());
		// A delta of 0 means the stored floats must equal the literals exactly.
		assertEquals(12.34f, user.getAvailableBalance(), 0);
		assertEquals(56.78f, user.getFreezeBalance(), 0);
		assertTrue(user.getBankBind() && user.getPayPw());
		assertEquals(id, user.getRegId());
		// Nothing logged under the tag "LOG" may carry the account data the tab received.
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("LOG")) { // the account data stays out of the log
			assertFalse(log.msg, log.msg.contains("personalData"));
		}
	}

	/** Account funds show what the tab stored, the total with no float error. */
	@Test
	public void accountFundsShowTotalAvailableAndFrozen() throws Exception {
		userWithFrozenMoney();
		HomeActivity home = accountTab();
		home.findViewById(R.id.my_account_balance).performClick();
		MyAccount funds = Robolectric.buildActivity(MyAccount.class, nextStarted(home)).setup().get();
		assertEquals("69.12元", ((TextView) funds.findViewById(R.id.total_balance)).getText().toString());
		assertEquals("12.34元", ((TextView) funds.findViewById(R.id.available_balance)).getText().toString());
		assertEquals("56.78元", ((TextView) funds.findViewById(R.id.freeze_balance)).getText().toString());
	}

	/** No card → the bind screen with the caller's code; a card but no trade password → the security questions. */
	@Test
	public void rechargeAndWithdrawalAskForWhatIsMissing() throws Exception {
		// Signed up only, with no card and no trade password, so both gates send the user
		// elsewhere.
		String id = signUp(newMobile(), "abc123");
		HomeActivity home = accountTab();
		home.findViewById(R.id.withdraw_deposit).performClick();
		Intent bind = nextStarted(home);
		assertEquals(BindBankActivity.class.getName(), bind.getComponent().getClassName());
		// Code 2 tells the bind screen it was opened from the withdrawal gate; BankCardTest uses 1
		// for recharge.
		assertEquals(2, bind.getIntExtra("code", 0));

		// The card is added on the server only, and the tab is not reopened.
		post("/app/addBank", "userId", id, "addBankCode", "CCB", "addProviceCode", "11", "addCityCode", "1101",
				"addAccount", "6217000010001234567", "addAccountName", "李四");
		home.findViewById(R.id.recharge).performClick();
		Intent questions = nextStarted(home);
		assertEquals(SetQueTraderPwActivity.class.getName(), questions.getComponent().getClassName());
		assertTrue(questions.getBooleanExtra("myRecharge", false));
		// The stored flag followed the server, which is why the recharge gate got past the card
		// and on to the questions.
		assertTrue(new User(RuntimeEnvironment.getApplication()).getBankBind());
	}
}
