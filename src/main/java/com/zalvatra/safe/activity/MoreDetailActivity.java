/*
 * Shows one notice in a WebView loaded from UrlUtil.ID plus the "id" extra, under a custom title
 * bar whose back area finishes the screen. Links open inside the same WebView, and the back key
 * walks its history before leaving. onDestroy blanks and destroys the WebView.
 */
package com.zalvatra.safe.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.idcby.commonlibrary.dialog.LoadingDialog;

import com.zalvatra.safe.R;
import com.zalvatra.safe.util.MyApp;
import com.zalvatra.safe.util.UrlUtil;

/**
 * @ function 消息详情
 */

public class MoreDetailActivity extends Activity {
    WebView mWebview;
    WebSettings mWebSettings;
    private LoadingDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView, and setFeatureInt called after
        // it.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.activity_more_detail);

        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.titles);
        MyApp.getInstance().addActivity(this);

        initView();

        LinearLayout titleBack = (LinearLayout) this
                .findViewById(R.id.title_back);
        TextView titleName = (TextView) this.findViewById(R.id.title_name);
        titleName.setText("消息详情");
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreDetailActivity.this.finish();
            }
        });
    }

    public void initView() {
        mWebview = (WebView) findViewById(R.id.webView);
        mWebSettings = mWebview.getSettings();

        // A missing "id" extra is appended as the text "null".
        mWebview.loadUrl(UrlUtil.ID + getIntent().getStringExtra("id"));
        // 设置WebView属性，能够执行Javascript脚本
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setJavaScriptEnabled(true); // 设置js可用
        mWebSettings.setUseWideViewPort(true); // 图片适应手机屏幕
        mWebSettings.setSupportZoom(false);// 设置webview不支持缩放
        mWebSettings.setBuiltInZoomControls(false);// 设置webview设置隐藏掉缩放按钮
        mWebSettings.setDisplayZoomControls(true);// 设置webview显示缩放工具
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed-content setting exists only from Lollipop on; it lets a secure page load
            // some insecure resources.
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Loading the URL and returning true keeps navigation in this WebView instead of handing
        // links to another app.
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 设置WebView加载的页面
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed, and only while the WebView has history; otherwise normal
        // handling finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && mWebview.canGoBack()) { // 表示按返回键时的操作
            mWebview.goBack(); // 后退
            return true; // 已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mWebview != null) {
            // An empty page is loaded first so the current one stops, then history is cleared and
            // the view destroyed. Nulling the field makes the block run once.
            mWebview.loadDataWithBaseURL(null, "", "text/html",
                    "utf-8", null);
            mWebview.clearHistory();

            mWebview.destroy();
            mWebview = null;
        }
        super.onDestroy();
    }


}
