/*
 * Loads a UTF-8 text file into TxtReaderContext and lays it out with a 20 px paint on a given page
 * size; load() calls loadTxtFile and then setPageLayout, in that order. The first test checks
 * chapter detection and the chapter lookup for the page set as the middle page. The second checks
 * that pages built backward from a position match the pages built forward.
 */
package com.eltetec.txtreaderlib.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.TextPaint;

import com.eltetec.txtreaderlib.bean.Page;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TxtReaderContextTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    TxtReaderContext load(String text, int width, int height) throws Exception {
        File file = folder.newFile("book.txt");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        TxtReaderContext context = new TxtReaderContext();
        assertTrue(context.loadTxtFile(file.getPath()));
        TextPaint paint = new TextPaint();
        paint.setTextSize(20);
        context.setPageLayout(paint, width, height);
        return context;
    }

    @Test
    public void chapterLinesStartChaptersAndTheSummaryGetsOnlyTheCurrentOne() throws Exception {
        // Paragraphs 0 and 1 come before any chapter line, and paragraphs 2, 4 and 6 are titles.
        // Paragraph 5 starts with 第, but the chapter text asserted below shows it stays body text
        // of the chapter before it.
        TxtReaderContext context = load("序\n楔子一句。\n第1章 出发\n天亮了。\n第二十回 归来\n"
                + "第三个人说这不是标题因为这一行太长了，它只是以第字开头的一段普通的正文而已，没有别的意思，真的没有。\n"
                + "Chapter 3 Home\n到家了。\n", 2000, 2000);
        context.getPageData().setMidPage((Page) context.getPageDataPipeline().getPageStartFromProgress(0, 0));
        assertNull(context.getCurrentChapter());
        context.getPageData().setMidPage((Page) context.getPageDataPipeline().getPageStartFromProgress(4, 0));
        assertEquals("第二十回 归来", context.getCurrentChapter().getTitle());
        // The chapter text runs from its title to just before the next title, with one newline per
        // paragraph; indent characters are stripped before comparing.
        assertEquals("第二十回 归来\n第三个人说这不是标题因为这一行太长了，它只是以第字开头的一段普通的正文而已，没有别的意思，真的没有。\n",
                context.fetchCurrentChapterText().replace("\u3000", ""));
        context.getPageData().setMidPage((Page) context.getPageDataPipeline().getPageStartFromProgress(6, 0));
        assertEquals("Chapter 3 Home", context.getCurrentChapter().getTitle());
    }

    @Test
    public void pagesTurnedBackAreThePagesTurnedForward() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 60; i++) {
            // Paragraph lengths cycle through 1 to 4 repeats of the ten-character line, so page
            // breaks fall at varied points inside paragraphs.
            text.append("第").append(i).append("段，").append("春眠不觉晓处处闻啼鸟".repeat(i % 4 + 1)).append("。\n");
        }
        TxtReaderContext context = load(text.toString(), 200, 300);
        List<String> forward = new ArrayList<>();
        Page page = (Page) context.getPageDataPipeline().getPageStartFromProgress(0, 0);
        while (true) {
            forward.add(page.getText());
            if (!page.isFullPage()) {
                break;
            }
            // The next page starts one character after the last character of this one; the walk
            // stops at the first page that isn't full.
            page = (Page) context.getPageDataPipeline().getPageStartFromProgress(page.getLastChar().ParagraphIndex, page.getLastChar().CharIndex + 1);
        }
        assertTrue(forward.size() > 5);
        for (int i = forward.size() - 1; i > 0; i--) {
            // Going back from each page's first character must rebuild exactly the page met before
            // it going forward.
            page = (Page) context.getPageDataPipeline().getPageEndBeforeProgress(page.getFirstChar().ParagraphIndex, page.getFirstChar().CharIndex);
            assertEquals("page " + i, forward.get(i - 1), page.getText());
        }
        // Nothing lies before the very first position.
        assertNull(context.getPageDataPipeline().getPageEndBeforeProgress(0, 0));
    }
}
