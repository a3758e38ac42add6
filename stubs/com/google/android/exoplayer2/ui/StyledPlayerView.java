// Stand-in for ExoPlayer's UI (com.google.android.exoplayer2.ui, 2.17 API): StyledPlayerView, a
// FrameLayout showing the player's video on a SurfaceView inside an AspectRatioFrameLayout, with an
// optional controller bar (play/pause and a DefaultTimeBar) that a tap shows or hides. It reads no XML
// attributes.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * This stub's controller has only a play/pause button and a time bar, with no position or duration
 * text, other buttons, artwork, subtitles or shutter view. It also never shows itself when
 * playback pauses or ends, which the library's controller auto-show does.
 */
public class StyledPlayerView extends FrameLayout {

    /**
     * The library's controller hides after 5000 ms by default and has a setter for that timeout;
     * this stub uses a fixed 3000 ms.
     */
    private static final long HIDE_AFTER_MS = 3000;
    private static final long PROGRESS_EVERY_MS = 500;

    private final AspectRatioFrameLayout contentFrame;
    private final SurfaceView surfaceView;
    private final LinearLayout controller;
    private final ImageButton playPauseButton;
    private final DefaultTimeBar timeBar;
    private final Player.Listener componentListener = new Player.Listener() {
        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            updateAspectRatio();
        }

        @Override
        public void onEvents(Player player, Player.Events events) {
            updateController();
        }
    };
    private final Runnable hideAction = this::hideController;
    private final Runnable progressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (player != null && isControllerVisible()) {
                postDelayed(this, PROGRESS_EVERY_MS);
            }
        }
    };

    private Player player;
    private boolean useController = true;

    public StyledPlayerView(Context context) {
        this(context, null);
    }

    public StyledPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StyledPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        contentFrame = new AspectRatioFrameLayout(context);
        surfaceView = new SurfaceView(context);
        contentFrame.addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        float density = context.getResources().getDisplayMetrics().density;
        controller = new LinearLayout(context);
        controller.setOrientation(LinearLayout.HORIZONTAL);
        controller.setGravity(Gravity.CENTER_VERTICAL);
        controller.setBackgroundColor(0x66000000);
        playPauseButton = new ImageButton(context);
        playPauseButton.setBackgroundColor(Color.TRANSPARENT);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        playPauseButton.setOnClickListener(v -> togglePlayPause());
        int buttonSize = (int) (48 * density);
        controller.addView(playPauseButton, new LinearLayout.LayoutParams(buttonSize, buttonSize));
        timeBar = new DefaultTimeBar(context);
        timeBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar bar, long position) {
                removeCallbacks(hideAction);
            }

            @Override
            public void onScrubMove(TimeBar bar, long position) {
            }

            @Override
            public void onScrubStop(TimeBar bar, long position, boolean canceled) {
                if (!canceled && player != null) {
                    player.seekTo(position);
                }
                scheduleHide();
            }
        });
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        barParams.rightMargin = (int) (8 * density);
        controller.addView(timeBar, barParams);
        controller.setVisibility(View.GONE);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public Player getPlayer() {
        return player;
    }

    /** Shows the player's video here; null detaches the current one. */
    public void setPlayer(Player newPlayer) {
        // ExoPlayer's StyledPlayerView checks that this is called on the main thread and that the
        // player's application looper is the main looper; this stub checks neither.
        if (player == newPlayer) {
            return;
        }
        if (player != null) {
            player.removeListener(componentListener);
            player.clearVideoSurfaceHolder(surfaceView.getHolder());
        }
        player = newPlayer;
        if (newPlayer != null) {
            newPlayer.setVideoSurfaceHolder(surfaceView.getHolder());
            newPlayer.addListener(componentListener);
        }
        updateAspectRatio();
        updateController();
    }

    /** False hides the controller and keeps taps from showing it. */
    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController) {
            hideController();
        }
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    public void showController() {
        if (!useController) {
            return;
        }
        controller.setVisibility(View.VISIBLE);
        updateController();
        removeCallbacks(progressAction);
        post(progressAction);
        scheduleHide();
    }

    public void hideController() {
        controller.setVisibility(View.GONE);
        removeCallbacks(hideAction);
        removeCallbacks(progressAction);
    }

    public boolean isControllerVisible() {
        return controller.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!useController || player == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (isControllerVisible()) {
            hideController();
        } else {
            showController();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(hideAction);
        removeCallbacks(progressAction);
    }

    private void togglePlayPause() {
        if (player == null) {
            return;
        }
        if (player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED) {
            player.pause();
        } else {
            if (player.getPlaybackState() == Player.STATE_IDLE) {
                player.prepare();
            } else if (player.getPlaybackState() == Player.STATE_ENDED) {
                player.seekTo(0);
            }
            player.play();
        }
        scheduleHide();
    }

    private void scheduleHide() {
        removeCallbacks(hideAction);
        if (player != null && player.isPlaying()) {
            postDelayed(hideAction, HIDE_AFTER_MS);
        }
    }

    private void updateAspectRatio() {
        VideoSize size = player != null ? player.getVideoSize() : VideoSize.UNKNOWN;
        // The library also multiplies the width by the video's pixel width-height ratio. This stub
        // divides the plain width by the height, so video with non-square pixels keeps its stored
        // shape.
        contentFrame.setAspectRatio(size.height == 0 ? 0 : (float) size.width / size.height);
    }

    private void updateController() {
        boolean showPause = player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != Player.STATE_ENDED && player.getPlaybackState() != Player.STATE_IDLE;
        playPauseButton.setImageResource(showPause ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        updateProgress();
    }

    private void updateProgress() {
        if (player == null) {
            timeBar.setDuration(0);
            timeBar.setPosition(0);
            timeBar.setBufferedPosition(0);
            return;
        }
        timeBar.setDuration(player.getContentDuration());
        timeBar.setPosition(player.getContentPosition());
        timeBar.setBufferedPosition(player.getContentBufferedPosition());
    }
}
