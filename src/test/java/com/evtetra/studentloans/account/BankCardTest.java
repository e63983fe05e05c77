/*
 * Drives the bank-card binding screen the way a user would and checks what it sends and where it
 * leads. Each test opens BindBankActivity with a "code" extra through open, fills the holder and
 * card through type, and chooses province, city and bank through pick, which taps the dialogs the
 * screen shows. The results are read from toasts, the next started intent, the local User flags
 * and the card the server stored. The code and the trade-password flag together choose the next
 * screen.
 */
package com.evtetra.studentloans.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.ui.myaccount.BindBankActivity;
import com.evtetra.studentloans.ui.myaccount.DepositActivity;
import com.evtetra.studentloans.ui.myaccount.SetQueTraderPwActivity;

/** Binding a bank card: the pickers fed by the server, the checks, and where binding leads. */
public class BankCardTest extends AccountTestBase {

	/**
	 * The "code" extra picks where a successful bind goes: 2 with a trade password leads to
	 * DepositActivity, 1 without one leads to SetQueTraderPwActivity. Waiting for
	 * /app/getAccountInformation means the screen's first answer is handled before any test
	 * touches it.
	 */
	private BindBankActivity open(int code) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindBankActivity.class);
		BindBankActivity bind = Robolectric.buildActivity(BindBankActivity.class, intent.putExtra("code", code)).setup().get();
		awaitAnswer("/app/getAccountInformation");
		return bind;
	}

	/** Picks a province (the city sheet follows with its cities), a city and a bank. */
	private void pick(BindBankActivity bind, String province, String city, String bank) throws Exception {
		bind.findViewById(R.id.check_province).performClick();
		// tap returns false when no text under the dialog matches exactly, so a name the server
		// did not list fails here and not later.
		assertTrue(tap(content(ShadowDialog.getLatestDialog()), province));
		// The city sheet opens only once the province's cities have come back, so tapping before
		// this answer would find the province dialog instead.
		awaitAnswer("/app/queryCityCode2NameByProvinceCode");
		assertTrue(tap(content(ShadowDialog.getLatestDialog()), city));
		bind.findViewById(R.id.team_bank).performClick();
		assertTrue(tap(content(ShadowDialog.getLatestDialog()), bank));
	}

	private static void type(BindBankActivity bind, String holder, String card) {
		((EditText) bind.findViewById(R.id.cardholder)).setText(holder);
		((EditText) bind.findViewById(R.id.card_num)).setText(card);
	}

	/** Bound from the withdrawal gate (code 2) with a trade password set → on to the withdrawal. */
	@Test
	public void bindingACardGoesOnToTheWithdrawal() throws Exception {
		String id = signUp(newMobile(), "abc123");
		// Only the local flag is set; no savePayPassword is posted for this user, so the route to
		// DepositActivity rests on that flag.
		new User(RuntimeEnvironment.getApplication()).setPayPw(true);
		BindBankActivity bind = open(2);
		type(bind, "王五", "6225880012345678");
		pick(bind, "广东", "深圳市", "招商银行");
		bind.findViewById(R.id.attestation_btn).performClick();
		// The addBank answer comes back asynchronously, so the started intent is waited for, not
		// peeked.
		Intent next = nextStarted(bind);
		assertEquals(DepositActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("银行卡绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(bind.isFinishing() && new User(bind).getBankBind());
		// The card is read back from the server, so the holder, bank, province and city the
		// pickers chose are checked as sent, all five in one comparison.
		JSONObject card = new JSONObject(post("/app/getBankInfo", "userId", id)).getJSONObject("data");
		assertEquals("6225880012345678 王五 招商银行 广东 深圳市", card.getString("account") + " " + card.getString("accountName")
				+ " " + card.getString("bankName") + " " + card.getString("province") + " " + card.getString("city"));
	}

	/** The city field lists the chosen province's cities (the check is on cityList). */
	@Test
	public void citySheetListsTheChosenProvincesCities() throws Exception {
		signUp(newMobile(), "abc123");
		BindBankActivity bind = open(1);
		pick(bind, "北京", "北京市", "中国银行");
		bind.findViewById(R.id.city).performClick();
		String sheet = texts(content(ShadowDialog.getLatestDialog()));
		assertTrue(sheet, sheet.contains("北京市") && !sheet.contains("广州市"));
		bind.findViewById(R.id.check_province).performClick();
		tap(content(ShadowDialog.getLatestDialog()), "广东");
		awaitAnswer("/app/queryCityCode2NameByProvinceCode");
		sheet = texts(content(ShadowDialog.getLatestDialog()));
		assertTrue(sheet, sheet.contains("广州市") && sheet.contains("深圳市") && !sheet.contains("北京市"));
		assertEquals("", ((TextView) bind.findViewById(R.id.city)).getText().toString());
	}

	/** Each missing field is named before anything is sent; a card number the server refuses is not bound. */
	@Test
	public void missingFieldsAndARefusedCardNumber() throws Exception {
		signUp(newMobile(), "abc123");
		BindBankActivity bind = open(1);
		// Checks run in order: with nothing filled the holder name is named first; with holder and
		// card typed but nothing picked, the province comes next.
		bind.findViewById(R.id.attestation_btn).performClick();
		assertEquals("请输入持卡人姓名", ShadowToast.getTextOfLatestToast());
		type(bind, "赵六", "6225880012345678");
		bind.findViewById(R.id.attestation_btn).performClick();
		assertEquals("请选择开户省份", ShadowToast.getTextOfLatestToast());

		// "12345" passes the phone's checks here and reaches the server. The toast can only be
		// read after the /app/addBank answer is handled.
		type(bind, "赵六", "12345");
		pick(bind, "上海", "上海市", "中国建设银行");
		bind.findViewById(R.id.attestation_btn).performClick();
		awaitAnswer("/app/addBank");
		assertEquals("银行卡绑定失败", ShadowToast.getTextOfLatestToast());
		// A refused card leaves the screen open and the bank flag false.
		assertFalse(bind.isFinishing() || new User(bind).getBankBind());
	}

	/** Bound from the recharge gate (code 1) with no trade password → the security questions, for a recharge. */
	@Test
	public void withoutATradePasswordBindingLeadsToTheSecurityQuestions() throws Exception {
		signUp(newMobile(), "abc123");
		BindBankActivity bind = open(1);
		type(bind, "钱七", "6217000010001234567");
		pick(bind, "北京", "北京市", "中国工商银行");
		bind.findViewById(R.id.attestation_btn).performClick();
		Intent next = nextStarted(bind);
		assertEquals(SetQueTraderPwActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("myRecharge", false));
	}
}
