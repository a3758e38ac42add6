// Stand-in for ExoPlayer (com.google.android.exoplayer2, 2.17 API): the Player interface with its state,
// repeat-mode and event constants, Listener (default no-op callbacks), Events and PositionInfo, as the
// app calls them. ExoPlayer.Builder builds the only implementation, which plays through
// android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.view.SurfaceHolder;

import com.google.android.exoplayer2.video.VideoSize;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Player {

    /** Marks an int holding one of the STATE_ constants. */
    @Retention(RetentionPolicy.SOURCE)
    @interface State {
    }

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ONE = 1;
    int REPEAT_MODE_ALL = 2;

    int EVENT_TIMELINE_CHANGED = 0;
    int EVENT_TRACKS_CHANGED = 2;
    int EVENT_IS_LOADING_CHANGED = 3;
    int EVENT_PLAYBACK_STATE_CHANGED = 4;
    int EVENT_PLAY_WHEN_READY_CHANGED = 5;
    int EVENT_IS_PLAYING_CHANGED = 7;
    int EVENT_PLAYER_ERROR = 10;
    int EVENT_POSITION_DISCONTINUITY = 11;
    int EVENT_VIDEO_SIZE_CHANGED = 25;
    int EVENT_RENDERED_FIRST_FRAME = 26;

    int TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED = 0;
    int TIMELINE_CHANGE_REASON_SOURCE_UPDATE = 1;
    int PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST = 1;
    int DISCONTINUITY_REASON_SEEK = 1;

    /** Callbacks of a player, delivered on the thread that built it. */
    interface Listener {
        /** After each batch of the other callbacks, with the EVENT_ constants of that batch. */
        default void onEvents(Player player, Events events) {
        }

        default void onTimelineChanged(Timeline timeline, int reason) {
        }

        default void onTracksInfoChanged(TracksInfo tracksInfo) {
        }

        default void onIsLoadingChanged(boolean isLoading) {
        }

        default void onPlaybackStateChanged(@State int playbackState) {
        }

        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition, int reason) {
        }

        default void onPlayerError(PlaybackException error) {
        }

        default void onVideoSizeChanged(VideoSize videoSize) {
        }

        default void onRenderedFirstFrame() {
        }
    }

    /** The set of EVENT_ constants reported together to Listener.onEvents. */
    final class Events {
        private final int flags;

        Events(int flags) {
            this.flags = flags;
        }

        public boolean contains(int event) {
            return (flags & (1 << event)) != 0;
        }

        public boolean containsAny(int... events) {
            for (int event : events) {
                if (contains(event)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** A playback position, as reported around a discontinuity such as a seek. */
    final class PositionInfo {
        public final long positionMs;

        public PositionInfo(long positionMs) {
            this.positionMs = positionMs;
        }

        @Override
        public String toString() {
            return "PositionInfo{positionMs=" + positionMs + "}";
        }
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void setMediaItem(MediaItem mediaItem);

    void prepare();

    void play();

    void pause();

    boolean getPlayWhenReady();

    boolean isPlaying();

    @State
    int getPlaybackState();

    void seekTo(long positionMs);

    void stop();

    void release();

    void setRepeatMode(int repeatMode);

    void setVolume(float volume);

    long getCurrentPosition();

    long getDuration();

    long getBufferedPosition();

    long getContentPosition();

    long getContentDuration();

    long getContentBufferedPosition();

    VideoSize getVideoSize();

    void setVideoSurfaceHolder(SurfaceHolder surfaceHolder);

    void clearVideoSurfaceHolder(SurfaceHolder surfaceHolder);
}
