/*
 * Displays the email stored in User, replacing the status text when none is bound. It offers three
 * actions: back, a change-email button that opens ChangeEmailActivity and closes this page, and a
 * header phone icon that shows a Mydialog.
 */
package com.evtetra.studentloans.ui.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseActivity;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.tool.Mydialog;

public class AttestationEmailSueecssActivity extends BaseActivity implements View.OnClickListener {

	private TextView title,emailStatu;
	private TextView email;
	private ImageView back;
	private ImageView phoneBtn;
	private Button changeEmail;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attestation_email_ok);

		initView();
		initData();
		viewListener();

	}

	private void initView() {
		emailStatu = (TextView) this.findViewById(R.id.tv_email);
		title = (TextView) this.findViewById(R.id.tv_headtitle);
		back = (ImageView) this.findViewById(R.id.iv_return);
		email = (TextView) this.findViewById(R.id.email);
		title.setText(R.string.bind_email);
		changeEmail = (Button) this.findViewById(R.id.change_email);
		phoneBtn = (ImageView) this.findViewById(R.id.iv_right_menu1);
		// The header's right icon is made visible and given the phone image here, which is what
		// lets iv_right_menu1 act as the call button in onClick.
		phoneBtn.setVisibility(View.VISIBLE);
		phoneBtn.setImageResource(R.drawable.phone_btn_selector);
	}

	private void initData() {
		user = new User(AttestationEmailSueecssActivity.this);
		email.setText(user.getUserEmail());
		// With no stored email, the address view is left empty and the status line is replaced
		// with the not-bound message.
		if(TextUtils.isEmpty(user.getUserEmail())){
			emailStatu.setText("您未绑定邮箱！");
		}
	}

	private void viewListener() {
		back.setOnClickListener(this);
		changeEmail.setOnClickListener(this);
		phoneBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		case R.id.change_email:
			Intent intent = new Intent(AttestationEmailSueecssActivity.this, ChangeEmailActivity.class);
			startActivity(intent);
			// Finishing here means returning from the change screen does not show this page with
			// the old address.
			finish();
			break;
		case R.id.iv_right_menu1:
			Mydialog callDialog = new Mydialog(AttestationEmailSueecssActivity.this);
			callDialog.show();
			break;
		}
	}

}
