/*
 * Hosts three panes in one activity: each tab label switches which of three fragment containers is
 * visible, and the local pane is shown first. On every resume it asks the server for one followed
 * post and hides the home tab when there is none. A file handed in through the intent's data URI
 * is copied into the repository folder, after which the local pane is shown and a broadcast
 * announces the change. onCreate adds music and text-to-speech listeners to shared maps under this
 * instance's key, and onDestroy removes them. Music status drives a floating window, and speech
 * activity starts the listening service.
 */
package com.example.yeastjun;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.eltetec.txtreaderlib.bean.Page;
import com.eltetec.txtreaderlib.utils.DisPlayUtil;
import com.eltetec.txtreaderlib.utils.speech.TGSpeechParagraph;
import com.eltetec.txtreaderlib.utils.speech.TGSpeechSentence;
import com.eltetec.txtreaderlib.utils.speech.TGTextToSpeechManager;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.filesystem.local.FileLocalFragment;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.post.release.TGPostReleaseActivity;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.RegexUtil;
import com.example.yeastjun.utils.ebook.TGEbookService;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGFileUtil;
import com.example.yeastjun.utils.file.UriUtils;
import com.example.yeastjun.utils.musical.TGMusicManager;
import com.example.yeastjun.utils.musical.floatview.TGWindowFloatView;
import com.example.yeastjun.utils.photosHelper.RedBookPresenter;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class TGTabBarActivity extends TGBaseActivity implements View.OnClickListener {

    private View fragment_home;
    private TextView tab_home;

    private View fragment_local;
    private TextView tab_local;

    private View fragment_me;
    private TextView tab_me;

    private final static String TAG = "TGTabBarActivity- ";

    public static final int PERMISSION_CODE_READ_EXTERNAL = 0x0001;
    public static final int REQUEST_WRITE_EXTNARL_PERMISSION = 0x0002;
    int clickBackCount = 0;
    /**
     * Made unique per instance by the creation time in milliseconds, so two instances never
     * overwrite each other's listeners in the shared manager maps.
     */
    private String mkey = "TGPostHomeActivity_" + new Date().getTime();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tg_post_home);
        setupUI();
        monitorEvent();
        // A fresh install has no user yet: it starts as a visitor, as after log out.
        if (!TGUserManager.share().isLogin()) {
            TGUserManager.share().requestVistoryLogin(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent: 有一个意图需要处理");
        Uri uri = intent.getData();
        if (uri != null) {
            Log.i(TAG, "onNewIntent: " + uri.getPath());
            // The target is the repository folder joined with the name and suffix taken from the
            // URI path, the same rule onResume uses.
            UriUtils.saveFileFromUri(this, uri, TGFileManager.share().fetchRepositoryFile().getAbsolutePath() + File.separator + TGFileUtil.fetchNameAndSuffix(uri.getPath()));
            Log.i(TAG, "onNewIntent: " + "文件存在。");
            Toast.makeText(this, getString(R.string.Saved_to_Repository), Toast.LENGTH_SHORT).show();
            resetAntshowLocalUI();
            // 发送一个广播事件
            Intent intent2 = new Intent("TGFileUpdateBroadcastReceiver");
            intent2.putExtra("relativePath", "");
            intent2.putExtra("type", 40);
            TGApplication.getContext().sendBroadcast(intent2);
            intent.putExtra("isSaveToRepository", true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the home tab's visibility follows the current follow list each
        // time the activity comes back.
        requestFollowDatas();
        if (Constant.isNeedAutoShowProduct) {
            resetAntshowLocalUI();
        }

        //处理第三方App携带文件进来的问题
        Log.i(TAG, "onResume: 从第三方App携带文件进来");
        Intent intent = getIntent();
        Uri uri = intent.getData();
        Boolean isSaveToRepository = getIntent().getBooleanExtra("isSaveToRepository",false);
        if( isSaveToRepository ){
            Log.i(TAG, "onResume: isSaveToRepository once,cancel current.!");
            return;
        }
        if (uri != null) {
            Log.i(TAG, "onResume: " + uri.getPath() + " scheme=" + uri.getScheme());
            // Example: a URI whose path ends in book.txt gives the repository folder plus a
            // separator plus book.txt. An existing file of that name stops the import, so nothing
            // is overwritten.
            String destPath = TGFileManager.share().fetchRepositoryFile().getAbsolutePath() + File.separator + TGFileUtil.fetchNameAndSuffix(uri.getPath());
            File destFile = new File(destPath);
            if ( destFile.exists() ) {
                Log.i(TAG, "onResume: " + "文件已存在");
                return;
            }
            UriUtils.saveFileFromUri(this, uri, destPath );
            Toast.makeText(this, getString(R.string.Saved_to_Repository), Toast.LENGTH_SHORT).show();
            resetAntshowLocalUI();
            // 发送一个广播事件
            Intent intent2 = new Intent("TGFileUpdateBroadcastReceiver");
            intent2.putExtra("relativePath", "");
            intent2.putExtra("type", 40);
            TGApplication.getContext().sendBroadcast(intent2);
            intent.putExtra("isSaveToRepository", true);
        }
    }

    /**
     * Clears every tab and pane first because showLocalUI only turns the local pane on and never
     * hides the others.
     */
    public void resetAntshowLocalUI() {
        resetTabColor();
        resetFragment();
        showLocalUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listeners added in monitorEvent. Without this the shared managers would keep
        // calling into a destroyed activity.
        removeMonitor();
        // May still be null if the window never gained focus.
        if (musicalfloatView != null) {
            musicalfloatView.close();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The floating view is built once, on the first focus gain. The music listener checks
            // it for null because status can arrive before then.
            if (musicalfloatView == null) {
                musicalfloatView = new TGWindowFloatView(this);
                musicalfloatView.createView();
            }
        }
    }

    /**
     * A Handler built with no arguments uses the calling thread's looper, so the Runnable runs on
     * that thread one second (1000 ms) later.
     */
    public void asyDelay(Runnable delayTime) {
        Handler mHandler = new Handler();
        mHandler.sendMessageDelayed(Message.obtain(mHandler, delayTime), 1000);
    }

    private void setupUI() {

        TGTabBarActivity.this.tab_home = (TextView) findViewById(R.id.tab_home);
        TGTabBarActivity.this.tab_local = (TextView) findViewById(R.id.tab_local);
        TGTabBarActivity.this.tab_me = (TextView) findViewById(R.id.tab_me);

        TGTabBarActivity.this.fragment_local = findViewById(R.id.fragment_file_local);
        TGTabBarActivity.this.fragment_home = findViewById(R.id.fragment_home);
        TGTabBarActivity.this.fragment_me = findViewById(R.id.fragment_me);

        // Hides all three panes before the local one is made visible below. The layout's initial
        // visibility is not relied on.
        resetFragment();//需要时刻同步这个变量的变化.

        tab_home.setOnClickListener(this);
        tab_local.setOnClickListener(this);
        tab_me.setOnClickListener(this);

        tab_local.setSelected(true);
        fragment_local.setVisibility(View.VISIBLE);
    }

    /**
     * Only page 1 with page size 1 is asked for: a single post is enough to tell whether the user
     * follows anything.
     */
    public void requestFollowDatas() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageNumber", 1);
        params.put("pageSize", 1);
        params.put("sessionkey", TGUserManager.share().getSessionkey());

        String urlpath = "sharePost/listOfFollow.do";
        // The callback may run off the main thread, so the tab change is posted through
        // runOnUiThread.
        Http.post2(urlpath, null, params, TGPostModel.class, false, new HttpCallBack() {
            @Override
            public void onResponse(Call call, Response response, Object obj, TGPaginationVo paginationVo, String reason, Integer status) throws IOException {

                // A null result, like a failure, leaves the home tab as it is.
                if (obj == null) {
                    Log.d(TAG, "obj is null!! ");
                    return;
                }
                final List models = (List) obj;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (models.isEmpty()) {
                            jumentIsShowFollowUI(false);
                        } else {
                            jumentIsShowFollowUI(true);
                        }
                    }
                });

                Log.d(TAG, "onResponse: models count is " + models.size());
            }

            @Override
            public void onFailure(Call call, IOException e, String reason, Integer status) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every tab clears all selections and panes first; each case then turns exactly one pane
        // and one tab back on.
        resetTabColor();
        resetFragment();

        switch (v.getId()) {
            case R.id.tab_home: {
                showHomeUI();
                break;
            }
            case R.id.tab_local: {
                showLocalUI();
                // Asked again on each tap of the local tab.
                TGFileUtil.requestAudioPermission(this);
                break;
            }
            case R.id.tab_me: {
                // Lets the me pane draw under the status bar. Because setSystemUiVisibility
                // replaces all flags, showLocalUI and showHomeUI undo this when they set the light
                // status bar flag.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                fragment_me.setVisibility(View.VISIBLE);
                tab_me.setSelected(true);
                break;
            }
            default:
                break;
        }
    }

    //选择中间的按钮的动作由外部接管了。
    public void handShowMidBtnAction() {
        // Unlike resetAntshowLocalUI, this does not clear the other panes or tabs.
        showLocalUI();
        // The cast needs the fragment in the fragment_file_local container to be a
        // FileLocalFragment.
        FileLocalFragment fileLocalFragment = (FileLocalFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_file_local);
        fileLocalFragment.showMidMenuUI();
    }

    public void showLocalUI() {
        fragment_local.setVisibility(View.VISIBLE);
        tab_local.setSelected(true);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public void showHomeUI() {
        fragment_home.setVisibility(View.VISIBLE);
        tab_home.setSelected(true);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public void jumentIsShowFollowUI(Boolean isShow) {
        Log.i(TAG, "jumentIsShowFollowUI: " + isShow);
        if (isShow) {
            tab_home.setVisibility(View.VISIBLE);
        } else {
            // With the home tab hidden, the local pane is shown when the home tab was selected, so
            // the user is not left on a tab that is gone.
            tab_home.setVisibility(View.GONE);
            if (tab_home.isSelected()) {
                resetAntshowLocalUI();
            }
        }
    }

    public void resetTabColor() {
        tab_local.setSelected(false);
        tab_home.setSelected(false);
        tab_me.setSelected(false);
    }

    public void resetFragment() {
        if (fragment_home == null) {
            Log.d(TAG, "fragment_home: is null");
            return;
        }
        fragment_local.setVisibility(View.INVISIBLE);
        fragment_home.setVisibility(View.INVISIBLE);
        fragment_me.setVisibility(View.INVISIBLE);
    }

    public void showPhotoPickerUI() {
        RedBookPresenter redBookPresenter = new RedBookPresenter();
        // The listener sits in a static slot, so it is cleared again both on cancel and on
        // completion.
        RedBookPresenter.setmOnAlertListener(new RedBookPresenter.OnAlertListener() {
            @Override
            public void onClickCancel() {
                showHomeUI();
                RedBookPresenter.setmOnAlertListener(null);
            }
        });
        // Up to 20 items in 4 columns, with the camera shown and every MIME type except GIF. Only
        // one video may be picked, lasting between 3 s (3000 ms) and 5 min (300000 ms).
        ImagePicker.withCrop(redBookPresenter)
                .setMaxCount(20)
                .showCamera(true)
                .setColumnCount(4)
                .mimeTypes(MimeType.ofAll())
                .filterMimeTypes(MimeType.GIF)
                .assignGapState(false)
                .setFirstImageItem(null)
                .setFirstImageItemSize(1, 1)
                .setVideoSinglePick(true)
                .setMaxVideoDuration(5 * 60 * 1000)
                .setMinVideoDuration(3 * 1000)
                .pick(this, new OnImagePickCompleteListener() {
                    @Override
                    public void onImagePickComplete(ArrayList<ImageItem> items) {
                        RedBookPresenter.setmOnAlertListener(null);
                        for (ImageItem i : items) {
                            Log.d(TAG, "onImagePickComplete: path=" + i.getCropUrl());
                        }
                        // An empty selection shows a toast and stays put; the literal 1 is
                        // Toast.LENGTH_LONG. Otherwise the home pane is shown and the items go to
                        // the release screen.
                        if (items.size() == 0) {
                            Toast.makeText(TGTabBarActivity.this, "至少选择一个", 1).show();
                            return;
                        }

                        showHomeUI();
                        jumpToReleaseActivity(items);
                    }
                });
    }


    public void jumpToReleaseActivity(ArrayList<ImageItem> items) {
        // 调转到发布页面
        Intent intent = new Intent(this, TGPostReleaseActivity.class);
        // The whole picked list travels under the key "models".
        intent.putExtra("models", items);
        startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so the activity and its listeners
        // stay alive.
        moveTaskToBack(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i(TAG, "onKeyDown: 按下返回");
            // First press: count 1, a toast asks for a second press. Second press: count 2, the
            // task goes to the background and the count returns to 0. Returning true consumes the
            // key.
            clickBackCount++;
            if (clickBackCount == 1) {
                Toast.makeText(TGTabBarActivity.this, R.string.click_again_to_exit, Toast.LENGTH_SHORT).show();
            } else {
                moveTaskToBack(false);
                clickBackCount = 0;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks for one permission at a time: write first, and read only when write is already held.
     * The chain continues in onRequestPermissionsResult.
     */
    public void requestFileManagerPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTNARL_PERMISSION);
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_CODE_READ_EXTERNAL);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Empty or null results go to the superclass untouched; each request here carries one
        // permission, so only index 0 is read.
        if (grantResults == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length == 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        int grantResult = grantResults[0];
        if (requestCode == REQUEST_WRITE_EXTNARL_PERMISSION) {
            // 0 is PackageManager.PERMISSION_GRANTED. A missing read permission is requested next;
            // the audio permission follows once write and read are both granted.
            if (grantResult != 0) {
                Toast.makeText(this, "WRITE Denied", Toast.LENGTH_SHORT).show();
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_CODE_READ_EXTERNAL);
            } else if (grantResult == 0) {
                TGFileUtil.requestAudioPermission(this);
            }
            return;
        }
        // The audio permission is requested only when read was just granted and write is already
        // held; a denial shows a toast and ends the chain.
        if (requestCode == PERMISSION_CODE_READ_EXTERNAL) {
            if (grantResult != 0) {
                Toast.makeText(this, "READ Denied", Toast.LENGTH_SHORT).show();
            } else if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                TGFileUtil.requestAudioPermission(this);
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void monitorEvent() {

        // 监听音频播放
        TGMusicManager.OnPlayStatusListener musicalPlayStatusListener = new TGMusicManager.OnPlayStatusListener() {
            @Override
            public void onStatus(int status, int progress) {
                // 触发漂浮窗口相应的UI动作.
                TGFileModel tgFileModel = TGMusicManager.share().getCurrentModel();
                // Playing and Start both show the window and refresh the name and progress.
                // Playing shows it only if hidden, while Start always calls showView. Pause and
                // Release hide it.
                switch (status) {
                    case TGMusicManager.PlayStatusPlaying: {
                        if (musicalfloatView != null) {
                            if (!musicalfloatView.jugementIsShow()) {
                                musicalfloatView.showView();
                            }
                            if (tgFileModel != null) {
                                // The displayed name is the model's name passed through
                                // RegexUtil.findFirstNonSpecialChar.
                                String fileName = RegexUtil.findFirstNonSpecialChar(tgFileModel.fetchName());
                                musicalfloatView.textView.setText(fileName);
                                musicalfloatView.progress_view.SetCurrent(progress);
                            }

                        }
                    }
                    break;
                    case TGMusicManager.PlayStatusPause:
                    case TGMusicManager.PlayStatusRelease: {
                        if (musicalfloatView != null) {
                            musicalfloatView.hideView();
                        }
                    }
                    break;
                    case TGMusicManager.PlayStatusStart: {
                        if (musicalfloatView != null) {
                            musicalfloatView.showView();
                            if (tgFileModel != null) {
                                String fileName = RegexUtil.findFirstNonSpecialChar(tgFileModel.fetchName());
                                musicalfloatView.textView.setText(fileName);
                                musicalfloatView.progress_view.SetCurrent(progress);
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        };
        TGMusicManager.share().playStatusListenerMap.put(this.mkey, musicalPlayStatusListener);
        // Keyed by mkey like the music listener, so removeMonitor removes it too.
        TGTextToSpeechManager.share().mOnOpreationListenerMap.put(this.mkey, new TGTextToSpeechManager.OnOpreationListener() {
            @Override
            public void onOperation(int action, Boolean isDoing, int index) {
                // Any speech operation reported as in progress makes sure the listening service is
                // running.
                if (isDoing) {
                    jugmentStartService();
                }
            }

            @Override
            public void OnParagraphStatus(TGSpeechParagraph paragraph) {
            }

            @Override
            public void OnNeedShowPage(Page page) {

            }

            @Override
            public void OnPageFinished(TGSpeechParagraph speechParagraph, TGSpeechSentence speechSentence) {

            }
        });
    }

    public void removeMonitor() {
        // Uses the same mkey as monitorEvent, so only this instance's entries are removed.
        TGMusicManager.share().playStatusListenerMap.remove(this.mkey);
        TGTextToSpeechManager.share().mOnOpreationListenerMap.remove(this.mkey);
    }

    public void jugmentStartService() {
        // 不要每次都去拉。
        if (DisPlayUtil.isServiceRunning(this, "utils.ebook.TGEbookService")) {
            Log.i(TAG, "Service- 听书服务已经启动过了");
            return;
        }
        Log.i(TAG, "Service- 启动听书服务");
        // startForegroundService exists only from API 26 on.
        startForegroundService(new Intent(this, TGEbookService.class));
    }

    //设置menu图标显示
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        //用反射机制实现在menu图标显示
        if (menu != null) {
            // The class is matched by its simple name only. setOptionalIconsVisible(true) is then
            // called by reflection so menu items show their icons.
            if (menu.getClass().getSimpleName().equalsIgnoreCase("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", boolean.class);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

}
