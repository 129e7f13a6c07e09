/*
 * Startup screen that loads the question bank. It starts two loading animations and shows a
 * first-use message. It then asks the server for the initial data, sending the saved token. On
 * success it stores every returned question in the local database and moves on to the main screen.
 * An invalid token sends the user to login in a fresh task. Any other result shows the server's
 * message, and network or JSON failures show a network-error toast. In those cases the screen
 * stays open, with no retry.
 */
package com.zalvatra.safe.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.alibaba.fastjson.JSONArray;
import com.zalvatra.safe.R;
import com.zalvatra.safe.bean.QuestionBank;
import com.zalvatra.safe.model.DbControllerDao;
import com.zalvatra.safe.util.MyApp;
import com.zalvatra.safe.util.SPUtil;
import com.zalvatra.safe.util.UrlUtil;
import com.zalvatra.safe.widge.CustomProgressDialog;
import com.zalvatra.safe.widge.GADownloadingView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
    private int alpha = 255;
    public CustomProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        //和真正动画绑定的加载文字和所用图片
        final TextView loadingText = (TextView) findViewById(R.id.loadingtv);
        final ImageView loadingIcon = (ImageView) findViewById(R.id.loadingIv);

        // The cast assumes the ImageView's background is an AnimationDrawable; any other
        // background throws ClassCastException here.
        final AnimationDrawable animation = (AnimationDrawable) loadingIcon.getBackground();//和ImageView控件的背景图绑定
        GADownloadingView ga_downloading = (GADownloadingView) findViewById(R.id.ga_downloading);
        ga_downloading.performAnimation();//开启动画
        // Starting the frame animation is posted to the view, so it runs after the view is
        // attached rather than inside onCreate, where start may have no visible effect.
        loadingIcon.post(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        });
        loadingText.setText("您第一次使用，题库拼命加载中..");
        getInfo();
        MyApp.getInstance().addActivity(this);
    }

    public void getInfo() {
        final String token = SPUtil.getString(this, "token");
        // The saved token is passed as the last argument to the request helper. If no token was
        // saved, it is whatever SPUtil returns for a missing key.
        NetUtils.getChooses(this, UrlUtil.InitData, new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("题库失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(WelcomeActivity.this);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("题库成功>>" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // optInt yields 0 when "result" is absent or not a number, so a reply without
                    // that field takes the success branch. It then fails on getString("data") if
                    // that field is missing too.
                    int result = json.optInt("result");
                    if (result == 0) {
                        List<QuestionBank> questionBanks = JSONArray.parseArray(json.getString("data"), QuestionBank.class);
                        // Questions are written to the database before navigating, so the main
                        // screen opens with the bank already stored.
                        DbControllerDao.getInstance(WelcomeActivity.this).insert(questionBanks);
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                        // Finishing removes this screen, so Back from the main screen does not
                        // return here.
                        finish();
                    } else if (result == UrlUtil.INVALID_TOKEN) {
                        Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK empties the current task, removing
                        // this screen as well, so login becomes the only screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        // getString throws if "msg" is missing; that is caught below and shown as
                        // a network error.
                        ToastUtils.showToast(WelcomeActivity.this, json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showNetErrorToast(WelcomeActivity.this);
                }
            }
        }, token);
    }


}
