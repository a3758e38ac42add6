/*
 * Robolectric test that an album folder opens from the launcher. It writes four PNGs to Photos,
 * saves the album watch model, and builds the tab bar activity. It waits for "Photos" to show,
 * taps it, and checks the started intent targets TGAlbumActivity. Once that activity's grid holds
 * four items, the test checks the preview intents it started: one with index 0 right after
 * loading, and one with index 2 after tapping 3.png.
 */
package com.example.yeastjun.filesystem.viewer.album;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.TGTabBarActivity;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.support.ViewerFiles;
import com.example.yeastjun.utils.file.TGFolderModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cc.shinichi.library.view.ImagePreviewActivity;

@RunWith(RobolectricTestRunner.class)
public class TGAlbumActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void albumFolderOnTheLauncherShowsItsGridAndTheTappedPictureInThePreview() throws Exception {
        File photos = ViewerFiles.folder("Photos");
        for (String name : new String[]{"1.png", "2.png", "3.png", "4.png"}) {
            ViewerFiles.png(photos, name, 40, 30);
        }
        TGFolderModel folder = new TGFolderModel("Photos", 1, false);
        folder.setWatchModel(TGFolderModel.WatchModelAlbum);
        folder.syncProfileToLocal();

        // The launcher is built without an intent and lists the home folders on its own.
        TGTabBarActivity launcher = Robolectric.buildActivity(TGTabBarActivity.class).setup().get();
        View home = launcher.findViewById(android.R.id.content);
        // Layout on each poll, because the folder list fills in asynchronously and new rows are
        // not laid out on their own.
        TestServer.waitFor(() -> {
            ViewerFiles.layout(home);
            return ViewerFiles.findText(home, "Photos") != null;
        });
        ViewerFiles.clickText(home, "Photos");
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TGAlbumActivity.class.getName(), opened.getComponent().getClassName());

        TGAlbumActivity album = Robolectric.buildActivity(TGAlbumActivity.class, opened).setup().get();
        RecyclerView grid = album.findViewById(R.id.recyclerview_recommod);
        TestServer.waitFor(() -> ViewerFiles.rows(grid) == 4);
        // Taken without any tap: once the grid has loaded, the album has already started a preview
        // at index 0.
        Intent preview = shadowOf(album).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(0, preview.getIntExtra(ImagePreviewActivity.EXTRA_INDEX, -1));

        ViewerFiles.layout(album.findViewById(android.R.id.content));
        // 3.png is the third of four pictures, so its zero-based preview index is 2.
        ViewerFiles.clickText(album.findViewById(android.R.id.content), "3.png");
        preview = shadowOf(album).getNextStartedActivity();
        assertEquals(2, preview.getIntExtra(ImagePreviewActivity.EXTRA_INDEX, -1));
    }
}
