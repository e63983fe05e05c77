/*
 * Builds a borrower on the server and drives the repayment screen against that one bill. photo
 * uploads an image straight to the server as a multipart form and returns the stored path.
 * borrower uses four such paths for the member data, applies for a loan and has it approved,
 * leaving 700 paid in and one bill of 606.00. openBills waits for the bills' answer and the rows,
 * and repay taps a row's control and confirms the dialog with a password. The tests check the
 * amounts shown, the bill moving to the repaid tab, and the balance after success, after refusals
 * and when money is short.
 */
package com.evtetra.studentloans.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.ui.myaccount.MyRecharge;
import com.evtetra.studentloans.ui.myaccount.MyRefund;

/** Repayment: the bills in both tabs, repaying the tapped one, and the server's refusals. */
public class RepaymentTest extends AccountTestBase {

	/** A member-data photo uploaded as MemberStructure uploads it; its server path. */
	private static String photo() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:80/app/uploadImage").openConnection();
		c.setDoOutput(true);
		// The boundary declared here must match the "--XyZ" delimiter lines in the body, or the
		// server finds no part.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"imgFile\"; filename=\"p.jpg\"\r\n\r\n\u00ff\u00d8\r\n--XyZ--\r\n")
					.getBytes("ISO-8859-1"));
		}
		try (InputStream in = c.getInputStream()) {
			// The answer is read as UTF-8 JSON, and data.filename is the server path that member
			// data later refers to.
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data").getString("filename");
		}
	}

	/** A customer with 100 of their own whose loan of 600 the lender granted: 600 paid in, one bill of 606.00 at maturity. */
	private static String borrower() throws Exception {
		String id = customer("100");
		// Two image entries, with ids -1 and -2, each name two photos as "1:path,2:path", so
		// photo() uploads four times.
		post("/app/saveUploadData", "json", new JSONObject().put("userId", id)
				.put("xlsStudentCardData", new JSONArray().put(new JSONObject().put("schoolName", "北京大学").put("classInfo", "一班")))
				.put("xlsLinkmanData", new JSONArray().put(new JSONObject().put("relation", "父亲").put("realname", "张父").put("mobile", "13800000000")))
				.put("imageData", new JSONArray().put(new JSONObject().put("id", -1).put("fileName", "1:" + photo() + ",2:" + photo()))
						.put(new JSONObject().put("id", -2).put("fileName", "1:" + photo() + ",2:" + photo()))).toString());
		post("/app/saveOrUpdataLoanApplication", "userId", id, "amount", "600", "repaymentId", "1", "title", "学费",
				"userName", "xuexin", "password", "secret");
		// After approval the 600 is paid in beside the customer's own 100, so 700 is available
		// before any repayment.
		server.approveLoans(id);
		return id;
	}

	private MyRefund openBills(int rows) throws Exception {
		MyRefund refund = Robolectric.setupActivity(MyRefund.class);
		awaitAnswer("/app/getRepaymentrecords");
		ListView list = (ListView) refund.findViewById(R.id.in_the_payment_list);
		// The list fills only after the answer is bound to it, so the row count is waited for
		// separately.
		waitFor(() -> list.getChildCount() == rows);
		return refund;
	}

	private static View row(MyRefund refund, int listId, int position) {
		// getChildAt counts the rows on screen, so position 0 is the first visible row.
		return ((ListView) refund.findViewById(listId)).getChildAt(position);
	}

	/** Taps the row's repay control and confirms with this trade password; the amount the dialog showed. */
	private static String repay(View row, String password) {
		row.findViewById(R.id.repayment).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.traders_pw)).setText(password);
		dialog.findViewById(R.id.YES).performClick();
		// The dialog's views stay reachable after YES, so the amount it showed is read after
		// confirming.
		return ((TextView) dialog.findViewById(R.id.now_money)).getText().toString();
	}

	private static String date(View row) {
		return ((TextView) row.findViewById(R.id.date)).getText().toString();
	}

	/** One bill open; the header, the row and the repay dialog show what repaying it charges. */
	@Test
	public void repayingTheBillChargesWhatTheDialogShowsAndMovesItToRepaid() throws Exception {
		String id = borrower();
		MyRefund refund = openBills(1);
		View bill = row(refund, R.id.in_the_payment_list, 0);
		assertEquals("606.00", ((TextView) refund.findViewById(R.id.return_amount)).getText().toString());
		assertEquals("606.00", ((TextView) bill.findViewById(R.id.money)).getText().toString());
		assertEquals(View.GONE, refund.findViewById(R.id.paid_debt_list).getVisibility());
		String due = date(bill);
		assertEquals("606.00元", repay(bill, TRADE_PW));
		awaitAnswer("/app/submitRepayment");
		assertEquals("还款成功", ShadowToast.getTextOfLatestToast());
		// After a success the screen asks for the records again; the repaid tab is opened only
		// once that answer is handled.
		awaitAnswer("/app/getRepaymentrecords");
		refund.findViewById(R.id.paid_debt).performClick();
		ListView paid = (ListView) refund.findViewById(R.id.paid_debt_list);
		waitFor(() -> paid.getChildCount() == 1);
		assertEquals(due, ((TextView) paid.getChildAt(0).findViewById(R.id.expire)).getText().toString());
		assertEquals("606.00", ((TextView) paid.getChildAt(0).findViewById(R.id.money)).getText().toString());
		// 700 minus the 606.00 repaid leaves 94.
		assertEquals(94, balance(id), 0);
	}

	/** A malformed password is refused on the phone, a wrong one by the server; too little balance → the recharge offer. */
	@Test
	public void refusalsAndTheRechargeOffer() throws Exception {
		String id = borrower();
		// Withdrawing 500 freezes it, leaving 200 available, less than the 606.00 owed.
		post("/app/submitWithdrawal", "userId", id, "amount", "500", "payPassword", des(TRADE_PW));
		User user = new User(RuntimeEnvironment.getApplication());
		user.setBankBind(true);
		user.setPayPw(true);
		MyRefund refund = openBills(1);
		// "12" is refused on the phone: the toast is read at once, with no request awaited.
		repay(row(refund, R.id.in_the_payment_list, 0), "12");
		assertEquals("请输入正确的交易密码", ShadowToast.getTextOfLatestToast());
		// A well-formed but wrong password reaches the server, and its refusal comes back as the
		// toast.
		repay(row(refund, R.id.in_the_payment_list, 0), "000000");
		awaitAnswer("/app/submitRepayment");
		assertEquals("交易密码错误", ShadowToast.getTextOfLatestToast());
		repay(row(refund, R.id.in_the_payment_list, 0), TRADE_PW);
		awaitAnswer("/app/submitRepayment");
		Dialog offer = ShadowDialog.getLatestDialog();
		// With the right password but too little available, the server's answer brings up the
		// recharge offer. Confirming it starts MyRecharge.
		assertTrue(texts(content(offer)).contains("您的余额不足,是否充值？"));
		offer.findViewById(R.id.YES).performClick();
		assertEquals(MyRecharge.class.getName(), nextStarted(refund).getComponent().getClassName());
		// No refusal charged anything: the balance stays at 700 - 500 = 200.
		assertEquals(200, balance(id), 0);
	}
}
