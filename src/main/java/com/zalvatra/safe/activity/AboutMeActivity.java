/*
 * Builds a static about screen under a custom title bar: the app label and version fill two text
 * views, and two rows open other screens. The back button only finishes this activity.
 */
package com.zalvatra.safe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalvatra.safe.R;
import com.zalvatra.safe.util.APKVersionCodeUtils;
import com.zalvatra.safe.util.MyApp;
import com.zalvatra.safe.util.UrlUtil;

/**
 * 关于我们: app name, version, service agreement and privacy policy.
 */
public class AboutMeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView, and its layout is set with
        // setFeatureInt after it, because Android rejects a window feature requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_about_me);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        MyApp.getInstance().addActivity(this);
        ((TextView) findViewById(R.id.title_name)).setText("关于我们");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.about_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        ((TextView) findViewById(R.id.about_version)).setText("版本号：" + APKVersionCodeUtils.getVersionCode(this));
        findViewById(R.id.about_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement opens in V2WebViewActivity with title, url and isService extras.
                // The privacy row below instead opens InvisibleActivity with no extras.
                Intent intent = new Intent(AboutMeActivity.this, V2WebViewActivity.class);
                intent.putExtra("title", "服务协议");
                intent.putExtra("url", UrlUtil.Service);
                intent.putExtra("isService", true);
                startActivity(intent);
            }
        });
        findViewById(R.id.about_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AboutMeActivity.this, InvisibleActivity.class));
            }
        });
    }
}
