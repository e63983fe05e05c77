/*
 * Shows a payment result, passed as a JSON string in the "result" extra, as label and value rows
 * added to ll_result_content. A respCode of "W101" closes the screen, "0000" falls through to the
 * order rows, and any other respCode shows only the code and its description. Order id, amount,
 * pay time and status rows are added only for the keys present. Text that does not parse as JSON
 * is shown whole as the error message.
 */
package com.evtetra.studentloans.ui.myaccount;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView back;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		
		back = (ImageView) findViewById(R.id.iv_return);
		title = (TextView)findViewById(R.id.tv_headtitle);
		title.setText("支付结果");
		
		// The launching intent must carry extras, because getExtras() returns null when it has
		// none.
		String payResult = this.getIntent().getExtras().getString("result");
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_result_content);
		try {
			JSONObject json = new JSONObject(payResult);
			// Without a respCode the parsed object goes straight to the order rows.
			if (json.has("respCode")) {
				String respCode = json.getString("respCode");
				if ("W101".equals(respCode)) {
					// The return stops the rest of onCreate from adding rows to a screen that is
					// already finishing.
					finish();
					return;
				}else if("0000".equals(respCode)){
					
				}else{
					String respDesc = json.optString("respDesc");
					ll.addView(getRow("错误码", respCode));
					ll.addView(getRow("错误消息", respDesc));
					// Returning here keeps order rows off an error screen.
					return;
				}
			}
			if (json.has("MerchOrderId")) {
				ll.addView(getRow("订单号:", json.getString("MerchOrderId")));
			}
			if (json.has("Amount")) {
				// Amount is shown as sent with 元 appended, so "12.50" becomes "12.50元".
				ll.addView(getRow("金额:", json.getString("Amount")+"元"));
			}
			if (json.has("PayTime")) {
				ll.addView(getRow("交易时间:", json.getString("PayTime")));
			}
			if (json.has("Status")) {
				// Status starts empty, so an unlisted code such as "13" still adds a status row
				// with a blank value.
				String status = "";
				if("01".equals(json.getString("Status"))){
					status = "未支付";
				}
				if("02".equals(json.getString("Status"))){
					status = "已支付";
				}
				if("03".equals(json.getString("Status"))){
					status = "已退款(全额撤销/冲正)";
				}
				if("04".equals(json.getString("Status"))){
					status = "已过期";
				}
				if("05".equals(json.getString("Status"))){
					status = "已作废";
				}
				if("06".equals(json.getString("Status"))){
					status = "支付中";
				}
				if("07".equals(json.getString("Status"))){
					status = "退款中";
				}
				if("08".equals(json.getString("Status"))){
					status = "已被商户撤销";
				}
				if("09".equals(json.getString("Status"))){
					status = "已被持卡人撤销";
				}
				if("10".equals(json.getString("Status"))){
					status = "调账-支付成功";
				}
				if("11".equals(json.getString("Status"))){
					status = "调账-退款成功";
				}
				if("12".equals(json.getString("Status"))){
					status = "已退货";
				}
				if("0000".equals(json.getString("Status"))){
					status = "交易成功";
				}
				ll.addView(getRow("交易状态:", status));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Rows added before a parse or getString failure stay, and the raw result text is
			// appended after them.
			ll.addView(getRow("错误消息", payResult));
		}

	
	}
	public void back(View view) {
        finish();
    }
	/**
	 * Builds one horizontal row and returns it for the caller to add. Weights 1 and 2 give the
	 * title a third of the width and the content two thirds. A full-width colon is appended to
	 * each title.
	 */
	public View getRow(String title, String content) {

		LinearLayout ll = new LinearLayout(this);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); // 布局参数要设置为父窗口的布局参数
		// LayoutParams margins are in pixels, so this gap does not scale with screen density.
		param.topMargin = 25;
		ll.setLayoutParams(param);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		

		TextView title_v = new TextView(this);
		LinearLayout.LayoutParams param_t = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		title_v.setText(title + "：");
		title_v.setTextSize(16);
		title_v.setLayoutParams(param_t);
		
		LinearLayout.LayoutParams param_c = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
		TextView content_v = new TextView(this);
		content_v.setLayoutParams(param_c);
		content_v.setText(content);
		content_v.setTextSize(18);
		content_v.setTextColor(Color.BLACK);
		
		ll.addView(title_v);
		ll.addView(content_v);
		
		return ll;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;

		default:
			break;
		}
	}

}
