/*
 * Represents one storage folder as an in-memory model whose user settings and child list are kept
 * in a hidden JSON profile file inside that folder. Building an instance reads that profile, or
 * writes a new one when it is absent. requestAsyncLoadFiles later re-reads the directory on a
 * background thread, rebuilds the child list, guesses a watch mode from file-type counts, sorts
 * the list and writes the profile back. Load requests are numbered through currentSyncFilesStep,
 * so a load that has been superseded hands its callback to the newest load, which calls it back
 * from loadsBlock at the end. Other methods rename, move, copy or zip the folder, set its cover,
 * classify its content, check whether it may be published and group audio tracks with lyric files
 * into hidden package folders.
 */
package com.example.yeastjun.utils.file;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.example.yeastjun.R;
import com.example.yeastjun.TGApplication;
import com.example.yeastjun.base.OnOperateBlock;
import com.example.yeastjun.base.TGResultCommonModel;
import com.example.yeastjun.utils.RegexUtil;
import com.example.yeastjun.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Folder variant of the base file model. fileType 50 marks a folder, and the profile loader uses
 * the same number to decide whether a stored child entry is rebuilt as a folder or as a plain
 * file.
 */
public class TGFolderModel extends TGFileBaseModel {

    /**
     * Callback for loads. loadStatus is one of the OnLoadBlockStatus constants, and the model
     * argument is the child just read during Loading (null when that entry was skipped) and null
     * for Finished or Failture.
     */
    public interface OnLoadBlock {
        void onLoad(int loadStatus, TGFileBaseModel tgFileBaseModel);
    }


    /**
     * Status codes passed to OnLoadBlock. Unknow is declared, but the loaders here send only
     * Loading, Finished and Failture.
     */
    public static final int OnLoadBlockStatusUnknow = 0;
    public static final int OnLoadBlockStatusLoading = 1;
    public static final int OnLoadBlockStatusFinished = 2;
    public static final int OnLoadBlockStatusFailture = 3;

    /**
     * Sort keys for updateFilesSort. Any other value leaves the list in its current order, apart
     * from the optional reverse.
     */
    public static final int SortTypeCreateTime = 0;
    public static final int SortTypeFileName= 10;
    public static final int SortTypeCustom= 20;
    /// 文件夹智能模式
    public static final int WatchModelDefaultIntellect = 0; //根据子文件内容智能推测出最终watch模式并保存
    /**
     * Watch modes. fetchWatchModelNameBy and fetchGuessFileTypeName map them to string resources,
     * and the content classifiers assign some of them to guessWatchModel.
     */
    public static final int WatchModelFile = 1;
    public static final int WatchModelAlbum = 2;
    public static final int WatchModelComic = 3;
    public static final int WatchModelMusicHall = 4;
    public static final int WatchModelCinema = 5;
    public static final int WatchModelEbook = 6;
    public static final int WatchModel3DModel = 7;
    public static final int WatchModelWeb = 8;
    public static final int WatchModelCardPackage = 9;

    /**
     * Play orders for audio, mapped to labels by fetchMusicalPlayModelName.
     */
    public static final int MusicalPlayModelSequential = 0;
    public static final int MusicalPlayModelRandom= 1;
    public static final int MusicalPlayModelSingleCirculation= 2;


    /**
     * Name of an archive metadata folder that addFile deletes from disk whenever a listing
     * contains it.
     */
    public static final String RubshFile1 = "__MACOSX";
    /**
     * Hidden profile file kept inside every folder that has been modelled. Its leading dot also
     * keeps it out of the child list.
     */
    public static final String profileNameAndSuff = ".TGFolderProfile";
    /**
     * Cover image stored inside the folder itself. It is filtered out of listings and out of
     * content counts.
     */
    public static final String coverNameAndSuff = "TGCoverOfFolder.jpeg";
    /**
     * Prefix of the per-track package folders built by createMusicalPackage. Because the prefix
     * starts with a dot, addFile hides those folders as well.
     */
    public static final String musicPackagePrefix = ".TGMP_";
    public static final String albumOfMusicalPackage = "TGEAlbumPackage";
    public static final String kNotiChangeCoverOfFolder = "kNotiChangeCoverOfFolder";
    /**
     * Default password that the no-argument fetchCompressZip hands to the zip utility.
     */
    public static final String passwordForCompressOrDepress = "ZIP_PASSWORD_PLACEHOLDER";

    private static final String TAG = "TGFolderModel- ";
    private float profileVersion = 1.0f;
    private String uniqueId;
    private List<TGFileBaseModel> files  = new ArrayList<>();
    private String thumnailRelativePath;

    private int watchModel = WatchModelDefaultIntellect; //显示模式 (用户设定)
    private int guessWatchModel = WatchModelFile; //显示模式 (程序推测，具体见具体实现的交代)

    private int imgCount = 0;
    private int audioCount = 0;
    private int videoCount = 0;
    private int eBookCount = 0;
    private int pdfCount = 0;
    private int otherFileCount = 0;
    private int sortType = SortTypeFileName;  // 排序方式
    private Boolean isDescendingOrder = false; //是否降序。 默认正向排序 升序
    private Boolean isNeedGesturePassword = false; //是否需要手势密码才能进入
    private Boolean allowExport = true; //允许导出
    private Boolean audioIsShowSpectrum = false; //音乐显示频谱


    private float watchProgressOfComic = 0.0f;
    private int musicalPlayModel = MusicalPlayModelSequential;

    // 同步中自定义参数
    // 同步本地文件时的序列号。 当列表在请求加载本地文件时，可能会调用多次加载本地文件加载。会通过这个自定义的值来决定执行哪一个， 其他是废弃不会执行的
    private transient volatile int currentSyncFilesStep = 0;
    /**
     * Step number of the most recent load that ran to completion. It is read and written only
     * inside the synchronized loader, and a waiting request compares its own step against it to
     * skip work that is already stale.
     */
    private transient int finishedSyncFilesStep = 0;

    /**
     * 加载完成的回调数组
     */
    private transient List<OnLoadBlock> loadsBlock= new ArrayList<>();



    /**
     * Builds the model without creating the directory and without touching the profile file.
     */
    private TGFolderModel(String _urlPath, int _baseAdressType) {
        super(_urlPath,_baseAdressType);
        fileType = 50;

    }

    /**
     * Optionally creates the directory first. It then either loads the existing profile into this
     * instance or writes a new profile from the current defaults. When the directory does not
     * exist, the profile step does nothing.
     */
    public TGFolderModel(String _urlPath, int _baseAdressType, Boolean needCreate) {
        super(_urlPath,_baseAdressType);
        fileType = 50;
        if (needCreate) {
            createFolder();
        }

        syncProfileFile();
    }


    /**
     * The list is recreated when the field is null, so callers always get a non-null list to add
     * to or loop over.
     */
    public List<OnLoadBlock> getLoadsBlock() {
        if (loadsBlock == null) {
            loadsBlock = new ArrayList<>();
        }
        return loadsBlock;
    }

    /**
     * Makes the directory, including missing parents, and stamps the creation date. For base
     * address type 2, export is also switched off. In the constructor this runs just before the
     * profile sync, so a newly created profile records both values.
     */
    public void createFolder() {
        File file = fetchFile();
        file.mkdirs();

        setCreateDate(new Date());
        if (getBaseAdressType() == 2) {
            allowExport = false;
        }
    }

