// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): init() keeps the config, start()
// reports success once init ran; the ad manager it gives out serves no ads (see TTAdManager).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdConfig config;
    private static final TTAdManager adManager = new TTAdManager();

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        if (config == null) {
            callback.fail(4000, "TTAdSdk.init was not called");
            return;
        }
        callback.success();
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
