/*
 * Tests the root repository list on the launcher: the seeded function cells start their screens,
 * and the new-folder cell creates a directory that then appears in the list. Cells added through
 * the transfer screen open their features, and files handed in by VIEW intents are copied into the
 * repository, both at launch and through onNewIntent. Screens are driven through the FileScreens
 * static helpers, while repository() gives the on-disk root that the assertions read. Disk effects
 * are checked at once, but list contents are awaited, because the list refreshes asynchronously.
 */
package com.example.yeastjun.filesystem;

import static com.example.yeastjun.support.FileScreens.launcher;
import static com.example.yeastjun.support.FileScreens.open;
import static com.example.yeastjun.support.FileScreens.started;
import static com.example.yeastjun.support.FileScreens.tap;
import static com.example.yeastjun.support.FileScreens.tapRow;
import static com.example.yeastjun.support.FileScreens.waitForItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.yeastjun.R;
import com.example.yeastjun.TGTabBarActivity;
import com.example.yeastjun.base.TGWebCommonActivity;
import com.example.yeastjun.filesystem.local.TGFileListOfFolderActivity;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.qrcode.TGScanActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The launcher's repository list: its function cells, a new folder, files from other apps. */
@RunWith(RobolectricTestRunner.class)
public class FileRepositoryRootTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    private static File repository() {
        return TGFileManager.share().fetchRepositoryFile();
    }

    @Test
    public void seededCellsOpenImportImportLinkAndTutorial() {
        // launcher receives the labels that the root list must show before the taps begin.
        TGTabBarActivity home = launcher("New folder", "Import files", "Import link", "Tutorial");
        tap(home, "Import files");
        started(home, TGFileTransferActivity.class);
        tap(home, "Import link");
        started(home, TGNewLinkActivity.class);
        // assertSame checks identity, so the Import link screen must be handed the repository
        // model instance itself through this static field.
        assertSame(TGFileManager.share().fetchRepository(), Constant.modelForFile);
        tap(home, "Tutorial");
        // Only the page suffix is checked, so the base domain of the tutorial URL can vary.
        assertTrue(started(home, TGWebCommonActivity.class).getStringExtra("url").endsWith("views/protocol/cardUse.html"));
    }

    @Test
    public void newFolderCellMakesTheFolderAndTheListShowsIt() {
        TGTabBarActivity home = launcher("New folder");
        tap(home, "New folder");
        TGNewFolderActivity screen = open(home, TGNewFolderActivity.class);
        ((EditText) screen.findViewById(R.id.pdc_input_edittext)).setText("Trips");
        // The right toolbar button confirms. The screen finishes and the directory exists straight
        // away, while the home list catches up later.
        screen.findViewById(R.id.toolbar_right).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(new File(repository(), "Trips").isDirectory());
        waitForItems(home, "Trips");
    }

    @Test
    public void cellsMadeByTheTransferScreenOpenFromTheRoot() {
        TGTabBarActivity home = launcher("Import files");
        tap(home, "Import files");
        TGFileTransferActivity transfer = open(home, TGFileTransferActivity.class);
        // Each row tapped on the transfer screen adds a cell to the root. After going back, the
        // root must list all three.
        tapRow(transfer, "Robot");
        tapRow(transfer, "Novel Writing Assistant");
        tapRow(transfer, "Scan it");
        transfer.findViewById(R.id.toolbar_back).performClick();
        waitForItems(home, "Robot", "Novel Writing Assistant", "Scan it");

        tap(home, "Robot");
        // The literal 0 boxes to an Integer, so the AIType extra must be stored as an Integer to
        // compare equal.
        assertEquals(0, started(home, TGRobotChatRoomActivity.class).getSerializableExtra("AIType"));

        // The folder screen opens over the root and scans.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // With camera and image permissions already granted, the folder screen opened by this cell
        // is expected to start the scanner itself.
        tap(home, "Scan it");
        TGFileListOfFolderActivity scanHost = open(home, TGFileListOfFolderActivity.class);
        started(scanHost, TGScanActivity.class);

        // The folder screen opens over the root and writes the novel's outline there.
        tap(home, "Novel Writing Assistant");
        TGFileListOfFolderActivity novelHost = open(home, TGFileListOfFolderActivity.class);
        // The folder screen opened for the novel cell is rooted at the repository path.
        assertEquals(repository().getAbsolutePath(), ((TGFolderModel) novelHost.getIntent().getSerializableExtra("model")).fetchUrlPath());
        // Once the progress bar is gone, the AI tips panel must be visible and must hold text
        // produced through the test server.
        TestServer.waitFor(() -> novelHost.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, novelHost.findViewById(R.id.ai_tips_bg_view).getVisibility());
        assertTrue(((TextView) novelHost.findViewById(R.id.ai_content_text)).getText().length() > 0);
    }

    @Test
    public void aFileFromAnotherAppIsSavedInTheRepository() throws Exception {
        // The content URI has no real provider behind it; the registered stream supplies its five
        // bytes.
        Uri content = Uri.parse("content://com.other.files/shared/notes.txt");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(content, new ByteArrayInputStream("hello".getBytes(StandardCharsets.UTF_8)));
        ActivityController<TGTabBarActivity> controller = Robolectric.buildActivity(TGTabBarActivity.class, new Intent(Intent.ACTION_VIEW, content)).setup();
        // The check runs right after setup with no waiting, so the copy must be finished by the
        // time creation and resume return.
        assertEquals("hello", new String(Files.readAllBytes(new File(repository(), "notes.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(ShadowToast.showedToast("Saved to Repository"));
        waitForItems(controller.get(), "notes.txt");

        // While the app runs, the next file arrives through onNewIntent.
        File outside = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        Files.write(outside.toPath(), new byte[]{1, 2, 3});
        // newIntent hands the intent to the already running activity. The length of 3 confirms
        // that all bytes were copied from the file URI.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(outside)));
        assertEquals(3, new File(repository(), "song.mp3").length());
        waitForItems(controller.get(), "song.mp3");
    }
}
