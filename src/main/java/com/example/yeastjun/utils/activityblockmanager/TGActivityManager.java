/*
 * Holds a weak reference to the activity last passed to setCurrentActivity, so any code can read
 * it without keeping a finished activity alive; getCurrentActivity returns null before the first
 * set or after the activity is collected.
 */
package com.example.yeastjun.utils.activityblockmanager;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class TGActivityManager {

    private static WeakReference<Activity> activityWeakReference;
    private static final Object activityUpdateLock = new Object();

    public static Activity getCurrentActivity() {
        synchronized (activityUpdateLock) {
            WeakReference<Activity> weakReference = activityWeakReference;
            Activity activity = weakReference != null ? weakReference.get() : null;
            return activity;
        }
    }

    public static void setCurrentActivity(Activity activity) {
        synchronized (activityUpdateLock) {
            activityWeakReference = new WeakReference<Activity>(activity);
        }
    }
}
