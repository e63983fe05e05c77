/*
 * Runs the withdrawal screen: it shows the available balance cached in User, loads the bound bank
 * card in the background, and checks the amount and trade password on submit. Submitting is a
 * two-step chain: getAppKey fetches a key, and its success callback encrypts tradersPw with that
 * key before it calls requestWithdrawal. The amount and tradersPw fields carry the input from
 * onClick to the request parameters. The progress dialog stays up across both requests and is
 * dismissed where the chain ends. The reply code of the withdrawal then opens the pay-password
 * screen or the success screen, or shows a toast.
 */
package com.evtetra.studentloans.ui.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseActivity;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.ui.homepage.MemberSubmitSuccessActivity;
import com.evtetra.studentloans.utils.ApiParams;
import com.evtetra.studentloans.utils.DES;
import com.evtetra.studentloans.utils.Log;
import com.evtetra.studentloans.utils.ParseJsonDataUtils;
import com.evtetra.studentloans.utils.RegularUtils;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.utils.Utils;
import com.evtetra.studentloans.view.MyProgressDialog;
import com.evtetra.studentloans.view.ReminderDialog;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request;
import com.evtetra.studentloans.volley.Response;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;// 标题
	private ImageView back;// 返回键
	private TextView cardholderTv;// 持卡人
	private ImageView bankIconIv;// 银行图标
	private TextView bankNameTv;// 银行名称
	private TextView bankNumTv;// 银行卡号
	private TextView useBalanceTv;// 可用余额

	private EditText amountEt;// 提现金额
	private EditText tradersPwEt;// 交易密码
	private Button depositBtn;// 提现按钮
	private LinearLayout loadLl;
	/**
	 * Set in onClick and read later by the getParams of requestWithdrawal, when the request is
	 * sent.
	 */
	private String amount;// 提现金额
	/**
	 * Holds the trimmed plain input after onClick and is then overwritten with the encrypted text
	 * in getKeySuccess; each submit reads the EditText again, so a retry never encrypts the
	 * encrypted text a second time.
	 */
	private String tradersPw;// 交易密码
	/**
	 * Read once in initData and never refreshed, so the check in onClick compares against the
	 * balance as it was when the screen was created.
	 */
	private float userBalance;// 用户余额
	private User user;
	/**
	 * Progress dialog for the submit chain, closed through dismissProgress in a failing key
	 * callback or in either withdrawal callback.
	 */
	private MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deposit);
		initView();
		initData();
		viewListener();
		getBankInfo();// 获取银行卡信息
	}

	private void viewListener() {
		back.setOnClickListener(this);
		depositBtn.setOnClickListener(this);
	}

	private void initData() {
		title.setText(R.string.withdraw_deposit);
		user = new User(this);
		userBalance = user.getAvailableBalance();// 获取可用余额
		// The float is concatenated as is, so a balance of 100f shows as "100.0 元".
		useBalanceTv.setText(userBalance+" 元");
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_headtitle);
		back = (ImageView) findViewById(R.id.iv_return);
		cardholderTv = (TextView) findViewById(R.id.cardholder);
		bankIconIv = (ImageView) findViewById(R.id.bank_icon);
		bankNameTv = (TextView) findViewById(R.id.bank_name);
		bankNumTv = (TextView) findViewById(R.id.bank_num);
		useBalanceTv = (TextView) findViewById(R.id.use_balance);
		amountEt = (EditText) findViewById(R.id.withdrawal_amount);
		tradersPwEt = (EditText) findViewById(R.id.traders_pw);
		depositBtn = (Button) findViewById(R.id.withdraw_deposit);
		loadLl = (LinearLayout) findViewById(R.id.loading);
		dialog = new MyProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.iv_return:
			finish();
			break;
		// 提现按钮
		case R.id.withdraw_deposit:
			// Both inputs are trimmed and stored in fields; the checks below run in order, and the
			// first one that fails shows a toast and returns, so no request starts.
			amount = amountEt.getText().toString().trim();
			tradersPw = tradersPwEt.getText().toString().trim();
			if(TextUtils.isEmpty(amount)){
				ToastUtlis.makeTextShort(this, getString(R.string.deposit_money));
				return;
			}
			Float amounts;
			try {
				amounts=Float.valueOf(amount);
			} catch (NumberFormatException e) {// 非数字（如单独的小数点）
				ToastUtlis.makeTextShort(this, getString(R.string.deposit_money));
				return;
			}
			// Example: with a balance of 100.0 and the input "150", 100.0 < 150.0 holds, so the
			// recharge dialog opens and the password checks are skipped.
			if(userBalance<amounts){
				showRechargeDialog();
				return;
			}
			if(TextUtils.isEmpty(tradersPw)){
				ToastUtlis.makeTextShort(this, getString(R.string.input_traders_pw));
				return;
			}
			// The password format is checked before any network call; the key is requested only
			// after every check has passed.
			if(!RegularUtils.isTradersPw(tradersPw)){
				ToastUtlis.makeTextShort(this, getString(R.string.input_right_pw));
				return;
			}
			getAppKey();
			break;
		}
	}

	/**
	 * 获取银行卡信息的网络请求
	 */
	private void getBankInfo() {
		// Both bank-info callbacks hide this view again, also when the reply is not valid JSON.
		loadLl.setVisibility(View.VISIBLE);// 显示正在加载进度条
		
		String url = new StringBuffer("http://203.0.113.10:80").append("/app/getBankInfo").toString();
		executeRequest(new StringRequest(Request.Method.POST, url, getBankInfoSuccess(), getBankInfoFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// getParams runs when the request is sent, so user must already be set by
				// initData.
				return new ApiParams().with("userId", user.getRegId()).with("interfaceUser", "YOUR_INTERFACE_USER")
						.with("interfacePass", "YOUR_INTERFACE_PASS");
			}
		});
	}
	private void showRechargeDialog() {
		// This local ReminderDialog hides the progress-dialog field of the same name inside this
		// method; confirming opens MyRecharge without finishing this screen.
		final ReminderDialog dialog = new ReminderDialog(activity);
		dialog.setTitle(getString(R.string.warm_prompt3));
		dialog.setMessage("您的可用余额不足,是否充值？");
		dialog.setConfirmBtnText(getString(R.string.recharge));
		dialog.setConfirmListener(new ReminderDialog.ConfirmListener() {
			@Override
			public void onClick() {
				Intent intent = new Intent(DepositActivity.this, MyRecharge.class);
				startActivity(intent);
			}
		});
		dialog.show();
	}

	/**
	 * 请求应用密钥的网络请求
	 */
	private void getAppKey() {
		// On the success path of this request the dialog is not dismissed; it stays up while
		// requestWithdrawal takes over.
		dialog.show();
		String url = new StringBuffer("http://203.0.113.10:80").append("/app/getAppKey").toString();
		// Uses the StringRequest constructor that takes no method argument, and sends no
		// parameters.
		executeRequest(new StringRequest(url, getKeySuccess(), getKeyFailure()));
	}

	/**
	 * 提现的网络请求
	 */
	private void requestWithdrawal() {
		dialog.show();
		String url = new StringBuffer("http://203.0.113.10:80").append("/app/submitWithdrawal").toString();
		executeRequest(new StringRequest(Request.Method.POST, url, getWithdrawalSuccess(), getWithdrawalFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// payPassword gets tradersPw after getKeySuccess has replaced it with the
				// encrypted text.
				return new ApiParams().with("userId", user.getRegId()).with("amount", amount)
						.with("payPassword", tradersPw).with("interfaceUser", "YOUR_INTERFACE_USER")
						.with("interfacePass", "YOUR_INTERFACE_PASS");
			}
		});
	}

	/**
	 * 请求应用密钥 成功回调
	 * 
	 * @return
	 */
	private Response.Listener<String> getKeySuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("返回的key");
				// The whole response body is used as the key, and an empty body counts as a
				// failure.
				if (!TextUtils.isEmpty(response)) {
					try {
						tradersPw = DES.encryptDES(tradersPw, response);
						requestWithdrawal();// 请求提现
					} catch (Exception e) {
						dialog.dismissProgress();
						ToastUtlis.makeTextShort(DepositActivity.this, getString(R.string.get_key_fail));
						Log.d("加密出现的异常：" + e.toString());
						e.printStackTrace();
					}
				} else {
					dialog.dismissProgress();
					ToastUtlis.makeTextShort(DepositActivity.this, getString(R.string.get_key_fail));
				}
			}
		};
	}

	/**
	 * 请求应用密钥 失败回调
	 * 
	 * @return
	 */
	private Response.ErrorListener getKeyFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("获取数据失败：" + error);
				dialog.dismissProgress();
				ToastUtlis.makeTextShort(DepositActivity.this, getString(R.string.get_key_fail));
			}
		};
	}

	/**
	 * 提现 成功回调
	 * 
	 * @return
	 */
	private Response.Listener<String> getWithdrawalSuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) throws JSONException {
				Log.d("获取数据成功：" + response);
				// Dismissed before parsing, so every branch below, the JSON error branch included,
				// leaves the progress hidden.
				dialog.dismissProgress();
				try {
					JSONObject responseJson = new JSONObject(response);
					int code = ParseJsonDataUtils.parseInt(responseJson, "code");
					String msg = ParseJsonDataUtils.parseString(responseJson, "msg");
					// Code -666 opens SetQueTraderPwActivity with deposit=true and keeps this
					// screen open; code 1 opens the success screen and finishes this one, so going
					// back does not return here.
					if (code == -666) {
						ToastUtlis.makeTextShort(DepositActivity.this, getString(R.string.set_trad_pw));
						Intent intent = new Intent(DepositActivity.this, SetQueTraderPwActivity.class);
						intent.putExtra("deposit", true);
						startActivity(intent);
					} else if (code == 1) {
						Intent intent = new Intent(DepositActivity.this, MemberSubmitSuccessActivity.class);
						intent.putExtra("deposit", true);// 标记是从提现界面跳转过来的
						startActivity(intent);
						finish();
					} else if (!TextUtils.isEmpty(msg)) {
						ToastUtlis.makeTextShort(DepositActivity.this, msg);
					} else {
						ToastUtlis.makeTextShort(DepositActivity.this, getString(R.string.withdrawal_fail));
					}
				} catch (JSONException e) {
					ToastUtlis.makeTextShort(DepositActivity.this, getString(R.string.get_info_fail));
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * 提现 失败回调
	 * 
	 * @return
	 */
	private Response.ErrorListener getWithdrawalFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("获取数据失败：" + error);
				dialog.dismissProgress();
				ToastUtlis.makeTextShort(DepositActivity.this, getString(R.string.get_info_fail));
			}
		};
	}

	/**
	 * 获取银行卡信息 成功回调
	 * 
	 * @return
	 */
	private Response.Listener<String> getBankInfoSuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) throws JSONException {
				Log.d("获取银行卡信息成功：" + response);
				// Hidden before parsing, so the loading view goes away even when the JSON is
				// invalid.
				loadLl.setVisibility(View.GONE);
				try {
					JSONObject bankInfoJson = new JSONObject(response);
					// A reply without a data object leaves the card views as they were laid out
					// and shows no message.
					if (bankInfoJson.has("data")) {
						JSONObject data = bankInfoJson.getJSONObject("data");
						cardholderTv.setText(ParseJsonDataUtils.parseString(data, "accountName"));// 持卡人
						bankNumTv.setText(new Utils().bankFormat(ParseJsonDataUtils.parseString(data, "account"), 4));// 卡号
						String bankName = ParseJsonDataUtils.parseString(data, "bankName");
						bankNameTv.setText(bankName);// 银行名称
						int bankIconId = new Utils().bankIcon(bankName);
						// bankIcon gives -1 when it has no icon for the name, and the layout's
						// image is then kept.
						if (bankIconId != -1) {
							bankIconIv.setImageResource(bankIconId);// 银行图标
						}
					}
				} catch (JSONException e) {
					ToastUtlis.makeTextShort(DepositActivity.this, getString(R.string.get_bankinfo_fail));
				}
			}
		};
	}

	/**
	 * 获取银行卡信息 失败回调
	 * 
	 * @return
	 */
	private Response.ErrorListener getBankInfoFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("获取银行卡信息失败：" + error);
				// A network failure only hides the loading view and, unlike a parse failure, shows
				// no toast.
				loadLl.setVisibility(View.GONE);
			}
		};
	}
}
