/*
 * Checks the floating disc on the launcher. It stays hidden until the shared TGMusicManager plays
 * a song, then shows that song's name, and a tap on it opens TGMusicalHallActivity. The queue is
 * set by hand to one song of a two-song folder. The final count shows that the hall keeps that
 * one-song queue rather than replacing it with the folder's two songs.
 */
package com.example.yeastjun.utils.musical.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.yeastjun.R;
import com.example.yeastjun.TGTabBarActivity;
import com.example.yeastjun.filesystem.viewer.TGMusicalHallActivity;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.support.ViewerFiles;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.musical.TGMusicManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TGWindowFloatViewTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void discShowsThePlayingSongOnTheLauncherAndOpensTheMusicHall() throws Exception {
        ViewerFiles.songs("Songs", 60000, "a", "b");
        TGTabBarActivity launcher = Robolectric.buildActivity(TGTabBarActivity.class).setup().get();
        launcher.onWindowFocusChanged(true);
        TGWindowFloatView disc = findDisc(launcher.findViewById(android.R.id.content));
        assertNotNull(disc);
        View face = disc.getChildAt(0);
        // The disc's first child is its face, which stays invisible while nothing plays.
        assertEquals(View.INVISIBLE, face.getVisibility());

        // The music hall starts a song of the folder.
        TGMusicManager manager = TGMusicManager.share();
        manager.datas.clear();
        manager.datas.add(new TGFileModel("Songs/a.mp3", 1));
        manager.currentIndex = 0;
        manager.restartCurrentPlay();
        // Playback state reaches the view asynchronously, so the test polls until the face is
        // visible and names song a.
        TestServer.waitFor(() -> face.getVisibility() == View.VISIBLE
                && "a".equals(((TextView) face.findViewById(R.id.song_name)).getText().toString()));

        face.performClick();
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TGMusicalHallActivity.class.getName(), opened.getComponent().getClassName());
        TGMusicalHallActivity hall = Robolectric.buildActivity(TGMusicalHallActivity.class, opened).setup().get();
        TestServer.waitFor(() -> "a".equals(((TextView) hall.findViewById(R.id.song_name)).getText().toString()));
        // The folder holds a and b, so a size of 1 shows that the hall kept the queue it found.
        assertEquals(1, manager.datas.size());
    }

    /**
     * Searches the view tree depth-first. The first TGWindowFloatView in child order is returned,
     * and null means there is none.
     */
    private static TGWindowFloatView findDisc(View view) {
        if (view instanceof TGWindowFloatView) {
            return (TGWindowFloatView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TGWindowFloatView found = findDisc(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
