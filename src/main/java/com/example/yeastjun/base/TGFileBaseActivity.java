/*
 * Base activity that turns a clicked file-system entry into the screen or action that handles it.
 * handleFileClick dispatches on file type, folders go through a gesture-password gate and then a
 * view-mode switch, and function entries dispatch on their numeric type. Some function entries may
 * first show a full-screen video ad, depending on the ad manager status, VIP state and a click
 * counter. QR scanning asks for permissions, opens the scanner, and sends every scanned or
 * album-picked result through handleQRCodeResult. Several target screens receive their model
 * through the static Constant.modelForFile rather than an intent extra, so that field must be set
 * before startActivity.
 */
package com.example.yeastjun.base;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cc.shinichi.library.ImagePreview;

import com.eltetec.txtreaderlib.ui.HwTxtPlayActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.example.yeastjun.R;
import com.example.yeastjun.filesystem.TGFileTransferActivity;
import com.example.yeastjun.filesystem.TGNewFolderActivity;
import com.example.yeastjun.filesystem.TGNewLinkActivity;
import com.example.yeastjun.filesystem.TGRobotChatRoomActivity;
import com.example.yeastjun.filesystem.local.TGFileListOfFolderActivity;
import com.example.yeastjun.filesystem.local.fragment.model.TGQRResultModel;
import com.example.yeastjun.filesystem.viewer.TGCinemaActivity;
import com.example.yeastjun.filesystem.viewer.TGFileComicReadActivity;
import com.example.yeastjun.filesystem.viewer.TGFileWebActivity;
import com.example.yeastjun.filesystem.viewer.TGMusicalHallActivity;
import com.example.yeastjun.filesystem.viewer.album.TGAlbumActivity;
import com.example.yeastjun.filesystem.viewer.album.TGAlbumActivity2;
import com.example.yeastjun.filesystem.viewer.card.TGCardPreviewActivity;
import com.example.yeastjun.filesystem.viewer.ebook.ReadActivity;
import com.example.yeastjun.filesystem.viewer.pdf.TGFilePdfReaderActivity;
import com.example.yeastjun.opengles.cocos.TGObjActivity;
import com.example.yeastjun.post.home.TGPostDetailActivity;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.utils.AesUtil;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.RegexUtil;
import com.example.yeastjun.utils.Utils;
import com.example.yeastjun.utils.admanager.TGAdManager;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileFunction;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGFileUrl;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.file.TGRarUtil;
import com.example.yeastjun.utils.file.TGZipUtil;
import com.example.yeastjun.utils.gesturelock.TGGestureLockActivity;
import com.example.yeastjun.utils.gesturelock.TGGestureLockVerifyActivity;
import com.example.yeastjun.utils.gesturelock.cache.ACache;
import com.example.yeastjun.utils.photosHelper.RedBookPresenter;
import com.example.yeastjun.utils.qrcode.TGScanActivity;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;
import com.yxing.ScanCodeConfig;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;

public class TGFileBaseActivity extends TGBaseActivity {


    /**
     * Log tag, and also the prefix of mUpdatekey.
     */
    private final static String TAG = "TGFileBaseActivity- ";


    /**
     * Counts handleWriterChapter calls for this activity instance; it drives the ad cadence and is
     * never reset.
     */
    public int mClickPenTimes = 0;

    /**
     * Overlay shown while an ad loads and hidden when the ad is cached or fails; it may stay null,
     * and every use checks for that.
     */
    public RelativeLayout progress_bg_view;

    /**
     * Refreshed automatically after a successful zip or rar extraction so the list shows the new
     * files; it may be null.
     */
    public RefreshLayout mRefreshLayout;



    //1、插屏广告
    TTAdNative mTTAdNative;
    /**
     * Holds the most recently loaded or cached ad so that shutdownAd can destroy it before the
     * next load and on destroy.
     */
    TTFullScreenVideoAd mTTFullScreenVideoAd = null;


    /**
     * Key under which this instance registers listeners in a folder's update map. The timestamp
     * suffix keeps keys of different activity instances apart, and a second put with the same key
     * replaces the earlier listener instead of stacking another one.
     */
    private String mUpdatekey = TAG + new Date().getTime();

    /**
     * Folders whose update map holds a listener under mUpdatekey. They are removed on destroy.
     */
    private final ArrayList<TGFolderModel> mGuardedFolders = new ArrayList<>();




