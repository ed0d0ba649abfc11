package com.tencent.tmgp.zpoww.manager;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The activities that are alive: each adds itself when created and removes itself when destroyed.
 */
public class ActivityManager {

    private static ActivityManager instance = null;
    private final ArrayList<Activity> activityList = new ArrayList<Activity>();

    /**
     * Unsynchronized, like the list, so call only from the main thread, where lifecycle callbacks
     * arrive.
     */
    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes the first occurrence only; an activity added twice stays listed once.
        activityList.remove(activity);
    }
}
