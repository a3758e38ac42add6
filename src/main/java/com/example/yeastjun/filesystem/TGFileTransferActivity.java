/*
 * Presents eight import options as a list and runs a different action for each row by its
 * position. Rows 1 and 2 first check storage or media permissions and then open the image picker
 * or hand off to FileAppHelper; rows 3 and 4 open other screens; rows 5 to 7 create function
 * entries in the current repository. Permission answers arrive three ways:
 * onRequestPermissionsResult with code 2023, and two ActivityResultLaunchers. FileAppHelper also
 * receives every permission and activity result. The ServerManager is registered during onCreate
 * and unregistered in onDestroy. Leaving through the back button sends an update broadcast before
 * the activity finishes.
 */
package com.example.yeastjun.filesystem;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.base.TGWebCommonActivity;
import com.example.yeastjun.filesystem.utils.TGFileTransferAdapter;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.FileAppHelper;
import com.example.yeastjun.utils.file.TGFileFunction;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFileUtil;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.localserver.ServerManager;
import com.example.yeastjun.utils.photosHelper.RedBookPresenter;
import com.qiniu.android.utils.StringUtils;
import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TGFileTransferActivity extends TGBaseActivity implements View.OnClickListener {
    private static final String TAG = "TGFileTransferActivity- ";

    ImageView toolbar_back;
    TextView toolbar_title_textview;
    TextView tips_text;

    /**
     * Row titles for the adapter; the index of each title is the position the click switch in
     * setupUI handles, so loadData must add them in the same order as the cases.
     */
    List<String> datas = new ArrayList<>();
    public TGFileTransferAdapter mAdapter;
    private RecyclerView mRecyclerView;

    private ServerManager mServerManager;
    TGFolderModel fatherFolder;

    public static int STORAGE_PERMISSION_REQUEST_CODE = 102;
    FileAppHelper fileAppHelper;
    /**
     * Request code sent with the ACTION_GET_CONTENT intent in openFileSelector.
     */
    private static final int FILE_SELECTOR_CODE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_transfer);

        // 初始化控件
        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_title_textview = findViewById(R.id.toolbar_title_textview);
        tips_text = findViewById(R.id.tips_text);
        UIHelper.expendTouchArea(toolbar_back, 20);

        // Null if the starting intent carried no "model" extra.
        fatherFolder = (TGFolderModel) getIntent().getSerializableExtra("model");
        mRecyclerView = findViewById(R.id.recyclerview);

        // loadData runs before setupUI because the adapter is built over the already filled datas
        // list, and row 0 needs mServerManager to exist.
        loadData();
        setupUI();

        toolbar_back.setOnClickListener(this);
        // Created after the list is set up; it is first used when the user taps a row, or by the
        // permission and activity result callbacks.
        fileAppHelper = new FileAppHelper(this);
    }

    private void setupUI() {
        toolbar_title_textview.setText(getString(R.string.Importing_files));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new TGFileTransferAdapter(datas, this);
        mAdapter.setOnItemClickLitener(new TGFileTransferAdapter.OnItemClickLitener() {

            @Override
            public void onItemClick(View view, int position) {
                // The position follows the title order from loadData: 0 Wi-Fi transfer, 1 photo
                // album, 2 file manager, 3 link import, 4 QQ transfer, 5 to 7 the three function
                // entries.
                switch (position) {
                    case 0:
                        // Row 0's view is cast to Switch, so that row's layout must supply a
                        // Switch; its checked state when clicked decides whether the server starts
                        // or stops.
                        if (((Switch) view).isChecked()) {
                            mServerManager.startServer();
                        } else {
                            mServerManager.stopServer();
                        }
                        break;
                    case 1:
                        requestPictureAndVideoPermission();
                        break;
                    case 2:
                        requestFileManagerPermission();
                        break;
                    case 3:
                        Intent intent = new Intent(TGFileTransferActivity.this, TGNewLinkActivity.class);
                        // The repository model is passed through the static Constant.modelForFile
                        // field rather than the intent, so it must be set before startActivity.
                        Constant.modelForFile = TGFileManager.share().fetchRepository();
                        startActivity(intent);
                        break;
                    case 4:
                        // The page address is the base URL from Http with a fixed path appended;
                        // it reaches the web screen as the "url" extra.
                        String QQTransLinkUrl = Http.getBaseUrl() + "/views/qq/qqTransfer.html";
                        Intent towebIntent = new Intent(TGFileTransferActivity.this, TGWebCommonActivity.class);
                        towebIntent.putExtra("url", QQTransLinkUrl);
                        startActivity(towebIntent);
                        break;
                    case 5:
                        // Creates an entry in the repository's relative path with the Robot title;
                        // the success toast follows the call directly without looking at its
                        // result.
                        TGFileFunction.createBy(TGFileManager.share().fetchRepository().getRelativePath(), 1, true, getString(R.string.Robot), 10);
                        Toast.makeText(TGFileTransferActivity.this, getString(R.string.Save_the_file_successfully), Toast.LENGTH_SHORT).show();
                        break;
                    case 6:
                        TGFileFunction  fileNovel =  TGFileFunction.createBy(TGFileManager.share().fetchRepository().getRelativePath(), 1, true, getString(R.string.Novel_Writing_Assistant), 40);
                        // The novel entry also gets AI mode type 1 and an explicit saveToLocal
                        // call, which rows 5 and 7 do not make.
                        fileNovel.setfAIModeType(1);
                        fileNovel.saveToLocal();
                        Toast.makeText(TGFileTransferActivity.this, getString(R.string.Save_the_file_successfully), Toast.LENGTH_SHORT).show();
                        break;
                    case 7:
                        TGFileFunction.createBy(TGFileManager.share().fetchRepository().getRelativePath(), 1, true, getString(R.string.Scan_it), 11);
                        Toast.makeText(TGFileTransferActivity.this, getString(R.string.Save_the_file_successfully), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void loadData() {
        // The add order fixes the positions 0 to 7 used by the click switch.
        datas.add(getString(R.string.wifi_transfer));
        datas.add(getString(R.string.Mobile_photo_album));
        datas.add(getString(R.string.File_manager));
        datas.add(getString(R.string.import_link));
        datas.add(getString(R.string.QQ_transfer));
        datas.add(getString(R.string.Robot) );
        datas.add(getString(R.string.Novel_Writing_Assistant));
        datas.add(getString(R.string.Scan_it));

        mServerManager = new ServerManager(this);
        // Paired with unRegister in onDestroy.
        mServerManager.register();

        String showStr = TGFileUtil.fetchAvailableInternalSizeStr();
        // tips_text must already be bound in onCreate before this line runs, or setText would
        // fail.
        tips_text.setText(showStr);
        // 1024*1024*1024 is 1073741824, which still fits in an int before widening to double. A
        // value of 161061273 from fetchAvailableInternalSize gives about 0.15, below 0.2, so the
        // warning toast shows.
        double gb = (1024 * 1024 * 1024);
        float size = (float) (TGFileUtil.fetchAvailableInternalSize() / gb);
        if (size < 0.2) {
            Toast.makeText(this, getString(R.string.Insufficient_internal_storage), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mServerManager was created in loadData during onCreate, so it is set here.
        mServerManager.unRegister();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_back) {
            // An implicit broadcast with this action string and type 40, sent so that receivers of
            // that action hear about the change before the screen closes.
            Intent intent = new Intent("TGFileUpdateBroadcastReceiver");
            intent.putExtra("type", 40);
            sendBroadcast(intent);
            finish();
        }
    }

    private void openFileSelector() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(intent, FILE_SELECTOR_CODE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every permission result goes to fileAppHelper first, whatever its request code.
        fileAppHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 2023 is the code requestPictureAndVideoPermission uses below Android 13. Only the first
        // grant result, for READ_EXTERNAL_STORAGE, is checked, and a grant only logs, so the user
        // must tap the album row again to open the picker.
        if (requestCode == 2023) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "onRequestPermissionsResult: 权限已授予");
            } else {
                //没有获取到权限
                Log.i(TAG, "onRequestPermissionsResult: 权限被拒绝");
                // The positive button opens this app's system settings page so the permission can
                // be enabled there; the negative button only dismisses the dialog.
                showAlertDialog("文件读权限未开启", "需要开启权限才能使用此功能",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //去设置打开权限
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            }
        }
    }

    /**
     * Used from Android 13 on: the check in requestPictureAndVideoPermission and the launcher
     * callback both walk this array in this order.
     */
    private final String[] photoAlbumPermissions = new String[]{
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.CAMERA
    };

    public void requestPictureAndVideoPermission() {
        boolean hasPermission = false;
        // Below Android 13 (TIRAMISU), both read and write external storage must be granted before
        // the picker opens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            int readPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            hasPermission = readPermission == PackageManager.PERMISSION_GRANTED &&
                    writePermission == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                showPhotoPickerUI();
            } else {
                // 弹出权限请求对话框
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2023);
            }
        } else {
            // hasPermission ends true only if every entry is granted. For example, images granted
            // and audio denied sets it true after the first entry, then false with a break at the
            // second, so the launcher runs.
            for (String permission : photoAlbumPermissions) {
                if (ContextCompat.checkSelfPermission(this, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    break;
                }
                hasPermission = true;
            }
            if (hasPermission) {
                showPhotoPickerUI();
            } else {
                requestPhotoPermissionsLauncher.launch(photoAlbumPermissions);
            }
        }
    }

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as
     * registerForActivityResult requires. The callback receives a map from each requested
     * permission to whether it was granted.
     */
    private ActivityResultLauncher<String[]> requestPhotoPermissionsLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> {
                boolean isAllGranted = true;
                String message = "";
                for (String permission : photoAlbumPermissions) {
                    boolean isGranted = map.get(permission);
                    if (!isGranted) {
                        isAllGranted = false;

                        if (permission.equals(Manifest.permission.READ_MEDIA_IMAGES)) {
                            message += getString(R.string.No_image_access);
                        } else if (permission.equals(Manifest.permission.READ_MEDIA_VIDEO)) {
                            message += getString(R.string.No_video_access);
                        } else if (permission.equals(Manifest.permission.READ_MEDIA_AUDIO)) {
                            message += getString(R.string.No_audio_access);
                        } else if (permission.equals(Manifest.permission.CAMERA)) {
                            message += getString(R.string.No_camera_access);
                        }
                        // The loop stops at the first denied permission, so the message names only
                        // that one, followed by the general enable-permission sentence.
                        break;
                    }
                }
                if (!isAllGranted) {
                    message += getString(R.string.You_need_to_enable_permission_to_use_this_feature);
                    // Uses the static dialog helper with this activity as context; the buttons
                    // behave like those in onRequestPermissionsResult.
                    TGBaseActivity.showAlertDialog(this, getString(R.string.File_access_permission_is_not_enabled), message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //去设置打开权限
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                } else {
                    // Only when all four are granted does the picker open straight from the
                    // callback.
                    showPhotoPickerUI();
                }
            });


    public void showPhotoPickerUI() {
        // Picks a single item (max count 1) from all media types, with camera and preview shown.
        // The video duration limits are in milliseconds: 1000*1*60*60 = 3600000, one hour, and
        // 1000*1, one second.
        ImagePicker.withMulti(new RedBookPresenter())//指定presenter
                .setMaxCount(1)//最大选择图片数量
                .setColumnCount(4)//列数
                .setOriginal(true)       //设置原图复选框
                .setDefaultOriginal(false)       //设置原图复选框
                .mimeTypes(MimeType.ofAll())//选择之前，先过滤多媒体格式
                .setSelectMode(1)
                .setPreviewVideo(true)
                .showCamera(true)//设置显示相机
                .setPreview(true) //是否开启预览功能
                .setSinglePickImageOrVideoType(true)
                .cropSaveInDCIM(false)
                .cropRectMinMargin(50)
                .cropStyle(1)
                .cropGapBackgroundColor(Color.TRANSPARENT)
                .setMaxVideoDuration(1000 * 1 * 60 * 60)   //最大时长
                .setMinVideoDuration(1000 * 1)   //最小时长
                .pick(this, new OnImagePickCompleteListener() {
                    @Override
                    public void onImagePickComplete(ArrayList<ImageItem> items) {
                        // Logs the crop URL of each returned item.
                        for (ImageItem imageItem : items) {
                            Log.d(TAG, "onImagePickComplete: path=" + imageItem.getCropUrl());
                        }
                        // Guards against an empty result before items.get(0) is read.
                        if (items.size() == 0) {
                            Toast.makeText(TGFileTransferActivity.this, "至少选择一个", Toast.LENGTH_LONG).show();
                            return;
                        }
                        ImageItem item = items.get(0);
                        // Prefers the cropped file's path and falls back to the original path when
                        // there is no crop.
                        String path = item.getCropUrl();
                        if (TextUtils.isEmpty(path)) {
                            path = item.getPath();
                        }
                        Log.i(TAG, "onImagePickComplete: width:" + item.width + " height:" + item.height);
                        // Copies the chosen file into the current repository folder.
                        saveFileToLocal(path);
                    }
                });
    }

    public void saveFileToLocal(String path) {
        // The destination folder comes from the repository's URL path; if it is empty, nothing is
        // copied.
        String localPath = TGFileManager.share().fetchRepository().fetchUrlPath();
        if (TextUtils.isEmpty(localPath)) {
            Toast.makeText(TGFileTransferActivity.this, "get local path failture!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Keeps the source file name. For example, "/sdcard/DCIM/IMG_1.jpg" becomes localPath +
        // "/IMG_1.jpg" where the separator is "/".
        String toPath = localPath + File.separator + TGFileUtil.fetchNameAndSuffix(path);

        TGFileUtil.copyFile(path, toPath);
        // The success toast follows the copy call directly.
        Toast.makeText(TGFileTransferActivity.this, "导入成功!", Toast.LENGTH_SHORT).show();
    }


    /**
     * Used only by the below-Android-13 path of requestFileManagerPermission and its launcher.
     */
    private final String[] fileAppPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    public void requestFileManagerPermission() {
        // On API 33 and up, the all-files access settings screen opens when external storage is
        // not emulated; otherwise fileAppHelper handles the read request. Below 33,
        // READ_EXTERNAL_STORAGE is requested through the launcher if missing, and fileAppHelper is
        // called directly if it is already granted.
        if (Build.VERSION.SDK_INT >= 33) {
            if (!Environment.isExternalStorageEmulated()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivity(intent);
            } else {
                fileAppHelper.requestReadExternalStorage();
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestFilePermissionsLauncher.launch(fileAppPermissions);
            } else {
                fileAppHelper.requestReadExternalStorage();
            }
        }
    }

    /**
     * A denial shows the settings dialog. A grant only logs and does not call fileAppHelper, so
     * the user must tap the file manager row again.
     */
    private ActivityResultLauncher<String[]> requestFilePermissionsLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> {
                for (String permission : fileAppPermissions) {
                    boolean isGranted = map.get(permission);
                    if (!isGranted) {
                        //拒绝了权限
                        Log.i(TAG, ": 用户拒绝了权限");
                        showAlertDialog("文件读权限未开启", "需要开启权限才能使用此功能",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //去设置打开权限
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(intent);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                    } else {
                        //获取到权限了
                        Log.i(TAG, ":   获取到权限了 ");
                    }
                }
            });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to fileAppHelper, without checking
        // FILE_SELECTOR_CODE.
        fileAppHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void onServerStart(String ip) {
        // A blank address is ignored.
        if (StringUtils.isBlank(ip)) {
            return;
        }
        // Builds the address on port 8888 from the given IP; it is only logged here.
        String baseUrl = "http://" + ip + ":8888/";
        Log.i(TAG, "onServerStart: " + baseUrl);
    }


    public void onServerError(String errorMsg) {
        // Shows the server's error text to the user and also logs it.
        Toast.makeText(this, "server error:" + errorMsg, Toast.LENGTH_SHORT).show();
        Log.i(TAG, "onServerError: " + errorMsg);
    }

    public void onServerStop() {
        Log.i(TAG, "onServerStop: ");
    }
}
