package com.eltetec.txtreaderlib.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class DisPlayUtil {

    /**
     * True when one of this app's running services has a class name ending with serviceName, e.g.
     * "utils.ebook.TGEbookService".
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().endsWith(serviceName)) {
                return true;
            }
        }
        return false;
    }
}
