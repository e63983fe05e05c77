/*
 * Registers a new member by phone number, password and SMS code. Tapping the code button checks
 * the number, posts it to the send-SMS URL and starts a two-minute countdown on that button.
 * Failed or rejected SMS replies reset the countdown, and so does editing the number. Submitting
 * runs confirmInfo, then fetches a key, encrypts the password with it, posts the registration, and
 * on success stores the user and opens MemberStructure. The phone, password and code fields are
 * shared between these steps and read by the request parameter callbacks.
 */
package com.evtetra.studentloans.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseActivity;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.ui.myaccount.MemberStructure;
import com.evtetra.studentloans.utils.ApiParams;
import com.evtetra.studentloans.utils.DES;
import com.evtetra.studentloans.utils.Log;
import com.evtetra.studentloans.utils.MyCount;
import com.evtetra.studentloans.utils.ParseJsonDataUtils;
import com.evtetra.studentloans.utils.RegularUtils;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.view.MyProgressDialog;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request.Method;
import com.evtetra.studentloans.volley.Response;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc： 会员注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 手机号码
	 */
	private EditText phoneEdit;

	/**
	 * 注册密码
	 */
	private EditText passWordEdit;

	/**
	 * 确认密码
	 */
	private EditText confirmPWEdit;

	/**
	 * 短信验证码
	 */
	private EditText messageEdit;

	/**
	 * 同意协议的CheckBox
	 */
	private CheckBox checked;

	/**
	 * 提交按钮
	 */
	private TextView submitBtn;

	/**
	 * 获取验证码按钮
	 */
	private TextView obtainMessage;

	/**
	 * Built in onCreate with 120000 ms total and 1000 ms steps, bound to obtainMessage; the rest
	 * of the class treats a non-clickable obtainMessage as meaning this countdown is running.
	 */
	private	MyCount myCount;

	/**
	 * Captured from the inputs just before a request is queued, and read back by the anonymous
	 * getParams overrides when the request is sent.
	 */
	private String phoneNum;
	private String passWord;
	private String confirmPW;
	private String message; //短信验证码

	/**
	 * 获取短信验证码的URL
	 */
	private String smsUrl;

	/**
	 * 注册会员URL
	 */
	private String registerUrl;

	/**
	 * Shown in getAppKey; every key and register response path dismisses it.
	 */
	private	MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		initView();

		// Created after initView, since it needs obtainMessage to be already found.
		myCount = new MyCount(2*60*1000, 1000, obtainMessage);

		viewListener();

		dialog = new MyProgressDialog(this);
		smsUrl = new StringBuffer("http://203.0.113.1:80").append("/app/sendSMS").toString();
		registerUrl = new StringBuffer("http://203.0.113.1:80").append("/app/toRegister").toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only while the countdown is running, judged by the button being unclickable.
		if (!obtainMessage.isClickable()) {
			myCount.cancel();
			myCount = null;
		}
	}

	private void viewListener() {
		obtainMessage.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A changed number while counting down cancels the timer and calls onFinish
				// directly, so the button is restored at once for the new number.
				if(!obtainMessage.isClickable()){
					myCount.cancel();
					myCount.onFinish();
				}
			}
		});
	}

	private void initView() {
		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		passWordEdit = (EditText) findViewById(R.id.password_edit);
		confirmPWEdit = (EditText) findViewById(R.id.confirm_password_edit);
		messageEdit = (EditText) findViewById(R.id.message_edit);
		checked = (CheckBox) findViewById(R.id.RegChecbbox);
		obtainMessage = (TextView) findViewById(R.id.obtain_message);
		submitBtn = (Button) findViewById(R.id.submitBtn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.obtain_message:
			phoneNum = phoneEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNum)) {
				ToastUtlis.makeTextShort(this,
						getString(R.string.nomember_phone));
				return;
			}
			if (!RegularUtils.isMobileNO(phoneNum)) {
				ToastUtlis.makeTextShort(this, getString(R.string.phone_wrong));
				return;
			}

			// The countdown starts as soon as the request is queued, before any reply;
			// getCodeOnSuccess and getCodeOnFailure undo it when the send fails.
			executeRequest(new StringRequest(Method.POST, smsUrl, getCodeOnSuccess(), getCodeOnFailure()){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					return new ApiParams().with("mobile", phoneNum)
										  .with("interfaceUser", "YOUR_INTERFACE_USER")
										  .with("interfacePass", "YOUR_INTERFACE_PASS");
				}
			});
			myCount.start();

			break;
		case R.id.submitBtn:
			confirmInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, each showing its own toast: phone
	 * present, phone format, SMS code, passwords, match, password rule, agreement box. Only when
	 * all pass does registration begin.
	 */
	private void confirmInfo() {
		phoneNum = phoneEdit.getText().toString().trim();
		passWord = passWordEdit.getText().toString().trim();
		confirmPW = confirmPWEdit.getText().toString().trim();
		message = messageEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(phoneNum)) {
			if (!RegularUtils.isMobileNO(phoneNum)) {
				ToastUtlis.makeTextShort(this, getString(R.string.phone_wrong));
			} else if (TextUtils.isEmpty(message)) {
				ToastUtlis.makeTextShort(this, getString(R.string.sms_code_null));
			} else if (TextUtils.isEmpty(passWord) && TextUtils.isEmpty(confirmPW)) {
				ToastUtlis.makeTextShort(this, getString(R.string.password_null));
			} else if (!TextUtils.equals(passWord, confirmPW)) {
				ToastUtlis.makeTextShort(this, getString(R.string.password_differrnt));
			} else if (!RegularUtils.isPassword(passWord)) {
				ToastUtlis.makeTextLong(this, R.string.password_rule_toast);
			} else if (checked.isChecked()) {
				// 注册代码
				getAppKey();
			} else {
				ToastUtlis.makeTextShort(this,
						getString(R.string.checked_agreement));
			}
		} else {
			ToastUtlis.makeTextShort(this, getString(R.string.nomember_phone));
		}
	}

	/**
	 * 注册会员
	 */
	private void requestRegister() {
		// Both password and confirmPass carry passWord, which by now holds the encrypted value set
		// in getKeySuccess.
		executeRequest(new StringRequest(Method.POST, registerUrl, registerSuccess(), registerOnFailure()){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams().with("mobile", phoneNum)
									  .with("password", passWord)
									  .with("confirmPass", passWord)
									  .with("sms", message)
									  .with("interfaceUser", "YOUR_INTERFACE_USER")
									  .with("interfacePass", "YOUR_INTERFACE_PASS");
			}
		});
	}

	/**
	 * 获取AppKey
	 */
	private void getAppKey() {
		// The progress dialog opens here; registerOnFailure also serves as the key request's error
		// listener, so a key failure dismisses it and shows register_fail.
		dialog.show();
		String url = new StringBuffer("http://203.0.113.1:80").append("/app/getAppKey").toString();
		executeRequest(new StringRequest(url, getKeySuccess(), registerOnFailure()));
	}

	/** 获取App key */
	private Response.Listener<String> getKeySuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// An empty key body ends the flow with get_key_fail instead of encrypting.
				if (!TextUtils.isEmpty(response)) {
					try {
						// 用返回的key对密码做DES加密
						passWord = DES.encryptDES(passWord, response);
						// passWord is overwritten with ciphertext, but confirmInfo re-reads it
						// from the edit text, so a retry starts from the plain input again.
						requestRegister();
					} catch (Exception e) {
						dialog.dismissProgress();
						ToastUtlis.makeTextShort(RegisterActivity.this, getString(R.string.register_fail));
						Log.d("加密出现的异常：" + e.toString());
						e.printStackTrace();
					}
				} else {
					dialog.dismissProgress();
					ToastUtlis.makeTextShort(RegisterActivity.this, getString(R.string.get_key_fail));
				}
			}
		};
	}

    /** 获取验证码 */
	private Response.Listener<String> getCodeOnSuccess() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d("短信验证：" + response);
				try {
					JSONObject message = new JSONObject(response);
					if (message.has("code")) {
						int code = message.getInt("code");
						// Any code other than 1 resets the countdown so a new code can be
						// requested; a reply with no code field leaves it running.
						if (code!=1) {
							myCount.cancel();
							myCount.onFinish();
						}
					}

					// The server's msg is shown whatever the code was.
					if (message.has("msg")) {
						String msg = message.getString("msg");
						if (!TextUtils.isEmpty(msg)) {
							ToastUtlis.makeTextShort(RegisterActivity.this, msg);
						}
					}
				} catch (JSONException e) {
					// A body that is not JSON counts as a failed send and resets the countdown.
					Toast.makeText(RegisterActivity.this, "获取验证码失败,请重试", Toast.LENGTH_LONG).show();
					myCount.cancel();
					myCount.onFinish();
					e.printStackTrace();
				}
			}
		};
	}

	/** 获取验证码失败 */
	private Response.ErrorListener getCodeOnFailure(){
		return new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("短信验证："+error);
				Toast.makeText(RegisterActivity.this, "获取验证码失败,请重试", Toast.LENGTH_LONG).show();
				myCount.cancel();
				myCount.onFinish();
			}
		};
	}

	private Response.Listener<String> registerSuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("注册成功："+response);
				// Dismissed before parsing, so the JSON error path below needs no dismiss of its
				// own.
				dialog.dismissProgress();
				try {
					JSONObject message = new JSONObject(response);
					if (message.has("msg")) {
						String msg = message.getString("msg");
						ToastUtlis.makeTextLong(RegisterActivity.this, msg);
					}

					if (message.has("code")) {
						String code = message.getString("code");
						// Success requires code "0" plus a data object; a numeric 0 also matches
						// because getString converts it. Any other code only shows msg and keeps
						// the form open.
						if ("0".equals(code)) {
							if (message.has("data")) {
								JSONObject data = message.getJSONObject("data");
								String userId = ParseJsonDataUtils.parseString(data, "id");
								String userName = ParseJsonDataUtils.parseString(data, "userName");
								String mobile = ParseJsonDataUtils.parseString(data, "mobile");
								// Id, user name and mobile from data are kept through User before
								// moving on.
								User user = new User(RegisterActivity.this);
								user.setRegId(userId);
								user.setUserName(userName);
								user.setMobile(mobile);
								Intent intent = new Intent(RegisterActivity.this, MemberStructure.class);
								intent.putExtra("isRegisterComes", true);
								startActivity(intent);
								ToastUtlis.makeTextShort(RegisterActivity.this, getString(R.string.input_user_datum));
								// Result code 292 is set before finish so the caller can tell that
								// registration finished.
								setResult(292);
								finish();
							}
						}
					}
				} catch (JSONException e) {
					ToastUtlis.makeTextShort(RegisterActivity.this, R.string.register_fail);
					e.printStackTrace();
				}
			}
		};
	}

	private Response.ErrorListener registerOnFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("注册失败："+error.toString());
				dialog.dismissProgress();
				ToastUtlis.makeTextShort(RegisterActivity.this, R.string.register_fail);
			}
		};
	}
}
