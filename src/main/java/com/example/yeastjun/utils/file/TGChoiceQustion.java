package com.example.yeastjun.utils.file;

import java.io.Serializable;
import java.util.List;

/**
 * The choice question of a card (TGFileCardProfile JSON "choiceQuestion"): the question and its
 * options, each bound to the card node it leads to.
 */
public class TGChoiceQustion implements Serializable {

    private String question;
    private List<TGChoiceOptionItem> answerOptions;

    public String getQuestion() {
        return question;
    }

    public List<TGChoiceOptionItem> getAnswerOptions() {
        return answerOptions;
    }
}
