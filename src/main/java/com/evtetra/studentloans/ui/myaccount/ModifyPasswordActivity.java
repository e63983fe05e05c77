/*
 * Changes the login password: onClick checks the three inputs and posts them together with the
 * mobile number from User, and onSuccess or onFailure handle the reply. The checks run in a fixed
 * order, and the first one that fails shows a toast and returns, so a request is sent only when
 * all of them pass. The progress dialog created in initData is shown before the post, and both
 * callbacks dismiss it as their first step. A reply with code 1 closes the screen, and any
 * non-empty msg is shown in either case.
 */
package com.evtetra.studentloans.ui.myaccount;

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
 * 修改登录密码的类
 */

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText nowPwET;// 当前密码
	private EditText newPwET;// 新密码
	private EditText confirmPwET;// 确认密码
	private Button submit;// 提交按钮
	private TextView title;
	private ImageView back;// 返回键
	/**
	 * Set in onClick and read by getParams when the request is sent.
	 */
	private String nowPassword;// 当前密码
	private String newPassword;// 新密码
	private String confirmPassword;// 确认密码
	private MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_login_password);
		// initView must run before viewListener, which sets listeners on the views it looks up;
		// dialog is created in initData, before any click can show it.
		initView();
		viewListener();
		initData();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.iv_return);
		title = (TextView) findViewById(R.id.tv_headtitle);
		title.setText(getString(R.string.modify_login_password));
		nowPwET = (EditText) findViewById(R.id.input_now_password);
		newPwET = (EditText) findViewById(R.id.input_new_password);
		confirmPwET = (EditText) findViewById(R.id.confirm_password);
		submit = (Button) findViewById(R.id.confirm_submit);
	}

	private void viewListener() {
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	private void initData() {
		dialog = new MyProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.iv_return:
			finish();
			break;
		// 确认提交
		case R.id.confirm_submit:
			nowPassword = nowPwET.getText().toString().trim();
			newPassword = newPwET.getText().toString().trim();
			confirmPassword = confirmPwET.getText().toString().trim();
			if (TextUtils.isEmpty(nowPassword)) {
				ToastUtlis.makeTextShort(this, getString(R.string.input_now_password));
				return;
			}
			if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
				ToastUtlis.makeTextShort(this, getString(R.string.input_new_password));
				return;
			}
			// Compares the two new entries as text; for example "abc123" against "abc124" stops
			// here, before the format rule is checked.
			if (!TextUtils.equals(newPassword, confirmPassword)) {
				ToastUtlis.makeTextShort(this, getString(R.string.password_differrnt));
				return;
			}
			// Only newPassword is checked against the rule, since the check above has already made
			// confirmPassword equal to it.
			if (!RegularUtils.isPassword(newPassword)) {
				ToastUtlis.makeTextLong(this, R.string.password_rule_toast);
				return;
			}
			dialog.show();
			String modifyUrl = new StringBuffer("http://203.0.113.10:80").append("/app/savePasswordByMobile").toString();
			executeRequest(new StringRequest(Request.Method.POST, modifyUrl, onSuccess(), onFailure()) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// The mobile number comes from a new User read at send time, and the current
					// password is sent as originalPassword.
					return new ApiParams().with("mobile", new User(ModifyPasswordActivity.this).getMobile()).with("confirmPassword", confirmPassword).with("password", newPassword).with("originalPassword", nowPassword).with("flag", "1")
							.with("interfaceUser", "YOUR_INTERFACE_USER")
							.with("interfacePass", "YOUR_INTERFACE_PASS");
				}
			});
			break;

		}
	}

	private Response.Listener<String> onSuccess() {
		return new Response.Listener<String>() {
			public void onResponse(String response) {
				dialog.dismissProgress();
				JSONObject data;
				try {
					data = new JSONObject(response);
					// A missing code, or any code other than 1, leaves the screen open.
					if (data.has("code")) {
						// getInt throws JSONException when code is not a number; that lands in the
						// catch, which shows the modify failure text.
						int code = data.getInt("code");
						if (1 == code) {
							finish();
						}

					}
					// The server msg is shown whatever the code is, so a successful change also
					// shows it while the screen closes.
					if (data.has("msg")) {
						String msg = ParseJsonDataUtils.parseString(data, "msg");
						if (!TextUtils.isEmpty(msg)) {
							ToastUtlis.makeTextShort(ModifyPasswordActivity.this, msg);
						}
					}
					Log.d("修改密码成功：" + response);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtlis.makeTextShort(ModifyPasswordActivity.this, getString(R.string.modify_pw_fail));
				}
			}
		};
	}

	private Response.ErrorListener onFailure() {
		return new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				// Network errors show the fixed failure text, and no server msg is read here.
				ToastUtlis.makeTextShort(ModifyPasswordActivity.this, getString(R.string.modify_pw_fail));
				dialog.dismissProgress();
			}
		};
	}
}
