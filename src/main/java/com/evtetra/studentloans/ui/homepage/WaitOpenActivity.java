/*
 * Shows a placeholder screen whose header comes from the "title" intent extra; the confirm button
 * and the return icon both just close it.
 */
package com.evtetra.studentloans.ui.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.ActivityManager;

/**
 * 待开通
 * 
 */
public class WaitOpenActivity extends Activity implements View.OnClickListener {
	private ImageView	iv_Return;
	private Button		bt_Confirm;
	private Intent		intent;
	private TextView	txt_Title;
	private String		title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with ActivityManager here and handed back in onDestroy, so the two calls stay
		// paired.
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_wait_open);
		init();
		inContorl();
	}

	private void init() {
		intent = getIntent();
		// A missing extra gives null, and the header then shows empty text.
		title = intent.getStringExtra("title");
		iv_Return = (ImageView) findViewById(R.id.iv_return);
		txt_Title = (TextView) findViewById(R.id.tv_headtitle);
		bt_Confirm = (Button) findViewById(R.id.bt_confirm);

	}

	private void inContorl() {
		iv_Return.setOnClickListener(this);
		bt_Confirm.setOnClickListener(this);
		txt_Title.setText(title);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_confirm:
			finish();
			break;
		case R.id.iv_return:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().finishActivity(this);
	}

}
