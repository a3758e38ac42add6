/*
 * Forwards each broadcast it receives to one optional listener, passing the context and intent
 * unchanged. With no listener set, broadcasts are dropped, so set the listener before messages are
 * expected.
 */
package com.example.yeastjun.post.home.util.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TGPostUpdateBroadcast extends BroadcastReceiver {

    private static final String TAG = "TGPostUpdateBroadcast- ";

    private OnMessageListener mOnMessageListener;

    public void setmOnMessageListener(OnMessageListener mOnMessageListener) {
        this.mOnMessageListener = mOnMessageListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mOnMessageListener != null )
        {
            mOnMessageListener.onReceiverMessage(context,intent);
        }
    }

    public interface OnMessageListener
    {
        void onReceiverMessage(Context context, Intent intent);
    }
}
