/*
 * Lets the user enter a new mobile number and request an SMS code for it. The host activity is
 * cast to BindMobilNumActivity on attach and runs the Volley request. Tapping the get-code view
 * validates the number, posts it to the send-SMS endpoint and starts a MyCount countdown on that
 * view. The code treats a non-clickable code view as "countdown running": editing the number, a
 * JSON error or a request error cancels the countdown and calls onFinish(). A numeric "message" in
 * the response is kept in smsCode.
 */
package com.evtetra.studentloans.ui.myaccount;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.utils.ApiParams;
import com.evtetra.studentloans.utils.MyCount;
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

/*
 * 重新填写手机号码
 */
public class ChangeMobileFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set in onAttach; a host of any other activity type throws ClassCastException there.
	 */
	private BindMobilNumActivity activity;
	private EditText mobilNumET;
	private EditText smsCodeET;
	private Button submitBtn;

	private String smsCode;
	private String phoneNum;
	private TextView smsCodeTV;
	private String url;
	/**
	 * Created with 60000, 1000 and the code view; the same instance is restarted for every code
	 * request.
	 */
	MyCount myCount;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BindMobilNumActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.change_bind_mobil, null);
		mobilNumET = (EditText) view.findViewById(R.id.mobil_num);
		smsCodeET = (EditText) view.findViewById(R.id.sms_code);
		submitBtn = (Button) view.findViewById(R.id.submitBtn);
		smsCodeTV = (TextView) view.findViewById(R.id.get_sms_code);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		submitBtn.setOnClickListener(this);
		smsCodeTV.setOnClickListener(this);

		StringBuffer buffer = new StringBuffer();
		buffer.append("http://203.0.113.77:80").append(
				"/app/sendSMS");
		url = buffer.toString();
		// Built here because smsCodeTV exists only after onCreateView.
		myCount = new MyCount(60000, 1000, smsCodeTV);
		
		mobilNumET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) { }
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {
				// Changing the number while a countdown runs ends it, so a code can be requested
				// again for the new number.
				if(!smsCodeTV.isClickable()) {
					myCount.cancel();
					myCount.onFinish();
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels only a running countdown so it cannot keep updating the view after the fragment
		// is destroyed.
		if(!smsCodeTV.isClickable()) 
			myCount.cancel();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_sms_code:
			// Read into a field because getParams() runs later, when Volley builds the body.
			phoneNum = mobilNumET.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNum)) {
				ToastUtlis.makeTextShort(activity,
						activity.getString(R.string.nomember_phone));
			} else if (!RegularUtils.isMobileNO(phoneNum)) {
				ToastUtlis.makeTextShort(activity,
						activity.getString(R.string.phone_wrong));
			} else {
				StringRequest getCodeRequest = new StringRequest(Request.Method.POST,
						url, getCodeOnSuccess(), getCodeOnFailure()) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						return new ApiParams()
								.with("mobile", phoneNum)
								.with("interfaceUser",
										"YOUR_INTERFACE_USER")
								.with("interfacePass",
										"YOUR_INTERFACE_PASS");
					}
				};
				activity.executeRequest(getCodeRequest);
				// The countdown starts as soon as the request is queued, without waiting for the
				// response; the listeners undo it on failure.
				myCount.start();
			}
			break;

		}
	}

	private Response.Listener<String> getCodeOnSuccess() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject responseJson = new JSONObject(response);
					if (responseJson.has("message")) {
						String result = responseJson.getString("message");
						// Only a numeric message is treated as the code; any other message leaves
						// smsCode unchanged.
						if (RegularUtils.isNumber(result))
							smsCode = result;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// An unparseable response ends the countdown so the user can request again at
					// once.
					myCount.cancel();
					myCount.onFinish();
				}
			}
		};
	}
	
	private Response.ErrorListener getCodeOnFailure() {
		return new Response.ErrorListener() {
			@Override
				public void onErrorResponse(VolleyError error) {
					// Same reset as a JSON error, so a failed send never leaves the code view
					// locked.
					myCount.cancel();
					myCount.onFinish();
					System.out.println("登录请求失败=" + error);
				}
		};
	}

}
