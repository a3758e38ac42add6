package com.eltetec.txtreaderlib.utils.qianwen;

/**
 * One chat message of the reader's summary requests. Replies are filled from the streamed JSON,
 * and later chunks are appended to the first one; the status listener gets the text so far.
 */
public class TGRobotChatMessage extends TGBaseModel {

    public String role;
    public String content;

    /**
     * Transient: left out of JSON and of Java serialization.
     */
    private transient OnStatusListener mOnStatusListener;

    public interface OnStatusListener {
        void onChange(int status, String content);
    }

    public String getContent() {
        return content;
    }

    public OnStatusListener getmOnStatusListener() {
        return mOnStatusListener;
    }

    public void setmOnStatusListener(OnStatusListener mOnStatusListener) {
        this.mOnStatusListener = mOnStatusListener;
    }
}
