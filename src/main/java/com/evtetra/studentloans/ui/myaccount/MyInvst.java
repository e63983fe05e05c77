/*
 * Shows an investment-details screen whose two buttons act as a toggle: tapping one gives it the
 * homepage1 selector background and gives the other the homepage2 selector. The header's return
 * image closes the screen. onCreate inflates the layout, looks up the views and only then attaches
 * listeners, so every view exists before a listener touches it.
 */
package com.evtetra.studentloans.ui.myaccount;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseActivity;

public class MyInvst extends BaseActivity implements View.OnClickListener {

	private Button have, exit;
	private ImageView back;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.invest_details);

		initView();

		initData();

		viewListener();
	}

	private void viewListener() {

		have.setOnClickListener(this);
		exit.setOnClickListener(this);

	}

	private void initData() {

	}

	private void initView() {

		have = (Button) findViewById(R.id.have);
		exit = (Button) findViewById(R.id.exit);

		back = (ImageView) findViewById(R.id.iv_return);
		back.setOnClickListener(this);

		title = (TextView) findViewById(R.id.tv_headtitle);
		title.setText(R.string.invest_details);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:

			this.finish();

			break;
		case R.id.have:

			// No page or data change follows the tap; only the two backgrounds swap, and the exit
			// case below mirrors it.
			have.setBackgroundResource(R.drawable.homepage1_selector);
			exit.setBackgroundResource(R.drawable.homepage2_selector);

			break;
		case R.id.exit:

			exit.setBackgroundResource(R.drawable.homepage1_selector);
			have.setBackgroundResource(R.drawable.homepage2_selector);

			break;

		default:
			break;
		}
	}

}
