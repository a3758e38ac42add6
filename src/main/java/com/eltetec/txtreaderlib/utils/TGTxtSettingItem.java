package com.eltetec.txtreaderlib.utils;

/**
 * A tab of the reader's settings panel.
 */
public class TGTxtSettingItem {

    public String name;

    public String getName() {
        return name;
    }
}
