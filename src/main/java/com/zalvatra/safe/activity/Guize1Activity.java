/*
 * Shows the static answering-tips page under a custom title bar whose back area closes it.
 */
package com.zalvatra.safe.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalvatra.safe.R;

/**
 *答题技巧
 */

public class Guize1Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom title feature must be requested before setContentView, and setFeatureInt may
        // only follow it; if the request came after the content is set, the framework would throw.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_guize1);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
        TextView textView = (TextView) findViewById(R.id.title_name);
        textView.setText("答题技巧");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
    }

}
