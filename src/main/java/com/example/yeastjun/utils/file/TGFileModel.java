/*
 * Wraps one file in the app's storage as a model that classifies its type at construction and
 * carries out rename, move and delete, with separate calls that move or copy its hidden companion
 * files. The constructor inspects the suffix and then the MIME type to set fileType, and later
 * operations branch on that value. Audio files own a .TGMP_ package folder beside them, articles
 * own a .TGProfileOfEbook_ profile, and cards own a card package. Any file may also have picture
 * or download profiles named from its full file name. Paths are relative and resolved through the
 * base address type, so a move updates both and then announces the change with a broadcast.
 */
package com.example.yeastjun.utils.file;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.example.yeastjun.R;
import com.example.yeastjun.TGApplication;

import java.io.File;
import java.util.Iterator;

public class TGFileModel extends TGFileBaseModel {
    private static final String TAG = "TGFileModel- ";
    public String mimeType;
    public String nextNode;

    public TGFileModel(String relativePath, int baseAdressType){
        super(relativePath, baseAdressType);
        //根据路径来获组织一个对象
        //首先判断文件是否存在
        File file = fetchFile();
        // If nothing exists at the path, the constructor stops here, leaving mimeType null and
        // fileType as the superclass set it. Lookups such as fetchLrcFile rely on this to build
        // models for paths and only then test existence.
        if (file.exists() == false){
            Log.i(TAG, "Not find this file.");
            return;
        }
        String suffix = TGFileUtil.fetchFileSuffix(file.getAbsolutePath());

        mimeType = TGFileUtil.getMimeType(file);
        // The order of checks matters. A name starting with a dot is type 0 before its suffix is
        // considered, so .hidden.lrc is 0 while song.lrc is 80. The app's own suffixes come next
        // and are matched case-sensitively, and only after them is the MIME type consulted.
        if (getFileNameAndSuffix().startsWith(".")){
            this.fileType = 0;
        }else if (suffix.equals(".lrc")){
            this.fileType = 80;
        }else if (suffix.equals(".obj")){
            this.fileType = 110;
        }else if (suffix.equals(".yurl")){
            this.fileType = 201;
        }else if (suffix.equals(".yf")){
            this.fileType = 220;
        }else if (suffix.equals(".yc")){
            this.fileType = 400;
        }else if (mimeType == null){
            this.fileType = 0;
        }else if (mimeType.contains("image")){
            this.fileType = 10;
            // Only images get dimensions, read from the file's URL path and stored through
            // setWidth and setHeight.
            Pair imageSize = TGFileUtil.fetchImageWidthHeight(fetchUrlPath());
            setWidth((Integer) imageSize.first);
            setHeight((Integer) imageSize.second);
        }else if (mimeType.contains("audio")){
            this.fileType = 40;
        }else if (mimeType.contains("video")){
            this.fileType = 30;
        }else if (mimeType.contains("text/plain") && suffix.equals(".txt")){
            this.fileType = 90;
            this.fileSubType = TGFileBaseModel.FileSubTypeEBook;
        }else if (mimeType.contains("application/epub+zip") && suffix.equals(".epub")){
            this.fileType = 90;
            this.fileSubType = TGFileBaseModel.FileSubTypeEBook;
        }else if (mimeType.contains("x-zip-compressed") ||
                mimeType.contains("application/zip") ||
                mimeType.contains("application/octet-stream")){
            // This branch also catches application/octet-stream, so a .rar file reported with that
            // MIME type becomes 60 and never reaches the rar branch below.
            this.fileType = 60;
        }else if (mimeType.contains("x-rar-compressed") || suffix.equals(".rar")||suffix.equals(".RAR")){
            this.fileType = 70;
        }else if (mimeType.contains("application/pdf")){
            this.fileType = 100;
        }else {
            this.fileType = 0;
        }

    }

    public static final String coverNameAndSuffixOfMusical = "TGCoverOfMusical.jpeg";
    public static final String suffixOfUrl = ".yurl";
    public static final String suffixOfFunction = ".yf";
    public static final String suffixOfCard = ".yc";

