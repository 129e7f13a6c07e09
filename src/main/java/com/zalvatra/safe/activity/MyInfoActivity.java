/*
 * Shows the signed-in user's details. The category line is filled at once from the user_type value
 * saved at login, while name and company come from a token-authenticated post to UrlUtil.Info with
 * an empty body. A result of 0 fills the two fields, UrlUtil.INVALID_TOKEN hands off to
 * LoginActivity.toLogin, and any other code shows the server's msg.
 */
package com.zalvatra.safe.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.zalvatra.safe.R;
import com.zalvatra.safe.util.MyApp;
import com.zalvatra.safe.util.SPUtil;
import com.zalvatra.safe.util.UrlUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的信息: name and company from Info, category as last stored.
 */
public class MyInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_my_info);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        MyApp.getInstance().addActivity(this);
        ((TextView) findViewById(R.id.title_name)).setText("我的信息");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.info_type)).setText("从业类别：" + SPUtil.getString(this, "user_type"));
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.Info, new HashMap<String, String>(), SPUtil.getString(this, "token"), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("我的信息失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(MyInfoActivity.this);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("我的信息成功>>" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    int result = obj.optInt("result");
                    if (result == 0) {
                        // data is a JSON string inside the reply and is parsed a second time. A
                        // missing UserName or OrganizeName shows as an empty value after the
                        // label, since optString returns "" when the key is absent.
                        JSONObject data = new JSONObject(obj.optString("data"));
                        ((TextView) findViewById(R.id.info_name)).setText("姓名：" + data.optString("UserName"));
                        ((TextView) findViewById(R.id.info_company)).setText("单位：" + data.optString("OrganizeName"));
                    } else if (result == UrlUtil.INVALID_TOKEN) {
                        LoginActivity.toLogin(MyInfoActivity.this, obj.optString("msg"));
                    } else {
                        ToastUtils.showToast(MyInfoActivity.this, obj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
