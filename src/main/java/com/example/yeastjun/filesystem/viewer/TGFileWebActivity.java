package com.example.yeastjun.filesystem.viewer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.download.forweb.TGWebDownloadManager;
import com.example.yeastjun.utils.download.forweb.TGWebToolFloatView;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileDownloadProfile;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFileUpdateBroadcastReceiver;
import com.example.yeastjun.utils.file.TGFileUrl;
import com.example.yeastjun.utils.file.TGFileUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Opens a link file (type 201, handed over in Constant.modelForFile) in a WebView. A download the
 * page starts is saved into the repository through TGWebDownloadManager; the floating tool view
 * shows how many downloads are running, and a tap on it offers to cancel them.
 */
public class TGFileWebActivity extends TGBaseActivity {
    private static final String TAG = "TGFileWebActivity- ";

    private TGFileUrl fileUrl;
    private WebView webView;
    private TextView toolbar_title;
    private TGWebToolFloatView webToolFloatView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<TGFileDownloadProfile> startedProfiles = new ArrayList<>();
    /**
     * Downloads whose file has been announced to the file lists.
     */
    private final Set<String> announcedPaths = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TGFileBaseModel model = Constant.modelForFile;
        fileUrl = new TGFileUrl(model.getRelativePath(), model.getBaseAdressType(), false, "");
        setupUI();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The link's own title wins; the page's title fills in when it has none.
                if (fileUrl.getWebTitle() == null || fileUrl.getWebTitle().isEmpty()) {
                    toolbar_title.setText(title);
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                startDownload(url, contentDisposition, mimetype);
            }
        });
        toolbar_title.setText(fileUrl.getWebTitle());
        webView.loadUrl(fileUrl.getNetUrl());
    }

    private void setupUI() {
        setContentView(R.layout.activity_file_web);
        toolbar_title = findViewById(R.id.toolbar_title_textview);
        webView = findViewById(R.id.webView);
        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Like the music disc, the float view is built once the window has focus.
        if (hasFocus && webToolFloatView == null) {
            webToolFloatView = new TGWebToolFloatView(this);
            webToolFloatView.createView();
            webToolFloatView.floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askCancelDownloads();
                }
            });
            updateFloatView(0);
        }
    }

    /**
     * Saves the file into the repository under the name the page suggests. Its download profile
     * sits beside it, where the repository list looks for it to show the progress on the tile.
     */
    private void startDownload(String url, String contentDisposition, String mimetype) {
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        String relativePath = TGFileUtil.appendComponent(TGFileManager.share().fetchRepository().getRelativePath(),
                TGFileDownloadProfile.downloadProfilePrefix + fileName);
        TGFileDownloadProfile profile = new TGFileDownloadProfile(relativePath, TGFileBaseModel.BaseAdressTypeRepository, false);
        profile.setDownloadUrl(url);
        profile.setWebSugesstionName(fileName);
        profile.getDownloadBlockDict().put(TAG, new TGFileDownloadProfile.OnDownloadListener() {
            @Override
            public void onStatusDidChange(int status, int progress, String name) {
                // Status changes come from OkHttp's threads, and removeItem reports a cancel
                // from inside its own call: handle them later on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleDownloadStatus(profile, status, progress);
                    }
                });
            }
        });
        startedProfiles.add(profile);
        announcedPaths.remove(profile.getRelativePath());
        TGWebDownloadManager.share().addDownloadItem(profile);
        Toast.makeText(this, getString(R.string.web_download_start, fileName), Toast.LENGTH_SHORT).show();
        updateFloatView(0);
    }

    private void handleDownloadStatus(TGFileDownloadProfile profile, int status, int progress) {
        updateFloatView(progress);
        // Once the file exists (first progress, success or failure) the file lists reload to
        // show its tile, which then follows the download itself.
        if (status == TGFileDownloadProfile.StatusStart) {
            return;
        }
        if (status == TGFileDownloadProfile.StatusDownloadIng && !announcedPaths.add(profile.getRelativePath())) {
            return;
        }
        Intent intent = new Intent("TGFileUpdateBroadcastReceiver");
        intent.putExtra("type", TGFileUpdateBroadcastReceiver.TypeMabeAdd);
        sendBroadcast(intent);
    }

    private void updateFloatView(int progress) {
        if (webToolFloatView == null) {
            return;
        }
        TGWebDownloadManager manager = TGWebDownloadManager.share();
        if (manager.hasDownloadIng()) {
            webToolFloatView.textView.setText(manager.fetchDesStr());
            webToolFloatView.progress_view.SetCurrent(progress);
            webToolFloatView.showView();
        } else {
            webToolFloatView.hideView();
        }
    }

    private void askCancelDownloads() {
        if (!TGWebDownloadManager.share().hasDownloadIng()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.web_download_cancel_ask)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TGWebDownloadManager manager = TGWebDownloadManager.share();
                        for (TGFileDownloadProfile profile : new ArrayList<>(manager.datasDict.values())) {
                            if (profile.getCurrentStatus() == TGFileDownloadProfile.StatusDownloadIng) {
                                manager.removeItem(profile);
                            }
                        }
                        updateFloatView(0);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Downloads go on without this screen; only its listeners go.
        for (TGFileDownloadProfile profile : startedProfiles) {
            profile.getDownloadBlockDict().remove(TAG);
        }
        mainHandler.removeCallbacksAndMessages(null);
        if (webToolFloatView != null) {
            webToolFloatView.close();
        }
        webView.destroy();
        super.onDestroy();
    }
}
