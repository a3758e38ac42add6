package com.eltetec.txtreaderlib.bean;

/**
 * One character of the text, with its place: the paragraph it sits in and its index there.
 */
public class TxtChar {
    public int ParagraphIndex;
    public int CharIndex;
    private final char value;

    public TxtChar(int paragraphIndex, int charIndex, char value) {
        this.ParagraphIndex = paragraphIndex;
        this.CharIndex = charIndex;
        this.value = value;
    }

    public String getValue() {
        return String.valueOf(value);
    }
}
