/*
 * Forwards every broadcast it receives to one OnMessageListener set through setmOnMessageListener,
 * so a caller can handle broadcasts without subclassing. Only one listener is held: a later set
 * replaces it, and broadcasts that arrive while none is set are dropped.
 */
package com.example.yeastjun.utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 自定义的广播接收器，可随意定义成什么内容
 */

public class CommentBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "CommentBroadcastReceiver- ";

    /**
     * 监听广播的回调
     */
    public interface OnMessageListener {
        void onReceiverMessage(Context context, Intent intent);
    }

    /**
     * 设置广播监听
     * @param obj
     */
    public void setmOnMessageListener(OnMessageListener obj) {
        this.mOnMessageListener = obj;
    }

    private CommentBroadcastReceiver.OnMessageListener mOnMessageListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mOnMessageListener!=null) {
            mOnMessageListener.onReceiverMessage(context,intent);
        }//自定义的收到广播的逻辑
    }

}
