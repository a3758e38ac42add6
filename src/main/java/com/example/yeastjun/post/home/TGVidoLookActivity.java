/*
 * Plays one video from the file path of the TGResource passed in as the "model" extra, using an
 * ExoPlayer shown in a StyledPlayerView with its built-in controls. onCreate reads the resource
 * before setupUI builds the player, so the extra has to be present when the activity starts.
 * Playback begins at once, rewinds and pauses when the video ends, and the player is stopped and
 * released in onDestroy. The back button only finishes the activity, which then leads to that
 * release.
 */
package com.example.yeastjun.post.home;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.sql.TGResource;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

public class TGVidoLookActivity extends TGBaseActivity implements View.OnClickListener{
    private static final String TAG = "TGVidoLookActivity- ";
    ImageView toolbar_back;
    StyledPlayerView exoplayer_view;
    ExoPlayer player;
    TGResource resource;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tg_video_look);
        toolbar_back = findViewById(R.id.toolbar_back);
        UIHelper.expendTouchArea(toolbar_back, 20);
        // Lets the layout extend under the status bar while keeping the content insets stable as
        // system bars show or hide.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        exoplayer_view = findViewById(R.id.exoplayer_view);
        // Must be set before setupUI, because initPlayer reads its file path to build the
        // MediaItem.
        resource = (TGResource) getIntent().getSerializableExtra("model");
        setupUI();
        toolbar_back.setOnClickListener(this);
    }

    private void setupUI() {
        initPlayer();
    }

    public void initPlayer() {
        ExoPlayer.Builder builder = new ExoPlayer.Builder(this);
        this.player = builder.build();
        // Binding the player to the view before preparing lets the view show the first frame and
        // its controller as soon as media is ready.
        exoplayer_view.setPlayer(this.player);
        exoplayer_view.setUseController(true);
        MediaItem mediaItem = MediaItem.fromUri(resource.getFilepath());
        this.player.setMediaItem(mediaItem);
        this.player.prepare();
        this.player.play();
        // Only onPlaybackStateChanged acts on events; the other overrides are empty.
        this.player.addListener(new Player.Listener() {
            @Override
            public void onEvents(Player player, Player.Events events) {
            }

            @Override
            public void onPlayerError(PlaybackException error) {
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Log.i(TAG, "onPlaybackStateChanged: "+ playbackState);
                switch (playbackState) {
                    // Pausing first clears play-when-ready, so the seek to 0 leaves the video
                    // paused on its opening frame instead of starting it over.
                    case Player.STATE_ENDED:
                        // 视频播放结束，回到开头并暂停
                        Log.i(TAG, "Playback ended!");
                        // ensure player stops:
                        player.pause();
                        // then seek to 0 position
                        player.seekTo(0);
                        break;
                    case Player.STATE_BUFFERING:
                        Log.i(TAG, "Playback buffering!");
                        break;
                    case Player.STATE_READY:
                        break;
                    case Player.STATE_IDLE:
                        Log.i(TAG, "ExoPlayer idle!");
                        break;
                }
            }

            @Override
            public void onRenderedFirstFrame() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shutDown();
    }

    /**
     * Setting the field to null after release makes a second call do nothing, so shutDown can
     * safely run more than once.
     */
    public void shutDown() {
        if (this.player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.toolbar_back) {
            finish();
        }
    }
}
