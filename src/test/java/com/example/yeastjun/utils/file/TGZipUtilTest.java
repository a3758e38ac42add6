/*
 * Zips a folder with TGFolderModel's password and unzips it again through TGZipUtil, and also
 * feeds the unzipper a file that is not a zip. decompressZip reports through a callback, so each
 * test keeps the result code in a one-element array that the lambda can write. The test then polls
 * with TestServer.waitFor until that code turns nonzero: 1 means success and -1 means failure.
 */
package com.example.yeastjun.utils.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.yeastjun.support.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Zips as packaging and export make them, and unzipping as opening a zip does it. */
@RunWith(RobolectricTestRunner.class)
public class TGZipUtilTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Creates any missing parent folders first, so a nested path such as Sub/b.txt can be written
     * in one call.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void aFolderZippedWithTheAppPasswordUnzipsNextToItself() throws Exception {
        File album = temp.newFolder("Album");
        write(new File(album, ".TGFolderProfile"), "{}");
        write(new File(album, "Sub/b.txt"), "b");
        TGZipUtil.compressZipByFolder(album, TGFolderModel.passwordForCompressOrDepress);
        File zip = new File(temp.getRoot(), "Album.zip");
        assertTrue(new net.lingala.zip4j.ZipFile(zip).isEncrypted());

        // Moving the folder away means the files read back afterwards, including the dot-named
        // profile, can only come from the archive.
        Files.move(album.toPath(), new File(temp.getRoot(), "Original").toPath());
        int[] code = {0};
        TGZipUtil.decompressZip(RuntimeEnvironment.getApplication(), zip, (c, result, msg, count) -> code[0] = c);
        TestServer.waitFor(() -> code[0] != 0);
        assertEquals(1, code[0]);
        assertEquals("b", new String(Files.readAllBytes(new File(album, "Sub/b.txt").toPath())));
        assertEquals("{}", new String(Files.readAllBytes(new File(album, ".TGFolderProfile").toPath())));
    }

    @Test
    public void aBrokenZipIsReportedAsAFailure() throws Exception {
        File zip = write(new File(temp.getRoot(), "broken.zip"), "not a zip");
        int[] code = {0};
        TGZipUtil.decompressZip(RuntimeEnvironment.getApplication(), zip, (c, result, msg, count) -> code[0] = c);
        TestServer.waitFor(() -> code[0] != 0);
        assertEquals(-1, code[0]);
    }
}
