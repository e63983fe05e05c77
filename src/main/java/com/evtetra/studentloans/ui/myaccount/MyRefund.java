/*
 * Shows a user's repayment summary and two loan lists in a two-page pager with swiping turned off,
 * so only the two tab buttons switch pages. One POST to getRepaymentrecords, sent from onCreate
 * and again through refreshData, fills four summary text views and keeps the capital_interest_sum
 * string for getCapitalSum. It hands the Repaymentrecords list to the first page's fragment and
 * the Repaymenting list to the second. When a list is absent, the request fails or parsing throws,
 * the affected fragment receives null instead. The progress dialog is shown for each request and
 * dismissed by either callback.
 */
package com.evtetra.studentloans.ui.myaccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseFragmentActivity;
import com.evtetra.studentloans.entity.LoanEntity;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.ui.myfragment.InPaymentFragment;
import com.evtetra.studentloans.ui.myfragment.QueryMyRefundFragment;
import com.evtetra.studentloans.utils.ApiParams;
import com.evtetra.studentloans.utils.Log;
import com.evtetra.studentloans.utils.ParseJsonDataUtils;
import com.evtetra.studentloans.view.MyProgressDialog;
import com.evtetra.studentloans.view.NoScrollViewPager;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request.Method;
import com.evtetra.studentloans.volley.Response;
import com.evtetra.studentloans.volley.Response.ErrorListener;
import com.evtetra.studentloans.volley.Response.Listener;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRefund extends BaseFragmentActivity implements View.OnClickListener {

	private Button paidDebtBtn, inPaymentBtn;
	private ImageView backBtn;
	private TextView headTitle;
	private NoScrollViewPager viewpager;
	/**
	 * The order fixes the page positions: index 0 is payFragment and index 1 is refundFragment,
	 * matching the positions used in onClick and onPageSelected.
	 */
	private List<Fragment> fragmetList;
	private InPaymentFragment payFragment;
	private QueryMyRefundFragment refundFragment;
	private boolean isInflate = true;
	private User user;
	private MyProgressDialog dialog;
	/**
	 * Filled by onSuccess from the amont, capital_interest_sum, overdue_fine and overdueAmount
	 * fields, in that order.
	 */
	public TextView borrowAmountTV, returnAmountTV, overdueAmountTV,
			recentAmountTV;
	/**
	 * Stays null until a response containing "data" arrives, and keeps its last value when a later
	 * response lacks it.
	 */
	private String capitalSum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_refund);

		initView();
		viewListener();
		// The user and both fragments are created before requestNetWork, so its getParams and
		// callbacks find them already set.
		user = new User(MyRefund.this);
		payFragment = new InPaymentFragment();
		refundFragment = new QueryMyRefundFragment();
		fragmetList = new ArrayList<Fragment>();
		fragmetList.add(payFragment);
		fragmetList.add(refundFragment);
		MyPagerAdapter mPagerAdapter = new MyPagerAdapter(
				getSupportFragmentManager());
		viewpager.setAdapter(mPagerAdapter);
		// With scrolling off, page changes come only from setCurrentItem in onClick.
		viewpager.setNoScroll(true);
		dialog = new MyProgressDialog(this);

		requestNetWork();

	}

	/**
	 * Re-sends the same request, which replaces the summary values and both lists with the new
	 * response.
	 */
	public void refreshData() {
		requestNetWork();
	}

	private void requestNetWork() {
		dialog.show();
		StringBuilder requestUrl = new StringBuilder("http://203.0.113.1:80")
				.append("/app/getRepaymentrecords");
		StringRequest request = new StringRequest(Method.POST,
				requestUrl.toString(), onSuccess(), onFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams()
						.with("userId", user.getRegId())
						.with("interfaceUser", "example_user")
						.with("interfacePass", "YOUR_INTERFACE_PASS");
			}
		};
		executeRequest(request);
	}

	private void viewListener() {

		paidDebtBtn.setOnClickListener(this);
		inPaymentBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// Keeps the tab highlight in step with the current page, including page changes made
			// by setCurrentItem.
			@Override
			public void onPageSelected(int position) {
				// 还款中
				if (position == 0) {
					paidDebtBtn.setSelected(false);
					inPaymentBtn.setSelected(true);

				}
				// 已还款
				else if (position == 1) {
					paidDebtBtn.setSelected(true);
					inPaymentBtn.setSelected(false);

				}

			}
		});

	}

	/**
	 * Returns the raw capital_interest_sum string, or null before any response that contains data.
	 */
	public String getCapitalSum() {
		return capitalSum;
	}

	private void initView() {

		paidDebtBtn = (Button) findViewById(R.id.paid_debt);
		inPaymentBtn = (Button) findViewById(R.id.in_the_payment);
		// The first tab starts selected because the pager opens on page 0.
		inPaymentBtn.setSelected(true);
		borrowAmountTV = (TextView) findViewById(R.id.borrow_amount);
		returnAmountTV = (TextView) findViewById(R.id.return_amount);
		overdueAmountTV = (TextView) findViewById(R.id.overdue_amount);
		recentAmountTV = (TextView) findViewById(R.id.recent_amount);
		backBtn = (ImageView) findViewById(R.id.iv_return);
		headTitle = (TextView) findViewById(R.id.tv_headtitle);
		viewpager = (NoScrollViewPager) findViewById(R.id.content);

		headTitle.setText(R.string.my_refund);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			this.finish();
			break;
		// 还款中
		case R.id.in_the_payment:
			paidDebtBtn.setSelected(false);
			inPaymentBtn.setSelected(true);
			// Passing false jumps straight to the page without a smooth-scroll animation.
			viewpager.setCurrentItem(0, false);

			break;

		// 已还款
		case R.id.paid_debt:
			paidDebtBtn.setSelected(true);
			inPaymentBtn.setSelected(false);
			viewpager.setCurrentItem(1, false);
			break;

		default:
			break;
		}
	}

	private Listener<String> onSuccess() {

		return new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("获取用户已还款与还款中借款记录：" + response);
				// The dialog is dismissed before parsing, so a malformed body still closes it.
				dialog.dismissProgress();
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("data")) {
						JSONObject data = json.getJSONObject("data");
						// Numeric summary values are shown through float-to-string concatenation,
						// so 1500 displays as "1500.0". capital_interest_sum is shown exactly as
						// the server sent it.
						float amont = ParseJsonDataUtils.parseFloat(data,"amont");
						borrowAmountTV.setText(amont + "");
						capitalSum = ParseJsonDataUtils.parseString(data,
								"capital_interest_sum");
						returnAmountTV.setText(capitalSum);
						float overdue_fine = ParseJsonDataUtils.parseFloat(data,
								"overdue_fine");
						overdueAmountTV.setText(overdue_fine + "");
						float overdueAmount = ParseJsonDataUtils.parseFloat(
								data, "overdueAmount");
						recentAmountTV.setText(overdueAmount + "");

						// Repaymentrecords entries carry repaymentTime and go to payFragment.
						// Repaymenting entries below carry lastRepayTime and auditTime instead and
						// go to refundFragment.
						if (data.has("Repaymentrecords")) {
							JSONArray array = data
									.getJSONArray("Repaymentrecords");
							ArrayList<LoanEntity> list = new ArrayList<LoanEntity>();
							// Each array element becomes one LoanEntity, in server order; an empty
							// array yields an empty list rather than null.
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObj = array.getJSONObject(i);
								LoanEntity entity = new LoanEntity();
								entity.setId(ParseJsonDataUtils.parseInt(
										jsonObj, "id"));
								entity.setAmount(ParseJsonDataUtils
										.parseString(jsonObj, "amount"));
								entity.setTitle(ParseJsonDataUtils
										.parseString(jsonObj, "title"));
								entity.setProduct_name(ParseJsonDataUtils
										.parseString(jsonObj, "product_name"));
								entity.setStatus(ParseJsonDataUtils
										.parseString(jsonObj, "STATUS"));
								entity.setBid_no(ParseJsonDataUtils
										.parseString(jsonObj, "bid_no"));
								entity.setLoanTerm(ParseJsonDataUtils
										.parseString(jsonObj, "loanTerm"));
								entity.setApr(ParseJsonDataUtils.parseFloat(
										jsonObj, "apr"));
								entity.setProduct_id(ParseJsonDataUtils
										.parseInt(jsonObj, "product_id"));
								entity.setRepaymentTime(ParseJsonDataUtils
										.parseString(jsonObj, "repaymentTime"));
								list.add(entity);
							}
							payFragment.setData(list);
						} else {
							payFragment.setData(null);
						}

						if (data.has("Repaymenting")) {
							JSONArray array = data.getJSONArray("Repaymenting");
							ArrayList<LoanEntity> list = new ArrayList<LoanEntity>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObj = array.getJSONObject(i);
								LoanEntity entity = new LoanEntity();
								entity.setId(ParseJsonDataUtils.parseInt(
										jsonObj, "id"));
								entity.setAmount(ParseJsonDataUtils
										.parseString(jsonObj, "amount"));
								entity.setTitle(ParseJsonDataUtils
										.parseString(jsonObj, "title"));
								entity.setProduct_name(ParseJsonDataUtils
										.parseString(jsonObj, "product_name"));
								entity.setStatus(ParseJsonDataUtils
										.parseString(jsonObj, "STATUS"));
								entity.setBid_no(ParseJsonDataUtils
										.parseString(jsonObj, "bid_no"));
								entity.setLoanTerm(ParseJsonDataUtils
										.parseString(jsonObj, "loanTerm"));
								entity.setApr(ParseJsonDataUtils.parseFloat(
										jsonObj, "apr"));
								entity.setProduct_id(ParseJsonDataUtils
										.parseInt(jsonObj, "product_id"));
								entity.setLastRepayTime(ParseJsonDataUtils
										.parseString(jsonObj, "lastRepayTime"));
								entity.setAuditTime(ParseJsonDataUtils
										.parseString(jsonObj, "auditTime"));
								list.add(entity);
							}
							refundFragment.setData(list);
						} else {
							refundFragment.setData(null);
						}
					} else {
						// With no data object, both pages are cleared rather than left showing
						// stale lists.
						refundFragment.setData(null);
						payFragment.setData(null);
					}
				} catch (JSONException e) {
					// A parse error partway through can leave some summary views already updated,
					// while both lists are reset to null.
					e.printStackTrace();
					refundFragment.setData(null);
					payFragment.setData(null);
				}
			}
		};
	}

	private ErrorListener onFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On network failure the summary views keep whatever they last showed; only the
				// lists are cleared.
				Log.d("获取用户已还款与还款中借款记录：" + error);
				refundFragment.setData(null);
				payFragment.setData(null);
				dialog.dismissProgress();
			}
		};
	}

	/**
	 * FragmentStatePagerAdapter may destroy page fragments and call getItem again to re-create
	 * them; getItem hands back the same instances held in fragmetList.
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmetList.get(position);
		}

		@Override
		public int getCount() {
			// Always 2, from the two fragments added in onCreate.
			return fragmetList.size();
		}

	}
}
