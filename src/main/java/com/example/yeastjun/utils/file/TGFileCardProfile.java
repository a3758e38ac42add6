/*
 * Stores a card's display and quiz settings as a JSON file inside its card package. The
 * constructor loads an existing file into this object, or writes the current defaults when
 * isCreate is set. saveToLocal converts the whole object to JSON and overwrites the file.
 * readFromLocal parses the file into a temporary instance and copies its settings onto this
 * object. Int fields hold the code groups defined below, and callers read and change them through
 * the getters and setters.
 */
package com.example.yeastjun.utils.file;

import android.text.TextUtils;
import android.util.Log;

import com.example.yeastjun.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * 卡片的一些附加信息
 * 卡片包内嵌的文件，以json记载卡片的配置信息
 */

public class TGFileCardProfile extends TGFileModel{
    private static final String TAG = "TGFileCardProfile- ";
    /**
     * Not used within this file.
     */
    public static final String pictureProfilePrefix = ".pictureProfilePrefix_";

    /**
     * Values for blurEffectType.
     */
    public static final int TGBlurEffectTypeNone = 0;
    public static final int TGBlurEffectTypeDark = 1;//黑暗
    public static final int TGBlurEffectTypeLight = 2;//明亮

    /**
     * Values for interactiveType; they decide which question object is meant to be used.
     */
    public static final int TGFInteractiveTypeNone = 0;//没有交互
    public static final int TGFInteractiveTypeChoiceQuestion = 1;//有选择题
    public static final int TGFInteractiveTypeEssayQuestion = 2;//有简答题

    /**
     * Values for animationType.
     */
    public static final int TGFAnimationTypeNone = 0; //没有动画
    public static final int TGFAnimationTypeTyping = 1; //打字
    public static final int TGFAnimationTypeStaticDisplay = 2;//静态显示（没有时间间隔而产生打字的效果）

    /**
     * Values for cardType; the default 0 is TGCardTypeNone.
     */
    public static final int TGCardTypeNone = 0; //没有卡片类型
    public static final int TGCardTypeOutlineOfNovel = 1; //小说的大纲卡片
    public static final int TGCardTypeChapterOfNovel = 2; //小说的各个章节卡片
    public static final int TGCardTypePoetry = 3; //诗词卡片

    /**
     * 所属卡包的摘要
     */
    private String summarize;

    /**
     * 卡片类型（见TGCardType...）
     */
    private int cardType = 0;

    /**
     * 模糊背景效果，一般为暗色系或者是明色系以达到风格统一的效果
     */
    private int blurEffectType = 0;

    /**
     * 卡片呈现的文字背景颜色
     */
    private String bgHexColorOfText = "#b8bd9a";//默认是淡绿色

    /**
     * 卡片的字体属性（比如：字体是宋体，繁体，还是楷体等）
     */
    private TGFileFontModel font;

    /**
     * 字体大小
     */
    private float fontSize = 30;

    /**
     *字阴影大小
     */
    private float fontShadowSize = 30;

    /**
     * 字体颜色
     */
    private String fontHexColorOfText = "000000";//默认是黑色

    /**
     * 打字速度
     */
    private float typingSpeed = 0.5f;

    /**
     *行间距
     */
    private float lineSpace = 10;

    /**
     *字体间距 (默认为5)
     */
    private float kern = 5;

    /**
     * 动画类型
     */
    private int animationType = 0;//默认是“没有动画”

    /**
     * 持续时间（用于被打字覆盖） （默认10秒）
     */
    private int secondsOfduration = 10;//默认是10秒

    //交互其实就是（选择题和简答题）
    /**
     * 交互类型(暂时有‘选择题’和‘简答题’两种...)
     */
    private int interactiveType = TGFInteractiveTypeNone;//默认是“没有交互”

    /**
     * 选择题
     */
    private TGChoiceQustion choiceQuestion;

    /**
     * 简答题
     */
    private TGEssayQuestion essayQuestion;

    /**
     * 是否自动摘取摘要
     */
    private Boolean isAutoSummarize = true;

    /**
     * 自定义的描述文字
     */
    private String describeStr = "";


    public TGFileCardProfile(String relativePath, int baseAdressType,Boolean isCreate) {
        super(relativePath, baseAdressType);
        // This overrides the type set by the base constructor, so a profile is never treated as a
        // card by fetchCardProfileNoSafe.
        this.fileType = FileTypeUnknow;
        File file = this.fetchFile();
        // Field initializers have already run by this point, so a new file written by saveToLocal
        // holds these defaults. A file that is read replaces them.
        if (file.exists()){
            readFromLocal();
        }else {
            if (isCreate){
                saveToLocal();
            }
        }
    }


