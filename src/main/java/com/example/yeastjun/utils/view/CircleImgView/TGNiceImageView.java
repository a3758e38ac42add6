/*
 * Clips the image to an outline computed from the view's current size: a square view gets a
 * circle, any other shape a rectangle with 8 dp corners, converted to pixels once in the
 * constructor.
 */
package com.example.yeastjun.utils.view.CircleImgView;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView clipped to its outline: a circle when the view is square (head images), otherwise a
 * rectangle with rounded corners.
 */
public class TGNiceImageView extends AppCompatImageView {

    private static final float CornerRadiusDp = 8;

    public TGNiceImageView(Context context) {
        this(context, null);
    }

    public TGNiceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TGNiceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Dp to pixels: at a density of 2 the corners are 16 px.
        final float cornerRadius = CornerRadiusDp * context.getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int width = view.getWidth();
                int height = view.getHeight();
                // A 100×100 view gets radius 50, a full circle; a 100×60 view keeps the fixed
                // corner radius.
                float radius = width == height ? width / 2f : cornerRadius;
                outline.setRoundRect(0, 0, width, height, radius);
            }
        });
        setClipToOutline(true);
    }
}
