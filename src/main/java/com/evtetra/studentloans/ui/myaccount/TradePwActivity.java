/*
 * Sets the user's six-digit trade password in two network steps. The confirm button validates both
 * inputs locally, then getAppKey fetches a key string from the server. getKeySuccess encrypts the
 * password with DES under that key and calls savePayPw, which POSTs it with the user's
 * registration id and the interface credentials. On code 1 the user is marked as having a trade
 * password, and the screen may forward to MyRecharge or DepositActivity before closing. tradePw
 * carries state between the steps: plain text first, ciphertext once the key arrives.
 */
package com.evtetra.studentloans.ui.myaccount;

import android.content.Intent;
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
import com.evtetra.studentloans.utils.DES;
import com.evtetra.studentloans.utils.ImpcredipAPI;
import com.evtetra.studentloans.utils.Log;
import com.evtetra.studentloans.utils.ParseJsonDataUtils;
import com.evtetra.studentloans.utils.RegularUtils;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.view.MyProgressDialog;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request;
import com.evtetra.studentloans.volley.Response;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置交易密码
 */
public class TradePwActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private ImageView back;// 返回键
	private EditText tradePwET;// 交易密码
	private EditText tradePwAgainET;// 再次输入交易密码
	private Button confirmBtn;// 确认按钮
	/**
	 * Overwritten in place by the encrypted value. A retry therefore has to re-read it from the
	 * input field, which onClick does on every confirm.
	 */
	private String tradePw;// 交易密码（发送时为加密后的）
	private User user;
	private MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_pw);
		initView();
		viewListener();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.iv_return);
		title = (TextView) findViewById(R.id.tv_headtitle);
		title.setText("设置交易密码");
		tradePwET = (EditText) findViewById(R.id.trade_pw_et);
		tradePwAgainET = (EditText) findViewById(R.id.trade_pw_again_et);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		user = new User(this);
		dialog = new MyProgressDialog(this);
	}

	private void viewListener() {
		back.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.iv_return:
			finish();
			break;
		// 确认
		case R.id.confirm_btn:
			// Both values are trimmed, so leading and trailing spaces are ignored by the empty,
			// equality and format checks.
			tradePw = tradePwET.getText().toString().trim();
			String again = tradePwAgainET.getText().toString().trim();
			// Checks run in order (empty, mismatch, format), and each shows its own toast and
			// stops. Only input that passes all three reaches the network.
			if (TextUtils.isEmpty(tradePw) || TextUtils.isEmpty(again)) {
				ToastUtlis.makeTextShort(this, getString(R.string.input_traders_pw));
				return;
			}
			if (!TextUtils.equals(tradePw, again)) {
				ToastUtlis.makeTextShort(this, getString(R.string.password_differrnt));
				return;
			}
			// The format must be exactly six digits; for example "123456" passes and "12345a"
			// fails.
			if (!RegularUtils.isTradersPw(tradePw)) {
				ToastUtlis.makeTextShort(this, getString(R.string.input_right_pw));
				return;
			}
			getAppKey();
			break;
		}
	}

	/**
	 * 请求应用密钥，交易密码和提现时一样用它加密
	 */
	private void getAppKey() {
		// The dialog stays up across both requests. The key-failure branches, the save response
		// and the shared error listener each dismiss it.
		dialog.show();
		String url = new StringBuffer(ImpcredipAPI.IMPCREDIT_URL).append(ImpcredipAPI.GET_KEY).toString();
		// Plain GET; the response body itself is used as the key, not parsed as JSON.
		executeRequest(new StringRequest(url, getKeySuccess(), onFailure()));
	}

	/**
	 * 保存交易密码的网络请求
	 */
	private void savePayPw() {
		String url = new StringBuffer(ImpcredipAPI.IMPCREDIT_URL).append(ImpcredipAPI.SAVE_PAY_PW).toString();
		// By the time this runs, tradePw already holds the ciphertext, because getKeySuccess
		// encrypts before calling savePayPw.
		executeRequest(new StringRequest(Request.Method.POST, url, saveSuccess(), onFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// userId is the stored user's registration id; the interface user and password
				// pairs are fixed values from ImpcredipAPI.
				return new ApiParams().with("userId", user.getRegId()).with("payPassword", tradePw)
						.with(ImpcredipAPI.INTERFACEUSER, ImpcredipAPI.INTERFACEUSER_VALUES)
						.with(ImpcredipAPI.INTERFACEPASS, ImpcredipAPI.INTERFACEPASS_VALUES);
			}
		});
	}

	private Response.Listener<String> getKeySuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// An empty body counts as a failed key fetch.
				if (!TextUtils.isEmpty(response)) {
					try {
						// DES needs the key string to give at least 8 UTF-8 bytes. A shorter key
						// throws and lands in the catch, which shows the same get_key_fail toast.
						tradePw = DES.encryptDES(tradePw, response);
						// The save request is chained only after encryption succeeds, and the
						// dialog is left showing for it.
						savePayPw();
					} catch (Exception e) {
						dialog.dismissProgress();
						ToastUtlis.makeTextShort(TradePwActivity.this, getString(R.string.get_key_fail));
						e.printStackTrace();
					}
				} else {
					dialog.dismissProgress();
					ToastUtlis.makeTextShort(TradePwActivity.this, getString(R.string.get_key_fail));
				}
			}
		};
	}

	private Response.Listener<String> saveSuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("保存交易密码：" + response);
				// Dismissed before parsing, so the dialog closes whatever the body contains.
				dialog.dismissProgress();
				try {
					JSONObject data = new JSONObject(response);
					int code = ParseJsonDataUtils.parseInt(data, "code");
					String msg = ParseJsonDataUtils.parseString(data, "msg");
					// Only code 1 counts as success. Any other code shows the server's msg, or a
					// generic failure text when msg is empty. A body that is not JSON shows the
					// same generic text.
					if (code == 1) {
						ToastUtlis.makeTextShort(TradePwActivity.this, "交易密码设置成功");
						user.setPayPw(true);
						Intent intent = new Intent();
						// The caller's extras choose where to go next, and "myRecharge" is checked
						// before "deposit". For example, with both true only MyRecharge opens;
						// with neither, the screen just closes. Either way finish removes this
						// screen afterwards.
						if (getIntent().getBooleanExtra("myRecharge", false)) {
							intent.setClass(TradePwActivity.this, MyRecharge.class);
							startActivity(intent);
						} else if (getIntent().getBooleanExtra("deposit", false)) {
							intent.setClass(TradePwActivity.this, DepositActivity.class);
							startActivity(intent);
						}
						finish();
					} else if (!TextUtils.isEmpty(msg)) {
						ToastUtlis.makeTextShort(TradePwActivity.this, msg);
					} else {
						ToastUtlis.makeTextShort(TradePwActivity.this, "交易密码设置失败");
					}
				} catch (JSONException e) {
					ToastUtlis.makeTextShort(TradePwActivity.this, "交易密码设置失败");
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * One error listener serves both requests, so a failed key fetch shows the same save-failed
	 * text.
	 */
	private Response.ErrorListener onFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("保存交易密码失败：" + error);
				dialog.dismissProgress();
				ToastUtlis.makeTextShort(TradePwActivity.this, "交易密码设置失败");
			}
		};
	}
}
