/*
 * Lets a user reset a password by phone number. The code button checks the trimmed number, posts
 * it to the SMS endpoint and starts the MyCount countdown. The confirm button checks the number,
 * the code and both password fields, then posts them to the save-password endpoint. The countdown
 * is shared state: a failed or unparseable code reply, or an edit to the phone field, cancels it
 * and calls onFinish, and onDestroy cancels it. onCreate runs initView before viewListener and
 * initData because both use the views it looks up.
 */
package com.evtetra.studentloans.ui.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseActivity;
import com.evtetra.studentloans.utils.ApiParams;
import com.evtetra.studentloans.utils.Log;
import com.evtetra.studentloans.utils.MyCount;
import com.evtetra.studentloans.utils.ParseJsonDataUtils;
import com.evtetra.studentloans.utils.RegularUtils;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request;
import com.evtetra.studentloans.volley.Response;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassWordActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneEdit;						// 手机号码
	private EditText smsCodeEdit;					// 验证码
	private TextView getCodeTV;						// 获取验证码按钮
	private Button submitBtn;					// 确定按钮
	/**
	 * getParam reads this field rather than the edit text, so it holds the number from the most
	 * recent click.
	 */
	private String phoneNum;
	private String url;							// 验证码请求地址
	private EditText newPwdEt;					// 新密码编辑框
	private EditText confirmPwdEt;				// 确认密码编辑框
	/**
	 * Created in initData. Read by the click handler, the phone watcher, the code-reply listeners
	 * and onDestroy.
	 */
	MyCount myCount;							// 验证码定时器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initView();
		viewListener();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A code button that is not clickable is taken here as a countdown in progress, which is
		// cancelled along with the activity.
		if (!getCodeTV.isClickable()) {
			myCount.cancel();
		}
	}

	private void viewListener() {
		getCodeTV.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		phoneEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			// Any edit to the phone number while the code button is not clickable cancels the
			// countdown and calls onFinish, the same reset used after a failed code request.
			public void afterTextChanged(Editable s) {
				if (!getCodeTV.isClickable()) {
					myCount.cancel();
					myCount.onFinish();
				}
			}
		});
	}

	private void initData() {
		url = new StringBuffer("http://203.0.113.10:80")
				.append("/app/sendSMS")
				.toString();
		// Needs initView to have run first, because getCodeTV is handed to MyCount along with
		// 120000L and 1000L.
		myCount = new MyCount(120000L, 1000L, getCodeTV);
	}

	private void initView() {
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		smsCodeEdit = (EditText) findViewById(R.id.et_code);
		getCodeTV = (TextView) findViewById(R.id.bt_getcode);
		submitBtn = (Button) findViewById(R.id.bt_confirm);
		newPwdEt = (EditText) findViewById(R.id.new_password);
		confirmPwdEt = (EditText) findViewById(R.id.confirm_password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_getcode: // 获取验证码
				phoneNum = phoneEdit.getText().toString().trim();
				// The request is sent only for a non-empty number that passes
				// RegularUtils.isMobileNO, and each failure shows one toast.
				if (TextUtils.isEmpty(phoneNum)) {
					ToastUtlis.makeTextShort(this, getString(R.string.nomember_phone));
				} else if (!RegularUtils.isMobileNO(phoneNum)) {
					ToastUtlis.makeTextShort(this, getString(R.string.phone_wrong));
				} else {
					// getParams is overridden so the POST body comes from getParam.
					executeRequest(new StringRequest(Request.Method.POST, url,
							getCodeOnSuccess(), getCodeOnFailure()){
						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError {
							return getParam();
						}
					});
					// The countdown starts as soon as the request is queued, before any reply, so
					// the reply listeners must undo it on failure.
					myCount.start(); // 获取验证码重新倒计时
				}
				break;
			case R.id.bt_confirm: // 保存并提交密码
				phoneNum = phoneEdit.getText().toString().trim();
				String smsCode = smsCodeEdit.getText().toString().trim();
				String newPwd = newPwdEt.getText().toString().trim();
				String confirmPwd = confirmPwdEt.getText().toString().trim();
				// Checks run in order and stop at the first failure with a single toast: empty
				// phone, phone format, empty code, either password empty, mismatch, then
				// RegularUtils.isPassword. For example, a valid phone with an empty code and
				// matching passwords shows only the sms_code toast.
				if (TextUtils.isEmpty(phoneNum)) {
					ToastUtlis.makeTextShort(this, R.string.nomember_phone);
				} else if (!RegularUtils.isMobileNO(phoneNum)) {
					ToastUtlis.makeTextShort(this, R.string.phone_wrong);
				} else if (TextUtils.isEmpty(smsCode)) {
					ToastUtlis.makeTextShort(this, R.string.sms_code);
				} else if (TextUtils.isEmpty(newPwd)
						|| TextUtils.isEmpty(confirmPwd)) {
					ToastUtlis.makeTextShort(this, R.string.password_null);
				} else if (!TextUtils.equals(newPwd, confirmPwd)) {
					ToastUtlis.makeTextShort(this, R.string.password_differrnt);
				} else if (!RegularUtils.isPassword(newPwd)) {
					ToastUtlis.makeTextLong(this, R.string.password_rule_toast);
				} else {
					// Declared final so the anonymous request below can return it from getParams.
					// The flag value is sent as "0".
					final ApiParams modifyParams = new ApiParams()
							.with("mobile", phoneNum).with("code", smsCode)
							.with("confirmPassword", confirmPwd)
							.with("password", newPwd).with("flag", "0")
							.with("interfaceUser", "YOUR_INTERFACE_USER")
							.with("interfacePass", "YOUR_INTERFACE_PASS");
					String modifyUrl = new StringBuffer("http://203.0.113.10:80")
							.append("/app/savePasswordByMobile").toString();
					executeRequest(new StringRequest(Request.Method.POST, modifyUrl,
							modifyPwdSuccess(), modifyPwdFailure()) {
						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError {

							return modifyParams;
						}
					});
				}
				break;
		}
	}

	/**
	 * 请求参数
	 */
	private Map<String, String> getParam() {
		// Builds a new map on each call from the current phoneNum.
		return new ApiParams().with("mobile", phoneNum).with("interfaceUser",
				"YOUR_INTERFACE_USER").with("interfacePass",
				"YOUR_INTERFACE_PASS");
	}

	/**
	 * 发送短信验证成功
	 */
	private Response.Listener<String> getCodeOnSuccess() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d("短信验证：" + response);
				try {
					JSONObject message = new JSONObject(response);
					// A parseable reply without msg shows nothing and leaves the countdown
					// running. Only a JSONException resets it here.
					if (message.has("msg")) {
						String msg = message.getString("msg");
						ToastUtlis.makeTextShort(ForgetPassWordActivity.this, msg);
					}
				} catch (JSONException e) {
					ToastUtlis.makeTextLong(ForgetPassWordActivity.this,
							getString(R.string.request_server_error));
					myCount.cancel();
					myCount.onFinish();
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 发送短信验证失败
	 */
	private Response.ErrorListener getCodeOnFailure() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtlis.makeTextLong(ForgetPassWordActivity.this,
						getString(R.string.request_server_error));
				myCount.cancel();
				myCount.onFinish();
				Log.d("登录请求失败=" + error);
			}
		};
	}

	/**
	 * 修改密码成功
	 */
	private Response.Listener<String> modifyPwdSuccess() {
		return new Response.Listener<String>() {
			public void onResponse(String response) {
				try {
					JSONObject data = new JSONObject(response);
					// Finishes only when code is the integer 1. A code that cannot be read as an
					// int throws and leads to the server-error toast. The msg toast below is still
					// shown after finish is called.
					if (data.has("code")) {
						int code = data.getInt("code");
						if (1 == code) {
							finish();
						}
					}
					if (data.has("msg")) {
						String msg = ParseJsonDataUtils.parseString(data, "msg");
						// An empty msg is skipped, so no blank toast appears.
						if (!TextUtils.isEmpty(msg)) {
							ToastUtlis.makeTextShort(ForgetPassWordActivity.this, msg);
						}
					}
					Log.d("修改密码成功：" + response);
				} catch (JSONException e) {
					ToastUtlis.makeTextLong(ForgetPassWordActivity.this,
							R.string.request_server_error);
					e.printStackTrace();
				}
			};
		};
	}

	/**
	 * 修改密码失败
	 */
	private Response.ErrorListener modifyPwdFailure() {
		return new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				// No countdown reset here, because the password request never starts one.
				ToastUtlis.makeTextLong(ForgetPassWordActivity.this,
						R.string.request_server_error);
				Log.d("修改密码失败=" + error);
			};
		};
	}

}
