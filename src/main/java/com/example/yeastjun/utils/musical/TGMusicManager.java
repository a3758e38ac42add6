/*
 * A single shared player that walks a playlist of TGFileModel entries with one MediaPlayer.
 * playNext and playPrevious move currentIndex according to currentPlayModel, then
 * restartCurrentPlay resets the player, loads the song at that index, prepares it asynchronously
 * and starts it once prepared. Every status change goes through setCurrentPlayStatus, which calls
 * each listener in playStatusListenerMap with the current progress as a percentage. A one-second
 * Handler timer reports PlayStatusPlaying while the player is actually playing. The instance must
 * be obtained through share(), which creates that timer; restartCurrentPlay and shutDown depend on
 * it.
 */
package com.example.yeastjun.utils.musical;

import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.example.yeastjun.utils.DateUtil;
import com.example.yeastjun.utils.file.TGFileModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

// MARK: 音乐播放管理
public class TGMusicManager implements MediaPlayer.OnCompletionListener {

    public static final int PlayStatusReadyFinished = 1;                // 准备完成
    public static final int PlayStatusStart = 2;                        // 请求开始播放
    public static final int PlayStatusPlaying = 3;                      // 已经开始播放
    public static final int PlayStatusPause = 4;                        // 暂停
    public static final int PlayStatusStop = 5;                         // 冻结/停止
    public static final int PlayStatusFailture = 6;                     // 失败/错误
    public static final int PlayStatusUnknow = 0;                       // 未知
    public static final int PlayStatusRelease = 99;                     // 释放资源，请求杀死服务+通知

    /**
     * These values select the branch taken in playNext and playPrevious.
     */
    public static final int PlayModelSequentialLoop = 0;                // 顺序循环
    public static final int PlayModelRand = 1;                          // 随机
    public static final int PlayModelSingleTuneCirculation = 2;         // 单曲循环

    private static final String TAG = "TGMusicManager- ";
    /**
     * The instance is created eagerly, but its timer is only created inside share().
     */
    private static TGMusicManager instance = new TGMusicManager();
    private float mCurrentProgress = 0;
    /**
     * Listeners are keyed by a caller-chosen string, so putting the same key again replaces the
     * old listener, and a caller can remove its own listener by key.
     */
    public Map<String, OnPlayStatusListener> playStatusListenerMap = new HashMap<>();
    public Boolean isCanShowFloatView = false;
    public int currentPlayStatus = PlayStatusUnknow;
    public int currentPlayModel = PlayModelSequentialLoop;
    /**
     * This is an index into datas; getCurrentModel pulls it back to the last item when it runs
     * past the end.
     */
    public int currentIndex = 0;                                        // 当前播放的
    public List<TGFileModel> datas = new ArrayList<>();              // 数据源
    public TGFileModel currentModel = null;                          // 当前播放的
    public MediaPlayer player = null;                               // 播放实例

    public interface OnPlayStatusListener {

        /**
         * @param status   参照PlayStatus..
         * @param progress 当前实时进度
         */
        void onStatus(int status, int progress);
    }

    public interface OnSongesListener {

        /**
         * @param isAdd 是否是添加，false表示删除
         */
        void onSongesChange(boolean isAdd, TGFileModel fileModel);
    }

    private OnSongesListener mOnSongesListener;

    /**
     * Returns position divided by duration as a fraction from 0 to 1, or 0 whenever there is no
     * player or it is not playing, so a paused song reports 0. For example, at 30000 ms of 120000
     * ms it returns 0.25, and listeners receive 25.
     */
    public float getmCurrentProgress() {
        if (player == null) return 0;
        if (!player.isPlaying()) return 0;
        mCurrentProgress = (float) player.getCurrentPosition() / (float) player.getDuration();
        return mCurrentProgress;
    }

    public int getMediaPlayerId() {
        if (player == null) return 0;
        return player.getAudioSessionId();
    }

    public void setmOnSongesListener(OnSongesListener mOnSongesListener) {
        this.mOnSongesListener = mOnSongesListener;
    }

    /**
     * The new status is stored before listeners are called, so a listener that reads
     * currentPlayStatus during its callback sees the new value. Progress is passed as a whole
     * percentage.
     */
    public void setCurrentPlayStatus(int currentPlayStatus) {
        this.currentPlayStatus = currentPlayStatus;

        for (OnPlayStatusListener listener : playStatusListenerMap.values()) {
            listener.onStatus(currentPlayStatus, (int) (getmCurrentProgress() * 100));
        }
        switch (currentPlayStatus) {
            case PlayStatusReadyFinished:
                Log.i(TAG, "PlayStatusReadyFinished");
                break;
            case PlayStatusStart:
                Log.i(TAG, "PlayStatusStart");
                break;
            case PlayStatusPlaying:
                // nothing
                break;
            case PlayStatusPause:
                Log.i(TAG, "PlayStatusPause");
                break;
            case PlayStatusStop:
                Log.i(TAG, "PlayStatusStop");
                break;
            case PlayStatusFailture:
                Log.i(TAG, "PlayStatusFailture");
                break;
            case PlayStatusUnknow:
                // nothing
                break;
            default:
                break;
        }
    }

