/*
 * Takes a photo, has a crop app cut it to a 150:200 frame, and uploads it as Base64 before moving
 * on to TopicActivity1. A tap checks camera and storage permissions, then openCamera asks for a
 * capture into a timestamped file under DCIM/Camera whose name is kept in path. onActivityResult
 * passes that file to crop, and the crop output at cropPath is decoded and handed to update, which
 * scales and posts it. tempPath also works as a busy flag: the button starts a capture only while
 * it is empty, and a failed upload clears it. A zero result from the server opens the next screen
 * and closes this one.
 */
package com.zalvatra.safe.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zalvatra.safe.R;
import com.zalvatra.safe.util.Base64BitmapUtil;
import com.zalvatra.safe.util.SPUtil;
import com.zalvatra.safe.util.UrlUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSystemXiExamTakeActivity extends FragmentActivity {



    private   Button btn;
    private ImageView pic,pic2;

    /**
     * Requested as a group at start-up and whenever a tap finds the camera or either storage
     * permission missing. The per-permission results are not acted on, and only those three are
     * checked before the camera opens.
     */
    private final String[] BASIC_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};


    /**
     * Target thumbnail size, read only by getImageThumbnail.
     */
    private static final int VIDEO_WIDTH=200;  //宽度
    private static final int VIDEO_HEIGHT=200; //高度
    /**
     * Path of the image being processed. Empty means no capture is in progress, which is the only
     * state in which the button starts one. It is set on each camera or crop result.
     */
    private String tempPath = "";


    /**
     * Output file the crop app is told to write; it is read back once the crop result arrives.
     */
    private String cropPath="";

    private LoadingDialog loadingDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_system_phototake);
        // Re-created while the camera app was in front: its file name is needed on return.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path", "");
        }

        TextView title_name = (TextView) findViewById(R.id.title_name);
        LinearLayout back =findViewById(R.id.title_back);


        btn = (Button) findViewById(R.id.btn);
        pic = (ImageView)findViewById(R.id.pic);
         pic2 = (ImageView)findViewById(R.id.pic2);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // While a capture or upload is in progress tempPath is non-empty, so repeated
                    // taps do nothing. The photo view's listener has no such check.
                    if ("".equals(tempPath)) {
                        requestPermissions();
                    }

            }
        });


        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });


        // Any stored language other than "1" switches the button and title to the alternate fixed
        // labels; "1" keeps the layout's text.
        if (!SPUtil.getString(this,"language").equals("1")){
            btn.setText("\u0f54\u0f62\u0f0b\u0f62\u0f92\u0fb1\u0f42\u0f0b\u0f54");
            title_name.setText("\u0f44\u0f7c\u0f0b\u0f42\u0f51\u0f7c\u0f44\u0f0b\u0f54\u0f62\u0f0b\u0f62\u0f92\u0fb1\u0f42\u0f0b\u0f54");
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // file is set only once openCamera has run, so it stays null if no photo was
                // taken. Only the camera's file is removed here, not the crop output.
                if (file!=null){
                    delete(file);
                }

                finish();
            }
        });
        // Asks for the whole set on every creation; the outcome is ignored here, and
        // requestPermissions checks again before any capture.
        final   RxPermissions rxPermissions= new RxPermissions(this);
        rxPermissions.requestEach(BASIC_PERMISSIONS)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {

                        } else if (permission.shouldShowRequestPermissionRationale) {

                        } else {

                        }
                    }
                });

        // This is the same view as pic2; it shows a bundled drawable.
        ImageView img = (ImageView) findViewById(R.id.pic2);
        Glide.with(this).load(R.drawable.face).into(img);




    }
    private void requestPermissions() {

        final   RxPermissions rxPermissions= new RxPermissions(this);



        // Opens the camera only when the camera permission and both storage permissions are
        // already held. Otherwise it only requests them, so a later tap is needed to open the
        // camera.
        if (rxPermissions.isGranted(Manifest.permission.CAMERA)&& rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)&& rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {//已经申请相机权限
            openCamera();

        } else {//到申请权限

            rxPermissions.requestEach(BASIC_PERMISSIONS)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {

                            } else if (permission.shouldShowRequestPermissionRationale) {

                            } else {

                            }
                        }
                    });

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera file name across recreation, since onActivityResult rebuilds the file
        // from path alone.
        outState.putString("path", path);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    File file;




    /**
     * Scales the cropped bitmap to exactly 150x200; for example, a 600x800 crop gets factors 0.25
     * and 0.25. Because crop asks for a 150:200 aspect, the two factors normally match and the
     * picture keeps its proportions. The scaled bitmap is Base64-encoded and posted under the key
     * "Base64".
     */
    private void update(Bitmap bp){
        Matrix m = new Matrix();
        int width = bp.getWidth();		//原始图像的宽高
        int height = bp.getHeight();
        Log.e("==bp1==", bp.getWidth()+"=="+bp.getHeight());
        m.postScale((float) 150/ width, (float) 200/ height);
        Bitmap scaledBitmap = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), bp.getHeight(), m, true);
        Log.e("==newsBitmap", scaledBitmap.getWidth()+"=="+scaledBitmap.getHeight());

        ByteArrayOutputStream baos=new ByteArrayOutputStream();

        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        String Base64 = Base64BitmapUtil.bitmapToBase64(scaledBitmap);
        Map<String,String> data = new HashMap<>();
        data.put("Base64",Base64);

        // Sent with the stored token; non-zero results are only logged, so the user stays on this
        // screen. A network error is shown, and the button takes a new photo again.
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.MyCaream1, data, SPUtil.getString(this,"token"),new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);

            }

            @Override
            public void onError(Call call, Exception e, int id) {

                LogUtils.showLog("\u62cd\u7167\u4e0a\u4f20\u5931\u8d25>>"+e.getMessage());
                ToastUtils.showNetErrorToast(PhotoSystemXiExamTakeActivity.this);
                tempPath = "";
            }

            @Override
            public void onResponse(String response, int id) {

                LogUtils.showLog("\u62cd\u7167\u4e0a\u4f20\u6210\u529f>>"+response);
                try {
                    JSONObject json = new JSONObject(response);
                    int result = json.optInt("result");

                    // Only result 0 moves on: TopicActivity1 opens with mode 4 and biaoshi 1, and
                    // finish removes this screen from the back stack. optInt gives 0 when "result"
                    // is absent, so a JSON reply without that field also moves on.
                    if (result == 0) {
                        Intent intent = new Intent(PhotoSystemXiExamTakeActivity.this, TopicActivity1.class);
                        intent.putExtra("mode", 4);
                        intent.putExtra("biaoshi", 1);
                        startActivity(intent);
                        finish();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }




    /**
     * Each call picks a new millisecond-timestamp name, so earlier captures are not overwritten.
     * path must be set before the camera starts, because the result callback finds the photo only
     * through path.
     */
    private void openCamera() {
        Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);



        path = System.currentTimeMillis() + ".png";
        String cameraDir =  Environment.getExternalStorageDirectory().getPath() +"/DCIM/Camera/";

        file = new File(cameraDir, path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.N) {

            //通过FileProvider创建一个content类型的Uri
            Uri uri = FileProvider.getUriForFile(this, getPackageName()+".FileProvider", file);

            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        } else {

            intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File( Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/", path)));
        }
        // These extras are read only by camera apps that support them; they ask for the front
        // camera, no full-screen mode and no action icons.
        intent1.putExtra("android.intent.extras.CAMERA_FACING",1);
        intent1.putExtra("fullScreen",false);
        intent1.putExtra("showActionIcons",false);
        startActivityForResult(intent1, TAKE_CAMERA);
    }










    /**
     * File name, without its directory, of the latest camera capture inside DCIM/Camera; it is
     * saved and restored across recreation.
     */
    private String path = "";


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or crop leaves tempPath unchanged and starts nothing further.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_CAMERA:



                    // Rebuilt from path rather than from the file field, because file is not saved
                    // and is null after the activity is recreated.
                    File temp = new File( Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/", path);

                    tempPath = temp.getPath();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //通过FileProvider创建一个content类型的Uri
                        Uri imageUri = FileProvider.getUriForFile(this, getPackageName()+".FileProvider", temp);
                        crop(imageUri);
                    } else {
                        crop(Uri.fromFile(temp));
                    }

                    break;
                case REQUEST_CROP_IMAGE_BIG:


                    // Set to the crop output before decoding, which also keeps the button inactive
                    // during the upload.
                    tempPath = cropPath;

                    try {

                        if (SPUtil.getString(this,"language").equals("1")){
                            btn.setText("\u6d3b\u4f53\u68c0\u6d4b\u4e2d.....");
                        }else {
                            btn.setText("\u6d3b\u4f53\u0f5a\u0f51\u0f0b\u0f63\u0f7a\u0f53\u0f0b\u0f41\u0fb2\u0f7c\u0f51\u0f0b.....\u0f0d ");
                        }


                        // Decoding and upload are posted to pic2's message queue, so they run
                        // after the current result handling and label change. They still run on
                        // the main thread.
                        pic2.post(new Runnable() {
                            @Override
                            public void run() {

                                Bitmap    bitmap =  BitmapFactory.decodeFile(tempPath);
                                // A crop app that wrote no readable file: the photo is taken again.
                                if (bitmap == null) {
                                    openCamera();
                                    return;
                                }

                                update(bitmap);


                            }
                        });
                    }catch (Exception e){

                        e.printStackTrace();

                    }




                    break;

            }
        }

    }

    //缩略图的宽、高
    private Bitmap getImageThumbnail(String imagePath) {
        System.out.println("getImageThumbnail - imagePath: "+ imagePath);
        Bitmap bitmap = null;

        //使用BitmapFactory创建缩略图
        BitmapFactory.Options options = new BitmapFactory.Options();
        //设置成true，不会加载图片到内存，仅获取图片宽高信息
        options.inJustDecodeBounds = true;
        //利用BitmapFactory提供的方法，解析图片宽高等信息
        BitmapFactory.decodeFile(imagePath, options);
        //设置成false，将图片加载到内存，用于生成缩略图
        options.inJustDecodeBounds = false;

        // The bounds-only decode fills outWidth and outHeight without loading pixels, and the
        // larger of the two integer ratios against 200 is used. For example, 1200x1600 gives 6 and
        // 8, so scale is 8 and inSampleSize is 3. Equal ratios keep the default of 4, which also
        // becomes 3; this includes images under 200 on both sides, which give 0 and 0.
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;
        //计算宽高缩放倍数
        int widthScale = bitmapWidth / VIDEO_WIDTH;
        int heightScale = bitmapHeight / VIDEO_HEIGHT;
        int scale = 4;
        if (widthScale < heightScale) {
            if(heightScale >= 1){
                scale = heightScale;
            }
        } else if (widthScale > heightScale) {
            if(widthScale >= 1){
                scale = widthScale;
            }
        }

        //图片decode时，对于为2的次幂的缩放，会做优化，否则就会做像素采样模式
        //如果不是为缩放倍数2的次幂的取值，它会自动取为2的次幂
        //inSampleSize限制在1到3之间
        int inSampleSize = (scale <= 0) ? 1 : (scale <= 3 ? scale: 3);
        options.inSampleSize = inSampleSize;
        //bitmap中每个像素点使用4位数量储存，可以降低内存消耗
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        //inPurgeable:当BitmapFactory创建的bitmap用于decode时，但它的内部缓存是部分压缩的数据。
        //inInputShareable:当inPurgeable为true时，inInputShareable为true：拷贝的输入数据，为false不会创建输入数据拷贝。
        options.inInputShareable = true;
        options.inPurgeable = true;
        try {
            bitmap = BitmapFactory.decodeFile(imagePath, options);
            //这里进行裁剪
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, VIDEO_WIDTH, VIDEO_HEIGHT, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (OutOfMemoryError e) {
            //如果内存不足OOM，尝试触发Java虚拟机垃圾回收机制清理内存
            System.gc();
            // An out-of-memory decode returns null to the caller instead of letting the error
            // propagate.
            bitmap = null;
        }
        return bitmap;
    }


    /**
     * Request codes that onActivityResult uses to tell the camera result from the crop result.
     */
    public static final int TAKE_CAMERA = 1;
    public static final int REQUEST_CROP_IMAGE_BIG = 2;

    /**
     * Hands the photo to a crop activity. With return-data false, the cropped image is read back
     * from the file at cropPath rather than from the result intent.
     */
    private void crop(Uri uri) {


        Intent intent2 = new Intent("com.android.camera.action.CROP");







        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        }

        intent2.setDataAndType(uri, "image/*");


        intent2.putExtra("crop", "true");
        // A 150:200 aspect matches the size that update scales to.
        intent2.putExtra("aspectX", 150);
        intent2.putExtra("aspectY", 200);
        intent2.putExtra("scale", true);
        intent2.putExtra("return-data", false);

        // A new name for each crop, read back in onActivityResult through the cropPath field.
        cropPath =Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + System.currentTimeMillis() + ".jpg";

        intent2.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(cropPath)));




        intent2.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent2.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent2, REQUEST_CROP_IMAGE_BIG);
    }



    public static   int getDisplayWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
    public static int getDisplayHeight(Context context)
    {
        return context.getResources().getDisplayMetrics().heightPixels;
    }




    /**
     * Removes a file, or a directory depth-first: children are deleted before their parent, since
     * File.delete fails on a non-empty directory. A missing path is neither a file nor a
     * directory, so it is skipped.
     */
    public static void delete(File file) {

        if (file.isFile()) {

            file.delete();
            return;

        } else if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles gives null when the directory can't be listed; in that case only the
            // directory itself is tried.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();


    }


    /**
     * Serializes the map with Gson and logs it through e before returning the JSON.
     */
    public  static<T> String mapToJson(Map<String, T> map) {
        String jsons = new Gson().toJson(map);
        e("json", jsons);
        return jsons;
    }

    /**
     * Logs long messages in pieces of 2001 minus the tag length. For example, tag "json" gives
     * 1997, so a 5000-character message logs as 1997, 1997 and 1006 characters.
     */
    public static void e(String TAG, String msg) {
        int p = 2001;
        p -= TAG.length();
        while (msg.length() > p) {
            Log.e(TAG, msg.substring(0, p));
            msg = msg.substring(p);
        }
        Log.e(TAG, msg);
    }

}
