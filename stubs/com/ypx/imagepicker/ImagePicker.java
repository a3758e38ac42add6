// Stand-in for the ImagePicker library (com.ypx.imagepicker.ImagePicker): withMulti/withCrop pick
// builders that pick through the system's picker, and crop(), a real centre crop of an image file
// to the CropConfig ratio, saved as a new file (ImageItem.getCropUrl).
package com.ypx.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;

import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.selectconfig.CropConfig;
import com.ypx.imagepicker.builder.PickerBuilder;
import com.ypx.imagepicker.data.IPickerPresenter;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImagePicker {
    // Longest side a crop is decoded at; larger images are sampled down first.
    private static final int MAX_DECODE_SIDE = 4096;

    public static PickerBuilder withMulti(IPickerPresenter presenter) {
        return new PickerBuilder(presenter, false);
    }

    public static PickerBuilder withCrop(IPickerPresenter presenter) {
        return new PickerBuilder(presenter, true);
    }

    public static void crop(Activity activity, IPickerPresenter presenter, CropConfig cropConfig,
                            String path, OnImagePickCompleteListener listener) {
        ImageItem source = new ImageItem();
        source.setPath(path);
        ImageItem cropped = centreCrop(activity, source, cropConfig.getCropRatioX(),
                cropConfig.getCropRatioY(), cropConfig.isSaveInDCIM());
        if (cropped == null) {
            presenter.tip(activity, "crop failed: " + path);
            return;
        }
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(cropped);
        listener.onImagePickComplete(items);
    }

    /**
     * Cuts the largest centred ratioX:ratioY rectangle out of the image at item.getPath() and saves
     * it as a new file. Returns the item with cropUrl, size and mime type of the cropped file, or
     * null when the image cannot be read or written.
     */
    public static ImageItem centreCrop(Context context, ImageItem item, int ratioX, int ratioY,
                                       boolean saveInDCIM) {
        String path = item.getPath();
        if (path == null || ratioX <= 0 || ratioY <= 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = (int) ((long) width * ratioY / ratioX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * ratioX / ratioY);
        }
        cropWidth = Math.max(1, cropWidth);
        cropHeight = Math.max(1, cropHeight);
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        Bitmap cropped = Bitmap.createBitmap(source, left, top, cropWidth, cropHeight);

        boolean png = "image/png".equals(item.getMimeType()) || path.toLowerCase().endsWith(".png");
        File dir = saveInDCIM
                ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "crop")
                : context.getExternalFilesDir("crop");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "crop");
        }
        dir.mkdirs();
        File out;
        try {
            out = File.createTempFile("crop_", png ? ".png" : ".jpg", dir);
        } catch (IOException e) {
            return null;
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            if (!cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, stream)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }

        item.setCropUrl(out.getAbsolutePath());
        item.setMimeType(png ? "image/png" : "image/jpeg");
        item.width = cropWidth;
        item.height = cropHeight;
        int scale = options.inSampleSize;
        item.setCropRestoreInfo(new Rect(left * scale, top * scale, (left + cropWidth) * scale,
                (top + cropHeight) * scale));
        return item;
    }
}
