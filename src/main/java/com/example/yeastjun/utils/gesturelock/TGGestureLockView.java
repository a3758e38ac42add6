/*
 * Lays out a 3x3 grid and turns one touch gesture into a list of dot indexes. onSizeChanged places
 * the centres and radius, onTouchEvent collects dots through hitDot and addDot from down to up,
 * and onDraw paints lines and dots from that same list. On up or cancel the listener gets a copy
 * of the list. The view keeps showing it until clearPattern, setError or the next touch down.
 */
package com.example.yeastjun.utils.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 dots; a pattern is the order of the dots the finger passes through (indexes 0-8, row by
 * row). A dot skipped over in a straight line is taken in too, as on the system lock screen.
 */
public class TGGestureLockView extends View {

    public interface OnPatternListener {
        void onPatternComplete(List<Integer> pattern);
    }

    private static final int ColorNormal = Color.parseColor("#DDDDDD");
    private static final int ColorSelected = Color.parseColor("#4A90E2");
    private static final int ColorError = Color.parseColor("#E53935");

    /**
     * Dots in the order drawn, with no repeats: hitDot skips listed dots, and addDot adds a middle
     * dot only when it is not listed yet.
     */
    private final List<Integer> pattern = new ArrayList<>();
    /**
     * The points are all zero until onSizeChanged runs after the first layout.
     */
    private final PointF[] centers = new PointF[9];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float touchX;
    private float touchY;
    private boolean isDrawing = false;
    private boolean isError = false;
    private OnPatternListener mOnPatternListener;

    public TGGestureLockView(Context context) {
        this(context, null);
    }

    public TGGestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < centers.length; i++) {
            centers[i] = new PointF();
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mOnPatternListener = listener;
    }

    public void clearPattern() {
        pattern.clear();
        isError = false;
        isDrawing = false;
        invalidate();
    }

    /**
     * Shows the current pattern in the error colour until the next touch or clearPattern.
     */
    public void setError(boolean error) {
        isError = error;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The grid uses the shorter side and is centred in the longer one. For w=600 and h=800:
        // side 600, cell 200, left 0, top 100, and dot 4 sits at (300, 400).
        float side = Math.min(w, h);
        float cell = side / 3f;
        float left = (w - side) / 2f;
        float top = (h - side) / 2f;
        for (int i = 0; i < 9; i++) {
            centers[i].set(left + cell * (i % 3) + cell / 2f, top + cell * (i / 3) + cell / 2f);
        }
        // For a 200 px cell the radius is 36, the dot outline is 5.4 and the line is 10.8.
        radius = cell * 0.18f;
        dotPaint.setStrokeWidth(radius * 0.15f);
        linePaint.setStrokeWidth(radius * 0.3f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The error colour is used for both the lines and the filled dots.
        int activeColor = isError ? ColorError : ColorSelected;
        linePaint.setColor(activeColor);
        for (int i = 1; i < pattern.size(); i++) {
            PointF a = centers[pattern.get(i - 1)];
            PointF b = centers[pattern.get(i)];
            canvas.drawLine(a.x, a.y, b.x, b.y, linePaint);
        }
        // The line from the last dot to the finger is drawn only while the finger is down.
        if (isDrawing && pattern.size() > 0) {
            PointF last = centers[pattern.get(pattern.size() - 1)];
            canvas.drawLine(last.x, last.y, touchX, touchY, linePaint);
        }
        for (int i = 0; i < 9; i++) {
            PointF c = centers[i];
            if (pattern.contains(i)) {
                dotPaint.setStyle(Paint.Style.FILL);
                dotPaint.setColor(activeColor);
                canvas.drawCircle(c.x, c.y, radius, dotPaint);
            } else {
                dotPaint.setStyle(Paint.Style.STROKE);
                dotPaint.setColor(ColorNormal);
                canvas.drawCircle(c.x, c.y, radius, dotPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch drops the previous pattern and the error state, so a pattern left
                // red by showError goes away as soon as the finger lands.
                pattern.clear();
                isError = false;
                isDrawing = true;
                hitDot(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                hitDot(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDrawing = false;
                // A gesture that touched no dot reports nothing.
                if (pattern.size() > 0 && mOnPatternListener != null) {
                    // A copy is passed because the next touch down clears this list; a caller that
                    // keeps the list, such as firstPattern, would otherwise see it emptied.
                    mOnPatternListener.onPatternComplete(new ArrayList<>(pattern));
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps the move and up events of this gesture coming to this view.
        return true;
    }

    private void hitDot(float x, float y) {
        for (int i = 0; i < 9; i++) {
            if (pattern.contains(i)) {
                continue;
            }
            float dx = x - centers[i].x;
            float dy = y - centers[i].y;
            // A touch counts within 1.5 times the dot radius (2.25 is 1.5 squared). With a radius
            // of 36, that is up to 54 px from the centre.
            if (dx * dx + dy * dy <= radius * radius * 2.25f) {
                addDot(i);
                return;
            }
        }
    }

    private void addDot(int index) {
        if (pattern.size() > 0) {
            int last = pattern.get(pattern.size() - 1);
            // Two dots of the same parity on both axes have one dot between them.
            if ((last % 3 + index % 3) % 2 == 0 && (last / 3 + index / 3) % 2 == 0) {
                // For example, last 0 and index 8 give middle 4, and 0 and 2 give 1. For 0 and 1
                // the column sum is odd, so no dot is added between them.
                int middle = (last + index) / 2;
                // A middle dot already drawn is not added again, and the line then simply crosses
                // it.
                if (!pattern.contains(middle)) {
                    pattern.add(middle);
                }
            }
        }
        pattern.add(index);
    }
}
