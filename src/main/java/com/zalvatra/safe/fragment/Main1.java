/*
 * A news tab that shows the latest notices in a list and offers a link to a page with more of
 * them. Tapping the "more" view opens MoreNewsActivity. The list is filled each time the view is
 * created.
 */
package com.zalvatra.safe.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalvatra.safe.R;
import com.zalvatra.safe.activity.MoreNewsActivity;
import com.zalvatra.safe.activity.MoreOneActivity;

/**
 * 消息: the latest notices; 更多 opens the 通知/公告 pages.
 */
public class Main1 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the layout_ attributes on its root are not
        // applied from a parent.
        View view = inflater.inflate(R.layout.fragment_main1, null);
        view.findViewById(R.id.main1_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MoreNewsActivity.class));
            }
        });
        // The list is filled by MoreOneActivity's static loader, which is passed the hosting
        // activity and null as its second argument.
        MoreOneActivity.loadNews(getActivity(), null, (ListView) view.findViewById(R.id.news_list));
        return view;
    }
}
