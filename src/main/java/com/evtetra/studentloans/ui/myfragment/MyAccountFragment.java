/*
 * Shows the signed-in user's account page: name, avatar and total balance, with entries that open
 * the account, investment, loan, refund, member and profile screens. Values already cached in the
 * User object are shown first. Each onStart then posts getAccountInfo, and its reply rewrites the
 * balance, bank and pay-password flags and profile fields in that same User. Recharge and
 * withdrawal share one path. If a bank card is known, isSetPayPw sends the user on to the action
 * or to setting a pay password. Otherwise the pending action is kept in code, and getBankInfo asks
 * the server before choosing between binding a card and continuing.
 */
package com.evtetra.studentloans.ui.myfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.tool.RequestManager;
import com.evtetra.studentloans.ui.homepage.HomeActivity;
import com.evtetra.studentloans.ui.myaccount.BindBankActivity;
import com.evtetra.studentloans.ui.myaccount.BorrowingRecordActivity;
import com.evtetra.studentloans.ui.myaccount.DepositActivity;
import com.evtetra.studentloans.ui.myaccount.MemberStructure;
import com.evtetra.studentloans.ui.myaccount.MyAccount;
import com.evtetra.studentloans.ui.myaccount.MyInvst;
import com.evtetra.studentloans.ui.myaccount.MyRecharge;
import com.evtetra.studentloans.ui.myaccount.MyRefund;
import com.evtetra.studentloans.ui.myaccount.SetQueTraderPwActivity;
import com.evtetra.studentloans.ui.myaccount.UserInfo;
import com.evtetra.studentloans.utils.ApiParams;
import com.evtetra.studentloans.utils.FormatUtils;
import com.evtetra.studentloans.utils.Log;
import com.evtetra.studentloans.utils.ParseJsonDataUtils;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.view.MyProgressDialog;
import com.evtetra.studentloans.view.SelectableRoundedImageView;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request;
import com.evtetra.studentloans.volley.Response;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.StringRequest;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountFragment extends Fragment implements View.OnClickListener {
	private HomeActivity activity;
	private SelectableRoundedImageView icon;
	private TextView invest, myrefund, rechargeBtn, loanRecord, tradeRecord,
			userName, totalBalance, title,withdrawDeposit;
	private LinearLayout myBalance, memberData, userInfo;
	private User user;
	private ImageView back;
	/**
	 * Pending action while getBankInfo is in flight: 1 for recharge, 2 for withdrawal. It is set
	 * in onClick before the request and read in getBankInfoSuccess, so a second tap before the
	 * reply replaces it.
	 */
	private int code;
	/**
	 * Created lazily on the first bank lookup and reused afterwards; both bank listeners dismiss
	 * it.
	 */
	private MyProgressDialog dialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to HomeActivity, whose executeRequest
		// sends every request made here.
		this.activity = (HomeActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_account_layout, null);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fills the views from what User already holds, so the page shows the last known values
		// until requestNetWork's reply arrives.
		initData();
		viewListener();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after onAttach, so activity is already set when the User is built from it; every
		// later step reads and writes this one User.
		user = new User(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void viewListener() {
		myBalance.setOnClickListener(this);
		memberData.setOnClickListener(this);
		invest.setOnClickListener(this);
		tradeRecord.setOnClickListener(this);
		loanRecord.setOnClickListener(this);
		myrefund.setOnClickListener(this);
		rechargeBtn.setOnClickListener(this);
		userInfo.setOnClickListener(this);
		withdrawDeposit.setOnClickListener(this);
	}

	private void initData() {
		userName.setText(user.getUserName());
		float totalBalances = user.getTotalBalance();
		// This first balance text comes from FormatUtils plus a yuan suffix; onSuccess later
		// replaces it using the R.string.balance template.
		totalBalance.setText(FormatUtils.formatData(totalBalances) + "元");
		String iconUrl = user.getIcon();
		// With no stored icon URL, the default image set in initView stays.
		if (!TextUtils.isEmpty(iconUrl))
			icon.setImageUrl(iconUrl, RequestManager.getImageLoader());
	}

	private void initView(View view) {
		userInfo = (LinearLayout) view.findViewById(R.id.user_info);
		myBalance = (LinearLayout) view.findViewById(R.id.my_account_balance);
		memberData = (LinearLayout) view.findViewById(R.id.member_data);
		rechargeBtn = (TextView) view.findViewById(R.id.recharge);
		invest = (TextView) view.findViewById(R.id.invest);
		tradeRecord = (TextView) view.findViewById(R.id.trade_record);
		loanRecord = (TextView) view.findViewById(R.id.loan_record);
		myrefund = (TextView) view.findViewById(R.id.myrefund);
		title = (TextView) view.findViewById(R.id.tv_headtitle);
		title.setText(R.string.main_buttomtext2);
		back = (ImageView) view.findViewById(R.id.iv_return);

		icon = (SelectableRoundedImageView) view.findViewById(R.id.icon);
		userName = (TextView) view.findViewById(R.id.user_name);
		totalBalance = (TextView) view.findViewById(R.id.total_balance);
		icon.setDefaultImageResId(R.mipmap.renxiang);
		withdrawDeposit = (TextView) view.findViewById(R.id.withdraw_deposit);
		
		// The shared header's back arrow is hidden on this page.
		back.setVisibility(View.GONE);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so coming back from the recharge, withdrawal or binding screens
		// refreshes the balance and flags.
		requestNetWork();
	}

	private void requestNetWork() {
		StringBuffer urlBuffer = new StringBuffer("http://203.0.113.10:80");
		urlBuffer.append("/app/getAccountInfo");
		String requestUrl = urlBuffer.toString();
		StringRequest request = new StringRequest(Request.Method.POST,
				requestUrl, onSuccess(), onFailure()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Both requests send the same three form fields: the user's registration id plus
				// the interface user and password.
				return new ApiParams().with("userId", user.getRegId())
						.with("interfaceUser", "YOUR_INTERFACE_USER")
						.with("interfacePass", "YOUR_INTERFACE_PASS");
			}

		};
		activity.executeRequest(request);
	}

	@Override
	public void onClick(View v) {
		// One empty intent is filled per case; ids not listed here do nothing.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.withdraw_deposit:
			// A cached bank-bound flag skips the server lookup; the flag comes from the last
			// getAccountInfo or getBankInfo reply.
			if (user.getBankBind()) {
				isSetPayPw(intent, 2);
			} else {
				// Remembered for getBankInfoSuccess, which resumes the withdrawal once the card
				// check returns.
				code = 2;
				getBankInfo();
			}

			break;
		case R.id.user_info:
			intent.setClass(activity, UserInfo.class);
			startActivity(intent);
			break;
		case R.id.my_account_balance:
			intent.setClass(activity, MyAccount.class);
			startActivity(intent);
			break;
		case R.id.recharge:
			if (user.getBankBind()) {
				isSetPayPw(intent, 1);
			} else {
				code = 1;
				getBankInfo();
			}
			break;
		case R.id.invest:
			intent.setClass(activity, MyInvst.class);
			startActivity(intent);
			break;
		case R.id.loan_record:
			intent.setClass(activity, BorrowingRecordActivity.class);
			startActivity(intent);

			break;
		case R.id.myrefund:
			intent.setClass(activity, MyRefund.class);
			startActivity(intent);
			break;

		case R.id.member_data:
			intent.setClass(activity, MemberStructure.class);
			startActivity(intent);
			break;
		}
	}

	// code 1 = recharge, 2 = withdrawal; asks for a pay password first if none is set
	private void isSetPayPw(Intent intent, int code) {
		// Without a pay password the user goes to SetQueTraderPwActivity instead, with a boolean
		// extra (myRecharge or deposit) marking which action was intended.
		if (user.getPayPw()) {
			if (code == 1) {
				intent.setClass(activity, MyRecharge.class);
			} else if (code == 2) {
				intent.setClass(activity, DepositActivity.class);
			}
			startActivity(intent);
		} else {
			intent.setClass(activity, SetQueTraderPwActivity.class);
			if (code == 1) {
				intent.putExtra("myRecharge", true);
			} else if (code == 2) {
				intent.putExtra("deposit", true);
			}
			startActivity(intent);
		}
	}

	private void getBankInfo() {
		if (null == dialog) {
			dialog = new MyProgressDialog(activity);
		}
		// Shown before the request is queued and kept up until either listener dismisses it.
		dialog.show();
		StringBuffer urlBuffer = new StringBuffer("http://203.0.113.10:80");
		urlBuffer.append("/app/getBankInfo");
		String url = urlBuffer.toString();
		StringRequest request = new StringRequest(Request.Method.POST, url,
				getBankInfoSuccess(), getBankInfoFailure()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams().with("userId", user.getRegId())
						.with("interfaceUser", "YOUR_INTERFACE_USER")
						.with("interfacePass", "YOUR_INTERFACE_PASS");
			}
		};
		activity.executeRequest(request);
	}

	private Response.Listener<String> getBankInfoSuccess() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d("获取银行卡信息成功：" + response);
				// Dismissed before parsing, so a malformed reply that throws JSONException still
				// clears the dialog.
				dialog.dismissProgress();
				try {
					JSONObject responseJson = new JSONObject(
							response);
					if (responseJson.has("data")) {
						JSONObject dataJSONobject = responseJson
								.getJSONObject("data");
						String account = ParseJsonDataUtils.parseString(
								dataJSONobject, "account");
						// An empty account means no card is bound: the bind screen receives the
						// pending code as an extra, and the cached flag is cleared.
						if (TextUtils.isEmpty(account)) {
							Intent intent = new Intent();
							intent.setClass(activity, BindBankActivity.class);
							intent.putExtra("code", code);
							startActivity(intent);
							user.setBankBind(false);

						} else {
							// With a card on file, the stored code is replayed into isSetPayPw. A
							// reply without data does nothing beyond closing the dialog.
							user.setBankBind(true);
							if (code == 1) {
								isSetPayPw(new Intent(), 1);
							} else if (code == 2) {
								isSetPayPw(new Intent(), 2);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private Response.ErrorListener getBankInfoFailure() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("获取银行卡信息失败：" + error);
				// On failure the user sees a toast, the dialog is closed and the pending code
				// stays set until the next tap.
				ToastUtlis.makeTextShort(activity,
						activity.getString(R.string.get_bankinfo_fail));
				dialog.dismissProgress();
			}
		};
	}

	/* 接口请求 数据返回 */
	private Response.Listener<String> onSuccess() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d("用户资料已返回");
				try {
					JSONObject responseJson = new JSONObject(
							response);
					// This local code is the reply's status and shadows the pending-action field;
					// only a status of 1 lets the profile data be read.
					int code = ParseJsonDataUtils
							.parseInt(responseJson, "code");
					float balance = ParseJsonDataUtils.parseFloat(
							responseJson, "balance");
					float freeze = ParseJsonDataUtils.parseFloat(responseJson,
							"freeze");
					// Adding the decimal string forms sums the printed values rather than the
					// binary floats, e.g. balance 100.1 and freeze 0.2 become "100.1" + "0.2" =
					// 100.3 before the single conversion back to float.
					float total = new BigDecimal(balance + "").add(new BigDecimal(freeze + "")).floatValue();
					totalBalance.setText(String.format(getString(R.string.balance),(total + "")));
					user.setAvailableBalance(balance);
					user.setFreezeBalance(freeze);
					user.setTotalBalance(total);

					int isBank = ParseJsonDataUtils.parseInt(responseJson,
							"isBank");
					int isPayPass = ParseJsonDataUtils.parseInt(responseJson,
							"isPayPass");
					// Any value other than 1 clears the flag; the same rule applies to isPayPass
					// below.
					if (isBank == 1) {
						user.setBankBind(true);
					} else {
						user.setBankBind(false);
					}

					if (isPayPass == 1) {
						user.setPayPw(true);
					} else {
						user.setPayPw(false);
					}

					if (code == 1) {
						if (responseJson.has("data")) {
							JSONObject data = responseJson.getJSONObject("data");
							if (data.has("personalData")) {
								JSONArray personalData = data
										.getJSONArray("personalData");
								// Only the first element is used. An empty array throws
								// JSONException, caught below, after the balances and flags have
								// already been stored.
								JSONObject dataJSONObject = personalData
										.getJSONObject(0);
								String maritalName = ParseJsonDataUtils
										.parseString(dataJSONObject,
												"maritalName");
								String sex = ParseJsonDataUtils.parseString(
										dataJSONObject, "sex");
								String houseName = ParseJsonDataUtils
										.parseString(dataJSONObject, "houseName");
								String cityName = ParseJsonDataUtils.parseString(
										dataJSONObject, "cityName");
								String age = ParseJsonDataUtils.parseString(
										dataJSONObject, "age");
								String carName = ParseJsonDataUtils.parseString(
										dataJSONObject, "carName");
								String provinceName = ParseJsonDataUtils
										.parseString(dataJSONObject,
												"provinceName");
								String realityName = ParseJsonDataUtils
										.parseString(dataJSONObject,
												"realityName");
								String educationName = ParseJsonDataUtils
										.parseString(dataJSONObject,
												"educationName");
								String idNumber = ParseJsonDataUtils
										.parseString(dataJSONObject, "idNumber");
								String mobile = ParseJsonDataUtils.parseString(
										dataJSONObject, "mobile");
								user.setMarital(maritalName);
								user.setGender(sex);
								// An age of -1 is stored as an empty string.
								if ("-1".equals(age)) {
									user.setAge("");
								} else {
									user.setAge(age);
								}
								user.setCredentialNum(idNumber);
								user.setProvince(provinceName);
								user.setCity(cityName);
								user.setEducation(educationName);
								user.setCar(carName);
								user.setHouse(houseName);
								user.setRealName(realityName);
								user.setMobile(mobile);
							}
							if (data.has("account")) {
								JSONArray account = data
										.getJSONArray("account");
								JSONObject accountJson = account
										.getJSONObject(0);
								String name = ParseJsonDataUtils.parseString(
										accountJson, "name");
								user.setUserName(name);
								userName.setText(name);
								String photo = ParseJsonDataUtils.parseString(
										accountJson, "photo");
								if (!TextUtils.isEmpty(photo)) {
									// photo is a path appended to the same host used for the
									// requests, and the full URL is cached in User for initData's
									// next run.
									StringBuffer urlBuffer = new StringBuffer("http://203.0.113.10:80");
									urlBuffer.append(photo);
									String iconUrl = urlBuffer.toString();
									user.setIcon(iconUrl);
									icon.setImageUrl(iconUrl,
											RequestManager.getImageLoader());
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	}

	private Response.ErrorListener onFailure() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Failures are only logged, so the views keep the values set by initData.
				Log.d("用户资料：" + error);
			}
		};
	}
}
