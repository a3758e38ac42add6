/*
 * Plays one video full screen with ExoPlayer, taking the source from the model passed in the
 * launching intent. onCreate binds the views, reads the model, then calls initPlayer through
 * setupUI, which builds the player, attaches it to the StyledPlayerView and starts playback from
 * the model's URL. A listener logs state changes, rewinds the video when it ends and shows a toast
 * on errors. The player is released in onDestroy, and the back button finishes the activity.
 */
package com.example.yeastjun.filesystem.viewer;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGFileModel;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

public class TGCinemaActivity extends TGBaseActivity
        implements View.OnClickListener {

    private final static String TAG = "TGCinemaActivity- ";

    StyledPlayerView exoplayer_view;

    TGFileModel resource;
    ExoPlayer player;

    ImageView toolbar_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tg_video_look);

        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        UIHelper.expendTouchArea(toolbar_back, 20);

        // These flags let the layout extend behind the status bar while keeping the system insets
        // stable.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        exoplayer_view = (StyledPlayerView) findViewById(R.id.exoplayer_view);

        // The model must be read before setupUI runs, because initPlayer builds the media item
        // from its URL.
        resource = (TGFileModel) getIntent().getSerializableExtra("model");

        setupUI();

        toolbar_back.setOnClickListener(this);
    }

    private void setupUI() {
        initPlayer();
    }

    public void initPlayer() {
        player = new ExoPlayer.Builder(this).build();

        exoplayer_view.setPlayer(player);
        exoplayer_view.setUseController(true);

        MediaItem mediaItem = MediaItem.fromUri(resource.fetchUrlPath());
        player.setMediaItem(mediaItem);
        // prepare starts loading the media, and play makes playback begin as soon as enough data
        // is buffered.
        player.prepare();
        player.play();

        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Log.i(TAG, "onPlaybackStateChanged: " + playbackState);
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        Log.i(TAG, "ExoPlayer idle!");
                        break;
                    case Player.STATE_BUFFERING:
                        Log.i(TAG, "Playback buffering!");
                        break;
                    case Player.STATE_ENDED:
                        Log.i(TAG, "Playback ended!");
                        //Stop playback and return to start position
                        player.pause();
                        player.seekTo(0);
                        break;
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Errors are only reported to the user here; the player is still released later by
                // shutDown.
                Toast.makeText(
                                TGCinemaActivity.this,
                                "play error:" + error.getLocalizedMessage(),
                                Toast.LENGTH_SHORT)
                        .show();

            }

            @Override
            public void onEvents(Player player, Player.Events events) {}

            @Override
            public void onRenderedFirstFrame() {}
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shutDown();
    }

    public void shutDown() {
        // Setting the field to null after release means a second call does nothing.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onClick(View view) {
        // This listener is registered only on toolbar_back, so other view IDs are ignored.
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
        }
    }
}
