package com.example.yeastjun.utils.file;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a local file to other apps through the system share sheet.
 */
public class TGFileShareUtil {
    private static final String TAG = "TGFileShareUtil- ";

    /**
     * The share sheet's request code; the caller's onActivityResult gets it back when the sheet
     * closes.
     */
    private static final int REQUEST_CODE_SHARE = 1123;

    /**
     * Shares the file at filePath with ACTION_SEND. The file is exposed through the app's
     * FileProvider ("applicationId.fileprovider", paths in res/xml/file_paths.xml).
     */
    public static void shareFile(Activity activity, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Log.i(TAG, "shareFile: path is empty.!");
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Log.i(TAG, "shareFile: Not find file.! " + filePath);
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        String mimeType = TGFileUtil.getMimeTypeFromUrl(file.getName());
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, file.getName());
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(chooser, REQUEST_CODE_SHARE);
    }
}
