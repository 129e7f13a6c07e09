/*
 * Takes a front-camera photo, crops it to a 144:176 frame, scales and Base64-encodes it, and
 * uploads it with the saved token, then opens DHPlay0Activity with the caller's extras. A tap on
 * the button or on the first image runs requestPermissions, which calls openCamera only when
 * camera and storage access are already granted. openCamera stores the capture name in path,
 * onActivityResult passes that photo to crop, crop stores its output location in cropPath, and the
 * crop result is decoded and handed to update. Leaving through the title bar or the back key asks
 * for confirmation and deletes the captured file first.
 */
package com.zalvatra.safe.activity.v2.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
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
import com.zalvatra.safe.R;
import com.zalvatra.safe.activity.v2.DHPlay0Activity;
import com.zalvatra.safe.util.MyApp;
import com.zalvatra.safe.util.SPUtil;
import com.zalvatra.safe.util.UrlUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class V2PhotoTakeActivity extends FragmentActivity {
    /**
     * Created on the first upload's onBefore and reused for later uploads; the error and response
     * callbacks dismiss it.
     */
    LoadingDialog loadingDialog;
    private ImageView pic,pic2;
    /**
     * Requested as a whole in onCreate and again by requestPermissions whenever camera or storage
     * access is missing; only CAMERA and the two storage entries decide whether the camera opens.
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
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    private Button btn;
    /**
     * Request codes told apart in onActivityResult: the capture step returns with TAKE_CAMERA and
     * the crop step with REQUEST_CROP_IMAGE_BIG.
     */
    public static final int TAKE_CAMERA = 1;
    public static final int REQUEST_CROP_IMAGE_BIG = 2;
    /**
     * 图片剪切时的临时路径
     */
    private String tempPath = "";
    /**
     * Absolute path of the JPEG the crop step is asked to write; crop sets it just before
     * launching, and it is read back when REQUEST_CROP_IMAGE_BIG returns.
     */
    private String cropPath = "";
    /**
     * Bare file name (milliseconds plus .png) of the capture inside DCIM/Camera, not a full path;
     * it is kept across recreation through onSaveInstanceState.
     */
    private String path = "";
    /**
     * Capture target set by openCamera; both back dialogs delete it, and it stays null until the
     * camera has been opened once.
     */
    File file;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_v2_phototake);
        // Re-created while the camera app was in front: its file name is needed on return.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path", "");
        }
        TextView tv = (TextView)findViewById(R.id.title_name);
        LinearLayout back = (LinearLayout)findViewById(R.id.title_back);
        btn = (Button)findViewById(R.id.btn);
        pic = (ImageView)findViewById(R.id.pic);
        pic2 = (ImageView)findViewById(R.id.pic2);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });

        tv.setText("签到");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming deletes the capture file, if one was created, before finishing; the
                // negative button only closes the dialog so the user can still take the photo.
                AlertDialog.Builder builder = new AlertDialog.Builder(V2PhotoTakeActivity.this, android.R.style.Theme_Holo_Light_Dialog);
                builder.setTitle("温馨提示");
                builder.setPositiveButton("确定返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (file != null) {
                            delete(file);
                        }
                        finish();
                    }
                });
                builder.setNegativeButton("继续拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setMessage("不拍照直接返回将不计学时，您确定要返回到课件列表吗？");
                AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                dialog.show();
            }
        });
        // Asks for every entry of BASIC_PERMISSIONS on entry; requestEach emits one Permission per
        // entry and every outcome is ignored here, so this request neither blocks nor opens
        // anything.
        new RxPermissions(this)
                .requestEach(BASIC_PERMISSIONS)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {

                        } else if (permission.shouldShowRequestPermissionRationale){
                            // Denied permission without ask never again
                        } else {
                            // Denied permission with ask never again
                        }
                    }
                });
        // Shows the bundled face drawable in pic2; later pic2 serves only as the view whose
        // message queue runs the decode of the cropped file.
        ImageView iv = findViewById(R.id.pic2);
        Glide.with(this).load(R.drawable.face).into(iv);
        MyApp.getInstance().addActivity(this);
    }
    /**
     * Opens the camera directly when the three permissions it needs are held; otherwise it only
     * requests the full list and returns, so the user has to tap again after granting.
     */
    private void requestPermissions(){
        RxPermissions rxPermissions = new RxPermissions(V2PhotoTakeActivity.this);
        // 需要相机和储存权限
        if (rxPermissions.isGranted(Manifest.permission.CAMERA) && rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {

            openCamera();
        } else {
            rxPermissions.requestEach(BASIC_PERMISSIONS)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {

                            } else if (permission.shouldShowRequestPermissionRationale){
                                // Denied permission without ask never again
                            } else {
                                // Denied permission with ask never again
                            }
                        }
                    });
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only path is saved, because onActivityResult rebuilds the capture file from it when the
        // activity was destroyed while the camera app was in front.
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
    /**
     * 调整图片大小
     * @param bitmap
     */
    public void update(Bitmap bitmap){
        // Scales the bitmap to about 144 by 176 pixels whatever its shape, JPEG-encodes it and
        // posts it as Base64 in file1, with the saved token sent as a header.
        Matrix matrix = new Matrix();
        // Separate x and y factors force the target size: a 1440x1760 photo gets 0.1 and 0.1,
        // while a 720x1280 one gets 0.2 and 0.1375; both end up 144x176.
        matrix.postScale(144.0f /bitmap.getWidth(), 176.0f / bitmap.getHeight());
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        resizeBmp.compress(Bitmap.CompressFormat.JPEG,100, baos);
        byte [] bt=baos.toByteArray();
        // Base64.DEFAULT wraps the output with line breaks, and those breaks are part of the value
        // sent in file1.
        final String photohead= Base64.encodeToString(bt, Base64.DEFAULT);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("file1",photohead);
        // Only one image is sent: file2 stays empty and fileType is fixed at "2".
        params.put("file2","");
        params.put("fileType", "2");
        NetUtils.getDataFromServerByJsonHeader(V2PhotoTakeActivity.this, UrlUtil.UPDATE_CATCHPHOTO, params, SPUtil.getString(V2PhotoTakeActivity.this, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Created lazily so that repeated uploads from the same screen reuse one dialog.
                if(loadingDialog==null){
                    loadingDialog=new LoadingDialog(V2PhotoTakeActivity.this);
                }
                loadingDialog.show();
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("拍照上传失败>>"+e.getMessage());
                ToastUtils.showNetErrorToast(V2PhotoTakeActivity.this);
                finish();
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("拍照上传成功>>"+response);
                try {
                    JSONObject object=new JSONObject(response);
                    int code=object.optInt("result");
                    // Any result of zero or more counts as success; a negative value shows the
                    // server's msg and stays on this screen.
                    if(code>=0){
                        String data=object.optString("data");
                        // data carries a JSON object as a string, so it is parsed a second time.
                        JSONObject dataObject = new JSONObject(data);
                        LogUtils.showLog("人脸识别data>>"+dataObject);
                        // CheckPos arrives as text and is converted to an int, then saved under
                        // CheckPos before branching.
                        int checkPos = Integer.valueOf(dataObject.optString("CheckPos"));
                        SPUtil.putInt(V2PhotoTakeActivity.this,"CheckPos",checkPos);
                        Log.e("tag",checkPos+" 标记");
                        // Both branches forward the same caller extras to DHPlay0Activity.
                        // CheckPos 0 sends flag "2"; any other value sends flag "1" and also saves
                        // CheckPos and the caller's looked value under random_flag_more and
                        // looked_flag_more.
                        if(checkPos==0){
                            Intent intent=new Intent(V2PhotoTakeActivity.this, DHPlay0Activity.class);
                            intent.putExtra("p_position", getIntent().getIntExtra("p_position",0));
                            intent.putExtra("looked",getIntent().getIntExtra("looked",0));
                            intent.putExtra("vid",getIntent().getStringExtra("vid"));
                            intent.putExtra("flag","2");
                            intent.putExtra("DHUrl",getIntent().getStringExtra("DHUrl"));
                            intent.putExtra("videoName",getIntent().getStringExtra("videoName"));
                            intent.putExtra("vtype",getIntent().getStringExtra("vtype"));
                            intent.putExtra("order",getIntent().getIntExtra("order",0));
                            startActivity(intent);
                            finish();
                        }else {
                            Intent intent=new Intent(V2PhotoTakeActivity.this, DHPlay0Activity.class);
                            intent.putExtra("p_position", getIntent().getIntExtra("p_position",0));
                            intent.putExtra("looked",getIntent().getIntExtra("looked",0));
                            intent.putExtra("vid",getIntent().getStringExtra("vid"));
                            intent.putExtra("flag","1");
                            intent.putExtra("DHUrl",getIntent().getStringExtra("DHUrl"));
                            intent.putExtra("videoName",getIntent().getStringExtra("videoName"));
                            intent.putExtra("vtype",getIntent().getStringExtra("vtype"));
                            intent.putExtra("order",getIntent().getIntExtra("order",0));
                            startActivity(intent);
                            SPUtil.putInt(V2PhotoTakeActivity.this,"random_flag_more",checkPos);
                            SPUtil.putInt(V2PhotoTakeActivity.this,"looked_flag_more",getIntent().getIntExtra("looked",0));
                            finish();
                        }

                    }else {
                        ToastUtils.showToast(V2PhotoTakeActivity.this,object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Runs after success and after a JSONException alike; the null check covers
                    // the case where the dialog was never created.
                    if(loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }
    /**
     * 打开相机
     */
    @SuppressLint("NewApi")
    private void openCamera() {
        // Launches the camera app with EXTRA_OUTPUT, so the photo is written to the file and the
        // result Intent carries nothing needed for the TAKE_CAMERA case.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A timestamp name lets onActivityResult find the same file again from path alone.
        path = System.currentTimeMillis() + ".png";
        String sdDir = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";  //存储路径

        file = new File(sdDir,path);//将要保存图片的路径
        // The folder is created if needed so that the camera app can write into DCIM/Camera on a
        // device where it does not exist yet.
        if (!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {       //如果在Android7.0以上,使用FileProvider获取Uri
            Uri uri = FileProvider.getUriForFile(this, this.getPackageName()+".FileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
        }else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/",
                    path)));
        }

        // Hints the capture app may read; a facing value of 1 asks for the front camera.
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        intent.putExtra("fullScreen", false);
        intent.putExtra("showActionIcons", false);

        startActivityForResult(intent, TAKE_CAMERA);
    }
    /**
     * Only RESULT_OK is handled; a cancelled capture or crop leaves the screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_CAMERA:
                    // Rebuilt from path rather than from the file field, because path is what
                    // survives recreation; tempPath holds the capture path until the crop result
                    // replaces it.
                    File file = new File(Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/",
                            path);
                    tempPath = file.getPath();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {       //如果在Android7.0以上,使用FileProvider获取Uri
                        Uri uri = FileProvider.getUriForFile(this, this.getPackageName()+".FileProvider", file);
                        crop(uri);
                    }else {
                        crop(Uri.fromFile(file));
                    }
                    break;
                case REQUEST_CROP_IMAGE_BIG:
                    // A missing result Intent is treated as no crop, and nothing is uploaded.
                    if (data == null) {
                        return;
                    }
                    tempPath = cropPath;
                    try {
                        // Decoding and the upload are queued on pic2's message queue and run on
                        // the main thread after this callback returns.
                        pic2.post(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bm= BitmapFactory.decodeFile(tempPath);
                                // A crop app that wrote no readable file: the photo is taken again.
                                if (bm == null) {
                                    openCamera();
                                    return;
                                }
                                update(bm);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }
    /**
     * 调整选择图片大小
     */
    private void crop(Uri uri) {
        // Launches the crop action on the capture Uri with a 144:176 aspect that matches the size
        // update scales to. return-data false makes the image go to a new timestamped JPEG at
        // cropPath instead of coming back inside the Intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 144);
        intent.putExtra("aspectY", 176);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // A fresh name on each crop means a repeated crop does not overwrite the previous output;
        // this Uri is a plain file Uri on every API level.
        cropPath = Environment.getExternalStorageDirectory()
                .getPath()+"/DCIM/Camera/"+ System.currentTimeMillis()+".jpg";
        File file = new File(cropPath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, REQUEST_CROP_IMAGE_BIG);
    }
    /**
     * 得到屏幕的宽度
     *
     * @param context
     * @return
     */
    public static int getDisplayWidth(Context context) {
        // Width in pixels from the current display metrics; getDisplayHeight does the same for
        // height.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 得到屏幕的高度
     *
     * @param context
     * @return
     */
    public static int getDisplayHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 递归删除文件和文件夹
     */
    public static void delete(File file) {
        // A plain file is removed directly. A directory has its children deleted depth-first
        // before itself, because File.delete only removes empty directories. listFiles returns
        // null on an I/O error, and the directory delete is then simply tried.
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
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
    /**
     * Takes over the back key: it shows the same confirmation as the title-bar back and returns
     * true so the system does not finish the activity; only the positive button deletes the
     * capture and finishes. Other keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(V2PhotoTakeActivity.this, android.R.style.Theme_Holo_Light_Dialog);
            builder.setTitle("温馨提示");
            builder.setPositiveButton("确定返回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (file != null) {
                        delete(file);
                    }

                    finish();
                }
            });
            builder.setNegativeButton("继续拍照", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setMessage("不拍照直接返回将不计学时，您确定要返回吗？");
            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            dialog.show();
             return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