    /**
     * The ad native object is created here, so handleShowInsertAd can only be used after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initInsertScreenAd();
    }

    /**
     * Tears down the ad and removes this instance's gesture-password listeners from every folder
     * it touched, so folder models stop referring to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        shutdownAd();

        for (TGFolderModel folder : mGuardedFolders) {
            folder.getUpdateMap().remove(mUpdatekey);
        }
        mGuardedFolders.clear();

    }

    // 初始化插屏广告
    public void initInsertScreenAd() {

        // 2.创建TTAdNative 对象
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
    }




    // 跳到同一文件夹下某个文件
    public void jumpToNextNode(TGFolderModel folder, String name) {

        // Resolves a sibling entry by name inside the folder's directory. The current activity is
        // finished on every path, so this replaces the current viewer with the next node.
        File file = folder.fetchFile();

        File nextFile = new File(file, name);
        if (!nextFile.exists()) {
            Toast.makeText(this, "Not find next node!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Builds the model path relative to the folder, e.g. folder path "books" and name "a.txt"
        // give "books/a.txt" with the platform separator.
        String relativePath = folder.getRelativePath() + File.separator + name;
        if (nextFile.isDirectory()) {
            // A directory becomes a folder model and goes through the full folder flow, including
            // any gesture-password check.
            handleFileClick(new TGFolderModel(relativePath, folder.getBaseAdressType(), false));
            finish();
            return;
        }

        handleFileClick(new TGFileModel(relativePath, folder.getBaseAdressType()));

        finish();

    }



    // 点击文件
    public void handleFileClick(TGFileBaseModel tgFileBaseModel) {
        // An empty URL path stops the dispatch before any viewer is started, so no case below has
        // to check it again.
        if (TextUtils.isEmpty(tgFileBaseModel.fetchUrlPath())) {
            Toast.makeText(this, "fetch path failture.!", Toast.LENGTH_LONG).show();
            return;
        }
        // Each case expects a matching model class: zip, rar and card cases cast to TGFileModel
        // and the folder case casts to TGFolderModel, so a model with the wrong type constant
        // would throw here.
        switch (tgFileBaseModel.getFileType()) {
            case TGFileBaseModel.FileTypeImage:
                ImagePreview.getInstance()
                        .setContext(this)
                        .setIndex(0)
                        .setImage(tgFileBaseModel.fetchUrlPath())
                        .setEnableClickClose(true)
                        .setEnableDragClose(true)
                        .setEnableUpDragClose(true)
                        .setShowDownButton(false)
                        .start();
                break;
            case TGFileBaseModel.FileTypeZip:
                // On extraction, code 1 refreshes the list and code -1 shows the error message;
                // any other code is ignored.
                TGZipUtil.decompressZip(TGFileBaseActivity.this, ((TGFileModel) tgFileBaseModel).fetchFile(), new OnOperateBlock() {
                    @Override
                    public void onOperate(int code, Object object, String msg, int index) {

                        if (code == 1) {
                            Log.i(TAG, "onOperate: 解压成功");
                            if (mRefreshLayout != null) {
                                mRefreshLayout.autoRefresh();
                            }
                        } else if (code == -1) {
                            Log.i(TAG, "onOperate: 解压失败:" + msg);
                            Toast.makeText(TGFileBaseActivity.this,"failture="+msg,Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                break;
            case TGFileBaseModel.FileTypeRar:
                // For rar only success matters: code 1 refreshes the list and failures stay
                // silent.
                TGRarUtil.decompressRar(TGFileBaseActivity.this, ((TGFileModel) tgFileBaseModel).fetchFile(), new OnOperateBlock() {
                    @Override
                    public void onOperate(int code, Object object, String msg, int index) {
                        if (code == 1 && mRefreshLayout != null) {
                            mRefreshLayout.autoRefresh();
                        }
                    }
                });

                break;
            case TGFileBaseModel.FileTypeFolder:
                handFolderClick((TGFolderModel) tgFileBaseModel);
                break;
            case TGFileBaseModel.FileTypeAudio:

                // The audio player is opened on the parent folder with this file as the track to
                // play first; without a parent folder nothing happens.
                TGFolderModel model = tgFileBaseModel.fetchFatherFolder();
                if (model == null) return;

                Intent intent = new Intent(TGFileBaseActivity.this, TGMusicalHallActivity.class);
                intent.putExtra("model", model);
                intent.putExtra("needPlayModel", tgFileBaseModel);
                startActivity(intent);
                break;
            case TGFileBaseModel.FileTypePdf:
                Intent pdfIntent = new Intent(TGFileBaseActivity.this, TGFilePdfReaderActivity.class);
                pdfIntent.putExtra("model", tgFileBaseModel);
                startActivity(pdfIntent);
                break;
            case TGFileBaseModel.FileTypeVideo:
                Intent intent2 = new Intent(TGFileBaseActivity.this, TGCinemaActivity.class);
                intent2.putExtra("model", tgFileBaseModel);
                startActivity(intent2);
                break;

            case TGFileBaseModel.FileTypeYc:
                handleCardFileClick((TGFileModel) tgFileBaseModel);

                break;

            case TGFileBaseModel.FileTypeYf:
                // Rebuilds the entry as a function model so that handleFunctionFileClick can
                // dispatch on its function type.
                handleFunctionFileClick(new TGFileFunction(tgFileBaseModel.getRelativePath(),
                        tgFileBaseModel.getBaseAdressType(), false, null, 0));

                break;

            case TGFileBaseModel.FileTypeArticles:
                jumpToEbookActivity(tgFileBaseModel);

                break;

            case TGFileBaseModel.FileTypeYurl:

                // url for file
                new TGFileUrl(tgFileBaseModel.getRelativePath(), tgFileBaseModel.getBaseAdressType(),
                        false, "").getNetUrl();


                // The web screen gets the model through Constant.modelForFile, not through an
                // extra.
                Intent intent4 = new Intent(TGFileBaseActivity.this, TGFileWebActivity.class);
                Constant.modelForFile = tgFileBaseModel;
                startActivity(intent4);

                break;

            default:
                // File types without a case here get a "not supported" toast.
                Toast.makeText(this, getString(R.string.No_support), Toast.LENGTH_SHORT).show();
                break;
        }
    }


    // 某个卡片类型文件
    public void handleCardFileClick(TGFileModel fileModel) {

        // Passes the card file to the preview screen as an intent extra; both a direct card click
        // and a folder holding a single card end here.
        Intent intent = new Intent(TGFileBaseActivity.this, TGCardPreviewActivity.class);
        intent.putExtra("model", fileModel);
        startActivity(intent);
    }



    /**
     * 点击"文件管理"cell
     *
     * @param file
     */
    public void handleFunctionFileClick(TGFileFunction file) {

        // Dispatches on the function type number. Types 1, 4 and 10 first publish the repository
        // through Constant.modelForFile for the next screen, and types without a case do nothing.
        switch (file.getfType()) {
            case 1:

                Intent intent = new Intent(TGFileBaseActivity.this, TGNewFolderActivity.class);
                Constant.modelForFile = TGFileManager.share().fetchRepository();
                startActivity(intent);
                break;

            case 5:
                // Type 5 opens a page on the server base URL in the common web screen.
                String urlPath = Http.getBaseUrl() + "views/protocol/cardUse.html";
                Intent intent1 = new Intent(TGFileBaseActivity.this, TGWebCommonActivity.class);
                intent1.putExtra("url", urlPath);
                startActivity(intent1);
                break;

            case 4:
                Intent intent2 = new Intent(TGFileBaseActivity.this, TGNewLinkActivity.class);
                Constant.modelForFile = TGFileManager.share().fetchRepository();
                startActivity(intent2);
                break;


            case 10:
                Intent intent8 = new Intent(TGFileBaseActivity.this, TGRobotChatRoomActivity.class);
                // Type 10 also passes the AI mode type of this entry to the chat room.
                intent8.putExtra("AIType", file.getfAIModeType());
                Constant.modelForFile = TGFileManager.share().fetchRepository();
                startActivity(intent8);
                break;

            case 41:
                // 生产章节
                handleWriterChapter(file);

                break;

            case 3:

                Intent intent3 = new Intent(TGFileBaseActivity.this, TGFileTransferActivity.class);
                startActivity(intent3);


                break;

            case 40:
                handleWriteNovel(file);

                break;

            case 11:
                // Type 11 starts scanning only after the permission checks in
                // requestScanPermission pass.
                requestScanPermission();
                break;

            default:
                break;
        }
    }

