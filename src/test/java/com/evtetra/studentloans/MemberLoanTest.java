/*
 * Tests the member loan form MembeRapply, the application and borrowing record lists, and the
 * backend rules under them. Helpers set up state straight on the backend: uploadPicture posts a
 * multipart image, member() saves personal, school, contact and image data for a fresh user, and
 * withApplication files an 800 loan for that user. Two tests make the product data fail: one
 * routes only /app/getLoanData through a proxy to a closed port, the other empties the server's
 * repaymentTypes. Both restore the original in finally.
 */
package com.evtetra.studentloans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.ui.homepage.ApplicationRecord;
import com.evtetra.studentloans.ui.homepage.HomeActivity;
import com.evtetra.studentloans.ui.homepage.MembeRapply;
import com.evtetra.studentloans.ui.homepage.MemberSubmitSuccessActivity;
import com.evtetra.studentloans.ui.myaccount.BorrowingRecordActivity;
import com.evtetra.studentloans.ui.myaccount.MemberStructure;

/** Member loan, application records, borrowing records, and the rules they rest on. */
public class MemberLoanTest extends AppTestBase {

	/** Uploads a picture as MemberStructure does (xUtils multipart, field imgFile) and returns its server path. */
	private static String uploadPicture() throws Exception {
		// The multipart body is written by hand, with a fixed boundary that must match the one
		// named in the Content-Type header.
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:80/app/uploadImage").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
		try (OutputStream out = c.getOutputStream()) {
			// The part header names the field imgFile, a file name and the image type, and ends
			// with the blank line that must come before the bytes.
			out.write(("--b0undary\r\nContent-Disposition: form-data; name=\"imgFile\"; filename=\"card.png\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(Files.readAllBytes(Paths.get("stubs/backend/img/news1.png")));
			// The boundary followed by "--" closes the body; without it the body is not a complete
			// multipart message.
			out.write("\r\n--b0undary--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The server answers with data.filename, the path that member() later puts into imageData.
		return new JSONObject(answer).getJSONObject("data").getString("filename");
	}

	/** A logged-in user whose member data is saved, posted to the backend as MemberStructure posts it. */
	private static String member() throws Exception {
		String regId = signUp(newMobile(), "abc123");
		// The same real name is saved on the backend and in the local User, and the application
		// record row later shows it.
		post("/app/savePersonal", "userId", regId, "realityName", "张三", "idNumber", "110101199003071234");
		new User(RuntimeEnvironment.getApplication()).setRealName("张三");
		// Each section is an array holding one object; each image entry packs two uploaded paths
		// into fileName as "1:<path>,2:<path>", so four uploads are made.
		String json = new JSONObject().put("userId", regId)
				.put("xlsStudentCardData", new JSONArray().put(new JSONObject().put("id", -4).put("schoolName", "北京大学").put("classInfo", "计科1班")))
				.put("xlsLinkmanData", new JSONArray().put(new JSONObject().put("id", -3).put("relation", "父亲").put("realname", "张父").put("mobile", "13800000000")))
				.put("imageData", new JSONArray()
						.put(new JSONObject().put("id", -1).put("fileName", "1:" + uploadPicture() + ",2:" + uploadPicture()))
						.put(new JSONObject().put("id", -2).put("fileName", "1:" + uploadPicture() + ",2:" + uploadPicture())))
				.toString();
		// Code "1" means the member data was saved; every test built on member() relies on it.
		assertEquals("1", new JSONObject(post("/app/saveUploadData", "json", json, "flag", "0")).getString("code"));
		return regId;
	}

	/** A member loan application of 800, sent as MembeRapply sends it. */
	private static String withApplication(String regId) throws Exception {
		// The amount of 800 is what the record lists later show as "800.00".
		String answer = post("/app/saveOrUpdataLoanApplication", "userId", regId, "amount", "800", "repaymentId", "1",
				"apr", "12.0", "salesmanMoblie", "", "sms", "1", "title", "学费", "userName", "chsi", "password", "secret");
		assertEquals("1", new JSONObject(answer).getString("code"));
		return regId;
	}

	private static MembeRapply loanForm() throws Exception {
		MembeRapply apply = Robolectric.buildActivity(MembeRapply.class).setup().get();
		EditText money = (EditText) apply.findViewById(R.id.loan_money);
		// The hint with the amount limits appears only once the product data has arrived, so
		// waiting for it means the form is ready.
		waitFor(() -> "借款金额范围500.0-3000.0元".equals(String.valueOf(money.getHint())));
		return apply;
	}

	@Test
	public void memberLoanWithinTheLimitsIsSubmittedAndRecorded() throws Exception {
		String regId = member();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.id.myloanmoney);
		MembeRapply apply = Robolectric.buildActivity(MembeRapply.class, started(home, MembeRapply.class)).setup().get();
		EditText money = (EditText) apply.findViewById(R.id.loan_money);
		// The school name comes from the member data saved in member(), so it is awaited together
		// with the limits.
		waitFor(() -> "借款金额范围500.0-3000.0元".equals(String.valueOf(money.getHint())) && "北京大学".equals(text(apply, R.id.school_name)));
		assertEquals("学费", text(apply, R.id.loan_reason));
		type(apply, R.id.CHSI_account, "chsi");
		type(apply, R.id.CHSI_pw, "secret");
		money.setText("1000");
		// 1010.0 is 1000 plus 10, so the month's interest shown here is 1% of the amount.
		assertEquals("1010.0", text(apply, R.id.interest_rate)); // 到期应还: principal plus one month's interest
		click(apply, R.id.bt_confirm);
		waitFor(apply::isFinishing);
		started(apply, MemberSubmitSuccessActivity.class);
		JSONObject record = new JSONObject(post("/app/getLoanrecord", "userId", regId)).getJSONObject("data")
				.getJSONArray("Loanrecord").getJSONObject(0);
		// The backend keeps the amount with two decimals.
		assertEquals("1000.00", record.getString("amount"));
		assertEquals("学费", record.getString("title"));
		assertEquals("申请中", record.getString("STATUS"));
		// After approval the owed sum must match the 1010 the form showed.
		server.approveLoans(regId); // granted, the loan is owed as the form said
		assertEquals("1010.00", new JSONObject(post("/app/getRepaymentrecords", "userId", regId)).getJSONObject("data")
				.getString("capital_interest_sum"));
	}

	@Test
	public void memberLoanFormRefusesMissingCredentialsAndAmountsOutsideTheLimitsOrNotInHundreds() throws Exception {
		String regId = member();
		MembeRapply apply = loanForm();
		// No credentials are given yet, so the credentials check fires before the amount is looked
		// at.
		type(apply, R.id.loan_money, "1000");
		click(apply, R.id.bt_confirm);
		assertEquals("请填写业务员手机号及验证码，或学信网账号及密码", ShadowToast.getTextOfLatestToast());
		type(apply, R.id.CHSI_account, "chsi");
		type(apply, R.id.CHSI_pw, "secret");
		// 3100 lies above the 3000 upper limit.
		type(apply, R.id.loan_money, "3100");
		click(apply, R.id.bt_confirm);
		assertEquals("借款金额范围500.0-3000.0元", ShadowToast.getTextOfLatestToast());
		// 1050 lies within the limits but is not a multiple of 100.
		type(apply, R.id.loan_money, "1050");
		click(apply, R.id.bt_confirm);
		assertEquals("借款金额须为100的整数倍", ShadowToast.getTextOfLatestToast());
		// After the last refusal the amount field shows 500.0, the lower limit.
		assertEquals("500.0", text(apply, R.id.loan_money));
		// Running any posted main-looper tasks first means that a late finish or a late screen
		// start would show in the next check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!apply.isFinishing() && shadowOf(apply).getNextStartedActivity() == null);
		// None of the refused attempts reached the backend.
		assertEquals(0, new JSONObject(post("/app/getLoanrecord", "userId", regId)).getJSONObject("data").getJSONArray("Loanrecord").length());
	}

	@Test
	public void productDataThatFailsToLoadHidesTheLoadingView() throws Exception {
		member();
		// A proxy on a closed port makes any request routed through it fail to connect.
		Proxy refused = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort()));
		ProxySelector normal = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() { // a network error for the product request only
			public List<Proxy> select(URI uri) {
				// Only the product request goes through the refused proxy; every other request
				// uses the default selector kept above.
				return uri.getPath().endsWith("/app/getLoanData") ? Collections.singletonList(refused) : normal.select(uri);
			}

			// Left empty, because the failed connection is the point of the test.
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			MembeRapply apply = Robolectric.buildActivity(MembeRapply.class).setup().get();
			waitFor(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.GONE, apply.findViewById(R.id.loading).getVisibility());
		} finally {
			// Restored even when an assertion fails; otherwise later tests would keep the failing
			// selector.
			ProxySelector.setDefault(normal);
		}
	}

	@Test
	public void productWithoutRepaymentTypesIsNotSubmitted() throws Exception {
		member();
		// The server's private data object is reached by reflection and changed in place, so the
		// next product answer reflects it.
		JsonObject data = ReflectionHelpers.getField(server, "data");
		JsonElement types = data.get("repaymentTypes");
		// An empty array leaves the product with no repayment types; the form still loads its
		// limits, but submitting is refused.
		data.add("repaymentTypes", new JsonArray());
		try {
			MembeRapply apply = loanForm();
			type(apply, R.id.CHSI_account, "chsi");
			type(apply, R.id.CHSI_pw, "secret");
			type(apply, R.id.loan_money, "1000");
			click(apply, R.id.bt_confirm);
			assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
		} finally {
			// The original types are put back for the tests that follow.
			data.add("repaymentTypes", types);
		}
	}

	@Test
	public void loanReasonPickerIsTitledForTheReasonAndSetsIt() throws Exception {
		member();
		MembeRapply apply = loanForm();
		click(apply, R.id.loan_reason);
		// The title text is only looked up, not tapped, to see that the picker carries it.
		dialogText("请选择您的借款事由");
		dialogText("生活费").performClick();
		assertEquals("生活费", text(apply, R.id.loan_reason));
	}

	@Test
	public void memberLoanSendsUsersWithoutMemberDataToMemberStructureAndRefusesASecondApplication() throws Exception {
		// This user has no member data, so the form finishes and opens MemberStructure with the
		// apply flag set.
		signUp(newMobile(), "abc123");
		MembeRapply apply = Robolectric.buildActivity(MembeRapply.class).setup().get();
		waitFor(apply::isFinishing);
		assertTrue(started(apply, MemberStructure.class).getBooleanExtra("apply", false));

		// member() signs up and logs in a new user, who then has one application on file before
		// the form opens.
		withApplication(member());
		MembeRapply again = Robolectric.buildActivity(MembeRapply.class).setup().get();
		waitFor(again::isFinishing);
		assertEquals("您已提交过申请，请勿重复提交", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void applicationRecordsListTheUsersApplications() throws Exception {
		withApplication(member());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.id.myshenqingjilu);
		ApplicationRecord records = Robolectric.buildActivity(ApplicationRecord.class, started(home, ApplicationRecord.class)).setup().get();
		ListView list = (ListView) records.findViewById(R.id.record_list);
		// The adapter is set only when the records arrive.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("张三", ((TextView) row.findViewById(R.id.record_name)).getText().toString());
		assertEquals("零用贷（助学版）", ((TextView) row.findViewById(R.id.record_version)).getText().toString());
		// The amount is shown with two decimals and its unit.
		assertEquals("800.00元", ((TextView) row.findViewById(R.id.record_money)).getText().toString());
		assertEquals("申请中", ((TextView) row.findViewById(R.id.record_state)).getText().toString());
	}

	@Test
	public void borrowingRecordsListTheUsersApplications() throws Exception {
		withApplication(member());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The tap switches to the My Account tab; idling the main looper lets its views exist
		// before loan_record is tapped.
		click(home, R.id.my_account);
		shadowOf(Looper.getMainLooper()).idle();
		click(home, R.id.loan_record);
		Intent intent = started(home, BorrowingRecordActivity.class);
		BorrowingRecordActivity records = Robolectric.buildActivity(BorrowingRecordActivity.class, intent).setup().get();
		ListView list = (ListView) records.findViewById(R.id.record_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The application was filed just now, so its date is today's in the same format.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ((TextView) row.findViewById(R.id.apply_date)).getText().toString());
		assertEquals("800.00", ((TextView) row.findViewById(R.id.borrowing_money)).getText().toString());
		TextView state = (TextView) row.findViewById(R.id.borrowing_states);
		assertEquals("申请中", state.getText().toString());
		// An application in progress is shown in pink.
		assertEquals(records.getResources().getColor(R.color.pink), state.getCurrentTextColor());
	}

	@Test
	public void recordsWithoutApplicationsShowTheEmptyView() throws Exception {
		// A fresh user has no applications, so both screens must fall back to their empty views.
		signUp(newMobile(), "abc123");
		ApplicationRecord applications = Robolectric.buildActivity(ApplicationRecord.class).setup().get();
		View noApplications = applications.findViewById(R.id.include_no_data);
		waitFor(() -> noApplications.getVisibility() == View.VISIBLE);
		// Each screen hides its list layout when empty and shows its own empty-view id.
		assertEquals(View.GONE, applications.findViewById(R.id.layout_record).getVisibility());
		BorrowingRecordActivity borrowings = Robolectric.buildActivity(BorrowingRecordActivity.class).setup().get();
		View noBorrowings = borrowings.findViewById(R.id.no_data_ll);
		waitFor(() -> noBorrowings.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, borrowings.findViewById(R.id.layout_record).getVisibility());
	}
}
