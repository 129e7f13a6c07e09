/*
 * Builds the personal-center screen. On view creation it looks up its widgets, wires the click
 * handlers, then fetches the user's profile with the token stored in preferences. A successful
 * profile reply fills the string fields and posts a message so the handler writes them into the
 * views and loads the avatar; it then requests pay info, whose CanPay value is stored as the buy
 * button's tag and read on its click. Side-menu items open other activities, or place a call after
 * a runtime permission check that reports through a shared listener. Logout and the category
 * switch also go through the server, and a chosen category comes back through onActivityResult and
 * reloads the profile.
 */
package com.zalvatra.safe.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.zalvatra.safe.R;
import com.zalvatra.safe.activity.AboutMeActivity;
import com.zalvatra.safe.activity.ChooseTypeActivity;
import com.zalvatra.safe.activity.CurriculumActivity;
import com.zalvatra.safe.activity.FrontActivity;
import com.zalvatra.safe.activity.HistoryActivity;
import com.zalvatra.safe.activity.LoginActivity;
import com.zalvatra.safe.activity.MyInfoActivity;
import com.zalvatra.safe.activity.PasswordActivity;
import com.zalvatra.safe.util.MyApp;
import com.zalvatra.safe.util.SPUtil;
import com.zalvatra.safe.util.SelectPicPopupWindow;
import com.zalvatra.safe.util.UrlUtil;
import com.zalvatra.safe.widge.CircleImageView;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the view click listener so the six side-menu items share one onClick, switched on
 * view id.
 */
public class Main3 extends Fragment implements View.OnClickListener {


    Context context;
    private CircleImageView ighead;
    /**
     * Avatar path from the profile reply, appended to UrlUtil.Uri to fetch the image. An empty
     * value makes the handler show the launcher icon instead.
     */
    String head;
    public TextView companys;
    String company;
    public TextView names;
    String name;
    /**
     * The three training counts are kept as the strings the server returned. The tile click
     * handlers compare them with "0". Before the reply they are null, and a missing field gives an
     * empty string.
     */
    public TextView safe;
    String safenum;
    public TextView post;
    String postnum;
    public TextView rulues;
    String rulesnum;
    LinearLayout ll1,ll2,ll3;
    LinearLayout menu1, menu2, menu3, menu4, menu5,menu6;
    public TextView t_type;
    private LinearLayout switchll;

