package com.example.yeastjun.filesystem.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class TGMusicalHallActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    static TGMusicalHallActivity open(String folder, String song) {
        Intent opened = ViewerFiles.tapInFolder(folder, song);
        assertEquals(TGMusicalHallActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(TGMusicalHallActivity.class, opened).setup().get();
    }

    private static String songName(TGMusicalHallActivity hall) {
        return ((TextView) hall.findViewById(R.id.song_name)).getText().toString();
    }

    /** The lyric row drawn large (the one being sung). */
    private static String sungRow(TGMusicalHallActivity hall) {
        ViewerFiles.layout(hall.findViewById(android.R.id.content));
        ViewGroup rows = hall.findViewById(R.id.recyclerview);
        TextView sung = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = rows.getChildAt(i).findViewById(R.id.name_text);
            if (row.getVisibility() == View.VISIBLE && (sung == null || row.getTextSize() > sung.getTextSize())) {
                sung = row;
            }
        }
        return sung == null ? null : sung.getText().toString();
    }

    @Test
    public void tappedSongPlaysAndItsLyricRowFollowsTheTime() throws Exception {
        ViewerFiles.songs("Songs", 60000, "a", "b", "c");
        ViewerFiles.text(ViewerFiles.folder("Songs"), "b.lrc", "[00:00.00]first line\n[00:05.00]second line\n[00:10.00]last line\n");

        TGMusicalHallActivity hall = open("Songs", "b.mp3");
        TestServer.waitFor(() -> "b".equals(songName(hall)) && "first line".equals(sungRow(hall)));
        assertTrue(TGMusicManager.share().player.isPlaying());
        TestServer.waitFor(() -> "second line".equals(sungRow(hall)));
        TestServer.waitFor(() -> "last line".equals(sungRow(hall)));
    }

    @Test
    public void singleTuneModeChosenInTheSongSheetReplaysTheSong() throws Exception {
        ViewerFiles.songs("Short", 1500, "a", "b", "c");
        TGMusicalHallActivity hall = open("Short", "a.mp3");
        TestServer.waitFor(() -> "a".equals(songName(hall)) && TGMusicManager.share().player.isPlaying());

        hall.findViewById(R.id.song_sheet).performClick();
        ViewerFiles.clickText(hall.findViewById(R.id.song_sheet_fragment), hall.getString(R.string.Sequential));
        ViewerFiles.clickText(hall.findViewById(R.id.song_sheet_fragment), hall.getString(R.string.Random));
        ViewerFiles.layout(hall.findViewById(android.R.id.content));
        assertTrue(ViewerFiles.findText(hall.findViewById(R.id.song_sheet_fragment), hall.getString(R.string.Single_tune)) != null);
        assertEquals(TGFolderModel.MusicalPlayModelSingleCirculation, new TGFolderModel("Short", 1, false).getMusicalPlayModel());

        long end = android.os.SystemClock.uptimeMillis() + 4000;
        TestServer.waitFor(() -> android.os.SystemClock.uptimeMillis() > end);
        assertEquals("a", songName(hall));
        assertTrue(TGMusicManager.share().player.isPlaying());
    }
}
