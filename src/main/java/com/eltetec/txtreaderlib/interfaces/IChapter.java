package com.eltetec.txtreaderlib.interfaces;

/**
 * A chapter of the loaded text.
 */
public interface IChapter {

    String getTitle();
}
