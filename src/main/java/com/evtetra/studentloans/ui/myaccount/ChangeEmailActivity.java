/*
 * Changes the stored email address entirely on the device, with no network call. On a tap of the
 * attestation button it trims the three inputs, requires all to be non-empty and valid emails,
 * then requires the new and confirm fields to match and the current field to equal the email held
 * by User. Only then does it save the new address through User and close. Each failed check shows
 * a short toast and keeps the screen open.
 */
package com.evtetra.studentloans.ui.myaccount;

import android.annotation.SuppressLint;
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
import com.evtetra.studentloans.utils.RegularUtils;
import com.evtetra.studentloans.utils.ToastUtlis;

/*
 * 重新绑定邮箱
 */
@SuppressLint("CutPasteId")
public class ChangeEmailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView title;
	private ImageView back;
	private EditText nowEmailET;
	private EditText newEmailET;
	private EditText confirmEmailET;
	private Button attestationBtn;
	/**
	 * Source of the current email for the comparison and target of the update.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chenge_email);
		initView();
		initData();
		viewListener();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_headtitle);
		back = (ImageView) findViewById(R.id.iv_return);

		title.setText(R.string.modify_email);

		nowEmailET = (EditText) findViewById(R.id.now_email);
		newEmailET = (EditText) findViewById(R.id.new_email);
		confirmEmailET = (EditText) findViewById(R.id.comfirm_new_email);
		attestationBtn = (Button) findViewById(R.id.attestation_btn);
	}

	private void initData() {
		user = new User(this);
	}

	private void viewListener() {
		back.setOnClickListener(this);
		attestationBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;

		case R.id.attestation_btn:
			String nowEmail = nowEmailET.getText().toString().trim();
			String newEmail = newEmailET.getText().toString().trim();
			String confirmEmail = confirmEmailET.getText().toString().trim();
			// The empty check comes first, so a blank field gets the "not null" toast even if the
			// other fields are malformed.
			if (!TextUtils.isEmpty(nowEmail) && !TextUtils.isEmpty(newEmail)
					&& !TextUtils.isEmpty(confirmEmail)) {
				// A single invalid field among the three fails the whole submission with the
				// invalid-email toast.
				if (!RegularUtils.jugeEmail(nowEmail)
						|| !RegularUtils.jugeEmail(newEmail)
						|| !RegularUtils.jugeEmail(confirmEmail)) {
					ToastUtlis.makeTextShort(this,
							getString(R.string.email_not_valid));
				} else if (TextUtils.equals(newEmail, confirmEmail)
						&& TextUtils.equals(nowEmail, user.getUserEmail())) {
					// Example: with a valid current email matching the stored one but a confirm
					// field that differs from the new one, this branch is skipped and the
					// "different" toast is shown.
					ToastUtlis.makeTextShort(this,
							getString(R.string.email_mofify_success));
					// Saved only through User; nothing is sent to a server.
					user.setUserEmail(newEmail);
					finish();
				} else {
					ToastUtlis.makeTextShort(this,
							getString(R.string.email_different));
				}
			} else {
				ToastUtlis.makeTextShort(this,
						getString(R.string.email_not_null));
			}

			break;
		}
	}

}
