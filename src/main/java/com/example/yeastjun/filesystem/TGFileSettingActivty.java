/*
 * Builds a settings list for the model found in Constant.modelForFile and carries out each tapped
 * row. onCreate fills the rows through loadDatas and addRow, and the adapter hands each tap to
 * handleItemClick, which either writes a flag to the model or a profile and saves it, opens a
 * choice dialog, or puts the model back into Constant.modelForFile and opens another screen. A
 * listener kept in the model's update map under mUpdatekey redraws the list while the screen lives
 * and is removed in onDestroy. onActivityResult compares the move and release outcomes to decide
 * whether this screen closes with the back-to-root result.
 */
package com.example.yeastjun.filesystem;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.OnOperateBlock;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.base.TGResultCommonModel;
import com.example.yeastjun.filesystem.local.TGFileMoveActivity;
import com.example.yeastjun.filesystem.local.TGFileRenameActivity;
import com.example.yeastjun.filesystem.local.TGFileSortingActivty;
import com.example.yeastjun.filesystem.utils.TGFileSettingAdapter;
import com.example.yeastjun.filesystem.utils.TGFileSettingItem;
import com.example.yeastjun.filesystem.viewer.card.TGCardEditorActivity;
import com.example.yeastjun.post.release.TGPostReleaseActivity;
import com.example.yeastjun.user.TGEmailLoginActivity;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileCard;
import com.example.yeastjun.utils.file.TGFileCardProfile;
import com.example.yeastjun.utils.file.TGFileFunction;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGFileShareUtil;
import com.example.yeastjun.utils.file.TGFileUrl;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.musical.TGMusicManager;
import com.example.yeastjun.utils.photosHelper.RedBookPresenter;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Settings of one file or folder, handed over in Constant.modelForFile. The rows depend on the
 * model's type; each row calls the model's own methods or opens the screen that edits it. When
 * the item itself is deleted, moved or released, the result carries "backStatus" =
 * Constant.needBackToRootResult, so a folder screen that started this through its launcher
 * closes too.
 */
public class TGFileSettingActivty extends TGBaseActivity implements View.OnClickListener {
    private static final String TAG = "TGFileSettingActivty- ";
    /**
     * Result of the move screen; onActivityResult compares the model's path with mPathBeforeMove
     * when it returns.
     */
    private static final int RequestCodeMove = 1201;
    private static final int RequestCodeRelease = 1202;
    /**
     * Only read in onActivityResult, where a result with this code deletes exportedZip.
     */
    private static final int RequestCodeShare = 1123;

    ImageView toolbar_back;
    TextView toolbar_title_textview;
    RecyclerView recyclerView;
    ProgressBar progress_bar;
    TGFileSettingAdapter mAdapter;
    /**
     * Shared with the adapter; loadDatas clears and refills it, so the adapter must be redrawn
     * after changes.
     */
    List<TGFileSettingItem> datas = new ArrayList<>();
    /**
     * The object taken from Constant.modelForFile when the screen is created; every row and every
     * screen opened from here works on this one instance.
     */
    TGFileBaseModel model;
    // Set when the export made the zip, so it is removed again after sharing.
    File exportedZip = null;
    // The move screen changes the model's path when it moves it.
    String mPathBeforeMove = null;

