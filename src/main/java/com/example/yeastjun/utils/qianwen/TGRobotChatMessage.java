package com.example.yeastjun.utils.qianwen;

import com.example.yeastjun.base.TGBaseModel;

/**
 * One chat message: sent by the user ("user"), the system prompt ("system") or a reply
 * ("assistant"). Replies are filled from the streamed JSON, and later chunks are appended to the
 * first one, so the status listener follows a reply as it grows.
 */
public class TGRobotChatMessage extends TGBaseModel {

    public String role;
    public String content;
    public String reasoning_content = "";

    /**
     * Transient: left out of JSON and of Java serialization.
     */
    private transient OnStatusListener mOnStatusListener;

    public interface OnStatusListener {
        void onChange(int status, TGRobotChatMessage message);
    }

    public String getRole() {
        return role;
    }

    public String getContent() {
        return content;
    }

    public String getReasoning_content() {
        return reasoning_content;
    }

    public OnStatusListener getmOnStatusListener() {
        return mOnStatusListener;
    }

    public void setmOnStatusListener(OnStatusListener mOnStatusListener) {
        this.mOnStatusListener = mOnStatusListener;
    }
}
