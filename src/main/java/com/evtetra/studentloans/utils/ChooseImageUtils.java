/*
 * Shows a two-option action sheet that either starts the camera or opens the gallery picker with a
 * square crop, launching each through the hosting Activity so results return to that Activity's
 * onActivityResult tagged with one of the request codes. The constructor fixes a random .jpg name
 * once, so every getImageFile call on the same instance resolves to the same path under external
 * storage. The gallery branch hands that path to the picker as the crop output. The camera branch
 * runs only when DeviceInfo.hasSDCard reports a card; otherwise it shows a toast.
 */
package com.evtetra.studentloans.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.evtetra.studentloans.view.ActionSheetDialog;

import java.io.File;
import java.util.UUID;

public class ChooseImageUtils {
    
    /**
     * Callers match the requestCode in onActivityResult against these distinct values to tell a
     * gallery result from a camera result.
     */
    public final static int IMAGE_REQUEST_CODE = 0x00;
    public final static int CAMERA_REQUEST_CODE = 0x01;
    public final static int RESIZE_REQUEST_CODE = 0x02;

    //图片后缀与图片名
    private String imageSuffix = ".jpg";
    /**
     * Set once in the constructor and never reassigned, so the file path stays stable for the life
     * of this instance.
     */
    private String ImageName;
    
    /**
     * Overwritten on each getImageFile call with a new File for the same path.
     */
    private File image;
    private Activity activity;
    
    
    
    public ChooseImageUtils(Activity activity) {
        this.activity = activity;
        // For example, a random UUID string plus ".jpg" gives a name of the form "<uuid>.jpg". A
        // new instance gets a different name.
        ImageName = UUID.randomUUID().toString() + imageSuffix;
    }

    /**
     * 弹出对话框展示用户可选展示信息
     */
    public void dophone() {
        new ActionSheetDialog(activity).builder().setTitle("请选择照片")
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    
                    @Override
                    public void onClick(int which) {
                        // Without external storage the capture intent is not sent, and the user
                        // only sees the toast.
                        if(DeviceInfo.hasSDCard()){
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                            activity.startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
                        }else{
                            Toast.makeText(activity, "请插入sd卡", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .addSheetItem("打开相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        // Calling getImageFile here also stores the resulting File in the image
                        // field, so later reads of it match this output path.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getImageFile()));
                        //crop为true是设置在开启的intent中设置显示的view可以剪切
                        intent.putExtra("crop", "true");

                        // aspectX aspectY 是宽高的比例
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);

                        // outputX outputY 是裁剪图片宽高
                        intent.putExtra("outputX", 400);
                        intent.putExtra("outputY", 400);
                        // The cropped result comes back to the Activity under IMAGE_REQUEST_CODE
                        // (0).
                        activity.startActivityForResult(intent, IMAGE_REQUEST_CODE);
                    }
                })
                .show();
        
    }

    /**
     * @description 获取保存图片的文件
     */

    public File getImageFile() {
        // The path joins the external storage root, the fixed "/zhexuedai/cache/images/" folder
        // and ImageName.
        image =new File(Environment.getExternalStorageDirectory().toString()+
                "/zhexuedai/cache/images/", ImageName);
        return image;
    }
    
    public String getImageName(){
        return ImageName;
    }
    

}