    /**
     * 编写章节
     *
     * @param file
     */
    public void handleWriterChapter(TGFileFunction file) {
        // The counter is increased before any check, so clicks that skip the ad (status not 1, or
        // VIP) still move the cadence forward.
        mClickPenTimes++;
        // Ads are only considered when the ad manager status is exactly 1; any other status goes
        // straight to the second step.
        if (TGAdManager.share().currentStatus != 1) {
            handleWriterChapter2(file);

            return;
        }

        // 是vip, 直接进入
        if (TGUserManager.share().isCanUseVipFunction()) {
            handleWriterChapter2(file);

            return;
        }

        // 每4次点击进来, 有一次插屏
        int tempTimes = mClickPenTimes % 4;
        Log.i(TAG, "handleWriterChapter: tempTimes" + tempTimes);
        if (tempTimes == 0) {
            handleShowInsertAd(file);
        } else {
            handleWriterChapter2(file);
        }
    }

    // 编写章节第二步
    public void handleWriterChapter2(TGFileFunction fileModel) {
    }

    // 编写小说
    public void handleWriteNovel(TGFileFunction file) {
        // Same gates as handleWriterChapter, but with no click counter: when the status is 1 and
        // the user is not VIP, every call shows the ad.
        if (TGAdManager.share().currentStatus != 1) {
            handleWriteNovel2(file);

            return;
        }

        // 是vip, 直接进入
        if (TGUserManager.share().isCanUseVipFunction()) {
            handleWriteNovel2(file);

            return;
        }

        handleShowInsertAd(file);
    }

    // 编写小说第二部
    public void handleWriteNovel2(TGFileFunction fileModel) {

    }



    /**
     * Releases the ad's mediation resources and clears the reference. It can be called again
     * safely, because the null check skips an ad that is already gone.
     */
    public void shutdownAd() {
        //4. 销毁广告
        if (mTTFullScreenVideoAd != null && mTTFullScreenVideoAd.getMediationManager() != null) {
            mTTFullScreenVideoAd.getMediationManager().destroy();
            mTTFullScreenVideoAd = null;
        }
    }

