/*
 * Tests the song sheet actions in the music hall. Each test makes a folder of songs, waits until a
 * song plays and its hidden .TGMP_<song> folder exists, then opens the sheet. choose walks the
 * file chooser chain, where each tapped folder opens another chooser. The actions checked are
 * binding a text file as a lyric, importing a song together with its lyric, and cropping a chosen
 * picture into the song's cover.
 */
package com.example.yeastjun.filesystem.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import com.example.yeastjun.R;
import com.example.yeastjun.filesystem.local.TGFileSelectActivity;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.support.ViewerFiles;
import com.example.yeastjun.utils.musical.TGMusicManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TGFileSongSheetFragmentTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * Waits for both the playing state and the song's .TGMP_ folder, because the sheet's actions
     * write into that folder.
     */
    private static TGMusicalHallActivity playing(String folder, String song) {
        TGMusicalHallActivity hall = TGMusicalHallActivityTest.open(folder, song + ".mp3");
        TestServer.waitFor(() -> TGMusicManager.share().player.isPlaying()
                && new File(ViewerFiles.folder(folder), ".TGMP_" + song).isDirectory());
        hall.findViewById(R.id.song_sheet).performClick();
        return hall;
    }

    /** In the chooser the app started from screen, taps the row showing rowText (opening folders on the way). */
    private static void choose(Activity from, String... rows) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(TGFileSelectActivity.class.getName(), chooser.getComponent().getClassName());
        Activity select = Robolectric.buildActivity(TGFileSelectActivity.class, chooser).setup().get();
        View root = select.findViewById(android.R.id.content);
        // Rows appear only after layout, so each check lays out again before it looks for the
        // text.
        TestServer.waitFor(() -> {
            ViewerFiles.layout(root);
            return ViewerFiles.findText(root, rows[0]) != null;
        });
        ViewerFiles.clickText(root, rows[0]);
        // The last name ends the recursion once no names remain.
        if (rows.length > 1) {
            choose(select, java.util.Arrays.copyOfRange(rows, 1, rows.length));
        }
    }

    @Test
    public void boundTextBecomesTheSongsLyricAndShows() throws Exception {
        ViewerFiles.songs("Bind", 60000, "a", "b");
        ViewerFiles.text(ViewerFiles.folder("LyricSource"), "words.txt", "[00:00.00]bound line\n");
        TGMusicalHallActivity hall = playing("Bind", "a");

        ViewerFiles.clickText(hall.findViewById(R.id.song_sheet_fragment), hall.getString(R.string.Bind_lrc));
        choose(hall, "LyricSource", "words.txt");

        File lrc = new File(ViewerFiles.folder("Bind"), ".TGMP_a/a.lrc");
        // The bound text is copied byte for byte to a.lrc inside the song's .TGMP_a folder.
        assertEquals("[00:00.00]bound line\n", new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8));
        // The source file is moved, not copied, so it no longer exists in LyricSource.
        assertFalse(new File(ViewerFiles.folder("LyricSource"), "words.txt").exists());
        ViewerFiles.layout(hall.findViewById(android.R.id.content));
        // The lyric list must show the bound line once the hall is laid out.
        assertTrue(ViewerFiles.findText(hall.findViewById(R.id.recyclerview), "bound line") != null);
    }

    @Test
    public void importedSongMovesIntoTheSheetWithItsLyric() throws Exception {
        ViewerFiles.songs("Sheet", 60000, "a");
        ViewerFiles.songs("Elsewhere", 60000, "new");
        // The song to import comes with a lyric file and its own .TGMP_new folder beside it.
        ViewerFiles.text(ViewerFiles.folder("Elsewhere"), "new.lrc", "[00:00.00]x\n");
        ViewerFiles.folder("Elsewhere/.TGMP_new");
        TGMusicalHallActivity hall = playing("Sheet", "a");

        ViewerFiles.clickText(hall.findViewById(R.id.song_sheet_fragment), hall.getString(R.string.Import_new_song));
        choose(hall, "Elsewhere", "new.mp3");

        File sheet = ViewerFiles.folder("Sheet");
        // The move runs in the background, so the test waits for the mp3 to appear in the sheet
        // folder.
        TestServer.waitFor(() -> new File(sheet, "new.mp3").exists());
        // The lyric travels with the song into the sheet's .TGMP_new folder, and the mp3 is gone
        // from its source.
        assertTrue(new File(sheet, ".TGMP_new/new.lrc").exists());
        assertFalse(new File(ViewerFiles.folder("Elsewhere"), "new.mp3").exists());
        ViewerFiles.layout(hall.findViewById(android.R.id.content));
        assertTrue(ViewerFiles.findText(hall.findViewById(R.id.recyclerview_song_list), "new") != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chosenPictureIsCroppedToNineBySixteenAsTheSongsCover() throws Exception {
        ViewerFiles.songs("Covered", 60000, "a");
        ViewerFiles.png(ViewerFiles.folder("Pictures"), "wide.png", 1600, 1600);
        TGMusicalHallActivity hall = playing("Covered", "a");

        ViewerFiles.clickText(hall.findViewById(R.id.song_sheet_fragment), hall.getString(R.string.Create_video));
        // The cover action opens a dialog, and its text2 option goes on to pick a picture.
        ShadowDialog.getLatestDialog().findViewById(R.id.text2).performClick();
        choose(hall, "Pictures", "wide.png");

        File cover = new File(ViewerFiles.folder("Covered"), ".TGMP_a/TGCoverOfMusical.jpeg");
        TestServer.waitFor(cover::exists);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image size, without decoding pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cover.getAbsolutePath(), size);
        // A 1600×1600 picture cropped to 9:16 keeps the height of 1600 and narrows the width to
        // 1600 × 9 / 16 = 900.
        assertEquals(900, size.outWidth);
        assertEquals(1600, size.outHeight);
    }
}
