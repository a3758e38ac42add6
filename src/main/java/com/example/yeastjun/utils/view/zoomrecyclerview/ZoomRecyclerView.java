package com.example.yeastjun.utils.view.zoomrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView whose content can be pinch-zoomed (1x to 3x) once setEnableScale(true) is called.
 * The content is drawn scaled and shifted; touches are mapped back into content coordinates, so
 * scrolling and item clicks keep working while zoomed; a one-finger move also pans sideways, and
 * up or down at the ends of the list.
 */
public class ZoomRecyclerView extends RecyclerView {

    private static final float MaxScale = 3f;

    private boolean enableScale = false;
    private float scale = 1f;
    private float tranX = 0f;
    private float tranY = 0f;
    private float lastX;
    private float lastY;
    /** Set once a second finger comes down; the rest of that gesture only zooms. */
    private boolean isMultiTouch = false;
    private final ScaleGestureDetector scaleDetector;
    private final Matrix inverseMatrix = new Matrix();

    public ZoomRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public ZoomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), MaxScale));
                // Keeps the content point under the fingers' focus in place.
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                tranX = focusX - (focusX - tranX) * newScale / scale;
                tranY = focusY - (focusY - tranY) * newScale / scale;
                scale = newScale;
                clampTranslation();
                invalidate();
                return true;
            }
        });
    }

    public void setEnableScale(boolean enableScale) {
        this.enableScale = enableScale;
        if (!enableScale) {
            scale = 1f;
            tranX = 0f;
            tranY = 0f;
            invalidate();
        }
    }

    private void clampTranslation() {
        float minX = getWidth() * (1 - scale);
        float minY = getHeight() * (1 - scale);
        tranX = Math.min(0, Math.max(minX, tranX));
        tranY = Math.min(0, Math.max(minY, tranY));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!enableScale) {
            return super.dispatchTouchEvent(ev);
        }
        scaleDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            isMultiTouch = false;
            lastX = ev.getX();
            lastY = ev.getY();
        } else if (action == MotionEvent.ACTION_POINTER_DOWN && !isMultiTouch) {
            // Ends the list's own handling of this gesture, so a pinch does not scroll or click.
            isMultiTouch = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        if (isMultiTouch) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                isMultiTouch = false;
            }
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && scale > 1f) {
            tranX += ev.getX() - lastX;
            // Vertical moves scroll the list; at its ends they pan the zoomed view instead.
            float dy = ev.getY() - lastY;
            if (dy != 0 && !canScrollVertically(dy > 0 ? -1 : 1)) {
                tranY += dy;
            }
            clampTranslation();
            invalidate();
        }
        lastX = ev.getX();
        lastY = ev.getY();

        // Screen coordinates to content coordinates.
        inverseMatrix.reset();
        inverseMatrix.postTranslate(-tranX, -tranY);
        inverseMatrix.postScale(1 / scale, 1 / scale);
        MotionEvent mapped = MotionEvent.obtain(ev);
        mapped.transform(inverseMatrix);
        boolean handled = super.dispatchTouchEvent(mapped);
        mapped.recycle();
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(tranX, tranY);
        canvas.scale(scale, scale);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
