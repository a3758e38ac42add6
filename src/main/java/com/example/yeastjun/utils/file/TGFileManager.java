/*
 * Resolves the app's storage directories and hands out cached folder models for the repository,
 * products and user config areas, all from one shared instance. The File-returning methods create
 * their directory on demand. Repository and post-download prefer app-specific external storage
 * when media is mounted and otherwise use a subfolder of internal storage, while products and
 * users always live in internal storage. fetchRepository, fetchProducts and fetchUserConfigFolder
 * build their TGFolderModel on first call and return that same object afterwards, so sort settings
 * and loaded contents are shared by every caller. jugementDirectoryIsEixstBy loads the repository
 * model asynchronously and reports through a callback whether a child folder has a given unique
 * id.
 */
package com.example.yeastjun.utils.file;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.example.yeastjun.TGApplication;

import java.io.File;

public class TGFileManager {

    private static final String TAG = "TGFileManager- ";
    /**
     * Created eagerly when the class loads; share() is the only way to reach it because the
     * constructor is private.
     */
    private static TGFileManager instance = new TGFileManager();
    public static final String kFileOfLrcDidMoveNotification = "kFileOfLrcDidMoveNotification";
    /**
     * Built lazily by the matching fetch methods and kept for the life of the instance, so sorting
     * and loaded files persist between calls.
     */
    private TGFolderModel repository;
    private TGFolderModel products;
    private TGFolderModel userConfigFolder;
    public static final int ChooseStatusCancel = 0;
    public static final int ChooseStatusSuccess = 1;

    private TGFileManager(){

    }

    public static TGFileManager share(){
        return instance;
    }

    public interface OnChooseFileListener{
        void onChoose(int indexType, TGFileBaseModel chooseModel);
    }

    /**
     * Holds a single listener; setting a new one replaces the old. It is public, so callers may
     * also read or clear it directly.
     */
    public OnChooseFileListener mOnChooseListener;

    public void setmOnChooseListener(OnChooseFileListener listener){
        mOnChooseListener = listener;
    }

    /*获取上传图片等存储的File
     * */
    public File fetchRepositoryFile(){

        Context context = TGApplication.getContext();

        // The external files dir is used only while the storage state is exactly MEDIA_MOUNTED;
        // any other state, such as read-only, falls through to internal storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            //如果是有外部存储器

            File externalRoot = context.getExternalFilesDir("TGRepository");
            if (!externalRoot.exists()){
                //不存在
                //如果是第一次，创建
                Log.i(TAG, "fetchRepository: Not find internalRoot.!!");
                externalRoot.mkdirs();
            }
            return externalRoot;
        }

