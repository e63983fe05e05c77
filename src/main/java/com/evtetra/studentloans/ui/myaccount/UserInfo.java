/*
 * Profile screen that shows the stored user's details and routes to each security setting. The
 * fields are re-read from User in onResume, so changes made on a child screen show on return.
 * onClick builds one Intent per row and launches it at the end; some rows pick their target by
 * whether an email is stored or a bank card is bound.
 */
package com.evtetra.studentloans.ui.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseActivity;
import com.evtetra.studentloans.entity.User;

/**
 * 个人信息：显示保存的个人资料，并进入各项安全设置
 */
public class UserInfo extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private ImageView back;// 返回键
	private TextView realNameTV;// 真实姓名
	private TextView genderTV;// 性别
	private TextView ageTV;// 年龄
	private TextView maritalTV;// 婚姻状况
	private TextView educationTV;// 学历
	private TextView provinceTV;// 省份
	private TextView cityTV;// 城市
	private TextView carTV;// 车产
	private TextView houseTV;// 房产
	private TextView mobileTV;// 手机号码
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		initView();
		viewListener();
		// Must be set here because onResume, which always follows onCreate, reads it in initData.
		user = new User(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just once, so edits made on child screens appear when the user
		// comes back.
		initData();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.iv_return);
		title = (TextView) findViewById(R.id.tv_headtitle);
		title.setText("个人信息");
		realNameTV = (TextView) findViewById(R.id.info_real_name);
		genderTV = (TextView) findViewById(R.id.info_gender);
		ageTV = (TextView) findViewById(R.id.info_age);
		maritalTV = (TextView) findViewById(R.id.info_marital);
		educationTV = (TextView) findViewById(R.id.info_education);
		provinceTV = (TextView) findViewById(R.id.info_province);
		cityTV = (TextView) findViewById(R.id.info_city);
		carTV = (TextView) findViewById(R.id.info_car);
		houseTV = (TextView) findViewById(R.id.info_house);
		mobileTV = (TextView) findViewById(R.id.info_mobile);
	}

	private void viewListener() {
		back.setOnClickListener(this);
		findViewById(R.id.row_login_pw).setOnClickListener(this);
		findViewById(R.id.row_trade_pw).setOnClickListener(this);
		findViewById(R.id.row_email).setOnClickListener(this);
		findViewById(R.id.row_real_name).setOnClickListener(this);
		findViewById(R.id.row_bank_card).setOnClickListener(this);
		findViewById(R.id.row_mobile).setOnClickListener(this);
	}

	private void initData() {
		realNameTV.setText(user.getRealName());
		genderTV.setText(user.getGender());
		ageTV.setText(user.getAge());
		maritalTV.setText(user.getMarital());
		educationTV.setText(user.getEducation());
		provinceTV.setText(user.getProvince());
		cityTV.setText(user.getCity());
		carTV.setText(user.getCar());
		houseTV.setText(user.getHouse());
		mobileTV.setText(user.getMobile());
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Read on every click, so an email bound in the meantime takes effect immediately.
		boolean hasEmail = !TextUtils.isEmpty(user.getUserEmail());
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			// Returns rather than breaks, so no activity is started.
			return;
		// 登录密码
		case R.id.row_login_pw:
			intent.setClass(this, SetQueTraderPwActivity.class);
			// Both password rows open the same screen; the "code" extra picks the mode, 1 for the
			// login password and 2 for the trade password.
			intent.putExtra("code", 1);
			break;
		// 交易密码
		case R.id.row_trade_pw:
			intent.setClass(this, SetQueTraderPwActivity.class);
			intent.putExtra("code", 2);
			break;
		// 邮箱
		case R.id.row_email:
			// With an email stored this opens the success view; otherwise it opens the binding
			// form.
			intent.setClass(this, hasEmail ? AttestationEmailSueecssActivity.class : AttestationEmailActivity.class);
			break;
		// 实名认证，未绑定邮箱时先绑定邮箱
		case R.id.row_real_name:
			// Without an email, the email form opens instead, with a true
			// "AuthenticationNameActivity" flag.
			if (hasEmail) {
				intent.setClass(this, AuthenticationNameActivity.class);
			} else {
				intent.setClass(this, AttestationEmailActivity.class);
				intent.putExtra("AuthenticationNameActivity", true);
			}
			break;
		// 银行卡
		case R.id.row_bank_card:
			intent.setClass(this, BindBankActivity.class);
			// "checkBank" is added only when a card is already bound; otherwise BindBankActivity
			// gets no extra.
			if (user.getBankBind()) {
				intent.putExtra("checkBank", true);
			}
			break;
		// 手机号码
		case R.id.row_mobile:
			intent.setClass(this, BindMobilNumActivity.class);
			break;
		default:
			// Unknown view ids start nothing.
			return;
		}
		// Reached only by the row cases, each of which has set a target class; every other path
		// returned earlier.
		startActivity(intent);
	}
}
