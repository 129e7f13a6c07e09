/*
 * Shows a web page under a header bar. The launching intent supplies the title and the URL: the
 * title goes into the header, the URL loads in a WebView with JavaScript turned on, and tapping
 * the header's back area closes the screen.
 */
package com.zalvatra.safe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvatra.safe.R;

public class V2WebViewActivity extends Activity {

    private WebView webview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        intent.getBooleanExtra("isService", false);

        ((TextView) findViewById(R.id.title_name)).setText(title == null ? "" : title);

        LinearLayout titleBack = (LinearLayout) findViewById(R.id.title_back);
        webview = (WebView) findViewById(R.id.webView);

        // Tapping the back area closes this activity, so the user returns to whichever screen
        // started it.
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // JavaScript is switched on before loadUrl, so scripts already run on the first page
        // loaded.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(url);
    }

}
