/*
 * Singleton that starts the TTAdSdk ad SDK and records the outcome in currentStatus.
 * initMediationAdSdk calls init with the config from buildConfig and then start, whose callback
 * later sets currentStatus to success or failure; until then it stays StatusUnknow. The config
 * turns off mediation and debug and passes a custom controller that denies location, phone state,
 * Wi-Fi state, external write and Android ID access.
 */
package com.example.yeastjun.utils.admanager;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

// 用于管理穿山甲广告
public class TGAdManager  {

    private static final String TAG = "TGAdManager";
    public static final int StatusUnknow = 0;
    public static final int StatusInitSuccess = 1;
    public static final int StatusInitFailture = -1;
    /**
     * Written from the SDK callback, so readers see StatusUnknow until start reports back; nothing
     * is notified when it changes.
     */
    public int currentStatus = StatusUnknow;

    // 单例
    private static TGAdManager instance =  new TGAdManager();
    private TGAdManager() {
        super();
    }
    public static TGAdManager share() { return instance; }

    // 初始化.
    public void initMediationAdSdk(Context context) {
        TTAdSdk.init(context,
                buildConfig(context));

        // start must follow init, and its callback arrives later, so code that runs right after
        // this method cannot assume currentStatus is set.
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                currentStatus = StatusInitSuccess;
                Log.i(TAG, "Ad init success: ");
                Log.i(TAG, "success: Config success");
            }
            @Override
            public void fail(int code, String msg) {
                currentStatus = StatusInitFailture;
                Log.i(TAG, "fail: init.!!");
            }
        });

    }

    public TTAdConfig buildConfig(Context context){
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .appName("酵母君")
                .useMediation(false)
                .debug(false)
                .themeStatus(0)
                .supportMultiProcess(false)
                .customController(getTTCustomController())
                .build();
    }

    private  TTCustomController getTTCustomController() {
        return new TTCustomController() {

            @Override
            public boolean isCanUseLocation() {
                return false;
            }


            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public boolean isCanUseWifiState() {
                return false;
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return false;
            }



            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                // Personalised ads are not limited and programmatic recommendation is on.
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds() {
                        return false;
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return true;
                    }
                };
            }
            @Override
            public boolean isCanUseAndroidId() {
                return false;
            }
        };
    }

}
