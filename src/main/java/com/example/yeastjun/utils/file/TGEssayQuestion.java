package com.example.yeastjun.utils.file;

import java.io.Serializable;

/**
 * The essay question of a card (TGFileCardProfile JSON "essayQuestion").
 */
public class TGEssayQuestion implements Serializable {

    private String question;
    private String answer;
    /**
     * 0 - the input contains the answer; 1 - either contains the other.
     */
    private int answerType = 0;
    /**
     * The node to go to on a right answer.
     */
    private String rightNode;
    /**
     * The node to go to on a wrong answer.
     */
    private String falseNode;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public int getAnswerType() {
        return answerType;
    }

    public String getRightNode() {
        return rightNode;
    }

    public String getFalseNode() {
        return falseNode;
    }
}
