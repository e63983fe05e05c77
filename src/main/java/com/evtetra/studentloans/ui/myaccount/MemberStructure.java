/*
 * Runs a screen where a member fills in a real name, an ID number, school and class details and
 * one emergency contact, and supplies four photos: the ID card front and back and the student card
 * front and back. Unless it was opened from registration, it first asks the server whether audit
 * data already exists. It fills in the name and ID it gets back, and it may fetch earlier uploads
 * and lock the form. Each photo is taken or picked, cropped, compressed, saved and uploaded on its
 * own. The server path that comes back is stored in one of four URL fields, chosen by imgFlag.
 * Submitting checks the fields in order. If the local user has no credential number yet, it first
 * posts the name and ID for real-name verification and then goes on to uploadDatum; otherwise it
 * calls uploadDatum directly.
 */
package com.evtetra.studentloans.ui.myaccount;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseActivity;
import com.soundcloud.android.crop.Crop;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.tool.RequestManager;
import com.evtetra.studentloans.ui.homepage.HomeActivity;
import com.evtetra.studentloans.ui.homepage.MembeRapply;
import com.evtetra.studentloans.utils.ApiParams;
import com.evtetra.studentloans.utils.BitmapUtil;
import com.evtetra.studentloans.utils.DeviceInfo;
import com.evtetra.studentloans.utils.Log;
import com.evtetra.studentloans.utils.ParseJsonDataUtils;
import com.evtetra.studentloans.utils.RegularUtils;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.utils.Utils;
import com.evtetra.studentloans.view.ActionSheetDialog;
import com.evtetra.studentloans.view.MyProgressDialog;
import com.evtetra.studentloans.view.MyTextView;
import com.evtetra.studentloans.view.ReminderDialog;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request;
import com.evtetra.studentloans.volley.Response;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.NetworkImageView;
import com.evtetra.studentloans.volley.toolbox.StringRequest;

import java.io.File;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员资料
 */
public class MemberStructure extends BaseActivity implements View.OnClickListener
{

	private EditText cardNameTv;  //真实姓名
	private EditText cardIdTv;     //身份证号
	private EditText schoolNameTv; //学校名称
	private EditText classInfoTv;   //班级信息
	private EditText nameTv;     //联系人名字
	private EditText phoneNumTv;  //联系人号码
	private Button confirmApply;  //确定申请
	private TextView contactRelationTv;     //联系人关系
	private Button cardIdFrontBtn;          //点击身份证正面按钮
	private Button cardIdBehindBtn;         //点击身份证反面按钮
	private Button studentIdFrontBtn;      //点击学生证正面按钮
	private Button studentIdBehindBtn;       //点击学生证反面按钮
	private ImageView iv_return;
	private LinearLayout loadLl;

	private String cardName;                //真实姓名
	private String cardId;                  //身份证号
	private String schoolName;              //学校名称
	private String classInfo;               //班级名称
	private String name;                    //联系人姓名
	private String contactRelation;        //联系人关系
	private String phoneNum;              //联系人号码
	/**
	 * Registration id read from the local User store in intData; it goes out as "userId" with
	 * every volley request on this screen.
	 */
	private String userId;
	private User user;
	/**
	 * ID number returned by the server check; when it is non-empty, submission uses it instead of
	 * the field's text, because the field then shows a masked copy.
	 */
	private String idNumber;

	 /**
	  * Built lazily on the first tap on the relation field and then reused, so its items are added
	  * only once.
	  */
	 private ActionSheetDialog dialog;
	//定义联系人关系
	private String[] contactArray;
	/**
	 * Request code that the camera result comes back with; onActivityResult sends it to beginCrop
	 * as the CROP_TYPE_SHOT case.
	 */
	public static final int CAMERA_REQUEST_CODE = 0x7f;
	/**
	 * Used here only as the crop type passed to beginCrop for gallery picks; the gallery result
	 * itself arrives under Crop.REQUEST_PICK.
	 */
	public static final int IMAGE_REQUEST_CODE = 1112;
	private static final int CROP_TYPE_SHOT = 0x80;     //拍照裁剪
	/**
	 * Path the camera writes the full photo to; dophone sets it before starting the camera, and
	 * beginCrop reads it back. If it is empty, the crop is refused with a toast.
	 */
	private String imageName;   //原始照片的名称
	/**
	 * Destination of the crop; beginCrop sets it to a fresh random path before each crop.
	 */
	private String photoCropTempUri = "";
	private MyProgressDialog loadDialog;

	/**
	 * Says which of the four slots the current photo belongs to; it is set when the picker opens
	 * and read again only when the upload succeeds, so it must not change in between.
	 */
	private int imgFlag; //标记点击图片按钮的标志
	private final int CARD_FRONT_FLAG = 1;
	private final int CARD_BEHIND_FLAG = 2;
	private final int STU_FRONT_FLAG = 3;
	private final int STU_BEHIND_FLAG = 4;

