/*
 * Screen listing the current user's loan applications. onCreate binds views, shows a progress
 * dialog and posts a record request carrying the user's registration id, then shows either the
 * record area or the no-network panel. The success listener turns data.Loanrecord into LoanEntity
 * items for ApplicationRecordAdapter, or shows the no-data panel when the array is empty or
 * missing. JSON errors and request failures show a toast and the same no-data panel, and both
 * listeners dismiss the progress dialog.
 */
package com.evtetra.studentloans.ui.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.adapter.ApplicationRecordAdapter;
import com.evtetra.studentloans.application.BaseActivity;
import com.evtetra.studentloans.entity.LoanEntity;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.utils.ApiParams;
import com.evtetra.studentloans.utils.DeviceInfo;
import com.evtetra.studentloans.utils.Log;
import com.evtetra.studentloans.utils.ParseJsonDataUtils;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.view.MyProgressDialog;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request;
import com.evtetra.studentloans.volley.Response;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationRecord extends BaseActivity implements View.OnClickListener {
	private StringRequest request;
	private String record_Url;
	private ImageView iv_Return;
	
	private TextView txt_Title;
	private ListView record_List;
	private LinearLayout layout_Record;
	private ArrayList<LoanEntity> list = new ArrayList<LoanEntity>();
	private RelativeLayout layout_NotWork;
	private RelativeLayout layout_NoData;
	
	private MyProgressDialog progressdialog;
	
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_record);
		// init has to run first, since inControl and isDataNetwork use the views it looks up.
		init();
		inControl();
		// Runs after the request is queued, so it only changes which panel is visible.
		isDataNetwork();
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		request = null;
	}
	
	private void isDataNetwork(){
		// Offline: hide the record area and show the no-network panel instead.
		if (!DeviceInfo.isNetworkConnected(this)) {
			layout_Record.setVisibility(View.GONE);
			layout_NotWork.setVisibility(View.VISIBLE);
		} else {
			layout_Record.setVisibility(View.VISIBLE);
			layout_NotWork.setVisibility(View.GONE);
		}
	}

	private void init() {
		record_Url = "http://203.0.113.10:80/app/getLoanrecord";
		
		iv_Return = (ImageView) findViewById(R.id.iv_return);
		txt_Title = (TextView) findViewById(R.id.tv_headtitle);
		record_List = (ListView) findViewById(R.id.record_list);
		layout_Record = (LinearLayout) findViewById(R.id.layout_record);
		layout_NotWork = (RelativeLayout) findViewById(R.id.include_no_network);
		layout_NoData = (RelativeLayout) findViewById(R.id.include_no_data);
	}

	private void inControl() {
		iv_Return.setOnClickListener(this);
		txt_Title.setText("申请记录");
		
		// Shown before the request is sent; each of the two listeners dismisses it.
		progressdialog = new MyProgressDialog(this);
		progressdialog.show();
		
		// Its registration id is read inside getParams, when the request body is built.
		user = new User(this);
		requestRecord();
	}

	private void requestRecord() {
		request = new StringRequest(Request.Method.POST, record_Url, onSuccess(),
				onFailure()) {
			/**
			 * Passing the request parameters
			 */
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams()
				.with("userId",user.getRegId())
				.with("interfaceUser", "YOUR_INTERFACE_USER")
				.with("interfacePass", "YOUR_INTERFACE_PASS");
			}
		};
		executeRequest(request);
	}

	private Response.Listener<String> onSuccess() {
		return new Response.Listener<String>() {

			// Held by this listener and replaced each time a non-empty record array arrives.
			private ApplicationRecordAdapter adapter;

			@Override
			public void onResponse(String response) {
				Log.i("申请记录成功：" + response.toString());
				// Dismissed before parsing so it closes even if parsing throws.
				progressdialog.dismiss();
				try {
					JSONObject listobject = new JSONObject(response);
					// If "data" is missing, nothing else changes and the panels keep the state
					// isDataNetwork gave them.
					if (listobject.has("data")) {
						JSONObject data = listobject.getJSONObject("data");
						if(data.has("Loanrecord")){
							JSONArray Loanrecord = data.getJSONArray("Loanrecord");
							// This local list shadows the activity's list field, and only this one
							// reaches the adapter.
							List<LoanEntity> list = new ArrayList<LoanEntity>();
							for (int i = 0; i < Loanrecord.length(); i++) {
								JSONObject jsonObject = Loanrecord
										.getJSONObject(i);
								LoanEntity entity = new LoanEntity();
								entity.setId(ParseJsonDataUtils.parseInt(
										jsonObject, "id"));
								entity.setAmount(ParseJsonDataUtils.parseString(
										jsonObject, "amount"));
								entity.setTitle(ParseJsonDataUtils.parseString(
										jsonObject, "title"));
								entity.setProduct_name(ParseJsonDataUtils
										.parseString(jsonObject, "product_name"));
								entity.setStatus(ParseJsonDataUtils.parseString(
										jsonObject, "STATUS"));
								entity.setBid_no(ParseJsonDataUtils.parseString(
										jsonObject, "bid_no"));
								entity.setLoanTerm(ParseJsonDataUtils.parseString(
										jsonObject, "loanTerm"));
								entity.setApr(ParseJsonDataUtils.parseFloat(
										jsonObject, "apr"));
								entity.setProduct_id(ParseJsonDataUtils.parseInt(
										jsonObject, "product_id"));

								list.add(entity);
							}
							// E.g. Loanrecord [] gives size 0 and the no-data panel; two entries
							// give an adapter with two rows.
							if (list.size()<1) {
								layout_NoData.setVisibility(View.VISIBLE);
								layout_Record.setVisibility(View.GONE);
							} else {
								adapter = new ApplicationRecordAdapter(
										ApplicationRecord.this, list,user);
								record_List.setAdapter(adapter);
							}
						}else {
							// "data" exists but has no Loanrecord key: treated the same as an
							// empty list.
							layout_NoData.setVisibility(View.VISIBLE);
							layout_Record.setVisibility(View.GONE);
						}
						
					}
				} catch (JSONException e) {
					// Reached when the body is not a JSON object or an array element is not one;
					// the user sees the submit-failure toast and the no-data panel.
					e.printStackTrace();
					ToastUtlis.makeTextLong(ApplicationRecord.this, getString(R.string.member_submit_fail));
					layout_NoData.setVisibility(View.VISIBLE);
					layout_Record.setVisibility(View.GONE);
				}
				
			}
		};
	}

	private Response.ErrorListener onFailure() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("申请记录失败：" + error.toString());
				// Failure handling matches the JSON error path: close the dialog, toast, show
				// no-data.
				progressdialog.dismiss();
				ToastUtlis.makeTextLong(ApplicationRecord.this, getString(R.string.member_submit_fail));
				layout_NoData.setVisibility(View.VISIBLE);
				layout_Record.setVisibility(View.GONE);
			}
		};
	}

	@Override
	public void onClick(View v) {
		// Only the header's return arrow is wired to this listener; it closes the screen.
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		}
	}

}