    // 展示插屏广告
    public void handleShowInsertAd(TGFileFunction file) {

        // The overlay stays visible until the load fails or the ad is cached.
        if (progress_bg_view != null) {
            progress_bg_view.setVisibility(View.VISIBLE);
        }

        // Any earlier ad is destroyed first, so only one ad is held at a time.
        shutdownAd();

        // 加载插屏广告
        AdSlot slot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();

        // Success is not reported here; the ad is shown from the cached callback. If loading
        // fails, the user is not blocked and the flow continues as if no ad existed.
        mTTAdNative.loadFullScreenVideoAd(slot, new TTAdNative.FullScreenVideoAdListener() {


            // 失败回调
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError: " + message);

                // 跳过插屏, 直接进入笔记界面
                if (file.getfType() == 40) {
                    handleWriteNovel2(file);
                } else if (file.getfType() == 41) {
                    handleWriterChapter2(file);
                }

                // The visibility change is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress_bg_view != null) {
                            progress_bg_view.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // Only stores the ad; showing waits for the cached callback.
                mTTFullScreenVideoAd = ad;
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            // 缓存完成
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                // Shows the cached ad, then attaches the interaction listener whose close callback
                // continues the original action.
                mTTFullScreenVideoAd = ad;

                // 展示插屏广告
                ad.showFullScreenVideoAd(TGFileBaseActivity.this,
                        TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);

                handleShowInsertAd2(file, ad);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress_bg_view != null) {
                            progress_bg_view.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Wires the ad's close event to the second step of the pending action. Show, click, completion
     * and skip are only logged, so the action resumes only when the ad is closed.
     */
    public void handleShowInsertAd2(TGFileFunction file, TTFullScreenVideoAd ad) {
        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            /**
             * 广告展示回调
             */
            @Override
            public void onAdShow() {
                Log.i(TAG, "onAdShow: ");
            }

            @Override
            public void onAdVideoBarClick() {
                Log.i(TAG, "onAdVideoBarClick: ");
            }

            /**
             * 广告关闭回调
             */
            @Override
            public void onAdClose() {

                Log.i(TAG, "onAdClose: ");

                // 广告关闭后继续
                if (file.getfType() == 40) {
                    handleWriteNovel2(file);
                } else if (file.getfType() == 41) {
                    handleWriterChapter2(file);
                }
            }

            /**
             * 广告视频播放完毕回调
             */
            @Override
            public void onVideoComplete() {
                Log.i(TAG, "onVideoComplete: ");

            }

            /**
             * 广告播放跳过回调
             */
            @Override
            public void onSkippedVideo() {
                Log.i(TAG, "onSkippedVideo: onSkippedVideo");
            }
        });
    }





    /**
     * 点击文件夹
     *
     * @param modelForFile
     */
    public void handFolderClick(TGFolderModel modelForFile) {

        // 需要手势密码
        if (modelForFile.getNeedGesturePassword()) {
            // Records the folder so onDestroy can remove this activity's listener from it;
            // contains keeps the folder from being listed twice.
            if (!mGuardedFolders.contains(modelForFile)) {
                mGuardedFolders.add(modelForFile);
            }
            // check
            ACache aCache = ACache.get(this);
            // An empty or missing stored gesture password means none has been set, so the setup
            // screen is opened instead of the verify screen.
            byte[] gesturePassword = aCache.getAsBinary("GesturePassword");
            if (gesturePassword == null || gesturePassword.length <= 0) {
                // 没有密码
                Intent intent = new Intent(TGFileBaseActivity.this, TGGestureLockActivity.class);
                // The setup screen reads the folder from Constant.modelForFile.
                Constant.modelForFile = modelForFile;
                startActivity(intent);

                // The folder opens only when the folder reports a gesture-password update whose
                // value is true. Other update types and a false value leave it closed.
                modelForFile.getUpdateMap().put(mUpdatekey, new TGFileBaseModel.OnUpdateListener() {
                    @Override
                    public void onUpdate(int updateType, Object object) {
                        Log.i(TAG, "onUpdate: updateType==" + updateType);
                        if (updateType == TGFileBaseModel.UpdateTypeGesturePassword) {
                            if ((boolean) object) {
                                handFolderClick2(modelForFile);
                            }
                        }
                    }
                });

                return;
            }

            // A stored password exists, so the verify screen is shown. The same listener then
            // opens the folder after a successful check.
            Intent intent = new Intent(TGFileBaseActivity.this, TGGestureLockVerifyActivity.class);
            Constant.modelForFile = modelForFile;
            startActivity(intent);

            modelForFile.getUpdateMap().put(mUpdatekey, new TGFileBaseModel.OnUpdateListener() {
                @Override
                public void onUpdate(int updateType, Object object) {
                    Log.i(TAG, "onUpdate: updateType==" + updateType);

                    if (updateType == TGFileBaseModel.UpdateTypeGesturePassword) {
                        if ((boolean) object) {
                            handFolderClick2(modelForFile);
                        }
                    }
                }
            });

            return;
        }

        // Folders that need no gesture password open at once.
        handFolderClick2(modelForFile);
    }

    /**
     * 点击文件夹
     *
     * @param modelForFile
     */
    public void handFolderClick2(TGFolderModel modelForFile) {
        // Dispatches on the folder's own watch mode. Mode 0 lets the folder's content decide, and
        // modes without a case do nothing.
        switch (modelForFile.getWatchModel()) {
            case 0:
                handleClickIntellectFolder(modelForFile);

                break;

            case 1:
                Intent intent = new Intent(TGFileBaseActivity.this, TGFileListOfFolderActivity.class);
                intent.putExtra("model", modelForFile);
                startActivity(intent);

                break;

            case 3:
                Intent intent1 = new Intent(TGFileBaseActivity.this, TGFileComicReadActivity.class);
                // The comic reader gets the folder through Constant.modelForFile, while the other
                // screens here get it as an extra.
                Constant.modelForFile = modelForFile;
                startActivity(intent1);
                break;

            case 2:
                Intent intent2 = new Intent(TGFileBaseActivity.this, TGAlbumActivity2.class);
                intent2.putExtra("model", modelForFile);
                startActivity(intent2);

                break;

            case 4:

                Intent intent3 = new Intent(TGFileBaseActivity.this, TGMusicalHallActivity.class);
                intent3.putExtra("model", modelForFile);
                startActivity(intent3);
                break;

            case 5:

                Intent intent4 = new Intent(TGFileBaseActivity.this, TGFileListOfFolderActivity.class);
                intent4.putExtra("model", modelForFile);
                startActivity(intent4);
                break;


            case 6:
                handleClickEbookFolder(modelForFile);

                break;

            default:
                break;
        }
    }


    /**
     * 判断 文件夹下文件类型，然后 展示
     *
     * @param modelForFile node文件夹
     */
    public void handleClickIntellectFolder(TGFolderModel modelForFile) {
        // Uses the watch mode worked out from the folder's content. Unlike handFolderClick2, mode
        // 2 opens TGAlbumActivity and unknown modes fall back to the plain file list, so this
        // switch always opens something.
        switch (modelForFile.jugementFolderContentType().watchModel) {
            case 1: {

                Intent intent = new Intent(TGFileBaseActivity.this, TGFileListOfFolderActivity.class);
                intent.putExtra("model", modelForFile);
                startActivity(intent);
            }

            break;

            case 3:

                Intent intent1 = new Intent(TGFileBaseActivity.this, TGFileComicReadActivity.class);
                Constant.modelForFile = modelForFile;
                startActivity(intent1);
                break;

            case 2:
                Intent intent2 = new Intent(TGFileBaseActivity.this, TGAlbumActivity.class);
                intent2.putExtra("model", modelForFile);
                startActivity(intent2);

                break;

            case 4:

                Intent intent3 = new Intent(TGFileBaseActivity.this, TGMusicalHallActivity.class);
                intent3.putExtra("model", modelForFile);
                startActivity(intent3);
                break;

            case 5:

                Intent intent4 = new Intent(TGFileBaseActivity.this, TGFileListOfFolderActivity.class);
                intent4.putExtra("model", modelForFile);
                startActivity(intent4);
                break;


            case 6:
                handleClickEbookFolder(modelForFile);

                break;

            case 7:
                Intent objIntent = new Intent(TGFileBaseActivity.this, TGObjActivity.class);
                objIntent.putExtra("model", modelForFile);
                startActivity(objIntent);

                break;


            case 9:
                handleClickCardFolder(modelForFile);

                break;

            default:

                Intent intent5 = new Intent(TGFileBaseActivity.this, TGFileListOfFolderActivity.class);
                intent5.putExtra("model", modelForFile);
                startActivity(intent5);

                break;
        }


    }

    /**
     * 点击 卡片 文件夹, 则判断 文件夹下文件类型，然后 展示
     *
     * @param folder
     */
    public void handleClickCardFolder(TGFolderModel folder) {
        // load data
        folder.requestAsyncLoadFiles(new TGFolderModel.OnLoadBlock() {
            @Override
            public void onLoad(int code, TGFileBaseModel model) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the finished and failure codes are handled; any other load code
                        // does nothing.
                        if (code == TGFolderModel.OnLoadBlockStatusFinished) {

                            // Counts the card files and keeps the last one found. Exactly one card
                            // opens its preview directly; for example, a folder with one card and
                            // three images opens that card, while two cards show the plain list.
                            Integer j = 0;
                            TGFileBaseModel cardModel = null;
                            for (TGFileBaseModel fileBaseModel : folder.getFiles()) {
                                if (fileBaseModel.getFileType() == TGFileBaseModel.FileTypeYc) {
                                    j += 1;
                                    cardModel = fileBaseModel;
                                }
                            }

                            // 无卡片
                            if (cardModel == null) {
                                Intent intent = new Intent(TGFileBaseActivity.this, TGFileListOfFolderActivity.class);
                                intent.putExtra("model", folder);
                                startActivity(intent);
                                return;
                            }

                            // 多个卡片
                            if (j > 1) {
                                Intent intent = new Intent(TGFileBaseActivity.this, TGFileListOfFolderActivity.class);
                                intent.putExtra("model", folder);
                                startActivity(intent);
                                return;
                            }

                            TGFileModel cardFileModel = (TGFileModel) cardModel;

                            handleCardFileClick(cardFileModel);


                        } else if (code == TGFolderModel.OnLoadBlockStatusFailture) {
                            // Load failure only shows a toast; no screen is opened.
                            Toast.makeText(TGFileBaseActivity.this, "name is can't empty!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });


    }



    /**
     * 点击 电子书 文件夹, 则判断 文件夹下文件类型，然后 展示
     * @param folderModel
     */
    public void handleClickEbookFolder(TGFolderModel folderModel) {
        // load data
        folderModel.requestAsyncLoadFiles(new TGFolderModel.OnLoadBlock() {
            @Override
            public void onLoad(int code, TGFileBaseModel model) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                if (code == TGFolderModel.OnLoadBlockStatusFinished) {

                    Integer j = 0;
                    TGFileBaseModel ebookModel = null;
                    for (TGFileBaseModel fileBaseModel : folderModel.getFiles()) {
                        if (fileBaseModel.getFileSubType() == TGFileBaseModel.FileSubTypeEBook) {
                            j += 1;
                            ebookModel = fileBaseModel;
                        }
                    }

                    // 无电子书
                    if (ebookModel == null) {
                        Intent intent = new Intent(TGFileBaseActivity.this, TGFileListOfFolderActivity.class);
                        intent.putExtra("model", folderModel);
                        startActivity(intent);
                        return;
                    }

                    // 多个电子书
                    if (j > 1) {
                        Intent intent = new Intent(TGFileBaseActivity.this, TGFileListOfFolderActivity.class);
                        intent.putExtra("model", folderModel);
                        startActivity(intent);
                        return;
                    }

                    // 跳到电子书页面
                    jumpToEbookActivity(ebookModel);


                } else if (code == TGFolderModel.OnLoadBlockStatusFailture) {
                    Toast.makeText(TGFileBaseActivity.this, "name is can't empty!", Toast.LENGTH_SHORT).show();
                }
                    }
                });
            }
        });


    }

    /**
     * Only the three exact spellings ".epub", ".Epub" and ".EPUB" open the epub reader; any other
     * suffix, including ".ePub", goes to the text reader with the file's URL path.
     */
    public void jumpToEbookActivity(TGFileBaseModel fileModel) {

        if (fileModel.fetchSuffix().equals(".epub") ||
                fileModel.fetchSuffix().equals(".Epub") ||
                fileModel.fetchSuffix().equals(".EPUB")) {
            // epub
            Intent intent = new Intent(TGFileBaseActivity.this, ReadActivity.class);
            // The reader receives type 2 together with the model.
            intent.putExtra("read_key_type", 2);
            intent.putExtra("model", fileModel);
            startActivity(intent);
        } else {
            // txt
            HwTxtPlayActivity.loadTxtFile(this, fileModel.fetchUrlPath());
        }
    }




    /**
     * Request code used for the older permission request path, and checked again in
     * onRequestPermissionsResult.
     */
    public static int Scan_PERMISSION_REQUEST_CODE = 103;

    /**
     * 申请相机权限
     */
    public void requestScanPermission() {
        // From API 33 on, the media-image and camera pair is requested through the activity result
        // launcher; on older systems camera and external storage are requested with the classic
        // callback.
        if (Build.VERSION.SDK_INT >= 33) {
            // 高版本
            boolean isGranted = true;
            // Stops at the first missing permission; the launcher then asks for the whole set
            // again.
            for (String permission : scanPermissions) {
                int checkPermission = ContextCompat.checkSelfPermission(this, permission);
                if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }
            if (!isGranted) {
                requestScanPermissionsLauncher.launch(scanPermissions);
            } else {
                // 跳转到扫一扫
                gotoScanQRCode();
            }

        } else {
            // 检查是否拥有相机权限
            int checkCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            // Below API 33, all three permissions must be granted before the scanner opens.
            int checkReadFilePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int checkWriteFilePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkCameraPermission == PackageManager.PERMISSION_GRANTED &&
                    checkReadFilePermission == PackageManager.PERMISSION_GRANTED &&
                    checkWriteFilePermission == PackageManager.PERMISSION_GRANTED) {
                // 已经拥有相机权限，可以进行相机相关操作
                // 跳转到扫一扫
                gotoScanQRCode();
            } else {
                // 未拥有相机权限，向用户请求权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Scan_PERMISSION_REQUEST_CODE);
            }
        }
    }


