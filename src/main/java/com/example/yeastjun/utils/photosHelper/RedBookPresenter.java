package com.example.yeastjun.utils.photosHelper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.data.IPickerPresenter;

import java.util.ArrayList;

/**
 * The app's hooks into the image picker: loads thumbnails with Glide, shows the picker's tips as
 * toasts, and tells the static alert listener when the user leaves the picker without picking.
 */
public class RedBookPresenter implements IPickerPresenter {

    public interface OnAlertListener {
        void onClickCancel();
    }

    /**
     * Static, so the screen that opens the picker sets it and clears it when done.
     */
    private static OnAlertListener mOnAlertListener;

    public static void setmOnAlertListener(OnAlertListener onAlertListener) {
        mOnAlertListener = onAlertListener;
    }

    /**
     * A thumbnail is loaded at size x size; a full screen image at its own size.
     */
    @Override
    public void displayImage(View view, ImageItem item, int size, boolean fullScreen) {
        if (!(view instanceof ImageView)) {
            return;
        }
        Object source = item.getUri() != null ? item.getUri() : item.getPath();
        RequestBuilder<?> builder = Glide.with(view).load(source);
        if (!fullScreen && size > 0) {
            builder = builder.override(size);
        }
        builder.into((ImageView) view);
    }

    @Override
    public void tip(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports the cancel to the listener and returns false, so the picker still closes itself.
     */
    @Override
    public boolean interceptPickerCancel(Activity activity, ArrayList<ImageItem> selectedList) {
        if (mOnAlertListener != null) {
            mOnAlertListener.onClickCancel();
        }
        return false;
    }
}
