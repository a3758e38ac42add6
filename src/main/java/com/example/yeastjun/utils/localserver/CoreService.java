/*
 * Runs an embedded HTTP web server inside an Android service on a fixed port and reports its
 * lifecycle to ServerManager. The server object is built once in onCreate, started on every start
 * command and shut down in onDestroy. Android calls onCreate before onStartCommand, so mServer is
 * already set when startServer uses it.
 */
package com.example.yeastjun.utils.localserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.example.yeastjun.utils.localserver.util.NetUtils;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

public class CoreService extends Service {

    private static final String TAG = "CoreService- ";
    /**
     * Used by both the server builder and fetchUrl, so the address handed out always names the
     * port the server listens on.
     */
    public static final int port = 8888;

    public static String fetchUrl() {
        InetAddress address = NetUtils.getLocalIPAddress();
        return "http://" + address.getHostAddress() + ":" + port;
    }

    private Server mServer;

    @Override
    public void onCreate() {
        // The server is only configured here; it starts listening when onStartCommand calls
        // startServer.
        mServer = AndServer.webServer(this)
                .port(port)
                .timeout(60, TimeUnit.SECONDS)
                .listener(new Server.ServerListener() {
                    @Override
                    public void onStarted() {
                        // The IP is looked up again at start time, so ServerManager receives the
                        // address in use at that moment.
                        InetAddress address = NetUtils.getLocalIPAddress();
                        ServerManager.onServerStart(CoreService.this, address.getHostAddress());
                        Log.i(TAG, "onStarted: ");
                    }

                    @Override
                    public void onStopped() {
                        Log.i(TAG, "onStopped: ");
                        ServerManager.onServerStop(CoreService.this);
                    }

                    @Override
                    public void onException(Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, "onException: ");
                        ServerManager.onServerError(CoreService.this, e.getMessage());
                    }
                })
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startServer();
        // START_STICKY asks Android to recreate the service after the system kills it, which runs
        // onStartCommand and starts the server again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopServer();
        super.onDestroy();
    }

    private void startServer() {
        mServer.startup();
    }

    private void stopServer() {
        mServer.shutdown();
    }
}
