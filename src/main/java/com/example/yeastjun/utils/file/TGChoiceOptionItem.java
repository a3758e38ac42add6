package com.example.yeastjun.utils.file;

import java.io.Serializable;

/**
 * One option of a card's choice question: its text and the name of the node it leads to.
 */
public class TGChoiceOptionItem implements Serializable {

    private String name;
    private String bindNodeName;

    public String getName() {
        return name;
    }

    public String getBindNodeName() {
        return bindNodeName;
    }
}
