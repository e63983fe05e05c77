/*
 * Runs the member loan application screen. On creation it asks the server whether the user's audit
 * data is uploaded, and the answer either closes the screen, redirects to MemberStructure, or
 * loads the product terms. The product response fills the amount limits, interest rate, loan
 * titles, repayment type and the isExistSaleman flag; when that flag is "0" it also fetches the
 * user's stored card images and contact details. Confirm validates the input, checks the upload
 * status again, then posts the application. Fields set by earlier responses are read later by the
 * click handlers, so submitting depends on those loads having finished.
 */
package com.evtetra.studentloans.ui.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseActivity;
import com.evtetra.studentloans.entity.RepayTypesEntity;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.tool.RequestManager;
import com.evtetra.studentloans.ui.myaccount.MemberStructure;
import com.evtetra.studentloans.utils.ApiParams;
import com.evtetra.studentloans.utils.Log;
import com.evtetra.studentloans.utils.MyCount;
import com.evtetra.studentloans.utils.ParseJsonDataUtils;
import com.evtetra.studentloans.utils.RegularUtils;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.view.ActionSheetDialog;
import com.evtetra.studentloans.view.MyProgressDialog;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request;
import com.evtetra.studentloans.volley.Response;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.NetworkImageView;
import com.evtetra.studentloans.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高级会员借款申请页面
 * 
 */
public class MembeRapply extends BaseActivity implements View.OnClickListener {

