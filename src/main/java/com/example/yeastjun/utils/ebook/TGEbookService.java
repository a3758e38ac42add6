/*
 * Runs a foreground service that keeps a read-aloud notification up while the shared
 * text-to-speech manager reads a book. onCreate builds the custom views, then the channel and
 * foreground notification that embeds them, then the speech listener and the play-button receiver.
 * The order matters: the listener and receiver both change or repost that notification. Listener
 * callbacks write the file name or chapter title into the shared views and repost the
 * notification, and a non-playing operation cancels it and stops the service. onDestroy undoes
 * each setup step and also stops and clears the speech manager.
 */
package com.example.yeastjun.utils.ebook;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.lifecycle.LifecycleService;

import com.eltetec.txtreaderlib.bean.Page;
import com.eltetec.txtreaderlib.interfaces.IChapter;
import com.eltetec.txtreaderlib.utils.speech.TGSpeechParagraph;
import com.eltetec.txtreaderlib.utils.speech.TGSpeechSentence;
import com.eltetec.txtreaderlib.utils.speech.TGTextToSpeechManager;
import com.example.yeastjun.R;
import com.example.yeastjun.utils.musical.NotificationClickReceiver;

/**
 * 朗读模式前台服务控制器
 */
public class TGEbookService extends LifecycleService {


    private static final String TAG = "TGEbookService";
    // 前台播放
    public static final String PLAY = "com.example.yeastjun.ebook.PLAY";
    public static final String PAUSE = "pause";

    private TGEbookReceiver ebookReceiver;
    /**
     * These three are static, so each onCreate overwrites them and they outlive any single service
     * instance.
     */
    private static NotificationManager manager;
    private static Notification notification;
    private static RemoteViews remoteViews;
    /**
     * One id is used for startForeground, notify and cancel, so all of them act on the same
     * notification.
     */
    private int NOTIFICATION_ID = 111;


    /**
     * A non-static inner class, so it can call this service's handleNotiAction. It passes its own
     * tag for logging.
     */
    public class TGEbookReceiver extends BroadcastReceiver {

        public static final String TAG = "ebookReceiver";


        @Override
        public void onReceive(Context context, Intent intent) {
            handleNotiAction(intent.getAction(),TAG);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate: ");

        // 初始化通知媒体控制中心视图
        initNotifiactionViews();
        // 初始化通知
        initNotification();
        // 监听事件
        monitorEvent();
        // 注册通知广播接收器
        registerebookReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing is read from the intent. The start mode comes from LifecycleService.
        int tempint = super.onStartCommand(intent, flags, startId);
        Log.i(TAG, "onStartCommand: ");


        return tempint;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: ");

        // 删除代理
        TGTextToSpeechManager.share().mOnOpreationListenerMap.remove(TAG);


        // 取消注册当前服务中监听的广播
        if (ebookReceiver != null) {
            this.unregisterReceiver(ebookReceiver);
        }

        // 废弃掉朗读想挂载！
        TGTextToSpeechManager.share().stopAndCleanAllDatas();

        // 删除通知栏
        closeNotification();

        super.onDestroy();
    }


    /*
     * 初始化媒体中心中所有按钮的点击事件。
     * 因为操作需要执行具体的代码，每个按钮实际上就是一块视图，所以就得把这块视图也单独挑出来
     */
    private void initNotifiactionViews() {
        // 初始化该视图
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_ebook);
        /******************************初始化视图按钮事件**************************************/
        // 播放/暂停 点击事件
        Intent playIntent = new Intent(PLAY);
        // Tapping the play button broadcasts the PLAY action, which the receiver set up in
        // registerebookReceiver hands to handleNotiAction.
        PendingIntent play = PendingIntent.getBroadcast(this, 0, playIntent,
                PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_play, play);

    }

