/*
 * Shows the privacy policy page in a WebView under a custom title bar. initView loads
 * UrlUtil.Invisible with caching off, JavaScript on and zoom disabled, and keeps followed links
 * inside the same view. Both the back key and the title's back area finish the activity instead of
 * stepping back through web history. onDestroy tears the WebView down.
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

import com.zalvatra.safe.R;
import com.zalvatra.safe.util.MyApp;
import com.zalvatra.safe.util.UrlUtil;

/**
 *  隐私政策页面
 */

public class InvisibleActivity extends Activity {

    WebView mWebview;
    WebSettings mWebSettings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_more_detail);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titles);
        MyApp.getInstance().addActivity(this);
        initView();
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.title_back);
        TextView titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText("示例安全培训云平台隐私政策");
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    public void initView(){
        mWebview=(WebView)findViewById(R.id.webView);
        mWebSettings=mWebview.getSettings();
        mWebview.loadUrl(UrlUtil.Invisible);
        // LOAD_NO_CACHE makes each visit fetch the page from the network rather than from a cached
        // copy.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setDisplayZoomControls(true);
        // setMixedContentMode only exists from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page at once, even after links were followed, because the web history is
        // never consulted.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        if(mWebview !=null){
            // Loads an empty document and clears history before destroy, then drops the reference
            // so the WebView can be released.
            mWebview.loadDataWithBaseURL(null,"","text/html","utf-8",null);
            mWebview.clearHistory();
            mWebview.destroy();
            mWebview =null;
        }
        super.onDestroy();
    }
}
