package com.zalvatra.safe.activity;

/**
 * 公告 page of MoreNewsActivity.
 */
public class MoreTwoActivity extends MoreOneActivity {

    @Override
    protected String type() {
        return "2";
    }
}
