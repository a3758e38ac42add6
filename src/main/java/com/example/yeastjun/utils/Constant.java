/*
 * Process-wide static settings and shared state. It holds the release platform selector,
 * night-mode and auto-show flags, and file models that callers set with the reset methods and read
 * from elsewhere.
 */
package com.example.yeastjun.utils;

import com.example.yeastjun.utils.file.TGFileBaseModel;

import java.util.ArrayList;
import java.util.List;

public class Constant {

    public static final String GESTURE_PASSWORD = "GesturePassword";

    public static int ReleasePlatformTypePuGongYing = 0; //普通版本
    public static int ReleasePlatformTypeXiaoMi = 1; //小米版本
    public static int ReleasePlatformTypeGooglePlay = 2; //谷歌版本

    /**
     * Selects one of the three ReleasePlatformType values and starts at 0.
     */
    public static int kReleasePlatformType = ReleasePlatformTypePuGongYing;

    public static List<TGFileBaseModel> modelForFiles = new ArrayList<>(); //可视化

    public static TGFileBaseModel modelForFile; //可视化

    public static Boolean isNightMode = false; //是否为夜间模式

    public static int needBackToRootResult = 199; //是否需要返回首页

    public static Boolean isNeedAutoShowProduct = false; //自动弹出发控制器

    /**
     * Clears and refills the same list object, so any held reference sees the new contents.
     * Passing modelForFiles itself would clear it first and leave it empty.
     */
    public static void resetFormodelForFiles(List<TGFileBaseModel> models) {
        modelForFiles.clear();
        modelForFiles.addAll(models);
    }

    /**
     * Stores the reference as given, with no copy.
     */
    public static void resetFormodelForFile(TGFileBaseModel model) {
        modelForFile = model;
    }

}
