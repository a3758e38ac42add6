// Stand-in for the BigImageViewPager library's (cc.shinichi.library) ImagePreview: the builder the
// app calls, whose start() opens view.ImagePreviewActivity on the item at setIndex. Drag-to-close
// and the download button belong to the library's own screen and are not drawn here.
package cc.shinichi.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import cc.shinichi.library.bean.ImageInfo;
import cc.shinichi.library.view.ImagePreviewActivity;

public class ImagePreview {
    private Context context;
    private int index = 0;
    private ArrayList<ImageInfo> mediaInfoList = new ArrayList<>();
    private boolean enableClickClose = true;

    // Each preview starts from a fresh builder, so nothing carries over from the last one.
    public static ImagePreview getInstance() {
        return new ImagePreview();
    }

    public ImagePreview setContext(Context context) {
        this.context = context;
        return this;
    }

    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    public ImagePreview setImage(String image) {
        ImageInfo info = new ImageInfo();
        info.setOriginUrl(image);
        mediaInfoList = new ArrayList<>();
        mediaInfoList.add(info);
        return this;
    }

    public ImagePreview setMediaInfoList(List<ImageInfo> list) {
        mediaInfoList = new ArrayList<>(list);
        return this;
    }

    public ImagePreview setEnableClickClose(boolean enable) {
        this.enableClickClose = enable;
        return this;
    }

    public ImagePreview setEnableDragClose(boolean enable) {
        return this;
    }

    public ImagePreview setEnableUpDragClose(boolean enable) {
        return this;
    }

    public ImagePreview setShowDownButton(boolean show) {
        return this;
    }

    public void start() {
        if (context == null || mediaInfoList.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(ImagePreviewActivity.EXTRA_MEDIA_LIST, mediaInfoList);
        intent.putExtra(ImagePreviewActivity.EXTRA_INDEX, Math.min(Math.max(index, 0), mediaInfoList.size() - 1));
        intent.putExtra(ImagePreviewActivity.EXTRA_CLICK_CLOSE, enableClickClose);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