    /**
     * The path is updated only when the rename succeeds. Update listeners get the new name only
     * then as well.
     */
    public Boolean renameFile(String newName){
        File file = fetchFile();
        // The rename stays in the same parent directory, and newName is the full name including
        // any suffix. For example, Music/a.mp3 renamed to b.mp3 gets the relative path
        // Music/b.mp3.
        Boolean result = file.renameTo(new File(file.getParentFile(), newName));
        if (result){
            //成功
            setRelativePath(TGFileUtil.removeLastComponent(getRelativePath()) + File.separator + newName);
            // The cached name is refreshed from the new path so it matches the name the listeners
            // are told.
            setFileNameAndSuffix(TGFileUtil.fetchNameAndSuffix(getRelativePath()));
        }

        Iterator iterator = getUpdateMap().values().iterator();
        while (result && iterator.hasNext()){
            OnUpdateListener block = (OnUpdateListener) iterator.next();
            block.onUpdate(UpdateTypeName,newName);
        }

        return result;
    }

    /**
     * The model's path and base type switch to destFolder and the broadcast goes out only if
     * moveFile returns true. The return value is the only failure signal.
     */
    public Boolean moveFileTo(TGFolderModel destFolder){

        File file = fetchFile();
        if (file == null){
            //源文件为空
            Log.i(TAG, "moveFileTo: file is null.!!");
            return false;
        }
        if (destFolder == null){
            //的目标文件夹为空
            Log.i(TAG, "moveFileTo: dest folder is null.!!");
            return false;
        }
        File destFolderFile = destFolder.fetchFile();
        // The destination keeps the source file's name, and the model's new relative path is built
        // from the destination folder's path plus fetchNameAndSuffix.
        File destFile = new File(destFolderFile, file.getName());
        Boolean result = TGFileUtil.moveFile(file.getPath(), destFile.getPath());
        if (!result){
            return result;
        }

        // Both the path and the base type come from the destination, which may live under a
        // different base address. After this, attachment lookups such as
        // fetchMusicalPackageDirectory resolve next to the new location, so moveAttachmentFileTo
        // finds the old companions only if it runs before this method.
        setRelativePath(destFolder.getRelativePath() + File.separator + fetchNameAndSuffix());
        setBaseAdressType(destFolder.getBaseAdressType());

        //发送更新广播,
        Intent intent = new Intent("TGFileUpdateBroadcastReceiver");
        intent.putExtra("relativePath", getRelativePath());
        intent.putExtra("type", TGFileUpdateBroadcastReceiver.TypeMove);
        TGApplication.getContext().sendBroadcast(intent);

        return result;
    }

    /**
     * Always returns true, even when the companions are missing. The audio package moves
     * asynchronously and its empty callback drops the outcome. Other file types have no companions
     * here and return at once.
     */
    public Boolean moveAttachmentFileTo(TGFolderModel destFolder){

        //附件如何处理.

        if (getFileType() == TGFileBaseModel.FileTypeAudio){
            //音频 处理，跟随移动一些附件
            //音频伴生的附件。有 .lrc歌词文件，音乐专辑/专辑随机，音频的频谱，音频对应视频

            TGFolderModel audio = fetchMusicalPackageDirectory();
            if (audio == null){
                //空
                return true;
            }

            audio.moveFileTo(destFolder, new TGFolderModel.OnLoadBlock() {
                @Override
                public void onLoad(int state, TGFileBaseModel dest) {

                }
            });
        }else if (getFileType() == TGFileBaseModel.FileTypeArticles && getFileSubType() == TGFileBaseModel.FileSubTypeEBook){

            TGProfileOfEbook profileOfEbook = fetchProfileOfEbookForEpub();
            if (profileOfEbook == null){
                return true;
            }
            profileOfEbook.moveFileTo(destFolder);
        }
        return true;
    }

    @Override
    public void copyAttachmentFileTo(TGFolderModel destFolder){
        // Base-class companions are copied first, then the audio package or ebook profile,
        // depending on the type set in the constructor.
        super.copyAttachmentFileTo(destFolder);

        if (this.fileType == TGFileBaseModel.FileTypeAudio){
            //音频 处理，跟随复制一些附件
            //音频伴生的附件。有 .lrc歌词文件，音乐专辑/专辑随机，音频的频谱，音频对应视频

            TGFolderModel audio = fetchMusicalPackageDirectory();
            if (audio == null){
                //空
                return;
            }

            audio.copyFileTo(destFolder);

        }else if (getFileType() == TGFileBaseModel.FileTypeArticles && getFileSubType() == TGFileBaseModel.FileSubTypeEBook){

            TGProfileOfEbook profileOfEbook = fetchProfileOfEbookForEpub();
            if (profileOfEbook == null){
                return;
            }
            profileOfEbook.copyFileTo(destFolder);
        }

    }

