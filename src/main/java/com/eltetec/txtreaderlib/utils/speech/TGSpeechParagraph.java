/*
 * Groups the sentences that are read aloud as one unit and keeps their reading state in step.
 * fetchCanReadText joins the sentences' cleaned text and writes each sentence's start and end
 * offset within that text, so it must run before those offsets are used. setReadStatus stores the
 * paragraph status, notifies its listener and pushes the reading states down to every sentence.
 * The page-end helpers tell whether a sentence here ends the page, and notificationPageFlipping
 * forwards that event to the listener.
 */
package com.eltetec.txtreaderlib.utils.speech;

import android.util.Log;

import com.eltetec.txtreaderlib.bean.TxtChar;
import com.eltetec.txtreaderlib.utils.FormatUtil;

import java.util.ArrayList;
import java.util.List;

public class TGSpeechParagraph {

    private static final String TAG = "TGSpeechParagraph";

    public String uniqueid;
    private List<com.eltetec.txtreaderlib.utils.speech.TGSpeechSentence> sentences = new ArrayList<>();
    /**
     * Same values as TGSpeechSentence's codes, so setReadStatus can pass its own constants to each
     * sentence.
     */
    public static final int ReadStatusUnknow = 0;
    public static final int ReadStatusWillRead = 10;
    public static final int ReadStatusReading = 11;
    public static final int ReadStatusWillReadFinished = 20;
    public static final int ReadStatusReadFinished = 21;
    public int readStatus = ReadStatusUnknow;
    public Boolean isComplet = false;

    public TGSpeechParagraph() {
        // Draws from the sentence id counter, so paragraph and sentence ids come from one
        // increasing sequence and never repeat within the process.
        setUniqueid(TGSpeechSentence.nextUniqueid() + "");
    }

    private com.eltetec.txtreaderlib.utils.speech.TGSpeechParagraph.OnStatusListener mOnStatusListener;

    /**
     * Both methods have empty defaults, so an implementation overrides only the events it needs.
     */
    public interface OnStatusListener {

        default void onLastSentenceOfPageIsReadFinished(com.eltetec.txtreaderlib.utils.speech.TGSpeechParagraph speechParagraph,
                                                        com.eltetec.txtreaderlib.utils.speech.TGSpeechSentence sentence) {

        }

        default void onProgress(com.eltetec.txtreaderlib.utils.speech.TGSpeechParagraph speechParagraph) {

        }
    }

    public void setmOnStatusListener(com.eltetec.txtreaderlib.utils.speech.TGSpeechParagraph.OnStatusListener mOnStatusListener) {
        this.mOnStatusListener = mOnStatusListener;
    }

    public void appendASentence(com.eltetec.txtreaderlib.utils.speech.TGSpeechSentence asentence) {
        getSentences().add(asentence);
        // The complete flag only latches on: appending an incomplete sentence later does not reset
        // it.
        if (asentence.isCompleteSentence) {
            setComplet(true);
        }
    }

    public void notificationPageFlipping(com.eltetec.txtreaderlib.utils.speech.TGSpeechSentence aSentence) {
        // No null check here, so a listener must be set before this is called.
        mOnStatusListener.onLastSentenceOfPageIsReadFinished(this, aSentence);
    }

    public String fetchCanReadText() {
        String result = "";

        for (com.eltetec.txtreaderlib.utils.speech.TGSpeechSentence sentence : sentences) {

            //记录下开始位置
            sentence.startIndexOfSpeechParagraph = result.length();

            //追加文案
            result += FormatUtil.removeSpecialChar(sentence.getContentStr());

            //记录下结束位置
            sentence.endIndexOfSpeechParagraph = result.length();
        }

        return result;
    }

    //判断段落中是否有句子包含char
    public Boolean isContainChar(TxtChar tc) {
        for (com.eltetec.txtreaderlib.utils.speech.TGSpeechSentence sourceSentence : getSentences()) {
            if (sourceSentence.isContainChar(tc)) {
                return true;
            }
        }
        return false;
    }

    //判断段落是否只有一个句子
    public Boolean isOnlyOneSentence() {
        if (getSentences().size() == 1)
            return true;
        return false;
    }

    //只有一个句子，且该句子是本页最后一句
    public Boolean isOneSentenceAndLastSentenceOfPage() {

        // An empty paragraph also gives false.
        if (getSentences().size() != 1) {
            Log.i(TAG, "isOneSentenceAndLastSentenceOfPage: ");
            return false;
        }

        return getSentences().get(0).isLastSentenceOfPage();
    }

    public Boolean isExistSentenceIsLastSentenceOfPage() {
        for (com.eltetec.txtreaderlib.utils.speech.TGSpeechSentence sentence : getSentences()) {
            // Returns true on the first sentence flagged as ending the page.
            if (sentence.isLastSentenceOfPage())
                return sentence.isLastSentenceOfPage();
        }
        return false;
    }

    public Boolean getComplet() {
        return isComplet;
    }

    public void setComplet(Boolean complet) {
        isComplet = complet;
    }

    public String getUniqueid() {
        return uniqueid;
    }

    public void setUniqueid(String uniqueid) {
        this.uniqueid = uniqueid;
    }

    public List<com.eltetec.txtreaderlib.utils.speech.TGSpeechSentence> getSentences() {
        return sentences;
    }

    public void setSentences(List<com.eltetec.txtreaderlib.utils.speech.TGSpeechSentence> sentences) {
        this.sentences = sentences;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;


        // The listener fires before the sentences are updated, so during onProgress the sentences
        // still hold their previous status.
        if (mOnStatusListener != null)
            mOnStatusListener.onProgress(this);

        switch (readStatus) {
            case ReadStatusWillRead:
                for (com.eltetec.txtreaderlib.utils.speech.TGSpeechSentence sentence : getSentences()) {
                    sentence.setReadStatus(ReadStatusWillRead);
                }
                break;
            case ReadStatusReading:
                for (com.eltetec.txtreaderlib.utils.speech.TGSpeechSentence sentence : getSentences()) {
                    sentence.setReadStatus(ReadStatusReading);
                }
                break;
            // WillReadFinished and Unknown change only the paragraph; the sentences keep their
            // current status.
            case ReadStatusWillReadFinished:
                break;
            case ReadStatusReadFinished:
                for (com.eltetec.txtreaderlib.utils.speech.TGSpeechSentence sentence : getSentences()) {
                    sentence.setReadStatus(ReadStatusReadFinished);
                }
                break;
            case ReadStatusUnknow:
                break;
        }
    }
}
