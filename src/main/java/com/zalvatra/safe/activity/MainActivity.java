/*
 * Builds the app's three-tab home screen and starts an update check against the server. onCreate
 * fills menuItems with a label, icon drawable and fragment class for each tab, then adds one
 * FragmentTabHost2 tab per entry, with getView(i) building the indicator for the same index.
 * getUpdate posts the app id and installed version code with the stored token. The callback shows
 * a shared LoadingDialog before the request and dismisses it on error or after the response is
 * handled. A successful reply is saved to SPUtil and may start UpdateManager, while a token-error
 * reply sends the user to LoginActivity and closes this screen.
 */
package com.zalvatra.safe.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.AppPublicUtil;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.zalvatra.safe.R;
import com.zalvatra.safe.fragment.Main1;
import com.zalvatra.safe.fragment.Main3;
import com.zalvatra.safe.fragment.Tab2Fragment;
import com.zalvatra.safe.util.APKVersionCodeUtils;
import com.zalvatra.safe.util.MyApp;
import com.zalvatra.safe.util.SPUtil;
import com.zalvatra.safe.util.UpdateManager;
import com.zalvatra.safe.util.UrlUtil;
import com.zalvatra.safe.widge.FragmentTabHost2;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
    FragmentTabHost2 mHost;
    /**
     * Tab order follows list order, and the loop index in onCreate and getView(i) both read this
     * list, so entries must be added before the tabs are built.
     */
    private ArrayList<MenuItem> menuItems;
    private LayoutInflater inflater;
    private LoadingDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        menuItems = new ArrayList<MenuItem>();
        menuItems.add(new MenuItem("消息", R.drawable.menu_item_1, Main1.class));
        menuItems.add(new MenuItem("培训", R.drawable.menu_item_2, Tab2Fragment.class));
        menuItems.add(new MenuItem("我的", R.drawable.menu_item_3, Main3.class));
        mHost = (FragmentTabHost2) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call; it binds the host to the support fragment manager
        // and the container the tab fragments are placed in.
        mHost.setup(this, getSupportFragmentManager(), R.id.main_frame1111);
        int size = menuItems.size();
        for (int i = 0; i < size; i++) {
            // The label is used both as the tab tag and, through getView(i), as the indicator
            // text, so two items with the same label would share a tag.
            TabHost.TabSpec tabSpec = mHost.newTabSpec(menuItems.get(i).getName())
                    .setIndicator(getView(i));
            mHost.addTab(tabSpec, menuItems.get(i).getClassT(), null);
            //去掉tab之间的缝隙
            mHost.getTabWidget().setDividerDrawable(null);
            // getChildAt(i) is valid here because addTab has just appended the i-th indicator to
            // the tab widget.
            mHost.getTabWidget().getChildAt(i).setBackgroundResource(R.color.white);

        }
        //activity管理
        MyApp.getInstance().addActivity(this);
        //检查版本更新
        getUpdate();
    }

    /**
     * Shows a full-width, centred dialog with a fixed message; the dialog stays open until the
     * view with id know is tapped.
     */
    public void initView() {
        // The dialog is shown before setContentView so the custom layout replaces the content of
        // an already created window.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(R.layout.dialog_main);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        TextView tip = (TextView) window.findViewById(R.id.content);
        tip.setText("你当前有5次岗前培训需学习");
        View know = window.findViewById(R.id.know);
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("log", "进入onclick函数体内");
                dialog.dismiss();
            }
        });

    }

    /**
     * 检查更新
     */
    public void getUpdate() {
        // Request parameters are the app id and the installed version code as a decimal string,
        // for example version code 12 is sent as "12".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("appType", AppPublicUtil.AppId);
        map.put("osVersion", String.valueOf(APKVersionCodeUtils.getVersionCode(this)));
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.Update, map, SPUtil.getString(this, "token"), new StringCallback() {

            // 请求之前的调用
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The dialog is created once and reused, so repeated calls to getUpdate show the
                // same instance.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(MainActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("升级失败>>" + e.getMessage());
                loadingDialog.dismiss();
            }


            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("升级成功>>" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    int result = object.optInt("result");
                    // A non-negative result means the "data" field holds the update record as JSON
                    // text, which is parsed a second time below; an empty or missing value makes
                    // that parse throw, and the catch handles it.
                    if (result >= 0) {
                        String data = object.optString("data");
                        JSONObject object1 = new JSONObject(data);
                        int apkcode = Integer.parseInt(object1.getString("ApkCode"));
                        int status = Integer.parseInt(object1.getString("Status"));
                        String apkurl = object1.getString("ApkUrl");
                        String prompt = object1.getString("Prompt");
                        // The four values are persisted even when no update is offered, so the
                        // stored keys always reflect the last successful reply.
                        SPUtil.putString(MainActivity.this, "apkurl", apkurl);
                        SPUtil.putString(MainActivity.this, "update_point", prompt);
                        SPUtil.putInt(MainActivity.this, "apkCode", apkcode);
                        SPUtil.putInt(MainActivity.this, "isupdate", status);

                        // Status 0 ends the check here; any other value, for example "1", goes on
                        // to updateversion.
                        if (status != 0) {    //更新
                            //判断是否需要升级
                            updateversion();
                        }
                    } else if (result == UrlUtil.INVALID_TOKEN) {
                        ToastUtils.showToast(MainActivity.this, object.optString("msg"));
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        MyApp.getInstance().exit();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block closes the dialog after each response, including one whose
                    // JSON failed to parse.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

            }

        });
    }

    /*
  * 检查版本是否有更新
  */
    private void updateversion() {
        // A new UpdateManager is built for each call and is not kept by the activity.
        UpdateManager manager = new UpdateManager(MainActivity.this);
        // 检查软件更新
        manager.checkUpdate();
    }

    private View getView(int i) {
        if (inflater == null) {
            inflater = LayoutInflater.from(MainActivity.this);
        }
        // Each call inflates a fresh indicator view; passing no parent means the root's layout
        // parameters from the XML are not applied.
        View view = inflater.inflate(R.layout.main_tablehost_item, null);
        TextView tv_name = (TextView) view.findViewById(R.id.unread_msg_number);
        ImageView iv_image = (ImageView) view.findViewById(R.id.main_tablehost_item_image);
        tv_name.setText(menuItems.get(i).getName());
        // getId returns the drawable resource for the tab icon, not a view id.
        iv_image.setBackgroundDrawable(getResources().getDrawable(menuItems.get(i).getId()));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Describes one tab: the label text, the icon drawable resource and the fragment class the tab
     * host instantiates.
     */
    class MenuItem {
        String name;
        int id;
        Class classT;

        public MenuItem(String name, int id, Class classT) {
            this.name = name;
            this.id = id;
            this.classT = classT;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public Class getClassT() {
            return classT;
        }

        public void setClassT(Class classT) {
            this.classT = classT;
        }
    }
}
