// Stand-in for the Pangle ad SDK's (com.bytedance.sdk.openadsdk) AdSlot: the ad request the app
// builds. The stand-in serves no ads, so nothing reads it.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    public static class Builder {

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