    private LoadingDialog loadingDialog;
    private LinearLayout lqq, money;
    View view;
    /**
     * Bound to the looper of the thread that constructs the fragment. The profile callback sends
     * it a message after filling the string fields, and the widgets are written from here. The
     * message's what value is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            companys.setText(company);
            names.setText(name);
            safe.setText(safenum);
            post.setText(postnum);
            rulues.setText(rulesnum);
            // head is set only by the profile reply, just before the message is sent, so it is
            // non-null here. Empty means no avatar and falls back to the launcher icon.
            if (head.equals("")) {
                ighead.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_launcher));
            } else {
                // The avatar path is relative, so UrlUtil.Uri is prepended. A failed image load is
                // ignored and leaves the view's current image in place.
                NetUtils.getDataFromServerByGet(getActivity(), UrlUtil.Uri + head, new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {

                    }

                    @Override
                    public void onResponse(Bitmap bitmap,int i) {
                        ighead.setImageBitmap(bitmap);
                    }
                });


            }
        }

        ;
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not resolved against the
        // container.
        view = inflater.inflate(R.layout.fragment_3, null);

        context = getActivity();

        // initView must run before getData, because the reply handlers write into the views it
        // looks up.
        initView();

        getData();
        return view;
    }


    public void initView() {
        ighead = (CircleImageView) view.findViewById(R.id.head);
        companys = (TextView) view.findViewById(R.id.company);
        names = (TextView) view.findViewById(R.id.name);
        safe = (TextView) view.findViewById(R.id.aq_num);
        post = (TextView) view.findViewById(R.id.gq_num);
        rulues = (TextView) view.findViewById(R.id.wz_num);
        t_type = (TextView) view.findViewById(R.id.text_type);
        ll1 = view.findViewById(R.id.ll_aq);
        ll2 = view.findViewById(R.id.ll_gq);
        ll3 = view.findViewById(R.id.ll_wz);
        switchll = view.findViewById(R.id.switchll);

        // Filled later by initdata with the message from the pay-info reply.
        kechengxinxi = view.findViewById(R.id.kechengxinxi);

        //menu
        Button exit = (Button) view.findViewById(R.id.exit);
        menu1 = (LinearLayout) view.findViewById(R.id.menu1);
        menu2 = (LinearLayout) view.findViewById(R.id.menu2);
        menu3 = (LinearLayout) view.findViewById(R.id.menu3);
        menu4 = (LinearLayout) view.findViewById(R.id.menu4);
        menu5 = (LinearLayout) view.findViewById(R.id.menu5);
        menu6 = (LinearLayout) view.findViewById(R.id.menu6);
        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getexit();
            }
        });
        // Shows the category stored in preferences under user_type. onActivityResult later
        // replaces this text with a newly chosen category.
        t_type.setText("当前从业类别：" + SPUtil.getString(getActivity(),"user_type"));

        switchll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getSwitchType();
            }
        });

        ll1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A count of "0" shows a toast instead of opening an empty list; before the
                // profile reply the count is unknown and the list opens. The "flags" extra tells
                // FrontActivity which record list to show. The other two tiles follow the same
                // rule.
                if ("0".equals(safenum)) {
                    Toast.makeText(getActivity(), "暂无安全学习记录", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, FrontActivity.class);
                    intent.putExtra("flags", "安全记录");
                    startActivity(intent);
                }


            }
        });
        ll2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0".equals(postnum)) {
                    Toast.makeText(getActivity(), "暂无岗前学习记录", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, FrontActivity.class);
                    intent.putExtra("flags", "岗前记录");
                    startActivity(intent);
                }


            }
        });
        ll3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0".equals(rulesnum)) {
                    Toast.makeText(getActivity(), "暂无违章学习记录", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, FrontActivity.class);
                    intent.putExtra("flags", "违章记录");
                    startActivity(intent);
                }


            }
        });
        // 侧边栏的点击事件
        menu1.setOnClickListener(this);
        menu2.setOnClickListener(this);
        menu3.setOnClickListener(this);
        menu4.setOnClickListener(this);
        menu5.setOnClickListener(this);
        menu6.setOnClickListener(this);


        // The buy button's tag holds CanPay from initdata. Until that reply arrives the tag is
        // null and clicks do nothing. For example, CanPay 0 shows the long notice and CanPay 1
        // opens CurriculumActivity.
        view.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Main3.this.view.findViewById(R.id.go).getTag() != null) {
                    if ((int) Main3.this.view.findViewById(R.id.go).getTag() == 0) {
                        Toast.makeText(getActivity(), "您所在企业无须学员单独购买课程", Toast.LENGTH_LONG).show();
                    } else {
                        startActivity(new Intent(getActivity(), CurriculumActivity.class));
                    }
                }
            }
        });
    }


    /**
     * Static, so it holds the listener from the most recent permission request made by any
     * instance. onRequestPermissionsResult reports to whichever listener was stored last.
     */
    private static PermissionListener mListener;

    /**
     * 判断是否安装了qq
     */
    public static boolean isQQClientAvailable(Context context) {
        // Scans every installed package and returns true at the first name that matches either of
        // the two chat package names, ignoring case. A null list gives false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") ||
                        pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when at least one activity resolves the intent, so the later startActivity has a
     * handler to go to.
     */
    public static boolean isValidIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        return !activities.isEmpty();
    }

