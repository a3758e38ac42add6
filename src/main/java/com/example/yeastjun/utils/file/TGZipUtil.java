package com.example.yeastjun.utils.file;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.yeastjun.R;
import com.example.yeastjun.base.OnOperateBlock;
import com.example.yeastjun.utils.UIHelper;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.IOException;

/**
 * Zip archives through zip4j (java.util.zip cannot read or write password-protected entries).
 * A folder is zipped with its contents at the archive's root, and a zip is extracted into a
 * folder named after it, so "Photos" -> "Photos.zip" -> "Photos/" again.
 */
public class TGZipUtil {

    private static final String TAG = "TGZipUtil- ";

    /**
     * Extracts zipFile on a background thread into the folder next to it that is named after it
     * ("a/b.zip" -> "a/b/"). An encrypted zip is opened with
     * TGFolderModel.passwordForCompressOrDepress, the password compressZipByFolder uses. The block
     * is called on the UI thread with 1 (object = the folder) or -1 (msg = the reason).
     */
    public static void decompressZip(final Context context, final File zipFile, final OnOperateBlock operateBlock) {
        final Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity != null) {
            UIHelper.share().showLoadingDialog(activity, context.getString(R.string.Decompressing));
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                String msg = "";
                File destFolder = null;
                try {
                    destFolder = decompressZipSync(zipFile);
                    status = 1;
                } catch (IOException e) {
                    Log.i(TAG, "decompressZip: failture " + e.getMessage());
                    msg = e.getMessage() == null ? "zip file is error.!" : e.getMessage();
                }
                final int finalStatus = status;
                final String finalMsg = msg;
                final File finalFolder = destFolder;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null) {
                            UIHelper.share().dismissLoadingDialog(activity);
                        }
                        operateBlock.onOperate(finalStatus, finalFolder, finalMsg, finalStatus == 1 ? 0 : -1);
                    }
                });
            }
        }, "decompress").start();
    }

    private static File decompressZipSync(File zipFile) throws IOException {
        if (zipFile == null || !zipFile.exists()) {
            throw new IOException("Not find zip file.!");
        }
        File parent = zipFile.getParentFile();
        if (parent == null) {
            throw new IOException("Not find recever folder!");
        }
        String name = zipFile.getName();
        int dot = name.lastIndexOf('.');
        String folderName = dot > 0 ? name.substring(0, dot) : name;
        File destFolder = new File(parent, folderName);

        ZipFile zip = new ZipFile(zipFile);
        try {
            if (!zip.isValidZipFile()) {
                throw new IOException("zip file is error.!");
            }
            if (zip.isEncrypted()) {
                zip.setPassword(TGFolderModel.passwordForCompressOrDepress.toCharArray());
            }
            if (!destFolder.exists() && !destFolder.mkdirs()) {
                throw new IOException("can't create folder " + folderName);
            }
            zip.extractAll(destFolder.getAbsolutePath());
        } finally {
            zip.close();
        }
        return destFolder;
    }

    /**
     * Makes "parent/dir.zip" from everything inside dir (hidden files included), replacing an
     * older one. With a password the entries are AES-256 encrypted; null gives a plain zip.
     */
    public static void compressZipByFolder(File folder, String password) {
        if (folder == null || !folder.isDirectory()) {
            Log.i(TAG, "compressZipByFolder: not a folder.!");
            return;
        }
        File zipPath = new File(folder.getParentFile(), folder.getName() + ".zip");
        if (zipPath.exists()) {
            zipPath.delete();
        }

        ZipParameters parameters = new ZipParameters();
        parameters.setIncludeRootFolder(false);
        ZipFile zip;
        if (password != null && !password.isEmpty()) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
            parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
            zip = new ZipFile(zipPath, password.toCharArray());
        } else {
            zip = new ZipFile(zipPath);
        }
        try {
            File[] children = folder.listFiles();
            if (children == null || children.length == 0) {
                Log.i(TAG, "compressZipByFolder: folder is empty.!");
                return;
            }
            zip.addFolder(folder, parameters);
        } catch (IOException e) {
            Log.i(TAG, "compressZipByFolder: failture " + e.getMessage());
            zipPath.delete();
        } finally {
            try {
                zip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
