/*
 * Checks that the comic reader opens a chapter at its saved progress and, with auto play on,
 * scrolls through to the end and appends the next sibling chapter. Progress is stored with the
 * folder model's profile, so the test writes it before opening and reads it back from a fresh
 * model afterwards. Each wait condition forces a layout pass through layoutAnd, because the list
 * only updates its positions when it is laid out.
 */
package com.example.yeastjun.filesystem.viewer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Switch;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.support.ViewerFiles;
import com.example.yeastjun.utils.file.TGFolderModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TGFileComicReadActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void opensAtSavedProgressAndAutoScrollsIntoTheNextChapter() throws Exception {
        File ep1 = ViewerFiles.folder("Manga/ep1");
        File ep2 = ViewerFiles.folder("Manga/ep2");
        // Chapter ep1 gets five tall pages and ep2 gets two, so the list holds 5 rows at first and
        // 7 once the next chapter is added.
        for (int i = 1; i <= 5; i++) {
            ViewerFiles.png(ep1, "p" + i + ".png", 100, 400);
        }
        ViewerFiles.png(ep2, "p1.png", 100, 400);
        ViewerFiles.png(ep2, "p2.png", 100, 400);
        TGFolderModel chapter1 = new TGFolderModel("Manga/ep1", 1, false);
        // Saved progress of 0.5 is persisted with the chapter's profile before the reader opens.
        chapter1.setWatchProgressOfComic(0.5f);
        chapter1.syncProfileToLocal();

        // The user opens "Manga" and taps the chapter "ep1".
        Intent opened = ViewerFiles.tapInFolder("Manga", "ep1");
        assertEquals(TGFileComicReadActivity.class.getName(), opened.getComponent().getClassName());

        TGFileComicReadActivity reader = Robolectric.buildActivity(TGFileComicReadActivity.class, opened).setup().get();
        RecyclerView pages = reader.findViewById(R.id.recyclerview);
        LinearLayoutManager manager = (LinearLayoutManager) pages.getLayoutManager();
        // The test expects 0.5 over five pages to open at position 2, only after all five rows are
        // present.
        TestServer.waitFor(() -> ViewerFiles.rows(pages) == 5 && layoutAnd(reader) && manager.findFirstVisibleItemPosition() == 2);

        // Auto play from the settings panel scrolls on; at the end the next chapter is appended.
        reader.findViewById(R.id.setting_img).performClick();
        // The settings panel has to be laid out before its autoplay switch can be clicked.
        ViewerFiles.layout(root(reader));
        ((Switch) reader.findViewById(R.id.switch_autoplay)).performClick();
        // Done when ep2's two pages are appended and the progress read back from disk has moved
        // past 0.5.
        TestServer.waitFor(() -> layoutAnd(reader) && ViewerFiles.rows(pages) == 7
                && new TGFolderModel("Manga/ep1", 1, false).getWatchProgressOfComic() > 0.5f);
    }

    private static android.view.View root(android.app.Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Always returns true, so it can sit inside a && condition and force a layout on every check
     * without changing the result.
     */
    private static boolean layoutAnd(android.app.Activity activity) {
        ViewerFiles.layout(root(activity));
        return true;
    }
}