	private ImageView iv_Return;
	private TextView txt_Title;
	private EditText moneyEt;
	private EditText salesmanPhoneEt;
	private EditText smsEt;
	private Button bt_Confirm;
	private TextView loanReasonTv;
	private LinearLayout loadLl;
	private NetworkImageView cardFrontImg;
	private NetworkImageView cardBehindImg;
	private NetworkImageView stuFrontImg;
	private NetworkImageView stuBehindImg;
	private TextView schoolNameTv;
	private TextView classNameTv;
	private TextView phoneNumTv;
	private TextView nameTv;
	private LinearLayout contentLl;
	private TextView obtainMessage;
	private TextView refundMethodTv;
	private TextView interestRateTv;
	/**
	 * Trimmed loan reason text, captured on confirm and sent as "title" by submitLoan.
	 */
	private String loanReasonStr;
	private String userId;
	private String[] loanTitleArray;
	/**
	 * Repayment type from the most recent product response; while it is null the confirm handler
	 * refuses to submit.
	 */
	private RepayTypesEntity repayEntity;
	/**
	 * Taken from the product response. The text watcher treats it as a yearly percentage, dividing
	 * by 100 and 12 to get one month of interest, and submitLoan sends it as "apr".
	 */
	private float interestRate;
	/**
	 * Countdown shown on obtainMessage after an SMS code is requested; cancelled on destroy and
	 * reset early when the request fails.
	 */
	private MyCount myCount;
	private TextView cardNameTv;
	private TextView cardNumTv;
	private TextView chsiAccountTv;
	private TextView chsiPwTv;
	private TextView relationTv;
	/**
	 * Values captured from the form on confirm and read later by submitLoan, which runs only after
	 * the asynchronous status check returns.
	 */
	private String money, chsiAccount, chsiPw, smsCode;
	private float minInvestAmount;
	private float minAmount;
	/**
	 * minAmount and maxAmount bound the accepted loan amount in the confirm check and fill the
	 * amount hint; both come from the product response.
	 */
	private float maxAmount;
	private int maxCopies;
	private String salesmanNum;
	/**
	 * Set by the product response. Only "0" makes the salesman and CHSI fields part of validation
	 * and shows the stored data block.
	 */
	private String isExistSaleman;
	private User user;
	private ScrollView scrollView;
	private MyProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init looks up views, and init must run before inControl
		// attaches listeners to them; ifUploadAuditdata then starts the chain of requests.
		setContentView(R.layout.memberapply_activity);
		init();
		inControl();
		ifUploadAuditdata();
	}

	private void init() {
		iv_Return = (ImageView) findViewById(R.id.iv_return);
		txt_Title = (TextView) findViewById(R.id.tv_headtitle);
		moneyEt = (EditText) findViewById(R.id.loan_money);
		salesmanPhoneEt = (EditText) findViewById(R.id.salesman_phone);
		bt_Confirm = (Button) findViewById(R.id.bt_confirm);
		loanReasonTv = (TextView) findViewById(R.id.loan_reason);
		loadLl = (LinearLayout) findViewById(R.id.loading);
		cardFrontImg = (NetworkImageView) findViewById(R.id.card_front_img);
		cardBehindImg = (NetworkImageView) findViewById(R.id.card_behind_img);
		stuFrontImg = (NetworkImageView) findViewById(R.id.stu_front_img);
		stuBehindImg = (NetworkImageView) findViewById(R.id.stu_behind_img);
		relationTv = (TextView) findViewById(R.id.relation);
		schoolNameTv = (TextView) findViewById(R.id.school_name);
		classNameTv = (TextView) findViewById(R.id.class_info);
		phoneNumTv = (TextView) findViewById(R.id.phone_num);
		nameTv = (TextView) findViewById(R.id.name);
		contentLl = (LinearLayout) findViewById(R.id.datum_content);
		obtainMessage = (TextView) findViewById(R.id.obtain_message);
		refundMethodTv = (TextView) findViewById(R.id.refund_method);
		interestRateTv = (TextView) findViewById(R.id.interest_rate);
		smsEt = (EditText) findViewById(R.id.sms_code);
		cardNameTv = (TextView) findViewById(R.id.card_name);
		cardNumTv = (TextView) findViewById(R.id.card_id);
		scrollView = (ScrollView) findViewById(R.id.scroll);
		chsiAccountTv = (TextView) findViewById(R.id.CHSI_account);
		chsiPwTv = (TextView) findViewById(R.id.CHSI_pw);
		// userId is read once here and reused as the "userId" parameter of every request.
		user = new User(this);
		userId = user.getRegId();
		progress = new MyProgressDialog(this);
		// 120000 ms total with 1000 ms ticks gives a 120 second countdown in one second steps.
		myCount = new MyCount(120000, 1000, obtainMessage);
		// Lets the scroll view take focus before its children so no EditText grabs focus and opens
		// the keyboard when the screen opens.
		scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
		scrollView.setFocusable(true);
		scrollView.setFocusableInTouchMode(true);
		/* 设置触摸焦点 */
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pulls focus to the touched view; returning false leaves the touch to the normal
				// handling, so scrolling still works.
				v.requestFocusFromTouch();
				return false;
			}
		});
	}

	/**
	 * 设置监听
	 */
	private void inControl() {
		txt_Title.setText(R.string.apply_loan);
		iv_Return.setOnClickListener(this);
		bt_Confirm.setOnClickListener(this);
		loanReasonTv.setOnClickListener(this);
		obtainMessage.setOnClickListener(this);
		// 当金额改变的时候，值改变，文本输入框也跟着改变
		moneyEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框不为空的时候再进行下面的逻辑判断
				if (!TextUtils.isEmpty(s)) {
					// Recalculates the preview on every edit. Empty text skips the block, so the
					// previous preview stays visible.
					Float aFloat = Float.valueOf(s.toString());
					// 当输入框的数值为整百时，显示本金加一个月的利息
					if (aFloat % 100 == 0) {
						// Principal plus one month of interest: with interestRate 12 and input
						// 1000 this shows 1000 + 1000*12/100/12 = 1010.0. Amounts that are not
						// whole hundreds clear the preview.
						interestRateTv.setText((aFloat + (aFloat * interestRate / 100 / 12)) + "");
					} else {
						interestRateTv.setText("");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回事件
		case R.id.iv_return:
			finish();
			break;
		// 提交
		case R.id.bt_confirm:
			// Every field is re-read on each tap so validation always sees the current text.
			loanReasonStr = loanReasonTv.getText().toString().trim();
			money = moneyEt.getText().toString().trim();
			chsiAccount = chsiAccountTv.getText().toString().trim();
			chsiPw = chsiPwTv.getText().toString().trim();
			salesmanNum = salesmanPhoneEt.getText().toString().trim();
			smsCode = smsEt.getText().toString().trim();
			if (TextUtils.isEmpty(loanReasonStr)) {
				ToastUtlis.makeTextShort(this, getString(R.string.loan_reason));
				return;
			}
			// The salesman and CHSI fields are checked only when isExistSaleman is "0"; otherwise
			// the salesman number is blanked and the SMS code is sent as "1".
			if ("0".equals(isExistSaleman)) {
				boolean smIsEmpty = TextUtils.isEmpty(salesmanNum);
				boolean smsIsEmpty = TextUtils.isEmpty(smsCode);
				boolean caIsEmpty = TextUtils.isEmpty(chsiAccount);
				boolean pwIsEmpty = TextUtils.isEmpty(chsiPw);
				// A pair counts as empty only when both of its fields are empty.
				boolean salamenInfoIsEmpty = (smIsEmpty && smsIsEmpty) ? true : false;
				boolean chsiInfoIsEmpty = (caIsEmpty && pwIsEmpty) ? true : false;
				// 销售员手机号没输入、销售员短信验证码没输入，学信网帐号没输入，学信网密码没输入时
				if (salamenInfoIsEmpty && chsiInfoIsEmpty) {
					ToastUtlis.makeTextShort(this, getString(R.string.remind));
					return;
				} else if (!salamenInfoIsEmpty) {
					if (!RegularUtils.isMobileNO(salesmanNum)) {
						ToastUtlis.makeTextShort(this, getString(R.string.phone_wrong));
						return;
					}
				} else {
					// Reached when only the CHSI pair has input, so the same defaults as the
					// non-salesman case are sent.
					salesmanNum = "";
					smsCode = "1";
				}
			} else {
				salesmanNum = "";
				smsCode = "1";
			}
			if (TextUtils.isEmpty(money)) {
				ToastUtlis.makeTextShort(this, getString(R.string.input_loan_money));
				return;
			}
			// Bounds are inclusive. With minAmount 500 and maxAmount 5000, both 500 and 5000 pass,
			// while 400 shows the range message.
			Float moenyFloat = Float.valueOf(money);
			if (moenyFloat < minAmount || moenyFloat > maxAmount) {
				ToastUtlis.makeTextShort(this,
						String.format(getString(R.string.amount_tip), String.valueOf(minAmount), String.valueOf(maxAmount)));
				return;
			}
			// The amount must be a whole multiple of 100, e.g. 1250 fails. The field is then reset
			// to minAmount as a suggestion.
			if (moenyFloat % 100 != 0) {
				moneyEt.setText("" + minAmount);
				ToastUtlis.makeTextShort(this, getString(R.string.money_100_multiple));
				return;
			}
			if (repayEntity == null) {
				ToastUtlis.makeTextShort(this, getString(R.string.data_load_fail));
				return;
			}
			// Upload status is checked again before posting; that callback either closes the
			// screen or calls submitLoan.
			submintIfUploadAuditdata();
			break;
		case R.id.loan_reason:// 借款事由
			// The reason picker opens only after the product response has filled loanTitleArray.
			if (loanTitleArray != null && loanTitleArray.length > 0) {
				seclectLoanReason();
			}
			break;
		case R.id.obtain_message:// 获取短信验证码
			// The trimmed phone number is captured as a final local so the anonymous request can
			// read it in getParams.
			final String salesmanPhone = salesmanPhoneEt.getText().toString().trim();
			if (TextUtils.isEmpty(salesmanPhone)) {
				ToastUtlis.makeTextShort(this, getString(R.string.nomember_phone));
				return;
			}
			if (!RegularUtils.isMobileNO(salesmanPhone)) {
				ToastUtlis.makeTextShort(this, getString(R.string.phone_wrong));
				return;
			}
			StringBuffer smsUrl = new StringBuffer("http://203.0.113.10:80");
			smsUrl.append("/app/sendSMS");
			executeRequest(new StringRequest(Request.Method.POST, smsUrl.toString(), getCodeOnSuccess(), getCodeOnFailure()) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					return new ApiParams().with("mobile", salesmanPhone).with("userId", userId).with("flag", "1")
							.with("interfaceUser", "YOUR_INTERFACE_USER").with("interfacePass", "YOUR_INTERFACE_PASS");
				}
			});
			// The countdown starts as soon as the request is queued, without waiting for the
			// reply; the SMS callbacks stop it if sending fails.
			myCount.start();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it no longer updates obtainMessage after the activity is gone.
		myCount.cancel();
	}

	/**
	 * 提交申请
	 */
	private void submitLoan() {
		// Built from the fields captured on confirm. The map is final so getParams can return it
		// when the request is sent.
		final Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("amount", money);
		map.put("repaymentId", repayEntity.getId());
		// Float-to-string concatenation, so a rate of 12 is sent as "12.0".
		map.put("apr", interestRate + "");
		map.put("salesmanMoblie", salesmanNum);
		map.put("sms", smsCode);
		map.put("title", loanReasonStr);
		map.put("userName", chsiAccount);
		map.put("password", chsiPw);
		map.put("interfaceUser", "YOUR_INTERFACE_USER");
		map.put("interfacePass", "YOUR_INTERFACE_PASS");
		StringBuffer url = new StringBuffer("http://203.0.113.10:80");
		url.append("/app/saveOrUpdataLoanApplication");
		executeRequest(new StringRequest(Request.Method.POST, url.toString(), submitLoanSuccess(), submitLoanFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return map;
			}
		});
	}

	/**
	 * 获取产品数据
	 */
	private void productRequestData() {
		// Its success handler fills the amount limits, rate, titles and repayment type that
		// confirm depends on.
		String product_url = new StringBuilder().append("http://203.0.113.10:80").append("/app/getLoanData").toString();
		executeRequest(new StringRequest(Request.Method.POST, product_url, onProductSuccess(), onProductFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams().with("interfaceUser", "YOUR_INTERFACE_USER").with("interfacePass", "YOUR_INTERFACE_PASS")
						.with("userId", userId);
			}
		});
	}

	/**
	 * 检测用户资料是否已上传，并获取用户资料
	 */
	private void ifUploadAuditdata() {
		// The loading view stays visible through the following requests and is hidden by whichever
		// callback ends the chain.
		loadLl.setVisibility(View.VISIBLE);
		String requestUrl = new StringBuilder("http://203.0.113.10:80").append("/app/ifUploadAuditdata").toString();
		executeRequest(new StringRequest(Request.Method.POST, requestUrl, ifUploadAuditdataSuccess(), ifUploadAuditdataFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams().with("userId", userId).with("interfaceUser", "YOUR_INTERFACE_USER").with("interfacePass", "YOUR_INTERFACE_PASS");
			}
		});
	}

	/**
	 * 提交之后再次检测用户资料
	 */
	private void submintIfUploadAuditdata() {
		// The progress dialog stays up until the status callback ends the flow or, after
		// submitLoan, one of the submit callbacks dismisses it.
		progress.show();
		String requestUrl = new StringBuilder("http://203.0.113.10:80").append("/app/ifUploadAuditdata").toString();
		executeRequest(new StringRequest(Request.Method.POST, requestUrl, submintifUpAuditSuccess(), submintifUpAuditFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams().with("userId", userId).with("interfaceUser", "YOUR_INTERFACE_USER").with("interfacePass", "YOUR_INTERFACE_PASS");
			}
		});
	}

	/**
	 * 获取用户资料
	 */
	private void getDatum() {
		// Called only when isExistSaleman is "0", to fill the stored-data block shown in
		// contentLl.
		String requestUrl = new StringBuilder("http://203.0.113.10:80").append("/app/getAuditdataInfo").toString();
		executeRequest(new StringRequest(Request.Method.POST, requestUrl, getDatumSuccess(), getDatumFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams().with("userId", userId).with("interfaceUser", "YOUR_INTERFACE_USER").with("interfacePass", "YOUR_INTERFACE_PASS");
			}
		});
	}

	/**
	 * Handles the first status check. Audit data present with a settle record closes the screen;
	 * audit data present without one loads the product terms; no audit data sends the user to
	 * MemberStructure with "apply" set.
	 */
	private Response.Listener<String> ifUploadAuditdataSuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("用户资料是否上传成功：" + response);
				try {
					JSONObject responseJson = new JSONObject(response);
					// A response without "data" only hides the loader, which leaves the form
					// without limits or repayment type.
					if (responseJson.has("data")) {
						JSONObject data = responseJson.getJSONObject("data");
						String isExistAuditdata = ParseJsonDataUtils.parseString(data, "isExistAuditdata");
						String isExistSettleRecord = ParseJsonDataUtils.parseString(data, "isExistSettleRecord");
						String realityName = ParseJsonDataUtils.parseString(data, "realityName");
						String idNumber = ParseJsonDataUtils.parseString(data, "idNumber");
						if ("1".equals(isExistAuditdata)) {
							if ("1".equals(isExistSettleRecord)) {
								ToastUtlis.makeTextLong(MembeRapply.this, getString(R.string.member_yi_tijiao));
								finish();
								overridePendingTransition(0, 0);
							} else {
								// The loader is kept visible here; the product callbacks or
								// getDatum's callbacks hide it.
								productRequestData();
							}
						} else {
							ToastUtlis.makeTextShort(MembeRapply.this, getString(R.string.input_user_datum));
							Intent intent = new Intent(MembeRapply.this, MemberStructure.class);
							intent.putExtra("apply", true);
							startActivity(intent);
							finish();
							overridePendingTransition(0, 0);
						}
						// Name and ID number are stored and shown on every branch, even when the
						// screen is finishing.
						if (!TextUtils.isEmpty(realityName)) {
							user.setRealName(realityName);
							cardNameTv.setText(realityName);
						}
						if (!TextUtils.isEmpty(idNumber)) {
							user.setCredentialNum(idNumber);
							cardNumTv.setText(idNumber);
						}
					} else {
						loadLl.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadLl.setVisibility(View.GONE);
					ToastUtlis.makeTextShort(MembeRapply.this, getString(R.string.request_fail));
				}
			}
		};
	}

	private Response.ErrorListener ifUploadAuditdataFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("用户资料是否上传失败：" + error);
				loadLl.setVisibility(View.GONE);
				ToastUtlis.makeTextShort(MembeRapply.this, getString(R.string.request_fail));
			}
		};
	}

	/**
	 * Handles the pre-submit check. Only isExistSettleRecord is read here: "1" means an
	 * application already exists and the screen closes, and anything else submits.
	 */
	private Response.Listener<String> submintifUpAuditSuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("用户资料是否上传成功：" + response);
				try {
					JSONObject responseJson = new JSONObject(response);
					if (responseJson.has("data")) {
						JSONObject data = responseJson.getJSONObject("data");
						String isExistSettleRecord = ParseJsonDataUtils.parseString(data, "isExistSettleRecord");
						if ("1".equals(isExistSettleRecord)) {
							progress.dismissProgress();
							ToastUtlis.makeTextLong(MembeRapply.this, getString(R.string.member_yi_tijiao));
							finish();
							overridePendingTransition(0, 0);
						} else {
							// The progress dialog is left showing; the submitLoan callbacks
							// dismiss it.
							submitLoan();
						}
					} else {
						progress.dismissProgress();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					progress.dismissProgress();
					ToastUtlis.makeTextShort(MembeRapply.this, getString(R.string.request_fail));
				}
			}
		};
	}

	private Response.ErrorListener submintifUpAuditFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("用户资料是否上传失败：" + error);
				progress.dismissProgress();
				ToastUtlis.makeTextShort(MembeRapply.this, getString(R.string.request_fail));
			}
		};
	}

	private Response.ErrorListener onProductFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadLl.setVisibility(View.GONE);
				ToastUtlis.makeTextLong(getApplicationContext(), getResources().getString(R.string.data_load_fail));
			}
		};
	}

	/**
	 * Fills the terms used by the form and confirm check. Each product entry overwrites the same
	 * fields, so the last entry's values are the ones kept.
	 */
	private Response.Listener<String> onProductSuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String loanInfoRespone) {
				Log.d("借款信息：" + loanInfoRespone);
				try {
					JSONObject responseJson = new JSONObject(loanInfoRespone);
					if (responseJson.has("data")) {
						JSONObject data = responseJson.getJSONObject("data");
						if (data.has("product")) {
							JSONArray product = data.getJSONArray("product");
							// Starts at 0, so an empty product array sets interestRate to 0.
							float maxInterestRate = 0;
							for (int i = 0; i < product.length(); i++) {
								JSONObject jsonObject = product.getJSONObject(i);
								maxCopies = ParseJsonDataUtils.parseInt(jsonObject, "maxCopies");
								minAmount = ParseJsonDataUtils.parseFloat(jsonObject, "minAmount");
								maxAmount = ParseJsonDataUtils.parseFloat(jsonObject, "maxAmount");
								minInvestAmount = ParseJsonDataUtils.parseFloat(jsonObject, "minInvestAmount");
								maxInterestRate = ParseJsonDataUtils.parseFloat(jsonObject, "maxInterestRate");
							}
							moneyEt.setHint(String.format(getString(R.string.amount_tip), String.valueOf(minAmount), String.valueOf(maxAmount)));
							interestRate = maxInterestRate;
						}
						String loanTitle = ParseJsonDataUtils.parseString(data, "loanTitle");
						// Loan titles come as one comma-separated string, and the first one is
						// preselected as the default reason.
						loanTitleArray = loanTitle.split(",");
						loanReasonTv.setText(loanTitleArray[0]);
						if (data.has("repaymentTypes")) {
							JSONArray array = data.getJSONArray("repaymentTypes");
							JSONObject object = null;
							// Each entry replaces repayEntity, so the last repayment type is the
							// one submitted and shown.
							for (int i = 0; i < array.length(); i++) {
								object = array.getJSONObject(i);
								repayEntity = new RepayTypesEntity();
								repayEntity.setId(ParseJsonDataUtils.parseString(object, "id"));
								repayEntity.setName(ParseJsonDataUtils.parseString(object, "name"));
							}
							if (repayEntity != null) {
								refundMethodTv.setText(repayEntity.getName());
							}
						}
						isExistSaleman = ParseJsonDataUtils.parseString(data, "isExistSaleman");
						// With "0" the loader stays until getDatum's callbacks run; otherwise the
						// loader and stored-data block are hidden right away.
						if ("0".equals(isExistSaleman)) {
							getDatum();
							contentLl.setVisibility(View.VISIBLE);
						} else {
							loadLl.setVisibility(View.GONE);
							contentLl.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadLl.setVisibility(View.GONE);
					ToastUtlis.makeTextLong(getApplicationContext(), getResources().getString(R.string.data_load_fail));
				}
			}
		};
	}

	/**
	 * Fills the read-only data block. The loader is hidden before parsing, so a bad body still
	 * clears it.
	 */
	private Response.Listener<String> getDatumSuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("获取用户资料成功：" + response);
				loadLl.setVisibility(View.GONE);
				try {
					JSONObject responseJson = new JSONObject(response);
					if (responseJson.has("idCard")) {
						JSONArray idCardArray = responseJson.getJSONArray("idCard");
						// Entries are matched by their name label to the front or back image;
						// entries with an empty imagePath are skipped, and each image URL is the
						// server base plus imagePath.
						for (int i = 0; i < idCardArray.length(); i++) {
							JSONObject object = idCardArray.getJSONObject(i);
							String name = ParseJsonDataUtils.parseString(object, "name");
							String imagePath = ParseJsonDataUtils.parseString(object, "imagePath");
							if ("正面".equals(name) && !TextUtils.isEmpty(imagePath)) {
								cardFrontImg.setImageUrl(new StringBuffer("http://203.0.113.10:80").append(imagePath).toString(), RequestManager.getImageLoader());
							} else if ("反面".equals(name) && !TextUtils.isEmpty(imagePath)) {
								cardBehindImg.setImageUrl(new StringBuffer("http://203.0.113.10:80").append(imagePath).toString(), RequestManager.getImageLoader());
							}
						}
					}
					if (responseJson.has("studentCard")) {
						JSONArray stuImgArray = responseJson.getJSONArray("studentCard");
						for (int i = 0; i < stuImgArray.length(); i++) {
							JSONObject object = stuImgArray.getJSONObject(i);
							String name = ParseJsonDataUtils.parseString(object, "name");
							String imagePath = ParseJsonDataUtils.parseString(object, "imagePath");
							if ("正面".equals(name) && !TextUtils.isEmpty(imagePath)) {
								stuFrontImg.setImageUrl(new StringBuffer("http://203.0.113.10:80").append(imagePath).toString(), RequestManager.getImageLoader());
							} else if ("反面".equals(name) && !TextUtils.isEmpty(imagePath)) {
								stuBehindImg.setImageUrl(new StringBuffer("http://203.0.113.10:80").append(imagePath).toString(), RequestManager.getImageLoader());
							}
						}
					}
					// studentInfo and likeMan are JSON text fields parsed again with Gson into
					// maps keyed by fixed labels; any label that is missing leaves its TextView
					// unchanged.
					if (responseJson.has("studentInfo")) {
						Gson gson = new Gson();
						String studentInfo = responseJson.getString("studentInfo");
						Map<String, Object> map = gson.fromJson(studentInfo, Map.class);
						if (map.containsKey("学校名称")) {
							schoolNameTv.setText(map.get("学校名称").toString());
						}
						if (map.containsKey("班级信息")) {
							classNameTv.setText(map.get("班级信息").toString());
						}
					}
					if (responseJson.has("likeMan")) {
						Gson gson = new Gson();
						String likeManInfo = responseJson.getString("likeMan");
						Map<String, Object> map = gson.fromJson(likeManInfo, Map.class);
						if (map.containsKey("联系人关系")) {
							relationTv.setText(map.get("联系人关系").toString());
						}
						if (map.containsKey("姓名")) {
							nameTv.setText(map.get("姓名").toString());
						}
						if (map.containsKey("手机号")) {
							phoneNumTv.setText(map.get("手机号").toString());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private Response.ErrorListener getDatumFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("获取用户资料失败：" + error);
				loadLl.setVisibility(View.GONE);
				ToastUtlis.makeTextShort(MembeRapply.this, getString(R.string.get_datum_fail));
			}
		};
	}

	/**
	 * The dialog is dismissed first so it closes on every outcome. Code 1 opens the success screen
	 * and finishes this one.
	 */
	private Response.Listener<String> submitLoanSuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progress.dismissProgress();
				try {
					JSONObject responseJson = new JSONObject(response);
					if (ParseJsonDataUtils.parseInt(responseJson, "code") == 1) {
						Intent intent = new Intent();
						intent.setClass(MembeRapply.this, MemberSubmitSuccessActivity.class);
						startActivity(intent);
						finish();
					} else {
						// The server's msg is shown when present, otherwise a generic failure
						// text.
						String msg = ParseJsonDataUtils.parseString(responseJson, "msg");
						if (!TextUtils.isEmpty(msg)) {
							ToastUtlis.makeTextLong(MembeRapply.this, msg);
						} else {
							ToastUtlis.makeTextLong(MembeRapply.this, getString(R.string.loan_request_fail));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private Response.ErrorListener submitLoanFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("提交借款失败：" + error.toString());
				progress.dismissProgress();
				ToastUtlis.makeTextLong(MembeRapply.this, getString(R.string.loan_request_fail));
			}
		};
	}

	/**
	 * 选择借款事由
	 */
	private void seclectLoanReason() {
		// The dialog cannot be cancelled or dismissed by an outside touch, so the user must pick a
		// reason to close it.
		ActionSheetDialog dialog = new ActionSheetDialog(this);
		dialog.builder();
		dialog.setTitle("请选择您的借款事由");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		for (int i = 0; i < loanTitleArray.length; i++) {
			String name = loanTitleArray[i];
			dialog.addSheetItem(name, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					// which is reduced by one to index loanTitleArray, so this relies on the
					// dialog numbering items from 1 in the order they were added.
					loanReasonTv.setText(loanTitleArray[which - 1]);
				}
			});
		}
		dialog.show();
	}

	/**
	 * 获取验证码成功回调
	 */
	private Response.Listener<String> getCodeOnSuccess() {
		// A code other than 1 stops the countdown and calls onFinish at once so obtainMessage
		// returns to its ready state; any non-empty msg is shown whether or not the code is 1.
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("短信验证：" + response);
				try {
					JSONObject message = new JSONObject(response);
					if (message.has("code")) {
						int code = message.getInt("code");
						if (code != 1) {
							myCount.cancel();
							myCount.onFinish();
						}
					}
					if (message.has("msg")) {
						String msg = message.getString("msg");
						if (!TextUtils.isEmpty(msg)) {
							ToastUtlis.makeTextShort(MembeRapply.this, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 获取验证码失败回调
	 */
	private Response.ErrorListener getCodeOnFailure() {
		// A network or server error resets the countdown the same way, so the user can request a
		// code again right away.
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("短信验证：" + error);
				Toast.makeText(MembeRapply.this, "服务器异常，请稍后再试", Toast.LENGTH_LONG).show();
				myCount.cancel();
				myCount.onFinish();
			}
		};
	}
}
