/*
 * Tracks one file download and keeps its state in a JSON profile on disk, so the state outlives
 * the object. The constructor loads that profile when it exists. startDownload builds a target
 * path inside the repository folder and hands it to download, which either decodes a data URL in
 * place or streams an HTTP body through OkHttp. Every status change goes through setCurrentStatus,
 * which resets progress for Start and Failure and notifies each listener in downloadBlockDict with
 * a whole percent. saveToLocal runs at the start and end of a download; during streaming it runs
 * only when the status first moves to DownloadIng, so byte counts in between stay in memory.
 */
package com.example.yeastjun.utils.file;

import android.text.TextUtils;
import android.util.Log;

import com.example.yeastjun.utils.DateUtil;
import com.example.yeastjun.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TGFileDownloadProfile extends TGFileModel {
    private static final String TAG = "TGFileDownloadProfile";
    public final static String downloadProfilePrefix = ".TGProfileOfDownload_";

    public final static int StatusUnknow = 0; // 未知
    public final static int StatusStart = 1; // 开始
    public final static int StatusDownloadIng = 2; // 正在下载
    public final static int StatusSuccess = 3; // 下载成功
    public final static int StatusFailture = 4; // 下载失败

    /**
     * Static, so the throttle in sendDownloadIngStatus is shared by every profile in the process:
     * a send from one download also delays sends from all the others.
     */
    public static Date lastSendDate = new Date();

    private String downloadUrl = "";
    private long totalBytesWritten = 0; // 已经下载大小
    private long totalBytesExpectedToWrite = 0; // 预计下载大小

    /**
     * Fraction of the expected bytes, where 0.5 means half, not a percent; setCurrentStatus scales
     * it by 100 for listeners.
     */
    private Float currentProgress = 0f;
    /**
     * Holds one of the Status values above; change it through setCurrentStatus so that listeners
     * are told.
     */
    private Integer currentStatus = 0;

    /**
     * File name the download is saved under; startDownload joins it to the repository's relative
     * path, and listeners receive it as fileName.
     */
    public String webSugesstionName = "";

    /**
     * Transient, like the call and the listener map, so serializers that honor the modifier leave
     * it out of the saved profile; each profile builds its own client.
     */
    private final transient OkHttpClient okHttpClient;
    /**
     * Set only for HTTP downloads and cleared by cancelDownload; the data URL route never sets it.
     */
    private transient Call currentCall = null;

    public interface OnDownloadListener {
        void onStatusDidChange(int status,int progress,String fileName);
    }

    /**
     * Listeners keyed by a caller-chosen string, so adding one under an existing key replaces the
     * old one. Each listener is called on whichever thread changes the status, which for HTTP
     * downloads is an OkHttp worker thread.
     */
    public transient Map<String,OnDownloadListener> downloadBlockDict = new HashMap<>();

    /**
     * fileType is fixed at 0 here. Values loaded by readFromLocal replace the field defaults; with
     * no profile on disk and isSaveLocalIfNeed false, nothing is written until a later save.
     */
    public TGFileDownloadProfile(String parentPath, int fileBoxType,Boolean isSaveLocalIfNeed) {
        super(parentPath,fileBoxType);
        fileType = 0;
        File fiFile = fetchFile();
        okHttpClient = new OkHttpClient();

        if (fiFile.exists()) { // 目录从本地加载
            readFromLocal();
        } else { // 初始化时文件夹不存在，就创建.
            if (isSaveLocalIfNeed) {
                saveToLocal();
            }
        }
    }

    /**
     * An empty URL fails at once without saving the profile. Otherwise Start is saved before any
     * path work, so a later rejection or failure overwrites it. Example: relative path docs and
     * name a.pdf give baseDir/docs/a.pdf; with an empty relative path the name alone is used.
     */
    public void startDownload() {
        if (getDownloadUrl().isEmpty()) {
            setCurrentProgress(0f);
            setCurrentStatus(StatusFailture);
        } else {
            setCurrentProgress(0f);
            setCurrentStatus(StatusStart);
            saveToLocal();
            String relatePath = TGFileManager.share().fetchRepository().getRelativePath();
            String fileName = webSugesstionName;
            if (!relatePath.isEmpty()) {
                fileName = relatePath + File.separator + fileName;
            }
            Log.i(TAG, "startDownload: " + fileName);
            File baseDir = TGFileManager.share().fetchRepositoryFile();
            File fFile = new File(baseDir,fileName);
            // Names such as ../x resolve outside baseDir once canonicalized and are rejected
            // before any file is opened.
            if (!isInsideDirectory(baseDir, fFile)) {
                Log.i(TAG, "startDownload: invalid file name " + fileName);
                setCurrentStatus(StatusFailture);
                saveToLocal();
                return;
            }
            download(getDownloadUrl(),fFile);
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The
     * separator is appended before the prefix test so that /data/repo2/f does not count as inside
     * /data/repo; the base directory itself also fails, because it lacks the trailing separator.
     * An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Stops any HTTP call in flight and marks the profile failed unless it already succeeded;
     * listeners hear of the change, but this method does not save it.
     */
    public void cancelDownload() {
        if (currentCall != null) {
            currentCall.cancel();
            currentCall = null;
        }
        if (currentStatus != StatusSuccess) {
            currentProgress = 0f;
            setCurrentStatus(StatusFailture);
        }
    }

    /**
     * Three routes by URL prefix: empty or blob: URLs fail at once; http and https go through an
     * asynchronous OkHttp call; anything else is treated as a data URL and decoded on the caller's
     * thread. The HTTP route returns before its result is known, and its callbacks set and save
     * the final status.
     */
    public void download(String url, File destFile) {
        if (url == null || url.isEmpty()) {
            Log.i(TAG, "onFailure: url=" + url);
            setCurrentStatus(StatusFailture);
            saveToLocal();
            return;
        }

        if (url.startsWith("blob:")) {
            // blob 不支持.
            setCurrentStatus(StatusFailture);
            saveToLocal();
            return;
        }

        // A decode or write error in handleDataUrl marks the download as failed before
        // Success is set.
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("blob:")) {
            Log.i(TAG, "download: url=" + url);
            try {
                handleDataUrl(url, destFile);
            } catch (RuntimeException e) {
                setCurrentStatus(StatusFailture);
                saveToLocal();
                return;
            }

            setCurrentStatus(StatusSuccess);
            saveToLocal();
            return;
        }

        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 10; SM-G981B Build/QP1A.190711.020; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/89.0.43 ")
                .build();


        // Kept so cancelDownload can stop it; the callbacks below run later on an OkHttp thread,
        // after download has returned.
        currentCall = okHttpClient.newCall(request);
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "onFailure: url=" + url);
                setCurrentStatus(StatusFailture);
                saveToLocal();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // The stream is taken before this check, so the finally block closes it on
                    // this early return too.
                    if (!response.isSuccessful()) {
                        setCurrentStatus(StatusFailture);
                        saveToLocal();
                        return;
                    }
                    // contentLength is -1 when the server sends no length; that value is stored as
                    // the expected size, and fetchDownloadSizeDes then shows only the written
                    // size.
                    final long total = response.body().contentLength();
                    Log.i(TAG, "onResponse: 文件总长=" + total + " url=" + url);
                    setTotalBytesExpectedToWrite(total);
                    long sum = 0;
                    // Any earlier file at the target is removed first, so a run that fails midway
                    // leaves a partial file rather than the old one.
                    if (destFile.exists()) {
                        destFile.delete();
                    }
                    fos = new FileOutputStream(destFile);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Example: with total 8192, a first full 2048-byte read gives 0.25. With
                        // an unknown length the total is below 0 and the ratio would be negative,
                        // so a fixed 0.3 is shown instead.
                        float progress = sum * 1.0f / total;
                        if(total<0) {
                            progress = 0.3f;
                        }
                        setTotalBytesWritten(sum);
                        Log.i("TGFileDownloadProfile", "onResponse: totalByte=" + total + "currentBtype" + sum + "progress=" + progress);
                        setCurrentProgress(progress);
                        // Called for every chunk but throttled, so listeners hear of progress at
                        // most once per interval.
                        sendDownloadIngStatus();
                    }
                    fos.flush();
                    // Success is set after the flush. It keeps the last progress value, so a
                    // download of unknown length is saved with 0.3.
                    setCurrentStatus(StatusSuccess);
                    saveToLocal();
                } catch (Exception e) {
                    setCurrentStatus(StatusFailture);
                    saveToLocal();
                } finally {
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                    }
                }


            }
        });
    }

    /**
     * Decodes only the text after the first comma, so a prefix such as data:image/png;base64, is
     * skipped; with no comma, indexOf returns -1 and the whole string is decoded. Invalid Base64
     * raises IllegalArgumentException, and write errors are wrapped in RuntimeException; download
     * catches both.
     */
    private void handleDataUrl(String dataUrl, File destFile) {
        // 解析出 base64 数据部分
        String base64 = dataUrl.substring(dataUrl.indexOf(",") + 1);

        // 解码成字节数组
        byte[] data = Base64.getDecoder().decode(base64);

        // 写入文件
        try (FileOutputStream out = new FileOutputStream(destFile)) {
            out.write(data);
        } catch (IOException e) {
            throw new RuntimeException("Failed to write data URL to file", e);
        }
    }

    /**
     * Drops calls that come less than 1000 after the last send, as measured by
     * DateUtil.fetchIntervalBetween. The first call that moves the status to DownloadIng also
     * saves the profile; later calls only notify listeners again with the current progress.
     */
    public void sendDownloadIngStatus() {
        Date now = new Date();
        long interval = DateUtil.fetchIntervalBetween(now,lastSendDate);
        if (interval < 1000) {
            return;
        }
        lastSendDate = now;
        if (getCurrentStatus() != StatusDownloadIng) {
            setCurrentStatus(StatusDownloadIng);
            saveToLocal();
            return;
        }
        setCurrentStatus(StatusDownloadIng);
    }

    /**
     * Overwrites the profile with a leading empty line followed by the JSON of this object. Write
     * errors are only printed, so callers cannot tell that a save failed.
     */
    public void saveToLocal() {
        File fiFile = fetchFile();
        String json = Utils.objectToJson(this, TGFileDownloadProfile.class);
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fiFile, false)))) {
            writer.newLine();
            writer.write(json);
            writer.flush();
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies six fields from a newly parsed profile onto this instance and leaves the inherited
     * and transient members as they are. The status goes through setCurrentStatus after the
     * progress, so listeners already in the map are told, and a saved Start or Failure loads with
     * progress 0.
     */
    public void readFromLocal() {
        File fiFile = fetchFile();
        if (fiFile == null) {
            Log.i(TAG, "requestLoadProfileToCache: Not find.!!");
            return;
        }
        if (!fiFile.exists()) {
            Log.i(TAG, "requestLoadProfileToCache: Not find profile");
            return;
        }
        String json = TGFileUtil.readStringOfFile(fiFile);
        if (TextUtils.isEmpty(json)) {
            Log.i(TAG, "requestLoadProfileToCache: json is null.!");
            return;
        }
        TGFileDownloadProfile aProfile = Utils.jsonToObject(json, TGFileDownloadProfile.class);
        setDownloadUrl(aProfile.getDownloadUrl());
        setTotalBytesWritten(aProfile.getTotalBytesWritten());
        setTotalBytesExpectedToWrite(aProfile.getTotalBytesExpectedToWrite());
        setCurrentProgress(aProfile.getCurrentProgress());
        setCurrentStatus(aProfile.getCurrentStatus());
        setWebSugesstionName(aProfile.getWebSugesstionName());
    }

    public Map<String, OnDownloadListener> getDownloadBlockDict() {
        return downloadBlockDict;
    }

    public void setDownloadBlockDict(Map<String, OnDownloadListener> downloadBlockDict) {
        this.downloadBlockDict = downloadBlockDict;
    }

    public String getWebSugesstionName() {
        return webSugesstionName;
    }

    public void setWebSugesstionName(String webSugesstionName) {
        this.webSugesstionName = webSugesstionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getTotalBytesWritten() {
        return totalBytesWritten;
    }

    public void setTotalBytesWritten(long totalBytesWritten) {
        this.totalBytesWritten = totalBytesWritten;
    }

    public long getTotalBytesExpectedToWrite() {
        return totalBytesExpectedToWrite;
    }

    public void setTotalBytesExpectedToWrite(long totalBytesExpectedToWrite) {
        this.totalBytesExpectedToWrite = totalBytesExpectedToWrite;
    }

    public Float getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(Float currentProgress) {
        this.currentProgress = currentProgress;
    }

    public Integer getCurrentStatus() {
        return currentStatus;
    }

    /**
     * Start and Failure reset progress to 0 before listeners are called; other statuses keep the
     * current value. Listeners get a whole percent: 0.456 becomes Math.round(45.6) = 46, and 0.3
     * becomes 30.
     */
    public void setCurrentStatus(Integer currentStatus) {
        this.currentStatus = currentStatus;

        switch (this.currentStatus) {
            case StatusStart: {
                setCurrentProgress(0f);
                break;
            }
            case StatusFailture: {
                setCurrentProgress(0f);
                break;
            }
        }

        for (OnDownloadListener onDownloadListener:downloadBlockDict.values()) {
            int progress = Integer.valueOf(String.valueOf(Math.round(getCurrentProgress() * 100.0)));
            onDownloadListener.onStatusDidChange(this.currentStatus,progress,getWebSugesstionName());
        }
    }

    public String fetchWrittenSize() {
        String str = TGFileUtil.convetByteToFormatString(getTotalBytesWritten());
        return str;
    }

    public String fetchTotalSize() {
        String str = TGFileUtil.convetByteToFormatString(getTotalBytesExpectedToWrite());
        return str;
    }

    /**
     * Shows only the written size when the expected size is unknown (negative) or smaller than
     * what was written. Otherwise it shows both sizes joined by a slash, e.g. 1024 written of 4096
     * gives the formatted 1024 followed by / and the formatted 4096.
     */
    public String fetchDownloadSizeDes() {
        if (getTotalBytesExpectedToWrite() < 0) {
            return  fetchWrittenSize();
        } else if (getTotalBytesExpectedToWrite() < getTotalBytesWritten()) {
            return  fetchWrittenSize();
        }
        return fetchWrittenSize() + "/" + fetchTotalSize();
    }
}