	//图片地址
	private String cardFrontUrl;    //身份证正面图片地址
	private String cardBehindUrl;  //身份证反面图片地址
	private String stuFrontUrl;     //学生证正面图片地址
	private String stuBehindUrl;    //学生证反面图片地址
	private FrameLayout cardIDFrontfl;
	private FrameLayout cardIDBehindfl;
	private FrameLayout stuFrontfl;
	private FrameLayout stuBehindfl;
	private NetworkImageView idFront;
	private NetworkImageView cardBehindImg;
	private NetworkImageView stuFrontImg;
	private NetworkImageView stuBehindImg;
	/**
	 * Set from the server's "1"/other answer in ifUploadAuditdataSuccess; together with
	 * isExistRecord it decides the "flag" parameter sent in uploadDatum.
	 */
	private boolean isExistAuditdata;              //是否存在审核资料,true表示给用户返回过来的审核数据有，flase相反
	/**
	 * When true after the earlier data is loaded, the text fields, the photo views and the submit
	 * button are all disabled.
	 */
	private boolean isExistRecord;                   //是否存在记录,true表示相关的记录更新到数据表中去了
	/**
	 * Set only after a code 1 upload response; closeActivity uses it to choose between moving on
	 * and asking the user to confirm leaving.
	 */
	private boolean isUploadDatumSucced = false;          //标记资料是否上传成功

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
	    // The views must be looked up before listeners are attached and before intData writes the
	    // default relation text, so these three calls must stay in this order.
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.memberstructure);
		initView();
		viewListener();
		intData();
		boolean isRegist = getIntent().getBooleanExtra("isRegisterComes", false); //是否从注册页面跳转过来

		// A user arriving from registration has nothing on the server yet, so the existence check
		// and the loading overlay are skipped for them.
		if (!isRegist) {
			ifUploadAuditdata();     //判断用户资料是否上传
		}

    }

	/**
	 * 初始化数据
	 */
	private void intData() {

		// The user id and the stored credential number both come from this object; the credential
		// number later decides whether submit verifies the name and ID first.
		user = new User(this);
		userId = user.getRegId();   //获取用户id

		contactArray = this.getResources().getStringArray(R.array.contact); //联系人关系

		// Preselects the first relation, so the empty-relation check on submit only fires if the
		// server-loaded value is empty.
		contactRelationTv.setText(contactArray[0]);

		isExistRecord = false;
		isExistAuditdata = false;

	}

	/**
	 * 初始化控件的点击事件
	 */
	private void viewListener() {

		cardIdFrontBtn.setOnClickListener(this);        //身份证正面
		cardIdBehindBtn.setOnClickListener(this);        //身份证反面
		studentIdFrontBtn.setOnClickListener(this);      //学生证正面
		studentIdBehindBtn.setOnClickListener(this);      //学生证反面
		iv_return.setOnClickListener(this);
		confirmApply.setOnClickListener(this);
		contactRelationTv.setOnClickListener(this);

		//直接点击图片添加图片
		idFront.setOnClickListener(this);
		cardBehindImg.setOnClickListener(this);
		stuFrontImg.setOnClickListener(this);
		stuBehindImg.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {


		// The header title is shared layout, set here to the member data string.
		final MyTextView tv_title = (MyTextView) findViewById(R.id.tv_headtitle);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		tv_title.setText(getString(R.string.member_data));


		cardNameTv = (EditText) findViewById(R.id.card_name);
		cardIdTv = (EditText) findViewById(R.id.card_id);
		schoolNameTv = (EditText) findViewById(R.id.school_name);
		classInfoTv = (EditText) findViewById(R.id.class_info);
		contactRelationTv = (TextView) findViewById(R.id.contact_relation);
		nameTv = (EditText) findViewById(R.id.name);
		phoneNumTv = (EditText) findViewById(R.id.phone_num);
		confirmApply = (Button) findViewById(R.id.confirm_apply);

		cardIdFrontBtn = (Button) findViewById(R.id.card_id_front_btn);
		cardIdBehindBtn = (Button) findViewById(R.id.card_id_behind_btn);
		studentIdFrontBtn = (Button) findViewById(R.id.student_front_btn);
		studentIdBehindBtn = (Button) findViewById(R.id.student_behind_btn);

		// Overlay shown while the server checks for audit data; each response path hides it.
		loadLl = (LinearLayout) findViewById(R.id.loading);


		//上传图片部分控件
		cardIDFrontfl = (FrameLayout) findViewById(R.id.cardID_front_fl);    //全局添加身份证正面控件
		idFront = (NetworkImageView) findViewById(R.id.card_id_front_img);
		cardBehindImg = (NetworkImageView) findViewById(R.id.card_behind_img);
		stuFrontImg = (NetworkImageView) findViewById(R.id.stu_front_img);
		stuBehindImg = (NetworkImageView) findViewById(R.id.stu_behind_img);
		cardIDBehindfl = (FrameLayout) findViewById(R.id.card_behind_fl);
		stuFrontfl = (FrameLayout) findViewById(R.id.stu_front_fl);
		stuBehindfl = (FrameLayout) findViewById(R.id.stu_behind_fl);

		// A single progress dialog covers both submit requests; every outcome of those requests
		// dismisses it.
		loadDialog = new MyProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		// An empty intent; closeActivity gives it a target class only when it navigates.
		final Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.iv_return:
				closeActivity(intent);
				break;

			// The photo view and the button under it share a branch, so tapping either one records
			// the same slot before the picker opens.
			case R.id.card_id_front_img:     //身份证正面
			case R.id.card_id_front_btn:
				imgFlag = CARD_FRONT_FLAG;
				dophone();

				break;

			case R.id.card_behind_img:       //身份证反面
			case R.id.card_id_behind_btn:
				imgFlag = CARD_BEHIND_FLAG;
				dophone();
				break;

			case R.id.stu_front_img:          //学生证正面
			case R.id.student_front_btn:
				imgFlag = STU_FRONT_FLAG;
				dophone();
				break;
			case R.id.stu_behind_img:         //学生证反面
			case R.id.student_behind_btn:
				imgFlag = STU_BEHIND_FLAG;
				dophone();
				break;
			 case R.id.contact_relation:
			 	seclectContactRelation();
				break;

			 case R.id.confirm_apply:
                // The fields are read fresh on every tap, so the most recent edits are what get
                // validated and sent.
                cardName = cardNameTv.getText().toString().trim();
				schoolName = schoolNameTv.getText().toString().trim();
				classInfo = classInfoTv.getText().toString().trim();
				contactRelation = contactRelationTv.getText().toString().trim();
				name = nameTv.getText().toString().trim();
				phoneNum = phoneNumTv.getText().toString().trim();


				// A locked, masked ID field would fail isIdCard, so the raw number received from
				// the server is used instead whenever one was received.
				if (TextUtils.isEmpty(idNumber)) { //用户的身份证号
					 cardId = cardIdTv.getText().toString().trim();
				}else {
					cardId = idNumber;
				}

             // The checks run top to bottom; the first empty or invalid value shows its toast, and
             // break leaves the switch without sending anything.
             if (TextUtils.isEmpty(cardName)) {
                 ToastUtlis.makeTextShort(this,R.string.real_name);
                 break;
             }
             if (TextUtils.isEmpty(cardId)) {
                 ToastUtlis.makeTextShort(this,R.string.input_card_id);
                 break;
             }
				// Format check only; whether the name matches the number is decided later by the
				// server in requestNetWork.
				if (!RegularUtils.isIdCard(cardId)) {
					ToastUtlis.makeTextShort(this, R.string.id_card_wrong);
					break;
				}
				if (TextUtils.isEmpty(schoolName)) {
					ToastUtlis.makeTextShort(this, R.string.input_school);
					break;
				}
				if (TextUtils.isEmpty(classInfo)) {
					ToastUtlis.makeTextShort(this, getString(R.string.input_class));
					break;
				}
				if (TextUtils.isEmpty(contactRelation)) {
					ToastUtlis.makeTextShort(this, getString(R.string.choose_contact_info));
					break;
				}
				if (TextUtils.isEmpty(name)) {
					ToastUtlis.makeTextShort(this, R.string.contact_name);
					break;
				}
				if (TextUtils.isEmpty(phoneNum)) {
					ToastUtlis.makeTextShort(this, R.string.contact_phone);
					break;
				}
				if (!RegularUtils.isMobileNO(phoneNum)) {
					ToastUtlis.makeTextShort(this, getString(R.string.contact_phone_right));
					break;
				}

				// The photos are checked front to back, ID card first, so only the first missing
				// one is reported.
				if (TextUtils.isEmpty(cardFrontUrl)) {
					ToastUtlis.makeTextShort(this, getString(R.string.upload_card_front_img));
					break;

				} else if (TextUtils.isEmpty(cardBehindUrl)) {
					ToastUtlis.makeTextShort(this, getString(R.string.upload_card_behind_img));
					break;
				} else if (TextUtils.isEmpty(stuFrontUrl)) {
					ToastUtlis.makeTextShort(this, getString(R.string.stu_front_img));
					break;
				}else if (TextUtils.isEmpty(stuBehindUrl)) {
					ToastUtlis.makeTextShort(this, getString(R.string.stuCard_steel_img));
					break;
				} else {

					// The dialog stays up across the possible two-request chain; it is dismissed
					// in the upload callbacks or on a verification failure.
					loadDialog.show();

					// An empty credential number means the identity has not been verified yet, so
					// verification runs first and chains into uploadDatum when it succeeds.
					if (TextUtils.isEmpty(user.getCredentialNum())) {  //判断用户是否有身份证号

						requestNetWork(); //提交身份证号和真实姓名对身份证数据进行验证

						} else {
							uploadDatum();   //提交基本信息
					}
				}

				break;


		}

	}

	/**
	 * 关闭当前页面
	 * @param intent
	 */
	private void closeActivity(Intent intent) {
		// Where to go on exit depends on how the screen was opened; the "apply" extra is checked
		// before "isRegisterComes".
		Intent getIntent = getIntent();
		boolean isApplyComes = getIntent.getBooleanExtra("apply", false);
		boolean isRegisterComes = getIntent.getBooleanExtra("isRegisterComes", false); //是否从注册页面跳转过来

		if (isApplyComes) {
			// From the apply flow, leaving after a successful upload goes on to MembeRapply;
			// leaving without one asks for confirmation.
			if (isUploadDatumSucced) {
				intent.setClass(MemberStructure.this,MembeRapply.class);
				startActivity(intent);
				finish();
			}else {   //资料未提交
				showDialog();

			}
		} else if(isRegisterComes){       //从注册页面跳转过来

			// From registration, leaving without an upload also asks first; after a successful
			// upload it starts HomeActivity.
			if (!isUploadDatumSucced) {
				showDialog();
			}else {

				intent.setClass(MemberStructure.this, HomeActivity.class);
				startActivity(intent);
			}

		} else{
			// Opened from anywhere else, the screen just closes with no check.
			finish();
		}
	}

	/**
	 * 重写返回键方法
	 */
	@Override
	public void onBackPressed() {
		// Back follows the same routing as the header's return icon, so the hardware key cannot
		// skip the unsaved-data prompt.
		closeActivity(new Intent());
	}

	/**
	 * 弹出提示框，判断退出
	 */
	private void showDialog() {
		// Only the cancel button has a listener here; choosing it starts HomeActivity and closes
		// this screen.
		final ReminderDialog dialog = new ReminderDialog(MemberStructure.this);
		dialog.setMessage("您的资料尚未提交，是否退出填写资料？");
		dialog.setCancleBtnText("下次再说");
		dialog.setConfirmBtnText("继续填写");
		dialog.setCancelListener(new ReminderDialog.CancelListener() {
			@Override
			public void onClick() {

				final Intent intent = new Intent(); //跳转到首页
				intent.setClass(MemberStructure.this, HomeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		dialog.show();
	}

	//判断当前用户资料中是否已经上传该资料
	private void ifUploadAuditdata() {
		// The overlay stays up until the server answers; when audit data exists, it is hidden only
		// after getDatum returns.
		loadLl.setVisibility(View.VISIBLE);

		// The response decides whether getDatum runs; the request goes through executeRequest from
		// BaseActivity.
		final String path = "/app/ifUploadAuditdata";
		final String url = "http://203.0.113.10:80" + path;
		final StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url, ifUploadAuditdataSuccess(),
				ifUploadAuditdataFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams()
						.with("userId", userId)
						.with("interfaceUser", "YOUR_INTERFACE_USER")
						.with("interfacePass", "YOUR_INTERFACE_PASS");
			}
		};
		executeRequest(stringRequest);
	}

	//如果之前已经有上传资料，那么重新获取用户上传的资料
	private void getDatum() {
		// Called only from the existence check when the server reports audit data with "1".
		final String path = "/app/getAuditdataInfo";
		final String url = "http://203.0.113.10:80" + path;
		final StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url, getDatumSuccess(),
				getDatumFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams()
						.with("userId", userId)
						.with("interfaceUser", "YOUR_INTERFACE_USER")
						.with("interfacePass", "YOUR_INTERFACE_PASS");
			}
		};
		executeRequest(stringRequest);
	}

	/**
	 * 提交身份证名字和身份证号给后台做实名认证
	 */
	private void requestNetWork() {

		// Posts the trimmed name and ID from the form; onSuccess continues to uploadDatum only on
		// code 1.
		final String path = "/app/savePersonal";
		final String url = "http://203.0.113.10:80" + path;
		final StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url, onSuccess(), onFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams()
						.with("userId", userId)
						.with("realityName",cardName)
						.with("idNumber",cardId)
						.with("interfaceUser", "YOUR_INTERFACE_USER")
						.with("interfacePass", "YOUR_INTERFACE_PASS");
			}
		};
		executeRequest(stringRequest);
	}

	//提交基本信息
	private void uploadDatum() {

		try {
			// The payload has three arrays, each holding one object with a fixed negative id, plus
			// the userId; it is sent as a single "json" string parameter.
			final JSONObject params = new JSONObject();
			//学生证数据
			final JSONArray schoolArray = new JSONArray();
			final JSONObject schoolJson = new JSONObject();
			schoolJson.put("id",-4);
			schoolJson.put("schoolName",schoolName);
			schoolJson.put("classInfo",classInfo);

			schoolArray.put(schoolJson);
			params.put("xlsStudentCardData",schoolArray);

			//联系人数据
			final JSONArray contactArray = new JSONArray();

			final JSONObject contactJson = new JSONObject();
			contactJson.put("id",-3);
			contactJson.put("relation",contactRelation);
			contactJson.put("realname",name);
			contactJson.put("mobile",phoneNum);

			contactArray.put(contactJson);
			params.put("xlsLinkmanData",contactArray);

			//图片数据
			final JSONArray imgArray = new JSONArray();
			final JSONObject carImgJson = new JSONObject();
			carImgJson.put("id",-1);
			// The two sides are joined as "1:front,2:back"; for example front "/a.jpg" and back
			// "/b.jpg" give "1:/a.jpg,2:/b.jpg".
			StringBuffer buffer_card =new StringBuffer();
			buffer_card.append("1:").append(cardFrontUrl);
			final String cardId_behind = buffer_card.append(",").append("2:").append(cardBehindUrl).toString();
			carImgJson.put("fileName",cardId_behind);

			final JSONObject stuImgJson = new JSONObject();
			stuImgJson.put("id",-2);

			StringBuffer buffer_stu = new StringBuffer();
			buffer_stu.append("1:").append(stuFrontUrl);
			final String stuId_behind = buffer_stu.append(",").append("2:").append(stuBehindUrl).toString();
			stuImgJson.put("fileName",stuId_behind);

			imgArray.put(carImgJson);
			imgArray.put(stuImgJson);
			params.put("imageData",imgArray);

			params.put("userId",userId);
			// The same string that is logged is kept in a final local, so the anonymous request
			// below can capture it.
			Log.d("请求参数：" + params.toString());
			final String paramsStr = params.toString();

			// The button shows the uploading text until a callback resets it to the upload text.
			confirmApply.setText(R.string.uploading);

			final String path = "/app/saveUploadData";
			final String url = "http://203.0.113.10:80" + path;
			final StringRequest stringRequest = new StringRequest(
					Request.Method.POST, url, uploadDatumSuccess(), uploadDatumFailure()) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// Only existing audit data without a record gives "1"; for example
					// isExistAuditdata true and isExistRecord false send "1", and every other
					// combination sends "0".
					String flag = "0";

					if (isExistAuditdata && !isExistRecord) {
						flag = "1";
					}
					return new ApiParams()
							.with("json", paramsStr)
							.with("flag",flag)
							.with("interfaceUser", "YOUR_INTERFACE_USER")
							.with("interfacePass", "YOUR_INTERFACE_PASS");
				}
			};
			executeRequest(stringRequest);


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//上传资料成功
	private Response.Listener<String> uploadDatumSuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("上传资料成功：" + response);
				// The dialog is dismissed before parsing, so it closes whether the code is a
				// success or a failure.
				loadDialog.dismissProgress();
				JSONObject responseJson = null;
				int code;
				try {
					responseJson = new JSONObject(response);
					code = ParseJsonDataUtils.parseInt(responseJson, "code");
					// Only code 1 counts as success; it sets isUploadDatumSucced, so a later exit
					// no longer shows the unsaved prompt.
					if (code == 1) {
						ToastUtlis.makeTextShort(MemberStructure.this, getString(R.string.upload_datum_succss));
						isUploadDatumSucced = true;
						confirmApply.setText(R.string.upload);

						// Each extra that is set starts its own next screen and finishes this one;
						// if neither is set, the user stays here after the success toast.
						final Intent getIntent = getIntent();
						boolean isApplyComes = getIntent.getBooleanExtra("apply", false); //是否从申请跳转过来的标志
						if (isApplyComes) {

							final Intent intent = new Intent(MemberStructure.this, MembeRapply.class);
							startActivity(intent);
							finish();
						}

						boolean isRegisterComes = getIntent.getBooleanExtra("isRegisterComes", false);  //是否从注册页面跳转过来
						if (isRegisterComes) {

							final Intent intent = new Intent(MemberStructure.this, HomeActivity.class);
							startActivity(intent);
							finish();
						}

					} else {
						// Any code other than 1 restores the button text and shows the generic
						// failure toast.
						confirmApply.setText(R.string.upload);
						ToastUtlis.makeTextShort(MemberStructure.this, getString(R.string.upload_datum_fail));
					}
				} catch (JSONException e) {
					loadDialog.dismissProgress();
					confirmApply.setText(R.string.upload);
					ToastUtlis.makeTextShort(MemberStructure.this, getString(R.string.upload_datum_fail));
					e.printStackTrace();
				}
			}
		};
	}

	//上传资料失败
	private Response.ErrorListener uploadDatumFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.d("上传资料失败：" + error);
				loadDialog.dismissProgress();
				confirmApply.setText(R.string.upload);
				ToastUtlis.makeTextShort(MemberStructure.this,getString(R.string.upload_datum_fail));
			}
		};
	}

	//判断用户资料是否上传
	private Response.Listener<String> ifUploadAuditdataSuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("用户资料是否上传成功：" + response);

				JSONObject responseJson = null;
				JSONObject data;
				String isExistAudit, isExistRecordJson;

				try {
					responseJson = new JSONObject(response);
					// A response without "data" just hides the overlay and leaves both flags
					// false, as intData set them.
					if (responseJson.has("data")) {
						data = responseJson.getJSONObject("data");
						isExistAudit = ParseJsonDataUtils.parseString(data, "isExistAuditdata");
						isExistRecordJson = ParseJsonDataUtils.parseString(data, "isExistRecord");
						String realityName = ParseJsonDataUtils.parseString(data, "realityName");
						idNumber = ParseJsonDataUtils.parseString(data, "idNumber");
						// When this is "1", the overlay stays visible, because getDatumSuccess or
						// getDatumFailure hides it.
						if ("1".equals(isExistAudit)) {         //当用户上传了信息时获取重新获取用户的上传数据
							getDatum();
							isExistAuditdata = true;
						}else {
							isExistAuditdata = false;
							loadLl.setVisibility(View.GONE);
						}

						// Any value other than "1", including a missing one, leaves the form
						// editable.
						if ("1".equals(isExistRecordJson)) {
							isExistRecord = true;
						}else {
							isExistRecord = false;
						}

						// A name the server already has is shown, locked and cached in the local
						// User.
						if (!TextUtils.isEmpty(realityName)) {
							cardNameTv.setText(realityName);
							cardNameTv.setEnabled(false);
							user.setRealName(realityName); //本地用户真实姓名
						}

						if (!TextUtils.isEmpty(idNumber)) {
							// The field shows a masked copy from replaceAsterisk with 3 and 3,
							// while the full number stays in idNumber and is saved to User. A
							// non-empty credential number there makes a later submit skip
							// verification.
							cardIdTv.setText(new Utils().replaceAsterisk(idNumber, 3, 3));
							cardIdTv.setEnabled(false);
							user.setCredentialNum(idNumber); //本地用户身份证号码
						}
					}else {
						loadLl.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					loadLl.setVisibility(View.GONE);
					ToastUtlis.makeTextShort(MemberStructure.this,getString(R.string.request_fail));
				}

			}
		};
	}

	//判断用户资料是否上传失败
	private Response.ErrorListener ifUploadAuditdataFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.d("用户资料是否上传失败："+error);
				loadLl.setVisibility(View.GONE);
				ToastUtlis.makeTextShort(MemberStructure.this,getString(R.string.request_fail));
			}
		};
	}

	//获取用户上传资料
	private Response.Listener<String> getDatumSuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("获取用户资料成功："+response);
				// The overlay is hidden before parsing, so it also clears when the JSON turns out
				// to be malformed.
				loadLl.setVisibility(View.GONE);
				JSONObject responseJson  = null;
				String name;

				try {
					responseJson = new JSONObject(response);

					//身份证图片
					if (responseJson.has("idCard")) {
						final JSONArray idCardArray = responseJson.getJSONArray("idCard"); //图片名称
						for (int i = 0; i < idCardArray.length(); i++) {
							JSONObject object= idCardArray.getJSONObject(i);
							name = ParseJsonDataUtils.parseString(object, "name");
							final String imagePath = ParseJsonDataUtils.parseString(object, "imagePath");
							if (!TextUtils.isEmpty(imagePath)) {
								if ("正面".equals(name)) {
									distributeImg(CARD_FRONT_FLAG,imagePath);
								}else if ("反面".equals(name)) {
									distributeImg(CARD_BEHIND_FLAG,imagePath);
								}
							}

						}
					}

					//学生证图片
					if (responseJson.has("studentCard")) {
						JSONArray stuImgArray= responseJson.getJSONArray("studentCard"); //图片名称
						for (int j = 0; j < stuImgArray.length(); j++) {
							JSONObject object= stuImgArray.getJSONObject(j);
							name = ParseJsonDataUtils.parseString(object, "name");
							final String imagePath = ParseJsonDataUtils.parseString(object, "imagePath");
							if (!TextUtils.isEmpty(imagePath)) {
								if ("正面".equals(name)) {
									distributeImg(STU_FRONT_FLAG, imagePath);
								}else if ("反面".equals(name))
								{
									distributeImg(STU_BEHIND_FLAG, imagePath);
								}
							}

						}
					}



					//学校的数据
					if (responseJson.has("studentInfo")) {
						// "studentInfo" holds JSON as a string, so it is parsed a second time, and
						// the school and class are read under Chinese keys.
						final String studentInfo = ParseJsonDataUtils.parseString(responseJson, "studentInfo"); //学生数据
						final JSONObject studentInfoJson = new JSONObject(studentInfo);
						//学校名称
						final String school = ParseJsonDataUtils.parseString(studentInfoJson, "学校名称");
						schoolNameTv.setText(school);
						//班级信息
						final String className = ParseJsonDataUtils.parseString(studentInfoJson, "班级信息");
						classInfoTv.setText(className);
					}
					//联系人的数据
					if (responseJson.has("likeMan")) {
						// "likeMan" is also a JSON string; its relation, name and phone fill the
						// contact fields, overwriting the default relation.
						final String likeMan = ParseJsonDataUtils.parseString(responseJson, "likeMan"); //联系人
						final JSONObject likeManJson = new JSONObject(likeMan);
						//联系人关系
						final String contact = ParseJsonDataUtils.parseString(likeManJson, "联系人关系");
						contactRelationTv.setText(contact);
						//姓名
						name = ParseJsonDataUtils.parseString(likeManJson, "姓名");
						nameTv.setText(name);
						//手机号
						final String phone = ParseJsonDataUtils.parseString(likeManJson, "手机号");
						phoneNumTv.setText(phone);
					}

					// The button goes back to the upload text whether or not the form ends up
					// locked.
					confirmApply.setText(R.string.upload);

					// With a record, all inputs, the relation picker, the dropdown icon and submit
					// are disabled. Otherwise only the four photo views are re-enabled, which
					// leaves the text fields as they were.
					if (isExistRecord) { //当有上传过的图片或者数据，就设置为不可点击
						contactRelationTv.setClickable(false);
						nameTv.setEnabled(false);
						phoneNumTv.setEnabled(false);
						classInfoTv.setEnabled(false);
						schoolNameTv.setEnabled(false);
						contactRelationTv.setCompoundDrawables(null, null, null, null);
						confirmApply.setEnabled(false);
						idFront.setEnabled(false);
						cardBehindImg.setEnabled(false);
						stuBehindImg.setEnabled(false);
						stuFrontImg.setEnabled(false);

					}else {
						idFront.setEnabled(true);
						cardBehindImg.setEnabled(true);
						stuBehindImg.setEnabled(true);
						stuFrontImg.setEnabled(true);

					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure disables submit, so an incomplete prefill cannot be sent.
					confirmApply.setEnabled(false);
					Log.d("我执行了，但是出bug了"+e.toString());
				}
			}
		};
	}

	//获取用户资料失败
	private Response.ErrorListener getDatumFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.d("获取用户资料失败："+error);
				loadLl.setVisibility(View.GONE);
				ToastUtlis.makeTextShort(MemberStructure.this,getString(R.string.get_datum_fail));
			}
		};
	}

	/**
	 * 选择与联系人的关系
	 */

	private void seclectContactRelation() {
		// The sheet and its items are created once; later taps just show it again.
		if(dialog == null) {
			dialog = new ActionSheetDialog(MemberStructure.this);
			dialog.builder();
			dialog.setTitle("与联系人关系");
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			//添加选择关系
			for (int i = 0; i < contactArray.length; i++) {
				dialog.addSheetItem(contactArray[i], ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// The selected entry is contactArray[which - 1], so which == 1
								// picks the first relation.
								contactRelationTv.setText(contactArray[which - 1]);
							}
						});
			}
		}
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("请求码："+requestCode);
		// Camera and gallery results both go into beginCrop with their own type; the crop result
		// goes to handleCrop; any other code is ignored.
		switch (requestCode) {
			case CAMERA_REQUEST_CODE:// 拍照
				beginCrop(resultCode, data, CROP_TYPE_SHOT);
				break;
			case Crop.REQUEST_PICK: //本地相册
				beginCrop(resultCode, data, IMAGE_REQUEST_CODE);
				break;
			case Crop.REQUEST_CROP:  //裁剪完成后
				handleCrop(resultCode, data);
				break;

			default:
                break;
        }

    }

	/**
	 * 开始裁剪图片
	 * @param resultCode
	 * @param data 返回的数据
	 * @param type 裁剪类型
	 */
	private void beginCrop(int resultCode, Intent data, int type) {
		// A cancelled or failed capture or pick stops here, and no crop is started.
		if (resultCode != Activity.RESULT_OK) {
			ToastUtlis.makeTextShort(this,"获取图片失败,请重试");
			return;
		}
		// A new random destination is made for every crop, so earlier outputs are never
		// overwritten.
		photoCropTempUri = getImageName();  //裁剪后的图片名称
		Uri uri_portraitTemp = Uri.fromFile(new File(photoCropTempUri));
		switch (type) {
			case CROP_TYPE_SHOT: //拍照后裁剪图片
				if (TextUtils.isEmpty(imageName))
				{
					ToastUtlis.makeTextShort(this,"获取图片失败,请重试");
					return;
				}
				final Uri imageUri = Uri.fromFile(new File(imageName));
				// ID card slots crop at 5:4 and student card slots at 4:5, chosen by imgFlag.
				if (imgFlag == CARD_FRONT_FLAG || imgFlag == CARD_BEHIND_FLAG) {

					Crop.of(imageUri, uri_portraitTemp).withAspect(5, 4).start(this); //裁剪图片
				}else {
					Crop.of(imageUri, uri_portraitTemp).withAspect(4, 5).start(this);
				}
				break;
			case IMAGE_REQUEST_CODE:
				if (imgFlag == CARD_FRONT_FLAG || imgFlag == CARD_BEHIND_FLAG) {
					// For gallery picks the source is the URI inside the result intent, not
					// imageName.
					Crop.of(data.getData(), uri_portraitTemp).withAspect(5, 4).start(this);
				}else {
					Crop.of(data.getData(), uri_portraitTemp).withAspect(4, 5).start(this);
				}
				break;
		}
	}

	/**
	 * 处理裁剪完成后操作
	 * @param resultCode
	 * @param result
     */
	private void handleCrop(int resultCode, Intent result) {

		Log.i("图片剪切返回的地址" + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			// The cropped file is compressed with 600 by 600 bounds, saved at quality 80 to a
			// fresh random path, and that copy is what gets uploaded.
			Uri uriPortrait = Crop.getOutput(result);
			String path = uriPortrait.getPath();
			Bitmap bitmap = BitmapUtil.compressImageFromFile(path, 600F, 600F);
			String imageName = getImageName();
			BitmapUtil.saveBmpToSd(bitmap, imageName, 80);
			if (!TextUtils.isEmpty(imageName)) {
				uploadImage(imageName); //上传图片
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			// A crop error shows the library's message; a plain cancel ends silently.
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 拍照、相册选择图片
	 */
	private void dophone() {
		ActionSheetDialog dialog = new ActionSheetDialog(activity).builder()
	    .setTitle("请选择照片")
	    .setCancelable(false)
	    .setCanceledOnTouchOutside(false);
	    dialog.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
		    @Override
		    public void onClick(int which) {
		        // The camera writes to external storage, so without an SD card only a toast
		        // appears and imageName is left as it was.
		        if (DeviceInfo.hasSDCard()) {
		            imageName = getImageName();// 原始图片位置
		            Intent intent = new Intent(
		                    MediaStore.ACTION_IMAGE_CAPTURE);
		            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageName)));
		            startActivityForResult(intent, CAMERA_REQUEST_CODE);

		        } else {
		            Toast.makeText(activity, "请插入sd卡", Toast.LENGTH_LONG)
		                    .show();
		        }
		    }
		}).addSheetItem("打开相册", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// The picker's result returns under Crop.REQUEST_PICK and is handled by
						// onActivityResult.
						Crop.pickImage(MemberStructure.this);
					}
				}).show();

    }

	/**
	 * 获取图片名称
	 *
	 * @return
	 */
	private String getImageName() {
		// Each call returns a new path made from a random UUID under a fixed cache folder on
		// external storage.
		return Environment.getExternalStorageDirectory()
				.toString()
				+ "/zhuxuedai/cache/images/"+ UUID.randomUUID().toString() + ".jpg";
	}


	//上传图片
	private void uploadImage(String filePath) {

		final String path = "/app/uploadImage";
		final String uploadHost = new StringBuffer().append("http://203.0.113.10:80").append(path).toString();
		final RequestParams params = new RequestParams();
		params.addBodyParameter("interfaceUser", "YOUR_INTERFACE_USER");
		params.addBodyParameter("interfacePass", "YOUR_INTERFACE_PASS");
		// The cropped file is sent as the multipart part "imgFile" with the two interface fields.
		params.addBodyParameter("imgFile", new File(filePath));

		uploadMethod(params, uploadHost);
	}

	public void uploadMethod(RequestParams params, String uploadHost) {
		// Uploads use xUtils HttpUtils instead of the volley queue, so they have their own
		// callbacks and progress dialog.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				uploadHost,
				params,
				new RequestCallBack<String>() {
					// Each upload gets its own progress dialog, shown in onStart and dismissed on
					// success or failure.
					private MyProgressDialog progress = new MyProgressDialog(MemberStructure.this);
					@Override
					public void onStart() {
						progress.show();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progress.dismissProgress();

						Log.d("图片上传成功："+responseInfo.result);
						JSONObject result;
						int code;
						try {
							result = new JSONObject(responseInfo.result);
							code = ParseJsonDataUtils.parseInt(result, "code");
							// The slot is filled only when the code is 1 and data carries a
							// non-empty filename; imgFlag is read now, at completion time.
							if (code == 1) {       //图片上传成功
								if (result.has("data")) {
									JSONObject data = result.getJSONObject("data");
									final String filename = ParseJsonDataUtils.parseString(data, "filename");
									if (!TextUtils.isEmpty(filename)) {
										distributeImg(imgFlag, filename);
									}

									ToastUtlis.makeTextShort(MemberStructure.this,getString(R.string.img_upload_suecc));

								} else {
									ToastUtlis.makeTextShort(MemberStructure.this,getString(R.string.img_upload_fail));
								}
							} else {
								ToastUtlis.makeTextShort(MemberStructure.this,getString(R.string.img_upload_fail));
							}

						} catch (JSONException e) {
							ToastUtlis.makeTextShort(MemberStructure.this,getString(R.string.img_upload_fail));
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d(error.getExceptionCode() + ":" + msg);
						progress.dismissProgress();
						ToastUtlis.makeTextShort(MemberStructure.this,getString(R.string.img_upload_fail));
					}
				});
	}

	/**
	 * 分配图片
	 * @param imgFlag  分配的标志位
	 * @param filename  下载的url
     */
	private void distributeImg(int imgFlag, String filename) {

		// Stores the server path in the URL field for the slot and displays it; flags other than
		// the four constants are ignored. Both fresh uploads and getDatum go through here.
		switch (imgFlag) {
			case CARD_FRONT_FLAG:      //身份证正面url地址
				cardFrontUrl = filename;
				showImage(cardIDFrontfl, filename, idFront);
				break;

			case CARD_BEHIND_FLAG:    //身份证反面url地址
				cardBehindUrl = filename;
				showImage(cardIDBehindfl, cardBehindUrl, cardBehindImg);
				break;

			case STU_FRONT_FLAG:        //学生证正面url地址
				stuFrontUrl = filename;
				showImage(stuFrontfl, stuFrontUrl,stuFrontImg);
				break;

			case STU_BEHIND_FLAG:               //学生证反面url地址
				stuBehindUrl = filename;
				showImage(stuBehindfl, stuBehindUrl, stuBehindImg);
				break;

		}
	}


	/**
	 * 显示图片
	 * @param viewGroup  附加的父布局
	 * @param filename   图片url地址
     * @param iv
     */
	private void showImage(ViewGroup viewGroup, String filename, NetworkImageView iv) {
		// The first child is removed only while the group holds more than one, so calling this
		// again for a slot removes nothing further.
		if (viewGroup.getChildCount() > 1) {
			viewGroup.removeViewAt(0);
		}
		iv.setDefaultImageResId(R.mipmap.placeholder_img);
		// The view loads the server host plus the stored relative path through the shared image
		// loader, with a placeholder shown meanwhile.
		iv.setImageUrl(new StringBuffer().append("http://203.0.113.10:80").append(filename).toString(), RequestManager.getImageLoader());
		iv.setClickable(true); //成功之后可点击
	}

	/**
	 * 成功监听事件
	 * @return
	 */
	private Response.Listener<String> onSuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("实名认证成功：" + response);

				JSONObject responseJson = null;
				int code;
				try {
					responseJson = new JSONObject(response);
					code = ParseJsonDataUtils.parseInt(responseJson, "code");

					// Storing the credential number locally means a later submit skips
					// verification. The name and ID fields are locked, and the dialog stays up
					// while uploadDatum runs.
					if (code == 1) {
						//提交资料
						user.setCredentialNum(cardId);        //存储用户身份证号码
						user.setRealName(cardName);         //存储用户名字

						cardNameTv.setEnabled(false);
						cardIdTv.setEnabled(false);
						uploadDatum();
					} else {
						// A refusal shows the server's "msg" when there is one, or else the
						// generic failure text, and no upload is made.
						loadDialog.dismissProgress();
						final String msg = ParseJsonDataUtils.parseString(responseJson, "msg");
						if (TextUtils.isEmpty(msg)) {
							ToastUtlis.makeTextShort(MemberStructure.this, getString(R.string.upload_datum_fail));
						} else {
							ToastUtlis.makeTextShort(MemberStructure.this, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadDialog.dismissProgress();
					ToastUtlis.makeTextShort(MemberStructure.this, getString(R.string.upload_datum_fail));
				}
			}
		};
	}

	/**
	 * 失败监听事件
	 * @return
	 */
	private Response.ErrorListener onFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.d("实名认证失败：" +error);
				// A network error during verification ends the chain; the dialog is dismissed and
				// nothing is uploaded.
				loadDialog.dismissProgress();
				ToastUtlis.makeTextShort(MemberStructure.this,getString(R.string.upload_datum_fail));
			}
		};
	}
}
