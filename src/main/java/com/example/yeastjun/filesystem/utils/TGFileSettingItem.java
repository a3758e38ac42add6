/*
 * A plain holder for one setting row: an int type code chosen from the Type constants, a
 * TGFileBaseModel, and a row index, each exposed by a getter and setter that does no checking.
 */
package com.example.yeastjun.filesystem.utils;

import com.example.yeastjun.base.TGBaseModel;
import com.example.yeastjun.utils.file.TGFileBaseModel;

public class TGFileSettingItem extends TGBaseModel {

    /**
     * Codes 0 to 8 run consecutively, and the rest sit in separate groups (20s, 30, 40s, 50, 60s,
     * 70s, 80, 99), so a new code must not reuse any value listed here.
     */
    public static final int TypeSortMethod = 0;
    public static final int TypeCover = 1;
    public static final int TypeLookMode = 2;
    public static final int TypeRename = 3;
    public static final int TypeMove = 4;
    public static final int TypeCleanCache = 5;
    public static final int TypeDelete = 6;
    public static final int TypeGestureLock = 7;
    public static final int TypeReleaseToStore = 8;

    public static final int TypeDes = 99;
    public static final int TypeEditor = 40;
    public static final int TypeEditorLink = 41;
    public static final int TypeUseOutBrowserOpenLink = 42;
    public static final int TypeAllowExport = 20;
    public static final int TypeExport = 21;
    public static final int TypePackageFile = 22;
    public static final int TypeBackgroundStory = 50;
    public static final int TypeAiModelType = 60;
    public static final int TypeIsAutoSummarize = 61;
    public static final int TypeSummarizeOfCard = 62;
    public static final int TypeIsCancelConnectOutline = 63;
    public static final int TypeNovelType = 70;
    public static final int TypeUserOtherInputSetting = 71;
    public static final int TypeCardEditor = 80;
    public static final int TypeIsOpenSpectrum = 30;


    /**
     * Defaults to 0, which equals TypeSortMethod, so an item whose type is never set is read as
     * that type.
     */
    private int type = 0;
    /**
     * Null until setModel is called.
     */
    private TGFileBaseModel model;
    private int row = 0;


    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public TGFileBaseModel getModel() {
        return model;
    }

    public void setModel(TGFileBaseModel model) {
        this.model = model;
    }
}
