/*
 * Starts a song from a folder so that the music hall launches TGMusicService, then presses buttons
 * on the music notification and checks that the player and the notification follow. TGEbookService
 * is created too, and the play button's broadcast must reach exactly one receiver, the music
 * service's MusicReceiver. notificationView rebuilds the notification's big view on every call, so
 * each read sees the latest posted version.
 */
package com.example.yeastjun.utils.musical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.example.yeastjun.R;
import com.example.yeastjun.filesystem.viewer.TGMusicalHallActivity;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.support.ViewerFiles;
import com.example.yeastjun.utils.ebook.TGEbookService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TGMusicServiceTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void notificationButtonsReachTheMusicServiceOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android requires this permission for a foreground service of the media-playback type.
        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PLAYBACK);
        ViewerFiles.songs("Songs", 60000, "a", "b");
        Intent hall = ViewerFiles.tapInFolder("Songs", "a.mp3");
        Robolectric.buildActivity(TGMusicalHallActivity.class, hall).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TGMusicService.class.getName(), started.getComponent().getClassName());
        // The recorded intent is replayed into a real service instance; startCommand(0, 1) passes
        // flags 0 and start id 1.
        Robolectric.buildService(TGMusicService.class, started).create().startCommand(0, 1);
        Robolectric.buildService(TGEbookService.class).create();
        TestServer.waitFor(() -> TGMusicManager.share().currentPlayStatus == TGMusicManager.PlayStatusPlaying);

        click(app, R.id.btn_notification_play);
        assertEquals(TGMusicManager.PlayStatusPause, TGMusicManager.share().currentPlayStatus);
        assertFalse(TGMusicManager.share().player.isPlaying());
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        List<android.content.BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(sent);
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof TGMusicService.MusicReceiver);

        click(app, R.id.btn_notification_next);
        // Waits for the rebuilt notification to show "b", the second song of the folder.
        TestServer.waitFor(() -> "b".equals(((TextView) notificationView(app).findViewById(R.id.tv_notification_song_name)).getText().toString()));
        assertTrue(TGMusicManager.share().player.isPlaying());
    }

    /** The music notification as the shade draws it. */
    private static View notificationView(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        // Inflates the RemoteViews into real views under a throwaway FrameLayout parent, so
        // buttons can be clicked and texts read.
        return notification.bigContentView.apply(context, new FrameLayout(context));
    }

    private static void click(Context context, int button) {
        notificationView(context).findViewById(button).performClick();
        // Idling the main looper delivers whatever the click posted before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
