/*
 * Checks the home tab of HomeActivity: the banners and news the server sends, the web pages they
 * open, and the four shortcut buttons with and without a logged-in user. Without signUp, three
 * shortcuts lead to LoginActivity with a login toast, while the non-member loan opens directly.
 */
package com.evtetra.studentloans;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetra.studentloans.ui.homepage.ApplicationRecord;
import com.evtetra.studentloans.ui.homepage.HomeActivity;
import com.evtetra.studentloans.ui.homepage.InformationWebActicity;
import com.evtetra.studentloans.ui.homepage.MembeRapply;
import com.evtetra.studentloans.ui.homepage.NoMemberChannel;
import com.evtetra.studentloans.ui.login.LoginActivity;
import com.evtetra.studentloans.ui.myaccount.MyAccount;
import com.evtetra.studentloans.view.MyViewPager;

/** The home tab: banners and news from the server, their pages, and the four shortcuts. */
public class HomeTest extends AppTestBase {

	/**
	 * Runs a new HomeActivity through create, start and resume on every call.
	 */
	private static HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@Test
	public void homeTabShowsBannersAndNewsFromTheServerAndOpensTheirPages() throws Exception {
		HomeActivity home = home();
		ListView news = (ListView) home.findViewById(R.id.news_list);
		MyViewPager banner = (MyViewPager) home.findViewById(R.id.banner);
		// The news list and the banner are filled asynchronously, so both are awaited before
		// anything is counted.
		waitFor(() -> news.getAdapter() != null && banner.getChildCount() > 0);
		assertEquals(2, news.getAdapter().getCount());
		// Row 1, the second news item, is built straight from the adapter, so its text can be read
		// without layout.
		View row = news.getAdapter().getView(1, null, news);
		assertEquals("按时还款提醒", ((TextView) row.findViewById(R.id.product)).getText().toString());
		news.performItemClick(row, 1, 1);
		// Tapping that row starts the web screen with the second news page's url.
		assertEquals("http://203.0.113.77:80/news/2.html", started(home, InformationWebActicity.class).getStringExtra("url"));

		// The current banner page is read at run time, so the expected url is derived from it: the
		// page's view is found by its position tag, and page % 2 + 1 picks news 1 or 2, e.g. page
		// 5 gives 5 % 2 + 1 = 2.
		int page = banner.getCurrentItem();
		banner.findViewWithTag(page).performClick();
		Intent pageIntent = started(home, InformationWebActicity.class);
		assertEquals("http://203.0.113.77:80/news/" + (page % 2 + 1) + ".html", pageIntent.getStringExtra("url"));
		InformationWebActicity web = Robolectric.buildActivity(InformationWebActicity.class, pageIntent).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webview);
		// The web screen loads exactly the url it was started with.
		assertEquals(pageIntent.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void shortcutsAskForLoginFirstExceptTheNonMemberLoan() throws Exception {
		HomeActivity home = home();
		click(home, R.id.myloanmoney);
		started(home, LoginActivity.class);
		// The login toast is checked once, after the first shortcut.
		assertEquals("请先进行登录", ShadowToast.getTextOfLatestToast());
		click(home, R.id.myshenqingjilu);
		started(home, LoginActivity.class);
		click(home, R.id.myzijinjilu);
		started(home, LoginActivity.class);
		click(home, R.id.woyaolicai);
		// The non-member loan needs no login, so it opens NoMemberChannel directly.
		started(home, NoMemberChannel.class);
	}

	@Test
	public void shortcutsOpenTheirScreensWhenLoggedIn() throws Exception {
		signUp(newMobile(), "abc123");
		HomeActivity home = home();
		click(home, R.id.myloanmoney);
		started(home, MembeRapply.class);
		click(home, R.id.myshenqingjilu);
		started(home, ApplicationRecord.class);
		click(home, R.id.myzijinjilu);
		started(home, MyAccount.class);
	}
}
