// Stand-in for the Pangle ad SDK's (com.bytedance.sdk.openadsdk) mediation privacy settings,
// overridden by the app.
package com.bytedance.sdk.openadsdk.mediation.init;

public abstract class MediationPrivacyConfig {

    public boolean isLimitPersonalAds() {
        return false;
    }

    public boolean isProgrammaticRecommend() {
        return true;
    }
}
