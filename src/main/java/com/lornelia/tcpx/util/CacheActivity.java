/*
 * Keeps a static list of opened screens in the order they were added, so that any code can finish
 * all of them, all but the newest, or those with a given simple class name.
 */
package com.lornelia.tcpx.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 首页之上打开的页面栈
 */
public class CacheActivity {

    public static List<Activity> activityList = new LinkedList<>();

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    //关闭全部页面
    public static void finishActivity() {
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    //关闭除最新一个外的全部页面
    public static void afinishActivity() {
        // subList stops before the last entry, and on an empty list max holds the end at 0, so
        // nothing is finished.
        for (Activity activity : activityList.subList(0, Math.max(0, activityList.size() - 1))) {
            activity.finish();
        }
    }

    //关闭指定类名的页面
    public static void lcfinishSingleActivity(String name) {
        for (Activity activity : activityList) {
            if (activity.getClass().getSimpleName().equals(name)) {
                activity.finish();
            }
        }
    }
}
