package com.example.yeastjun.utils.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.yeastjun.support.ViewerFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TGFolderModelTest {

    @Test
    public void comicChaptersFollowTheNumbersInTheirNamesAndSkipOtherFolders() throws Exception {
        for (String chapter : new String[]{"ep10", "ep2", "ep1"}) {
            File folder = ViewerFiles.folder("Saga/" + chapter);
            ViewerFiles.png(folder, "p1.png", 10, 20);
            ViewerFiles.png(folder, "p2.png", 10, 20);
        }
        ViewerFiles.text(ViewerFiles.folder("Saga/ep5 notes"), "a.txt", "notes");
        // The reader's parent folder is listed first, as its list screen does.
        CountDownLatch listed = new CountDownLatch(1);
        new TGFolderModel("Saga", 1, false).requestAsyncLoadFiles((status, model) -> {
            if (status == TGFolderModel.OnLoadBlockStatusFinished) {
                listed.countDown();
            }
        });
        assertEquals(true, listed.await(10, TimeUnit.SECONDS));

        assertEquals("ep2", chapter("ep1").fetchComicUpperLevelForwarkFolder().fetchName());
        assertEquals("ep10", chapter("ep2").fetchComicUpperLevelForwarkFolder().fetchName());
        assertNull(chapter("ep10").fetchComicUpperLevelForwarkFolder());
        assertEquals("ep2", chapter("ep10").fetchComicUpperLevelBackwarkFolder().fetchName());
        assertNull(chapter("ep1").fetchComicUpperLevelBackwarkFolder());
    }

    private static TGFolderModel chapter(String name) {
        return new TGFolderModel("Saga/" + name, 1, false);
    }
}
