/*
 * Shows the confirmation screen after a non-member application, using the same layout as the
 * member success screen but leaving the layout's own tip text as it is. init binds the views, and
 * inContorl sets the title, shows the phone icon and wires the listeners. Confirm and return
 * simply finish, going back to the screen below in the back stack, while the phone icon opens a
 * Mydialog. The activity registers with ActivityManager on create and unregisters on destroy.
 */
package com.evtetra.studentloans.ui.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.ActivityManager;
import com.evtetra.studentloans.tool.Mydialog;

public class NoMemberSubmitSuccessActivity extends Activity implements View.OnClickListener {
	private ImageView iv_Return,dial;
	private TextView txt_Title;
	private Button bt_Confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_submit_success);
		init();
		inContorl();
	}
	private void init(){
		iv_Return=(ImageView) findViewById(R.id.iv_return);
		dial=(ImageView) findViewById(R.id.iv_right_menu1);
		txt_Title=(TextView) findViewById(R.id.tv_headtitle);
		bt_Confirm=(Button) findViewById(R.id.bt_confirm);
	}
	private void inContorl(){
		iv_Return.setOnClickListener(this);
		bt_Confirm.setOnClickListener(this);
		txt_Title.setText("提交成功");
		dial.setOnClickListener(this);
		dial.setVisibility(View.VISIBLE);
		dial.setImageResource(R.mipmap.dianhua24);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 case R.id.bt_confirm:
			finish();
		    break;
		 case R.id.iv_return:
			finish();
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
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().finishActivity(this);
	}
}
