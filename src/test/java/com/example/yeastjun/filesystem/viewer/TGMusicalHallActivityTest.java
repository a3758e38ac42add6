/*
 * Robolectric tests for the music hall screen. Each test builds song files through ViewerFiles,
 * opens one song by tapping it in its folder, and polls with TestServer.waitFor until the screen
 * reaches the expected state, since loading and playback run asynchronously. sungRow finds the
 * lyric being sung as the visible row with the largest text after a layout pass. The tests cover
 * lyric rows following the playback time, the play-mode cycle in the song sheet, and the spectrum
 * views. The spectrum test uses a Visualizer shadow and granted audio permissions, and checks the
 * views are hidden for a song without the spectrum switch and shown for one with it.
 */
package com.example.yeastjun.filesystem.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.yeastjun.R;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.support.ViewerFiles;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.musical.TGMusicManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@RunWith(RobolectricTestRunner.class)
public class TGMusicalHallActivityTest {

    @BeforeClass
    public static void server() {
        // Started once for the whole class, before any test runs.
        TestServer.start();
    }

    /**
     * Resolves the tap to an intent, checks that it targets this activity, and runs the activity
     * through Robolectric's full start-up lifecycle.
     */
    static TGMusicalHallActivity open(String folder, String song) {
        Intent opened = ViewerFiles.tapInFolder(folder, song);
        // Fails fast if the tapped file resolved to another viewer, so no test goes on with the
        // wrong screen.
        assertEquals(TGMusicalHallActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(TGMusicalHallActivity.class, opened).setup().get();
    }

    private static String songName(TGMusicalHallActivity hall) {
        return ((TextView) hall.findViewById(R.id.song_name)).getText().toString();
    }

    /** The lyric row drawn large (the one being sung). */
    private static String sungRow(TGMusicalHallActivity hall) {
        // A layout pass first, so the recycler has attached children and their text sizes are
        // settled before they are compared.
        ViewerFiles.layout(hall.findViewById(android.R.id.content));
        ViewGroup rows = hall.findViewById(R.id.recyclerview);
        TextView sung = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = rows.getChildAt(i).findViewById(R.id.name_text);
            // Only visible rows compete, and a row replaces the current pick only with strictly
            // larger text. For sizes 14, 20, 14 the middle row wins, and among equal sizes the
            // first one found is kept.
            if (row.getVisibility() == View.VISIBLE && (sung == null || row.getTextSize() > sung.getTextSize())) {
                sung = row;
            }
        }
        // Null when no row is visible, for example before the lyrics load.
        return sung == null ? null : sung.getText().toString();
    }

    @Test
    public void tappedSongPlaysAndItsLyricRowFollowsTheTime() throws Exception {
        ViewerFiles.songs("Songs", 60000, "a", "b", "c");
        // LRC timestamps at 0, 5 and 10 seconds, so the three lines should become the sung row in
        // that order as playback time passes.
        ViewerFiles.text(ViewerFiles.folder("Songs"), "b.lrc", "[00:00.00]first line\n[00:05.00]second line\n[00:10.00]last line\n");

        TGMusicalHallActivity hall = open("Songs", "b.mp3");
        // Waits for the title and the first lyric together, because both appear only after the
        // song has loaded.
        TestServer.waitFor(() -> "b".equals(songName(hall)) && "first line".equals(sungRow(hall)));
        assertTrue(TGMusicManager.share().player.isPlaying());
        // Each wait succeeds only once the playback position passes the next timestamp.
        TestServer.waitFor(() -> "second line".equals(sungRow(hall)));
        TestServer.waitFor(() -> "last line".equals(sungRow(hall)));
    }

    @Test
    public void singleTuneModeChosenInTheSongSheetReplaysTheSong() throws Exception {
        ViewerFiles.songs("Short", 1500, "a", "b", "c");
        TGMusicalHallActivity hall = open("Short", "a.mp3");
        TestServer.waitFor(() -> "a".equals(songName(hall)) && TGMusicManager.share().player.isPlaying());

        // Opens the song sheet. In it, the label showing the current mode is tapped to move to the
        // next mode: Sequential, then Random, then Single tune.
        hall.findViewById(R.id.song_sheet).performClick();
        ViewerFiles.clickText(hall.findViewById(R.id.song_sheet_fragment), hall.getString(R.string.Sequential));
        ViewerFiles.clickText(hall.findViewById(R.id.song_sheet_fragment), hall.getString(R.string.Random));
        ViewerFiles.layout(hall.findViewById(android.R.id.content));
        assertTrue(ViewerFiles.findText(hall.findViewById(R.id.song_sheet_fragment), hall.getString(R.string.Single_tune)) != null);
        // The chosen mode is persisted: a fresh TGFolderModel for "Short" reads single circulation
        // back.
        assertEquals(TGFolderModel.MusicalPlayModelSingleCirculation, new TGFolderModel("Short", 1, false).getMusicalPlayModel());

        // About 4000 ms of uptime, well beyond the 1500 given when the songs were built. Song "a"
        // still playing afterwards shows the song replayed instead of moving on to "b".
        long end = android.os.SystemClock.uptimeMillis() + 4000;
        TestServer.waitFor(() -> android.os.SystemClock.uptimeMillis() > end);
        assertEquals("a", songName(hall));
        assertTrue(TGMusicManager.share().player.isPlaying());
    }

    /** Visualizer's capture limits come from native code Robolectric lacks: a phone's values. */
    @Implements(Visualizer.class)
    public static class ShadowCaptureLimits extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Reported as {min, max} capture sizes.
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            // In milliHertz as the Visualizer API defines it, so this is 20 Hz.
            return 20000;
        }
    }

    @Test
    @Config(shadows = ShadowCaptureLimits.class)
    public void spectrumShowsForASongWhoseSpectrumSwitchIsOn() throws Exception {
        // The Visualizer is tied to these permissions, so they are granted up front and no
        // permission request interrupts the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        ViewerFiles.songs("Spectrum", 60000, "a", "b");
        // Song "b" gets its own profile with spectrum on, saved before the hall opens. Song "a" is
        // left without one.
        TGFolderModel spectrumOn = new TGFolderModel("Spectrum/.TGMP_b", 1, true);
        spectrumOn.setAudioIsShowSpectrum(true);
        spectrumOn.syncProfileToLocal();

        TGMusicalHallActivity hall = open("Spectrum", "a.mp3");
        TestServer.waitFor(() -> "a".equals(songName(hall)));
        // Song "a" has no spectrum switch, so the spectrum view stays invisible.
        assertEquals(View.INVISIBLE, hall.findViewById(R.id.audioView2).getVisibility());
        hall.findViewById(R.id.song_sheet).performClick();
        // Picking "b" from the sheet's song list switches the song, after which both spectrum
        // views must be visible.
        ViewerFiles.clickText(hall.findViewById(R.id.recyclerview_song_list), "b");
        TestServer.waitFor(() -> "b".equals(songName(hall)));
        assertEquals(View.VISIBLE, hall.findViewById(R.id.audioView2).getVisibility());
        assertEquals(View.VISIBLE, hall.findViewById(R.id.audioViewRight).getVisibility());
    }
}
