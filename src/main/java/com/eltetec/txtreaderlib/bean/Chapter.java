package com.eltetec.txtreaderlib.bean;

import com.eltetec.txtreaderlib.interfaces.IChapter;

/**
 * A chapter: its title line and the index of the paragraph holding that title.
 */
public class Chapter implements IChapter {
    private final String title;
    public final int StartParagraphIndex;

    public Chapter(String title, int startParagraphIndex) {
        this.title = title;
        this.StartParagraphIndex = startParagraphIndex;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
