/*
 * Plain data holder for a font choice: a type code from the constants below, an internal name, a
 * display name and a file name with its suffix, with only getters and setters on top of
 * TGBaseModel.
 */
package com.example.yeastjun.utils.file;

import com.example.yeastjun.base.TGBaseModel;

public class TGFileFontModel extends TGBaseModel {
    public static final int TGFileFontTypeNormal = 0; // 保持默认
    public static final int TGFileFontTypeSwordsman = 1;
    public static final int TGFileFontTypeBrush = 2; // 毛笔字体
    public static final int TGFileFontTypeHanZiPinYin = 3;
    public static final int TGFileFontTypeXuandongKaiShu = 4; // 玄冬毛笔行书
    public static final int TGFileFontTypeCustom = 5; // 用户自已定义的字体

    /**
     * Starts at TGFileFontTypeNormal; no check keeps it within 0 to 5, so any int set here is
     * stored as it is.
     */
    private int fontType = TGFileFontTypeNormal;
    private String fontName = "";
    private String showName = "";
    private String fontFileNameAndSuffix = "";

    public int getFontType() {
        return fontType;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getFontFileNameAndSuffix() {
        return fontFileNameAndSuffix;
    }

    public void setFontFileNameAndSuffix(String fontFileNameAndSuffix) {
        this.fontFileNameAndSuffix = fontFileNameAndSuffix;
    }
}
