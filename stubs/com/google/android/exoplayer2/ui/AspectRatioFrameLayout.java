// Stand-in for ExoPlayer's UI (com.google.android.exoplayer2.ui, 2.17 API): AspectRatioFrameLayout, a
// FrameLayout that sizes itself to the video's aspect ratio according to its RESIZE_MODE_.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AspectRatioFrameLayout extends FrameLayout {

    /** Shrinks one side so the whole video fits. */
    public static final int RESIZE_MODE_FIT = 0;
    /** Keeps the width; the height follows the video's ratio. */
    public static final int RESIZE_MODE_FIXED_WIDTH = 1;
    /** Keeps the height; the width follows the video's ratio. */
    public static final int RESIZE_MODE_FIXED_HEIGHT = 2;
    /** Fills the space, ignoring the ratio. */
    public static final int RESIZE_MODE_FILL = 3;
    /** Grows one side so the video covers the space; the overflow is cropped. */
    public static final int RESIZE_MODE_ZOOM = 4;

    private float aspectRatio;
    private int resizeMode = RESIZE_MODE_FIT;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Width over height; 0 or less while unknown, which leaves the size alone. */
    public void setAspectRatio(float widthHeightRatio) {
        if (aspectRatio != widthHeightRatio) {
            aspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio <= 0 || resizeMode == RESIZE_MODE_FILL) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int mode = resizeMode;
        if (height == 0 && (mode == RESIZE_MODE_FIT || mode == RESIZE_MODE_ZOOM)) {
            mode = RESIZE_MODE_FIXED_WIDTH;
        }
        if (width == 0 && mode != RESIZE_MODE_FIXED_WIDTH) {
            mode = RESIZE_MODE_FIXED_HEIGHT;
        }
        float viewRatio = height == 0 ? 0 : (float) width / height;
        switch (mode) {
            case RESIZE_MODE_FIXED_WIDTH:
                height = (int) (width / aspectRatio);
                break;
            case RESIZE_MODE_FIXED_HEIGHT:
                width = (int) (height * aspectRatio);
                break;
            case RESIZE_MODE_ZOOM:
                if (aspectRatio > viewRatio) {
                    width = (int) (height * aspectRatio);
                } else {
                    height = (int) (width / aspectRatio);
                }
                break;
            default:
                if (aspectRatio > viewRatio) {
                    height = (int) (width / aspectRatio);
                } else {
                    width = (int) (height * aspectRatio);
                }
                break;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
