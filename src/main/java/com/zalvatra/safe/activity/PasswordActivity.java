/*
 * Changes the password: the three fields are checked for blanks and for a matching new pair, then
 * the old and new values are posted to UrlUtil.Password with the stored token. On success
 * SPUtil.clear is called and LoginActivity.toLogin opens the login screen with a fixed message. An
 * invalid token takes the same exit with the server's msg, and other codes only show msg.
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
 * 修改密码: a changed password ends the session like 退出 does.
 */
public class PasswordActivity extends Activity {
    private ClearEditText oldPwd, newPwd, confirmPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_password);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        MyApp.getInstance().addActivity(this);
        ((TextView) findViewById(R.id.title_name)).setText("修改密码");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        oldPwd = (ClearEditText) findViewById(R.id.password_old);
        newPwd = (ClearEditText) findViewById(R.id.password_new);
        confirmPwd = (ClearEditText) findViewById(R.id.password_confirm);
        findViewById(R.id.password_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Returns true when the trimmed field is blank, and as a side effect shakes the field and
     * shows tip. A false result leaves the field untouched.
     */
    private boolean empty(ClearEditText field, String tip) {
        if (field.getText().toString().trim().equals("")) {
            field.startShakeAnimation();
            ToastUtils.showToast(this, tip);
            return true;
        }
        return false;
    }

    private void submit() {
        // The || chain short-circuits, so only the first blank field is flagged. For example, with
        // the old password filled and both new fields empty, only newPwd shakes and shows 请输入新密码.
        if (empty(oldPwd, "请输入原密码") || empty(newPwd, "请输入新密码") || empty(confirmPwd, "请确认新密码")) {
            return;
        }
        String pwd = newPwd.getText().toString().trim();
        // Both new values are compared after trim, so "abc " and "abc" count as equal, and "abc"
        // is what gets sent.
        if (!pwd.equals(confirmPwd.getText().toString().trim())) {
            ToastUtils.showToast(this, "两次输入的新密码不一致");
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        // The old password is read again here and trimmed the same way as in the checks above.
        map.put("oldPwd", oldPwd.getText().toString().trim());
        map.put("newPwd", pwd);
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.Password, map, SPUtil.getString(this, "token"), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("修改密码失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(PasswordActivity.this);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("修改密码成功>>" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    int result = obj.optInt("result");
                    if (result == 0) {
                        // The clear comes before toLogin because toLogin finishes this activity.
                        // The login screen then asks for the new password.
                        SPUtil.clear(PasswordActivity.this);
                        LoginActivity.toLogin(PasswordActivity.this, "密码修改成功，请重新登录");
                    } else if (result == UrlUtil.INVALID_TOKEN) {
                        LoginActivity.toLogin(PasswordActivity.this, obj.optString("msg"));
                    } else {
                        ToastUtils.showToast(PasswordActivity.this, obj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
