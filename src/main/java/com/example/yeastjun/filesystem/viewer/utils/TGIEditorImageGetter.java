/*
 * Supplies the images for Html text by reading files from the folder held in cardImgPackage and
 * returning them as drawables no wider than maxWidth. context and cardImgPackage must both be set
 * before Html calls getDrawable.
 */
package com.example.yeastjun.filesystem.viewer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;

import com.example.yeastjun.utils.file.TGFolderModel;

import java.io.File;

public class TGIEditorImageGetter implements Html.ImageGetter {
    private static final String TAG = "TGIEditorImageGetter";
    public Context context;
    public TGFolderModel cardImgPackage;
    public int maxWidth = 1000;

    @Override
    public Drawable getDrawable(String savedPath) {
        // The img source string is treated as a path relative to the folder.
        File file = new File(this.cardImgPackage.fetchFile(), savedPath);

        if (!file.exists()) {
            Log.i(TAG, "getDrawable: Not find img file.!!");
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // decodeFile fills outWidth and outHeight in options, which give the original size used
        // below.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        if (bitmap == null) {
            Log.i(TAG, "getDrawable: not find bitmap.");
            return null;
        }
        Drawable drawable = new BitmapDrawable((this.context).getResources(), bitmap);
        int width = options.outWidth;
        int height = options.outHeight;
        Log.i(TAG, "getDrawable: width=" + width + " height=" + height);
        Log.i(TAG, "getDrawable: width2=" + drawable.getIntrinsicWidth() + " height=" + drawable.getIntrinsicHeight());
        // Example: a 2000x1500 image with maxWidth 1000 gets height 1500/2000*1000 = 750 and
        // bounds of 1000x750; narrower images keep their own size. The bitmap stays decoded at
        // full size, and only the drawn bounds shrink.
        if (width > this.maxWidth) {
            height = Float.valueOf(new Float(height) / new Float(width) * new Float(this.maxWidth)).intValue();
            width = this.maxWidth;
        }
        drawable.setBounds(0, 0, width, height);

        return drawable;
    }
}
