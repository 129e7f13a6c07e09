/*
 * Signs a user in by checking the two fields for blank input and posting the account and password
 * to UrlUtil.Login with an empty token. A result of 0 stores the session values and moves on to
 * WelcomeActivity. The language chosen on the radio group is saved with the session and is
 * preselected from it next time. The static toLogin is the common exit that other screens call
 * when the server rejects the token or a password change ends the session.
 */
package com.zalvatra.safe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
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
 * 登录: stores token, user_num, user_type and language, then WelcomeActivity loads the question bank.
 */
public class LoginActivity extends Activity {
    private ClearEditText account, password;
    private RadioGroup language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_login);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        ((TextView) findViewById(R.id.title_name)).setText("登录");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        account = (ClearEditText) findViewById(R.id.login_account);
        password = (ClearEditText) findViewById(R.id.login_password);
        language = (RadioGroup) findViewById(R.id.login_language);
        // A stored language of "2" preselects login_zang; any other stored value preselects
        // login_zh.
        language.check(SPUtil.getString(this, "language").equals("2") ? R.id.login_zang : R.id.login_zh);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.login_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, InvisibleActivity.class));
            }
        });
    }

    /**
     * Validation stops at the first blank field, so when both are empty only the account field
     * shakes. Because of trim, spaces alone count as blank.
     */
    private void login() {
        String name = account.getText().toString().trim();
        String pwd = password.getText().toString().trim();
        if (name.equals("")) {
            account.startShakeAnimation();
            ToastUtils.showToast(this, "请输入账号");
            return;
        }
        if (pwd.equals("")) {
            password.startShakeAnimation();
            ToastUtils.showToast(this, "请输入密码");
            return;
        }
        // The language code is read now rather than in the callback, so changing the radio while
        // the request is pending does not alter what is saved. login_zang gives "2" and anything
        // else gives "1".
        final String lang = language.getCheckedRadioButtonId() == R.id.login_zang ? "2" : "1";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("account", name);
        map.put("password", pwd);
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.Login, map, "", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("登录失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(LoginActivity.this);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("登录成功>>" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // The data member arrives as a JSON string and is parsed a second time. Its
                    // Token, UserNum and CertTypeName become the token, user_num and user_type
                    // values that the other screens send or show.
                    if (obj.optInt("result") == 0) {
                        JSONObject data = new JSONObject(obj.optString("data"));
                        SPUtil.putString(LoginActivity.this, "token", data.optString("Token"));
                        SPUtil.putString(LoginActivity.this, "user_num", data.optString("UserNum"));
                        SPUtil.putString(LoginActivity.this, "user_type", data.optString("CertTypeName"));
                        SPUtil.putString(LoginActivity.this, "language", lang);
                        // Finishing removes login from the back stack, so pressing back from
                        // WelcomeActivity does not return here.
                        startActivity(new Intent(LoginActivity.this, WelcomeActivity.class));
                        finish();
                    } else {
                        ToastUtils.showToast(LoginActivity.this, obj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The session is gone (-2 or password changed): shows msg, opens login and closes the other screens.
     */
    public static void toLogin(Activity act, String msg) {
        ToastUtils.showToast(act, msg);
        Intent intent = new Intent(act, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(intent);
        // Login is started before MyApp.exit and act.finish run, so the new screen is already
        // requested when the current ones close.
        MyApp.getInstance().exit();
        act.finish();
    }
}
