package com.eltetec.txtreaderlib.interfaces;

import com.eltetec.txtreaderlib.bean.TxtChar;

/**
 * One screen of text. Page is the only implementation, and callers cast back to it.
 */
public interface IPage {

    TxtChar getFirstChar();

    TxtChar getLastChar();

    /**
     * True when more text follows this page.
     */
    boolean isFullPage();
}
