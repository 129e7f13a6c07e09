/*
 * Builds the pager adapter for the chapter practice screen: one ZhangjieListFragment page with one
 * title, so the pager shows exactly one page.
 */
package com.zalvatra.safe.controller;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zalvatra.safe.adapter.ZhangjiePagerAdapter;
import com.zalvatra.safe.fragment.ZhangjieListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节练习的分页内容
 */
public class MainTabController {

    /**
     * The context is neither stored nor used.
     */
    public MainTabController(Context context) {
    }

    public ZhangjiePagerAdapter getPagerAdapterzh(FragmentManager fm) {
        List<Fragment> fragments = new ArrayList<Fragment>();
        List<String> titles = new ArrayList<String>();
        fragments.add(new ZhangjieListFragment());
        titles.add("章节练习");
        return new ZhangjiePagerAdapter(fm, fragments, titles);
    }
}
