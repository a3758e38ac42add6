/*
 * Models one file or folder stored under one of two roots: the users root or the repository root.
 * The path is saved relative to that root, and the absolute File is rebuilt on each call to
 * fetchFile(). Name, suffix and parent helpers work from the relative path, so they never touch
 * the disk. copyFileTo and toDelete change the disk and then send an
 * "TGFileUpdateBroadcastReceiver" broadcast so the UI can refresh. Listeners in updateMap are
 * keyed by string and are called in turn by sendNotiUpdateUIBy.
 */
package com.example.yeastjun.utils.file;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.example.yeastjun.R;
import com.example.yeastjun.TGApplication;
import com.example.yeastjun.base.TGBaseModel;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 封装本app主要文件的基类
 * 主要封装了文件的基本信息：路径，名称和类型等
 */

public class TGFileBaseModel extends TGBaseModel{
    private static final String TAG = "TGFileBaseModel- ";
    /**
     * 基准路径类型
     */
    public static final int BaseAdressTypeRepository= 1;
    public static final int BaseAdressTypeProduct = 2;
    /**
     * fetchFile checks for this value only. Every other value, BaseAdressTypeProduct included,
     * resolves against the repository root.
     */
    public static final int BaseAdressTypeUsers = 50;

    /**
     * Codes kept in fileType. TGFileCard sets FileTypeYc, TGFileCardProfile sets FileTypeUnknow,
     * and fetchCardProfileNoSafe only acts on FileTypeYc.
     */
    public static final int FileTypeUnknow = 0;
    public static final int FileTypeImage = 10;
    public static final int FileTypeVideo = 30;
    public static final int FileTypeAudio = 40;
    public static final int FileTypeFolder = 50;
    public static final int FileTypeZip = 60;
    public static final int FileTypeRar = 70;
    public static final int FileTypeLyric = 80;
    public static final int FileTypeArticles = 90;
    public static final int FileTypePdf = 100;
    public static final int FileTypeObj = 110;
    public static final int FileTypeYf = 220;
    public static final int FileTypeYurl = 201;
    public static final int FileTypeYc = 400;

    public static int FileSubTypeUnknow = 0;
    public static int FileSubTypeEBook = 901;


    public static int UpdateTypeName = 0;
    public static int UpdateTypeAddSubFile = 10;
    public static int UpdateTypeCover = 1;
    public static int UpdateTypeGesturePassword = 20;
    public static int UpdateTypeSortMethod = 3;
    public static int UpdateTypeSummarize = 30;
    public static int UpdateTypeCommonInfo = 99;

    /**
     * Public field read directly by fetchSmartNameAndSuffix and fetchName, and through
     * getBaseAdressType by fetchFile.
     */
    public int baseAdressType = BaseAdressTypeRepository;
    private String relativePath;//相对'资料库'的目录（包含子目录的文件'名字' + 后缀）
    private String fileNameAndSuffix;//文件名字 + 后缀
    /**
     * Set to the current time here, then replaced in the constructor by the file's modification
     * time.
     */
    private Date createDate = new Date();
    public int sortIndex = 0;
    public int width = 0;
    public int height = 0;
    public int fileType = FileTypeUnknow;
    public int fileSubType = FileSubTypeUnknow;
    private String authorUserName;//（创建者 or 修改者）
    private String authorPlatformCode;//用户的平台码（诸如手机号等...）
    private String postId;//对应的远程id

    /**
     * 以“relativePath”为基准初始化TGFileBaseModel
     * @param relativePath
     * @param baseAdressType
     */
    public TGFileBaseModel(String relativePath,int baseAdressType) {
        // The path and root type must both be set before fetchFile runs below, because fetchFile
        // reads both to build the File.
        setRelativePath(relativePath);
        setBaseAdressType(baseAdressType);
        // The cached name is taken once here from the path given at construction. copyFileTo uses
        // this cached value, while fetchNameAndSuffix recomputes the name from the current
        // relativePath.
        setFileNameAndSuffix(TGFileUtil.fetchNameAndSuffix(relativePath));
        File file = fetchFile();
        // File.lastModified returns 0 when the file does not exist, so a model built for a path
        // not yet on disk gets the epoch as its date.
        setCreateDate(new Date(file.lastModified()));
    }

