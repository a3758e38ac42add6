/*
 * Opens a video file the way the folder list does and checks how the cinema screen's player
 * behaves. The files hold only text, so ShadowMediaPlayer is told in advance what each path should
 * yield: media info with a 5000 ms duration for the clip, and an IOException for the broken file.
 * The tests then wait on the player taken from the StyledPlayerView, checking that it is playing
 * and moving past one second, or that an error toast appears and the player stays idle.
 */
package com.example.yeastjun.filesystem.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.example.yeastjun.R;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.support.ViewerFiles;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class TGCinemaActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void tappedVideoPreparesAndPlays() throws Exception {
        // The file's bytes do not matter, because the shadow media player answers by path.
        File clip = ViewerFiles.text(ViewerFiles.folder("Movies"), "clip.mp4", "video");
        // MediaInfo's arguments are the duration in milliseconds, 5000, and a preparation delay of
        // 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));

        // Tapping the file in the "Movies" folder must produce an intent for the cinema screen,
        // which is then built from that very intent.
        Intent opened = ViewerFiles.tapInFolder("Movies", "clip.mp4");
        assertEquals(TGCinemaActivity.class.getName(), opened.getComponent().getClassName());
        TGCinemaActivity activity = Robolectric.buildActivity(TGCinemaActivity.class, opened).setup().get();

        Player player = ((StyledPlayerView) activity.findViewById(R.id.exoplayer_view)).getPlayer();
        // Playback must both be running and have passed 1000 ms, so the clock is seen to advance
        // rather than just start.
        TestServer.waitFor(() -> player.isPlaying() && player.getCurrentPosition() > 1000);
        assertEquals(5000, player.getDuration());
        assertEquals(Player.STATE_READY, player.getPlaybackState());
    }

    @Test
    public void aFileThatIsNoVideoShowsThePlayersError() throws Exception {
        File broken = ViewerFiles.text(ViewerFiles.folder("Movies"), "broken.mp4", "no video");
        // Preparing this path throws the given IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getAbsolutePath()), new IOException("not a video"));

        TGCinemaActivity activity = Robolectric.buildActivity(TGCinemaActivity.class, ViewerFiles.tapInFolder("Movies", "broken.mp4")).setup().get();
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The screen reports the failure in a toast that begins with "play error:".
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("play error:"));
        // After the failure the player stays in STATE_IDLE rather than becoming ready.
        assertEquals(Player.STATE_IDLE, ((StyledPlayerView) activity.findViewById(R.id.exoplayer_view)).getPlayer().getPlaybackState());
    }
}