    /**
     * 保存到本地
     */
    public void saveToLocal(){
        File file = this.fetchFile();
        if (file.isDirectory()){
            Log.i(TAG, "saveToLocal: 是一个目录....!!");
        }
        // The object is converted before the file is opened, so the JSON reflects field values as
        // they are at this call.
        String jsonStr = Utils.objectToJson(this, TGFileCardProfile.class);

        BufferedWriter writer = null;
        try {
            // Overwrite mode replaces any previous profile. A line break is written before the
            // JSON, so the file starts with an empty line.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file,false)));
            writer.newLine();
            writer.write(jsonStr);
            writer.flush();
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing again here covers the case where write throws before the close inside the
            // try.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从本地中读取（并赋值给当前对象）
     */
    public void readFromLocal(){
        File file = this.fetchFile();
        if (file == null){
            Log.i(TAG, "requestLoadProfileToCache: Not find.!!");
            return ;
        }
        if (!file.exists()) {
            Log.i(TAG, "requestLoadProfileToCache: Not find profile");
            return ;
        }
        String jsonStr = TGFileUtil.readStringOfFile(file);
        // A missing, unreadable or empty file leaves every field at its current value, whether a
        // default or an earlier read.
        if (TextUtils.isEmpty(jsonStr)){
            Log.i(TAG, "requestLoadProfileToCache: json is null.!");
            return ;
        }
        // The parsed copy is a separate object; its values are moved onto this one so existing
        // references to this profile see the loaded settings.
        TGFileCardProfile modelInLocal = Utils.jsonToObject(jsonStr, TGFileCardProfile.class);
        //属性赋值
        this.setSortIndex(modelInLocal.getSortIndex());
        this.setBlurEffectType(modelInLocal.getBlurEffectType());
        this.setBgHexColorOfText(modelInLocal.getBgHexColorOfText());
        this.setFont(modelInLocal.getFont());
        this.setFontSize(modelInLocal.getFontSize());
        this.setFontShadowSize(modelInLocal.getFontShadowSize());
        this.setFontHexColorOfText(modelInLocal.getFontHexColorOfText());
        this.setTypingSpeed(modelInLocal.getTypingSpeed());
        this.setLineSpace(modelInLocal.getLineSpace());
        this.setKern(modelInLocal.getKern());
        this.setAnimationType(modelInLocal.getAnimationType());
        this.setSecondsOfduration(modelInLocal.getSecondsOfduration());
        this.setInteractiveType(modelInLocal.getInteractiveType());
        this.setCardType(modelInLocal.getCardType());
        this.setChoiceQuestion(modelInLocal.getChoiceQuestion());
        this.setEssayQuestion(modelInLocal.getEssayQuestion());
        this.setNextNode(modelInLocal.getNextNode());
        this.setAutoSummarize(modelInLocal.getAutoSummarize());
        this.setSummarize(modelInLocal.getSummarize());
        this.setDescribeStr(modelInLocal.getDescribeStr());
    }

    public String getSummarize() {
        return summarize;
    }

    public void setSummarize(String summarize) {
        this.summarize = summarize;
    }

    public String getDescribeStr() {
        return describeStr;
    }

    public void setDescribeStr(String describeStr) {
        this.describeStr = describeStr;
    }

    /**
     * The Boolean can be null if set that way, and callers that unbox it would then fail.
     */
    public Boolean getAutoSummarize() {
        return isAutoSummarize;
    }

    public void setAutoSummarize(Boolean autoSummarize) {
        isAutoSummarize = autoSummarize;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }


    public int getBlurEffectType() {
        return blurEffectType;
    }

    /**
     * Expected to be one of the TGBlurEffectType codes above.
     */
    public void setBlurEffectType(int blurEffectType) {
        this.blurEffectType = blurEffectType;
    }

    public String getBgHexColorOfText() {
        return bgHexColorOfText;
    }

    public void setBgHexColorOfText(String bgHexColorOfText) {
        this.bgHexColorOfText = bgHexColorOfText;
    }

    public TGFileFontModel getFont() {
        return font;
    }

    public void setFont(TGFileFontModel font) {
        this.font = font;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public float getFontShadowSize() {
        return fontShadowSize;
    }

    public void setFontShadowSize(float fontShadowSize) {
        this.fontShadowSize = fontShadowSize;
    }

    public String getFontHexColorOfText() {
        return fontHexColorOfText;
    }

    public void setFontHexColorOfText(String fontHexColorOfText) {
        this.fontHexColorOfText = fontHexColorOfText;
    }

    public float getTypingSpeed() {
        return typingSpeed;
    }

    /**
     * Applies when animationType is TGFAnimationTypeTyping.
     */
    public void setTypingSpeed(float typingSpeed) {
        this.typingSpeed = typingSpeed;
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
    }

    public float getKern() {
        return kern;
    }

    public void setKern(float kern) {
        this.kern = kern;
    }

    public int getAnimationType() {
        return animationType;
    }

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    public int getSecondsOfduration() {
        return secondsOfduration;
    }

    /**
     * Counted in seconds; the default is 10.
     */
    public void setSecondsOfduration(int secondsOfduration) {
        this.secondsOfduration = secondsOfduration;
    }

    public int getInteractiveType() {
        return interactiveType;
    }

    /**
     * Expected to be one of the TGFInteractiveType codes, which choose between choiceQuestion and
     * essayQuestion.
     */
    public void setInteractiveType(int interactiveType) {
        this.interactiveType = interactiveType;
    }

    public TGChoiceQustion getChoiceQuestion() {
        return choiceQuestion;
    }

    public void setChoiceQuestion(TGChoiceQustion choiceQuestion) {
        this.choiceQuestion = choiceQuestion;
    }

    public TGEssayQuestion getEssayQuestion() {
        return essayQuestion;
    }

    public void setEssayQuestion(TGEssayQuestion essayQuestion) {
        this.essayQuestion = essayQuestion;
    }

}
