// Stands in for the Payeco (易联支付) payment plugin's PayecoPluginLoadingActivity: a billing stand-in
// written from MyRecharge's calls. It takes no payment: it answers at once, by the broadcast named in
// the "Broadcast" extra, that the order is unpaid (Status "01"). Only a test's own call of
// answerPaidForTest(true) makes it answer paid (Status "02").
package com.payeco.android.plugin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayecoPluginLoadingActivity extends Activity {

	private static boolean answerPaid;

	/** 仅供测试：让插件回答“已支付” */
	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		try {
			JSONObject req = new JSONObject(request.getStringExtra("upPay.Req"));
			JSONObject rsp = new JSONObject();
			rsp.put("respCode", "0000");
			rsp.put("respDesc", answerPaid ? "支付成功" : "未支付（支付插件替身不收款）");
			rsp.put("MerchOrderId", req.optString("MerchOrderId"));
			rsp.put("Amount", req.optString("Amount"));
			rsp.put("PayTime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
			rsp.put("Status", answerPaid ? "02" : "01");
			Intent answer = new Intent(request.getStringExtra("Broadcast"));
			answer.addCategory(Intent.CATEGORY_DEFAULT);
			answer.putExtra("upPay.Rsp", rsp.toString());
			sendBroadcast(answer);
		} catch (JSONException e) {
			android.util.Log.e("Payeco", "upPay.Req: " + e);
		}
		finish();
	}
}
