// Stand-in for the Pangle ad SDK's (com.bytedance.sdk.openadsdk) ad manager: its TTAdNative
// answers every ad load with an error (no ad), so the app goes on without one.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public static final int ERROR_NO_AD = 20001;

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            @Override
            public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
                listener.onError(ERROR_NO_AD, "no ad: the ad service is a stand-in");
            }
        };
    }
}
