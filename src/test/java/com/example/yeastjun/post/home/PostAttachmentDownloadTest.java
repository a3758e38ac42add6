/*
 * Checks that a zipped folder attached to a post downloads back into the repository as an unzipped
 * folder. The test zips a folder holding one text file and uploads the zip as a downloadable
 * attachment. It publishes a post that points at the upload and then deletes both local copies. It
 * then opens the post's detail screen, taps the download label, waits for the label to change and
 * reads the file back from the repository. TestServer is started once for the class, and the
 * current user is the one set by Social.registerAndUse.
 */
package com.example.yeastjun.post.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.support.Social;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.support.ViewerFiles;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.sql.TGResource;
import com.example.yeastjun.utils.upload.TGUploadItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PostAttachmentDownloadTest {

    @BeforeClass
    public static void server() {
        // One server instance is started before any test runs and is shared by every test in the
        // class.
        TestServer.start();
    }

    @Test
    public void downloadedZipAttachmentLandsUnzippedInTheRepository() throws Exception {
        Social.registerAndUse("secret123");
        // a phone with 1 GB free (Robolectric reports 0 bytes, below the app's 0.2 GB limit)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        ViewerFiles.text(ViewerFiles.folder("Trip"), "notes.txt", "day one");
        TGFolderModel trip = new TGFolderModel("Trip", 1, false);
        // fetchCompressZip builds an archive from the folder, and fetchFile gives the archive on
        // disk whose path is uploaded below.
        File zip = trip.fetchCompressZip().fetchFile();
        TGUploadItem item = new TGUploadItem();
        item.setFileType(TGResource.FileTypeZip);
        // This subtype marks the upload as a post attachment that readers can download, and the
        // unique id links it to the source folder.
        item.setSubType(TGResource.SubTypeCanDownlaodAttachementForPost);
        item.setUniqueId(trip.getUniqueId());
        item.setUrlPath(zip.getPath());
        item.startUpload();
        // The test waits for upload success because getUrl, which is passed to publish, is only
        // used after the upload has finished.
        TestServer.waitFor(() -> item.getCurrentStatus() == TGUploadItem.ItemUploadUploadSuccess);
        TGPostModel post = Social.publish("Trip pack", "#trip", new Object[]{item.getUrl(), 40, 40});
        // Sorting the paths in reverse order deletes children before their parent, so each
        // directory is already empty when its turn comes.
        try (java.util.stream.Stream<java.nio.file.Path> all = Files.walk(trip.fetchFile().toPath())) {
            all.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        // The folder and zip are removed so that whatever the final assertions find must have come
        // from the download.
        zip.delete();

        TGPostDetailActivity detail = Robolectric.buildActivity(TGPostDetailActivity.class, new Intent().putExtra("TGPostModel", post)).setup().get();
        TextView download = detail.findViewById(R.id.download_text);
        // The detail screen fills its sheet asynchronously, so the label is checked only once the
        // adapter has rows.
        TestServer.waitFor(() -> ((RecyclerView) detail.findViewById(R.id.sheet_recyclerview)).getAdapter().getItemCount() > 0);
        assertEquals(detail.getString(R.string.Download), download.getText().toString());
        download.performClick();

        // The label switching from Download to Watch is what marks the download as finished.
        TestServer.waitFor(() -> detail.getString(R.string.Watch).contentEquals(download.getText()));
        // The expected folder is the upload key with ".zip" removed, so a key of "a1.zip" gives a
        // folder named "a1" in the repository.
        File landed = new File(TGFileManager.share().fetchRepositoryFile(), item.getUrl().replace(".zip", ""));
        assertEquals("day one", new String(Files.readAllBytes(new File(landed, "notes.txt").toPath())));
        // After extraction the archive itself must not be left in the repository under its key.
        assertFalse(new File(TGFileManager.share().fetchRepositoryFile(), item.getUrl()).exists());
    }
}
