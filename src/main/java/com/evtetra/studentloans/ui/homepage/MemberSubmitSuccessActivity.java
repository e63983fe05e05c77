/*
 * Shows the confirmation screen after an application is submitted, using the
 * activity_submit_success layout. onCreate registers the activity with ActivityManager, binds
 * views in init, and wires listeners and default texts in inContorl. It then replaces the tip text
 * when the launching intent carries the deposit flag. Confirm, the return icon and the back key
 * all lead to backHomePager, and the phone icon opens a Mydialog.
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
import com.evtetra.studentloans.tool.Mydialog;

public class MemberSubmitSuccessActivity extends Activity implements View.OnClickListener {
	private ImageView iv_Return,dial;
	private TextView txt_Title,txt_TiShi;
	private String title;
	private Button bt_Confirm;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_submit_success);
		init();
		inContorl();
		// The flag defaults to false when the extra is absent. It is read after inContorl, so its
		// text overrides the member_tishi text set there.
		boolean isTiXian=getIntent().getBooleanExtra("deposit", false);
		if(isTiXian){
			txt_TiShi.setText("        尊敬的客户,您的提现申请已经提交至我们的提现审核,我们会尽快为您服务!");
		}
	}

	private void init(){
		iv_Return=(ImageView) findViewById(R.id.iv_return);
		txt_Title=(TextView) findViewById(R.id.tv_headtitle);
		bt_Confirm=(Button) findViewById(R.id.bt_confirm);
		txt_TiShi=(TextView) findViewById(R.id.txt_tishi);
		dial=(ImageView) findViewById(R.id.iv_right_menu1);
	}
	private void inContorl(){
		iv_Return.setOnClickListener(this);
		bt_Confirm.setOnClickListener(this);
		dial.setOnClickListener(this);
		dial.setVisibility(View.VISIBLE);
		dial.setImageResource(R.mipmap.dianhua24);
		txt_Title.setText("提交成功");
		txt_TiShi.setText(getResources().getString(R.string.member_tishi));
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 case R.id.bt_confirm:
			backHomePager();
		    break;
		 case R.id.iv_return:
			 backHomePager();
		    break;
		 case R.id.iv_right_menu1:
				Mydialog my = new Mydialog(this);
				my.show();
				break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backHomePager();
	}
	/**
	 * Starts HomeActivity and then finishes this activity, so the success screen is not left on
	 * the back stack.
	 */
	private void backHomePager(){
		Intent intent=new Intent(this,HomeActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().finishActivity(this);
	}
}