    /**
     * Moves the file into destFolder under newName with File.renameTo only. Unlike moveFileTo, it
     * leaves this model's relative path, name and base type unchanged, sends no broadcast and
     * calls no update listeners, so callers must build a new model for the new path.
     */
    public Boolean moveFileAndModifyName(TGFolderModel destFolder, String newName){
        //移动并改名
        File file = fetchFile();
        if (file == null){
            //源文件为空
            Log.i(TAG, "moveFileTo: file is null.!!");
            return false;
        }
        if (destFolder == null){
            //的目标文件夹为空
            Log.i(TAG, "moveFileTo: dest folder is null.!!");
            return false;
        }
        File destFolderFile = destFolder.fetchFile();
        File destFile = new File(destFolderFile, newName);
        Boolean result = file.renameTo(destFile);
        return result;
    }

    @Override
    public TGFolderModel fetchFatherFolder(){
        String relativePathOfParent = TGFileUtil.removeLastComponent(getRelativePath());
        // The parent model uses this file's base address type and is not auto-created, so a
        // missing parent yields null rather than a new directory. For example, for Music/a.mp3 the
        // parent path is Music.
        TGFolderModel fatherModel = new TGFolderModel(relativePathOfParent, baseAdressType, false);

        if (fatherModel.fetchFile() == null){
            //不存在
            return null;
        }
        if (fatherModel.fetchFile().exists() == false){
            //不存在
            return null;
        }
        return fatherModel;
    }

    /**
     * .TGMP_xxxx(歌曲名)
     * @return 路径为 .TGMP_xxx 的File创建一个对象，
     *          此时该文件夹可能存在 也可能不在
     *          可用
     *          jugmentIsExist()
     *          等方法来判断
     *          注意：为空则代表找不到父目录
     */
    public TGFolderModel fetchMusicalPackageDirectory(){   //歌曲包

        TGFolderModel fatherFolder = fetchFatherFolder();
        if (fatherFolder == null){
            return null;
        }

        // Built from the parent model's path, so a null parent stops the lookup before any path is
        // formed.
        String name = fatherFolder.getRelativePath() + File.separator + ".TGMP_" + fetchName();

        TGFolderModel musicalDirectory = new TGFolderModel(name, getBaseAdressType(), false);

        return musicalDirectory;

    }

    /**
     *
     * @return lrc歌词文件
     * 因为是 ： .TGMP_歌曲名/歌曲名.lrc
     * 所以歌词文件应该放在歌词文件包中
     */
    public TGFileModel fetchLrcFile(){
        //找伴随 歌曲的歌词。
        //应该放在 歌曲 对应的 歌曲包中
        //.TGMP_歌曲名/歌曲名.lrc
        TGFolderModel musicalPackage = fetchMusicalPackageDirectory();
        if (musicalPackage == null){
            //空
            Log.i(TAG, "fetchLrcFile: Not find musical package.!");
            return null;
        }
        // The lyric file sits inside the package and shares fetchName() with the audio file, plus
        // .lrc; a model is returned only when that file exists.
        String name = musicalPackage.getRelativePath() + File.separator + fetchName() + ".lrc";
        TGFileModel lrcFile = new TGFileModel(name, getBaseAdressType());
        if (lrcFile.fetchFile() == null){
            //不存在
            return null;
        }
        if (lrcFile.fetchFile().exists() == false){
            //不存在
            return null;
        }
        return lrcFile;
    }


    public File fetchMucscialCoverPictureFile(){

        TGFolderModel musicalPackage = fetchMusicalPackageDirectory();
        if (musicalPackage == null){
            //空
            Log.i(TAG, "fetchLrcFile: Not find musical package.!");
            return null;
        }
        // The cover name is fixed, so each package holds at most one cover. The raw File is
        // returned, not a model.
        String name = musicalPackage.getRelativePath() + File.separator + coverNameAndSuffixOfMusical;
        TGFileModel coverPictureFile = new TGFileModel(name, getBaseAdressType());
        if (coverPictureFile.fetchFile() == null){
            //文件不存在
            return null;
        }
        if (coverPictureFile.fetchFile().exists() == false){
            //不存在
            return null;
        }
        return coverPictureFile.fetchFile();
    }