    /**
     * Only the permissions not yet granted are requested, all under request code 1. When every one
     * is already held, onGranted runs at once and no dialog appears. For example, with CALL_PHONE
     * granted and storage not, only the storage permission is requested.
     */
    public void requestRuntimePermission(String[] permissions, final PermissionListener listener) {
        mListener = listener;
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            // The fragment's own requestPermissions sends the answer to this fragment's
            // onRequestPermissionsResult rather than to the activity.
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            mListener.onGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches requestRuntimePermission. An empty grantResults array, as when
        // the request is interrupted, calls neither listener method. Any single denial goes to
        // onDenied. For example, granting the call but refusing storage passes a one-item list.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                List<String> deniedPermissions = new ArrayList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    int grantResult = grantResults[i];
                    String permission = permissions[i];
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permission);
                    }
                }
                if (deniedPermissions.isEmpty()) {
                    mListener.onGranted();
                } else {
                    mListener.onDenied(deniedPermissions);
                }
            }
        }
    }


    /*
*
*PopupWindows点击事件
*/
    private SelectPicPopupWindow menuWindow;
    /**
     * Click handler for the items of menuWindow. It dismisses the window first; item2 is the only
     * item with an action, the same permission-gated call as menu4.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            menuWindow.dismiss();

            switch (v.getId()) {
                // 用户点击拨打电话
                case R.id.item2:


                    // Both the call and the storage permission must be held before the call
                    // starts. A denial does nothing.
                    String[] permissions = new String[]{
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};

                    requestRuntimePermission(permissions, new PermissionListener() {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent();
                            // ACTION_CALL dials without a confirmation screen, which is why
                            // CALL_PHONE has to be granted first.
                            intent.setAction(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:4000000000"));
                            startActivity(intent);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermission) {

                        }
                    });

                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        // Dispatches the six side-menu items registered in initView by view id. Ids not listed
        // fall through with no action.
        switch (v.getId()) {
            case R.id.menu1:
                HistoryActivity.start(getActivity());
                break;
            case R.id.menu2:
                startActivity(new Intent(getActivity(), MyInfoActivity.class));
                break;

            case R.id.menu3:
                startActivity(new Intent(getActivity(), PasswordActivity.class));
                break;
            case R.id.menu4:
                // The same permission-gated direct call as item2 of the popup. A refused
                // permission leaves the click without effect.
                String[] permissions = new String[]{
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                requestRuntimePermission(permissions, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:4000000000"));
                        startActivity(intent);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {

                    }
                });

                break;
            case R.id.menu5:
                // The chat link opens only when one of the chat apps is installed and some
                // activity resolves the intent. Otherwise the click does nothing.
                if (isQQClientAvailable(getActivity())) {
                    final String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=100000000";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
                    if (isValidIntent(getActivity(), intent)) {
                        startActivity(intent);
                    }
                }

                break;
            case R.id.menu6:
                startActivity(new Intent(getActivity(), AboutMeActivity.class));
                break;

        }
    }

    /**
     * Callback for requestRuntimePermission. onGranted runs when every requested permission is
     * held, and onDenied receives the names that were refused.
     */
    public interface PermissionListener {
        void onGranted();

        void onDenied(List<String> deniedPermission);
    }

    /**
     * 获取公司数据
     */
    public void getData() {
        // The profile request sends no parameters; the user is identified by the stored token
        // passed to the helper.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        NetUtils.getDataFromServerByJsonHeader(getActivity(), UrlUtil.Info, params, SPUtil.getString(getActivity(),"token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request,id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("个人中心失败>>" + e.getMessage());
                // A reply that comes after the user has left the screen is dropped.
                if (!isAdded()) {
                    return;
                }
                ToastUtils.showNetErrorToast(getActivity());

            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("个人中心成功>>" + response);
                // Dropped after the user has left the screen: the handler and initdata need it.
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(response);
                    int result = obj.optInt("result");
                    // A non-negative result means success. The data field is itself a JSON string
                    // and is parsed a second time. Fields absent from it become empty strings
                    // through optString.
                    if (result >= 0) {
                        String str = obj.optString("data");
                        Log.e("str", str);
                        JSONObject object = new JSONObject(str);
                        Log.e("data", object.toString());

                        name = object.optString("UserName");
                        company = object.optString("OrganizeName");
                        head = object.optString("HeadIcon");
                        safenum = object.optString("SafeTrainNum");
                        postnum = object.optString("PostTrainNum");
                        rulesnum = object.optString("RulesTrainNum");


                        // The fields must be set before the message is sent, since handleMessage
                        // reads them. The pay-info request follows only a successful profile.
                        handler.sendEmptyMessage(1);
                        initdata();
                    } else if (result==UrlUtil.INVALID_TOKEN){
                        ToastUtils.showToast(getActivity(), obj.optString("msg"));
                        Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent2);
                        MyApp.getInstance().exit();
                        getActivity().finish();
                    } else {
                        ToastUtils.showToast(getActivity(), obj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 退出
     */
    public void getexit() {
        // Logout. On a network error and on both result branches, preferences are cleared and the
        // user goes to login. A reply that fails to parse only closes the loading dialog.
        HashMap<String, String> params = new HashMap<>();
        NetUtils.getDataFromServerByJsonHeader(getActivity(), UrlUtil.OUTLOGIN, params, SPUtil.getString(getActivity(),"token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request,id);
                // Created lazily once and reused by both logout and the category switch.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(getActivity());
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("退出失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(getActivity());
                SPUtil.clear(getActivity());
                Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                MyApp.getInstance().exit();
                getActivity().finish();


                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("退出成功>>" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    int result = obj.optInt("result");
                    if (result >= 0) {
                        SPUtil.clear(getActivity());
                        Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent2);
                        MyApp.getInstance().exit();
                        getActivity().finish();
                    } else {
                        SPUtil.clear(getActivity());
                        Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent2);
                        MyApp.getInstance().exit();
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Dismissed in finally so that a parse error still closes the dialog.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 获取转换从业类别
     */
    public void getSwitchType() {
        // Fetches the category list and, on success, hands the raw data string to
        // ChooseTypeActivity. A network failure here clears preferences and returns to login, the
        // same as logout.
        HashMap<String, String> params = new HashMap<>();
        NetUtils.getDataFromServerByJsonHeader(getActivity(), UrlUtil.SwitchList, params, SPUtil.getString(getActivity(),"token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request,id);
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(getActivity());
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("资格证列表失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(getActivity());

                SPUtil.clear(getActivity());
                Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                MyApp.getInstance().exit();
                getActivity().finish();

                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("资格证列表成功>>" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    int result = obj.optInt("result");
                    if (result >= 0) {
                        String json = obj.optString("data");
                        // The unescaped copy is only logged; the extra carries the original
                        // string.
                        String unescapedJson = StringEscapeUtils.unescapeJava(json);
                        Log.e("to", json + "==" + unescapedJson);
                        Intent intent2 = new Intent(getActivity(), ChooseTypeActivity.class);
                        intent2.putExtra("json", json);
                        // Request code 1, together with result code 3 from ChooseTypeActivity, is
                        // what onActivityResult matches.
                        startActivityForResult(intent2,1);
                    } else {
                        ToastUtils.showToast(getActivity(), obj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result 3 counts. A null or empty result extra leaves the label
        // unchanged. A valid choice updates the label and reloads the profile, which in turn
        // reloads pay info.
        if (requestCode == 1 && resultCode == 3){
            String typeString = data.getStringExtra("result");
            if (typeString != null && !typeString.equals("")){
                t_type.setText("当前从业类别：" + typeString);
                getData();
            }
        }
    }

    private TextView kechengxinxi;
    /**
     * Loads purchase info and stores CanPay on the buy button, which controls what the button does
     * when clicked.
     */
    private void initdata() {
        HashMap<String, String> param = new HashMap<>();
        NetUtils.getDataFromServerByJsonHeader(getActivity(), UrlUtil.PayInfo, param, SPUtil.getString(getActivity(),"token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int i) {
                super.onBefore(request, i);
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                // A failure is only logged, so the tag stays null and the buy button ignores
                // clicks.
                LogUtils.showLog("PayInfo失败>>" + e.getMessage());
            }


            @Override
            public void onResponse(String arg0, int arg1) {
                LogUtils.showLog("PayInfo成功>>" + arg0);

                // Expects a data object that holds Msg and CanPay. The reply string is parsed once
                // for each value, and there is no result check before reading them.
                String message = com.alibaba.fastjson.JSONObject.parseObject(arg0).getJSONObject("data").getString("Msg");
                int canPay = com.alibaba.fastjson.JSONObject.parseObject(arg0).getJSONObject("data").getInteger("CanPay");
                // The tag is boxed as an Integer, which the click handler casts back to int and
                // compares with 0.
                view.findViewById(R.id.go).setTag(canPay);
                ((TextView) view.findViewById(R.id.goumai)).setText("购买课程");
                kechengxinxi.setText(message);
            }

        });
    }


}