    /**
     * 初始化通知栏相关
     */
    private void initNotification() {
        // The same id names the channel created here and the one the builder points to. If they
        // differed, the notification would have no channel.
        String play_control = "play_control";

        String channelName = "朗读控制";
        createNotificationChannel(play_control, channelName,
                NotificationManager.IMPORTANCE_MIN);
        // Tapping the notification body sends a broadcast to NotificationClickReceiver rather than
        // opening a screen.
        Intent notificationIntent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
        PendingIntent intent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setChannelId(play_control);

        notification = builder.setContentIntent(intent)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.tools_default_file_audio3)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.launch_logo))  // 自定义图片
                // 自定义视图
                .setCustomBigContentView(remoteViews)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)  // 通知只响一次
                .setOngoing(true)  // 将 Ongoing 标记为‘true’，会使用户不能删除通知
                .build();

        // Called after the channel exists because the notification names that channel. This puts
        // the service in the foreground with the notification shown.
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * 创建通知通道
     */
    private void createNotificationChannel(String channelId, String channelName,
                                           int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.enableLights(false);  // 不需要灯光
        channel.enableVibration(false);  // 不需要震动
        channel.setVibrationPattern(new long[]{0});  // 震动频率为0
        // This is the lock-screen setting for the channel. The notification itself is built with
        // VISIBILITY_PUBLIC.
        channel.setLockscreenVisibility(-1);  // 不可见
        channel.setSound(null, null);  // 不需要通知音
        // Whatever importance was passed in, the channel ends up at IMPORTANCE_MIN.
        channel.setImportance(NotificationManager.IMPORTANCE_MIN);  // 通知优先级
        // manager is set only here, so closeNotification and every notify depend on
        // initNotification having run.
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }


    /**
     * 注册广播接收器
     */
    private void registerebookReceiver() {
        ebookReceiver = new TGEbookReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PLAY);
        // RECEIVER_EXPORTED lets broadcasts from outside the app, such as the notification's
        // PendingIntent, reach the receiver.
        this.registerReceiver(ebookReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }


    /**
     * 取消前台通知
     */
    public void closeNotification() {
        manager.cancel(NOTIFICATION_ID);
    }


    /**
     * 监听事件
     */
    public void monitorEvent(){

        // 添加代理
        TGTextToSpeechManager.share().mOnOpreationListenerMap.put(TAG, new TGTextToSpeechManager.OnOpreationListener() {
            @Override
            public void onOperation(int operation, Boolean isPlaying, int code) {

                TGTextToSpeechManager speechManager = TGTextToSpeechManager.share();

                // 通知栏显示效果
                if (isPlaying) {
                    if (speechManager.readerContext == null) {
                        Log.i(TAG, "OnPageFinished: Not find reader Context.!");
                        return;
                    }

                    if(speechManager.readerContext.getFileMsg() != null){
                        String text = speechManager.readerContext.getFileMsg().FileName;
                        remoteViews.setTextViewText(R.id.tv_notification_song_name, text);
                        // Changes to the RemoteViews appear only when the notification is posted
                        // again under the same id.
                        manager.notify(NOTIFICATION_ID, notification);
                    }
                } else {
                    // 关闭服务
                    Log.i(TAG, "onOperation: 关闭service.!");
                    closeNotification();
                    // stopSelf leads to onDestroy, which removes this listener and clears the
                    // speech manager.
                    stopSelf();
                }



            }

            @Override
            public void OnParagraphStatus(TGSpeechParagraph paragraph) {

            }

            @Override
            public void OnPageFinished(TGSpeechParagraph paragraph,
                                       TGSpeechSentence sentence) {

                // Shows the file name first, then overwrites it with the current chapter's title
                // when a chapter is available.
                TGTextToSpeechManager speechManager = TGTextToSpeechManager.share();

                if (speechManager.readerContext == null) {
                    Log.i(TAG, "OnPageFinished: Not find reader Context.!");
                    return;
                }

                if(speechManager.readerContext.getFileMsg() != null){
                    String text = speechManager.readerContext.getFileMsg().FileName;
                    remoteViews.setTextViewText(R.id.tv_notification_song_name, text);
                    manager.notify(NOTIFICATION_ID, notification);
                }

                // 获取 IChapter 并且设置字节点名称。
                IChapter iChapter = speechManager.readerContext.getCurrentChapter();
                if (iChapter != null) {
                    // This is set after the notify above, so it is posted again here to show the
                    // chapter title. "" + turns a null title into the text "null" instead of
                    // throwing.
                    remoteViews.setTextViewText(R.id.tv_notification_song_name, ("" + iChapter.getTitle()).trim());
                    manager.notify(NOTIFICATION_ID, notification);
                }

            }

            @Override
            public void OnNeedShowPage(Page currentPage) {

                // A page about to be shown refreshes the file name the same way as the other
                // callbacks.
                TGTextToSpeechManager speechManager = TGTextToSpeechManager.share();
                if (speechManager.readerContext == null) {
                    Log.i(TAG, "OnPageFinished: Not find reader Context.!");
                    return;
                }



                if(speechManager.readerContext.getFileMsg() != null){
                    String text = speechManager.readerContext.getFileMsg().FileName;
                    remoteViews.setTextViewText(R.id.tv_notification_song_name, text);
                    manager.notify(NOTIFICATION_ID, notification);
                }

            }
        });

    }



    /**
     * Only PLAY is handled. Any other action is ignored.
     */
    public void handleNotiAction(String actionSignal,String tag){

        switch (actionSignal) {
            case PLAY:


                TGTextToSpeechManager speechManager = TGTextToSpeechManager.share();
                // In status 21, a tap turns auto playing off. Any other status only writes a log
                // line.
                if (speechManager.getCurrentStatus() == 21) {
                    speechManager.setAutoPlaying(false);
                } else {
                    Log.i(TAG, "handleNotiAction: 开始播放");

                }

                Log.d(tag,"play or pause");
                break;
            default:
                break;
        }

    }


}
