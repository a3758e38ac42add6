package com.example.yeastjun;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.admanager.TGAdManager;
import com.example.yeastjun.utils.file.TGFileManager;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.litepal.LitePal;

import java.io.File;

public class TGApplication extends Application {

    /** The one setting that points the backend, its upload host and DashScope at a server of this machine. */
    public static final String SERVER_SETTING = "yeastjun.server";

    private static TGApplication instance;

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static TGApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
        pointServersAt(serverUrl());
        TGAdManager.share().initMediationAdSdk(this);
    }

    // The repository folder: where files of the Wi-Fi transfer land.
    public File getRootDir() {
        return TGFileManager.share().fetchRepositoryFile();
    }

    // A system property (set by the start command or a test) wins over the manifest's meta-data.
    public String serverUrl() {
        String url = System.getProperty(SERVER_SETTING);
        if (url == null) {
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                url = info.metaData == null ? null : info.metaData.getString(SERVER_SETTING);
            } catch (PackageManager.NameNotFoundException e) {
                url = null;
            }
        }
        return url;
    }

    private static void pointServersAt(String url) {
        Http.localServerUrl = url;
        com.alibaba.dashscope.utils.Constants.baseHttpApiUrl = url + "api/v1/";
    }
}
