// Stand-in for the Pangle ad SDK's (com.bytedance.sdk.openadsdk) full-screen video ad. The
// stand-in never loads one; the type is here for the app's callbacks.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationFullScreenManager;

public interface TTFullScreenVideoAd {

    MediationFullScreenManager getMediationManager();

    void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String customScene);

    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
