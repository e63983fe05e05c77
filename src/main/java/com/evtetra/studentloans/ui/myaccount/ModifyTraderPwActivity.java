package com.evtetra.studentloans.ui.myaccount;

import android.view.View;

import com.evtetra.studentloans.application.BaseActivity;

public class ModifyTraderPwActivity extends BaseActivity implements View.OnClickListener{

	@Override
	public void onClick(View v) {
	}
}
