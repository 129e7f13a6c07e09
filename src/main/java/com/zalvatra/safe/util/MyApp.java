/*
 * Application subclass that keeps a static reference to itself, a list of registered activities,
 * and an exam type string. exit() finishes every registered activity and empties the list.
 */
package com.zalvatra.safe.util;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class MyApp extends Application {
    private static MyApp instance;
    private List<Activity> activities = new ArrayList<Activity>();
    private String exam_type;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until the framework has run this onCreate.
        instance = this;
    }

    public static MyApp getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    // 关闭所有已登记的界面
    public void exit() {
        // Activities that were never passed to addActivity are not finished. Clearing the list
        // afterwards drops the references to the finished ones.
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    public String getExam_type() {
        return exam_type;
    }

    public void setExam_type(String exam_type) {
        this.exam_type = exam_type;
    }
}
