// Stand-in for the Pangle ad SDK's (com.bytedance.sdk.openadsdk) mediation handle of a
// full-screen ad: destroy() releases it.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationFullScreenManager {
    void destroy();
}
