/*
 * Creates a randomly named file in the application's root directory to hold an uploaded multipart
 * file, with the extension taken from the upload. Also checks whether external storage is mounted
 * and writable.
 */
package com.example.yeastjun.utils.localserver.util;

import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.example.yeastjun.TGApplication;
import com.yanzhenjie.andserver.http.multipart.MultipartFile;

import java.io.File;
import java.util.UUID;

public class FileUtils {

    public static File createRandomFile(MultipartFile file) {
        // Despite its name, this variable holds the extension that MimeTypeMap maps from the
        // upload's content type; for example, "image/png" gives "png".
        String mimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(file.getContentType().toString());
        // If the content type has no known extension, the extension is parsed from the uploaded
        // file name instead, as if it were a URL.
        String ext = TextUtils.isEmpty(mimeType) ? MimeTypeMap.getFileExtensionFromUrl(file.getFilename()) : mimeType;
        // A random UUID keeps uploads with the same original name from overwriting each other.
        String fileName = UUID.randomUUID().toString();
        return new File(TGApplication.getInstance().getRootDir(), fileName + "." + ext);
    }

    public static boolean storageAvailable() {
        boolean isOk = false;
        String state = Environment.getExternalStorageState();
        // The storage root is tested for write access only when the state is MEDIA_MOUNTED; any
        // other state returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            isOk = dir.canWrite();
        }
        return isOk;
    }
}
