/*
 * Opens screens directly by intent, with the extras they read, and checks what each shows and
 * starts. Covered are the loan menu logged out and logged in, a placeholder page, the product and
 * loan lists, and the bank card screen. Also covered are the payment web page with its account
 * refresh and the connectivity receiver. assertStarts reads started intents from the application
 * shadow one at a time, and User fields are seeded directly wherever a screen reads them.
 */
package com.evtetra.studentloans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.ui.homepage.HomeActivity;
import com.evtetra.studentloans.ui.homepage.IwantLoan;
import com.evtetra.studentloans.ui.homepage.MembeRapply;
import com.evtetra.studentloans.ui.homepage.MyManagement;
import com.evtetra.studentloans.ui.homepage.NoMemberChannel;
import com.evtetra.studentloans.ui.homepage.WaitOpenActivity;
import com.evtetra.studentloans.ui.login.LoginActivity;
import com.evtetra.studentloans.ui.more.Introduce;
import com.evtetra.studentloans.ui.myaccount.BankCardActivity;
import com.evtetra.studentloans.ui.myaccount.LoanApplication;
import com.evtetra.studentloans.ui.myaccount.YeepayWebViewActivity;

/**
 * The screens nothing in the app starts, opened by intent with the extras they read; the network receiver.
 * Robolectric's own ZoomButtonsController shadow skips the constructor, so getZoomControls() answers null
 * (YeepayWebViewActivity hides those controls): the shadow below lets the framework's constructor run.
 */
@Config(shadows = UnstartedScreensTest.RealZoomButtonsController.class)
public class UnstartedScreensTest extends AppTestBase {
	@Implements(ZoomButtonsController.class)
	public static class RealZoomButtonsController {
	}

