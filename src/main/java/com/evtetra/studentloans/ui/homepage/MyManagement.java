/*
 * Shows a list screen built from fixed values rather than from a request. init fills one map,
 * binds it through a SimpleAdapter to main_listview_item, and wires the back icon to open
 * HomeActivity. The activity registers with ActivityManager on create and unregisters on destroy.
 */
package com.evtetra.studentloans.ui.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.ActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyManagement extends Activity implements View.OnClickListener {

	private ListView mymoney_list;
	private ImageView mymoney_back;
	ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.mymanagentmoney);
		init();
	}

	private void init() {
		mymoney_back = (ImageView) findViewById(R.id.mymoney_back);
		mymoney_back.setOnClickListener(this);
		// The tag is what onClick switches on. Only this view registers the listener, so the
		// Integer cast there always finds a value.
		mymoney_back.setTag(1);
		mymoney_list = (ListView) findViewById(R.id.mymoney_list);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Tloan_application_code", "50.5%");
		map.put("Tprincipal", "周周乐");
		map.put("Tstatus", "001993");
		data.add(map);
		// Keys pair by position with the view ids, so Tloan_application_code fills percent and
		// Tstatus fills productID. Tloan_application_date has no entry in the map, so plansum gets
		// no value from it.
		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.main_listview_item, new String[] {
						"Tloan_application_code", "Tloan_application_date",
						"Tprincipal", "Tstatus" }, new int[] { R.id.percent,
						R.id.plansum, R.id.product, R.id.productID });
		mymoney_list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		int id = (Integer) v.getTag();
		switch (id) {
		case 1:
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().finishActivity(this);
	}
}
