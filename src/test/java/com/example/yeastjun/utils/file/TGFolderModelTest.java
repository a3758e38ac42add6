/*
 * Exercises TGFolderModel on folders made by ViewerFiles. One test lists a comic parent folder and
 * then walks from chapter to chapter with the forward and backward lookups. The other lists a
 * camera folder and checks the file order, the image count and the release check. Each listing is
 * asynchronous, so the test blocks on a latch that the load callback releases at
 * OnLoadBlockStatusFinished, and it fails after ten seconds.
 */
package com.example.yeastjun.utils.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.yeastjun.base.TGResultCommonModel;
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
        // The chapters are created out of order, and as text "ep10" sorts before "ep2". The
        // lookups below expect ep1, ep2, ep10, which is the order of the numbers.
        for (String chapter : new String[]{"ep10", "ep2", "ep1"}) {
            File folder = ViewerFiles.folder("Saga/" + chapter);
            ViewerFiles.png(folder, "p1.png", 10, 20);
            ViewerFiles.png(folder, "p2.png", 10, 20);
        }
        // "ep5 notes" holds only a text file. If it counted as a chapter it would sit between ep2
        // and ep10, so going backward from ep10 and getting ep2 shows that it is skipped.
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

    @Test
    public void cameraPicturesLoadInNumberOrderBesideFilesWithoutOrOfOtherTypes() throws Exception {
        File folder = ViewerFiles.folder("Camera");
        // The name ending in 457 is written first. getFiles putting the one ending in 456 at index
        // 0 therefore shows ordering by the digits, not by creation.
        ViewerFiles.png(folder, "IMG_20240101123457.png", 10, 20);
        ViewerFiles.png(folder, "IMG_20240101123456.png", 10, 20);
        ViewerFiles.text(folder, "README", "read me");
        ViewerFiles.text(folder, "notes.html", "<p>notes</p>");
        TGFolderModel camera = new TGFolderModel("Camera", 1, false);
        CountDownLatch listed = new CountDownLatch(1);
        camera.requestAsyncLoadFiles((status, model) -> {
            if (status == TGFolderModel.OnLoadBlockStatusFinished) {
                listed.countDown();
            }
        });
        assertEquals(true, listed.await(10, TimeUnit.SECONDS));
        assertEquals("IMG_20240101123456.png", camera.getFiles().get(0).getFileNameAndSuffix());
        assertEquals("IMG_20240101123457.png", camera.getFiles().get(1).getFileNameAndSuffix());

        assertEquals(2, camera.jugementFolderContentType().imagCount);
        assertEquals(TGResultCommonModel.CodeSuccess, camera.checkIsCanRelease().code);
    }

    private static TGFolderModel chapter(String name) {
        return new TGFolderModel("Saga/" + name, 1, false);
    }
}
