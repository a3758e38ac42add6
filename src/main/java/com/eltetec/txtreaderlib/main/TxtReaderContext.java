package com.eltetec.txtreaderlib.main;

import android.text.TextPaint;
import android.util.Log;

import com.eltetec.txtreaderlib.bean.Chapter;
import com.eltetec.txtreaderlib.bean.FileMsg;
import com.eltetec.txtreaderlib.bean.Page;
import com.eltetec.txtreaderlib.bean.TxtChar;
import com.eltetec.txtreaderlib.bean.TxtConfig;
import com.eltetec.txtreaderlib.interfaces.IChapter;
import com.eltetec.txtreaderlib.interfaces.IPage;
import com.eltetec.txtreaderlib.utils.FileCharsetDetector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Everything the reader knows about the open text: its paragraphs and chapters, the style, the
 * page on screen, and how pages are cut from the text for the current paint and page size.
 */
public class TxtReaderContext {
    private static final String TAG = "TxtReaderContext";

    /**
     * Line height as a multiple of the text size.
     */
    public static final float LineSpacing = 1.5f;

    /**
     * "第12章 ...", "第三回 ...", "Chapter 3 ..." on a line of their own.
     */
    private static final Pattern ChapterPattern = Pattern.compile(
            "^(第[0-9０-９零一二三四五六七八九十百千万两〇○]+[章节回卷集部篇].*|(?i:chapter)\\s*[0-9IVXLC]+\\b.*)$");

    private static final String ParagraphIndent = "\u3000\u3000";

    private final List<String> paragraphs = new ArrayList<>();
    private final List<Chapter> chapters = new ArrayList<>();
    private final TxtConfig txtConfig = new TxtConfig();
    private FileMsg fileMsg;
    private final PageData pageData = new PageData();
    private final PageDataPipeline pageDataPipeline = new PageDataPipeline();

    private TextPaint paint;
    private int pageWidth;
    private int pageHeight;
    private float lineHeight;

    private int widthsParagraphIndex = -1;
    private float[] widths;

    /**
     * The page on screen.
     */
    public class PageData {
        private Page midPage;

        public IPage MidPage() {
            return midPage;
        }

        public void setMidPage(Page page) {
            this.midPage = page;
        }
    }

    /**
     * Cuts pages out of the text.
     */
    public class PageDataPipeline {

        /**
         * The page that starts at this character; a char index past its paragraph's end starts at
         * the next paragraph. Null past the end of the text.
         */
        public IPage getPageStartFromProgress(int paragraphIndex, int charIndex) {
            return buildPageFrom(paragraphIndex, charIndex);
        }

        /**
         * The page that ends right before this character, or null at the start of the text.
         */
        public IPage getPageEndBeforeProgress(int paragraphIndex, int charIndex) {
            return buildPageBefore(paragraphIndex, charIndex);
        }
    }

    public PageData getPageData() {
        return pageData;
    }

    public PageDataPipeline getPageDataPipeline() {
        return pageDataPipeline;
    }

    public FileMsg getFileMsg() {
        return fileMsg;
    }

    public TxtConfig getTxtConfig() {
        return txtConfig;
    }

    public List<String> getParagraphs() {
        return paragraphs;
    }

    /**
     * The chapter the page on screen is in, or null when the text has no chapter lines or the page
     * comes before the first one.
     */
    public IChapter getCurrentChapter() {
        IPage page = pageData.MidPage();
        if (page == null || page.getFirstChar() == null) {
            return null;
        }
        return findChapterOf(page.getFirstChar().ParagraphIndex);
    }

    private Chapter findChapterOf(int paragraphIndex) {
        Chapter result = null;
        for (Chapter chapter : chapters) {
            if (chapter.StartParagraphIndex > paragraphIndex) {
                break;
            }
            result = chapter;
        }
        return result;
    }

    /**
     * The text of the current chapter, paragraphs joined by line breaks. Without a chapter it is
     * the text of the page on screen.
     */
    public String fetchCurrentChapterText() {
        Chapter chapter = (Chapter) getCurrentChapter();
        if (chapter == null) {
            Page page = (Page) pageData.MidPage();
            return page == null ? "" : page.getText();
        }
        int end = paragraphs.size();
        int index = chapters.indexOf(chapter);
        if (index + 1 < chapters.size()) {
            end = chapters.get(index + 1).StartParagraphIndex;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = chapter.StartParagraphIndex; i < end; i++) {
            builder.append(paragraphs.get(i).trim()).append('\n');
        }
        return builder.toString();
    }

