/*
 * Collects a student-loan application. On creation it starts three POST requests: one for the
 * user's saved school, one for the upload state of document images, and one for the
 * province-to-school list. Their replies fill the page. The school field is set either from the
 * saved-school reply or from the result returned by ChooseSchoolActivity, which receives the
 * province list and map built from the third reply. The two document rows show upload state from
 * the image reply and are refreshed in onResume from values held by User. Save posts the
 * application only when a school is set and both rows read "已上传"; a success reply opens
 * MemberSubmitSuccessActivity and closes this screen.
 */
package com.evtetra.studentloans.ui.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseActivity;
import com.evtetra.studentloans.entity.SchoolEntity;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.utils.ApiParams;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.view.MyProgressDialog;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request.Method;
import com.evtetra.studentloans.volley.Response.ErrorListener;
import com.evtetra.studentloans.volley.Response.Listener;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpStudentsActivity extends BaseActivity implements View.OnClickListener{

	private ImageView iv_Return,iv_HeadRight;
	private TextView tv_Title;
	private LinearLayout ll_PhotoId,ll_StudentId;
	private TextView tv_PhotoId,tv_StudentId;
	private Button bt_Save;
	private TextView schools;
	private List<SchoolEntity> utildata=new ArrayList<SchoolEntity>();
	private MyProgressDialog progressdialog;
	/**
	 * Maps each province name to its school names; built in onSuccess and null until that reply
	 * parses.
	 */
	private HashMap<String , List<String>> schoolss;
	/**
	 * Province names in reply order; while null or empty, tapping the school field does nothing.
	 */
	private ArrayList<String> shengxing;
	private Intent intent;
	private String university_url,default_university_url,save_url,url_downPhoto;
	/**
	 * Copied from the launching intent in init, except type, which holds the last datum_type seen
	 * in the image reply.
	 */
	private String product_id, product_name, product_money, product_time, repaymentmethod,referee,type;
	private User user;
	/**
	 * path12, path13 and path15 are set only by onPhotoSuccess and decide the text of the two
	 * document rows.
	 */
	private String path12;
	private String path13;
	private String path15;
	private String path4;
	/**
	 * Result code onActivityResult accepts from the school picker; replies with any other code are
	 * ignored.
	 */
	private final int RESULTCODE=0x123;
	private String strVer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helpstudents_information_);
		// init must run first, because inControl attaches listeners to the views and sends
		// requests to the URLs that init sets.
		init();
		inControl();
	}

	private void init() {
		university_url="http://203.0.113.10:80/universityInfo";
		save_url="http://203.0.113.10:80/appNewApplyLoan";
		default_university_url="http://203.0.113.10:80/queryPersonSchool";
		url_downPhoto="http://203.0.113.10:80/queryAppImg";
		
		intent=getIntent();
		product_id= intent.getStringExtra("product_id");
		product_name= intent.getStringExtra("product_name");
		product_money= intent.getStringExtra("product_money");
		product_time= intent.getStringExtra("product_time");
		repaymentmethod= intent.getStringExtra("repaymentmethod");
		referee= intent.getStringExtra("referee");
		
		iv_Return=(ImageView) findViewById(R.id.iv_return);
		tv_Title=(TextView) findViewById(R.id.tv_headtitle);
		iv_HeadRight=(ImageView) findViewById(R.id.iv_right_menu1);
		ll_PhotoId=(LinearLayout) findViewById(R.id.ll_id);
		ll_StudentId=(LinearLayout) findViewById(R.id.ll_student_id);
		tv_PhotoId=(TextView) findViewById(R.id.tv_upidsucceed);
		tv_StudentId=(TextView) findViewById(R.id.tv_student_id);
		bt_Save=(Button) findViewById(R.id.bt_save);
		schools=(TextView) findViewById(R.id.schools);
		
	}

	private void inControl() {
		iv_Return.setOnClickListener(this);
		ll_PhotoId.setOnClickListener(this);
		ll_StudentId.setOnClickListener(this);
		bt_Save.setOnClickListener(this);
		schools.setOnClickListener(this);
		
		tv_Title.setText("助学版申请");
		iv_HeadRight.setVisibility(View.GONE);
		
		user=new User(this);
		// The dialog shown here is dismissed only by onSuccess or onFailure of the university-list
		// request, so it stays up until that request ends, whatever the other two requests do.
		progressdialog=new MyProgressDialog(this);
		progressdialog.show();
		requestDefaultUniversity();
		requestPhoto();
		chooseChengShi();
		
	}
	/**
	 * 进行是否展示默认大学的网络请求
	 */
	private void requestDefaultUniversity() {
		// Asks for the school saved for this reg_id; the reply is handled by onDefaultSuccess.
		StringRequest request=new StringRequest(Method.POST, default_university_url, onDefaultSuccess(), onDefaultFailure()){

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams()
									.with("interfaceUser", "YOUR_INTERFACE_USER")
									.with("interfacePass", "YOUR_INTERFACE_PASS")
									.with("reg_id", user.getRegId());
			}
			
		};
		executeRequest(request);
	}

	/**
	 * 请求失败的回调
	 * @return
	 */
	private ErrorListener onDefaultFailure() {
		return new ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure is only logged, so the school field stays empty until the user picks
				// one.
				Log.i("123456789", error.toString());
			}
		};
	}
	/**
	 * 请求成功的回调
	 * @return
	 */
	private Listener<String> onDefaultSuccess() {
		return new Listener<String>() {
			// Kept per listener instance; it stays null when listMap is empty, which leaves the
			// field untouched.
			private String schoolName;
			@Override
			public void onResponse(String data) {
				
				Log.i("123大学", data.toString());
				try {
					JSONObject responseJson=new JSONObject(data);
					if (responseJson.has("message")) { //将信息加入到messages集合中
						Gson gson=new Gson();
						Map messages=gson.fromJson(data, Map.class);
						JSONObject objstr=new JSONObject(messages.get("message").toString());
						if (objstr.has("listMap")) {
							JSONArray array=objstr.getJSONArray("listMap");
							// With several entries only the last school_name survives; for
							// example, [{school_name:"A"},{school_name:"B"}] shows "B".
							for (int i = 0; i < array.length(); i++) {
								schoolName = array.getJSONObject(i).getString("school_name");
								}
							if (!TextUtils.isEmpty(schoolName)&&schoolName!=null) {
								schools.setText(schoolName);
							}
							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}


	/**
	 * 查询已上传的证件图片
	 */
	private void requestPhoto() {
		// Asks which document images are already stored for this reg_id; onPhotoSuccess turns the
		// reply into row texts.
		StringRequest request=new StringRequest(Method.POST, url_downPhoto, onPhotoSuccess(), onPhotoFailure()){

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams()
									.with("interfaceUser", "YOUR_INTERFACE_USER")
									.with("interfacePass", "YOUR_INTERFACE_PASS")
									.with("reg_id", user.getRegId());
			}
		};
		executeRequest(request);
	}
	/**
	 * 请求回调
	 * @return
	 */
	private ErrorListener onPhotoFailure() {
		return new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("123456789", error.toString());
				// On failure the rows keep whatever text they already show, and a submit-failure
				// toast appears.
				ToastUtlis.makeTextLong(getApplicationContext(), getResources().getString(R.string.member_submit_fail));
			}
		};
	}

	private Listener<String> onPhotoSuccess() {
		return new Listener<String>() {
			@Override
			public void onResponse(String data) {
				Log.i("123图片地址", data.toString());
				try {
					JSONObject responseJson=new JSONObject(data);
					if (responseJson.has("message")) { //message为JSON文本或JSON对象
						JSONObject objstr=new JSONObject(responseJson.get("message").toString());
						if (objstr.has("listMap")) {
							JSONArray array=objstr.getJSONArray("listMap");
							// Each entry's datum_type picks which path field to fill; other types
							// are ignored, and a later entry of the same type overwrites an
							// earlier one.
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj=array.getJSONObject(i);
								type=obj.getString("datum_type");
								if ("15".equals(type)) {
									if (obj.has("path")) {
										path15 = obj.getString("path");
									}
								}
								if ("12".equals(type)) {
									if (obj.has("path")) {
										path12 = obj.getString("path");
									}
								}
								if ("13".equals(type)) {
									if (obj.has("path")) {
										path13 = obj.getString("path");
									}
								}
							}
							// The photo ID row needs both the type 12 and type 13 paths; with only
							// path12 present it shows un_upload. The student ID row depends on
							// path15 alone.
							if (TextUtils.isEmpty(path12)||TextUtils.isEmpty(path13)) {
								tv_PhotoId.setText(R.string.un_upload);
							}else {
								tv_PhotoId.setText(R.string.upload);
								}
							if (TextUtils.isEmpty(path15)) {
								tv_StudentId.setText(R.string.un_upload);
							}else {
								tv_StudentId.setText(R.string.upload);
							}
							}
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	/**
	 * 再次进入界面右侧控件的更新，文字状态
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Requests are sent only from onCreate, so after returning from the upload screens the
		// rows change only through these User values.
		if (!TextUtils.isEmpty(user.getIdInfor())) {
			tv_PhotoId.setText(user.getIdInfor());
		}
		if (!TextUtils.isEmpty(user.getStudentId())) {
			tv_StudentId.setText(user.getStudentId());
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent1=new Intent();
		switch (v.getId()) {
		case R.id.schools://弹出所在学校这个对话框
			// The picker opens only after the university-list reply has parsed; before that, or
			// after that request fails, the tap is ignored.
			if (shengxing != null && shengxing.size() > 0) {
					intent1.setClass(HelpStudentsActivity.this, ChooseSchoolActivity.class);
					//把省和省下面的学校信息封装放到intent当中
					intent1.putStringArrayListExtra("shengxing", shengxing);
					intent1.putExtra("schoolss", schoolss);
					// Request code 0 is not checked later; onActivityResult filters on RESULTCODE
					// only.
					startActivityForResult(intent1, 0);
					overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
			}
			break;

		case R.id.ll_id://身份证的控制
			intent1.setClass(HelpStudentsActivity.this, IdInformationActivity.class);
			startActivity(intent1);
			break;
		case R.id.ll_student_id://学生证
			intent1.setClass(HelpStudentsActivity.this, StudentIdInformationActivity.class);
			startActivity(intent1);
			break;
		case R.id.bt_save://保存
			// The checks run in order (school, then ID row, then student row), and the first that
			// fails shows its toast. The rows must read exactly "已上传" after trim, so the text set
			// by onPhotoSuccess or taken from User must match it for saving to go ahead.
			if (TextUtils.isEmpty(schools.getText().toString())) {
				Toast.makeText(this, "请选择所在学校", Toast.LENGTH_LONG).show();
			}else if (!TextUtils.equals("已上传", tv_PhotoId.getText().toString().trim())) {
				Toast.makeText(this, "请先上传身份证图片", Toast.LENGTH_LONG).show();
			}else if (!TextUtils.equals("已上传", tv_StudentId.getText().toString().trim())) {
				Toast.makeText(this, "请先上传学生证图片", Toast.LENGTH_LONG).show();
			}else if (TextUtils.equals("已上传", tv_PhotoId.getText().toString().trim()) && TextUtils.equals("已上传", tv_StudentId.getText().toString().trim()) && !TextUtils.isEmpty(schools.getText().toString())) {
				saveRequestData();
			}
			break;
		case R.id.iv_return:
			finish();
			break;
		default:
			break;
		}
	}
/**
 * 服务器的数据添加
 */
	private void saveRequestData() {

		// Sends the loan terms from the intent, the profile fields from User, and the school text
		// as read when the request body is built.
		StringRequest request=new StringRequest(Method.POST, save_url, onSaveSuccess(), onSaveFailure()){

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams()
									.with("interfaceUser", "YOUR_PARTNER_INTERFACE_USER")
									.with("interfacePassword", "YOUR_PARTNER_INTERFACE_PASS")
									.with("principal", product_money)
									.with("loan_term", product_time)
									.with("borrower_name", user.getRealName())
									.with("product_name", product_name)
									.with("credential_num", user.getCredentialNum())
									.with("mobile", user.getMobile())
									.with("school_name", schools.getText().toString())
									.with("borrepayment", repaymentmethod)
									.with("reg_id", user.getRegId())
									.with("referee", referee);
			}
			
		};
		executeRequest(request);
		
	}
	
	private ErrorListener onSaveFailure() {
		return new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("1111111111111", error.toString());
				ToastUtlis.makeTextLong(HelpStudentsActivity.this, getString(R.string.member_submit_fail));
			}
		};
	}

	private Listener<String> onSaveSuccess() {
		return new Listener<String>() {
			@Override
			public void onResponse(String data) {
				Log.i("1111111111111", data.toString());
				try {
					JSONObject responseJson=new JSONObject(data);
					// applySuccess opens the success screen and finishes; applyError and
					// serverError show their own toasts; any other message gives the user no
					// feedback.
					if (responseJson.has("message")) {
						String mes= responseJson.getString("message");
						if (TextUtils.equals(mes, "applySuccess")) {
							ToastUtlis.makeTextLong(HelpStudentsActivity.this, getString(R.string.member_submit_success));		
							Intent intent=new Intent(HelpStudentsActivity.this, MemberSubmitSuccessActivity.class);
							startActivity(intent);
							finish();
						}
						if (TextUtils.equals(mes, "applyError")) {
							ToastUtlis.makeTextLong(HelpStudentsActivity.this, getString(R.string.member_yi_tijiao));
						}
						if (TextUtils.equals(mes, "serverError")) {
							ToastUtlis.makeTextLong(HelpStudentsActivity.this, getString(R.string.request_server_error));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	/**
	 * 请求信息的回调
	 * @return
	 */
	private Listener<String> onSuccess() {
		return new Listener<String>() {
			@Override
			public void onResponse(String data) {
				Log.i("111111111111111", data.toString());
				// Dismissed before parsing, so the dialog closes even when the reply cannot be
				// parsed.
				progressdialog.dismissProgress();
				try {
					JSONObject responseJson=new JSONObject(data);
					if (responseJson.has("message")) { //将信息加入到messages集合中
						Gson gson=new Gson();
						Map messages=gson.fromJson(data, Map.class);
						// The text check runs before JSON parsing; a reply without listMap leaves
						// both collections as they were.
						if (messages.get("message").toString().contains("listMap")) {
							JSONObject obj=new JSONObject(messages.get("message").toString());
							if (obj.has("listMap")) {
								JSONArray array=obj.getJSONArray("listMap");
								// Both collections are replaced before the loop, so a
								// JSONException partway through leaves them partly filled and the
								// picker still opens with that subset.
								shengxing=new ArrayList<String>();
								schoolss=new HashMap<String, List<String>>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject storemap=array.getJSONObject(i);
									String provinceName=storemap.getString("province");
									com.evtetra.studentloans.utils.Log.d("-------provinceName-------"+provinceName);
									shengxing.add(provinceName);
									JSONArray array1=storemap.getJSONArray("schoolName");
									ArrayList<String> schoolsNames=new ArrayList<String>();
									for (int j = 0; j < array1.length(); j++) {
										JSONObject schoolsName=array1.getJSONObject(j);
										String name=schoolsName.getString("schoolName");
										schoolsNames.add(name);
									}
									schoolss.put(provinceName, schoolsNames);
								}									
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtlis.makeTextLong(HelpStudentsActivity.this, getString(R.string.member_uiversity_submit_fail));
				}
			}
		};
	}
	/**
	 * 请求失败的返回值
	 * @return
	 */
	private ErrorListener onFailure() {
		return new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// After a failure the collections stay null, so the school picker cannot open.
				progressdialog.dismissProgress();
				ToastUtlis.makeTextLong(HelpStudentsActivity.this, getString(R.string.member_uiversity_submit_fail));
			}
		};
	}
	
	/**
	 * 获取大学的城市信息，为选择学校做准备
	 */
	private void chooseChengShi() {
		// The university list is requested without reg_id, since it does not depend on the user.
		StringRequest request=new StringRequest(Method.POST, university_url, onSuccess(), onFailure()){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams()
					.with("interfaceUser", "YOUR_PARTNER_INTERFACE_USER")
					.with("interfacePass", "YOUR_PARTNER_INTERFACE_PASS");
			}
		};
		executeRequest(request);
	}
	
	private void select(Spinner spin,ArrayAdapter<String> adapter,List<String> array) {
		adapter=new ArrayAdapter<String>(HelpStudentsActivity.this, android.R.layout.simple_spinner_item,array);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status = true;
		// Back finishes this screen directly; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			status = super.onKeyDown(keyCode, event);
		}
		return status;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULTCODE) {
			// A checkSchoolName that is empty or missing leaves the current school text unchanged.
			String checkSchoolName = data.getStringExtra("checkSchoolName");
			if (!TextUtils.isEmpty(checkSchoolName)) {
				schools.setText(checkSchoolName);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
