/*
 * Robolectric test for the epub reader. It builds a two-chapter epub in memory, writes it as
 * book.epub, and checks that tapping it gives an intent of read type 2. In the opened reader the
 * list starts at "Chapter One" with 40 items, and scrolling to the end of the first chapter
 * appends the second. After scrolling into the second chapter, the activity is destroyed and
 * rebuilt from the same intent, and it must reopen at the same paragraph.
 */
package com.example.yeastjun.filesystem.viewer.ebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.support.ReadingFiles;
import com.example.yeastjun.support.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** An epub: the container names OEBPS/content.opf, whose spine lists two chapters of 40 paragraphs. */
    static byte[] epub() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The mimetype entry is written first, where the epub layout places it.
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            // The manifest lists "two" before "one", but the spine sets the reading order, so
            // chapter One comes first.
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\"><manifest>"
                    + "<item id=\"two\" href=\"Text/two.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"one\" href=\"Text/one.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine><itemref idref=\"one\"/><itemref idref=\"two\"/></spine></package>");
            // Each chapter file sits under OEBPS/Text, matching the manifest hrefs relative to
            // content.opf.
            put(zip, "OEBPS/Text/one.xhtml", chapter("One"));
            put(zip, "OEBPS/Text/two.xhtml", chapter("Two"));
        }
        return bytes.toByteArray();
    }

    static String chapter(String name) {
        StringBuilder html = new StringBuilder("<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><h1>Chapter " + name + "</h1>");
        // Paragraphs 1 to 39 plus the heading make 40 list items per chapter, the count the test
        // expects.
        for (int i = 1; i < 40; i++) {
            html.append("<p>").append(name).append(" paragraph ").append(i).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        // Entry text is stored as UTF-8 bytes.
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    static String firstShown(RecyclerView list) {
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // Each list row is itself a TextView, so the first visible position's view is read
        // directly.
        return ((TextView) layout.findViewByPosition(layout.findFirstVisibleItemPosition())).getText().toString();
    }

    @Test
    public void showsTheFirstChapterLoadsTheNextAndReopensWhereTheReaderLeft() throws Exception {
        ReadingFiles.write("book.epub", epub());
        Intent intent = ReadingFiles.tap(ReadingFiles.model("book.epub"));
        // Type 2 is the read type that the tap gives this epub file.
        assertEquals(2, intent.getIntExtra("read_key_type", 0));

        ActivityController<ReadActivity> controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ReadingFiles.first(controller.get().findViewById(android.R.id.content), RecyclerView.class);
        assertEquals("Chapter One", firstShown(list));
        assertEquals(40, list.getAdapter().getItemCount());

        // Scrolling to the last item, 39, and idling for three seconds loads chapter Two after it:
        // 40 + 40 = 80 items.
        list.smoothScrollToPosition(39);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(80, list.getAdapter().getItemCount());
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(45, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Two paragraph 5", firstShown(list));
        // A full teardown, so the rebuilt activity has to restore the position from what was
        // saved, not from live views.
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Two paragraph 5", firstShown(ReadingFiles.first(controller.get().findViewById(android.R.id.content), RecyclerView.class)));
    }
}
