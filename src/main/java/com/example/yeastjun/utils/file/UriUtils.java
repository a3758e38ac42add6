/*
 * Three static helpers turn a Uri from another app into local data: a byte copy at a chosen path,
 * a display name, or a file system path. They share no state, so they can be called in any order.
 * Each works through the context's ContentResolver, and I/O or permission failures are logged
 * rather than thrown, so a caller sees them only as a null result or a missing destination file.
 */
package com.example.yeastjun.utils.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads files handed over as a Uri (content:// or file://).
 */
public class UriUtils {
    private static final String TAG = "UriUtils- ";

    /**
     * Copies what the uri points at into destPath (parent folders are made, an existing file is
     * replaced).
     */
    public static void saveFileFromUri(Context context, Uri uri, String destPath) {
        // The result of mkdirs is not checked; if the folders can't be made, the FileOutputStream
        // below throws and the catch logs it.
        File destFile = new File(destPath);
        File parent = destFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // A provider can hand back a null stream. Returning here, before the output is opened,
            // leaves any file already at destPath untouched.
            if (in == null) {
                Log.e(TAG, "saveFileFromUri: can't open " + uri);
                return;
            }
            // false truncates an existing file, so a shorter source never leaves old bytes at the
            // end.
            out = new FileOutputStream(destFile, false);
            byte[] buf = new byte[8192];
            int len;
            // read can fill less than the buffer, so only len bytes are written. For example, a
            // 10000-byte source is written as 8192 bytes and then 1808.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "saveFileFromUri: " + e);
            // A non-null out means destPath was already opened and truncated, so the partial copy
            // is removed. A failure while opening the input leaves the old file as it was.
            if (out != null) {
                destFile.delete();
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The file's display name with its suffix, e.g. "book.txt": the provider's DISPLAY_NAME for
     * content:// uris, else the last path segment.
     */
    public static String getFileNameAndSuffix(Context context, Uri uri) {
        String name = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Only DISPLAY_NAME is asked for; the provider returns at most that one column.
                cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // getColumnIndex gives -1 when the provider has no such column, and the name
                    // then falls through to the path segment.
                    if (index >= 0) {
                        name = cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getFileNameAndSuffix: " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // This fallback also covers content uris whose provider gave no name. For some providers
        // the last segment is an id rather than a name with a suffix.
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        return name;
    }

    /**
     * The file system path behind the uri when one is known (file:// uris, or a provider's DATA
     * column), else null.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // DATA is the media column holding the path; a provider that lacks it or rejects
                // the query ends in the catch or the index check, giving null.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getPath: " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Schemes other than file and content, and failed lookups, all end here.
        return null;
    }
}
