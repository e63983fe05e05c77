/*
 * Shows a loan application list with one fixed row, built in init from a hard-coded map.
 * SimpleAdapter copies each map value into the row by position, so the i-th key in the from array
 * fills the i-th id in the to array. The back icon starts HomeActivity instead of finishing this
 * activity.
 */
package com.evtetra.studentloans.ui.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseActivity;
import com.evtetra.studentloans.ui.homepage.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoanApplication extends BaseActivity implements View.OnClickListener {

	private ImageView lian_back;

	private ListView loan_list;
	
	/**
	 * Backing list for the adapter; it holds exactly one map after init.
	 */
	ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loanapplication);
		init();
	}

	private void init() {
		loan_list = (ListView) findViewById(R.id.loan_list);

		lian_back = (ImageView) findViewById(R.id.lian_back);
		lian_back.setOnClickListener(this);

		HashMap<String, Object> map = new   HashMap<String, Object>();     
	    map.put("Tloan_application_code","金领版3.0" );      
	    map.put("Tprincipal", "4.32%");     
	    map.put("Tstatus", "50周");    
		map.put("Ts" , "已通过");
	    data.add(map);     
        
          SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.loan_list, new String []{"Tloan_application_code",   "Tprincipal" ,"Tstatus","Ts"}, 
										new int []{R.id.textView1,R.id.textView2,R.id.textView3,R.id.textView4});

		loan_list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lian_back:
			// A new HomeActivity is started and this one is not finished, so it stays on the back
			// stack.
			Intent intent = new Intent(LoanApplication.this, HomeActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
