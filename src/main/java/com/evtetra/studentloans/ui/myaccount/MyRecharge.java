/*
 * Lets a user enter a recharge amount, asks the server for payment parameters, hands them to the
 * Payeco payment plugin and then listens for the plugin's result broadcast. A tap on the recharge
 * button checks the amount and posts it. getSeriaNumSuccess strips RetCode and RetMsg from the
 * returned data and starts the plugin with the remaining fields. The receiver is built and
 * registered in onCreate and unregistered in onDestroy; it forwards the result to the server and
 * opens ResultActivity. The progress dialog is shared: it is shown before the recharge request and
 * dismissed by that request's callbacks.
 */
package com.evtetra.studentloans.ui.myaccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseActivity;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.utils.ApiParams;
import com.evtetra.studentloans.utils.Log;
import com.evtetra.studentloans.utils.ParseJsonDataUtils;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.view.MyProgressDialog;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request.Method;
import com.evtetra.studentloans.volley.Response;
import com.evtetra.studentloans.volley.Response.ErrorListener;
import com.evtetra.studentloans.volley.Response.Listener;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.StringRequest;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRecharge extends BaseActivity implements View.OnClickListener {

	private ImageView back;

	private TextView title;

	private Button rechargeBtn;

	private EditText moneyEt;

	/**
	 * Created in initData and read by the request's getParams, so it must be set before any
	 * recharge tap.
	 */
	private User user;
	private MyProgressDialog dialog;
	/**
	 * 支付广播接收
	 */
	private BroadcastReceiver payecoPayBroadcastReceiver;
	/**
	 * 发送支付结果广播所需的权限（signature 级，清单中声明并申请）
	 */
	private static final String PAYECO_RESULT_PERMISSION = "com.evtetra.studentloans.permission.PAYECO_RESULT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myrecharge);
		initView();
		initData();
		viewListener();
		// The receiver must be built before registration, since registerPayecoPayBroadcastReceiver
		// passes the field as it stands.
		initPayecoPayBroadcastReceiver();
		registerPayecoPayBroadcastReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterPayecoPayBroadcastReceiver();
	}

	private void initData() {
		user = new User(MyRecharge.this);
		dialog = new MyProgressDialog(this);
	}

	private void viewListener() {

		back.setOnClickListener(this);
		rechargeBtn.setOnClickListener(this);

	}

	private void initView() {

		back = (ImageView) findViewById(R.id.iv_return);
		title = (TextView) findViewById(R.id.tv_headtitle);
		rechargeBtn = (Button) findViewById(R.id.recharge_btn);
		moneyEt = (EditText) findViewById(R.id.money);

		title.setText(R.string.recharge);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:

			this.finish();

			break;
		case R.id.recharge_btn:
			// The trimmed text, not the parsed float, is what gets sent as the money parameter, so
			// "012.50" is posted exactly as typed.
			final String money = moneyEt.getText().toString().trim();
			if (TextUtils.isEmpty(money)) {
				ToastUtlis.makeTextShort(MyRecharge.this, getString(R.string.input_recharge_money));
				break;
			}

			Float moneyValue;
			try {
				// Example: "12.5" parses to 12.5 and passes. "." throws and becomes 0, and both
				// "0" and "-3" fail the check below with the limit message.
				moneyValue = Float.valueOf(money);
			} catch (NumberFormatException e) {
				moneyValue = 0f;// 非数字（如单独的小数点）按无效金额处理
			}
			if (moneyValue <= 0) {
				ToastUtlis.makeTextShort(MyRecharge.this, getString(R.string.recharge_limint));
				break;
			}
			dialog.show();

			String url = new StringBuffer("http://203.0.113.1:80").append("/app/submitRecharge").toString();
			// getParams runs when the request is sent; it reads the final money string captured
			// here and the user's id at that moment.
			StringRequest request = new StringRequest(Method.POST, url, getSeriaNumSuccess(), getSeriaNumFailure()) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					return new ApiParams().with("userId", user.getRegId())
							.with("money", money)
							.with("interfaceUser", "example_user")
							.with("interfacePass", "YOUR_INTERFACE_PASS");
				}
			};
			executeRequest(request);
			break;

		default:
			break;
		}
	}

	private Listener<String> getSeriaNumSuccess() {

		return new Listener<String>() {

			@Override
			public void onResponse(String response) throws JSONException {
				Log.d("获取数据成功：" + response);
				// The dialog is dismissed before parsing, so it closes even when the body is
				// malformed JSON.
				dialog.dismissProgress();
				try {

					// Expected shape is an outer object whose "data" value is itself a JSON
					// string, which is parsed a second time below. A missing or empty "data" ends
					// silently, with no toast.
					JSONObject json = new JSONObject(response);

					if (json.has("data")) {
						String data = json.getString("data");
						if (!TextUtils.isEmpty(data)) {
							JSONObject dataJson = new JSONObject(data);
							Log.d("请求回来的json：" + dataJson.toString());
							// Only RetCode "0000" launches the plugin. Otherwise RetMsg is shown
							// if present, and failing that the raw data string is shown.
							if (dataJson.has("RetCode")
									&& "0000".equals(dataJson.getString("RetCode"))) {
								// RetCode and RetMsg are removed so that the plugin receives only
								// the remaining fields as its request string.
								dataJson.remove("RetCode");
								dataJson.remove("RetMsg");
								String upPayReqString = dataJson.toString();
								Log.d("请求易联支付插件，参数：" + upPayReqString);
								Intent intent = new Intent(MyRecharge.this,PayecoPluginLoadingActivity.class);
								intent.putExtra("upPay.Req", upPayReqString);
								// This is the same action string that
								// registerPayecoPayBroadcastReceiver filters on and onReceive
								// checks, so keep all three equal.
								intent.putExtra("Broadcast", "com.merchant.demo.broadcast");
								intent.putExtra("Environment", "01");
								MyRecharge.this.startActivity(intent);
							} else if (dataJson.has("RetMsg")) {
								ToastUtlis.makeTextShort(MyRecharge.this,
										dataJson.getString("RetMsg"));

								Log.e(dataJson.getString("RetMsg"));
							} else {
								ToastUtlis.makeTextShort(MyRecharge.this,
										"返回数据有误:" + data);
								Log.e("返回数据有误:" + data);
							}
						}
					}

				} catch (JSONException e1) {
					// A JSON error in either of the two parses lands here and shows a generic
					// failure toast.
					ToastUtlis.makeTextShort(MyRecharge.this,
							getString(R.string.get_geria_num_fail));
					e1.printStackTrace();
				}
			}
		};
	}

	private ErrorListener getSeriaNumFailure() {

		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismissProgress();
				Log.d("获取数据失败：" + error);
				ToastUtlis.makeTextShort(MyRecharge.this,
						getString(R.string.get_geria_num_fail));

			}
		};
	}
	
	/**
	 * 接收响应广播
	 */
	private void initPayecoPayBroadcastReceiver() {
		payecoPayBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// A broadcast with any other action is logged and ignored.
				if (!"com.merchant.demo.broadcast".equals(action)) {
					Log.e("接收到广播，但与注册的名称不一致[" + action + "]");
				} else {
					// upPay.Rsp carries the plugin's JSON result. Its MerchOrderId and Amount
					// become payNumber and amount, and the whole string is also sent as json.
					String result = intent.getExtras().getString("upPay.Rsp");
					Log.d("接收到广播内容："+result);
					//请求服务器通知
					
					try {
						JSONObject reqJsonParams = new JSONObject(result);
						final String merchOrderId = ParseJsonDataUtils.parseString(reqJsonParams, "MerchOrderId");
						final String amount = ParseJsonDataUtils.parseString(reqJsonParams, "Amount");
						final HashMap<String, String> reqParams = new HashMap<>();
						reqParams.put("payNumber", merchOrderId);
						reqParams.put("amount", amount);
						reqParams.put("json", result);
						reqParams.put("interfaceUser", "example_user");
						reqParams.put("interfacePass", "YOUR_INTERFACE_PASS");
						String url = new StringBuffer("http://203.0.113.1:80").append("/app/isNotifyOk").toString();
						// The map is built once and returned as it is from getParams; it is final
						// so the anonymous request can capture it.
						StringRequest request = new StringRequest(Method.POST, url, notifyServerSuccess(), notifyServerFailure()) {
							@Override
							protected Map<String, String> getParams() throws AuthFailureError {
								return reqParams;
							}
						};
						executeRequest(request);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// 跳转到结果展示页面
					Intent intentResult = new Intent(MyRecharge.this,ResultActivity.class);
					// ResultActivity opens whether or not the JSON parsed or the notify request
					// succeeded, and it carries the raw result string.
					intentResult.putExtra("result",result);
					MyRecharge.this.startActivity(intentResult);
				}

			}
		};
	}
	
	/**
	 * The notify reply is only logged; its content changes nothing on screen.
	 */
	private Listener<String> notifyServerSuccess() {
		return new Listener<String>() {
			@Override
			public void onResponse(String response) throws JSONException {
				Log.d("支付通知服务器成功：" + response);
			}
		};
	}
	private ErrorListener notifyServerFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismissProgress();
				Log.d("支付通知服务器失败：" + error);
			}
		};
	}

	/**
	 * 注册广播接收者
	 */
	private void registerPayecoPayBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.merchant.demo.broadcast");
		filter.addCategory(Intent.CATEGORY_DEFAULT);

		// 只收本应用（支付插件在本应用内运行）发出的结果广播
		registerReceiver(payecoPayBroadcastReceiver, filter, PAYECO_RESULT_PERMISSION, null);
	}

	/**
	 * 反注册广播接收者
	 */
	private void unRegisterPayecoPayBroadcastReceiver() {
		if (null != payecoPayBroadcastReceiver) {
			unregisterReceiver(payecoPayBroadcastReceiver);
			// Clearing the field makes a repeated call skip unregisterReceiver, which throws for a
			// receiver that is not registered.
			payecoPayBroadcastReceiver = null;
		}
	}
	
}
