/*
 * Configures the web server: it serves static asset files from the app's dist folder and sets how
 * multipart uploads are parsed and buffered.
 */
package com.example.yeastjun.utils.localserver.component;

import android.content.Context;
import android.util.Log;

import com.yanzhenjie.andserver.framework.config.Multipart;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.AssetsWebsite;

import java.io.File;

public class AppConfig implements WebConfig{
    private static final String TAG = "AppConfig- ";
    @Override
    public void onConfig(Context context, Delegate delegate) {
        Log.i(TAG, "onConfig: 服务器配置好了");
        // Requests not taken by a controller route can be answered from asset files under dist.
        delegate.addWebsite(new AssetsWebsite(context,"/dist"));


        // Both size limits are -1, so upload size is not capped. Parts larger than 10240 bytes
        // spill to a temp folder inside the app cache.
        Multipart multipart = Multipart.newBuilder()
                // 允许上传的文件最大大小，Byte为单位。
                .allFileMaxSize(-1)
                // 单个文件最大大小，Byte为单位。
                .fileMaxSize(-1)
                // 内存占用，当超过该值后直接写到磁盘。
                .maxInMemorySize(10240)
                // 设置上传的文件的暂时保存目录。
                .uploadTempDir(new File(context.getCacheDir(), "_server_upload_cache_"))
                .build();
        delegate.setMultipart(multipart);
    }

}
