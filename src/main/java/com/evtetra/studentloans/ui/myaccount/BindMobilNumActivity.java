/*
 * Host screen for changing the phone number. It sets the header title and back arrow, then places
 * a ChangeMobileFragment in the bind_mobile_content container, and that fragment does the actual
 * work.
 */
package com.evtetra.studentloans.ui.myaccount;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseFragmentActivity;

/**
 * 修改手机号码，页面内容是ChangeMobileFragment
 */
public class BindMobilNumActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView title;
	private ImageView back;// 返回键

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_mobile);
		title = (TextView) findViewById(R.id.tv_headtitle);
		title.setText("修改手机号码");
		back = (ImageView) findViewById(R.id.iv_return);
		back.setOnClickListener(this);
		// Added only on first creation. After recreation the fragment manager restores the
		// existing fragment, and adding another would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.bind_mobile_content, new ChangeMobileFragment()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		}
	}
}