    // 选取相册等权限(没有的话，在扫一扫那里没有相册选取)
    private final String[] scanPermissions = new String[]{
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.CAMERA
    };
    /**
     * Registered in an instance initializer, which runs while the activity is being constructed;
     * AndroidX needs registerForActivityResult to be called before the activity starts.
     * scanPermissions is declared above this block, so it is already set when the block runs.
     */
    private ActivityResultLauncher<String[]> requestScanPermissionsLauncher;
    {
        requestScanPermissionsLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), (it) -> {

            // 判断是否通过了 文件权限
            boolean isGranted = true;
            String temp = "";
            // Checks permissions in the order of scanPermissions and stops at the first denial, so
            // the message names only the first missing permission. If both are denied, it names
            // only image access.
            for (String permission : scanPermissions) {

                // 逐个遍历
                Boolean value = it.get(permission);
                if (!value) {
                    isGranted = false;

                    if (permission.equals(Manifest.permission.READ_MEDIA_IMAGES)) {
                        // 图片权限
                        temp += getString(R.string.No_image_access);
                    } else if (permission.equals(Manifest.permission.CAMERA)) {
                        // 相机权限
                        temp += getString(R.string.No_camera_access);
                    }

                    break;
                }

            }

            if (!isGranted) {
                temp += getString(R.string.You_need_to_enable_permission_to_use_this_feature);

                // The positive button opens this app's system settings page so the user can grant
                // the permission by hand; the negative button only closes the dialog.
                showAlertDialog(this,
                        getString(R.string.File_access_permission_is_not_enabled),
                        temp,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {


                                // 跳到应用权限设置界面
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
            } else {

                // 跳转到扫一扫
                gotoScanQRCode();
            }

        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionsResult: ");
        // Only the first result, the camera permission, is checked. If camera is granted but
        // storage is denied, the scanner still opens.
        if (requestCode == Scan_PERMISSION_REQUEST_CODE) {
            // 检查申请结果
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 申请成功，可以进行相机相关操作
                gotoScanQRCode();
            } else {
                // 申请失败，无法使用相机功能
                Toast.makeText(this, "\u76f8\u673a\u6743\u9650\u88ab\u62d2\u7edd\uff0c\u65e0\u6cd5\u4f7f\u7528\u76f8\u673a\u529f\u80fd", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 跳转扫一扫
    public void gotoScanQRCode() {
        // Opens TGScanActivity with these display and scan options.
        ScanCodeConfig.create(this)
                .setStyle(1003)
                .setPlayAudio(true)
                .setAudioId(R.raw.beep)
                .setLimitRect(true)
                .setScanSize(600, 0, 0)
                .setShowFrame(true)
                .setFrameColor(R.color.white)
                .setFrameRadius(2)
                .setFrameWith(4)
                .setFrameLength(15)
                .setShowShadow(true)
                .setShadeColor(R.color.black_tran30)
                .setScanMode(2)
                .setScanDuration(3000)
                .setScanBitmapId(R.mipmap.scan_wechatline)
                .setIdentifyMultiple(false)
                .setQrCodeHintDrawableWidth(120)
                .setQrCodeHintDrawableHeight(120)
                .setStartCodeHintAnimation(true)
                .setQrCodeHintAlpha(0.5f)
                .buidler()
                .start(TGScanActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are handled only when the result is OK and an intent came back; request code 16
        // is read as scanner output.
        if (resultCode == RESULT_OK && data != null) {

            // 获取扫描结果
            if (requestCode == 16) {
                Bundle bundle = data.getExtras();

                if (bundle == null) {
                    Log.i(TAG, "onActivityResult: it isn't carry param.!!");

                    return;
                }

                String clickType = bundle.getString("TGClickType");
                // Click type "2" means the user asked to pick an image from the album instead of
                // scanning live, so the picker is opened and no code is read.
                if (clickType != null && clickType.equals("2")) {
                    Log.i(TAG, "onActivityResult: click album");

                    fetchQRCodePictureToScan();
                    return;
                }

                int type = bundle.getInt("code_type");
                String result = bundle.getString("code");

                // The scanned text goes through the same handler as album scans.
                handleQRCodeResult(result);
            }
        }
    }


    /**
     * Checks in order: null, empty, not a link, an encrypted app link, and finally any other link.
     * Each earlier check returns, so only plain links reach the generic view intent at the end.
     */
    public void handleQRCodeResult(String code) {
        Log.i(TAG, "onActivityResult: code=" + code);

        if (code == null) {
            // 解析二维码/条码失败
            Toast.makeText(this,"code is null!",Toast.LENGTH_SHORT).show();

            return;
        }

        if (code.isEmpty()) {
            // 二维码内容为空
            Toast.makeText(this,"it is  empty!",Toast.LENGTH_SHORT).show();

            return;
        }

        // 1.获取url
        Boolean isLink = RegexUtil.isLink(code);
        // Text that is not a link is copied to the clipboard instead of opened.
        if (!isLink) {
            // 复制内容
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("\u4e8c\u7ef4\u7801\u5185\u5bb9", code);
            cm.setPrimaryClip(mClipData);
            Toast.makeText(this,"\u5df2\u590d\u5236!",Toast.LENGTH_SHORT).show();
            return;
        }


        // Links carrying the encryt parameter are decoded and decrypted locally and never opened
        // in a browser.
        if (code.contains("encryt=")) {
            String parase = RegexUtil.fetchUrlParam("encryt", code);
            if (parase == null) {
                Toast.makeText(this,"not find encryt.!",Toast.LENGTH_SHORT).show();

                return;
            }

            String encodeParase = null;
            try {
                // The parameter is URL-decoded before it is decrypted. Java always supports UTF-8,
                // so the catch does not fire in practice.
                encodeParase = URLDecoder.decode(parase, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }

            if (encodeParase == null) {
                Toast.makeText(this,"urlDecode failture.!",Toast.LENGTH_SHORT).show();

                return;
            }

            // 解密
            String param = AesUtil.decrypt(encodeParase);
            // An empty decrypt result is treated as failure.
            if (param.isEmpty()) {
                Toast.makeText(this,"decrypt failture.!",Toast.LENGTH_SHORT).show();

                return;
            }

            // 转换
            TGQRResultModel resultModel = Utils.jsonToObject(param, TGQRResultModel.class);
            if (resultModel == null) {
                Toast.makeText(this,"json to model failture.!",Toast.LENGTH_SHORT).show();

                return;
            }

            // Type 120 opens the post detail for the decoded post id; every other decoded type
            // shows an unknown-type toast.
            if (resultModel.getType() == 120) {

                // 跳转到帖子详情
                Intent intent = new Intent(TGFileBaseActivity.this, TGPostDetailActivity.class);
                TGPostModel tgPostModel = new TGPostModel();
                tgPostModel.setId(resultModel.getPostId());
                intent.putExtra("TGPostModel", tgPostModel);
                startActivity(intent);

                return;
            }

            Toast.makeText(this,"unknow type QR.!",Toast.LENGTH_SHORT).show();

            return;

        }



        // 2.进行跳转
        Uri uri = Uri.parse(code);
        // Any other link opens with whatever app handles ACTION_VIEW for that URI.
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
    }

    // 选取相册二维码
    public void fetchQRCodePictureToScan() {
        // Single-image picker; the chosen image is decoded for a QR code and its text goes through
        // handleQRCodeResult.
        ImagePicker.withMulti(new RedBookPresenter())//指定presenter
                .setMaxCount(1)
                .setColumnCount(4)
                .setOriginal(true)
                .setDefaultOriginal(false)
                .mimeTypes(MimeType.ofImage())
                .setSelectMode(0)//设置选择模式
                .setPreviewVideo(true)
                .showCamera(true)//显示拍照按钮
                .setPreview(true)//开启预览功能
                .setSinglePickImageOrVideoType(true)
                .cropSaveInDCIM(false) //裁剪图片时，不保存在拍照的文件夹里面
                .cropRectMinMargin(50)
                .cropStyle(1)
                .cropGapBackgroundColor(0x00000000)
                .setMaxVideoDuration(60 * 60 * 1000)
                .setMinVideoDuration(1000)
                .pick(this, new OnImagePickCompleteListener() {
                    @Override
                    public void onImagePickComplete(final ArrayList<ImageItem> items) {
                        //获得的ImageItem数据，包含宽、高、mimeType
                        for (ImageItem item : items) {
                            //裁剪后的路径
                            Log.d(TAG, "onImagePickComplete: path=" + item.getCropUrl());
                        }

                        // An empty selection only shows a toast and scans nothing.
                        if (items.size() == 0) {
                            Toast.makeText(TGFileBaseActivity.this, "\u81f3\u5c11\u9009\u62e9\u4e00\u4e2a", Toast.LENGTH_LONG).show();

                            return;
                        }

                        ImageItem imageItem = items.get(0);
                        String cropPath = imageItem.getCropUrl();
                        // The cropped path is used when there is one; otherwise the original path
                        // is used.
                        String filePath = TextUtils.isEmpty(cropPath) ? imageItem.getPath() : cropPath;

                        Log.i(TAG, "onImagePickComplete: width:" + imageItem.width + " height:" + imageItem);

                        File file = new File(filePath);
                        Uri uri = Uri.fromFile(file);
                        // If no file exists at that path, it falls back to the image's own URI, so
                        // images without a readable file path can still be scanned.
                        if (!(file.exists() && uri != null)) {
                            //查看源uri的图片
                            uri = imageItem.getUri();
                        }

                        // A failed decode reaches handleQRCodeResult as null and produces its
                        // "code is null" toast.
                        String result = ScanCodeConfig.scanningImage(TGFileBaseActivity.this, uri);

                        handleQRCodeResult(result);
                    }
                });
    }


}
