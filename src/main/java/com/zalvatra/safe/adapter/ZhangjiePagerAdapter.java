/*
 * Serves a fixed list of fragments to a view pager, one page per list entry, and keeps a parallel
 * list of page titles that callers read back through getTitles; the adapter itself never reads the
 * titles.
 */
package com.zalvatra.safe.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class ZhangjiePagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public ZhangjiePagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Position must be below fragments.size(), since getCount reports that same list's size.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public List<String> getTitles() {
        return titles;
    }
}
