/*
 * Tests the jobs reachable from an item's settings screen and from the folder screen's menu, with
 * files seeded straight into the repository on disk. settingsOf long-presses a row and builds the
 * settings screen it starts. Each row's job is then checked either by the intent it records, or by
 * running the next screen and reading the disk and the list afterwards. Background jobs and list
 * reloads are awaited with waitForItems, waitForNoItem and TestServer.waitFor. Editor tests first
 * check children with editorWith, then trigger a tool by its label with tapTool.
 */
package com.example.yeastjun.filesystem;

import static com.example.yeastjun.support.FileScreens.launcher;
import static com.example.yeastjun.support.FileScreens.longPress;
import static com.example.yeastjun.support.FileScreens.open;
import static com.example.yeastjun.support.FileScreens.row;
import static com.example.yeastjun.support.FileScreens.started;
import static com.example.yeastjun.support.FileScreens.tap;
import static com.example.yeastjun.support.FileScreens.tapRow;
import static com.example.yeastjun.support.FileScreens.texts;
import static com.example.yeastjun.support.FileScreens.waitForItems;
import static com.example.yeastjun.support.FileScreens.waitForNoItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.TGTabBarActivity;
import com.example.yeastjun.filesystem.local.TGFileListOfFolderActivity;
import com.example.yeastjun.filesystem.local.TGFileMoveActivity;
import com.example.yeastjun.filesystem.local.TGFileRenameActivity;
import com.example.yeastjun.filesystem.local.TGFileSortingActivty;
import com.example.yeastjun.filesystem.viewer.card.TGCardEditorActivity;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.file.TGCardManager;
import com.example.yeastjun.utils.file.TGFileCard;
import com.example.yeastjun.utils.file.TGFileFunction;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFileUrl;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.musical.TGMusicManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The jobs of an item's settings screen (long-press in a list) and of the folder screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class FileSettingJobsTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    private static File repository() {
        return TGFileManager.share().fetchRepositoryFile();
    }

    /**
     * The path is relative to the repository and may name subfolders, which are created. An
     * existing file is overwritten, the text is encoded with the platform default charset, and the
     * file is returned so callers can set its timestamp.
     */
    private static File write(String relativePath, String text) throws Exception {
        File file = new File(repository(), relativePath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /**
     * The settings screen is built from the intent that the long-press on the labelled row starts.
     */
    private static TGFileSettingActivty settingsOf(Activity list, String label) {
        longPress(list, label);
        return open(list, TGFileSettingActivty.class);
    }

    @Test
    public void settingsRowsOpenTheScreensThatEditTheItem() throws Exception {
        new File(repository(), "Docs").mkdirs();
        // Four kinds of item are seeded, a folder, a link, a card and a novel function, and the
        // settings screen offers each a different set of rows. The link's label is taken from
        // fetchNameAndSuffix.
        TGFileUrl link = TGFileUrl.createBy("", 1, true, "https://example.com/page");
        TGFileCard card = TGCardManager.share().createCardFile(TGFileManager.share().fetchRepository(), "Note");
        TGFileFunction.createBy("", 1, true, "Novel", TGFileFunction.TGFunctionTypeWriteNovel);
        TGTabBarActivity home = launcher("Docs", link.fetchNameAndSuffix(), "Note", "Novel");

        // started takes the next recorded intent, so each row is checked right after its own tap.
        TGFileSettingActivty folder = settingsOf(home, "Docs");
        tapRow(folder, "Sort by");
        started(folder, TGFileSortingActivty.class);
        tapRow(folder, "Edit file");
        started(folder, TGFileEditorActivity.class);
        tapRow(folder, "Rename");
        started(folder, TGFileRenameActivity.class);
        tapRow(folder, "Move");
        // The move screen starts at the root: its folder model's path equals the repository's
        // absolute path.
        assertEquals(repository().getAbsolutePath(), ((TGFolderModel) started(folder, TGFileMoveActivity.class).getSerializableExtra("model")).fetchUrlPath());

        tapRow(settingsOf(home, link.fetchNameAndSuffix()), "Editor link");
        started(home, TGEditorLinkActivity.class);

        TGFileSettingActivty cardSettings = settingsOf(home, "Note");
        tapRow(cardSettings, "Edit file");
        started(cardSettings, TGCardEditorActivity.class);
        // The summary row's label is the Summarize string, the card's summary, a space and a
        // newline, the Words string, and the raw text length. tapRow needs this exact text to find
        // the row.
        String summary = cardSettings.getString(R.string.Summarize) + card.fetchCardProfileFile().getSummarize() + " \n" + cardSettings.getString(R.string.Words) + card.fetchCardRawStr().length();
        tapRow(cardSettings, summary);
        started(cardSettings, TGFileSummarizOfCardActivity.class);

        TGFileSettingActivty novel = settingsOf(home, "Novel");
        tapRow(novel, "Personalized Inspiration");
        started(novel, TGFilePersonalizedSettingActivity.class);
    }

    @Test
    public void renameChangesTheNameOnDiskAndInTheList() {
        new File(repository(), "Docs").mkdirs();
        TGTabBarActivity home = launcher("Docs");
        TGFileSettingActivty settings = settingsOf(home, "Docs");
        tapRow(settings, "Rename");
        TGFileRenameActivity rename = open(settings, TGFileRenameActivity.class);
        ((EditText) rename.findViewById(R.id.pdc_input_edittext)).setText("Papers");
        // The rename is done when the screen finishes, so the disk checks need no wait, while the
        // list is awaited.
        rename.findViewById(R.id.toolbar_right).performClick();
        assertTrue(rename.isFinishing());
        assertTrue(new File(repository(), "Papers").isDirectory());
        assertFalse(new File(repository(), "Docs").exists());
        waitForItems(home, "Papers");
        waitForNoItem(home, "Docs");
    }

    @Test
    public void moveTakesAFileIntoTheChosenFolder() throws Exception {
        new File(repository(), "Docs").mkdirs();
        write("memo.txt", "memo");
        TGTabBarActivity home = launcher("Docs", "memo.txt");
        TGFileSettingActivty settings = settingsOf(home, "memo.txt");
        // a user moves it once the list behind has settled
        waitForItems(home, "memo.txt");
        tapRow(settings, "Move");
        Intent moveAtRoot = started(settings, TGFileMoveActivity.class);
        // Intents started for a result queue up in order. The loop skips earlier ones until it
        // reaches the move screen's intent, whose request code is needed when the result is
        // delivered below.
        ShadowActivity.IntentForResult moveRequest = shadowOf(settings).getNextStartedActivityForResult();
        while (!moveRequest.intent.getComponent().getClassName().equals(TGFileMoveActivity.class.getName())) {
            moveRequest = shadowOf(settings).getNextStartedActivityForResult();
        }
        // Tapping Docs on the root move screen opens a nested move screen. Its move_here button
        // moves the file into Docs synchronously.
        TGFileMoveActivity atRoot = Robolectric.buildActivity(TGFileMoveActivity.class, moveAtRoot).setup().get();
        waitForItems(atRoot, "Docs");
        tap(atRoot, "Docs");
        TGFileMoveActivity inDocs = open(atRoot, TGFileMoveActivity.class);
        inDocs.findViewById(R.id.move_here_text).performClick();
        assertTrue(inDocs.isFinishing());
        assertEquals("memo", new String(Files.readAllBytes(new File(repository(), "Docs/memo.txt").toPath())));
        assertFalse(new File(repository(), "memo.txt").exists());
        // (the root list behind is not checked here: a refresh already running when the move lands takes
        // no second one, so it can show the old entry until the next refresh; see the closing note)
        // The moved item is no longer where its settings were opened: they close.
        shadowOf(settings).callOnActivityResult(moveRequest.requestCode, Activity.RESULT_CANCELED, null);
        // The settings screen finishes even though the result is RESULT_CANCELED with null data.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void searchFindsChildrenWhoseNameHoldsTheKeyInAnyCase() throws Exception {
        // The lowercase key report must find Report-2024.txt and leave out notes.txt.
        write("Docs/Report-2024.txt", "r");
        write("Docs/notes.txt", "n");
        TGTabBarActivity home = launcher("Docs");
        tap(home, "Docs");
        TGFileListOfFolderActivity folder = open(home, TGFileListOfFolderActivity.class);
        waitForItems(folder, "notes.txt"); // the folder's own load is done: the search loads the same model
        folder.findViewById(R.id.toolbar_right).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The search entry is chosen by calling the popup's click listener directly with its menu
        // item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.searchFile));
        TGFileSearchActivity search = open(folder, TGFileSearchActivity.class);
        ((EditText) search.findViewById(R.id.ps_input_edittext)).setText("report");
        search.findViewById(R.id.ps_search_textview1).performClick();
        waitForItems(search, "Report-2024.txt");
        assertFalse(texts(search.findViewById(R.id.recyclerview_recommod)).contains("notes.txt"));
    }

    @Test
    public void sortOrdersByTimeThenByNameAndKeepsTheChoice() throws Exception {
        long now = System.currentTimeMillis();
        // a.txt is 3,000,000 ms old (50 minutes), c.txt is 2,000,000 ms and b.txt is 1,000,000 ms.
        // Newest first this gives b, c, a, and by name it gives a, b, c.
        write("Docs/a.txt", "a").setLastModified(now - 3000_000);
        write("Docs/b.txt", "b").setLastModified(now - 1000_000);
        write("Docs/c.txt", "c").setLastModified(now - 2000_000);
        TGTabBarActivity home = launcher("Docs");
        TGFileSettingActivty settings = settingsOf(home, "Docs");
        tapRow(settings, "Sort by");
        TGFileSortingActivty sorting = open(settings, TGFileSortingActivty.class);
        // All three rows must be loaded before the title is cycled.
        TestServer.waitFor(() -> names(sorting).size() == 3);

        // The title cycles name -> custom -> creation time (newest first) -> name.
        sorting.findViewById(R.id.tittle_bg).performClick();
        sorting.findViewById(R.id.tittle_bg).performClick();
        assertEquals(sorting.getString(R.string.Creation_time), texts(sorting.findViewById(R.id.toolbar_title_textview)).get(0));
        assertEquals(List.of("b.txt", "c.txt", "a.txt"), names(sorting));
        // The third tap returns to sorting by name.
        sorting.findViewById(R.id.tittle_bg).performClick();
        assertEquals(List.of("a.txt", "b.txt", "c.txt"), names(sorting));
        // A newly built model for /Docs, relative to the repository, reads back name sorting,
        // which shows that the last choice was stored.
        assertEquals(TGFolderModel.SortTypeFileName, new TGFolderModel(File.separator + "Docs", 1, false).getSortType());
    }

    /**
     * Keeps only the texts ending in .txt, in display order, and drops any other text in the rows.
     */
    private static List<String> names(Activity screen) {
        List<String> names = new ArrayList<>();
        for (String text : texts(screen.findViewById(R.id.recyclerview))) {
            if (text.endsWith(".txt")) {
                names.add(text);
            }
        }
        return names;
    }

    @Test
    public void deleteAsksThenRemovesTheFolderAndClosesTheScreens() throws Exception {
        write("Old/a.txt", "a");
        TGTabBarActivity home = launcher("Old");
        TGFileSettingActivty settings = settingsOf(home, "Old");
        tapRow(settings, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> !new File(repository(), "Old").exists());
        assertTrue(settings.isFinishing());
        // backStatus defaults to 0 when the result lacks it, so a missing extra fails the
        // comparison.
        assertEquals(Constant.needBackToRootResult, shadowOf(settings).getResultIntent().getIntExtra("backStatus", 0));
        waitForNoItem(home, "Old");
    }

    /** The editor of a folder (settings row "Edit file"), with the named children checked. */
    private static TGFileEditorActivity editorWith(TGTabBarActivity home, String folder, String... checked) {
        TGFileSettingActivty settings = settingsOf(home, folder);
        tapRow(settings, "Edit file");
        TGFileEditorActivity editor = open(settings, TGFileEditorActivity.class);
        // Every named child must be listed before its choose_img toggle is clicked.
        waitForItems(editor, checked);
        for (String name : checked) {
            row(editor, name).findViewById(R.id.choose_img).performClick();
        }
        return editor;
    }

    private static void tapTool(TGFileEditorActivity editor, String name) {
        RecyclerView tools = editor.findViewById(R.id.recyclerview_tools);
        // The result is discarded: the call only lays out the tools list so that its child rows
        // exist. The first row holding the name is clicked, and if none matches an AssertionError
        // is thrown.
        texts(tools);
        for (int i = 0; i < tools.getChildCount(); i++) {
            if (texts(tools.getChildAt(i)).contains(name)) {
                tools.getChildAt(i).findViewById(R.id.item_layout).performClick();
                return;
            }
        }
        throw new AssertionError("no tool " + name);
    }

    @Test
    public void closedFolderAndEditorScreensStopListening() {
        new File(repository(), "Shelf/Inner").mkdirs();
        TGTabBarActivity home = launcher("Shelf");
        // The music manager's listener map is shared by the screens, so this count is the
        // baseline. An open folder screen raises it, and destroying that screen must bring it
        // back.
        int listeners = TGMusicManager.share().playStatusListenerMap.size();
        tap(home, "Shelf");
        // The screen is built by hand through a controller so that its lifecycle can be stepped
        // down to destroy.
        ActivityController<TGFileListOfFolderActivity> folder = Robolectric.buildActivity(TGFileListOfFolderActivity.class, started(home, TGFileListOfFolderActivity.class)).setup();
        waitForItems(folder.get(), "Inner");
        assertTrue(TGMusicManager.share().playStatusListenerMap.size() > listeners);
        folder.pause().stop().destroy();
        assertEquals(listeners, TGMusicManager.share().playStatusListenerMap.size());

        TGFileSettingActivty settings = settingsOf(home, "Shelf");
        tapRow(settings, "Edit file");
        ActivityController<TGFileEditorActivity> editor = Robolectric.buildActivity(TGFileEditorActivity.class, started(settings, TGFileEditorActivity.class)).setup();
        // The receiver is captured before destroy and then compared by identity against every
        // receiver still registered.
        BroadcastReceiver receiver = editor.get().mReceiver;
        editor.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver == receiver));
    }

    @Test
    public void compressThenDecompressGivesBackFilesAndFolders() throws Exception {
        write("Trip/a.txt", "a");
        write("Trip/Sub/b.txt", "b");
        TGTabBarActivity home = launcher("Trip");
        TGFileEditorActivity editor = editorWith(home, "Trip", "a.txt", "Sub");
        tapTool(editor, "Compress");
        File trip = new File(repository(), "Trip");
        // Compression runs in the background and the zip's name is not fixed, so the test polls
        // for exactly one zip and reads its name from disk.
        TestServer.waitFor(() -> trip.list((dir, name) -> name.endsWith(".zip")).length == 1);
        String zipName = trip.list((dir, name) -> name.endsWith(".zip"))[0];

        tap(home, "Trip");
        TGFileListOfFolderActivity folder = open(home, TGFileListOfFolderActivity.class);
        waitForItems(folder, zipName);
        tap(folder, zipName);
        // The last four characters, .zip, are dropped; for example x.zip gives x. Opening the zip
        // from the list unpacks it into that folder and keeps Sub/b.txt.
        String unzipped = zipName.substring(0, zipName.length() - 4);
        waitForItems(folder, unzipped);
        assertEquals("a", new String(Files.readAllBytes(new File(trip, unzipped + "/a.txt").toPath())));
        assertEquals("b", new String(Files.readAllBytes(new File(trip, unzipped + "/Sub/b.txt").toPath())));
    }

    @Test
    public void exportSharesAZipOfTheCheckedItemsAndRemovesItAfterwards() throws Exception {
        write("Trip/a.txt", "a");
        write("Trip/Sub/b.txt", "b");
        TGTabBarActivity home = launcher("Trip");
        TGFileEditorActivity editor = editorWith(home, "Trip", "a.txt", "Sub");
        tapTool(editor, "Export");
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Each poll removes an entry from the for-result queue, so the one-element array holds the
        // entry taken when request code 1123 appears. A lambda can only write to an effectively
        // final variable through such a holder.
        TestServer.waitFor(() -> (started[0] = shadowOf(editor).getNextStartedActivityForResult()) != null && started[0].requestCode == 1123);
        ShadowActivity.IntentForResult share = started[0];
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
        Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        File trip = new File(repository(), "Trip");
        File[] zips = trip.listFiles((dir, name) -> name.endsWith(".zip"));
        assertEquals(1, zips.length);
        // The shared content URI must end with the zip's name, and the archive must keep the Sub
        // folder's path.
        assertTrue(stream.toString().endsWith(zips[0].getName()));
        assertTrue(new net.lingala.zip4j.ZipFile(zips[0]).getFileHeader("Sub/b.txt") != null);

        // Delivering the chooser's result to the editor removes the temporary zip.
        shadowOf(editor).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertFalse(zips[0].exists());
    }
}
