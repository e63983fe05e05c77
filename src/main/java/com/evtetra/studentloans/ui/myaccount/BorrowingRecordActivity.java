/*
 * Shows the signed-in user's loan records. onCreate sets up the views, wires the controls and
 * immediately posts the user's registration id to the loan-record endpoint, and then toggles the
 * record panel by network state. The success listener parses the "data.Loanrecord" array into
 * LoanEntity objects and binds them to the list through MyAdapter. An empty array, malformed JSON
 * or a request error hides the record panel and shows the no-data panel instead. The progress
 * dialog is shown before the request and dismissed in both listeners.
 */
package com.evtetra.studentloans.ui.myaccount;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetra.studentloans.R;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的借款记录界面
 */
public class BorrowingRecordActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView iv_Return;
	private TextView txt_Title;
	private LinearLayout layout_Record;
	/**
	 * Endpoint that request() posts to; set once in init().
	 */
	private String record_Url;
	private ListView record_List;
	private ArrayList<LoanEntity> list;
	/**
	 * Shown by request() and dismissed by whichever listener fires, so each show is paired with
	 * exactly one dismiss.
	 */
	private MyProgressDialog progressdialog;
	/**
	 * Supplies the userId request parameter through getRegId().
	 */
	private User user;
	/**
	 * Shown in place of layout_Record whenever there are no records to display or loading fails.
	 */
	private LinearLayout noDataLl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.borrowing_record_layout);
		init();
		// inControl() already queues the request, so the network check below only sets panel
		// visibility: when offline the request is still sent and its error listener later shows
		// the no-data panel.
		inControl();
		isDataNetwork();
	}

	/**
	 * Only changes visibility; it does not block or retry the request.
	 */
	private void isDataNetwork() {
		if (DeviceInfo.isNetworkConnected(this)) {
			// 设置数据网络可用时的页面
			layout_Record.setVisibility(View.VISIBLE);
		} else {
			// 设置数据网络不可用时的页面
			layout_Record.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		record_Url = "http://203.0.113.77:80/app/getLoanrecord";
		iv_Return = (ImageView) findViewById(R.id.iv_return);
		txt_Title = (TextView) findViewById(R.id.tv_headtitle);
		record_List = (ListView) findViewById(R.id.record_list);
		layout_Record = (LinearLayout) findViewById(R.id.layout_record);
		noDataLl = (LinearLayout) findViewById(R.id.no_data_ll);

		list = new ArrayList<LoanEntity>();
	}

	/**
	 * The dialog and User must be created before request(), because request() shows the dialog and
	 * getParams() reads the user.
	 */
	private void inControl() {
		iv_Return.setOnClickListener(this);
		txt_Title.setText(R.string.borrowing_record);

		progressdialog = new MyProgressDialog(this);
		user = new User(this);

		request();
	}

	/**
	 * 请求网络
	 */
	private void request() {
		progressdialog.show();

		// getParams() is overridden so Volley sends the fields as a POST form body; the user id is
		// read when the body is built, not when the request object is created.
		StringRequest request = new StringRequest(Request.Method.POST, record_Url,
				onSuccess(), onFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams().with("userId", user.getRegId())
						.with("interfaceUser", "YOUR_INTERFACE_USER")
						.with("interfacePass", "YOUR_INTERFACE_PASS");
			}
		};
		executeRequest(request);
	}

	private Response.Listener<String> onSuccess() {
		return new Response.Listener<String>() {
			// Replaced with a fresh adapter on each successful response that contains records.
			private MyAdapter adapter;

			@Override
			public void onResponse(String response) {
				Log.d(response.toString());
				// Dismissed before parsing, so the dialog closes whether or not the body parses.
				progressdialog.dismiss();
				try {
					JSONObject responseData = new JSONObject(response);
					// If "data" or "Loanrecord" is missing, nothing is toggled: the panels keep
					// whatever state isDataNetwork() left them in.
					if (responseData.has("data")) {

						JSONObject data = responseData.getJSONObject("data");
						if (data.has("Loanrecord")) {
							JSONArray listMap = data.getJSONArray("Loanrecord");
							// Each response builds its own list, and the adapter is bound to that
							// list.
							ArrayList<LoanEntity> list = new ArrayList<LoanEntity>();
							for (int i = 0; i < listMap.length(); i++) {
								JSONObject jsonObject = listMap.getJSONObject(i);
								LoanEntity entity = new LoanEntity();
								entity.setId(ParseJsonDataUtils.parseInt(
										jsonObject, "id"));
								entity.setAmount(ParseJsonDataUtils.parseString(
										jsonObject, "amount"));
								entity.setTitle(ParseJsonDataUtils.parseString(
										jsonObject, "title"));
								entity.setProduct_name(ParseJsonDataUtils
										.parseString(jsonObject, "product_name"));
								entity.setStatus(ParseJsonDataUtils
										.parseString(jsonObject, "STATUS"));
								entity.setBid_no(ParseJsonDataUtils
										.parseString(jsonObject, "bid_no"));
								entity.setLoanTerm(ParseJsonDataUtils
										.parseString(jsonObject, "loanTerm"));
								entity.setApr(ParseJsonDataUtils.parseFloat(
										jsonObject, "apr"));
								entity.setProduct_id(ParseJsonDataUtils
										.parseInt(jsonObject, "product_id"));
								entity.setAuditTime(ParseJsonDataUtils
										.parseString(jsonObject, "time"));

								list.add(entity);
							}
							
							// Example: an empty "Loanrecord" array yields size 0, so the no-data
							// panel replaces the record panel; three entries give an adapter with
							// three rows.
							if(list.size()<1){
								noDataLl.setVisibility(View.VISIBLE);
								layout_Record.setVisibility(View.GONE);
							} else{
								adapter = new MyAdapter(BorrowingRecordActivity.this, list);
								record_List.setAdapter(adapter);
							}
						}
					}
				} catch (JSONException e) {
					// A malformed body or a wrongly typed field gets the same no-data view as an
					// empty result.
					noDataLl.setVisibility(View.VISIBLE);
					layout_Record.setVisibility(View.GONE);
					e.printStackTrace();
				}
			}
		};
	}

	private Response.ErrorListener onFailure() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Any network or server error shows a failure toast and then the no-data panel.
				Log.d(error.toString());
				progressdialog.dismiss();
				ToastUtlis.makeTextLong(BorrowingRecordActivity.this,
						getString(R.string.member_submit_fail));
				noDataLl.setVisibility(View.VISIBLE);
				layout_Record.setVisibility(View.GONE);
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Inner class so getView() can reach the activity's getResources().
	 */
	class MyAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<LoanEntity> mList;
		private ViewHolder viewHolder;

		public MyAdapter(Context context, ArrayList<LoanEntity> list) {
			this.mContext = context;
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids come from the entity's hashCode rather than its position.
			return mList.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LoanEntity entity = mList.get(position);
			// A layout is inflated only when no recycled row is offered; recycled rows carry their
			// ViewHolder in the view tag.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.borrowing_record_item, null);
				viewHolder = new ViewHolder();
				viewHolder.applyDate = (TextView) convertView
						.findViewById(R.id.apply_date);
				viewHolder.borrowingMoney = (TextView) convertView
						.findViewById(R.id.borrowing_money);
				viewHolder.borrowingStates = (TextView) convertView
						.findViewById(R.id.borrowing_states);
				viewHolder.itemll = (LinearLayout) convertView
						.findViewById(R.id.item_layout);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();

			viewHolder.applyDate.setText(entity.getAuditTime());
			viewHolder.borrowingMoney.setText(entity.getAmount());
			viewHolder.borrowingStates.setText(entity.getStatus());
			
			// Rows alternate colours by position: rows 0 and 2 get grag5, and rows 1 and 3 get
			// pool_blue3.
			if (position % 2 == 0) 
				viewHolder.itemll.setBackgroundColor(getResources().getColor(R.color.grag5));
			else 
				viewHolder.itemll.setBackgroundColor(getResources().getColor(R.color.pool_blue3));
			
			// Both branches set a colour because a recycled row would otherwise keep the pink text
			// of an earlier row.
			if("申请中".equals(entity.getStatus())) 
				viewHolder.borrowingStates.setTextColor(getResources().getColor(R.color.pink));
			else
				viewHolder.borrowingStates.setTextColor(getResources().getColor(R.color.black));
			
			return convertView;

		}

	}

	/**
	 * Caches one row's child views so findViewById runs only once per inflated row.
	 */
	class ViewHolder {
		private LinearLayout itemll;
		private TextView applyDate;
		private TextView borrowingMoney;
		private TextView borrowingStates;
	}
}
