/*
 * Lets an activity pick any openable file through the system chooser and saves a copy into the
 * app's repository folder. The activity must pass its onRequestPermissionsResult and
 * onActivityResult calls on to this helper. A granted permission under code 1 opens the chooser.
 * An OK result under code 1000 gets the picked name, builds a target path inside the repository,
 * refuses names whose canonical path falls outside it, saves through UriUtils and shows a toast. A
 * private helper copies a content URI to a file with a 4 KB buffer.
 */
package com.example.yeastjun.utils.file;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.example.yeastjun.R;
import com.example.yeastjun.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileAppHelper {

    public static final String TAG = "FileHandlePresenter";

    private Activity mActivity;
    public FileAppHelper(Activity activity) {
        mActivity = activity;
    }

    public static final int PERMISSION_CODE_READ_EXTERNAL = 1;

    public void requestReadExternalStorage(){

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // The pick comes back through the activity's onActivityResult with code 1000, which must
        // reach this helper's onActivityResult.
        mActivity.startActivityForResult(Intent.createChooser(intent,
                mActivity.getString(R.string.Select_the_file)), REQUEST_CODE_READ_FILE_FROM_EXTERNAL);
    }

    public static final int REQUEST_CODE_READ_FILE_FROM_EXTERNAL = 1000;

    /**
     * 文件拷贝到内部存储
     * @param srcUri 外部存储文件
     * @param outFile 内部存储文件
     */
    private void copyFieUriToInnerStorage(Uri srcUri, File outFile) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = mActivity.getContentResolver().openInputStream(srcUri);
            // Any existing file is deleted, so the copy replaces it completely.
            if (outFile.exists()) {
                outFile.delete();
            }
            fileOutputStream = new FileOutputStream(outFile);
            int len = -1;
            byte[] buf = new byte[1024 * 4];
            // read returns -1 at end of stream, which ends the loop.
            while ((len = inputStream.read(buf)) >= 0) {
                fileOutputStream.write(buf, 0, len);
            }
        } catch (Exception e) {
            Log.e(TAG, " copy file uri to inner storage e = " + e.toString());
        } finally {
            try {
                // Flush, sync to disk and close run in order. Errors here are only logged.
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.getFD().sync();
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }

            } catch (Exception e) {
                Log.e(TAG, " close stream e = " + e.toString());
            }
        }
    }





    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == PERMISSION_CODE_READ_EXTERNAL) {
            // An empty result, as when the request is cancelled, does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestReadExternalStorage();
            }
        }
    }

    // 打开完成后的回调，然后存储。
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_READ_FILE_FROM_EXTERNAL:
                    try {
                        Uri uri = data.getData();
                        // convert name
                        String fileNameAndSuffix = UriUtils.getFileNameAndSuffix(mActivity, uri);
                        String fileName = Utils.toUtf8(fileNameAndSuffix);
                        Log.i(TAG, "onActivityResult: uriPath=" + uri.getPath() + " fileName=" + fileName);
                        UriUtils.getPath(mActivity, uri);
                        File repositoryFile = TGFileManager.share().fetchRepositoryFile();
                        // getName keeps only the last path part, so "a/b.txt" becomes "b.txt".
                        File targetFile = new File(repositoryFile, new File(fileName).getName());
                        // The target must lie inside the repository. The added separator stops a
                        // sibling folder such as "repo2" passing as "repo". A name of ".."
                        // resolves to the repository's parent and is refused without a toast.
                        if (!targetFile.getCanonicalPath().startsWith(repositoryFile.getCanonicalPath() + File.separator)) {
                            Log.w(TAG, "onActivityResult: invalid file name " + fileName);
                            break;
                        }
                        String fileAbsolutePath = targetFile.getAbsolutePath();
                        // 保存到软件资料库
                        UriUtils.saveFileFromUri(mActivity,uri,fileAbsolutePath);
                        // 给个提示
                        Toast.makeText(mActivity,mActivity.getString(R.string.Save_the_file_successfully),Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        // Any failure is printed and no toast is shown.
                        e.printStackTrace();
                    }
                    break;
            }

        }
    }
}