    /**
     * .TGMP_xxxx(歌曲名)
     * @return 路径为 .TGMP_xxx/TGEAlbumPackage 的File创建一个对象，
     *          不存在时返回空
     */
    public TGFolderModel fetchMuscialAlbumPackage(Boolean autoCreat){
        // Unlike fetchMusicalPackageDirectory, this builds the path from this file's own relative
        // path without checking that the parent exists. autoCreat is passed to the folder model,
        // and null is returned whenever jugmentIsExist reports the folder missing.
        String name = TGFileUtil.removeLastComponent(getRelativePath()) +
                File.separator +
                ".TGMP_" +
                fetchName() +
                File.separator +
                "TGEAlbumPackage";

        TGFolderModel model = new TGFolderModel(name, getBaseAdressType(), autoCreat );
        if (model.jugmentIsExist()){
            return model;
        }else {
            return null;
        }
    }

    public void fetchMusicalCoverVideoFile(final TGFolderModel.OnLoadBlock completion){

        final TGFolderModel musicalPackage = fetchMusicalPackageDirectory();
        if (musicalPackage == null){
            //空
            Log.i(TAG, "fetchLrcFile: Not find musical package.!");
            // The completion is called synchronously with failure when the parent folder cannot be
            // found.
            completion.onLoad(TGFolderModel.OnLoadBlockStatusFailture, null);
            return;
        }
        musicalPackage.requestAsyncLoadFiles(new TGFolderModel.OnLoadBlock() {
            @Override
            public void onLoad(int state, TGFileBaseModel model) {

                // Load states other than finished are ignored, so a failed package load never
                // reaches the completion.
                if (state != TGFolderModel.OnLoadBlockStatusFinished){
                    return;
                }
                Boolean exitVideo = false;
                // Reports the first child whose type is video and stops there; with no video the
                // completion gets failure.
                for (TGFileBaseModel tmodel : musicalPackage.getFiles()){
                    if (tmodel.getFileType() == TGFileBaseModel.FileTypeVideo){
                        exitVideo = true;
                        completion.onLoad(TGFolderModel.OnLoadBlockStatusFinished, tmodel);
                        break;
                    }
                }
                if (exitVideo == false){
                    //找不到
                    completion.onLoad(TGFolderModel.OnLoadBlockStatusFailture, null);
                }
            }
        });
    }

    public Boolean fetchIshowSpectrum(){

        TGFolderModel musicalPackage = fetchMusicalPackageDirectory();
        if (musicalPackage == null){
            //是空的
            Log.i(TAG, "fetchIshowSpectrum: Not find musical package.!");
            return false;

        }

        //读取歌曲包里是否显示频谱
        Boolean ishowed = musicalPackage.getAudioIsShowSpectrum();

        return ishowed;
    }

    public TGProfileOfEbook fetchProfileOfEbookForEpub(){

        // Ebooks of both kinds, .txt and .epub, were given type 90 in the constructor, so both
        // pass this check; anything else gets null.
        if (this.fileType != TGFileBaseModel.FileTypeArticles){
            Log.i(TAG, "fetchProfileOfEbookForEpub: file type is error.!");
            return null;//不是 txt 或者 epub 的就不支持
        }

        //获得Ebook的文件
        //找 .TGProfileOfEbook_XXXX
        //如果找不到父目录就只能返回 .TGProfileOfEbook_XXXX 文件的 fileModel
        //如果找到。就根据父目录下的 .TGProfileOfEbook_XXXX 文件模型读取后返回
        TGFolderModel fatherFolder = fetchFatherFolder();
        String name = TGFileUtil.removeLastComponent(getRelativePath()) + File.separator + ".TGProfileOfEbook_" + fetchName();
        // The profile path is the same either way. Only when the parent folder exists is the
        // profile read from disk; otherwise the model is returned unread and carries its default
        // values.
        if (fatherFolder == null){
            //没有父目录
            Log.i(TAG, "fetchProfileOfEbookForEpub: Not find father folder.!");
            TGProfileOfEbook ebook = new TGProfileOfEbook(name, getBaseAdressType());
            return ebook;
        }else {

            String nameOfFather = fatherFolder.getRelativePath() + File.separator + ".TGProfileOfEbook_" + fetchName();
            TGProfileOfEbook ebook = new TGProfileOfEbook(nameOfFather, getBaseAdressType());
            ebook.readFromLocal();
            return ebook;
        }

    }

