/*
 * Lets the user supply a student ID photo. On start it fetches the images already stored for the
 * current user and shows the one whose type matches. Tapping the photo area offers camera or
 * gallery, and either choice goes through the system crop screen into a square file in the app's
 * external cache folder. That file is uploaded as a multipart POST, and after success the stored
 * images are fetched again so the view shows the server copy. Confirming closes the screen, and
 * marks the student ID as uploaded only when an image was loaded or uploaded here.
 */
package com.evtetra.studentloans.ui.homepage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.tool.RequestManager;
import com.evtetra.studentloans.utils.ApiParams;
import com.evtetra.studentloans.utils.ChooseImageUtils;
import com.evtetra.studentloans.utils.DeviceInfo;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.view.ActionSheetDialog;
import com.evtetra.studentloans.view.MyProgressDialog;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request;
import com.evtetra.studentloans.volley.Response;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.NetworkImageView;
import com.evtetra.studentloans.volley.toolbox.StringRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生证照片采集
 * 
 */
public class StudentIdInformationActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout	layout_StudentPhoto;
	private Button			bt_Confirm;

	private ImageView	iv_Return;
	private ImageView	iv_HeadRight;
	private TextView	tv_Title;
	private NetworkImageView iv_HandId;
	private ChooseImageUtils chooseImageUtils;

	/**
	 * Request codes that onActivityResult switches on to tell gallery, camera and crop results
	 * apart, so each value must stay distinct.
	 */
	private static final int	  IMAGE_REQUEST_CODE	= 0;																// 选择图片
	private static final int	  CAMERA_REQUEST_CODE	= 1;																// 相机拍照
	private static final int	  RESIZE_REQUEST_CODE	= 2;																// 裁剪返回

	public String	ADFile;
	public String	code;
	public String	uid;
	private String	filePath;
	/**
	 * One name is shared by the whole capture flow. It is set when camera or gallery is chosen,
	 * then reused for the camera output, the crop output and the upload, so it must not change
	 * between those steps.
	 */
	private String	imageName;
	private File	imageFile;
	private String	url_downPhoto;
	/**
	 * Set when a matching image was shown from the server or an upload succeeded; it decides
	 * whether confirming records the student ID.
	 */
	private boolean handid;
	private HttpUtils http;
	StringBuffer buffer;
	String Image = ".jpg";
	private User user;
	private MyProgressDialog progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_stuidcard);
		// Views must be looked up first, because inControl attaches listeners and starts the photo
		// request that writes into them.
		initView();
		inControl();
	}

	private void initView() {
		iv_Return = (ImageView) findViewById(R.id.iv_return);
		tv_Title = (TextView) findViewById(R.id.tv_headtitle);
		iv_HeadRight = (ImageView) findViewById(R.id.iv_right_menu1);
		iv_HandId = (NetworkImageView) findViewById(R.id.iv_id_hand);
		bt_Confirm = (Button) findViewById(R.id.bt_confirm);
		layout_StudentPhoto = (LinearLayout) findViewById(R.id.layout_student_photo);
	}

	private void inControl() {
		url_downPhoto = "http://203.0.113.10:80/queryAppImg";
		iv_HeadRight.setVisibility(View.GONE);
		tv_Title.setText("学生证信息");
		iv_Return.setOnClickListener(this);
		iv_HandId.setOnClickListener(this);
		bt_Confirm.setOnClickListener(this);
		layout_StudentPhoto.setOnClickListener(this);
		user = new User(this);
		progress = new MyProgressDialog(this);
		http = new HttpUtils();
		requestPhoto();
	}

	/**
	 * Posts the interface credentials with the user's reg_id. The progress dialog shown here is
	 * dismissed by both the success listener and the error listener.
	 */
	private void requestPhoto() {
		progress.show();
		executeRequest(new StringRequest(Request.Method.POST, url_downPhoto, onPhotoSuccess(), onPhotoFailure()) {
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams().with("interfaceUser", "YOUR_INTERFACE_USER").with("interfacePass", "YOUR_INTERFACE_PASSWORD")
						.with("reg_id", user.getRegId());
			};
		});
	}

	/**
	 * Only logs and closes the dialog; the image view is left as it was.
	 */
	private Response.ErrorListener onPhotoFailure() {

		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("123456789",error.toString());
				progress.dismiss();
			}

		};
	}

	private Response.Listener<String> onPhotoSuccess() {
		return new Response.Listener<String>() {
			private String type;

			@Override
			public void onResponse(String response) {
				Log.i("123456789", response.toString());
				progress.dismiss();
				try {
					// The message value is itself JSON and is parsed a second time. Each listMap
					// entry whose datum_type is "15" (the same file_type that uploadImage sends)
					// and whose path is non-empty is loaded from the image host. When several
					// entries match, the last one ends up displayed.
					JSONObject jsData = new JSONObject(response);
					if (jsData.has("message")) {
						JSONObject dataobj = new JSONObject(jsData.get("message").toString());
						if (dataobj.has("listMap")) {
							JSONArray jsonary = dataobj.getJSONArray("listMap");
							for (int i = 0; i < jsonary.length(); i++) {
								JSONObject dataary = jsonary.getJSONObject(i);
								// getString throws JSONException when an entry lacks datum_type or
								// path, which ends the loop and leaves the remaining entries
								// unread.
								type = dataary.getString("datum_type");
								if ("15".equals(type)) {
									String path = dataary.getString("path");
									if (!TextUtils.isEmpty(path)) {
										String iconUrl = new StringBuffer("http://images.example/upload/")
										.append(path).toString();
										Log.i("12345", iconUrl);
										iv_HandId.setImageUrl(iconUrl, RequestManager.getImageLoader());
										handid = true;
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_student_photo:
		case R.id.iv_id_hand:
			dophone();
			break;
		case R.id.bt_confirm:
			Student_Commin_Listen();
			break;
		case R.id.iv_return:
			finish();
			break;
		}
	}

	/**
     * 处理拍照按钮
     */
	public void dophone() {
		new ActionSheetDialog(activity).builder().setTitle("请选择照片").setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					public void onClick(int which) {
						// 调用系统相机
						if (DeviceInfo.hasSDCard()) {
							imageName = getImageName();
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString()
									+ "/impcredit/cache/images/", imageName)));
							activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
						} else {
							Toast.makeText(activity, "请插入sd卡", Toast.LENGTH_LONG).show();
						}
					}
				})
				.addSheetItem("打开相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					public void onClick(int which) {

						// The name is fixed before the gallery opens, because startPhotoZoom
						// writes the crop output to a path built from it and the upload reads the
						// same path.
						imageName = getImageName();

						// 调用系统图库
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						activity.startActivityForResult(intent, IMAGE_REQUEST_CODE);

					}
				}).show();

	}

	/**
     * 图片命名规则
     * 
     * @return imageName
     */
	private String getImageName() {
		// The pattern covers month, day, hour, minute, second and milliseconds, with no year. SS
		// pads milliseconds to at least two digits, so 7 ms gives "07" and 123 ms gives "123".
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Drives the capture chain: a gallery or camera result starts cropping, and the crop result
	 * starts the upload. Any non-OK result, including backing out, shows the failure toast. An
	 * empty imageName also stops the chain, because every later path is built from it.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 判断结果
		if (resultCode != RESULT_OK) {
			ToastUtlis.makeTextLong(this, "获取图片失败，图片已经损坏");
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// 图片文件名称为空的处理
		if (TextUtils.isEmpty(imageName)) {
			ToastUtlis.makeTextLong(this, "获取图片失败，图片已经损坏");
			return;
		}

		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			if (data != null) {
				startPhotoZoom(data.getData(), 400);
			}
			break;
		case CAMERA_REQUEST_CODE:
			// The camera wrote to the file named in dophone, so the same path is rebuilt here and
			// fed to the crop screen.
			startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString() + "/impcredit/cache/images/", imageName)), 400);
			break;
		case RESIZE_REQUEST_CODE:
			// The crop screen wrote to this same path, so the cropped image replaces any camera
			// original before it is uploaded.
			String filePath = Environment.getExternalStorageDirectory().toString() + "/impcredit/cache/images/" + imageName;
			com.evtetra.studentloans.utils.Log.d("-------filePath-------" + filePath);
			com.evtetra.studentloans.utils.Log.d("-------imageName-------" + imageName);
			uploadImage(imageName, filePath);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
     * 调用上传图片
     */
	private void uploadImage(String imageName, String filePath) {
		String uploadHost = new StringBuffer("http://203.0.113.10:80").append("/app/uploadImage").toString();
		RequestParams params = new RequestParams();
		params.addBodyParameter("file_type", "15");
		params.addBodyParameter("file_name", imageName);
		params.addBodyParameter("mobile", user.getMobile());
		params.addBodyParameter("credential_num", user.getCredentialNum());
		params.addBodyParameter("borrower_name", user.getRegId());
		params.addBodyParameter("interfaceUser", "YOUR_INTERFACE_USER");
		params.addBodyParameter("interfacePassword", "YOUR_INTERFACE_PASSWORD");
		params.addBodyParameter("student_image", new File(filePath));
		uploadMethod(params, uploadHost);
	}

	/**
     * 上传图片
     * 
     * @param params
     * @param uploadHost
     */
	public void uploadMethod(final RequestParams params, final String uploadHost) {
		// The progress dialog opens in onStart. On success it is reopened by requestPhoto and
		// closed by that request's listeners; on failure it is closed here.
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				progress.show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				requestPhoto();
				// 显示上传结果
				ToastUtlis.makeTextShort(StudentIdInformationActivity.this, "学生证图片上传成功！！");
				handid = true;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progress.dismissProgress();
				ToastUtlis.makeTextShort(StudentIdInformationActivity.this, "学生证图片上传失败！！");
			}
		});
	}

	/**
     * 裁剪拍照图片
     * 
     * @param uri
     */
	private void startPhotoZoom(Uri uri, int size) {
		// Asks the system crop activity for a 1:1 crop scaled to size by size pixels, which is 400
		// for both callers.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		// The bitmap is not returned in the result intent; it is written to the EXTRA_OUTPUT file,
		// which onActivityResult reads from disk.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString() + "/impcredit/cache/images/", imageName)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, RESIZE_REQUEST_CODE);
	}

	/**
	 * 学生证信息提交
	 */
	public void Student_Commin_Listen() {

		// An empty image view blocks confirming. Otherwise the screen closes with a success toast,
		// but the student ID is recorded as uploaded only when handid is set.
		if (iv_HandId.getDrawable() == null) {
			Toast.makeText(this, "您的学生证照片不完善", Toast.LENGTH_SHORT).show();
		} else if(handid){
			Toast.makeText(this, "学生证信息上传成功", Toast.LENGTH_SHORT).show();
			user.setStudentId("已上传");
			finish();
		}else if(iv_HandId.getDrawable() != null){
			Toast.makeText(this, "学生证信息上传成功", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
     * SD是否可用
     * 
     * @return boolean
     */
	private boolean isSdcardExisting() {
		// Returns true only for MEDIA_MOUNTED; read-only or absent storage gives false.
		final String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
}
