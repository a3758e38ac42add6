// Stand-in for the ImagePicker library's (com.ypx.imagepicker) pick builders (withMulti/withCrop):
// the setters the app calls, pick() through the system's picker (activity.PickerHostActivity) and
// crop(), which picks one item and centre-crops an image to setCropRatio. Setters for the
// library's own picker screen (columns, preview, camera button, crop frame style) have nothing to
// drive here and only return the builder.
package com.ypx.imagepicker.builder;

import android.app.Activity;
import android.content.Intent;

import com.ypx.imagepicker.activity.PickerHostActivity;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.data.IPickerPresenter;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class PickerBuilder {
    public final IPickerPresenter presenter;
    // withCrop(): every picked image is cropped, to the first item's size ratio.
    private final boolean cropPicker;
    public int maxCount = 9;
    public Set<MimeType> mimeTypes = MimeType.ofAll();
    public Set<MimeType> filterMimeTypes = EnumSet.noneOf(MimeType.class);
    public long maxVideoDuration = 0;
    public long minVideoDuration = 0;
    public boolean saveInDCIM = false;
    // Set when the picked images are to be cropped; 0 means no crop.
    public int cropRatioX = 0;
    public int cropRatioY = 0;
    public OnImagePickCompleteListener listener;

    public PickerBuilder(IPickerPresenter presenter, boolean cropPicker) {
        this.presenter = presenter;
        this.cropPicker = cropPicker;
        if (cropPicker) {
            cropRatioX = 1;
            cropRatioY = 1;
        }
    }

    public PickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public PickerBuilder mimeTypes(Set<MimeType> mimeTypes) {
        this.mimeTypes = mimeTypes;
        return this;
    }

    public PickerBuilder filterMimeTypes(MimeType... types) {
        this.filterMimeTypes = EnumSet.noneOf(MimeType.class);
        this.filterMimeTypes.addAll(Arrays.asList(types));
        return this;
    }

    public PickerBuilder setMaxVideoDuration(long duration) {
        this.maxVideoDuration = duration;
        return this;
    }

    public PickerBuilder setMinVideoDuration(long duration) {
        this.minVideoDuration = duration;
        return this;
    }

    public PickerBuilder cropSaveInDCIM(boolean saveInDCIM) {
        this.saveInDCIM = saveInDCIM;
        return this;
    }

    public PickerBuilder setCropRatio(int x, int y) {
        this.cropRatioX = x;
        this.cropRatioY = y;
        return this;
    }

    public PickerBuilder setFirstImageItemSize(int x, int y) {
        if (cropPicker) {
            this.cropRatioX = x;
            this.cropRatioY = y;
        }
        return this;
    }

    public PickerBuilder setFirstImageItem(ImageItem item) {
        return this;
    }

    public PickerBuilder showCamera(boolean show) {
        return this;
    }

    public PickerBuilder setColumnCount(int count) {
        return this;
    }

    public PickerBuilder setOriginal(boolean original) {
        return this;
    }

    public PickerBuilder setDefaultOriginal(boolean original) {
        return this;
    }

    public PickerBuilder setSelectMode(int mode) {
        return this;
    }

    public PickerBuilder setPreviewVideo(boolean preview) {
        return this;
    }

    public PickerBuilder setPreview(boolean preview) {
        return this;
    }

    public PickerBuilder setSinglePickImageOrVideoType(boolean single) {
        return this;
    }

    public PickerBuilder setVideoSinglePick(boolean single) {
        return this;
    }

    public PickerBuilder assignGapState(boolean state) {
        return this;
    }

    public PickerBuilder cropRectMinMargin(int margin) {
        return this;
    }

    public PickerBuilder cropStyle(int style) {
        return this;
    }

    public PickerBuilder cropGapBackgroundColor(int color) {
        return this;
    }

    // withCrop() crops what it picks; withMulti().pick() hands the picked files back uncropped.
    public void pick(Activity activity, OnImagePickCompleteListener listener) {
        if (!cropPicker) {
            cropRatioX = 0;
            cropRatioY = 0;
        }
        start(activity, listener);
    }

    // Picks one item; an image comes back centre-cropped to setCropRatio (1:1 unless set).
    public void crop(Activity activity, OnImagePickCompleteListener listener) {
        maxCount = 1;
        if (cropRatioX <= 0 || cropRatioY <= 0) {
            cropRatioX = 1;
            cropRatioY = 1;
        }
        start(activity, listener);
    }

    private void start(Activity activity, OnImagePickCompleteListener listener) {
        this.listener = listener;
        PickerHostActivity.pending = this;
        activity.startActivity(new Intent(activity, PickerHostActivity.class));
    }
}