	/**
	 * The application whose shadow collects started intents and whose User state the tests seed.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void screensOpenedByIntentDoWhatTheirCodeSays() throws Exception {
		// IwantLoan, logged out: the quick channel, the introduction, the hotline; the member loan asks for a login
		Activity menu = Robolectric.buildActivity(IwantLoan.class).setup().get();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.QuickChannel).getVisibility());
		// assertStarts consumes each queued intent, so the next check sees only what its own click
		// started.
		assertStarts(NoMemberChannel.class, menu, R.id.QuickChannel);
		assertStarts(Introduce.class, menu, R.id.introduce);
		// The hotline control opens a dialog instead of starting a screen.
		menu.findViewById(R.id.iv_right_menu1).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Logged out, the member loan sends the user to login with a toast and closes the menu.
		assertStarts(LoginActivity.class, menu, R.id.memberapply);
		assertEquals("请先进行登录", ShadowToast.getTextOfLatestToast());
		assertTrue(menu.isFinishing());
		// logged in: no quick channel; the member loan needs the real name first
		signUp(newMobile(), "abc123");
		// A fresh menu is built so that it reflects the logged-in state.
		menu = Robolectric.buildActivity(IwantLoan.class).setup().get();
		assertEquals(View.GONE, menu.findViewById(R.id.QuickChannel).getVisibility());
		menu.findViewById(R.id.memberapply).performClick();
		// Without a credential number the member loan is refused with a toast; once one is stored
		// in User, the same click opens MembeRapply.
		assertEquals("请先完善账户信息！！", ShadowToast.getTextOfLatestToast());
		new User(app).setCredentialNum("11010519491231002X");
		assertStarts(MembeRapply.class, menu, R.id.memberapply);

		// WaitOpenActivity shows the title extra in its header and closes on confirm.
		Activity wait = Robolectric.buildActivity(WaitOpenActivity.class,
				new Intent(app, WaitOpenActivity.class).putExtra("title", "我要理财")).setup().get();
		assertEquals("我要理财", text(wait.findViewById(R.id.tv_headtitle)));
		wait.findViewById(R.id.bt_confirm).performClick();
		assertTrue(wait.isFinishing());

		Activity money = Robolectric.buildActivity(MyManagement.class).setup().get();
		// Each list screen is checked on its first row and on its back control, which starts Home.
		View row = firstRow(money, R.id.mymoney_list);
		assertEquals("周周乐", text(row.findViewById(R.id.product)));
		assertEquals("50.5%", text(row.findViewById(R.id.percent)));
		assertStarts(HomeActivity.class, money, R.id.mymoney_back);

		Activity loans = Robolectric.buildActivity(LoanApplication.class).setup().get();
		row = firstRow(loans, R.id.loan_list);
		assertEquals("金领版3.0", text(row.findViewById(R.id.textView1)));
		assertEquals("已通过", text(row.findViewById(R.id.textView4)));
		assertStarts(HomeActivity.class, loans, R.id.lian_back);

		// The bank name and card number are read from User; the icon is chosen from the bank name,
		// here the mipmap expected for this bank.
		new User(app).setBankName("中国工商银行");
		new User(app).setBankCard("6222020200112233445");
		Activity card = Robolectric.buildActivity(BankCardActivity.class).setup().get();
		assertEquals("中国工商银行", text(card.findViewById(R.id.bank_name)));
		assertEquals("6222020200112233445", text(card.findViewById(R.id.card_num)));
		ImageView icon = (ImageView) card.findViewById(R.id.bank_icon);
		// The drawable's shadow records which resource it was made from, so the icon is checked by
		// id.
		assertEquals(R.mipmap.gongshangbank, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void yeepayPageRefreshesTheAccountWhenItReturns() throws Exception {
		String regId = signUp(newMobile(), "abc123");
		// The name and ID number are saved on the backend first, so the refresh the page runs on
		// leaving has something to copy into User.
		post("/app/savePersonal", "userId", regId, "realityName", "张三", "idNumber", "11010519491231002X");
		Intent intent = new Intent(app, YeepayWebViewActivity.class).putExtra("url", "http://203.0.113.77:80/yeepayToRegister")
				.putExtra("data", ("reg_id=" + regId).getBytes("UTF-8")).putExtra("title", R.string.bank_card);
		Activity page = Robolectric.buildActivity(YeepayWebViewActivity.class, intent).setup().get();
		assertEquals(page.getString(R.string.bank_card), text(page.findViewById(R.id.tv_headtitle)));
		WebView web = (WebView) page.findViewById(R.id.webview);
		// Loading the toCommon URL is intercepted: the client returns true, and the page refreshes
		// the account and finishes once the reply is in.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://www.lender.example/webwechat/account/toCommon"));
		waitFor(page::isFinishing);
		User user = new User(app);
		assertEquals("张三", user.getRealName());
		assertEquals("11010519491231002X", user.getCredentialNum());
		// No log line under the TEST tag may carry the ID number.
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("TEST")) {
			assertFalse(log.msg, log.msg.contains("11010519491231002X"));
		}
		// the back key refreshes too, and the page closes only once the answer is in
		Activity back = Robolectric.buildActivity(YeepayWebViewActivity.class, intent).setup().get();
		// The back key also refreshes, so the page is still open right after it and closes only
		// when the reply arrives.
		back.onBackPressed();
		assertFalse(back.isFinishing());
		waitFor(back::isFinishing);

		Activity noRefresh = Robolectric.buildActivity(YeepayWebViewActivity.class,
				new Intent(intent).putExtra("noRefreshData", true)).setup().get();
		// With noRefreshData set, the return control closes the page at once.
		noRefresh.findViewById(R.id.iv_return).performClick();
		assertTrue(noRefresh.isFinishing());
	}

	@Test
	public void networkChangedReceiverToastsWhenTheNetworkIsDown() throws Exception {
		// With Robolectric's default active network the broadcast shows no toast; idling the main
		// looper delivers the broadcast before the check.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as down, and the receiver toasts no_connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Clicks the control and checks the class named by the intent it queued, consuming that
	 * intent.
	 */
	private void assertStarts(Class<? extends Activity> target, Activity from, int control) {
		from.findViewById(control).performClick();
		assertEquals(target.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Builds row 0 straight from the adapter with no view to reuse, so a row is checked without
	 * scrolling the list.
	 */
	private static View firstRow(Activity a, int list) {
		ListView listView = (ListView) a.findViewById(list);
		return listView.getAdapter().getView(0, null, listView);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