    /**
     * The first call creates the timer. createTimer uses new Handler(), which binds to the calling
     * thread's Looper, so that first call must come from a thread that has one.
     */
    public static TGMusicManager share() {
        if (instance.mTimerHandler == null) instance.createTimer();
        return instance;
    }

    //    MARK: 功能区
    private TGMusicManager() {

    }

    /**
     * Returns null when the list is empty or the index is past the end. In the second case the
     * index is also pulled back to the last item: with 3 songs and index 5, the index becomes 2
     * but this call still returns null. Otherwise it caches the song in currentModel.
     */
    public TGFileModel getCurrentModel() {

        if (datas.size() == 0) {
            Log.i(TAG, "No any song can be play.!!");
            return null;
        }
        if (currentIndex >= datas.size()) {
            Log.i(TAG, "play end.");
            currentIndex = datas.size() - 1;
            return null;
        }
        currentModel = datas.get(currentIndex);
        return currentModel;
    }

    public void restartCurrentPlay() {
        // The timer is stopped first so that no tick reports on a player that is being reset. The
        // existing player is reused through reset(), and a new one is created only after shutDown
        // has nulled it.
        shutDownTimer();
        if (player == null) {
            player = new MediaPlayer();
            Log.i(TAG, "restartCurrentPlay: 重新创建了播放器");
        } else {
            player.reset();
        }

        TGFileModel file = getCurrentModel();
        if (file != null) {
            String path = file.fetchUrlPath();
            if (TextUtils.isEmpty(path)) {
                Log.i(TAG, "restartCurrentPlay: Not find find.!");
                // If the path is empty, the method returns with the player reset and the timer
                // stopped, and no status is sent.
                return;
            }
            try {
                player.setDataSource(path);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Playback starts as soon as asynchronous preparation finishes; only then
                        // do listeners get PlayStatusStart.
                        mediaPlayer.start();
                        setCurrentPlayStatus(PlayStatusStart);
                    }
                });
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // When a song finishes, playback advances according to the play model,
                        // which keeps the playlist going.
                        playNext();
                    }
                });
                player.prepareAsync();
                // ReadyFinished is sent right after the preparation request, before the media is
                // actually prepared.
                setCurrentPlayStatus(PlayStatusReadyFinished);
                restartTimer();
            } catch (IOException e) {
                e.printStackTrace();
                setCurrentPlayStatus(PlayStatusFailture);
            }
        } else {
            Log.i(TAG, "restartCurrentPlay: Not find find.!");
        }
    }

    /**
     * Resumes the existing player without reloading the song; if there is no player, it only logs.
     */
    public void play() {
        if (player == null) {
            Log.i(TAG, "play: is null.!!");
        } else {
            player.start();
            setCurrentPlayStatus(PlayStatusStart);
        }
    }

    public void pause() {
        player.pause();
        setCurrentPlayStatus(PlayStatusPause);
    }

    /**
     * Stops the timer, then releases and nulls the player, so the next restartCurrentPlay builds a
     * fresh one. No status is broadcast here.
     */
    public void shutDown() {
        shutDownTimer();
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    /**
     * 即刻定位到指定
     *
     * @param percent 总长度百分比
     */
    public void seekToSeconds(float percent) {
        // Seeking is allowed only when the last status is Playing, which the timer sets each
        // second. For example, with a 200000 ms duration and percent 0.5, it seeks to 100000 ms.
        if (currentPlayStatus != PlayStatusPlaying) {
            Log.i(TAG, "seekToSeconds: current isn't playing.!");
            return;
        }
        Log.i(TAG, "seekToSeconds: percent=" + percent);
        player.seekTo((int) (player.getDuration() * percent));
    }

    /**
     * After releasing the player, it broadcasts PlayStatusRelease so that listeners can tear
     * themselves down.
     */
    public void releaseAndNoti() {
        shutDown();
        setCurrentPlayStatus(PlayStatusRelease);
    }

    public void playNext() {
        Log.i(TAG, "playNext: 将要播放下一首");
        if (datas.size() == 0) {
            Log.i(TAG, "playPrevious: Not find any song.!");
            return;
        }
        switch (currentPlayModel) {
            case PlayModelSequentialLoop:
                currentIndex++;
                // Wraps past the end back to the first song: with 3 songs, index 2 becomes 3 and
                // then 0.
                currentIndex = currentIndex >= datas.size() ? 0 : currentIndex;
                Log.i(TAG, "playNext: will play index=" + currentIndex);
                break;
            case PlayModelRand:
                Random random = new Random();
                // A random pick can land on the same index, which replays the current song.
                currentIndex = random.nextInt(datas.size());
                break;
            case PlayModelSingleTuneCirculation:
                // nothing
                break;
            default:
                break;
        }
        restartCurrentPlay();
    }

    public void playPrevious() {
        if (datas.size() == 0) {
            Log.i(TAG, "playPrevious: Not find any song.!");
            return;
        }
        switch (currentPlayModel) {
            case PlayModelSequentialLoop:
                currentIndex--;
                // Wraps before the start to the last song: with 3 songs, index 0 becomes -1 and
                // then 2.
                currentIndex = currentIndex < 0 ? (datas.size() - 1) : currentIndex;
                break;
            case PlayModelRand:
                Random random = new Random();
                currentIndex = random.nextInt(datas.size());
                break;
            case PlayModelSingleTuneCirculation:
                // nothing
                break;
            default:
                break;
        }
        restartCurrentPlay();

    }

    // MARK: 计时功能区
    private Handler mTimerHandler;
    private Runnable mTimerRunable;
    /**
     * Counts the ticks since the last restartTimer call.
     */
    private Integer mTimerCurrentSeconds = 0;

    /**
     * The runnable posts itself again every 1000 ms until its callbacks are removed. Each tick
     * reports Playing only while the player is playing, and that is what drives listener progress
     * updates.
     */
    public void createTimer() {
        mTimerHandler = new Handler();
        mTimerRunable = new Runnable() {
            @Override
            public void run() {
                mTimerCurrentSeconds++;
                if (player != null && player.isPlaying()) {
                    setCurrentPlayStatus(PlayStatusPlaying);
                }
                mTimerHandler.postDelayed(this, 1000);

            }
        };
    }

    public void restartTimer() {
        // Pending ticks are removed before posting, so only one chain of ticks runs at a time.
        shutDownTimer();
        mTimerCurrentSeconds = 0;
        mTimerHandler.postDelayed(mTimerRunable, 1000);
    }

    public void shutDownTimer() {
        Log.d(TAG, "shutDownTimer: ");
        mTimerHandler.removeCallbacks(mTimerRunable);
    }

    // MARK: 回调接口
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Advances the same way as the completion listener set in restartCurrentPlay.
        playNext();
    }

    // MARK: UI显示功能区
    public String fetchCurrentTimeStr() {
        // Formats the current position in whole seconds through DateUtil, using 0 when there is no
        // player; for example, 75500 ms becomes 75.
        if (player == null) {
            return DateUtil.getTimeStrBySecond(0);
        } else {
            return DateUtil.getTimeStrBySecond(player.getCurrentPosition() / 1000);
        }
    }

    public String fetchDurationTimeSecond() {
        if (player == null) {
            return DateUtil.getTimeStrBySecond(0);
        } else {
            return DateUtil.getTimeStrBySecond(player.getDuration() / 1000);
        }
    }

    // MARK: 必要的辅助。比如添加歌曲。删除等等。
    public void addSongItem(TGFileModel fileModel) {
        // The song is appended at the end, so the indexes of existing songs, including
        // currentIndex, still point to the same songs.
        datas.add(fileModel);
        if (mOnSongesListener != null) {
            mOnSongesListener.onSongesChange(true, fileModel);
        }
    }

    /**
     * Songs are matched by name plus suffix, and only the first match is removed. The songs
     * listener is told about the deletion even if nothing matched. If the deleted song is
     * currentModel, playback restarts at the same index: deleting B from [A,B,C] at index 1 leaves
     * [A,C] and plays C.
     */
    public void deleteASongItem(TGFileModel fileModel) {
        Log.i(TAG, "deleteASongItem: 需要删除的歌=" + fileModel.fetchNameAndSuffix());
        int removeIndex = -1;
        for (int i = 0; i < datas.size(); i++) {
            TGFileModel item = datas.get(i);
            Log.i(TAG, "deleteASongItem: name1=" + item.fetchNameAndSuffix());
            if (item.fetchNameAndSuffix().equals(fileModel.fetchNameAndSuffix())) {
                removeIndex = i;
                break;
            }
        }
        if (removeIndex >= 0) {
            datas.remove(removeIndex);
        } else Log.i(TAG, "deleteASongItem: Not find need delete audio.!");
        Log.i(TAG, "deleteASongItem: 歌曲数目=" + datas.size());
        if (mOnSongesListener != null) {
            mOnSongesListener.onSongesChange(false, fileModel);
        }
        if (currentModel != null && currentModel.fetchNameAndSuffix().equals(fileModel.fetchNameAndSuffix())) {
            restartCurrentPlay();
        }
    }
}
