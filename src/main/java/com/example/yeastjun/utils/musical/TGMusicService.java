/*
 * A foreground service that shows the playback notification, built from custom RemoteViews, and
 * passes its button presses to the TGMusicManager singleton. onCreate builds the views, starts the
 * service in the foreground with the notification, registers a status listener under a
 * per-instance key and registers a receiver for the button broadcasts. Status callbacks update the
 * song name, cover and play/pause icon, and a Release status cancels the notification and stops
 * the service. onDestroy removes the listener, unregisters the receiver and shuts the player down.
 */
package com.example.yeastjun.utils.musical;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LifecycleService;

import com.example.yeastjun.R;
import com.example.yeastjun.TGTabBarActivity;
import com.example.yeastjun.utils.file.TGFileModel;

import java.io.File;
import java.util.Date;

public class TGMusicService extends LifecycleService {

    private static final String TAG = "TGMusicService- ";
    /**
     * notify and cancel use this id, and it matches the literal 1 passed to startForeground, so
     * both refer to the same notification.
     */
    private int NOTIFICATION_ID = 1;

    /**
     * These action strings serve both as the PendingIntent broadcasts and as the receiver's
     * filter, so each pair must match exactly.
     */
    public static final String PLAY = "com.example.yeastjun.music.PLAY";
    public static final String NEXT = "next";
    public static final String CLOSE = "close";
    public static final String PREV = "prev";
    public static final String PROGRESS = "progress";
    public static final String PAUSE = "pause";

    /**
     * A timestamp key gives this instance its own entry in the manager's listener map, and
     * onDestroy removes the entry by this same key.
     */
    private String mKey = "TGMusicService_" + new Date().getTime();

