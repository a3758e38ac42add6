/*
 * Runs a list of upload items one after another and reports combined progress to one listener.
 * addItem stores each item and attaches a callback, and start begins the item at currentIndex.
 * When an item finishes or fails, its callback advances currentIndex and starts the next item,
 * until the index passes the end of the list and the status becomes finished. The status,
 * progress, index, error count and list are public fields of one shared instance, and the item
 * callbacks change them.
 */
package com.example.yeastjun.utils.upload;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TGUploadManager {
    final private static String TAG = "TGUploadManager- ";
    public interface OnStatusChangeListener {
        /**
         * Receives one of the UploadStatus constants, the overall progress and the index of the
         * item being uploaded.
         */
        void onStatus(int currentStatus, float progress,int currentIndex);
    }

    private OnStatusChangeListener mStatusListener;

    public static final int UploadStatusUnknow = 0;
    public static final int UploadStatusStartUpload = 1;
    public static final int UploadStatusUploadIng = 2;
    public static final int UploadStatusFinished = 3;

    private TGUploadManager(){};
    private static  TGUploadManager instance = new TGUploadManager();

    public static TGUploadManager getInstance() {
        return instance;
    }
    public int currentStatus = UploadStatusUnknow;

    public float currentProgress = 0.0f;

    public int currentIndex = 0;

    public int errorCount = 0;

    public List<TGUploadItem> datas = new ArrayList<>();

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
        if (currentStatus == UploadStatusUnknow) {
            Log.d(TAG, "setCurrentStatus: status is unknow.");
            return;
        }
        // The listener hears the new status before the bounds check, so when no item is left it
        // still gets start-upload, and the finished status set below is not reported.
        if (mStatusListener != null) {
            mStatusListener.onStatus(currentStatus, currentProgress,currentIndex);
        }
        if (currentStatus == UploadStatusStartUpload) {
            if (currentIndex >= datas.size()) {
                Log.d(TAG, "currentIndex is over bounds!");
                this.currentStatus = UploadStatusFinished;
                return;
            }
            datas.get(currentIndex).startUpload();
        }
    }

    public void setmStatusListener(OnStatusChangeListener mStatusListener) {
        this.mStatusListener = mStatusListener;
    }

    public void addItem(final TGUploadItem item) {
        this.datas.add(item);
        Log.d(TAG, "addItem: count=" + datas.size() + " mimeType="+ item.getMimeType());
        item.setmOnUploadStatusListener(new TGUploadItem.OnUploadStatusListener() {
            @Override
            public void onStatus(int status, float progress) {
                // Callbacks from items removed by cleanAndCancelAllUpload return here, so they
                // cannot move the index.
                if (!datas.contains(item)) {
                    return;
                }
                // item status 4: uploading; 5: success; 3 and 6: ended with an error
                if (status == 4) {
                    // Each item owns an equal share of the bar: with 4 items, index 1 and item
                    // progress 0.5, this gives 1/4 + 1/4 * 0.5 = 0.375.
                    currentProgress = Float.valueOf(currentIndex) / Float.valueOf(datas.size()) + (1.0f / Float.valueOf(datas.size())) * progress;
                    setCurrentStatus(UploadStatusUploadIng);
                } else if (status == 5 || status == 6 || status == 3) {
                    if (status != 5) {
                        errorCount+=1;
                        Log.d(TAG, "onStatus: exist a erro!");
                    }
                    // Success and both error codes advance to the next item in the same way; only
                    // errorCount tells them apart.
                    currentIndex+=1;
                    Log.d(TAG, "onStatus: currentIndex:" + currentIndex);
                    if (currentIndex >= datas.size()) {
                        currentProgress = 1.0f;
                        setCurrentStatus(UploadStatusFinished);
                    } else {
                        datas.get(currentIndex).startUpload();
                    }
                }
            }
        });
    }

    public void start() {
        // After finished, currentIndex still points past the old items, so calling start again
        // begins with the first item added since then.
        if(currentStatus == UploadStatusStartUpload || currentStatus == UploadStatusUploadIng){
            Log.d(TAG, "start: now is starting.!");
        }else{
            setCurrentStatus(UploadStatusStartUpload);
        }
    }

    public void cleanAndCancelAllUpload() {
        datas.clear();
        currentIndex = 0;
        currentStatus = UploadStatusUnknow;
        errorCount = 0;
    }
}
