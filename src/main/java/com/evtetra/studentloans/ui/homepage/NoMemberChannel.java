/*
 * Collects a non-member loan application and posts it to the server. On create, init binds the
 * form fields and sets the endpoint URLs, then incontronl wires click listeners and fires
 * productRequestData, whose response sets product_Id; submission is refused until that id is
 * present. City, product, amount and birth date are chosen from dialogs that write into their
 * TextViews, while name, title, phone and monthly income are typed. Confirm runs the checks in
 * order and, only if all pass, confirmRequestData posts the form, after which onSuccess routes on
 * the returned message.
 */
package com.evtetra.studentloans.ui.homepage;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseActivity;
import com.evtetra.studentloans.utils.ApiParams;
import com.evtetra.studentloans.utils.RegularUtils;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.utils.Utils;
import com.evtetra.studentloans.view.ActionSheetDialog;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request;
import com.evtetra.studentloans.volley.Response;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.StringRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**非会员申请
 */
public class NoMemberChannel extends BaseActivity implements View.OnClickListener,View.OnTouchListener {
	private TextView tv_Title,tv_Cities,tv_Date,tv_Chanpin,tv_JieMoney,tv_jieDuration;
	private EditText et_Phone,et_Name,et_chengWei,et_MonthMoney;
	private ImageView iv_Return;
	private Button bt_Confirm;
	/**
	 * Product names offered by chanpin(). Choosing one only sets the label; the id that is sent
	 * comes from the product request.
	 */
	private static String[] chanpin={"零用贷（助学版）"};
	private ActionSheetDialog dialog;
	/**
	 * product_Id, product_Name, jie_Money and jie_Durtion are filled by onProductSuccess. The
	 * three URLs are set in init.
	 */
	private String jie_Money,jie_Durtion,product_Id,product_Name,submit_Url,cities_url,product_url;
	/**
	 * Cities of the province last picked in chengshi(), kept in a field so the nested city
	 * listener can index into it.
	 */
	private String[] chengshi;
	/**
	 * Amount choices offered by jiemoney(). The chosen string is what gets sent as borrower_money.
	 */
	private static String[] jieMoney={"100","200","300","400","500","600"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nomemberchannel);
		init();
		incontronl();
	}
	private void init(){
		cities_url="http://203.0.113.10:80/cityInfo";  //获取城市信息接口
		product_url="http://203.0.113.10:80/queryIsBorrow";  //获取产品信息接口
		submit_Url="http://203.0.113.10:80/appNoMember";
		tv_Title=(TextView) findViewById(R.id.tv_headtitle);
		iv_Return=(ImageView) findViewById(R.id.iv_return);
		tv_Cities=(TextView) findViewById(R.id.tv_cities);
		et_chengWei=(EditText) findViewById(R.id.et_chengwei);
		tv_Date=(TextView) findViewById(R.id.tv_date);
		tv_Chanpin=(TextView) findViewById(R.id.sp_chanpin);
		et_Name=(EditText) findViewById(R.id.et_truename);
		et_Phone=(EditText) findViewById(R.id.et_phone);
		tv_JieMoney=(TextView) findViewById(R.id.tv_jiemoney);
		et_MonthMoney=(EditText) findViewById(R.id.et_monthmoney);
		tv_jieDuration=(TextView) findViewById(R.id.tv_jieduration);
		bt_Confirm=(Button) findViewById(R.id.bt_confirm);
		
	}
	private void incontronl(){
		tv_Title.setText("非会员申请");
		iv_Return.setOnClickListener(this);
		tv_Chanpin.setOnClickListener(this);
		tv_Date.setOnClickListener(this);
		tv_JieMoney.setOnClickListener(this);
		bt_Confirm.setOnClickListener(this);
		tv_Cities.setOnClickListener(this);
		productRequestData();
	}
	
	/**
	 * Called once, from incontronl. A failed request therefore leaves product_Id unset, and
	 * checkChanpin blocks submission for the rest of this screen's life.
	 */
	private void productRequestData() { // 产品列表数据请求
		executeRequest(new StringRequest(Request.Method.POST, product_url,
				onProductSuccess(), onProductFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				final ApiParams apiParams = new ApiParams();
				apiParams.with("interfaceUser","YOUR_INTERFACE_USER").with("interfacePass", "YOUR_INTERFACE_PASSWORD");
				return apiParams;
			}
		});
	}
	
	/**
	 * Only logs and toasts. product_Id stays unset, which checkChanpin later reports with the same
	 * server-error message.
	 */
	private Response.ErrorListener onProductFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("12345", error.toString());
				ToastUtlis.makeTextLong(NoMemberChannel.this,getString(R.string.request_server_error));
			}
		};
	}
	/**
	 * Expects a top-level message field whose value is itself JSON text containing a listMap
	 * array.
	 */
	private Response.Listener<String> onProductSuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("12345", response.toString());
				try {
					JSONObject responseData = new JSONObject(response);
					if (responseData.has("message")) {
						Gson gson = new Gson();
						// Gson turns the body into a Map. The message value is taken as a string
						// and parsed a second time as a JSONObject.
						Map mesMap = gson.fromJson(response, Map.class);
						String mes = mesMap.get("message").toString();
						JSONObject memberData=new JSONObject(mes);
						if(memberData.has("listMap")){
							JSONArray listMap=memberData.getJSONArray("listMap");
							// Every entry overwrites the same fields, so the last entry that has a
							// key decides its value. For example, with two products the second
							// product's id is the one submitted.
							for(int i=0;i<listMap.length();i++){
								JSONObject listData=listMap.getJSONObject(i);
								if(listData.has("product_id")){
									product_Id=listData.getString("product_id");
								}
								if(listData.has("product_name")){
									product_Name=listData.getString("product_name");
								}
								if(listData.has("贷款金额")){
									jie_Money=listData.getString("贷款金额");
								}
								if(listData.has("结算周期")){
									jie_Durtion=listData.getString("结算周期");
								}
							}
							
						}
					}
				} catch (JSONException e) {
					// A malformed body is only printed. Fields the loop had not yet reached keep
					// their earlier values.
					e.printStackTrace();
				}
			}
		};
	}
	/**
	 * Builds a fresh ActionSheetDialog on each tap, replacing the dialog field, with one item per
	 * chanpin entry.
	 */
	private void chanpin(){
		dialog = new ActionSheetDialog(this);
		dialog.builder();
		dialog.setTitle("请选择您的借款产品");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		for (int i = 0; i < chanpin.length; i++) {
			// Copied to a final local so each item's listener writes its own name.
			final String cpValue = chanpin[i];
			dialog.addSheetItem(chanpin[i], ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							tv_Chanpin.setText(cpValue);
						}
					});
		}
		dialog.show();
	}
	/**
	 * Same pattern as chanpin(): one sheet item per jieMoney entry, each writing its own amount
	 * into tv_JieMoney.
	 */
	private void jiemoney(){
		dialog = new ActionSheetDialog(this);
		dialog.builder();
		dialog.setTitle("请选择您的借款金额");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		for(int i=0;i<jieMoney.length;i++){
			final String money=jieMoney[i];
			dialog.addSheetItem(money, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				
				@Override
				public void onClick(int which) {
					tv_JieMoney.setText(money);
				}
			});
		}
		dialog.show();
	}
	/**
	 * 请选择城市的对话框
	 */
	private void chengshi(){
		// Two-step pick. The first dialog lists Utils.shengfen, and choosing index which loads
		// Utils.chengshi[which] and opens a second dialog whose choice goes to tv_Cities. For
		// example, tapping the third province lists Utils.chengshi[2], so the two arrays must
		// match in length and order.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请先选择省份");
	      //设置一个下拉的列表选择项
	      builder.setItems(Utils.shengfen, new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int which){
	            chengshi=Utils.chengshi[which];
	            //获取城市
	            AlertDialog.Builder builder = new AlertDialog.Builder(NoMemberChannel.this);
	            builder.setTitle("请选择城市");
	 	      //设置一个下拉的列表选择项
	 	      builder.setItems(chengshi, new DialogInterface.OnClickListener() {
	 	         public void onClick(DialogInterface dialog, int which){
	 	        	tv_Cities.setText(chengshi[which]);
	 	         }
	 	      });
	 	      builder.show();
	         }
	      });
	      builder.show();
	}
	/**
	 * Each check like this shows its own toast and returns false when its field is blank after
	 * trimming.
	 */
	private boolean checkChengshi(){
		if(TextUtils.isEmpty(tv_Cities.getText().toString().trim())){
			Toast.makeText(this,getResources().getString(R.string.nomember_changshi),Toast.LENGTH_LONG).show();
			return false;
		}else{
			return true;
		}
	}
	private boolean checkRealName(){
		if(TextUtils.isEmpty(et_Name.getText().toString().trim())){
			Toast.makeText(this,getResources().getString(R.string.nomember_realname),Toast.LENGTH_LONG).show();
			return false;
		}else{
			return true;
		}
	}
	private boolean checkChengWei(){
		if(TextUtils.isEmpty(et_chengWei.getText().toString().trim())){
			Toast.makeText(this,getResources().getString(R.string.nomember_sex),Toast.LENGTH_LONG).show();
			return false;
		}else{
			return true;
		}
	}
	/**
	 * Unlike the other checks, the phone text is not trimmed here, so surrounding spaces reach
	 * isMobileNO as typed; confirmRequestData sends the trimmed text. An empty field and a
	 * non-matching number give the same toast.
	 */
	private boolean checkPhone(){
		if(!TextUtils.isEmpty(et_Phone.getText().toString())){
			RegularUtils  regular=new RegularUtils();
			if(regular.isMobileNO(et_Phone.getText().toString())){
				return true;
			}
			
		}
		
		Toast.makeText(this,getResources().getString(R.string.nomember_phone),Toast.LENGTH_LONG).show();
		return false;
	}
	/**
	 * Besides a chosen label, this requires the product_Id from onProductSuccess. Without it the
	 * server-error toast is shown instead.
	 */
	private boolean checkChanpin(){
		if(TextUtils.isEmpty(tv_Chanpin.getText().toString().trim())){
			Toast.makeText(this,getResources().getString(R.string.nomember_chanpin),Toast.LENGTH_LONG).show();
			return false;
		}else if(TextUtils.isEmpty(product_Id)){
			ToastUtlis.makeTextLong(NoMemberChannel.this,getString(R.string.request_server_error));
			return false;
		}else{
			return true;
		}
	}
	private boolean checkJieDuration(){
		if(TextUtils.isEmpty(tv_jieDuration.getText().toString().trim())){
			Toast.makeText(this,getResources().getString(R.string.nomember_duration),Toast.LENGTH_LONG).show();
			return false;
		}else{
			return true;
		}
	}
	private boolean checkJieMoney(){
		if(TextUtils.isEmpty(tv_JieMoney.getText().toString().trim())){
			Toast.makeText(this,getResources().getString(R.string.nomember_jiemoney),Toast.LENGTH_LONG).show();
			return false;
		}else{
			return true;
		}
	}
	private boolean checkMonthMoney(){
		if(TextUtils.isEmpty(et_MonthMoney.getText().toString().trim())){
			Toast.makeText(this,getResources().getString(R.string.nomember_monthmoney),Toast.LENGTH_LONG).show();
			return false;
		}else{
			return true;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		case R.id.tv_cities:
			chengshi();
			break;
		case R.id.sp_chanpin:
			chanpin();
			break;
		case R.id.tv_jiemoney:
			jiemoney();
			break;
		case R.id.tv_date:
			date();
			break;
		case R.id.bt_confirm:
			// The && chain stops at the first failing check, so only one toast appears per tap.
			// The checks run in the order city, name, title, phone, birth date, product, duration,
			// amount, income.
			if(checkChengshi()&&checkRealName()&&checkChengWei()&&checkPhone()&&checkDate()&&checkChanpin()&&checkJieDuration()&&checkJieMoney()&&checkMonthMoney()){
				confirmRequestData();
			}
			break;
		default:
			break;
		}
	}
	//提交数据请求
	private void confirmRequestData(){
		// The form values are read from the views inside getParams, when the request asks for its
		// parameters.
		executeRequest(new StringRequest(Request.Method.POST, submit_Url,
				onSuccess(), onFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				final ApiParams apiParams = new ApiParams();
				apiParams.with("interfaceUser", "YOUR_INTERFACE_USER");
				apiParams.with("interfacePassword", "YOUR_INTERFACE_PASSWORD");
				apiParams.with("appType", "android");
				apiParams.with("livingCity", tv_Cities.getText().toString().trim());
				apiParams.with("realname", et_Name.getText().toString().trim());
				apiParams.with("nickname", et_chengWei.getText().toString().trim());
				apiParams.with("mobilePhone", et_Phone.getText().toString().trim());
				apiParams.with("dateofbirth", tv_Date.getText().toString().trim());
				apiParams.with("borrower_product", product_Id);
				// borrower_time is always sent as 28, whatever tv_jieDuration shows.
				apiParams.with("borrower_time", "28");
				apiParams.with("borrower_money", tv_JieMoney.getText().toString().trim());
				apiParams.with("monthlyincome", et_MonthMoney.getText().toString().trim());
				
				return apiParams;
			}
		});
	}
	private Response.ErrorListener onFailure(){
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("12345", error.toString());
				ToastUtlis.makeTextLong(NoMemberChannel.this,getString(R.string.request_server_error));
			}
		};
	}

	
	/**
	 * The three checks on the message value are separate ifs. Any other value, or a body without
	 * message, leaves the screen unchanged with no toast.
	 */
	private Response.Listener<String> onSuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("12345", response.toString());
				try {
					JSONObject responseData=new JSONObject(response);
					if (responseData.has("message")){
						String	result=responseData.getString("message");
						if(TextUtils.equals(result, "saveSuccess")){
							Toast.makeText(NoMemberChannel.this, "提交成功", Toast.LENGTH_SHORT).show();
							// Finishing after starting the success screen keeps this form off the
							// back stack, so leaving that screen goes past the form.
							Intent intent=new Intent(NoMemberChannel.this,NoMemberSubmitSuccessActivity.class);
							startActivity(intent);
							finish();
						}if(TextUtils.equals(result,"repeatError")){
							Toast.makeText(NoMemberChannel.this, "您已有非会员申请记录，无法再次申请！", Toast.LENGTH_SHORT).show();
						}if(TextUtils.equals(result, "serverError")){
							Toast.makeText(NoMemberChannel.this, "服务器错误，请稍后再试", Toast.LENGTH_SHORT).show();
							// A server error closes the form, while repeatError keeps it open.
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	// 日期

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so no touch event is consumed here.
		return false;
	}
	
	/**
	 * These fields are initialised with the instance, before onCreate runs. dateAndTime starts at
	 * the current time and then keeps the last picked date, which date() uses as the picker's
	 * starting value.
	 */
	DateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based like Calendar.MONTH, so it is stored as is. For example, 5
			// March 2000 arrives as month 2 and upDateDate shows 2000-03-05.
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			upDateDate();
		}
	};
	private boolean checkDate(){
		if(TextUtils.isEmpty(tv_Date.getText().toString().trim())){
			Toast.makeText(this, "请选择出生日期", Toast.LENGTH_LONG).show();
			return false;
		}else{
			return true;
		}
	}

	private void date() {
		DatePickerDialog dateDlg = new DatePickerDialog(this, dateSetListener,
				dateAndTime.get(Calendar.YEAR), dateAndTime
						.get(Calendar.MONTH), dateAndTime
						.get(Calendar.DAY_OF_MONTH));
		dateDlg.show();
	}

	private void upDateDate() {
		tv_Date.setText(fmtDate.format(dateAndTime.getTime()));
	}
}