    /**
     * 判定当前文件是否存在
     * @return
     */
    public Boolean jugmentIsExist(){
        // The result is true for an existing directory as well as an existing file, since only
        // exists() is checked.
        File file = fetchFile();
        if (file == null){
            return false;
        }
        if (!file.exists()){
            return false;
        }
        return true;
    }

    /**
     * 获取当前文件的File句柄
     * @return
     */
    public File fetchFile(){
        // For example, with relativePath "a/b.txt" and the users type, the result is the users
        // root with "a/b.txt" appended; with any other type it is the repository root with
        // "a/b.txt" appended.
        if (getBaseAdressType() == BaseAdressTypeUsers){
            return new File(TGFileManager.share().fetchUsersFile(), this.relativePath);
        }
        return new File(TGFileManager.share().fetchRepositoryFile(),this.relativePath);
    }

    /**
     * 获取当前文件的绝对路径
     * @return
     */
    public String fetchUrlPath(){
        File file = fetchFile();
        String value = file.getAbsolutePath();
        return value;
    }

    /**
     * 获取文件名（含后缀）
     * @return
     */
    public String fetchNameAndSuffix(){
        return TGFileUtil.fetchNameAndSuffix(getRelativePath());
    }

    /**
     * 获取'通俗'名字命名 + 后缀(如‘Repositor’改名为‘资料库’,文件夹‘Download‘改名为’下载‘）
     * @return
     */
    public String fetchSmartNameAndSuffix(){
        // An empty or null relative path means the model is a root itself. It is labeled with the
        // Repository string for the repository type and with the Download string for every other
        // type.
        if (TextUtils.isEmpty(getRelativePath())){
            if (baseAdressType == BaseAdressTypeRepository){
                return TGApplication.getContext().getString(R.string.Repository);
            }
            return TGApplication.getContext().getString(R.string.Download);
        }
        return TGFileUtil.fetchNameAndSuffix(getRelativePath());
    }

    /**
     * 获取'通俗'名字命名
     * @return
     */
    public String fetchName(){
        if (TextUtils.isEmpty(getRelativePath())){
            if (baseAdressType == BaseAdressTypeRepository){
                return TGApplication.getContext().getString(R.string.Repository);
            }
            return TGApplication.getContext().getString(R.string.Download);
        }
        String str = TGFileUtil.fetchNameAndSuffix(getRelativePath());
        // The cut is made at the last dot, so "a.b.txt" gives "a.b". A name starting with its only
        // dot, such as ".profileOfCard", gives an empty string.
        if (str.contains(".")) {
            //还有点原因：需要去除后缀
            str = str.substring(0, str.lastIndexOf("."));
        }
        return str;
    }

    /**
     * 获取文件的后缀名字（含.）
     * @return
     */
    public String fetchSuffix(){
        // The returned value comes straight from TGFileUtil.fetchFileSuffix; per the doc comment
        // it includes the dot.
        String str = TGFileUtil.fetchFileSuffix(getRelativePath());
        return str;
    }

    /**
     * 获取父类目录的relativePath
     * @return
     */
    public String fetchFatherRelativePath(){
        return TGFileUtil.removeLastComponent(getRelativePath());
    }

    /**
     * 获取当前文件的父类文件夹
     * @return
     */
    public TGFolderModel fetchFatherFolder(){
        // When removeLastComponent yields null, no parent model can be built and null is returned,
        // so callers must check the result.
        String tempRelativePath = TGFileUtil.removeLastComponent(relativePath);
        if (tempRelativePath == null){
            Log.i(TAG, "fetchFatherFolder: tempRelativePath is null.!");
            return null;
        }

        TGFolderModel folderModel = new TGFolderModel(tempRelativePath,getBaseAdressType(),false);
        return folderModel;
    }

    /**
     * 清除当前用户缓存
     * @param context
     */
    public void cleanUserCache(Context context){}

