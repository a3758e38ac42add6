/*
 * Covers the import screen that the repository tab opens. The Wi-Fi row starts and stops
 * CoreService, and the test drives that service by hand to serve a page and accept multipart
 * uploads into the repository. The other rows are checked as well: link import, the QQ help page,
 * and three rows that each save a function cell at the repository root. openFromRepository and row
 * are shared by both tests; row lays the list out first so view holders exist for the asked
 * positions. get turns any connection failure into "down", which the tests use to tell whether the
 * local HTTP service is listening.
 */
package com.example.yeastjun.filesystem;

import static com.example.yeastjun.support.MsgPaySupport.layOut;
import static com.example.yeastjun.support.MsgPaySupport.next;
import static com.example.yeastjun.support.MsgPaySupport.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.TGTabBarActivity;
import com.example.yeastjun.base.TGWebCommonActivity;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.file.TGFileFunction;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.localserver.CoreService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class TGFileTransferActivityTest {

    /**
     * Base address of CoreService on the loopback interface, built from the port the service class
     * declares.
     */
    private static final String LOCAL = "http://127.0.0.1:" + CoreService.port;
    /**
     * One client is shared by every request in a test instance.
     */
    private final OkHttpClient http = new OkHttpClient();

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** The repository's "Import files" cell, as a user opens the transfer screen. */
    private static TGFileTransferActivity openFromRepository() {
        // Opening through the tab bar and tapping the "Import files" label follows the same path a
        // user takes; next returns the activity the tab bar started.
        TGTabBarActivity tabs = Robolectric.buildActivity(TGTabBarActivity.class).setup().get();
        tapText(tabs, tabs.getString(R.string.files_import_files));
        return next(tabs, TGFileTransferActivity.class);
    }

    private static View row(TGFileTransferActivity transfer, int position) {
        RecyclerView rows = transfer.findViewById(R.id.recyclerview);
        // RecyclerView only creates view holders during layout, so without layOut the lookup below
        // finds no holder and itemView throws.
        layOut(rows);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private String get(String url) {
        try (Response response = http.newCall(new Request.Builder().url(url).build()).execute()) {
            // Prefixes the body with the status code, for example "200 <html…", so callers can
            // check both in one string; the try-with-resources closes the response.
            return response.code() + " " + response.body().string();
        } catch (IOException e) {
            // An IOException, such as a refused connection, becomes "down" instead of failing the
            // test.
            return "down";
        }
    }

    @Test
    public void theWifiSwitchServesThePageTakesAnUploadAndStops() throws Exception {
        TGFileTransferActivity transfer = openFromRepository();
        Switch wifi = row(transfer, 0).findViewById(R.id.switch_wifi);
        // Turning the switch on makes the screen start CoreService and show the address to type in
        // a browser.
        wifi.performClick();

        String shown = ((TextView) row(transfer, 0).findViewById(R.id.connect_info)).getText().toString();
        // The shown text must be the localized prompt followed by an http URL with four dotted
        // number groups and port 8888.
        assertTrue(shown, shown.matches(transfer.getString(R.string.Type_in_the_browser) + " http://\\d+\\.\\d+\\.\\d+\\.\\d+:8888"));
        Intent started = shadowOf(transfer).getNextStartedService();
        // Robolectric records started services without running them, so the recorded intent is
        // used to create the service and deliver one start command.
        ServiceController<CoreService> service = Robolectric.buildService(CoreService.class, started).create().startCommand(0, 1);
        // The server comes up asynchronously, so requests begin only once the root page stops
        // answering "down".
        TestServer.waitFor(() -> !get(LOCAL + "/").equals("down"));
        String page = get(LOCAL + "/");
        // The served page must contain the upload form field the posts below use.
        assertTrue(page, page.startsWith("200 ") && page.contains("name=\"uploadnewfile\""));

        // The multipart field is named uploadnewfile and carries the file name, which decides
        // where the upload lands.
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("uploadnewfile", "notes.txt", RequestBody.create("hello over wifi", MediaType.get("text/plain")))
                .build();
        try (Response response = http.newCall(new Request.Builder().url(LOCAL + "/uploadSingalFile.do").post(form).build()).execute()) {
            assertEquals(200, response.code());
        }
        // An accepted upload is written at the repository root under the sent file name.
        File landed = new File(TGFileManager.share().fetchRepositoryFile(), "notes.txt");
        assertEquals("hello over wifi", new String(Files.readAllBytes(landed.toPath()), StandardCharsets.UTF_8));
        // A directory named taken.txt, with a child so it is not empty, sits where the next upload
        // would be written, so that write cannot succeed.
        new File(TGFileManager.share().fetchRepositoryFile(), "taken.txt/inside").mkdirs();
        RequestBody blocked = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("uploadnewfile", "taken.txt", RequestBody.create("no room", MediaType.get("text/plain")))
                .build();
        try (Response response = http.newCall(new Request.Builder().url(LOCAL + "/uploadSingalFile.do").post(blocked).build()).execute()) {
            // The blocked write must come back as status 500.
            assertEquals(500, response.code());
        }

        wifi.performClick();
        // Switching off must stop CoreService by its class name.
        assertEquals(CoreService.class.getName(), shadowOf(transfer).getNextStoppedService().getComponent().getClassName());
        // The stop intent is only recorded, so the service is destroyed by hand to shut the
        // listener down.
        service.destroy();
        // Waiting until the page is "down" again keeps the port from still being bound when
        // another test starts the service.
        TestServer.waitFor(() -> get(LOCAL + "/").equals("down"));
    }

    @Test
    public void theOtherRowsOpenLinkImportAndTheQQPageAndMakeTheAICells() {
        TGFileTransferActivity transfer = openFromRepository();
        // Row 3 opens link import and first sets Constant.modelForFile to the repository root,
        // which tells the new screen where links go.
        row(transfer, 3).findViewById(R.id.item_layout).performClick();
        assertEquals(TGNewLinkActivity.class.getName(), shadowOf(transfer).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TGFileManager.share().fetchRepository().getRelativePath(), Constant.modelForFile.getRelativePath());

        row(transfer, 4).findViewById(R.id.item_layout).performClick();
        TGWebCommonActivity qq = next(transfer, TGWebCommonActivity.class);
        // Row 4 opens the common web screen; its url extra is fetched and must contain the QQ
        // transfer text.
        assertTrue(get(qq.getIntent().getStringExtra("url")).contains("Transfer files from QQ"));

        File root = TGFileManager.share().fetchRepositoryFile();
        // The three arrays run in parallel: rows 5, 6 and 7 make the Robot, novel writing and scan
        // cells, each with its own function type.
        int[] rows = {5, 6, 7};
        int[] names = {R.string.Robot, R.string.Novel_Writing_Assistant, R.string.Scan_it};
        int[] types = {TGFileFunction.TGFunctionTypeChatRobot, TGFileFunction.TGFunctionTypeWriteNovel, TGFileFunction.TGFunctionTypeScanQRCode};
        for (int i = 0; i < rows.length; i++) {
            String name = transfer.getString(names[i]);
            // A cell file must not exist before its row is tapped, so a leftover cannot pass the
            // check.
            assertFalse(new File(root, name + ".yf").exists());
            row(transfer, rows[i]).findViewById(R.id.item_layout).performClick();
            assertEquals(transfer.getString(R.string.Save_the_file_successfully), ShadowToast.getTextOfLatestToast());
            // The saved cell is read back from "<label>.yf" at the repository root, and its stored
            // type must match the row's.
            TGFileFunction cell = new TGFileFunction(TGFileManager.share().fetchRepository().getRelativePath() + File.separator + name + ".yf",
                    TGFileManager.share().fetchRepository().getBaseAdressType(), false, null, 0);
            assertEquals(name, types[i], cell.getfType());
        }
    }
}
