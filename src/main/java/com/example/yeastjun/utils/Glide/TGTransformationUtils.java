/*
 * Glide target that shows a loaded bitmap in its ImageView, then sets the view's layout height so
 * the image keeps its aspect ratio at the view's current width.
 */
package com.example.yeastjun.utils.Glide;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

public class TGTransformationUtils extends ImageViewTarget<Bitmap> {
    private ImageView target;

    public TGTransformationUtils(ImageView view) {
        super(view);
        this.target = view;
    }

    @Override
    protected void setResource(Bitmap bitmap) {
        view.setImageBitmap(bitmap);
        int width = bitmap.getWidth();
        float targetWidth = (float) (target.getWidth() * 0.1);
        // The two 0.1 factors cancel, so proportion is view width over bitmap width; e.g. a 1080
        // px view and a 540×300 bitmap give 2.0 and a height of 600.
        float proportion = targetWidth / (float) (width * 0.1);
        int targetHeight = (int) (bitmap.getHeight() * proportion);
        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        //这里计算图片的高度
        layoutParams.height = targetHeight;
        target.setLayoutParams(layoutParams);
    }


}