    /**
     * Built from the creation time, so each screen instance registers its own entry in the model's
     * update map.
     */
    private String mUpdatekey = "TGFileSettingActivty_" + new Date().getTime();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views are bound; a null model is handled only after the back button is
        // wired.
        model = Constant.modelForFile;
        setContentView(R.layout.activity_tg_file_setting);
        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        toolbar_title_textview = (TextView) findViewById(R.id.toolbar_title_textview);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        UIHelper.expendTouchArea(toolbar_back, 20);
        toolbar_back.setOnClickListener(this);
        // Finishing here happens before mAdapter is created, which is why onResume and onDestroy
        // check for null.
        if (model == null) {
            Log.i(TAG, "onCreate: Not find model.!");
            finish();
            return;
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new TGFileSettingAdapter(datas, this);
        // The adapter passes the tapped view, so handleItemClick can tell a switch toggle from a
        // plain row tap.
        mAdapter.setOnItemClickLitener(new TGFileSettingAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, TGFileSettingItem item) {
                handleItemClick(view, item);
            }
        });
        recyclerView.setAdapter(mAdapter);
        // The rows and adapter must exist before the listener is registered, since its callback
        // redraws mAdapter.
        loadDatas();
        monitorUpdateEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screens opened from here write to disk; the rows read from disk again.
        if (mAdapter != null) {
            updateTitleUI();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the entry stops the model from calling back into this finished screen; model is
        // null only when onCreate finished early.
        if (model != null) {
            model.getUpdateMap().remove(mUpdatekey);
        }
    }

    private void updateTitleUI() {
        toolbar_title_textview.setText(model.fetchNameAndSuffix());
    }

    /**
     * Rows by type: folders get the folder rows; files get the rows of their kind followed by the
     * common rows (rename, move, clean cache, delete, description: the file size).
     */
    private void loadDatas() {
        // Clearing first keeps a second call from duplicating the rows.
        datas.clear();
        updateTitleUI();
        // Folders return at the end of this branch, so they never get the file rows added below.
        if (model.getFileType() == TGFileBaseModel.FileTypeFolder) {
            addRow(TGFileSettingItem.TypeCover);
            addRow(TGFileSettingItem.TypeSortMethod);
            addRow(TGFileSettingItem.TypeLookMode);
            addRow(TGFileSettingItem.TypeEditor);
            addRow(TGFileSettingItem.TypeRename);
            addRow(TGFileSettingItem.TypeMove);
            addRow(TGFileSettingItem.TypeGestureLock);
            addRow(TGFileSettingItem.TypeAllowExport);
            addRow(TGFileSettingItem.TypeExport);
            addRow(TGFileSettingItem.TypePackageFile);
            addRow(TGFileSettingItem.TypeCleanCache);
            // Same rule as the folder screen's menu: products (base type 2) have no release.
            if (model.getBaseAdressType() != TGFileBaseModel.BaseAdressTypeProduct) {
                addRow(TGFileSettingItem.TypeReleaseToStore);
            }
            addRow(TGFileSettingItem.TypeDelete);
            return;
        }

        // Rows for the file's kind come first, then the common rows; a type not listed here gets
        // only the common rows.
        switch (model.getFileType()) {
            case TGFileBaseModel.FileTypeAudio:
                addRow(TGFileSettingItem.TypeIsOpenSpectrum);
                break;
            case TGFileBaseModel.FileTypeYurl:
                addRow(TGFileSettingItem.TypeEditorLink);
                addRow(TGFileSettingItem.TypeUseOutBrowserOpenLink);
                break;
            case TGFileBaseModel.FileTypeYc: {
                addRow(TGFileSettingItem.TypeCardEditor);
                addRow(TGFileSettingItem.TypeIsAutoSummarize);
                addRow(TGFileSettingItem.TypeSummarizeOfCard);
                // The synopsis row appears only for a card whose profile has a non-empty
                // description; a missing profile leaves it out.
                TGFileCardProfile profile = model.fetchCardProfileNoSafe();
                if (profile != null && !TextUtils.isEmpty(profile.getDescribeStr())) {
                    addRow(TGFileSettingItem.TypeBackgroundStory);
                }
            }
            break;
            case TGFileBaseModel.FileTypeYf: {
                // For example, a write-novel function gets AI model, novel type and other-input
                // rows; a chat robot gets only the AI model row; a continuation pen gets AI model,
                // outline connection and other-input rows.
                int fType = fetchFunction().getfType();
                if (fType == TGFileFunction.TGFunctionTypeChatRobot
                        || fType == TGFileFunction.TGFunctionTypeWriteNovel
                        || fType == TGFileFunction.TGFunctionTypeContinuationPen) {
                    addRow(TGFileSettingItem.TypeAiModelType);
                }
                if (fType == TGFileFunction.TGFunctionTypeWriteNovel) {
                    addRow(TGFileSettingItem.TypeNovelType);
                }
                if (fType == TGFileFunction.TGFunctionTypeContinuationPen) {
                    addRow(TGFileSettingItem.TypeIsCancelConnectOutline);
                }
                if (fType == TGFileFunction.TGFunctionTypeWriteNovel
                        || fType == TGFileFunction.TGFunctionTypeContinuationPen) {
                    addRow(TGFileSettingItem.TypeUserOtherInputSetting);
                }
            }
            break;
            default:
                break;
        }
        addRow(TGFileSettingItem.TypeRename);
        addRow(TGFileSettingItem.TypeMove);
        addRow(TGFileSettingItem.TypeCleanCache);
        addRow(TGFileSettingItem.TypeDelete);
        addRow(TGFileSettingItem.TypeDes);
    }

    private void addRow(int type) {
        TGFileSettingItem item = new TGFileSettingItem();
        item.setType(type);
        item.setModel(model);
        // Each row stores its position at the time it is added, so a folder's cover row is 0 and
        // its sort row is 1.
        item.setRow(datas.size());
        datas.add(item);
    }

    private TGFileFunction fetchFunction() {
        // Each call builds a new function object for the model's path; changes made to it reach
        // the stored settings only through saveToLocal.
        return new TGFileFunction(model.getRelativePath(), model.getBaseAdressType(), false, null, 0);
    }

    /**
     * Renames, summaries and other edits made by the screens opened from here are told to this
     * model; the rows are redrawn and the lists are asked to reload.
     */
    private void monitorUpdateEvent() {
        // The callback's thread is not fixed, so the redraw is posted to the UI thread while the
        // broadcast goes out at once from the calling thread.
        model.getUpdateMap().put(mUpdatekey, new TGFileBaseModel.OnUpdateListener() {
            @Override
            public void onUpdate(int type, Object objc) {
                Log.i(TAG, "onUpdate: type=" + type);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTitleUI();
                        mAdapter.notifyDataSetChanged();
                    }
                });
                sendUpdateBroadcast();
            }
        });
    }

    private void sendUpdateBroadcast() {
        // An app-wide broadcast with this action string; list screens that listen for it reload.
        sendBroadcast(new Intent("TGFileUpdateBroadcastReceiver"));
    }

    /**
     * The item is gone from where it was: the caller's folder screen is told to close as well.
     */
    private void finishWithBackToRoot() {
        // RESULT_OK plus backStatus is what the caller's folder screen checks in order to close as
        // well.
        setResult(RESULT_OK, new Intent().putExtra("backStatus", Constant.needBackToRootResult));
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == toolbar_back) {
            finish();
        }
    }

    public void handleItemClick(View view, TGFileSettingItem item) {
        // isChecked is false for every tap that is not on a switch; toggle rows below skip
        // non-switch taps, so tapping their text never saves false.
        boolean isSwitch = view instanceof CompoundButton;
        boolean isChecked = isSwitch && ((CompoundButton) view).isChecked();
        switch (item.getType()) {
            case TGFileSettingItem.TypeSortMethod: {
                // Constant.modelForFile is a single static shared by all screens, so it is set
                // again right before each launch that reads it.
                Constant.modelForFile = model;
                startActivity(new Intent(this, TGFileSortingActivty.class));
            }
            break;
            case TGFileSettingItem.TypeCover:
                showCoverPickerUI();
                break;
            case TGFileSettingItem.TypeLookMode:
                showWatchModeDialog();
                break;
            case TGFileSettingItem.TypeRename: {
                Constant.modelForFile = model;
                startActivity(new Intent(this, TGFileRenameActivity.class));
            }
            break;
            case TGFileSettingItem.TypeMove: {
                List<TGFileBaseModel> files = new ArrayList<>();
                files.add(model);
                // The move screen receives the model through the static list and the repository as
                // the root to choose from.
                Constant.resetFormodelForFiles(files);
                // Remembered so onActivityResult can tell whether the move screen changed the
                // path.
                mPathBeforeMove = model.getRelativePath();
                Intent intent = new Intent(this, TGFileMoveActivity.class);
                intent.putExtra("model", TGFileManager.share().fetchRepository());
                startActivityForResult(intent, RequestCodeMove);
            }
            break;
            case TGFileSettingItem.TypeCleanCache: {
                // The rows are redrawn because the description row shows a size read from disk.
                model.cleanUserCache(this);
                mAdapter.notifyDataSetChanged();
                Toast.makeText(this, getString(R.string.files_cache_cleaned), Toast.LENGTH_SHORT).show();
            }
            break;
            case TGFileSettingItem.TypeDelete:
                showDeleteDialog();
                break;
            case TGFileSettingItem.TypeGestureLock: {
                // Only a switch tap on a folder changes the lock flag.
                if (!isSwitch || !(model instanceof TGFolderModel)) break;
                // Only the flag is saved; the pattern is asked for when the folder is opened.
                TGFolderModel folder = (TGFolderModel) model;
                folder.setNeedGesturePassword(isChecked);
                folder.syncProfileToLocal();
            }
            break;
            case TGFileSettingItem.TypeReleaseToStore:
                handleReleaseToStore();
                break;
            case TGFileSettingItem.TypeAllowExport: {
                if (!isSwitch || !(model instanceof TGFolderModel)) break;
                TGFolderModel folder = (TGFolderModel) model;
                // This flag is what handleCompressFolder checks before an export.
                folder.setAllowExport(isChecked);
                folder.syncProfileToLocal();
            }
            break;
            case TGFileSettingItem.TypeExport:
                handleCompressFolder(true);
                break;
            case TGFileSettingItem.TypePackageFile:
                handleCompressFolder(false);
                break;
            case TGFileSettingItem.TypeIsOpenSpectrum: {
                if (!isSwitch || !(model instanceof TGFileModel)) break;
                // The switch lives in the song's package profile, where the music hall reads it.
                TGFolderModel musicalPackage = ((TGFileModel) model).fetchMusicalPackageDirectory();
                // A song with no package directory has nowhere to keep the switch, so nothing is
                // saved.
                if (musicalPackage == null) break;
                // The folder is created first so its profile has a place to be written.
                if (!musicalPackage.jugmentIsExist()) {
                    musicalPackage.createFolder();
                }
                musicalPackage.setAudioIsShowSpectrum(isChecked);
                musicalPackage.syncProfileToLocal();
            }
            break;
            case TGFileSettingItem.TypeEditor: {
                Constant.modelForFile = model;
                startActivity(new Intent(this, TGFileEditorActivity.class));
            }
            break;
            case TGFileSettingItem.TypeEditorLink: {
                Constant.modelForFile = model;
                startActivity(new Intent(this, TGEditorLinkActivity.class));
            }
            break;
            case TGFileSettingItem.TypeUseOutBrowserOpenLink: {
                // The link comes from the model's path and base type; an empty one ends in a toast
                // instead of an empty view intent.
                String url = new TGFileUrl(model.getRelativePath(), model.getBaseAdressType(), false, "").getNetUrl();
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(this, "url is empty.!", Toast.LENGTH_SHORT).show();
                    break;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            break;
            case TGFileSettingItem.TypeBackgroundStory: {
                TGFileCardProfile profile = model.fetchCardProfileNoSafe();
                if (profile == null) break;
                new AlertDialog.Builder(this)
                        .setTitle(R.string.Synopsis)
                        .setMessage(profile.getDescribeStr())
                        .setPositiveButton(R.string.Sure, null)
                        .show();
            }
            break;
            case TGFileSettingItem.TypeAiModelType:
                showAiModeTypeDialog();
                break;
            case TGFileSettingItem.TypeIsAutoSummarize: {
                if (!isSwitch) break;
                TGFileCardProfile profile = model.fetchCardProfileNoSafe();
                if (profile == null) break;
                // The flag is kept in the card profile and written to disk straight away.
                profile.setAutoSummarize(isChecked);
                profile.saveToLocal();
            }
            break;
            case TGFileSettingItem.TypeSummarizeOfCard: {
                Constant.modelForFile = model;
                startActivity(new Intent(this, TGFileSummarizOfCardActivity.class));
            }
            break;
            case TGFileSettingItem.TypeIsCancelConnectOutline: {
                if (!isSwitch) break;
                TGFileFunction function = fetchFunction();
                // Checked saves the strong connection status; unchecked saves no connection.
                function.setfNovelOutlineConnectStatus(isChecked ? TGFileFunction.NovelOutlineConnectStatusStrong
                        : TGFileFunction.NovelOutlineConnectStatusNoConnect);
                function.saveToLocal();
            }
            break;
            case TGFileSettingItem.TypeNovelType:
                showNovelTypeDialog();
                break;
            case TGFileSettingItem.TypeUserOtherInputSetting: {
                Constant.modelForFile = model;
                startActivity(new Intent(this, TGFilePersonalizedSettingActivity.class));
            }
            break;
            case TGFileSettingItem.TypeCardEditor: {
                Constant.modelForFile = model;
                startActivity(new Intent(this, TGCardEditorActivity.class));
            }
            break;
            default:
                // TypeDes only shows text.
                break;
        }
    }

    private void showCoverPickerUI() {
        // Covers exist only for folders; other models get no picker.
        if (!(model instanceof TGFolderModel)) return;
        TGFolderModel folder = (TGFolderModel) model;
        // One image at a time from the gallery or camera, with GIFs filtered out.
        ImagePicker.withMulti(new RedBookPresenter())
                .setMaxCount(1)
                .setColumnCount(4)
                .mimeTypes(MimeType.ofImage())
                .filterMimeTypes(MimeType.GIF)
                .showCamera(true)
                .setPreview(true)
                .pick(this, new OnImagePickCompleteListener() {
                    @Override
                    public void onImagePickComplete(ArrayList<ImageItem> items) {
                        if (items.size() == 0) {
                            return;
                        }
                        ImageItem item = items.get(0);
                        // A cropped image wins over the original path; an item with neither is
                        // ignored.
                        String path = TextUtils.isEmpty(item.getCropUrl()) ? item.getPath() : item.getCropUrl();
                        if (TextUtils.isEmpty(path)) {
                            return;
                        }
                        folder.replaceCover(path);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * The modes the folder screens open (handFolderClick2 handles 0-6).
     */
    private void showWatchModeDialog() {
        if (!(model instanceof TGFolderModel)) return;
        TGFolderModel folder = (TGFolderModel) model;
        // One name for each mode index from 0 through WatchModelEbook, with the folder's current
        // mode preselected.
        final int count = TGFolderModel.WatchModelEbook + 1;
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = getString(folder.fetchWatchModelNameBy(i));
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.Watch_mode)
                .setSingleChoiceItems(names, folder.getWatchModel(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        progress_bar.setVisibility(View.VISIBLE);
                        // Changing the mode runs through the folder's own callback; the progress
                        // bar stays up until that callback arrives.
                        folder.changeFolderType(which, new OnOperateBlock() {
                            @Override
                            public void onOperate(int code, Object params, String msg, int process) {
                                // The callback's thread is not fixed, so the toast and redraw are
                                // posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress_bar.setVisibility(View.GONE);
                                        // Only a failure shows the message; success and failure
                                        // both redraw and broadcast.
                                        if (code == OnOperateBlock.OnOperateBlockStatusFailture) {
                                            Toast.makeText(TGFileSettingActivty.this, msg, Toast.LENGTH_SHORT).show();
                                        }
                                        mAdapter.notifyDataSetChanged();
                                        sendUpdateBroadcast();
                                    }
                                });
                            }
                        });
                    }
                })
                .show();
    }

    private void showAiModeTypeDialog() {
        TGFileFunction function = fetchFunction();
        int current = function.getfAIModeType();
        // Names are got by setting each index on the same object and asking for its name; the
        // saved index is put back before the dialog opens, so the object again matches the stored
        // value.
        final int count = TGFileFunction.TGAIModeQwDeepSeekV3 + 1;
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            function.setfAIModeType(i);
            names[i] = function.fetchAiModeTypeName(this);
        }
        function.setfAIModeType(current);
        new AlertDialog.Builder(this)
                .setTitle(R.string.ai_type)
                .setSingleChoiceItems(names, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the chosen index is saved; dismissing the dialog without a choice
                        // writes nothing.
                        function.setfAIModeType(which);
                        function.saveToLocal();
                        mAdapter.notifyDataSetChanged();
                    }
                })
                .show();
    }

    private void showNovelTypeDialog() {
        TGFileFunction function = fetchFunction();
        int current = function.getfNovelType();
        // Same pattern as the AI model dialog: indices 0 through TGNovelTypeUrban, the current one
        // preselected.
        final int count = TGFileFunction.TGNovelTypeUrban + 1;
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            function.setfNovelType(i);
            names[i] = function.fetchNovelTypeName(this);
        }
        function.setfNovelType(current);
        new AlertDialog.Builder(this)
                .setTitle(R.string.novel_type)
                .setSingleChoiceItems(names, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        function.setfNovelType(which);
                        function.saveToLocal();
                        mAdapter.notifyDataSetChanged();
                    }
                })
                .show();
    }

    private void showDeleteDialog() {
        // The model's name with suffix is the dialog message; nothing happens on cancel.
        showAlertDialog(getString(R.string.Delete), model.fetchNameAndSuffix(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A song leaves the play queue before its file goes.
                        if (model.getFileType() == TGFileBaseModel.FileTypeAudio) {
                            TGMusicManager.share().deleteASongItem((TGFileModel) model);
                        }
                        // Deletion is followed by the back-to-root result, since the folder screen
                        // that opened this one may show the deleted item.
                        model.toDelete(TGFileSettingActivty.this);
                        finishWithBackToRoot();
                    }
                },
                null);
    }

    /**
     * Same checks as the folder screen's release menu: login, cover, content.
     */
    private void handleReleaseToStore() {
        // The checks run in order and stop at the first one that fails: not logged in opens the
        // login screen, a missing cover file shows a toast, and a code of -1 from
        // checkIsCanRelease shows its message.
        if (!(model instanceof TGFolderModel)) return;
        TGFolderModel folder = (TGFolderModel) model;
        if (!TGUserManager.share().isLoginByEmailOrPhone()) {
            startActivity(new Intent(this, TGEmailLoginActivity.class));
            return;
        }
        if (!folder.fetchCoverFile().exists()) {
            Toast.makeText(this, getString(R.string.Please_set_the_cover_first), Toast.LENGTH_SHORT).show();
            return;
        }
        TGResultCommonModel res = folder.checkIsCanRelease();
        if (res.code == -1) {
            Toast.makeText(this, res.msg, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, TGPostReleaseActivity.class);
        // Release of a whole folder: an empty model list plus the folder itself.
        intent.putExtra("models", new ArrayList<TGFileBaseModel>());
        intent.putExtra("folder", folder);
        startActivityForResult(intent, RequestCodeRelease);
    }

    /**
     * Zips the folder next to itself on a worker thread. Export shares the zip (and removes it
     * afterwards when it made it); package keeps a fresh zip in the folder's parent.
     */
    private void handleCompressFolder(boolean isExport) {
        if (!(model instanceof TGFolderModel)) return;
        TGFolderModel folder = (TGFolderModel) model;
        // Export is refused when the folder's allow-export flag is off; packaging has no such
        // check.
        if (isExport && !folder.getAllowExport()) {
            Toast.makeText(this, getString(R.string.files_export_not_allowed), Toast.LENGTH_SHORT).show();
            return;
        }
        // Zipping runs on its own thread; the progress bar is hidden again on the UI thread when
        // it ends.
        progress_bar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isExport) {
                    // Packaging removes any old zip first so fetchCompressZip writes a new one;
                    // export leaves an existing zip in place.
                    folder.deleteCompressedZipFile();
                }
                String parentPath = new File(folder.fetchUrlPath()).getParent();
                File zipFile = new File(parentPath, folder.fetchName() + ".zip");
                // Checked before zipping, so the answer tells whether this call created the zip.
                boolean existed = zipFile.exists();
                TGFileModel zip = folder.fetchCompressZip();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress_bar.setVisibility(View.GONE);
                        // A null zip or one missing on disk counts as failure, and nothing is
                        // shared or saved.
                        if (zip == null || !zip.jugmentIsExist()) {
                            Toast.makeText(TGFileSettingActivty.this, "compress zip failture.!!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (isExport) {
                            // For example, when a zip was already there, exportedZip stays null
                            // and the zip is kept after sharing; when this call made it, it is
                            // remembered for deletion.
                            exportedZip = existed ? null : zip.fetchFile();
                            TGFileShareUtil.shareFile(TGFileSettingActivty.this, zip.fetchUrlPath());
                        } else {
                            Toast.makeText(TGFileSettingActivty.this, getString(R.string.Save_the_file_successfully), Toast.LENGTH_SHORT).show();
                            sendUpdateBroadcast();
                        }
                    }
                });
            }
        }, "compress").start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodeMove) {
            // Checked for any result code: a changed path means the item was moved, while a
            // cancelled move or one to the same place keeps this screen open.
            if (mPathBeforeMove != null && !mPathBeforeMove.equals(model.getRelativePath())) {
                finishWithBackToRoot();
            }
        } else if (requestCode == RequestCodeRelease && resultCode == RESULT_OK && data != null
                && data.getIntExtra("backStatus", 0) == Constant.needBackToRootResult) {
            finishWithBackToRoot();
        } else if (requestCode == RequestCodeShare && exportedZip != null) {
            // Clearing the field afterwards means a later result with the same code deletes
            // nothing.
            exportedZip.delete();
            exportedZip = null;
        }
    }
}
