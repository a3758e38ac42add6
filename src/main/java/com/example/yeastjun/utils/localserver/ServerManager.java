/*
 * Owns the Intent for CoreService and relays the server's status to the transfer activity. Each
 * status is an int command plus an optional string, and onReceive maps the command back to one of
 * the activity's three callbacks. Only status sent between register and unRegister reaches the
 * activity. unregisterReceiver throws for a receiver that is not registered, so unRegister must
 * follow a register.
 */
package com.example.yeastjun.utils.localserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.example.yeastjun.filesystem.TGFileTransferActivity;

/**
 * Starts and stops CoreService for the transfer screen, and brings the server's state back to
 * it: CoreService calls the static onServer* methods, which send an app-private broadcast that the
 * receiver registered by register() hands to the activity on the main thread.
 */
public class ServerManager extends BroadcastReceiver {

    private static final String ACTION = "com.example.yeastjun.localserver.ServerStatus";
    private static final String CMD_KEY = "CMD_KEY";
    private static final String MESSAGE_KEY = "MESSAGE_KEY";

    /**
     * onReceive reads a missing command as 0, which matches none of these.
     */
    private static final int CMD_VALUE_START = 1;
    private static final int CMD_VALUE_ERROR = 2;
    private static final int CMD_VALUE_STOP = 4;

    private TGFileTransferActivity mActivity;
    private Intent mService;

    public ServerManager(TGFileTransferActivity activity) {
        this.mActivity = activity;
        // Built once, so stopServer names the same service that startServer started.
        this.mService = new Intent(activity, CoreService.class);
    }

    /**
     * The server started; ip is the address it listens on.
     */
    public static void onServerStart(Context context, String ip) {
        sendBroadcast(context, CMD_VALUE_START, ip);
    }

    public static void onServerError(Context context, String error) {
        sendBroadcast(context, CMD_VALUE_ERROR, error);
    }

    public static void onServerStop(Context context) {
        sendBroadcast(context, CMD_VALUE_STOP, null);
    }

    private static void sendBroadcast(Context context, int cmd, String message) {
        Intent broadcast = new Intent(ACTION);
        // Kept inside the app.
        broadcast.setPackage(context.getPackageName());
        broadcast.putExtra(CMD_KEY, cmd);
        // This is null for stop, and getStringExtra then returns null.
        broadcast.putExtra(MESSAGE_KEY, message);
        context.sendBroadcast(broadcast);
    }

    public void register() {
        IntentFilter filter = new IntentFilter(ACTION);
        // From API 33 the export flag can be given; RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(this, filter);
        }
    }

    public void unRegister() {
        mActivity.unregisterReceiver(this);
    }

    public void startServer() {
        // Starting a service that is already running delivers another start command to it rather
        // than making a second instance.
        mActivity.startService(mService);
    }

    public void stopServer() {
        mActivity.stopService(mService);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION.equals(intent.getAction())) {
            return;
        }
        // An Intent without the command reads as 0 and falls through the switch unhandled.
        int cmd = intent.getIntExtra(CMD_KEY, 0);
        switch (cmd) {
            case CMD_VALUE_START:
                // A receiver registered without a Handler runs on the main thread, so these
                // activity callbacks can touch views directly.
                mActivity.onServerStart(intent.getStringExtra(MESSAGE_KEY));
                break;
            case CMD_VALUE_ERROR:
                mActivity.onServerError(intent.getStringExtra(MESSAGE_KEY));
                break;
            case CMD_VALUE_STOP:
                mActivity.onServerStop();
                break;
        }
    }
}