    // profile
    public File fetchProfileFile() {
        // Returns null instead of a File when the folder itself is missing, and callers use that
        // null to skip profile work. Otherwise the returned file may or may not exist yet.
        File file = fetchFile();
        if (!file.exists()) {
            Log.i(TAG, "folder: Not find.!!");
            return null;
        }

        File fileProfile = new File(file, profileNameAndSuff);
        return fileProfile;
    }

    /**
     * Chooses between first-time creation and reading. An existing profile is never recreated
     * here, so settings saved earlier survive a new instance.
     */
    public void syncProfileFile() {
        File fileProfile = fetchProfileFile();
        if (fileProfile == null) {
            Log.i(TAG, "syncProfileFile: Not find.!");
            return;
        }

        if (!fileProfile.exists()) {
            createProfileFile();
        }else {
            requestLoadProfileToCache();
        }
    }

    /**
     * Forms a new unique id from "Android", the current time in milliseconds and the folder name,
     * then serialises the whole model. The JSON is written after a leading newline. I/O errors are
     * only printed, which leaves the folder without a profile.
     */
    private void createProfileFile() {
        setUniqueId("Android" + String.valueOf(new Date().getTime()) + fetchName());
        File file = fetchProfileFile();

        String profileJson = Utils.objectToJson(this,TGFolderModel.class);

        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file,false)))) {
            writer.newLine();// 换行
            writer.write(profileJson);
            writer.flush();
            writer.close();// 关闭文件

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the profile with the full current state, child list included, so it belongs after
     * files has been rebuilt and sorted. Write failures are logged and swallowed, and the stream
     * is closed in finally either way.
     */
    public void syncProfileToLocal() {
        Log.i(TAG, "syncProfileToLocal: 同步到本地: name="+fetchName() + " IsShowSpectrum="+getAudioIsShowSpectrum());
        File file = fetchProfileFile();
        String profileJson = Utils.objectToJson(this,TGFolderModel.class);
        profileJson.substring(profileJson.length() - 1);



        BufferedWriter out = null;
        try {
            out  = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getAbsolutePath(), false)));
            out.write(profileJson);
            out.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i(TAG, "syncProfileToLocal: FileNotFoundException");
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.i(TAG, "syncProfileToLocal: IOException");
        } finally {
            try {
                if (out != null) {
                    out.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Copies the persisted settings onto this instance and replaces the child list with the
     * entries stored in the profile, without reading the directory. A missing or empty profile
     * leaves everything as it was.
     */
    private void requestLoadProfileToCache() {
        File fileProfile = fetchProfileFile();
        if (fileProfile == null) {
            Log.i(TAG, "requestLoadProfileToCache: Not find.!!");
            return;
        }

        if (!fileProfile.exists()) {
            Log.i(TAG, "requestLoadProfileToCache: Not find profile");
            return;
        }

        String json = TGFileUtil.readStringOfFile(fileProfile);
        if (TextUtils.isEmpty(json)) {
            Log.i(TAG, "requestLoadProfileToCache: json is null.!");
            return;
        }

        // 以下数据需要从profile中读取到本地排序
        TGFolderModel model = Utils.jsonToObject(json, TGFolderModel.class);

        // Only these settings are copied; other fields of the parsed model, such as the counts and
        // profileVersion, are ignored. setSortType re-sorts the current list immediately, before
        // the descending flag from the profile has been applied.
        setThumnailRelativePath(model.getThumnailRelativePath());
        setSortType(model.getSortType());
        setWatchProgressOfComic(model.getWatchProgressOfComic());
        setDescendingOrder(model.getDescendingOrder());
        setNeedGesturePassword(model.getNeedGesturePassword());
        setAllowExport(model.getAllowExport());
        setAudioIsShowSpectrum(model.getAudioIsShowSpectrum());
        setSortIndex(model.getSortIndex());
        setWatchModel(model.getWatchModel());
        setGuessWatchModel(model.getGuessWatchModel());
        setMusicalPlayModel(model.getMusicalPlayModel());
        setUniqueId(model.getUniqueId());

        // A profile with no usable files array therefore ends with an empty list, not with the
        // previous one.
        getFiles().clear(); // 以本地为准，。所以先全部清除远程的再读本地
        try {

            JSONObject root = new JSONObject(json);
            if (!root.has("files")) {
                Log.i(TAG, "requestLoadProfileToCache: not contains files.!!");
                return;
            }

            String jsonFiles = root.optString("files");

            // 如果是数组， 则执行加载本地文件的动作
            Object value = new JSONTokener(jsonFiles).nextValue();
            // Any value that is not an array, such as an object or a string, stops here and leaves
            // the list empty.
            if (!(value instanceof JSONArray)) {
                Log.i(TAG, "requestLoadProfileToCache: files isn't array.!!");
                return;
            }

            JSONArray jsonFileArrs = root.getJSONArray("files");


            int length = jsonFileArrs.length();

            // Each stored entry is rebuilt according to its fileType. 50 gives a folder whose own
            // children are reset to an empty list; any other value gives a plain file model. If a
            // JSONException occurs part way through, the entries already added are kept.
            for (int i = 0;i < length;i++) {
                JSONObject object = jsonFileArrs.getJSONObject(i);
                if (object.getInt("fileType") == 50) {
                    TGFolderModel fileModel = Utils.jsonToObject(object.toString(),TGFolderModel.class);
                    fileModel.setFiles(new ArrayList<>());
                    getFiles().add(fileModel);
                }else {
                    TGFileModel fileModel = Utils.jsonToObject(object.toString(),TGFileModel.class);
                    getFiles().add(fileModel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // load files
    public void requestAsyncLoadFiles(OnLoadBlock completion) {
        // Each call takes a new step number before its thread starts, so the latest caller holds
        // the highest number. Example: calls A and B take steps 1 and 2. If B is requested while A
        // is still walking the directory, A's callback is queued into B's run. If B finishes
        // before A gets the lock, A is told Finished at once.
        currentSyncFilesStep = currentSyncFilesStep + 1;
        int tempStep = getCurrentSyncFilesStep();

        TGFolderModel that = this;
        // Each call starts its own named thread. All callbacks, the caller's included, run on that
        // thread and not on the caller's thread.
        Thread myThread = new Thread(new Runnable() {// 创建子线程对象
            @Override
            public void run() {//该方法为重写方法，会在一单独的线程中去执行run中的代码块
                that.requestAsyncLoadFiles2(tempStep,completion);
            }
        },"AsyncLoadFiles");
        myThread.start();
    }

    /**
     * Synchronized on this model, so loads run one at a time and every callback runs while the
     * lock is held. A callback that calls another synchronized method on this object simply
     * re-enters it. Other threads that want the lock wait until the callback returns.
     */
    private synchronized void requestAsyncLoadFiles2(int needStep,OnLoadBlock completion) {
        // A newer load already finished while this one waited for the lock; its list is current.
        if (needStep < finishedSyncFilesStep) {
            completion.onLoad(OnLoadBlockStatusFinished,null);
            return;
        }

        //将集合转为map集合
        Map<String,TGFileBaseModel> fileBaseModelMap = new HashMap<>();
        // Sort indexes from the previous list are remembered by name and suffix, so entries keep
        // their custom order after the list is rebuilt from disk.
        for (TGFileBaseModel model : files) {
            fileBaseModelMap.put(model.fetchNameAndSuffix(),model);
        }

        files.clear(); // 以本地为准，。所以先全部清除远程的再读本地

        File file = fetchFile();
        if (!file.exists()) {
            Log.i(TAG, "requestAsyncLoadFiles2: folder isn't exist.!");
            completion.onLoad(OnLoadBlockStatusFailture,null);
            return;
        }
        // 对本地文件进行计数
        int typeCountArrs[] = {0,0,0,0};
        // From here on, the local array shadows the field. addFile still writes to the field list.
        File[] files = file.listFiles();
        if (files == null) {
            completion.onLoad(OnLoadBlockStatusFailture,null);
            return;
        }

        // 遍历内部文件
        for (File listFile : files) {
            // addFile appends to the list. It returns null for hidden, cover and deleted entries;
            // those nulls are still reported to callbacks as Loading but are not counted.
            TGFileBaseModel fileModel = addFile(listFile,fileBaseModelMap);

            // 对本地文件进行计数
            if (fileModel != null) {
                // Slots 0 to 3 count images, audio, video and articles. Other file types play no
                // part in the guess below.
                switch (fileModel.fileType) {
                    case TGFileBaseModel.FileTypeImage:
                        typeCountArrs[0]++;
                        break;
                    case TGFileBaseModel.FileTypeAudio:
                        typeCountArrs[1]++;
                        break;
                    case TGFileBaseModel.FileTypeVideo:
                        typeCountArrs[2]++;
                        break;
                    case TGFileBaseModel.FileTypeArticles:
                        typeCountArrs[3]++;
                        break;
                }
            }

            // 随着内部文件夹被遍历到，进行回调， 1加载中/0/2加载成功
            if (needStep != currentSyncFilesStep) {
                // A newer request has bumped the step while this one was running. This run stops
                // without finishing the list or writing the profile, and parks its callback in
                // loadsBlock. The newer run then sends that callback each later Loading event and
                // one Finished at the end.
                getLoadsBlock().add(completion); // 将本次失败请求加入队列。有新数据会再次重新加载的
                return;
            }
            // Callbacks parked by superseded requests see the same progress as the current caller.
            for (OnLoadBlock loadBlock : getLoadsBlock()) {
                loadBlock.onLoad(OnLoadBlockStatusLoading,fileModel);
            }
            completion.onLoad(OnLoadBlockStatusLoading,fileModel);
        }

        // 猜测本例最适合的模式
        if (typeCountArrs[0] > 0 && typeCountArrs[0] > typeCountArrs[1] && typeCountArrs[0] > typeCountArrs[2] && typeCountArrs[0] > typeCountArrs[3]) {
            // A mode is guessed only when one category is strictly larger than each of the other
            // three. Example: 6 images, 2 audio, 0 video and 1 article give Comic. 4 images and 4
            // audio match no branch, so the previous guess stays unchanged.
            guessWatchModel = WatchModelComic;
        }else if (typeCountArrs[1] > 0 && typeCountArrs[1] > typeCountArrs[0] && typeCountArrs[1] > typeCountArrs[2] && typeCountArrs[1] > typeCountArrs[3]) {
            guessWatchModel = WatchModelMusicHall;
        }else if (typeCountArrs[2] > 0 && typeCountArrs[2] > typeCountArrs[0] && typeCountArrs[2] > typeCountArrs[1] && typeCountArrs[2] > typeCountArrs[3]) {
            guessWatchModel = WatchModelCinema;
        }else if (typeCountArrs[3] > 0 && typeCountArrs[3] > typeCountArrs[0] && typeCountArrs[3] > typeCountArrs[1] && typeCountArrs[3] > typeCountArrs[2]) {
            guessWatchModel = WatchModelEbook;
        }

        //排序
        updateFilesSort();
        // 更新到本地文件
        syncProfileToLocal();

        //回调
        for (OnLoadBlock loadBlock : getLoadsBlock()) {
            // Sorting and the profile write both happen before any Finished callback, so receivers
            // see the final order and a saved profile. Parked callbacks are told first and then
            // dropped, and the finished step is recorded before the caller's own Finished.
            loadBlock.onLoad(OnLoadBlockStatusFinished,null);
        }
        getLoadsBlock().clear();
        // A request still waiting for the lock with a smaller step will now return Finished
        // immediately instead of reloading.
        finishedSyncFilesStep = needStep;
        completion.onLoad(OnLoadBlockStatusFinished,null);
    }

    /**
     * Turns one directory entry into a child model, appends it to this folder's list and returns
     * it, or returns null when the entry is skipped. The map may be null, in which case no sort
     * index is carried over.
     */
    public TGFileBaseModel addFile(File file, Map<String,TGFileBaseModel> fileBaseModelMap) {
        if (file.getName().startsWith(".")) {  // 隐藏的文件不显示
            return null;
        }

        if (file.getName().equals(coverNameAndSuff)) {  // cover，直接过滤
            return null;
        }

        if (file.getName().equals(RubshFile1)) {  // 系统垃圾，直接删除
            file.delete();
            return null;
        }

        // Child paths are built relative to this folder with a forward slash, and each child keeps
        // the parent's base address type.
        String _urlPath = getRelativePath() + "/" + file.getName();

        TGFileBaseModel model;
        if (file.isDirectory()) {
            // Child folders are built without creating their directory, but the constructor still
            // syncs their profile. Listing a parent therefore writes a profile into each subfolder
            // that lacks one and loads the stored settings of the rest.
            model  = new TGFolderModel(_urlPath,getBaseAdressType(),false);
        }else {
            model  = new TGFileModel(_urlPath,getBaseAdressType());
        }

        // 添加到列表中
        if (model.getFileType() == TGFileBaseModel.FileTypeYc) {
            // 卡片文件，需要从卡片配置中读取排序索引
            TGFileCard fileCard = new TGFileCard(model.getRelativePath(),model.getBaseAdressType(),false,"");
            // Card files take their order from their own card profile. When no card profile is
            // found, the index is not set here.
            TGFileCardProfile cardProfile = fileCard.fetchCardProfileFile();
            if (cardProfile != null) {
                Log.i(TAG, "addFile: indexOfCard"+cardProfile.getSortIndex());
                model.setSortIndex(cardProfile.getSortIndex());
            }
        }else {
            if (fileBaseModelMap != null) {
                // The lookup uses the on-disk name, which matches keys built from
                // fetchNameAndSuffix of the old entries. New entries with no match keep their
                // default index.
                TGFileBaseModel fileBaseModel = fileBaseModelMap.get(file.getName());
                if (fileBaseModel != null) {
                    model.sortIndex = fileBaseModel.sortIndex;
                }
            }
        }
        // Appending while the directory is being walked means Loading callbacks can see a partly
        // built list.
        this.files.add(model);

        return model;
    }

    /**
     * Sorts the child list in place by the current sort type, then reverses it if the order is
     * descending. Custom sorting also rewrites every sortIndex afterwards. An unknown sort type
     * applies only the reverse.
     */
    public void updateFilesSort() {
        // 对文件列表进行排序
        if (getSortType() == SortTypeCreateTime) {
            // Oldest first before the optional reverse. Both children need a creation date.
            Collections.sort(getFiles(), new Comparator<TGFileBaseModel>() {
                @Override
                public int compare(TGFileBaseModel o1, TGFileBaseModel o2) {
                    return o1.getCreateDate().compareTo(o2.getCreateDate());
                }
            });
        }else if (getSortType() == SortTypeFileName) {
            Collections.sort(getFiles(), new Comparator<TGFileBaseModel>() {
                @Override
                public int compare(TGFileBaseModel o1, TGFileBaseModel o2) {
                    // When both names contain digits, they are compared by their first run of
                    // digits, using BigInteger so that long runs neither overflow nor compare as
                    // text. Example: "ep2" and "ep10" compare as 2 and 10, so ep2 comes first,
                    // while plain string order would put ep10 first. Equal numbers compare as
                    // equal even when the rest of the names differ.
                    String value1 = RegexUtil.extractFirstContinuousNumber(o1.fetchName());
                    String value2 = RegexUtil.extractFirstContinuousNumber(o2.fetchName());

                    if (value1 != null && value2 != null && RegexUtil.isPureNumber(value1) && RegexUtil.isPureNumber(value2)) {
                        return new BigInteger(value1).compareTo(new BigInteger(value2));
                    }

                    // When either name has no number, this falls back to the ordinary
                    // case-sensitive string order of the full name and suffix.
                    return o1.getFileNameAndSuffix().compareTo(o2.getFileNameAndSuffix());
                }
            });
        }else if (getSortType() == SortTypeCustom) {
            // If every index is still 0, as on a folder never sorted by hand, the indexes are
            // first replaced by the current list positions.
            initSortIndex();
            Collections.sort(getFiles(), new Comparator<TGFileBaseModel>() {
                @Override
                public int compare(TGFileBaseModel o1, TGFileBaseModel o2) {
                    // Smaller index comes first; the difference is reduced to -1, 0 or 1.
                    int equal = o1.getSortIndex() - o2.getSortIndex();

                    if (equal > 0) {
                        return 1;
                    }else if (equal == 0) {
                        return 0;
                    }

                    return -1;
                }
            });
        }

        // 如果要求是降序
        if (getDescendingOrder()) {
            // The reverse applies to every sort type, so descending creation-time order puts the
            // newest first.
            Collections.reverse(getFiles());
        }



        // 自定义文件列表中重新按照新顺序排索引
        if (getSortType() == SortTypeCustom) {
            for (int i = 0;i < getFiles().size();i++) {
                // Indexes are renumbered as compact ascending ranks even when the list is shown
                // reversed. Example: three files with indexes 3, 7 and 9 in descending order sit
                // as 9, 7, 3 and are rewritten to 2, 1, 0. A later ascending sort then gives the
                // same items in the opposite order.
                getFiles().get(i).setSortIndex(getDescendingOrder() ? getFiles().size() - 1 - i : i);
            }
        }
    }

    /**
     * Numbers the children by position only when every index is still 0. A single non-zero index
     * keeps all existing values, duplicate zeros included. An empty list changes nothing.
     */
    public void initSortIndex() {
        Boolean needUpdate = true;
        for (TGFileBaseModel model : files) {
            if (model.sortIndex != 0) {
                needUpdate = false;
                break;
            }
        }

        if (!needUpdate) {
            return;
        }

        for (int i = 0;i < files.size();i++) {
            TGFileBaseModel model = files.get(i);
            model.sortIndex = i;
        }
    }

    /**
     * Renames the directory within its parent. The returned flag is the platform's rename result,
     * and on failure the model is left untouched.
     */
    public Boolean renameFile(String newName) {
        File oldFile = fetchFile();
        File newFile = new File(oldFile.getParentFile(),newName);
        Boolean success = oldFile.renameTo(newFile);
        if (success) {
            // The path changes and the UI notification is sent only when the rename succeeded.
            setRelativePath(TGFileUtil.removeLastComponent(getRelativePath()) + File.separator + newName);
            setFileNameAndSuffix(TGFileUtil.fetchNameAndSuffix(getRelativePath()));
            sendNotiUpdateUIBy(UpdateTypeName,newName);
        }

        return success;
    }

    /**
     * Moves the whole folder into anotherFolder under the same name. The move counts as successful
     * only when the utility returns a non-empty record list. In that case this model takes the
     * destination path and address type and reloads its children from there. The completion gets
     * Failture immediately, or, after a successful move, every load status forwarded with a null
     * model.
     */
    public void moveFileTo(TGFolderModel anotherFolder,OnLoadBlock completion) {
        File file = fetchFile();
        if (file == null) {
            Log.i(TAG, "moveFileTo: file is null.!!");
            completion.onLoad(OnLoadBlockStatusFailture,null);
            return;
        }

        if (anotherFolder == null) {
            Log.i(TAG, "moveFileTo: dest folder is null.!!");
            completion.onLoad(OnLoadBlockStatusFailture,null);
            return;
        }
        File destFile = anotherFolder.fetchFile();

        List<String> records = TGFileUtil.moveData(file,new File(destFile,file.getName()),false);
        Boolean result = records != null && records.size() > 0;

        // 更新自身路径
        if (result) {
            setRelativePath(anotherFolder.getRelativePath() + File.separator +file.getName());
            setBaseAdressType(anotherFolder.getBaseAdressType());
        }


        if (result == true) {
            requestAsyncLoadFiles(new OnLoadBlock() {
                @Override
                public void onLoad(int loadStatus, TGFileBaseModel tgFileBaseModel) {
                    if (loadStatus == OnLoadBlockStatusFinished) {
                        // Once the reload at the new location finishes, a broadcast with action
                        // TGFileUpdateBroadcastReceiver carries the new relative path and type 20
                        // so that listeners can refresh.
                        Intent intent = new Intent("TGFileUpdateBroadcastReceiver");
                        intent.putExtra("relativePath",getRelativePath());
                        intent.putExtra("type",20);
                        TGApplication.getContext().sendBroadcast(intent);
                    }
                    completion.onLoad(loadStatus,null);
                }
            });
        }else {
            completion.onLoad(OnLoadBlockStatusFailture,null);
        }

    }

    /**
     * Copies the folder into anotherFolder, keeping its own name when newFileName is empty;
     * newFileName must not be null. Success means a non-empty record list, and a failure is only
     * logged, so callers get no result back.
     */
    public void copyFileTo(TGFolderModel anotherFolder,String newFileName) {
        File file = fetchFile();
        if (file == null) {
            Log.i(TAG, "moveFileTo: file is null.!!");
            return;
        }

        if (anotherFolder == null) {
            Log.i(TAG, "moveFileTo: dest folder is null.!!");
            return;
        }
        File destFile = anotherFolder.fetchFile();

        String targetName = file.getName();
        if (!newFileName.isEmpty()) {
            targetName = newFileName;
        }

        List<String> records = TGFileUtil.copyData(file,new File(destFile,targetName),false);
        Boolean result = records != null && records.size() > 0;

        if (result == false) {
            Log.i(TAG, "copyFileTo: copy failture.!!");
        }
    }

    public void updateNeedGesturePaswordAndNoti(Boolean newValue) {
        setNeedGesturePassword(newValue);
        sendNotiUpdateUIBy(TGFileBaseModel.UpdateTypeGesturePassword,newValue);
    }

    /**
     * Deletes the old cover file and copies the image at newFilePath into its place. It then calls
     * sendNotiUpdateUIBy with the cover update type and sends a kNotiChangeCoverOfFolder
     * broadcast. The result of the copy is not checked before these notifications go out.
     */
    public void replaceCover(String newFilePath) {
        String relativePath = getRelativePath() + File.separator + coverNameAndSuff;
        TGFileModel tgFileModel = new TGFileModel(relativePath,getBaseAdressType());
        File file = tgFileModel.fetchFile();
        if (file.exists()) {
            file.delete();
        }

        TGFileUtil.copyFile(newFilePath,file.getAbsolutePath());
        sendNotiUpdateUIBy(UpdateTypeCover,this);

        // 发出通知
        Intent intent = new Intent(kNotiChangeCoverOfFolder);
        TGApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Returns the expected cover location whether or not the file exists, so callers must check
     * exists().
     */
    public File fetchCoverFile() {
        String relativePath = getRelativePath() + File.separator + coverNameAndSuff;
        TGFileModel tgFileModel = new TGFileModel(relativePath,getBaseAdressType());
        File file = tgFileModel.fetchFile();
        return file;
    }

    public TGFileModel fetchCompressZip() {
        return fetchCompressZip(passwordForCompressOrDepress);
    }

    /**
     * Returns a model for the zip that sits beside the folder, named after the folder plus .zip.
     * Compression runs only when no such zip exists, so an existing archive is reused as is and
     * the password affects only new archives. A null parent path gives null; otherwise the model
     * is returned even if compression produced no file.
     */
    public TGFileModel fetchCompressZip(String password) {
        String attachPath = TGFileUtil.removeLastComponent(fetchUrlPath());
        if (attachPath == null) {
            return null;
        }

        String zipPath = attachPath + File.separator + fetchName() + ".zip";

        File file2 = new File(zipPath);
        if (!file2.exists()) {
            Log.i(TAG, "fetchCompressZip: will compress.!");
            TGZipUtil.compressZipByFolder(fetchFile(),password);
        }

        // The returned model is built from the relative path so it keeps the folder's base address
        // type, while the existence check used the absolute path.
        String thumnailRelativePath2 = TGFileUtil.removeLastComponent(getRelativePath()) + File.separator + fetchName() + ".zip";
        return new TGFileModel(thumnailRelativePath2,getBaseAdressType());
    }

    /**
     * Deletes the sibling zip that fetchCompressZip produces, if it is present.
     */
    public void deleteCompressedZipFile() {
        String attachPath = TGFileUtil.removeLastComponent(fetchUrlPath());
        if (attachPath == null) {
            return;
        }

        String zipPath = attachPath + File.separator + fetchName() + ".zip";

        File file = new File(zipPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Folders have no description text.
     */
    @Override
    public String fetchDescripText(Context context) {
        return "";
    }

    public int fetchWatchModelName() {
        return fetchWatchModelNameBy(this.watchModel);
    }

    /**
     * Maps a watch mode to its label resource. An unknown value gives the file-browsing label.
     */
    public int fetchWatchModelNameBy(int watchModel) {

        int watchModelName = R.string.File_browsing;

        switch (watchModel) {
            case WatchModelDefaultIntellect:
                watchModelName = R.string.Intellect;
                break;
            case WatchModelFile:
                watchModelName = R.string.File_browsing;
                break;
            case WatchModelAlbum:
                watchModelName = R.string.Album;
                break;
            case WatchModelComic:
                watchModelName = R.string.Comic;
                break;
            case WatchModelMusicHall:
                watchModelName = R.string.Music_Hall;
                break;
            case WatchModelCinema:
                watchModelName = R.string.Video;
                break;
            case WatchModelEbook:
                watchModelName = R.string.e_book;
                break;
            case WatchModel3DModel:
                watchModelName = R.string.model_3d;
                break;
            case WatchModelWeb:
                watchModelName = R.string.web;
                break;
            case WatchModelCardPackage:
                watchModelName = R.string.card;
                break;
        }

        return watchModelName;
    }

    /**
     * Labels the kind of content a mode implies rather than the mode itself; Album and Comic both
     * read as pictures. Modes not listed, card package included, fall back to the generic file
     * label.
     */
    public static String fetchGuessFileTypeName(Context context,int watchModel) {

        int watchModelName = R.string.File;

        switch (watchModel) {
            case WatchModelDefaultIntellect:
                watchModelName = R.string.File;
                break;
            case WatchModelFile:
                watchModelName = R.string.File;
                break;
            case WatchModelAlbum:
                watchModelName = R.string.Picture;
                break;
            case WatchModelComic:
                watchModelName = R.string.Picture;
                break;
            case WatchModelMusicHall:
                watchModelName = R.string.Audio;
                break;
            case WatchModelCinema:
                watchModelName = R.string.Video;
                break;
            case WatchModelEbook:
                watchModelName = R.string.e_book;
                break;
            case WatchModel3DModel:
                watchModelName = R.string.model_3d;
                break;
            case WatchModelWeb:
                watchModelName = R.string.web;
                break;
        }

        String result = context.getString(watchModelName);

        return result;
    }


    /**
     * Unknown sort types fall back to the creation-time label.
     */
    public int fetchSortMethodName() {
        int watchModelName = R.string.Creation_time;

        switch (this.sortType) {
            case SortTypeCreateTime:
                watchModelName = R.string.Creation_time;
                break;
            case SortTypeFileName:
                watchModelName = R.string.File_name;
                break;
            case SortTypeCustom:
                watchModelName = R.string.Custom_sort;
                break;
        }
        return watchModelName;
    }

    /**
     * Returns the label for the play order. An unknown value falls back to the creation-time
     * label, which is the switch's starting value.
     */
    public int fetchMusicalPlayModelName() {
        int watchModelName = R.string.Creation_time;

        switch (this.musicalPlayModel) {
            case MusicalPlayModelSequential:
                watchModelName = R.string.Sequential;
                break;
            case MusicalPlayModelRandom:
                watchModelName = R.string.Random;
                break;
            case MusicalPlayModelSingleCirculation:
                watchModelName = R.string.Single_tune;
                break;
        }
        return watchModelName;
    }





    /**
     * 更改文件夹类型。 1、需要在一个加载线程中进行加载，不可堵住之前的线程，防止界面卡顿 2、在音乐中创建音乐包
     */
    public void changeFolderType(int tempWatchModel,OnOperateBlock completion) {
        // The new mode is set before reloading, so the profile written by the load already carries
        // it. It is saved once more after the load finishes.
        setWatchModel(tempWatchModel);
        TGFolderModel that = this;

        requestAsyncLoadFiles(new OnLoadBlock() {
            @Override
            public void onLoad(int loadStatus, TGFileBaseModel tgFileBaseModel) {
                if (loadStatus == OnLoadBlockStatusFinished) {
                    that.syncProfileToLocal(); // 将结果同步到本地
                    // For the music hall mode the folder is loaded a second time and audio
                    // packages are built before success is reported. Other modes report success
                    // straight away. Loading statuses are ignored.
                    if (tempWatchModel == WatchModelMusicHall) {
                        restartCreateMusicalHall(completion);
                    }else {
                        completion.onOperate(1,null,"",0);
                    }
                }else if (loadStatus == OnLoadBlockStatusFailture) {
                    completion.onOperate(-1,null,"load failture.!!",0);
                }
            }
        });
    }

    /**
     * 根据自身文件夹进行自动推测文件夹类型，该方法会遍历文件夹中文件，不会使用缓存的 files ，而将遍历的结果数量写入返回结果中， 不过注意会堵塞线程
     */
    public WatchModeResult jugementFolderContentType() {
        // Classifies the folder from at most 16 counted direct files, with no recursion and
        // without the cached list. The result keeps watchModel at File mode and is returned
        // unchanged when the user has chosen File mode or when the directory is missing or cannot
        // be listed.
        WatchModeResult result = new WatchModeResult();
        if (this.watchModel == WatchModelFile) {
            Log.i(TAG, "jugementFolderContentType: user setting file system.!");
            return result; // 用户是设定“文件模式”，不做自动切换的判断
        }

        File directory = fetchFile();
        if (!directory.exists()) {
            return result;
        }

        File[] files = directory.listFiles();
        if (files == null) {
            return result;
        }

        // Only files that reach a category count toward the limit; skipped entries do not.
        int loopCount = 0;

        for (File file : files) {
            String suffix = TGFileUtil.fetchFileSuffix(file.getAbsolutePath());
            String mimeType = TGFileUtil.getMimeType(file);

            // Directories are never counted, so a folder that holds only subfolders stays in File
            // mode.
            if ( file.isDirectory() || file.getName().equals(TGFolderModel.coverNameAndSuff) || file.getName().startsWith(".") || file.getName().startsWith(TGFolderModel.musicPackagePrefix)) {
                continue; //文件夹、封面、隐藏文件及音乐包，直接过滤
            }

            // Suffixes are compared with their leading dot.
            if (".obj".equals(suffix)) {//如果目录下存在 模型文件，直接算作模型类型
                result.objCount = result.objCount + 1;
            }else if (".yurl".equals(suffix)) {
                result.yurlCount = result.yurlCount + 1;
            }else if (".yc".equals(suffix)) {
                result.cardCount = result.cardCount + 1;
            }else {
                // Files with no suffix or no detectable MIME type, and lyric files, are skipped
                // and do not count toward the limit.
                if (suffix == null || mimeType == null || suffix.equals(".lrc")) {
                    continue;
                }

                // MIME types are matched by substring, so any image type counts as an image. The
                // first image met is kept as a sample, so which one is kept depends on listing
                // order.
                if (mimeType.contains("image")) {
                    result.imagCount = result.imagCount + 1;
                    if (result.firstImageFile == null) {
                        result.firstImageFile = file;
                    }
                }else if (mimeType.contains("audio")) {
                    result.audioCount = result.audioCount + 1;
                }else if (mimeType.contains("video")) {
                    result.videoCount = result.videoCount + 1;
                }else if (mimeType.contains("text/plain") || mimeType.contains("application/epub+zip")) {
                    result.eBookCount = result.eBookCount + 1;
                }else {
                    result.otherCount = result.otherCount + 1;
                }
            }
            // 限制统计的文件数量
            loopCount = loopCount + 1;
            // The loop stops after the 16th counted file, so in large folders the result depends
            // on which files the listing returns first.
            if (loopCount > 15) {
                break;
            }

        }

        // 得到里面最大一个值是什么， 得到最适合的文件夹
        final int maxValue = result.fetchMaxValue();

        // 进行模式命名
        if (result.cardCount > 0) {
            // Card files win whenever any are present. Model and web files win next, when their
            // count is at least the largest tally, which is found by reflection over all int
            // counters; for example, 3 .obj files and 3 images give the 3D model mode. The media
            // modes need a strict lead over every other tally, and only they update
            // guessWatchModel. A tie leaves the result at File mode.
            result.watchModel = WatchModelCardPackage;
        }else if (result.objCount > 0 && result.objCount >= maxValue) {
            result.watchModel = WatchModel3DModel;
        }else if (result.yurlCount > 0 && result.yurlCount >= maxValue) {
            result.watchModel = WatchModelWeb;
        }else if (result.imagCount > 0 && result.imagCount > result.audioCount && result.imagCount > result.videoCount && result.imagCount > result.eBookCount && result.imagCount > result.otherCount) {
            result.watchModel = WatchModelComic;
            guessWatchModel = WatchModelComic;
        }else if (result.audioCount > 0 && result.audioCount > result.imagCount && result.audioCount > result.videoCount && result.audioCount > result.eBookCount && result.audioCount > result.otherCount) {
            result.watchModel = WatchModelMusicHall;
            guessWatchModel = WatchModelMusicHall;
        }else if (result.videoCount > 0 && result.videoCount > result.imagCount && result.videoCount > result.audioCount && result.videoCount > result.eBookCount && result.videoCount > result.otherCount) {
            result.watchModel = WatchModelCinema;
            guessWatchModel = WatchModelCinema;
        }else if (result.eBookCount > 0 && result.eBookCount > result.imagCount && result.eBookCount > result.audioCount && result.eBookCount > result.videoCount && result.eBookCount > result.otherCount) {
            result.watchModel = WatchModelEbook;
            guessWatchModel = WatchModelEbook;
        }

        return result;
    }

    // 使用递归统计该目录下所有种类文件的数量
    public WatchModeResult syncRecursionCountTheNumberTypesOfFilesBy(File directory) {
        // Counts file kinds through the whole tree under directory, adding in each subdirectory's
        // counts. Only cover files and music-package files are skipped by name, so other entries,
        // hidden ones included, go through the suffix and MIME checks. Web and card counters are
        // never incremented here.
        WatchModeResult result = new WatchModeResult();
        if (!directory.isDirectory()) {
            Log.i(TAG, "syncCountTheNumberTypesOfFiles: file is null.!");
            return result;
        }

        File[] files = directory.listFiles();
        if (files == null) {
            return result;
        }
        for (File file : files) {
            String suffix = TGFileUtil.fetchFileSuffix(file.getAbsolutePath());
            String mimeType = TGFileUtil.getMimeType(file);

            // Subdirectories, music package folders among them, are recursed into before the name
            // filter is applied.
            if (file.isDirectory()) {
                WatchModeResult temp = syncRecursionCountTheNumberTypesOfFilesBy(file);
                result.imagCount = result.imagCount + temp.imagCount;
                result.audioCount = result.audioCount + temp.audioCount;
                result.videoCount = result.videoCount + temp.videoCount;
                result.eBookCount = result.eBookCount + temp.eBookCount;
                result.pdfCount = result.pdfCount + temp.pdfCount;
                result.otherCount = result.otherCount + temp.otherCount;
                result.objCount = result.objCount + temp.objCount;
            }else if (file.getName().equals(TGFolderModel.coverNameAndSuff) || file.getName().startsWith(TGFolderModel.musicPackagePrefix)) {
                continue;
            }else {
                // PDFs get their own counter here, unlike in the non-recursive classifier.
                if (".obj".equals(suffix)) {//如果目录下存在 模型文件，直接算作模型类型
                    result.objCount = result.objCount + 1;
                }else if (suffix != null && mimeType != null && !suffix.equals(".lrc")){

                    if (mimeType.contains("image")) {
                        result.imagCount = result.imagCount + 1;
                    }else if (mimeType.contains("audio")) {
                        result.audioCount = result.audioCount + 1;
                    } else if (mimeType.contains("video")) {
                        result.videoCount = result.videoCount + 1;
                    } else if (mimeType.contains("text/plain") || mimeType.contains("application/epub+zip")) {
                        result.eBookCount = result.eBookCount + 1;
                    } else if (mimeType.contains("application/pdf")) {
                        result.pdfCount = result.pdfCount + 1;
                    } else {
                        result.otherCount = result.otherCount + 1;
                    }
                }
            }
        }
        // 猜测本例最适合的模式
        if (result.objCount > 0) {
            //优先模型
            result.watchModel = WatchModel3DModel;
            // Any .obj file anywhere in the tree makes the result the 3D model mode. Each nested
            // call runs on this same instance and may also set guessWatchModel. The value left
            // behind is the last one assigned, which is the outermost call's when one of its
            // branches matches.
            guessWatchModel =  WatchModel3DModel;
        } else if (result.imagCount > 0 && result.imagCount > result.audioCount && result.imagCount > result.videoCount && result.imagCount > result.eBookCount && result.imagCount > result.otherCount) {
            result.watchModel = WatchModelComic;
            guessWatchModel = WatchModelComic;
        }else if (result.audioCount > 0 && result.audioCount > result.imagCount && result.audioCount > result.videoCount && result.audioCount > result.eBookCount && result.audioCount > result.otherCount) {
            result.watchModel = WatchModelMusicHall;
            guessWatchModel = WatchModelMusicHall;
        }else if (result.videoCount > 0 && result.videoCount > result.imagCount && result.videoCount > result.audioCount && result.videoCount > result.eBookCount && result.videoCount > result.otherCount) {
            result.watchModel = WatchModelCinema;
            guessWatchModel = WatchModelCinema;
        }else if (result.eBookCount > 0 && result.eBookCount > result.imagCount && result.eBookCount > result.audioCount && result.eBookCount > result.videoCount && result.eBookCount > result.otherCount) {
            result.watchModel = WatchModelEbook;
            guessWatchModel = WatchModelEbook;
        }

        return result;
    }

    /**
     * 判断是否可以发布
     */
    public TGResultCommonModel checkIsCanRelease() {
        // Decides whether the folder tree may be published: code 1 when it may, -1 with a message
        // when plain files dominate. A missing folder returns the result exactly as it was
        // constructed.
        TGResultCommonModel result = new TGResultCommonModel();

        WatchModeResult countResult = new WatchModeResult();

        File baseDirectory = fetchFile();

        if (!baseDirectory.exists()) {
            return result;
        }

        countResult = syncRecursionCountTheNumberTypesOfFilesBy(baseDirectory);

        // Any 3D model file allows publishing, whatever the other counts are.
        if (countResult.objCount > 0) {
            guessWatchModel = countResult.watchModel;
            result.code = 1;
            return result;
        }

        // Other files block publishing only when they strictly outnumber the images, audio,
        // e-books and PDFs, each taken separately; video counts are not part of this comparison.
        // Example: 5 other files, 2 images and 1 audio give -1, while 5 other files and 5 images
        // allow publishing.
        if (countResult.otherCount > countResult.imagCount && countResult.otherCount > countResult.audioCount && countResult.otherCount > countResult.eBookCount && countResult.otherCount > countResult.pdfCount) {
            result.code = -1;
            result.msg = TGApplication.getContext().getString(R.string.Plain_files_cannot_be_published);
        }else {
            // On success the mode guessed by the recursive count is stored. On refusal,
            // guessWatchModel keeps whatever the count already wrote into it.
            guessWatchModel = countResult.watchModel;
            result.code = 1;
        }

        return result;
    }

    /**
     * Tallies from a content scan, plus the chosen mode and the first image found. All fields
     * start at zero, null or File mode.
     */
    public static class WatchModeResult {

        /**
         * Returns the largest int field found by reflection, skipping watchModel by name;
         * firstImageFile is already left out by its type. Every counter takes part, PDF, model,
         * web and card included, and all zeros give 0. Each counter is also printed to standard
         * output.
         */
        public int fetchMaxValue() {
            int tempValue = 0;

            final String[] filterFields = {"firstImageFile", "watchModel"}; // 不参与比较的字段

            Field[] fields = WatchModeResult.class.getDeclaredFields();

            for (Field field : fields) {

                if (field.getType().equals(int.class)) {
                    String fieldName = field.getName();
                    Boolean isFilter = false;
                    for (int j = 0; j < filterFields.length; j++) {
                        if (filterFields[j].equals(fieldName)) {
                            isFilter = true;
                            break;
                        }
                    }
                    // 跳过过滤字段
                    if (isFilter) {
                        continue;
                    }

                    System.out.println("属性名： " + field.getName());
                    System.out.println("属性类型： " + field.getType());

                    try {
                        field.setAccessible(true); // 设置可访问性
                        int value = (int) field.get(this); //获取属性值
                        if (value >= tempValue) {
                            tempValue = value;
                        }
                        System.out.println("属性名：" + field.getName() + "，属性值：" + value);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                }
            }
            return tempValue;
        }

        public File firstImageFile = null;
        public int watchModel = WatchModelFile;
        public int imagCount = 0;
        public int audioCount = 0;
        public int videoCount = 0;
        public int eBookCount = 0;
        public int pdfCount = 0;
        public int objCount = 0;
        public int yurlCount = 0;
        public int cardCount = 0;
        public int otherCount = 0;
    }

    /**
     * Reloads the saved settings, clears comic progress and the gesture-password requirement, then
     * relists the folder synchronously on the calling thread, so the load's profile write saves
     * the cleared values. After a finished load, each child folder is cleaned the same way,
     * recursing through the tree.
     */
    @Override
    public void cleanUserCache(Context context) {
        syncProfileFile();
        setWatchProgressOfComic(0);
        setNeedGesturePassword(false);
        // The current step is passed in directly, so this load is treated as stale only if another
        // request arrives while it runs.
        requestAsyncLoadFiles2(this.currentSyncFilesStep, new OnLoadBlock() {
            @Override
            public void onLoad(int loadStatus, TGFileBaseModel tgFileBaseModel) {
                if (loadStatus == OnLoadBlockStatusFinished) {
                    for (TGFileBaseModel fileModel : files) {
                        if (fileModel.getFileType() == TGFileBaseModel.FileTypeFolder) {
                            ((TGFolderModel) fileModel).cleanUserCache(null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Keeps the child folders, in the current list order, whose direct content classifies as
     * Comic. Each check reads that subfolder from disk and may update its guessed mode.
     */
    public List<TGFolderModel> fetchAllComicSubFolder() {

        List<TGFolderModel> tempFolders = new ArrayList<>();
        for (TGFileBaseModel model : getFiles()) {
            if (model.getFileType() == TGFileBaseModel.FileTypeFolder) {
                TGFolderModel folderModel = (TGFolderModel) model;
                WatchModeResult result = folderModel.jugementFolderContentType();
                if (result.watchModel == WatchModelComic) {
                    tempFolders.add(folderModel);
                }
            }
        }

        return tempFolders;
    }

    /**
     * Finds this folder by name among the father's comic subfolders and returns the one before it.
     * It returns null when there is no father, when this folder is not in that list or when it is
     * already first.
     */
    public TGFolderModel fetchComicUpperLevelBackwarkFolder() {
        TGFolderModel fatherModel = fetchFatherFolder();
        if (fatherModel == null) {
            Log.i(TAG, "fetchUpperLevelBackwarkFolder: Not find father folder.!");
            return null;
        }

        List<TGFolderModel> folders = fatherModel.fetchAllComicSubFolder();
        int currentIndex = -1;

        for (int i = 0;i < folders.size();i++) {
            TGFolderModel model = folders.get(i);
            if (model.getFileNameAndSuffix().equals(getFileNameAndSuffix())) {
                currentIndex = i;
                break;
            }
        }

        // -1 means not found and 0 means first; neither has a previous folder.
        if (currentIndex < 1) {  //最多是向后退一个文件夹
            return null;
        }

        TGFolderModel result = folders.get(currentIndex - 1);
        return result;
    }

    /**
     * Same lookup as the backward variant, but returns the next comic folder, or null when this
     * folder is not found or is already last.
     */
    public TGFolderModel fetchComicUpperLevelForwarkFolder() {
        TGFolderModel fatherModel = fetchFatherFolder();
        if (fatherModel == null) {
            Log.i(TAG, "fetchUpperLevelForwarkFolder: Not find father folder.!");
            return null;
        }

        List<TGFolderModel> folders = fatherModel.fetchAllComicSubFolder();
        int currentIndex = -1;

        for (int i = 0;i < folders.size();i++) {
            TGFolderModel model = folders.get(i);
            if (model.getFileNameAndSuffix().equals(getFileNameAndSuffix())) {
                currentIndex = i;
                break;
            }
        }

        if (currentIndex < 0 ||currentIndex >= (folders.size() - 1)) {
            return null;
        }

        TGFolderModel result = folders.get(currentIndex + 1);
        return result;
    }

    public void moveFileToSuportAll(TGFolderModel anotherFolder,OnLoadBlock completion) {

    }

    /**
     * Reloads the children, then builds music packages from the fresh list on the loader thread
     * before reporting success. A failed load reports -1.
     */
    public void restartCreateMusicalHall(OnOperateBlock completion) {
        TGFolderModel that = this;
        requestAsyncLoadFiles(new OnLoadBlock() {

            @Override
            public void onLoad(int loadStatus, TGFileBaseModel tgFileBaseModel) {
                if (loadStatus == OnLoadBlockStatusFinished) {
                    that.createMusicalPackage();
                    completion.onOperate(1,null,"",0);
                }else if (loadStatus == OnLoadBlockStatusFailture) {
                    completion.onOperate(-1,null,"load file failture.!!",-1);
                }
            }
        });
    }

    /**
     * Groups each lyric file with its track. For every audio child, a folder named with the
     * package prefix plus the audio name is created. Each lyric whose base name matches an
     * existing package is then moved into it and removed from the child list. Example: song.mp3
     * and song.lrc give .TGMP_song holding song.lrc, while song.mp3 stays where it was. Run it on
     * a freshly loaded list, as restartCreateMusicalHall does.
     */
    public void createMusicalPackage() {

        List<TGFileBaseModel> folders = new ArrayList<>();
        List<TGFileBaseModel> musics = new ArrayList<>();

        List<String> removeFileNames = new ArrayList<>(); // 用于清理数组，防止下方修改了 “最外层”仍就持有的元素引用
        // Despite their names, folders collects the audio entries and musics collects the lyric
        // entries.
        for (TGFileBaseModel model : files) {
            if (model.getFileType() == TGFileBaseModel.FileTypeAudio) {
                folders.add(model);
            }else if (model.getFileType() == TGFileBaseModel.FileTypeLyric) {
                musics.add(model);
            }
        }

        for (TGFileBaseModel model : folders) {
            String newRelativePath = getRelativePath() + File.separator + this.musicPackagePrefix +  model.fetchName();
            // needCreate is true, so the directory and its profile are made; a package folder that
            // already exists keeps its profile.
            TGFolderModel folderModel1 = new TGFolderModel(newRelativePath,this.getBaseAdressType(),true);
        }

        for (TGFileBaseModel model : musics) {
            TGFileModel fileModel = (TGFileModel) model;
            String newRelativePath = getRelativePath() + File.separator + this.musicPackagePrefix +  fileModel.fetchName();
            TGFolderModel folderModel1 = new TGFolderModel(newRelativePath,this.getBaseAdressType(),false);
            // Lyrics without an audio file of the same base name stay where they are.
            if (!folderModel1.jugmentIsExist()) {
                Log.i(TAG, "createMusicalPackage: Not find packg.!!");
                continue;
            }

            removeFileNames.add(model.getFileNameAndSuffix());
            String musicPath = newRelativePath + File.separator + model.getFileNameAndSuffix();
            fileModel.moveFileTo(folderModel1);
        }

        // Removal goes through the iterator so the list can shrink while it is being walked.
        for (Iterator<TGFileBaseModel> it = getFiles().iterator();it.hasNext();) {
            TGFileBaseModel next = it.next();

            if (removeFileNames.contains(next.getFileNameAndSuffix())) {
                //删除数组
                it.remove();
            }
        }
    }


    /**
     * A null value is replaced with false and stored, so a missing flag means export is disabled.
     */
    public Boolean getAllowExport() {
        if (allowExport == null) {
            allowExport = false;
        }

        return allowExport;
    }

    public void setAllowExport(Boolean allowExport) {
        this.allowExport = allowExport;
    }

    /**
     * A null value is replaced with false and stored.
     */
    public Boolean getNeedGesturePassword() {
        if (isNeedGesturePassword == null) {
            isNeedGesturePassword = false;
        }
        return isNeedGesturePassword;
    }

    public void setNeedGesturePassword(Boolean needGesturePassword) {
        isNeedGesturePassword = needGesturePassword;
    }

    /**
     * The step counter that load requests compare against. Setting it from outside changes which
     * running load considers itself superseded.
     */
    public int getCurrentSyncFilesStep() {
        return currentSyncFilesStep;
    }

    public void setCurrentSyncFilesStep(int currentSyncFilesStep) {
        this.currentSyncFilesStep = currentSyncFilesStep;
    }

    public float getProfileVersion() {
        return profileVersion;
    }

    public void setProfileVersion(float profileVersion) {
        this.profileVersion = profileVersion;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public List<TGFileBaseModel> getFiles() {
        return files;
    }

    /**
     * Replaces the list reference; later loads clear and refill the new list.
     */
    public void setFiles(List<TGFileBaseModel> files) {
        this.files = files;
    }

    public String getThumnailRelativePath() {
        return thumnailRelativePath;
    }

    public void setThumnailRelativePath(String thumnailRelativePath) {
        this.thumnailRelativePath = thumnailRelativePath;
    }

    public int getWatchModel() {
        return watchModel;
    }

    public void setWatchModel(int watchModel) {
        this.watchModel = watchModel;
    }

    public int getGuessWatchModel() {
        return guessWatchModel;
    }

    public void setGuessWatchModel(int guessWatchModel) {
        this.guessWatchModel = guessWatchModel;
    }

    public int getImgCount() {
        return imgCount;
    }

    public void setImgCount(int imgCount) {
        this.imgCount = imgCount;
    }

    public int getAudioCount() {
        return audioCount;
    }

    public void setAudioCount(int audioCount) {
        this.audioCount = audioCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public int geteBookCount() {
        return eBookCount;
    }

    public void seteBookCount(int eBookCount) {
        this.eBookCount = eBookCount;
    }

    public int getOtherFileCount() {
        return otherFileCount;
    }

    public void setOtherFileCount(int otherFileCount) {
        this.otherFileCount = otherFileCount;
    }

    public int getSortType() {
        return sortType;
    }

    /**
     * Setting the type re-sorts the current list at once using the current descending flag, so set
     * that flag first when both change.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
        updateFilesSort();
    }

    /**
     * Null reads as ascending.
     */
    public Boolean getDescendingOrder() {
        return isDescendingOrder == null ? false : isDescendingOrder;
    }

    public void setDescendingOrder(Boolean descendingOrder) {
        isDescendingOrder = descendingOrder;
    }

    public int getMusicalPlayModel() {
        return musicalPlayModel;
    }

    public void setMusicalPlayModel(int musicalPlayModel) {
        this.musicalPlayModel = musicalPlayModel;
    }

    public Boolean getAudioIsShowSpectrum() {
        return audioIsShowSpectrum == null ? false : audioIsShowSpectrum;
    }

    public void setAudioIsShowSpectrum(Boolean audioIsShowSpectrum) {
        this.audioIsShowSpectrum = audioIsShowSpectrum;
    }

    public float getWatchProgressOfComic() {
        return watchProgressOfComic;
    }

    public void setWatchProgressOfComic(float watchProgressOfComic) {
        this.watchProgressOfComic = watchProgressOfComic;
    }
}
