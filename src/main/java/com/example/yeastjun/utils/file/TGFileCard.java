/*
 * Represents a card file whose content is HTML, with a hidden sibling folder called the card
 * package. The package holds an images folder, a JSON profile and a cover image. Passing isCreate
 * writes the given HTML over the file at construction. Each package lookup first rebuilds the
 * package folder model from the card's parent path and name, and returns null when that folder is
 * missing.
 */
package com.example.yeastjun.utils.file;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class TGFileCard extends TGFileModel{
    private static final String TAG = "TGFileCard";
    public static String coverNameAndSuffixOfText = "TGCoverOfText.jpeg";
    public static String profileOfCard = ".profileOfCard";
    public static String cardPackagePrefix = ".TGCard_";

    public TGFileCard(String relativePath, int baseAdressType,Boolean isCreate,String htmlStr) {
        super(relativePath, baseAdressType);
        // This runs after the base constructor, so fileType is still the default while the base
        // constructor runs.
        this.fileType = FileTypeYc;
        if (isCreate) {
            saveToLocal(htmlStr);
        }
    }

    /**
     * 保存到本地
     */
    public void saveToLocal(String htmlStr){
        // A directory at this path is only logged; the write is still attempted, and any exception
        // is printed rather than thrown.
        File file = this.fetchFile();
        if (file.isDirectory()){
            Log.i(TAG, "saveToLocal: 是一个目录....!!");
        }
        // The stream opens in overwrite mode and a line break is written before the HTML, so the
        // stored file begins with an empty line.
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file,false)))) {
            writer.newLine();
            writer.write(htmlStr);
            writer.flush();
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String readHtmlFromLocal(){
        File file = this.fetchFile();
        if (file == null){
            Log.i(TAG, "requestLoadProfileToCache: Not find.!!");
            return "";
        }
        if (!file.exists()) {
            Log.i(TAG, "requestLoadProfileToCache: Not find profile");
            return "";
        }
        String jsonStr = TGFileUtil.readStringOfFile(file);
        // A missing file and empty content both give "", so callers always get a non-null string.
        if (TextUtils.isEmpty(jsonStr)){
            Log.i(TAG, "requestLoadProfileToCache: json is null.!");
            return "";
        }
        return jsonStr;
    }

    /**
     * 获取卡片包目录路径
     * @return
     */
    public TGFolderModel fetchCardPackageDirectory(){
        // The package is a dot-prefixed sibling named after the card without its suffix. For
        // example, parent "notes" and name "poem" give "notes/.TGCard_poem".
        String cardPackagePath = fetchFatherRelativePath() + File.separator + cardPackagePrefix + this.fetchName();
        TGFolderModel folderModel = new TGFolderModel(cardPackagePath, this.getBaseAdressType(),true);
        return folderModel;
    }

    /**
     * 获取卡片包 图片目录路径
     * @return
     */
    public TGFolderModel fetchCardImgsDirectory(){
        TGFolderModel packageFolderModel = this.fetchCardPackageDirectory();
        if (!packageFolderModel.jugmentIsExist()){
            Log.i(TAG, "fetchCardImgsDirectory: Not find imgs directory.!!");
            return null;
        }
        // The images folder is only checked through its package; whether "images" itself exists is
        // left to the caller.
        String imagsPath = packageFolderModel.getRelativePath() + File.separator + "images";
        TGFolderModel folderModel = new TGFolderModel(imagsPath, this.getBaseAdressType(),true);
        return folderModel;
    }

    /**
     * 获取卡片包的profile文件
     * @return
     */
    public TGFileCardProfile fetchCardProfileFile(){
        TGFolderModel packageFolderModel = this.fetchCardPackageDirectory();
        if (!packageFolderModel.jugmentIsExist()){
            Log.i(TAG, "fetchCardProfileFile: Not find card package.!!");
            return null;
        }
        String profileFilePath = packageFolderModel.getRelativePath() + File.separator + profileOfCard;
        // The true flag makes the profile constructor write a default profile when none exists.
        // The existence check below therefore fails only if that write did not produce a file.
        TGFileCardProfile profile = new TGFileCardProfile(profileFilePath,getBaseAdressType(),true);
        if (!profile.jugmentIsExist()){
            Log.i(TAG, "fetchCardProfileFile: card profile not find.!!");
            return null;
        }
        return profile;
    }

    /**
     * 获取卡片包的文字封面文件
     * @return
     */
    public File fetchCardCoverFile(){
        TGFolderModel packageFolderModel = this.fetchCardPackageDirectory();
        if (!packageFolderModel.jugmentIsExist()){
            Log.i(TAG, "fetchCardProfileFile: Not find card package.!!");
            return null;
        }
        String coverFilePath = packageFolderModel.getRelativePath() + File.separator + coverNameAndSuffixOfText;
        TGFileModel coverFile = new TGFileModel(coverFilePath, this.getBaseAdressType());
        if (!coverFile.jugmentIsExist()){
            Log.i(TAG, "fetchCardCoverFile: card cover not find.!!");
            return null;
        }
        // The cover is a fixed file name inside the package, and the absolute File is returned
        // rather than the model.
        return coverFile.fetchFile();
    }

    /**
     * 获取卡片的纯文本内容
     * @return
     */
    public String fetchCardRawStr(){
        String htmlStr = readHtmlFromLocal();
        String textStr = TGHtmlHelp.htmlToText(htmlStr);
        // A null from the converter becomes "", so the result is never null.
        if (textStr == null){
            Log.i(TAG, "fetchCardRawStr: Not find text.!!");
            textStr = "";
        }
        return textStr;
    }
}
