// Stand-in for ExoPlayer (com.google.android.exoplayer2, 2.17 API): the player ExoPlayer.Builder builds,
// playing one MediaItem through android.media.MediaPlayer. States follow ExoPlayer's: IDLE until
// prepare(), BUFFERING while the MediaPlayer prepares (or after a seek from ENDED), READY, ENDED at the
// end when not repeating; it plays while READY and play() was called. Errors (a bad source, a
// MediaPlayer error, at any point) go to onPlayerError and back to IDLE. Callbacks are posted to the looper
// the player was built on, as ExoPlayer's are; those raised inside a callback follow after it, then
// onEvents sums up the batch.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.video.VideoSize;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class MediaPlayerExoPlayer implements ExoPlayer, SurfaceHolder.Callback {

    /** ExoPlayer's C.TIME_UNSET: the duration is not known yet. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private interface Call {
        void on(Listener listener);
    }

    private final Context context;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final ArrayDeque<Call> pendingCalls = new ArrayDeque<>();
    private int pendingEvents;
    private boolean posted;
    private final Handler handler;

    private MediaItem mediaItem;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean released;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean playing;
    private boolean loading;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;
    private long positionMs; // the position while no prepared MediaPlayer holds it
    private int bufferedPercent;
    private VideoSize videoSize = VideoSize.UNKNOWN;
    private SurfaceHolder surfaceHolder;

    MediaPlayerExoPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    @Override
    public void addListener(Listener listener) {
        if (!released) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setMediaItem(MediaItem item) {
        if (released) {
            return;
        }
        releaseMediaPlayer();
        mediaItem = item;
        positionMs = 0;
        queue(EVENT_TIMELINE_CHANGED, l -> l.onTimelineChanged(new Timeline(true, TIME_UNSET), TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED));
        if (state != STATE_IDLE) {
            startPreparing();
        }
        deliver();
    }

    @Override
    public void prepare() {
        if (released || state != STATE_IDLE) {
            return;
        }
        if (mediaItem == null) {
            setState(STATE_ENDED);
        } else {
            startPreparing();
        }
        deliver();
    }

    private void startPreparing() {
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        prepared = false;
        player.setOnPreparedListener(mp -> onPrepared(mp));
        player.setOnCompletionListener(mp -> onCompletion(mp));
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mediaPlayer) {
                fail(new PlaybackException("MediaPlayer error " + what + ", " + extra, null, PlaybackException.ERROR_CODE_UNSPECIFIED));
            }
            return true;
        });
        player.setOnSeekCompleteListener(mp -> onSeekComplete(mp));
        player.setOnBufferingUpdateListener((mp, percent) -> bufferedPercent = percent);
        player.setOnVideoSizeChangedListener((mp, width, height) -> onVideoSize(mp, width, height));
        player.setOnInfoListener((mp, what, extra) -> {
            if (mp == mediaPlayer && what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                queue(EVENT_RENDERED_FIRST_FRAME, Listener::onRenderedFirstFrame);
                deliver();
            }
            return false;
        });
        setState(STATE_BUFFERING);
        setLoading(true);
        try {
            Uri uri = mediaItem.uri;
            String scheme = uri.getScheme();
            if (scheme == null) {
                player.setDataSource(uri.toString());
                bufferedPercent = 100;
            } else if (scheme.equals("file")) {
                player.setDataSource(uri.getPath());
                bufferedPercent = 100;
            } else {
                player.setDataSource(context, uri);
                bufferedPercent = 0;
            }
            player.setLooping(repeatMode != REPEAT_MODE_OFF);
            player.setVolume(volume, volume);
            if (surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                player.setDisplay(surfaceHolder);
            }
            player.prepareAsync();
        } catch (IOException e) {
            fail(new PlaybackException("Source error: " + mediaItem.uri, e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED));
        } catch (RuntimeException e) {
            fail(new PlaybackException("Source error: " + mediaItem.uri, e, PlaybackException.ERROR_CODE_UNSPECIFIED));
        }
    }

    private void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        if (positionMs > 0) {
            mp.seekTo((int) positionMs);
        }
        setLoading(false);
        long duration = getDuration();
        queue(EVENT_TIMELINE_CHANGED, l -> l.onTimelineChanged(new Timeline(true, duration), TIMELINE_CHANGE_REASON_SOURCE_UPDATE));
        TracksInfo tracksInfo = tracksOf(mp);
        queue(EVENT_TRACKS_CHANGED, l -> l.onTracksInfoChanged(tracksInfo));
        setState(STATE_READY);
        updatePlaying();
        deliver();
    }

    private static TracksInfo tracksOf(MediaPlayer mp) {
        try {
            MediaPlayer.TrackInfo[] tracks = mp.getTrackInfo();
            int[] types = new int[tracks.length];
            for (int i = 0; i < tracks.length; i++) {
                types[i] = tracks[i].getTrackType();
            }
            return new TracksInfo(types);
        } catch (RuntimeException e) {
            return TracksInfo.EMPTY;
        }
    }

    /**
     * While looping, MediaPlayer restarts the media by itself, so ENDED never comes and no
     * callback marks the wrap-around, unlike ExoPlayer, which reports a position discontinuity (an
     * automatic transition) at each repeat.
     */
    private void onCompletion(MediaPlayer mp) {
        if (mp != mediaPlayer || !prepared || repeatMode != REPEAT_MODE_OFF) {
            return;
        }
        setState(STATE_ENDED);
        updatePlaying();
        deliver();
    }

    private void onSeekComplete(MediaPlayer mp) {
        if (mp == mediaPlayer && prepared && state == STATE_BUFFERING) {
            setState(STATE_READY);
            updatePlaying();
            deliver();
        }
    }

    private void onVideoSize(MediaPlayer mp, int width, int height) {
        if (mp != mediaPlayer || (width == videoSize.width && height == videoSize.height)) {
            return;
        }
        VideoSize size = new VideoSize(width, height);
        videoSize = size;
        queue(EVENT_VIDEO_SIZE_CHANGED, l -> l.onVideoSizeChanged(size));
        deliver();
    }

    private void fail(PlaybackException error) {
        releaseMediaPlayer();
        setLoading(false);
        queue(EVENT_PLAYER_ERROR, l -> l.onPlayerError(error));
        setState(STATE_IDLE);
        updatePlaying();
        deliver();
    }

    @Override
    public void play() {
        setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        setPlayWhenReady(false);
    }

    private void setPlayWhenReady(boolean value) {
        if (released) {
            return;
        }
        if (playWhenReady != value) {
            playWhenReady = value;
            queue(EVENT_PLAY_WHEN_READY_CHANGED, l -> l.onPlayWhenReadyChanged(value, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST));
        }
        updatePlaying();
        deliver();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void seekTo(long position) {
        if (released) {
            return;
        }
        long old = getCurrentPosition();
        long target = Math.max(0, position);
        if (prepared) {
            mediaPlayer.seekTo((int) target);
            if (state == STATE_ENDED) {
                setState(STATE_BUFFERING);
            }
        } else {
            positionMs = target;
        }
        queue(EVENT_POSITION_DISCONTINUITY, l -> l.onPositionDiscontinuity(new PositionInfo(old), new PositionInfo(target), DISCONTINUITY_REASON_SEEK));
        deliver();
    }

    @Override
    public void stop() {
        if (released) {
            return;
        }
        releaseMediaPlayer();
        setLoading(false);
        setState(STATE_IDLE);
        updatePlaying();
        deliver();
    }

    @Override
    public void release() {
        if (released) {
            return;
        }
        releaseMediaPlayer();
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
            surfaceHolder = null;
        }
        released = true;
        listeners.clear();
        pendingCalls.clear();
        pendingEvents = 0;
        state = STATE_IDLE;
        playing = false;
    }

    /** Keeps the position for a later prepare(), as ExoPlayer does after stop(). */
    private void releaseMediaPlayer() {
        if (mediaPlayer == null) {
            return;
        }
        if (prepared) {
            positionMs = mediaPlayer.getCurrentPosition();
        }
        mediaPlayer.release();
        mediaPlayer = null;
        prepared = false;
    }

    /**
     * Only switches MediaPlayer looping on or off and queues no callback, unlike ExoPlayer, whose
     * listeners get onRepeatModeChanged when the mode changes.
     */
    @Override
    public void setRepeatMode(int mode) {
        repeatMode = mode;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(mode != REPEAT_MODE_OFF);
        }
    }

    /**
     * Stores and applies the volume without any listener callback, unlike ExoPlayer, whose
     * listeners get onVolumeChanged.
     */
    @Override
    public void setVolume(float value) {
        volume = value;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(value, value);
        }
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : positionMs;
    }

    @Override
    public long getDuration() {
        if (prepared) {
            int duration = mediaPlayer.getDuration();
            if (duration > 0) {
                return duration;
            }
        }
        return TIME_UNSET;
    }

    /**
     * Derives the buffered position from MediaPlayer's buffering percent of the duration, not from
     * loaded data as ExoPlayer does. For example, with a 60000 ms duration and 50 percent, the
     * result is 30000, or the current position if that is further. File and schemeless sources
     * count as 100 percent, so they report the whole duration once it is known.
     */
    @Override
    public long getBufferedPosition() {
        long duration = getDuration();
        if (duration == TIME_UNSET) {
            return getCurrentPosition();
        }
        return Math.max(getCurrentPosition(), duration * bufferedPercent / 100);
    }

    @Override
    public long getContentPosition() {
        return getCurrentPosition();
    }

    @Override
    public long getContentDuration() {
        return getDuration();
    }

    @Override
    public long getContentBufferedPosition() {
        return getBufferedPosition();
    }

    @Override
    public VideoSize getVideoSize() {
        return videoSize;
    }

    @Override
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        if (released || holder == surfaceHolder) {
            return;
        }
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
        surfaceHolder = holder;
        if (holder == null) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
            return;
        }
        holder.addCallback(this);
        if (mediaPlayer != null && holder.getSurface() != null && holder.getSurface().isValid()) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void clearVideoSurfaceHolder(SurfaceHolder holder) {
        if (holder != null && holder == surfaceHolder) {
            setVideoSurfaceHolder(null);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null && holder == surfaceHolder) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null && holder == surfaceHolder) {
            mediaPlayer.setDisplay(null);
        }
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            queue(EVENT_PLAYBACK_STATE_CHANGED, l -> l.onPlaybackStateChanged(newState));
        }
    }

    private void setLoading(boolean value) {
        if (loading != value) {
            loading = value;
            queue(EVENT_IS_LOADING_CHANGED, l -> l.onIsLoadingChanged(value));
        }
    }

    /** Starts or pauses the MediaPlayer to match state and playWhenReady. */
    private void updatePlaying() {
        boolean shouldPlay = prepared && state == STATE_READY && playWhenReady;
        if (prepared) {
            if (shouldPlay && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            } else if (!shouldPlay && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        if (playing != shouldPlay) {
            playing = shouldPlay;
            queue(EVENT_IS_PLAYING_CHANGED, l -> l.onIsPlayingChanged(shouldPlay));
        }
    }

    private void queue(int event, Call call) {
        if (released) {
            return;
        }
        pendingCalls.add(call);
        pendingEvents |= 1 << event;
    }

    /** Posts a run of the queued callbacks, then onEvents; a call made from inside a callback only queues. */
    private void deliver() {
        if (!posted) {
            posted = true;
            handler.post(this::deliverNow);
        }
    }

    private void deliverNow() {
        try {
            while (!pendingCalls.isEmpty() || pendingEvents != 0) {
                while (!pendingCalls.isEmpty()) {
                    Call call = pendingCalls.poll();
                    for (Listener listener : listeners) {
                        call.on(listener);
                    }
                }
                if (pendingEvents != 0) {
                    Events events = new Events(pendingEvents);
                    pendingEvents = 0;
                    for (Listener listener : listeners) {
                        listener.onEvents(this, events);
                    }
                }
            }
        } finally {
            posted = false;
        }
    }
}