    /**
     * Reads the file in its charset and splits it into paragraphs (one a non-empty line) and
     * chapters. False when the file cannot be read.
     */
    public boolean loadTxtFile(String path) {
        paragraphs.clear();
        chapters.clear();
        pageData.setMidPage(null);
        widthsParagraphIndex = -1;
        if (path == null) {
            return false;
        }
        File file = new File(path);
        String text;
        String charset = new FileCharsetDetector().getCharset(file);
        try (InputStream is = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            text = new String(out.toByteArray(), charset);
        } catch (IOException e) {
            Log.i(TAG, "loadTxtFile: " + e.getMessage());
            return false;
        }
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        for (String line : text.split("\r\n|\r|\n")) {
            String trimmed = line.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
            if (trimmed.isEmpty()) {
                continue;
            }
            if (trimmed.length() <= 50 && ChapterPattern.matcher(trimmed).matches()) {
                chapters.add(new Chapter(trimmed, paragraphs.size()));
                paragraphs.add(trimmed);
            } else {
                paragraphs.add(ParagraphIndent + trimmed);
            }
        }
        fileMsg = new FileMsg();
        fileMsg.FileName = file.getName();
        fileMsg.FilePath = file.getAbsolutePath();
        fileMsg.FileCharset = charset;
        return true;
    }

    /**
     * Sets what pages are measured with: the paint and the size of the text area in pixels.
     */
    public void setPageLayout(TextPaint paint, int width, int height) {
        this.paint = paint;
        this.pageWidth = Math.max(1, width);
        this.pageHeight = Math.max(1, height);
        this.lineHeight = paint.getTextSize() * LineSpacing;
        this.widthsParagraphIndex = -1;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    private int maxLines() {
        return Math.max(1, (int) (pageHeight / lineHeight));
    }

    private float[] widthsOf(int paragraphIndex) {
        if (paragraphIndex != widthsParagraphIndex) {
            String paragraph = paragraphs.get(paragraphIndex);
            widths = new float[paragraph.length()];
            paint.getTextWidths(paragraph, widths);
            widthsParagraphIndex = paragraphIndex;
        }
        return widths;
    }

    /**
     * End (exclusive) of the line that starts at from, breaking before the first character that
     * would not fit. A line holds at least one character.
     */
    private int lineEnd(int paragraphIndex, int from, int to) {
        float[] charWidths = widthsOf(paragraphIndex);
        float sum = 0;
        int end = from;
        while (end < to && sum + charWidths[end] <= pageWidth) {
            sum += charWidths[end];
            end++;
        }
        return end == from ? Math.min(from + 1, to) : end;
    }

    private Page buildPageFrom(int paragraphIndex, int charIndex) {
        if (paint == null || paragraphIndex < 0) {
            return null;
        }
        int p = paragraphIndex;
        int c = Math.max(0, charIndex);
        while (p < paragraphs.size() && c >= paragraphs.get(p).length()) {
            p++;
            c = 0;
        }
        List<int[]> lines = new ArrayList<>();
        int max = maxLines();
        while (lines.size() < max && p < paragraphs.size()) {
            int end = lineEnd(p, c, paragraphs.get(p).length());
            lines.add(new int[]{p, c, end});
            c = end;
            if (c >= paragraphs.get(p).length()) {
                p++;
                c = 0;
            }
        }
        return makePage(lines);
    }

    private Page buildPageBefore(int paragraphIndex, int charIndex) {
        if (paint == null || paragraphs.isEmpty()) {
            return null;
        }
        int p = Math.min(paragraphIndex, paragraphs.size());
        int c = p < paragraphs.size() ? Math.min(Math.max(0, charIndex), paragraphs.get(p).length()) : 0;
        List<int[]> lines = new ArrayList<>();
        int max = maxLines();
        while (lines.size() < max) {
            if (c == 0) {
                if (p == 0) {
                    break;
                }
                p--;
                c = paragraphs.get(p).length();
            }
            // Lines of this paragraph up to c, broken from its start as the forward pages are.
            List<int[]> paragraphLines = new ArrayList<>();
            int s = 0;
            while (s < c) {
                int e = lineEnd(p, s, c);
                paragraphLines.add(new int[]{p, s, e});
                s = e;
            }
            lines.addAll(0, paragraphLines);
            c = 0;
        }
        while (lines.size() > max) {
            lines.remove(0);
        }
        return makePage(lines);
    }

    private Page makePage(List<int[]> lines) {
        if (lines.isEmpty()) {
            return null;
        }
        List<String> lineTexts = new ArrayList<>();
        List<TxtChar> chars = new ArrayList<>();
        for (int[] line : lines) {
            String paragraph = paragraphs.get(line[0]);
            lineTexts.add(paragraph.substring(line[1], line[2]));
            for (int i = line[1]; i < line[2]; i++) {
                chars.add(new TxtChar(line[0], i, paragraph.charAt(i)));
            }
        }
        int[] last = lines.get(lines.size() - 1);
        boolean endsParagraph = last[2] >= paragraphs.get(last[0]).length();
        boolean hasMore = !endsParagraph || last[0] + 1 < paragraphs.size();
        return new Page(lineTexts, chars, endsParagraph, hasMore);
    }
}
