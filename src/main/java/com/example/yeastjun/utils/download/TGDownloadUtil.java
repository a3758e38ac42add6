/*
 * Downloads a URL into a file with OkHttp and reports progress, success or failure through
 * OnDownloadListener. One lazily created instance shares a single OkHttpClient across all
 * downloads. Each download runs asynchronously, streaming the response body into the target file
 * and calling the listener from OkHttp's background thread.
 */
package com.example.yeastjun.utils.download;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TGDownloadUtil {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static TGDownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;

    public static TGDownloadUtil getInstance() {
        if (downloadUtil == null) {
            downloadUtil = new TGDownloadUtil();
        }
        return downloadUtil;
    }

    private TGDownloadUtil() {
        okHttpClient = new OkHttpClient();
    }


    /**
     * @param url 下载连接
     * @param destFile 储存下来的文件
     * @param listener 下载监听
     */
    public void download(final String url, final File destFile, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        // enqueue returns immediately; each call ends in a success or failure callback, with
        // onDownloading calls before it while bytes arrive.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection or I/O errors that occur before any response arrive here.
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // A non-2xx status is turned into an exception so the catch below reports
                    // failure before any file is written.
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code());
                    // contentLength is -1 when the server sends no length; the check in the loop
                    // then skips progress reports.
                    long total = response.body().contentLength();

                    if (destFile.exists()) {
                        destFile.delete();
                    }
                    File file = destFile;
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    // Copies in chunks of up to 2048 bytes until read returns -1 at the end of the
                    // stream.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percent of bytes received so far, e.g. 1024 of 4096 bytes gives 25. It
                        // is reported after every read of at most 2048 bytes, when the length is known.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        if (total > 0)
                            listener.onDownloading(progress);
                    }
                    // Success is reported after the flush but before the streams are closed in
                    // finally.
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess(file.getAbsolutePath());
                } catch (Exception e) {
                    // Any exception here, including one thrown by a listener callback, is reported
                    // as a failure; a partly written file stays on disk.
                    listener.onDownloadFailed();
                } finally {
                    // Close errors are ignored, and each close has its own try, so one stream
                    // failing to close does not stop the other from closing.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * @param saveDir
     * @return
     * @throws IOException
     * 判断下载目录是否存在
     */
    private String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
        // mkdirs returns false when the directory already exists or cannot be made; createNewFile
        // is then tried at the same path and does nothing if something is already there.
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        String savePath = downloadFile.getAbsolutePath();
        return savePath;
    }


    /**
     * @param url
     * @return
     * 从下载连接中解析出文件名
     */
    private String getNameFromUrl(String url) {
        // Keeps the text after the last slash, e.g. "a/b.mp4" gives "b.mp4"; with no slash,
        // lastIndexOf gives -1 and the whole string is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Callbacks arrive on OkHttp's background thread, not the main thread.
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(String url);

        /**
         * @param progress
         * 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed();
    }
}
