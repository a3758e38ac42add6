/*
 * Runs a web link file through the web screen and saves a download into the repository. A JDK
 * HttpServer on a free loopback port serves a fixed text file, and a link file at the repository
 * root points to a page on that site. The test checks the URL and title the screen loads, then
 * calls the WebView's download listener directly. It polls the download profile on disk until it
 * reports success and compares the saved bytes.
 */
package com.example.yeastjun.filesystem.viewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.yeastjun.support.ReadingFiles;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileDownloadProfile;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFileUrl;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TGFileWebActivityTest {

    /**
     * "How to pack for the mountains.\n" is 31 ASCII characters, so 200 copies give a body of 6200
     * bytes.
     */
    static final byte[] GUIDE = "How to pack for the mountains.\n".repeat(200).getBytes(StandardCharsets.UTF_8);
    static HttpServer site;

    /** A site on localhost: /guide.txt is a download. */
    @BeforeClass
    public static void start() throws Exception {
        TestServer.start();
        // Port 0 lets the system pick a free port, which the test reads back from the server's
        // address.
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/guide.txt", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            // The exact length is sent up front, so the body is sent with a fixed length rather
            // than in chunks.
            exchange.sendResponseHeaders(200, GUIDE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(GUIDE);
            }
        });
        site.start();
    }

    @AfterClass
    public static void stop() {
        // stop(0) closes the server without waiting for open exchanges.
        site.stop(0);
    }

    @Test
    public void opensTheLinksPageAndADownloadLandsInTheRepository() throws Exception {
        String base = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
        // An empty relative path puts the link file at the repository root.
        TGFileUrl link = TGFileUrl.createBy("", TGFileBaseModel.BaseAdressTypeRepository, true, base + "trip.html");
        link.setWebTitle("Trip planning");
        link.saveToLocal();

        Intent intent = ReadingFiles.tap(ReadingFiles.model(link.getRelativePath()));
        TGFileWebActivity activity = Robolectric.buildActivity(TGFileWebActivity.class, intent).setup().get();
        WebView web = ReadingFiles.first(activity.findViewById(android.R.id.content), WebView.class);
        // The screen must load the link's URL in its WebView and show the saved title in its first
        // TextView.
        assertEquals(base + "trip.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Trip planning", ReadingFiles.first(activity.findViewById(android.R.id.content), TextView.class).getText().toString());

        // Calls the listener the screen registered, just as a WebView would for a response with an
        // attachment header.
        shadowOf(web).getDownloadListener().onDownloadStart(base + "guide.txt", "Mozilla/5.0",
                "attachment; filename=\"guide.txt\"", "text/plain", GUIDE.length);
        File saved = new File(TGFileManager.share().fetchRepositoryFile(), "guide.txt");
        // The download's state is kept in a profile named by the prefix plus the file name, at the
        // repository root.
        TGFileDownloadProfile profile = new TGFileDownloadProfile(TGFileDownloadProfile.downloadProfilePrefix + "guide.txt",
                TGFileBaseModel.BaseAdressTypeRepository, false);
        TestServer.waitFor(() -> {
            // The profile is reloaded from disk on each poll, because the download runs on another
            // thread and writes its status there.
            profile.readFromLocal();
            return profile.getCurrentStatus() == TGFileDownloadProfile.StatusSuccess;
        });
        // The saved file must match all 6200 bytes served.
        assertEquals(new String(GUIDE, StandardCharsets.UTF_8), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }
}
