// Stand-in for the Pangle ad SDK's (com.bytedance.sdk.openadsdk) ad load type.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    PRELOAD
}
