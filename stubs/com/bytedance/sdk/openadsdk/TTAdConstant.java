// Stand-in for the Pangle ad SDK's (com.bytedance.sdk.openadsdk) constants: the ad scene the app
// shows a full-screen ad in.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {

    public enum RitScenes {
        GAME_GIFT_BONUS
    }
}