    /**
     * 文件Copy到某一目录
     * @param folderModel
     */
    public void copyFileTo(TGFolderModel folderModel){
//        比如需要拷贝的文件为/a/b/c.txt
        File destFile = this.fetchFile();
//        目标目录
        String destFileUrl = folderModel.fetchFile().getAbsolutePath() + File.separator + this.getFileNameAndSuffix();

        // The source is this file's absolute path. The target is the folder's absolute path plus
        // the cached name, so copying "a/b/c.txt" into a folder at "/x" targets "/x/c.txt".
        Boolean isSuccess = TGFileUtil.copyFile(destFile.getAbsolutePath(), destFileUrl);
        // On a failed copy the method returns before the broadcast, so listeners are not told
        // anything.
        if (isSuccess == false) {
            Log.i(TAG, "copyFileTo: failture.!");
            return ;
        }
//        更新UI
        Intent intent = new Intent("TGFileUpdateBroadcastReceiver");
        // The broadcast goes through the application context and carries no extras, unlike the one
        // sent by toDelete.
        TGApplication.getContext().sendBroadcast(intent);
    }


    /**
     * 删除本文件夹（文件夹删除的话，附带着里面的文件也删除）
     * @param context （如果context为nil，那么删除后不更新UI了...）
     */
    public void toDelete(Context context) {
        File file = this.fetchFile();
        if (file != null) {
            TGFileUtil.deleteFolderFile(file.getAbsolutePath());
        }
//        更新UI
        if (context != null) {
            // The UI is told only when a context is passed in. The broadcast carries the relative
            // path and a type extra of 10, so receivers can tell a delete apart from the
            // extra-free copy broadcast.
            Intent intent = new Intent("TGFileUpdateBroadcastReceiver");
            intent.putExtra("relativePath", this.getRelativePath());
            intent.putExtra("type", 10);
            context.sendBroadcast(intent);
        }
    }

    public void copyAttachmentFileTo(TGFolderModel folderModel){

    }

    /**
     * 观察者模式接口
     */
    public interface OnUpdateListener{
        /**
         * The type is the noti value and the payload is the objc value passed to
         * sendNotiUpdateUIBy.
         */
        public void onUpdate(int type,Object objc);
    }
    // 用于维护订阅者们
    private transient Map<String, OnUpdateListener> updateMap = new HashMap<String, OnUpdateListener>();
    /**
     * 通知订阅者来更新UI
     * @param noti
     */
    public void sendNotiUpdateUIBy(int noti,Object objc){
        // HashMap values have no set order, so listeners are called in no fixed sequence. Each
        // runs synchronously on the caller's thread, and only one listener is kept per key.
        Collection<OnUpdateListener> listeners = getUpdateMap().values(); // 通知订阅者更新UI
        for (OnUpdateListener listener : listeners) {
            listener.onUpdate(noti, objc);
        }
    }

    /**
     * description 显示的文字
     * @return
     */
    public String fetchDescripText(Context context){
        return "";
    }

    public int getBaseAdressType() {
        return baseAdressType;
    }

    public void setBaseAdressType(int baseAdressType) {
        this.baseAdressType = baseAdressType;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public String getFileNameAndSuffix() {
        return fileNameAndSuffix;
    }

    public void setFileNameAndSuffix(String fileNameAndSuffix) {
        this.fileNameAndSuffix = fileNameAndSuffix;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getFileSubType() {
        return fileSubType;
    }

    public void setFileSubType(int fileSubType) {
        this.fileSubType = fileSubType;
    }

    public String getAuthorUserName() {
        return authorUserName;
    }

    public void setAuthorUserName(String authorUserName) {
        this.authorUserName = authorUserName;
    }

    public String getAuthorPlatformCode() {
        return authorPlatformCode;
    }

    public void setAuthorPlatformCode(String authorPlatformCode) {
        this.authorPlatformCode = authorPlatformCode;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public Map<String, OnUpdateListener> getUpdateMap() {
        // The map is transient, so Java serialization skips it and it can come back null. It is
        // recreated lazily here so sendNotiUpdateUIBy never iterates a null map.
        if (updateMap == null){
            updateMap = new HashMap<>();
        }
        return updateMap;
    }

    public void setUpdateMap(Map<String, OnUpdateListener> updateMap) {
        this.updateMap = updateMap;
    }

    public TGFileCardProfile fetchCardProfileNoSafe(){
        // Only card files carry a profile; every other type returns null at once.
        if (this.getFileType() != FileTypeYc){
            return null;
        }
        // Passing false means the card's content is not written, so only the existing card package
        // is inspected. The result is null when the package or profile is missing.
        TGFileCard card = new TGFileCard(getRelativePath(), getBaseAdressType(),false,"");
        return card.fetchCardProfileFile();
    }
}
