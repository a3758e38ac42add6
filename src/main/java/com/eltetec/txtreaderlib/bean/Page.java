package com.eltetec.txtreaderlib.bean;

import com.eltetec.txtreaderlib.interfaces.IPage;
import com.eltetec.txtreaderlib.utils.FormatUtil;
import com.eltetec.txtreaderlib.utils.speech.TGSpeechSentence;

import java.util.ArrayList;
import java.util.List;

/**
 * One screen of text: its lines as drawn and its characters in reading order. Two pages are equal
 * when they start at the same character and hold the same number of characters.
 */
public class Page implements IPage {

    /**
     * Closing marks kept with the sentence they end, e.g. the quote after 。 in “好。”
     */
    private static final String ClosingMarks = "”’」』）)\"'》";

    private final List<String> lines;
    private final List<TxtChar> chars;
    private final boolean lastCharEndsParagraph;
    private final boolean hasMoreText;

    public Page(List<String> lines, List<TxtChar> chars, boolean lastCharEndsParagraph, boolean hasMoreText) {
        this.lines = lines;
        this.chars = chars;
        this.lastCharEndsParagraph = lastCharEndsParagraph;
        this.hasMoreText = hasMoreText;
    }

    public List<String> getLines() {
        return lines;
    }

    public List<TxtChar> getChars() {
        return chars;
    }

    @Override
    public TxtChar getFirstChar() {
        return chars.isEmpty() ? null : chars.get(0);
    }

    @Override
    public TxtChar getLastChar() {
        return chars.isEmpty() ? null : chars.get(chars.size() - 1);
    }

    /**
     * False only for the book's last page, so read-aloud asks for a following page while this is
     * true.
     */
    @Override
    public boolean isFullPage() {
        return hasMoreText;
    }

    public String getText() {
        StringBuilder builder = new StringBuilder();
        for (TxtChar txtChar : chars) {
            builder.append(txtChar.getValue());
        }
        return builder.toString();
    }

    /**
     * Splits the page into sentences on 。.!?！？ (with the closing marks that follow) and at
     * paragraph ends. The last sentence is incomplete when the page ends inside a sentence, so the
     * speech manager joins it with the next page's first sentence. Sentences with nothing to read
     * are left out.
     */
    public List<TGSpeechSentence> fetchListeningSentences() {
        List<TGSpeechSentence> sentences = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < chars.size(); i++) {
            TxtChar txtChar = chars.get(i);
            boolean isEnd = FormatUtil.isSpecialSymbolThatSplitsASentence(txtChar.getValue());
            if (isEnd) {
                // Keep following marks such as "！？" or a closing quote in this sentence.
                while (i + 1 < chars.size() && chars.get(i + 1).ParagraphIndex == txtChar.ParagraphIndex
                        && (FormatUtil.isSpecialSymbolThatSplitsASentence(chars.get(i + 1).getValue())
                        || ClosingMarks.contains(chars.get(i + 1).getValue()))) {
                    i++;
                }
            }
            boolean paragraphEnds = (i + 1 < chars.size())
                    ? chars.get(i + 1).ParagraphIndex != chars.get(i).ParagraphIndex
                    : lastCharEndsParagraph;
            if (isEnd || paragraphEnds) {
                addSentence(sentences, start, i + 1, true);
                start = i + 1;
            }
        }
        if (start < chars.size()) {
            addSentence(sentences, start, chars.size(), false);
        }
        if (!sentences.isEmpty()) {
            sentences.get(0).setFirstSentenceOfPage(true);
            sentences.get(sentences.size() - 1).setLastSentenceOfPage(true);
        }
        return sentences;
    }

    private void addSentence(List<TGSpeechSentence> sentences, int start, int end, boolean isComplete) {
        List<TxtChar> sentenceChars = chars.subList(start, end);
        StringBuilder builder = new StringBuilder();
        for (TxtChar txtChar : sentenceChars) {
            builder.append(txtChar.getValue());
        }
        String readable = FormatUtil.removeSpecialChar(builder.toString()).replace('\u3000', ' ').trim();
        if (readable.isEmpty()) {
            return;
        }
        TGSpeechSentence sentence = new TGSpeechSentence(this, sentenceChars);
        sentence.setCompleteSentence(isComplete);
        sentence.setStartIndexOfPageText(start);
        sentence.setEndIndexOfPageText(end);
        sentences.add(sentence);
    }

    public boolean isEqualToThis(Page page) {
        if (page == null) {
            return false;
        }
        if (page == this) {
            return true;
        }
        TxtChar first = getFirstChar();
        TxtChar otherFirst = page.getFirstChar();
        if (first == null || otherFirst == null) {
            return first == otherFirst && chars.size() == page.chars.size();
        }
        return first.ParagraphIndex == otherFirst.ParagraphIndex
                && first.CharIndex == otherFirst.CharIndex
                && chars.size() == page.chars.size();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Page && isEqualToThis((Page) obj);
    }

    @Override
    public int hashCode() {
        TxtChar first = getFirstChar();
        if (first == null) {
            return chars.size();
        }
        return (first.ParagraphIndex * 31 + first.CharIndex) * 31 + chars.size();
    }
}
