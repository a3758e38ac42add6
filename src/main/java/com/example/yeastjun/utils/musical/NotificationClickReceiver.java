package com.example.yeastjun.utils.musical;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.eltetec.txtreaderlib.ui.HwTxtPlayActivity;

/**
 * Tap on the e-book listening notification (TGEbookService's content intent): brings the reader
 * that is reading aloud back to the front.
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationClickReceiver- ";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive: ");
        // REORDER_TO_FRONT reuses the running reader instead of opening a second one.
        Intent readerIntent = new Intent(context, HwTxtPlayActivity.class);
        readerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(readerIntent);
    }
}