        //没有外部存储器时
        File root = context.getFilesDir();
        // When the internal files dir is missing, the method returns null instead of creating it,
        // so callers must handle a null result.
        if (!root.exists()){
            //不存在
            Log.i(TAG, "fetchRepository: Not find internalRoot.!!");
            return null;
        }
        // The subfolder is created the first time it is requested and reused on later calls.
        File internalRoot = new File(root, "TGRepository");
        if (!internalRoot.exists()){
            //不存在
            //如果是第一次，创建
            internalRoot.mkdirs();
        }
        return internalRoot;
    }

    public TGFolderModel fetchRepository(){

        if (repository == null){
            // The repository model starts with an empty relative path and sorts its children by
            // creation time, newest first.
            repository = new TGFolderModel("",1,false);
            repository.setSortType(TGFolderModel.SortTypeCreateTime);
            repository.setDescendingOrder(true);
        }

        return repository;
    }

    /**
     * Unlike fetchRepositoryFile, this never consults external storage: the directory is always
     * under internal files and is created if absent.
     */
    public File fetchProductsFile(){
        Context context = TGApplication.getContext();
        File root = context.getFilesDir();

        File internalRoot = new File(root, "TGProducts");
        if (!internalRoot.exists()){
            //不存在
            //如果是第一次，创建
            internalRoot.mkdirs();
        }
        return internalRoot;
    }

    public File fetchUsersFile(){
        Context context = TGApplication.getContext();
        File root = context.getFilesDir();

        File internalRoot = new File(root, "TGUsers");
        if (!internalRoot.exists()){
            //不存在
            //如果是第一次，创建
            internalRoot.mkdirs();
        }
        return internalRoot;
    }

    public TGFolderModel fetchUserConfigFolder(){

        if (userConfigFolder == null){
            // Unlike the repository and products models, this one has a non-empty relative path,
            // TGUserConfig, under the same base address type that fetchProducts uses.
            userConfigFolder = new TGFolderModel("TGUserConfig",2,false);
            userConfigFolder.setSortType(TGFolderModel.SortTypeCreateTime);
            userConfigFolder.setDescendingOrder(true);
        }

        return userConfigFolder;
    }

    public  TGFolderModel fetchProducts(){

        if (products == null){
            products = new TGFolderModel("",2,false);
            products.setSortType(TGFolderModel.SortTypeCreateTime);
            products.setDescendingOrder(true);
        }

        return products;
    }

    /**
     * Uses the same external-then-internal fallback as fetchRepositoryFile, with TGDownloadForPost
     * as the folder name.
     */
    public File fetchPostDownloadFile(){

        Context context = TGApplication.getContext();

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            //如果是有外部存储器

            File externalRoot = context.getExternalFilesDir("TGDownloadForPost");
            if (!externalRoot.exists()){
                //不存在
                //如果是第一次，创建
                Log.i(TAG, "fetchRepository: Not find internalRoot.!!");
                externalRoot.mkdirs();
            }
            return externalRoot;
        }

        //没有外部存储器时
        File root = context.getFilesDir();
        if (!root.exists()){
            //不存在
            Log.i(TAG, "fetchRepository: Not find internalRoot.!!");
            return null;
        }
        File internalRoot = new File(root, "TGDownloadForPost");
        if (!internalRoot.exists()){
            //不存在
            //如果是第一次，创建
            internalRoot.mkdirs();
        }
        return internalRoot;

    }

    public interface OnPrductSearchUniqueIdListener{
        void onFinished(boolean isExist, TGFolderModel safetyFolder);
    }

    /**
     * Reports exactly once, on a finished or a failed load. If the load callback fires with any
     * other state, the listener is not called for it.
     */
    public void jugementDirectoryIsEixstBy(String uniqueId, OnPrductSearchUniqueIdListener listerner){


        Log.i(TAG, "jugementDirectoryIsEixstInProductsBy: 开始寻找：" + uniqueId);

        // Uses the shared cached repository model, so the files searched below are read back from
        // the same object other callers see.
        TGFolderModel repo = fetchRepository();

        //异步加载仓库文件后再查找
        repo.requestAsyncLoadFiles(new TGFolderModel.OnLoadBlock() {
            @Override
            public void onLoad(int state, TGFileBaseModel loadModel) {
                if (state == TGFolderModel.OnLoadBlockStatusFinished){
                    TGFolderModel secretFloder = null;
                    // Only direct children that are folders are checked; plain files and deeper
                    // folders are never searched. The first folder whose unique id equals the
                    // argument wins. For example, with children a.jpg, folder X with id 7 and
                    // folder Y with id 7, a search for 7 reports X.
                    for (TGFileBaseModel model : repo.getFiles()){
                        if (model instanceof TGFolderModel){
                            TGFolderModel tmodel = (TGFolderModel) model;
                            if (tmodel.getUniqueId().equals(uniqueId)){
                                secretFloder = tmodel;
                                break;
                            }
                        }
                    }

                    Log.i(TAG, "jugementDirectoryIsEixstInProductsBy: " + (secretFloder != null));
                    listerner.onFinished(secretFloder != null, secretFloder);
                    return;
                }
                if (state == TGFolderModel.OnLoadBlockStatusFailture){
                    listerner.onFinished(false, null);
                }
            }
        });

    }

}
