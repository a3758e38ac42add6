/*
 * Represents one sentence of page text as a list of TxtChar, with its offsets in the owning
 * paragraph's read text and in the page text, flags for the first and last sentence of the page,
 * and a read status. Each instance gets an id from nextUniqueid, which the paragraph class also
 * uses. isContainChar tests whether a character position lies inside the sentence's range.
 */
package com.eltetec.txtreaderlib.utils.speech;

import com.eltetec.txtreaderlib.bean.Page;
import com.eltetec.txtreaderlib.bean.TxtChar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

//它是句子而不是段落
public class TGSpeechSentence {

    /**
     * Held weakly so a sentence does not keep its page alive; get() may return null once the page
     * is collected.
     */
    public WeakReference<Page> source;
    public String uniqueid;
    public List<TxtChar> contents = new ArrayList<>();                   //句子的文字内容
    /**
     * Filled in by TGSpeechParagraph.fetchCanReadText; the end offset is exclusive.
     */
    public int startIndexOfSpeechParagraph = 0;       //句子的开始位置（所属段落中的位置）
    public int endIndexOfSpeechParagraph = 0;         //句子的结束位置（所属段落中的位置）
    public int startIndexOfPageText = 0;          //句子的开始位置（所属页文本中的位置）
    public int endIndexOfPageText = 0;            //句子的结束位置（所属页文本中的位置）
    public boolean isFirstSentenceOfPage = false;
    public boolean isLastSentenceOfPage = false;
    public boolean isCompleteSentence = false;

    private OnStatusListener mOnStatusListener;

    /**
     * Last id handed out, shared by every sentence and paragraph.
     */
    private static final AtomicLong sLastUniqueid = new AtomicLong();

    /**
     * Uses the current time in milliseconds, or last+1 if that is not larger, and retries the
     * compare-and-set until it wins, so ids strictly increase across threads. Example: two calls
     * in millisecond 1000 give 1000 and then 1001.
     */
    static long nextUniqueid() {
        long now = new Date().getTime();
        while (true) {
            long last = sLastUniqueid.get();
            long next = Math.max(now, last + 1);
            if (sLastUniqueid.compareAndSet(last, next))
                return next;
        }
    }

    /**
     * Uses the same codes as TGSpeechParagraph.
     */
    public int readStatus = ReadStatusUnknow;
    public static final int ReadStatusUnknow = 0;
    public static final int ReadStatusWillRead = 10;
    public static final int ReadStatusReading = 11;
    public static final int ReadStatusWillReadFinished = 20;
    public static final int ReadStatusReadFinished = 21;

    public void setmOnStatusListener(OnStatusListener mOnStatusListener) {
        this.mOnStatusListener = mOnStatusListener;
    }


    public interface OnStatusListener {
        void onProgress(TGSpeechSentence sentence);
    }

    public TGSpeechSentence(Page source, List<TxtChar> txtChars) {
        setUniqueid(nextUniqueid() + "");
        setSource(new WeakReference<Page>(source));
        // The characters are copied into this sentence's own list, so later changes to the
        // caller's list do not affect it.
        getContents().addAll(txtChars);
    }

    public boolean isCompleteSentence() {
        return isCompleteSentence;
    }

    public void setCompleteSentence(boolean completeSentence) {
        isCompleteSentence = completeSentence;
    }

    public void setSource(WeakReference<Page> source) {
        this.source = source;
    }

    public WeakReference<Page> getSource() {
        return source;
    }

    public String getUniqueid() {
        return uniqueid;
    }

    public void setUniqueid(String uniqueid) {
        this.uniqueid = uniqueid;
    }

    public List<TxtChar> getContents() {
        return contents;
    }

    public void setContents(List<TxtChar> contents) {
        this.contents = contents;
    }

    public int getStartIndexOfPageText() {
        return startIndexOfPageText;
    }

    public void setStartIndexOfPageText(int startIndexOfPageText) {
        this.startIndexOfPageText = startIndexOfPageText;
    }

    public int getEndIndexOfPageText() {
        return endIndexOfPageText;
    }

    public void setEndIndexOfPageText(int endIndexOfPageText) {
        this.endIndexOfPageText = endIndexOfPageText;
    }


    public boolean isFirstSentenceOfPage() {
        return isFirstSentenceOfPage;
    }

    public void setFirstSentenceOfPage(boolean firstSentenceOfPage) {
        isFirstSentenceOfPage = firstSentenceOfPage;
    }

    public boolean isLastSentenceOfPage() {
        return isLastSentenceOfPage;
    }

    public void setLastSentenceOfPage(boolean lastSentenceOfPage) {
        isLastSentenceOfPage = lastSentenceOfPage;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;

        // The listener fires on every call, even when the status does not change.
        if (mOnStatusListener != null)
            mOnStatusListener.onProgress(this);
    }

    public String getContentStr() {
        String result = "";
        for (TxtChar txtChar : contents) {
            result += txtChar.getValue();
        }
        return result;
    }

    //判断句子中是否包含char
    public Boolean isContainChar(TxtChar tc) {

        // With no characters, nothing can be contained.
        if (getContents().size() == 0)
            return false;

        TxtChar firstChar = getContents().get(0);
        TxtChar lastChar = getContents().get(getContents().size() - 1);

        // Positions are compared as (ParagraphIndex, CharIndex) pairs, inclusive at both ends.
        // Example: first char (2,5) and last char (3,1): (2,4) is false, (3,0) is true and (3,2)
        // is false.
        if (tc.ParagraphIndex < firstChar.ParagraphIndex) {
            return false;
        }

        if (tc.ParagraphIndex == firstChar.ParagraphIndex &&
                tc.CharIndex < firstChar.CharIndex) {
            return false;
        }

        if (tc.ParagraphIndex > lastChar.ParagraphIndex) {
            return false;
        }

        if (tc.ParagraphIndex == lastChar.ParagraphIndex && tc.CharIndex > lastChar.CharIndex) {
            return false;
        }

        return true;
    }
}
