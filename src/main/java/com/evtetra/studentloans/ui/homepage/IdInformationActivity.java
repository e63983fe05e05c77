/*
 * Shows and uploads a borrower's ID card photos. On start it posts to the photo-query endpoint and
 * fills the front and back image views from the returned listMap, setting flags that mark each
 * side as present. Tapping an image records which slot (1 front, 2 back, 3 hand-held) was chosen
 * and opens a sheet to take a photo or pick one from the gallery. The image is then cropped to a
 * square into a cache file named by imageName, and passed to the matching
 * uploadImageN/uploadMethodN pair, whose success handler re-queries the photos. The confirm button
 * closes the screen only when both the front and back flags are set.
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
 * 身份证信息
 */
public class IdInformationActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_Return, iv_HeadRight;// 返回;
    private TextView tv_Title;// 标题
    private Button bt_Confirm;// 确定
    private NetworkImageView iv_FrontId, iv_FanMianId, iv_HandId;// 身份证照片
    private HttpUtils http;
    private ChooseImageUtils chooseImageUtils;
    private File image;
    String Image = ".jpg";
    /**
     * Which image slot was tapped: 1 front, 2 back, 3 hand-held. onActivityResult reads it after
     * the crop to choose the upload method, and it keeps its last value between taps.
     */
    private int nummber;
    /**
     * Timestamped file name shared by the camera output, the crop output and the upload. It is set
     * when a sheet item is chosen; while it is empty, onActivityResult stops without cropping or
     * uploading.
     */
    private String imageName;
    private String file_type = "";
    String mobile, borrower_name;
    private String url_downPhoto;
    // 上传路径参数
    protected String path12, path13, path14;
    String is = "已上传";
    public String code;
    private User user;
    private MyProgressDialog progress;
    private File imageFile; //上传图片的文件对象
    /**
     * Each flag is set when the query lists that photo or when its upload succeeds. Only photozm
     * and photofm are checked by Student_Commin_Listen.
     */
    private boolean photozm = false;
    private boolean photofm = false;
    private boolean photosz = false;

    /**
     * Request codes that onActivityResult switches on: gallery pick, camera capture and crop
     * result.
     */
    public static final int IMAGE_REQUEST_CODE = 0;
    public static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESIZE_REQUEST_CODE = 2;
    public String ADFile;
    StringBuffer b;
    String ImageName;
    public String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shenfenzheng_stuidcard);
        initView();
        inControl();
    }

    /**
     * @Fuction:初始化
     * @Input: void
     * @Return void
     */
    private void initView() {
        // Endpoint queried for the photos this user has already uploaded.
        url_downPhoto = "http://203.0.113.10:80/queryAppImg";
        iv_Return = (ImageView) findViewById(R.id.iv_return);
        tv_Title = (TextView) findViewById(R.id.tv_headtitle);
        iv_HeadRight = (ImageView) findViewById(R.id.iv_right_menu1);
        iv_FrontId = (NetworkImageView) findViewById(R.id.iv_id_zhengmian);
        iv_FanMianId = (NetworkImageView) findViewById(R.id.iv_id_fanmian);
        iv_HandId = (NetworkImageView) findViewById(R.id.iv_id_hand);
        bt_Confirm = (Button) findViewById(R.id.bt_confirm);
    }

    /**
     * @Fuction: 功能的注册处理
     * @Input: void
     * @Return void
     */
    private void inControl() {
        iv_HeadRight.setVisibility(View.GONE);
        tv_Title.setText("身份证信息");
        iv_Return.setOnClickListener(this);

        iv_FrontId.setOnClickListener(this);// 正面照
        iv_FanMianId.setOnClickListener(this);// 反面照
        iv_HandId.setOnClickListener(this);// 手持照

        bt_Confirm.setOnClickListener(this);
        user = new User(this);
        progress = new MyProgressDialog(this);
        http = new HttpUtils();// 实例化上传对象
        // Loads existing photos once the views, user and dialog exist, so a returning user sees
        // earlier uploads and the front and back flags can start out true.
        requestPhoto();
    }

    private void requestPhoto() {
        // Both listeners below close this dialog, so every path through the response must end by
        // dismissing it.
        progress.show();
        executeRequest(new StringRequest(Request.Method.POST, url_downPhoto, onPhotoSuccess(), onPhotoFailure()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Form fields sent with the query; reg_id selects whose photos are returned.
                return new ApiParams().with("interfaceUser", "YOUR_INTERFACE_USER")
                        .with("interfacePass", "YOUR_INTERFACE_PASSWORD").with("reg_id",user.getRegId());
            }
        });

    }

    /**
     * Handles network or server errors of the query by closing the dialog and showing the generic
     * failure text.
     */
    private Response.ErrorListener onPhotoFailure() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progress.dismissProgress();
                Log.i("123456789", volleyError.toString());
                ToastUtlis.makeTextLong(getApplicationContext(),getResources().getString(R.string.member_submit_fail));
            }
        };
    }

    private Response.Listener<String> onPhotoSuccess() {
        return new Response.Listener<String>() {
            private String type;

            @Override
            public void onResponse(String response) {
                Log.i("12345图片地址",response.toString());
                try {
                    JSONObject jsonobj = new JSONObject(response);
                    if (jsonobj.has("message")){
                        // 获得message里的map（message为JSON文本或JSON对象）
                        JSONObject dataobj = new JSONObject(jsonobj.get("message").toString());
                        if (dataobj.has("listMap")){
                            JSONArray jsonary = dataobj.getJSONArray("listMap");
                            // Each entry carries a datum_type and may carry a path. Type 12 fills
                            // the front view and type 13 the back view; other types are skipped
                            // here. Example: an entry with datum_type "12" and path "a/b.jpg"
                            // loads the upload folder address followed by a/b.jpg into iv_FrontId
                            // and sets photozm.
                            for (int i=0;i<jsonary.length();i++){
                                JSONObject dataary = jsonary.getJSONObject(i);
                                // 类型
                                type = dataary.getString("datum_type");
                                if ("12".equals(type) && dataary.has("path")){
                                    // 路径
                                    path12 = dataary.getString("path");
                                    String iconUrl = new StringBuffer().append("http://www.images.example/upload/").append(path12).toString();
                                    Log.i("12345正面",iconUrl);
                                    iv_FrontId.setImageUrl(iconUrl, RequestManager.getImageLoader());
                                    photozm = true;
                                }
                                if ("13".equals(type) && dataary.has("path")){
                                    path13 = dataary.getString("path");
                                    String iconUrl = new StringBuffer().append("http://www.images.example/upload/").append(path13).toString();
                                    Log.i("12345反面",iconUrl);
                                    iv_FanMianId.setImageUrl(iconUrl, RequestManager.getImageLoader());
                                    photofm = true;
                                }

                            }
                        }
                    }
                    // Also reached when message or listMap is absent, so the dialog still closes
                    // with no views changed.
                    progress.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.dismissProgress();
                    ToastUtlis.makeTextLong(getApplicationContext(),getResources().getString(R.string.member_submit_fail));
                }

            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;

            // The slot number is set after the sheet is shown. This order works because the choice
            // and its result arrive later, through onActivityResult.
            case R.id.iv_id_zhengmian:
                dophone();
                nummber = 1;
                break;

            case R.id.iv_id_fanmian:
                dophone();
                nummber = 2;
                break;

            case R.id.iv_id_hand:
                dophone();
                nummber = 3;
                break;

            case R.id.bt_confirm:// 确定
                Student_Commin_Listen();
                break;

            default:
                break;
        }

    }

    /**
     * Offers camera or gallery. The camera item needs external storage and writes straight to the
     * cache file named by imageName. The gallery item only sets the name; the picked image is
     * cropped into that file later.
     */
    private void dophone() {

        new ActionSheetDialog(activity).builder().setTitle("请选择照片").setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (DeviceInfo.hasSDCard()) {
                            imageName = getImageName();// 生成文件名

                            Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString() + "/appdata/cache/images/", imageName)));
                            activity.startActivityForResult(intent1, CAMERA_REQUEST_CODE);
                        } else {
                            Toast.makeText(activity, "请插入sd卡", Toast.LENGTH_LONG).show();
                        }

                    }
                }).addSheetItem("打开相册", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        imageName = getImageName();// 生成文件名
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        activity.startActivityForResult(intent, IMAGE_REQUEST_CODE);

                    }
                }

        ).show();
    }

    // 生成照片文件的名字
    private String getImageName() {
        Date date = new Date(System.currentTimeMillis());
        // Pattern is month, day, hour, minute, second, then milliseconds padded to at least two
        // digits, with no year. Example: 12 March 14:30:55.123 gives "0312143055123.jpg".
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
        return dateFormat.format(date) + ".jpg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancelled crop, shows the damaged-image
        // toast.
        if (resultCode == RESULT_OK) {

            // Only the sheet items set imageName; without it there is no file to crop into or
            // upload.
            if (TextUtils.isEmpty(imageName)) {
                ToastUtlis.makeTextLong(this, "获取图片失败，图片已经损坏");
                return;
            }

            switch (requestCode) {
                // 拍照的处理
                case CAMERA_REQUEST_CODE:// 调用相机拍照

                    // The camera already saved the full photo to the cache file; it is cropped to
                    // 400 by 400 and written back to that same file.
                    startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString() + "/appdata/cache/images/", imageName)), 400);
                    break;

                // 图库选择照片的处理
                case IMAGE_REQUEST_CODE:// 直接从相册获取
                    if (data != null) {
                        // A gallery pick comes back as a content URI. The crop output still goes
                        // to the cache file named by imageName.
                        startPhotoZoom(data.getData(), 400);
                    }
                    break;
                // 图片裁剪的处理
                case RESIZE_REQUEST_CODE:// 调用剪切功能返回功能
                    // With return-data false the cropped image is in the file, not in the intent,
                    // so data only has to be non-null here.
                    if (data != null) {
                        // The tapped slot decides which photo type the cropped file is uploaded
                        // as.
                        switch (nummber) {
                            case 1:
                                // Same path that startPhotoZoom passed as EXTRA_OUTPUT, so this
                                // file holds the crop result.
                                String filePath1 = Environment.getExternalStorageDirectory().toString() + "/appdata/cache/images/" + imageName;
                                com.evtetra.studentloans.utils.Log.d("-------filePath-------" + filePath1);
                                com.evtetra.studentloans.utils.Log.d("-------imageName-------" + imageName);
                                // 使用上传方法

                                uploadImage1(imageName, filePath1);
                                break;
                            case 2:
                                String filePath2 = Environment.getExternalStorageDirectory().toString() + "/appdata/cache/images/" + imageName;
                                com.evtetra.studentloans.utils.Log.d("-------filePath-------" + filePath2);
                                com.evtetra.studentloans.utils.Log.d("-------imageName-------" + imageName);
                                // 使用上传方法
                                uploadImage2(imageName, filePath2);
                                break;
                            case 3:
                                String filePath3 = Environment.getExternalStorageDirectory().toString() + "/appdata/cache/images/" + imageName;
                                com.evtetra.studentloans.utils.Log.d("-------filePath-------" + filePath3);
                                com.evtetra.studentloans.utils.Log.d("-------imageName-------" + imageName);
                                // 使用上传方法
                                uploadImage3(imageName, filePath3);

                                break;
                            default:
                                break;
                        }

                    }

                    break;

                default:
                    break;
            }
        } else {
            ToastUtlis.makeTextLong(this, "获取图片失败，图片已经损坏");
        }
        // Passed on to the base class after the local handling, including early results that
        // stopped at the imageName check.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 功能描述：上传的具体用法
     *
     * @return void
     * @Input:@param imageName(要传的服务器端命名的名字)
     * @Input:@param filePath（存放图片的整体路径、含文件名）
     */
    private void uploadImage1(String imageName, String filePath) {
        // Uploads the cropped file as the front photo. uploadImage2 and uploadImage3 differ only
        // in file_type and in which upload method they call.
        String uploadHost = new StringBuffer().append("http://203.0.113.10:80").append("/app/uploadImage").toString();
        RequestParams params = new RequestParams();
        // Type 12 is the datum_type that onPhotoSuccess shows in the front view.
        params.addBodyParameter("file_type", "12");
        params.addBodyParameter("file_name", imageName);
        params.addBodyParameter("mobile", user.getMobile());
        params.addBodyParameter("credential_num", user.getCredentialNum());
        // borrower_name carries the registration id, the same value the query sends as reg_id.
        params.addBodyParameter("borrower_name", user.getRegId());
        params.addBodyParameter("interfaceUser", "YOUR_INTERFACE_USER");
        params.addBodyParameter("interfacePassword", "YOUR_INTERFACE_PASSWORD");
        // The file is added as a multipart body part alongside the text fields.
        params.addBodyParameter("student_image", new File(filePath));
        // 调用HttpUtlis的上传函数
        uploadMethod1(params, uploadHost);
    }

    /**
     * 功能描述：上传的方法（可重复调用）
     *
     * @return void
     * @Input:@param params
     * @Input:@param uploadHost
     */
    public void uploadMethod1(RequestParams params, String uploadHost) {
        // Sends the multipart POST asynchronously; the callbacks below drive the dialog and the
        // front flag.
        http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {


            @Override
            public void onStart() {
                // Shows the dialog. On success it is left open because requestPhoto shows it again
                // and its listener closes it.
                progress.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Re-queries the stored photos so the front view shows the server copy.
                requestPhoto();
                ToastUtlis.makeTextShort(IdInformationActivity.this, "身份证正面上传成功");

                // Set directly, so confirm is accepted even before the re-query returns.
                photozm = true;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure closes the dialog and leaves photozm unchanged.
                progress.dismissProgress();
                ToastUtlis.makeTextShort(IdInformationActivity.this, "身份证正面上传失败");
            }
        });
    }

    /**
     * 功能描述：上传的具体用法
     *
     * @return void
     * @Input:@param imageName(要传的服务器端命名的名字)
     * @Input:@param filePath（存放图片的整体路径、含文件名）
     */
    private void uploadImage2(String imageName, String filePath) {
        String uploadHost = new StringBuffer().append("http://203.0.113.10:80").append("/app/uploadImage").toString();
        RequestParams params = new RequestParams();
        // Type 13 is the datum_type that onPhotoSuccess shows in the back view.
        params.addBodyParameter("file_type", "13");
        params.addBodyParameter("file_name", imageName);
        params.addBodyParameter("mobile", user.getMobile());
        params.addBodyParameter("credential_num", user.getCredentialNum());
        params.addBodyParameter("borrower_name", user.getRegId());
        params.addBodyParameter("interfaceUser", "YOUR_INTERFACE_USER");
        params.addBodyParameter("interfacePassword", "YOUR_INTERFACE_PASSWORD");
        params.addBodyParameter("student_image", new File(filePath));
        // 调用HttpUtlis的上传函数
        uploadMethod2(params, uploadHost);
    }

    /**
     * 功能描述：上传的方法（可重复调用）
     *
     * @return void
     * @Input:@param params
     * @Input:@param uploadHost
     */
    public void uploadMethod2(RequestParams params, String uploadHost) {
        // Same flow as uploadMethod1, for the back photo and photofm.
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
                ToastUtlis.makeTextShort(IdInformationActivity.this, "身份证反面上传成功");

                // Set directly, so the back side counts for confirm even before the re-query
                // returns.
                photofm = true;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                progress.dismissProgress();
                ToastUtlis.makeTextShort(IdInformationActivity.this, "身份证反面上传失败");
            }
        });
    }

    /**
     * 功能描述：上传的具体用法
     *
     * @return void
     * @Input:@param imageName(要传的服务器端命名的名字)
     * @Input:@param filePath（存放图片的整体路径、含文件名）
     */
    private void uploadImage3(String imageName, String filePath) {
        String uploadHost = new StringBuffer().append("http://203.0.113.10:80").append("/app/uploadImage").toString();
        RequestParams params = new RequestParams();
        // Type 14 is sent for the hand-held photo; onPhotoSuccess handles only types 12 and 13.
        params.addBodyParameter("file_type", "14");
        params.addBodyParameter("file_name", imageName);
        params.addBodyParameter("mobile", user.getMobile());
        params.addBodyParameter("credential_num", user.getCredentialNum());
        params.addBodyParameter("borrower_name", user.getRegId());
        params.addBodyParameter("interfaceUser", "YOUR_INTERFACE_USER");
        params.addBodyParameter("interfacePassword", "YOUR_INTERFACE_PASSWORD");
        params.addBodyParameter("student_image", new File(filePath));
        // 调用HttpUtlis的上传函数
        uploadMethod3(params, uploadHost);
    }

    /**
     * 功能描述：上传的方法（可重复调用）
     *
     * @return void
     * @Input:@param params
     * @Input:@param uploadHost
     */
    public void uploadMethod3(RequestParams params, String uploadHost) {
        // Same flow as uploadMethod1, for the hand-held photo.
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
                ToastUtlis.makeTextShort(IdInformationActivity.this, "手持身份证上传成功");

                // Student_Commin_Listen does not read photosz, so the hand-held photo does not
                // affect confirmation.
                photosz = true;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                progress.dismissProgress();
                ToastUtlis.makeTextShort(IdInformationActivity.this, "手持身份证上传失败");
            }
        });
    }

    /**
     * 裁剪图片方法实现(先设置通知文件位置)
     *
     * @param uri
     * @param size
     */
    private void startPhotoZoom(Uri uri, int size) {
        // Asks a crop activity, through an implicit intent, for a 1:1 square of size by size
        // pixels (400 from both callers). The result is written to the imageName file instead of
        // being returned in the intent, and it arrives as RESIZE_REQUEST_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", false);
        // Input and output can be the same file in the camera case, so the crop overwrites the
        // original photo.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString() + "/appdata/cache/images/", imageName)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, RESIZE_REQUEST_CODE);
    }

    /**
     * 类的说明: 学生个人信息中的监听处理
     */
    public void Student_Commin_Listen() {
        // Exactly one of the two branches runs. A missing front or back photo only shows a toast.
        // When both are present, User records the ID info as uploaded and the screen closes.
        if (photozm != true || photofm != true) {
            Toast.makeText(IdInformationActivity.this, "您的身份证照片不完善", Toast.LENGTH_SHORT).show();
        }
        if (photozm == true && photofm == true) {
            Toast.makeText(IdInformationActivity.this, "身份证信息上传成功", Toast.LENGTH_SHORT).show();
            user.setIdInfor("已上传");
            finish();
        }

    }

}