    public TGFilePictureProfile fetchPictureProfile(Boolean isCreat){

        // The profile lives beside this file and is named from the full name with suffix, so a.jpg
        // and a.png get separate profiles. With isCreat true the profile constructor writes
        // default settings when the file is missing, and the model is returned even if nothing
        // exists on disk.
        String name = TGFileUtil.removeLastComponent(getRelativePath());
        name = TGFileUtil.appendComponent(name, TGFilePictureProfile.pictureProfilePrefix + getFileNameAndSuffix());

        TGFilePictureProfile profile = new TGFilePictureProfile(name, getBaseAdressType(), isCreat);

        return profile;
    }

    public TGFileDownloadProfile fetchDownloadProfile(Boolean isCreat){

        String name = TGFileUtil.removeLastComponent(getRelativePath());
        // Named like the picture profile but with the .TGProfileOfDownload_ prefix. Unlike
        // fetchPictureProfile, this returns null when the profile file does not exist after
        // construction.
        name = TGFileUtil.appendComponent(name, ".TGProfileOfDownload_" + getFileNameAndSuffix());
        TGFileDownloadProfile downloadProfile = new TGFileDownloadProfile(name, getBaseAdressType(), isCreat);
        if (downloadProfile.jugmentIsExist()){
            return downloadProfile;
        }else {
            return null;
        }


    }

    @Override
    public void cleanUserCache(Context context){
        // For articles the profile lookup cannot return null, since the type check inside
        // fetchProfileOfEbookForEpub passes.
        if (this.getFileType() == TGFileBaseModel.FileTypeArticles){
            //文本
            //移除阅读进度
            TGProfileOfEbook photoEbookProfile = fetchProfileOfEbookForEpub();
            photoEbookProfile.toDelete(context);

        }else if (this.getFileType() == TGFileBaseModel.FileTypeYurl){
            //删除cookie
            //清除cookie即可
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.flush();
        }

    }

    @Override
    public void toDelete(Context context) {

        //找到下载进度文件
        TGFileDownloadProfile downloadProfile = fetchDownloadProfile(false);
        if (downloadProfile != null && downloadProfile.jugmentIsExist()){
            //不为空。并且，存在
            //删除自己
            downloadProfile.toDelete(context);
        }

        if (this.getFileType() == TGFileBaseModel.FileTypeAudio){
            //如果是音乐的话

            TGFolderModel musical = fetchMusicalPackageDirectory();
            if (musical != null){
                musical.toDelete(context);
            }
        }else if (this.getFileType() == TGFileBaseModel.FileTypeYc){
            //是卡片的话
            //删除 卡片包.
            TGFolderModel cardPackage = new TGFileCard(getRelativePath(), getBaseAdressType(), false, "").fetchCardPackageDirectory();
            cardPackage.toDelete(context);
        }

        super.toDelete(context);
    }

    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String fetchDescripText(Context context) {
        String infor = "";
        if (context != null){
            // Without a context the label is left out and only the formatted size is returned. The
            // size is the file's length in bytes, formatted by convetByteToFormatString.
            infor = context.getString(R.string.file_size);
        }
        infor = infor + TGFileUtil.convetByteToFormatString(fetchFile().length());
        return infor;
    }

    public void setSortIndexSyncToProfile(int index){

        // sortIndex changes for every file type. Only cards also persist it, by writing it into
        // the card profile and saving that at once.
        sortIndex = index;
        //如果是卡片的话，同步到卡片配置
        if (this.fileType != TGFileBaseModel.FileTypeYc){
            return;
        }
        TGFileCardProfile cardProfile = new TGFileCard(getRelativePath(), getBaseAdressType(), false, "").fetchCardProfileFile();
        if (cardProfile == null){
            Log.i(TAG, "setSortIndexSyncToProfile: Not find profile.!!");

            return;
        }
        cardProfile.setSortIndex(index);
        cardProfile.saveToLocal();
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getNextNode() {
        return nextNode;
    }

    public void setNextNode(String nextNode) {
        this.nextNode = nextNode;
    }
}
