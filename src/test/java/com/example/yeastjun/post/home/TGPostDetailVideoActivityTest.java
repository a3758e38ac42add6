/*
 * Follows a video post from the home feed into its playing video detail screen. One user uploads a
 * small file as a video and publishes it. The test registers a duration for the served file's URL
 * with ShadowMediaPlayer. A second, newly registered user follows the author so that the home tab
 * appears. Tapping the post's title in the recommended list starts the video detail activity. The
 * test then builds that activity from the captured intent and checks the title, the playback
 * progress and the duration.
 */
package com.example.yeastjun.post.home;

import static com.example.yeastjun.support.Social.byId;
import static com.example.yeastjun.support.Social.tap;
import static com.example.yeastjun.support.Social.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.yeastjun.R;
import com.example.yeastjun.TGTabBarActivity;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.support.Social;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.utils.sql.TGResource;
import com.example.yeastjun.utils.sql.TGUserModel;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TGPostDetailVideoActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void aVideoPostTappedInTheRecommendedFeedOpensItsVideoDetailAndPlays() throws Exception {
        TGUserModel author = Social.use(Social.register(Social.uniqueEmail(), "secret1"));
        // System.nanoTime makes the cache file name unique, so separate runs do not overwrite each
        // other's clip.
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v" + System.nanoTime() + ".mp4");
        Files.write(clip.toPath(), "video".getBytes());
        // The returned key is the first element of the resource triple passed to publish, together
        // with the video file type and 0.
        String key = Social.upload(clip, TGResource.FileTypeVideo, 0);
        TGPostModel post = Social.publish("Waves at dusk", "#sea", new Object[]{key, TGResource.FileTypeVideo, 0});
        String url = post.getResources().get(0).getFilepath();
        // MediaInfo(5000, 0) gives a 5000 ms duration and no preparation delay, and it is keyed by
        // the published resource's file path so the player finds it when it opens that URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // From here the current user is a new reader, not the author, so the post reaches the home
        // feed through the follow call below.
        Social.registerAndUse("secret1");
        // the home tab shows for a reader who follows someone
        Social.call("user/v1/follow.do", Social.params("followedUserId", author.getServiceId(),
                "sessionkey", TGUserManager.share().getSessionkey()), null, false);

        TGTabBarActivity a = Robolectric.buildActivity(TGTabBarActivity.class).setup().get();
        // The tab's visibility is set asynchronously, so the test waits for it before clicking.
        TestServer.waitFor(() -> a.findViewById(R.id.tab_home).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.tab_home).performClick();
        View home = a.findViewById(R.id.fragment_home);
        TestServer.waitFor(() -> texts(byId(home, R.id.recyclerview_recommod)).contains("Waves at dusk"));
        tap(byId(home, R.id.recyclerview_recommod), "Waves at dusk");
        // Robolectric does not launch the activity; it records the intent, and the test builds the
        // detail screen from that intent itself.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(TGPostDetailVideoActivity.class.getName(), started.getComponent().getClassName());

        TGPostDetailVideoActivity detail = Robolectric.buildActivity(TGPostDetailVideoActivity.class, started).setup().get();
        assertEquals("Waves at dusk", ((TextView) detail.findViewById(R.id.pdv_title_textview)).getText().toString());
        Player player = ((StyledPlayerView) detail.findViewById(R.id.exoplayer_view)).getPlayer();
        // A position past 1000 ms shows that playback has been advancing, not just that play was
        // requested.
        TestServer.waitFor(() -> player.isPlaying() && player.getCurrentPosition() > 1000);
        // The duration reported by the player matches the 5000 ms registered earlier through
        // MediaInfo.
        assertEquals(5000, player.getDuration());
    }
}