    private static NotificationManager manager;
    private static Notification notification;
    private static RemoteViews remoteViews;
    private MusicReceiver musicReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate: ");
        // The views must exist before the notification is built, because the builder attaches
        // remoteViews. The listener is registered after that, so notify always has a notification
        // to post.
        initNotifiactionViews();
        initNotification();
        monitorEvent();
        registerMusicReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int res = super.onStartCommand(intent, flags, startId);
        Log.i(TAG, "onStartCommand: ");
        return res;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        // MARK: 遗弃掉监听者
        TGMusicManager.share().playStatusListenerMap.remove(mKey);
        if (musicReceiver != null) {
            unregisterReceiver(musicReceiver);
        }
        TGMusicManager.share().shutDown();
        closeNotification();
        super.onDestroy();
    }
    // MARK: 通知功能区

    private void initNotifiactionViews() {
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_musical);
        // All three buttons use request code 0, but their different actions make the intents
        // distinct, so the PendingIntents do not replace each other.
        PendingIntent preIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(PREV), PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_previous, preIntent);

        PendingIntent playorIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(PLAY), PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_play, playorIntent);

        PendingIntent nextIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(NEXT), PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_next, nextIntent);
    }

    private void initNotification() {
        String channelId = "play_control";
        // The channel is created before the builder references channelId.
        createNotificationChannel(channelId, "播放控制",
                NotificationManager.IMPORTANCE_MIN);
        Intent intent = new Intent(this, TGTabBarActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        notification = new NotificationCompat.Builder(this, channelId)
                // 需要被启动的intent  就是我们刚刚创建的意图
                .setContentIntent(contentIntent)
                // 消息标题
                .setContentTitle("正在播放")
                // 消息内容
                .setContentText("当前播放歌曲名称")
                // 设置时间为系统时间
                .setWhen(System.currentTimeMillis())
                // 这一行代码必须要   不要  app就闪退
                .setSmallIcon(R.drawable.tools_default_file_audio3)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.launch_logo))
                .setCustomBigContentView(remoteViews)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                //点击是否关闭消息栏消息
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                //处于状态栏的消息设置不能被清除
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API Q and later, the foreground start declares the media-playback service type.
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(1, notification);
        }
    }

    private void createNotificationChannel(String channelId, String
            channelName, int importance) {
        // The channel is kept silent: no lights, vibration or sound, minimal importance, and
        // hidden on the lock screen.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.enableLights(false); //闪光
        channel.enableVibration(false); //设置是否有震动效果
        channel.setVibrationPattern(new long[]{0});
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET); // 锁屏不显示通知
        channel.setSound(null, null);
        channel.setImportance(NotificationManager.IMPORTANCE_MIN); // 禁止提示音
        // manager is assigned here; the listener's notify calls and closeNotification rely on this
        // having run.
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    // MARK: 通知接受功能区
    private void registerMusicReceiver() {
        musicReceiver = new MusicReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PLAY);
        filter.addAction(PREV);
        filter.addAction(NEXT);
        filter.addAction(CLOSE);
        // The receiver accepts PLAY, PREV, NEXT and CLOSE, which are the actions the notification
        // sends.
        registerReceiver(musicReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    public class MusicReceiver extends BroadcastReceiver {
        public static final String TAG = "MusicReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            handleNotiAction(action, TAG);
        }
    }

    public void handleNotiAction(String action, String TAG) {
        // PLAY toggles playback: it pauses when the status is Playing and resumes when it is
        // Pause. In any other state it only logs, including the moment after Start and before the
        // first timer tick sets Playing.
        switch (action) {
            case PLAY:
                if (TGMusicManager.share().currentPlayStatus == TGMusicManager.PlayStatusPlaying) {
                    TGMusicManager.share().pause();
                } else if (TGMusicManager.share().currentPlayStatus == TGMusicManager.PlayStatusPause) {
                    TGMusicManager.share().play();
                }
                Log.d(TAG, "play or pause");
                break;
            case NEXT:
                TGMusicManager.share().playNext();
                Log.d(TAG, "next");
                break;
            case PREV:
                TGMusicManager.share().playPrevious();
                Log.d(TAG, "prev");
                break;
            case CLOSE:
                // Release is broadcast to the listener below, which cancels the notification and
                // stops this service.
                TGMusicManager.share().releaseAndNoti();
                Log.d(TAG, "close");
                break;
            default:
                break;
        }
    }
    // MARK: 播放逻辑处理功能区

    /**
     * 跳入到主界面
     */
    public void jumpToHome() {
        Intent intent = new Intent(getApplicationContext(), TGTabBarActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * 关闭通知
     */
    public void closeNotification() {
        manager.cancel(NOTIFICATION_ID);

    }

    public void monitorEvent() {
        TGMusicManager.OnPlayStatusListener listener = new TGMusicManager.OnPlayStatusListener() {
            @Override
            public void onStatus(int status, int progress) {
                switch (status) {
                    case TGMusicManager.PlayStatusReadyFinished:
                        // For ReadyFinished, the song name is shown right away. If the song has no
                        // cover file, the method returns after that, leaving the previous cover in
                        // place.
                        TGFileModel currentModel = TGMusicManager.share().getCurrentModel();
                        if (currentModel == null) {
                            Log.i(TAG, "onStatus: Not find current song.!!");
                            return;
                        }
                        remoteViews.setTextViewText(R.id.tv_notification_song_name,
                                currentModel.fetchName());
                        manager.notify(NOTIFICATION_ID, notification);
                        // 获取封面图片
                        File coverFile = currentModel.fetchMucscialCoverPictureFile();
                        if (coverFile == null) {
                            Log.i(TAG, "onStatus: Not find cover.");
                            return;
                        }
                        BitmapFactory bf = new BitmapFactory();
                        // decodeFile is static, so it is called here through an instance.
                        Bitmap bitmap = bf.decodeFile(coverFile.getAbsolutePath());
                        remoteViews.setImageViewBitmap(R.id.iv_album_cover, bitmap);
                        manager.notify(NOTIFICATION_ID, notification);
                        break;
                    case TGMusicManager.PlayStatusStart:
                        // Start shows the pause icon, because the song is now playing.
                        remoteViews.setImageViewResource(R.id.btn_notification_play, R.drawable.pause_black);
                        manager.notify(NOTIFICATION_ID, notification);
                        break;
                    case TGMusicManager.PlayStatusPlaying:
                        break;
                    case TGMusicManager.PlayStatusPause:
                        // Pause shows the play icon, so the next press resumes playback.
                        remoteViews.setImageViewResource(R.id.btn_notification_play, R.drawable.play_black);
                        manager.notify(NOTIFICATION_ID, notification);
                        break;
                    case TGMusicManager.PlayStatusStop:
                        break;
                    case TGMusicManager.PlayStatusFailture:
                        break;
                    case TGMusicManager.PlayStatusRelease:
                        Log.i(TAG, "onStatus: 关闭通知、服务");
                        // Release comes from releaseAndNoti, for example through the CLOSE action,
                        // and ends both the notification and the service.
                        closeNotification();
                        stopSelf();
                        break;
                    case TGMusicManager.PlayStatusUnknow:
                        break;
                    default:
                        break;
                }
            }
        };
        // Putting under mKey replaces any listener already stored with the same key.
        TGMusicManager.share().playStatusListenerMap.put(mKey, listener);
    }

    // MARK: 连接器
    class AudioBinder extends Binder {
        /**
         * Returns the outer service instance to a client that binds to the service.
         */
        TGMusicService getService() {
            return TGMusicService.this;
        }
    }
}
