/*
 * Shows one kind of course list under a title taken from the flags extra. It places a
 * VideoListFragment into front_container, with a name argument derived from that same flag.
 */
package com.zalvatra.safe.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalvatra.safe.R;
import com.zalvatra.safe.fragment.v2.VideoListFragment;
import com.zalvatra.safe.util.MyApp;

/**
 * 学习记录 of one kind (extra flags 安全记录/岗前记录/违章记录): that kind's course list.
 */
public class FrontActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_front);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        MyApp.getInstance().addActivity(this);
        String flags = getIntent().getStringExtra("flags");
        ((TextView) findViewById(R.id.title_name)).setText(flags);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After a recreation the fragment manager restores the fragment that was already added, so
        // it is added only on a fresh start. Adding it again would stack a second list in the
        // container.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // Maps the title to a course kind: 岗前记录 gives PostTrain, 违章记录 gives RuleTrain, and
            // anything else, including a missing extra, gives SafeTrain.
            args.putString("name", "岗前记录".equals(flags) ? "PostTrain" : "违章记录".equals(flags) ? "RuleTrain" : "SafeTrain");
            VideoListFragment fragment = new VideoListFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.front_container, fragment).commit();
        }
    }
}
