/*
 * Passes each received broadcast intent straight to one registered listener and does nothing when
 * none is set. The type constants name the kinds of change carried in the intent's type extra, as
 * TGFileModel.moveFileTo does with TypeMove.
 */
package com.example.yeastjun.utils.file;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TGFileUpdateBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "CommentBroadcastReceiver- ";
    /**
     * Holds one listener; setting another replaces it.
     */
    private OnMessageListener mOnMessageListener;

    public static final int TypeDelete = 10;
    public static final int TypeMove = 20;
    public static final int TypeMabeAdd = 40;

    // 定义接口
    public interface OnMessageListener {
        void onReceiverMessage(Context context, Intent intent);
    }

    // 设置监听
    public void setmOnMessageListener(OnMessageListener onMessageListener) {
        this.mOnMessageListener = onMessageListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (mOnMessageListener != null) {
            mOnMessageListener.onReceiverMessage(context, intent);
        }
    }
}
