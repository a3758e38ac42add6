/*
 * Holds one function entry, a type code and a name plus AI model and novel settings, and persists
 * it as a JSON file. createBy derives the file path from the function name. The constructor
 * applies the given name and type before it loads any saved file, so stored values win over the
 * arguments. saveToLocal and readFromLocal mirror each other through the Utils JSON helpers, and
 * the two fetch methods turn stored codes into display text for a Context.
 */
package com.example.yeastjun.utils.file;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.example.yeastjun.R;
import com.example.yeastjun.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class TGFileFunction extends TGFileModel {
    private static final String TAG = "TGFileFunction";

    public static final int TGFunctionTypeUnknow = 0; // 未知
    public static final int TGFunctionTypeNewFolder = 1; // 创建文件夹
    public static final int TGFunctionTypeNewCard = 2; // 创建卡片
    public static final int TGFunctionTypeImportFiles = 3; // 导入文件
    public static final int TGFunctionTypeImportLink = 4; // 导入链接
    public static final int TGFunctionTypeTutorials = 5; // 教程列表功能
    public static final int TGFunctionTypeChatRobot = 10; // 对话机器人
    public static final int TGFunctionTypeScanQRCode = 11; // 扫一扫
    public static final int TGFunctionTypeWriteNovel = 40; // 一键写小说
    public static final int TGFunctionTypeContinuationPen = 41; // 智能续笔

    public static final int TGAIModeTypeUnknow = 0;
    public static final int TGAIModeQwDeepSeek = 1; // 使用原始的模型.
    public static final int TGAIModeAITypeQWQPlus = 2; // 强大的工作流程
    public static final int TGAIModeQwDeepSeekV3 = 3; // 使用 DeepSeekV3的模型.


    public static final int NovelOutlineConnectStatusStrong = 0; // outline 连接强
    public static final int NovelOutlineConnectStatusNoConnect = 1; // outline 无连接模式

    public static final int TGNovelTypeUnknow = 0; // 一键写小说 默认;
    public static final int TGNovelTypeWuxia = 1; // 武侠
    public static final int TGNovelTypeRomance = 2; // 言情
    public static final int TGNovelTypeDetective = 3; // 侦探
    public static final int TGNovelTypeParanormal = 4; // 规矩
    public static final int TGNovelTypeScienceFiction = 5; // 科幻
    public static final int TGNovelTypeHistorical = 6; // 历史
    public static final int TGNovelTypeMilitary = 7; // 军事
    public static final int TGNovelTypeFantasy = 8; // 奇幻
    public static final int TGNovelTypeUrban = 9; // 都市

    /**
     * One of the TGFunctionType codes. The values are not contiguous (0 to 5, 10, 11, 40, 41), and
     * nothing checks them.
     */
    public int fType = TGFunctionTypeUnknow;
    public String fName = "";
    /**
     * One of the TGAIMode codes 0 to 3; fetchAiModeTypeName turns it into a label.
     */
    public int fAIModeType = TGAIModeTypeUnknow; // AI Model Type

    /*
        这三个字段是 Outline 专用辅助字段.
     */
    public int fNovelOutlineConnectStatus = NovelOutlineConnectStatusStrong; // outline 连接状态
    /**
     * Defaults to Urban (9) rather than Unknown, so a new entry shows the Urban name until another
     * type is set.
     */
    public int fNovelType = TGNovelTypeUrban; // 小说类别  NovelType
    public String fOtherSetting = ""; // 其它设置(风格 线索 人物 时长) FZZZSettingModel
    /*
        这三个字段是 Outline 专用辅助字段.
     */


    public TGFileFunction(String parentPath, int fileBoxType, Boolean isSaveLocalIfNeed,String functionName,int functionType) {
        // The name and type arguments are applied first and skipped when empty or Unknown. If the
        // file already exists, readFromLocal then replaces them, and fileType 220, with the stored
        // values. A missing file is written only when isSaveLocalIfNeed is true.
        super(parentPath,fileBoxType);
        fileType = 220;

        if (functionName != null && !functionName.isEmpty()) {
            this.fName = functionName;
        }

        if (functionType != TGFunctionTypeUnknow) {
            this.fType = functionType;
        }

        File fiFile = fetchFile();

        if (fiFile.exists()) { // 目录从本地加载
            readFromLocal();
        } else { // 初始化时文件夹不存在，就创建.
            if (isSaveLocalIfNeed) {
                saveToLocal();
            }
        }
    }

    /**
     * Builds the path from parentPath, a separator, the name and .yf, e.g. parent /data/box and
     * name Notes give /data/box/Notes.yf. That full path goes in as the constructor's parentPath;
     * a null name becomes null.yf by string concatenation.
     */
    public static TGFileFunction createBy(String parentPath, int fileBoxType, Boolean isSaveLocalIfNeed,String functionName,int functionType) {
        String fullPath = parentPath + File.separator + functionName + ".yf";
        TGFileFunction gFunction =  new TGFileFunction(fullPath,fileBoxType,isSaveLocalIfNeed,functionName,functionType);
        return gFunction;
    }

    /**
     * A directory at the target is only logged, and writing is still attempted. The file is
     * overwritten with an empty line followed by the JSON, and any error is only printed.
     */
    public void saveToLocal() {
        File fiFile = fetchFile();
        if (fiFile.isDirectory()) {
            Log.i(TAG, "saveToLocal: 是一个目录....!!");
        }
        String json = Utils.objectToJson(this, TGFileFunction.class);
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fiFile, false)))) {
            writer.newLine();
            writer.write(json);
            writer.flush();
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies createDate and fileType from the inherited fields, plus the six function fields, from
     * the parsed copy. An absent or empty file leaves every field as it was.
     */
    public void readFromLocal() {
        File fiFile = fetchFile();
        if (fiFile == null) {
            Log.i(TAG, "requestLoadProfileToCache: Not find.!!");
            return;
        }
        if (!fiFile.exists()) {
            Log.i(TAG, "requestLoadProfileToCache: Not find profile");
            return;
        }
        String json = TGFileUtil.readStringOfFile(fiFile);
        if (TextUtils.isEmpty(json)) {
            Log.i(TAG, "requestLoadProfileToCache: json is null.!");
            return;
        }
        TGFileFunction aProfile = Utils.jsonToObject(json, TGFileFunction.class);
        this.setCreateDate(aProfile.getCreateDate());
        this.setFileType(aProfile.getFileType());

        this.setfType(aProfile.getfType());
        this.setfName(aProfile.getfName());
        this.setfAIModeType(aProfile.getfAIModeType());

        this.setfNovelOutlineConnectStatus(aProfile.getfNovelOutlineConnectStatus());
        this.setfNovelType(aProfile.getfNovelType());
        this.setfOtherSetting(aProfile.getfOtherSetting());
    }

    /**
     * Codes 1 to 3 map to fixed literal names; Unknown and any other value fall back to the
     * localized Default string.
     */
    public String fetchAiModeTypeName(Context context) {
       String typeName = context.getString(R.string.Default);
       switch (getfAIModeType()) {
           case TGFileFunction.TGAIModeQwDeepSeek: {
               typeName = "DeepSeek";
               break;
           }
           case TGFileFunction.TGAIModeAITypeQWQPlus: {
               typeName = "QwQ-Plus";
               break;
           }
           case TGFileFunction.TGAIModeQwDeepSeekV3: {
               typeName = "DeepSeekV3";
               break;
           }
           default: {
               break;
           }
       }
       return typeName;
    }

    /**
     * Each code from 0 to 9 maps to its localized string, and 0 uses R.string.any. Only a value
     * outside that range returns the literal any, which is not localized.
     */
    public String fetchNovelTypeName(Context context) {
        String typeName = "any";
        switch (getfNovelType()) {
            case TGFileFunction.TGNovelTypeUnknow: {
                typeName = context.getString(R.string.any);
                break;
            }
            case TGFileFunction.TGNovelTypeWuxia: {
                typeName = context.getString(R.string.Wuxia);
                break;
            }
            case TGFileFunction.TGNovelTypeRomance: {
                typeName = context.getString(R.string.Romance);
                break;
            }
            case TGFileFunction.TGNovelTypeDetective: {
                typeName = context.getString(R.string.Detective);
                break;
            }
            case TGFileFunction.TGNovelTypeParanormal: {
                typeName = context.getString(R.string.Paranormal);
                break;
            }
            case TGFileFunction.TGNovelTypeScienceFiction: {
                typeName = context.getString(R.string.ScienceFiction);
                break;
            }
            case TGFileFunction.TGNovelTypeHistorical: {
                typeName = context.getString(R.string.Historical);
                break;
            }
            case TGFileFunction.TGNovelTypeMilitary: {
                typeName = context.getString(R.string.Military);
                break;
            }
            case TGFileFunction.TGNovelTypeFantasy: {
                typeName = context.getString(R.string.Fantasy);
                break;
            }
            case TGFileFunction.TGNovelTypeUrban: {
                typeName = context.getString(R.string.Urban);
                break;
            }
            default: {
                break;
            }
        }
        return typeName;
    }

    public int getfNovelOutlineConnectStatus() {
        return fNovelOutlineConnectStatus;
    }

    public void setfNovelOutlineConnectStatus(int fNovelOutlineConnectStatus) {
        this.fNovelOutlineConnectStatus = fNovelOutlineConnectStatus;
    }

    public int getfAIModeType() {
        return fAIModeType;
    }

    public void setfAIModeType(int fAIModeType) {
        this.fAIModeType = fAIModeType;
    }

    public int getfType() {
        return fType;
    }

    public void setfType(int fType) {
        this.fType = fType;
    }

    public String getfName() {
        return fName;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public int getfNovelType() {
        return fNovelType;
    }
    public void setfNovelType(int fNovelType) {
        this.fNovelType = fNovelType;
    }

    public String getfOtherSetting() {
        return fOtherSetting;
    }
    public void setfOtherSetting(String fOtherSetting) {
        this.fOtherSetting = fOtherSetting;
    }
}
