package com.eltetec.txtreaderlib.bean;

import android.graphics.Color;

/**
 * Reading style: text size in sp, bold, colours and the theme (21-25) they came from.
 */
public class TxtConfig {
    public static final int TextSizeMin = 12;
    public static final int TextSizeMax = 40;

    public int textSize = 18;
    public Boolean Bold = false;
    public int textColor = Color.parseColor("#222222");
    public int backgroundColor = Color.WHITE;
    public int styleType = 21;
}
