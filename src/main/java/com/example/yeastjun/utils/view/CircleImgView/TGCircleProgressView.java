/*
 * onDraw computes everything from _current on each pass. It takes the square of the smaller side,
 * centred and inset by half the stroke, and draws a full background ring, an arc sweeping
 * _current/_max of 360 degrees, and the centred percent. SetCurrent clamps its value into 0.._max
 * and invalidates to trigger the redraw.
 */
package com.example.yeastjun.utils.view.CircleImgView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.example.yeastjun.R;

/**
 * Round progress of 0 to 100: a grey ring with a theme-colored arc running clockwise from the top,
 * and the percent in the middle.
 */
public class TGCircleProgressView extends View {

    private static final String TAG = "TGCircleProgressView";

    private int _current = 0;
    private int _max = 100;
    private float _lineWidth;
    private final RectF _rectF = new RectF();
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TGCircleProgressView(Context context) {
        this(context, null);
    }

    public TGCircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TGCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 4 dp converted to pixels, for example 12 px at density 3.
        _lineWidth = 4 * context.getResources().getDisplayMetrics().density;
    }

    public void SetCurrent(int progress) {
        _current = Math.max(0, Math.min(progress, _max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // A stroke is centred on its path, so insetting by half its width keeps the ring from
        // being clipped at the edges.
        float left = (getWidth() - size) / 2 + _lineWidth / 2;
        float top = (getHeight() - size) / 2 + _lineWidth / 2;
        _rectF.set(left, top, left + size - _lineWidth, top + size - _lineWidth);

        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeWidth(_lineWidth);
        _paint.setStrokeCap(Paint.Cap.ROUND);
        _paint.setColor(Color.parseColor("#F3F3F3"));
        canvas.drawArc(_rectF, 0, 360, false, _paint);

        _paint.setColor(getResources().getColor(R.color.TGColorTheamMain));
        // -90 degrees starts the arc at the top; progress 25 sweeps 25*360/100 = 90 degrees.
        canvas.drawArc(_rectF, -90, _current * 360f / _max, false, _paint);

        _paint.setStyle(Paint.Style.FILL);
        _paint.setTextSize(size / 4);
        _paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = _paint.getFontMetrics();
        // Ascent is negative, so subtracting the mean of ascent and descent centres the glyphs
        // vertically on the ring.
        float baseline = _rectF.centerY() - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(_current + "%", _rectF.centerX(), baseline, _paint);
    }
}
