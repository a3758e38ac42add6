/*
 * A circular progress indicator that draws a light filled disc and a theme-coloured arc. The arc
 * starts at the bottom (90°) and sweeps clockwise in proportion to current/max. Only the measured
 * width sets the size, so the view is drawn as a square.
 */
package com.example.yeastjun.utils.musical.floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.example.yeastjun.R;

public class TGCircleProgressView2 extends View {

	private static final String TAG = "TGCircleProgressView";

	public TGCircleProgressView2(Context context) {
		this(context, null);
	}

	public TGCircleProgressView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private float _width;
	private int _current = 1;
	private int _max = 100;
	private float _lineWidth = 12;
	private RectF _rectF;
	private Rect _rect;

	private Paint _paint = new Paint();

	public TGCircleProgressView2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		_paint.setAntiAlias(true);
		_rectF = new RectF();
		_rect = new Rect();
	}

	/**
	 * Calls invalidate so the new value is drawn. SetMax does not redraw, so a new max shows only
	 * on the next draw.
	 */
	public void SetCurrent(int progress) {
		_current = progress;
		invalidate();
	}

	public void SetMax(int max) {
		_max = max;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		_width = getMeasuredWidth();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		_paint.setStyle(Paint.Style.FILL);
		_paint.setColor(Color.parseColor("#F3F3F3"));
		_paint.setStrokeCap(Paint.Cap.ROUND);
		// The width is used for both centre coordinates, so the height is ignored.
		canvas.drawCircle(_width/2, _width/2, _width/2 - _lineWidth, _paint);

		_paint.setStyle(Paint.Style.STROKE);
		_paint.setAntiAlias(true);
		_paint.setStrokeWidth(_lineWidth);
		int cc = getResources().getColor(R.color.TGColorTheamMain);
		_paint.setColor(cc);
		// Insetting by half the stroke width keeps the thick stroke inside the view bounds.
		_rectF.set(_lineWidth / 2, _lineWidth / 2, _width - _lineWidth / 2, _width
				- _lineWidth / 2);
		// The sweep uses integer arithmetic: 25 of 100 gives 90°, and fractional degrees are
		// truncated. A max of 0 throws ArithmeticException.
		canvas.drawArc(_rectF, 90, _current * 360 / _max, false, _paint);//进度条
	}
}
