/*
 * Checks how Page splits its text into TGSpeechSentence pieces for reading aloud: where sentences
 * end, which marks they keep, their offsets in the page text, and the first, last and complete
 * flags. Pages are built straight from strings by page(), so no layout or file is involved.
 */
package com.eltetec.txtreaderlib.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltetec.txtreaderlib.utils.speech.TGSpeechSentence;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PageTest {

    /** A page holding these paragraphs whole, one line each; the last may go on past the page. */
    static Page page(boolean endsParagraph, String... paragraphs) {
        // Each character records its paragraph index and its index within that paragraph;
        // endsParagraph tells Page whether its last paragraph stops at the page's end.
        List<TxtChar> chars = new ArrayList<>();
        for (int p = 0; p < paragraphs.length; p++) {
            for (int c = 0; c < paragraphs[p].length(); c++) {
                chars.add(new TxtChar(p, c, paragraphs[p].charAt(c)));
            }
        }
        return new Page(Arrays.asList(paragraphs), chars, endsParagraph, true);
    }

    static List<String> texts(List<TGSpeechSentence> sentences) {
        List<String> out = new ArrayList<>();
        for (TGSpeechSentence sentence : sentences) {
            out.add(sentence.getContentStr());
        }
        return out;
    }

    @Test
    public void sentencesEndAtTheirMarksAndKeepTheClosingMarksThatFollow() {
        List<TGSpeechSentence> sentences = page(true, "他说：“好。”真的吗？！走了. Bye").fetchListeningSentences();
        assertEquals(Arrays.asList("他说：“好。”", "真的吗？！", "走了.", " Bye"), texts(sentences));
        // The first sentence covers page indexes 0 to 6 (他 说 ： “ 好 。 ”), so its end, 7, is
        // exclusive and equals where the next sentence starts.
        assertEquals(7, sentences.get(0).getEndIndexOfPageText());
        assertEquals(7, sentences.get(1).getStartIndexOfPageText());
        assertTrue(sentences.get(0).isFirstSentenceOfPage() && !sentences.get(1).isFirstSentenceOfPage());
        // The page ends its paragraph, so " Bye" counts as a complete sentence even with no
        // closing mark.
        assertTrue(sentences.get(3).isLastSentenceOfPage() && sentences.get(3).isCompleteSentence());
    }

    @Test
    public void aPageEndingInsideASentenceLeavesItsLastSentenceIncomplete() {
        List<TGSpeechSentence> sentences = page(false, "甲走了。乙还在").fetchListeningSentences();
        assertEquals(Arrays.asList("甲走了。", "乙还在"), texts(sentences));
        assertTrue(sentences.get(0).isCompleteSentence());
        assertFalse(sentences.get(1).isCompleteSentence());
        assertTrue(sentences.get(1).isLastSentenceOfPage());
    }

    @Test
    public void paragraphEndsEndSentencesAndLinesWithNothingToReadAreLeftOut() {
        // The row of = signs yields no sentence, so the chapter line becomes the page's first
        // sentence; it has no end mark, but the end of its paragraph ends it. The full-width
        // indent stays in the sentence text.
        List<TGSpeechSentence> sentences = page(true, "=====", "第一章 开始", "\u3000\u3000天亮了。").fetchListeningSentences();
        assertEquals(Arrays.asList("第一章 开始", "\u3000\u3000天亮了。"), texts(sentences));
        assertTrue(sentences.get(0).isFirstSentenceOfPage() && sentences.get(0).isCompleteSentence());
    }
}
