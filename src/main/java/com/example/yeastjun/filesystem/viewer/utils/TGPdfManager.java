/*
 * Holds one PdfRenderer in a process-wide singleton so adapters can draw pages of the last loaded
 * PDF. loadPdfFile opens the file read-only and builds the renderer. fetchCount and fetchPictureBy
 * read from it, returning 0 or null while none is loaded. shutDown closes it and resets the field
 * to null.
 */
package com.example.yeastjun.filesystem.viewer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.example.yeastjun.utils.UIHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

// pdf管理器，只负责一个pdf，所有变成单例管理
public class TGPdfManager {
    private static final String TAG = "TGPdfManager- ";
    private static TGPdfManager instance = new TGPdfManager();

    PdfRenderer renderer = null;

    private TGPdfManager() {}

    public static TGPdfManager share() {
        return instance;
    }

    /**
     * If opening the file fails it returns with the renderer unchanged; if building the renderer
     * fails, the descriptor is closed here because nothing else holds it.
     */
    public void loadPdfFile(File file) {
        ParcelFileDescriptor fd = null;
        try {
            fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        try {
            this.renderer = new PdfRenderer(fd);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                fd.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
        }
    }

    public void shutDown() {
        if (this.renderer != null) {
            // Closing the renderer also closes the descriptor it was given; setting the field to
            // null makes fetchCount return 0 afterwards.
            this.renderer.close();
            this.renderer = null;
        }
    }

    public int fetchCount() {
        if (this.renderer == null) {
            return 0;
        }

        return this.renderer.getPageCount();
    }

    // 按屏幕宽度渲染指定页为图片
    public Bitmap fetchPictureBy(int index, Context context) {

        if (this.renderer == null) {
            Log.i(TAG, "fetchPictureBy: renderer is null.!!");
            return null;
        }

        int widthPixels = UIHelper.getScreenWidth(context);


        // index must be within 0 to fetchCount() - 1.
        PdfRenderer.Page page = this.renderer.openPage(index);
        // Multiplying before dividing keeps integer precision: a 1080-pixel width and a 612x792
        // page give 855360 / 612 = 1397.
        int heightPixels = widthPixels * page.getHeight() / page.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // Closed before returning, since a PdfRenderer allows only one open page at a time.
        page.close();
        return bitmap;
    }
}
