// Stand-in for ExoPlayer's UI (com.google.android.exoplayer2.ui, 2.17 API): DefaultTimeBar, a View that
// draws played / buffered / remaining parts of a bar with a scrubber dot and is dragged to seek. It
// reads no XML attributes.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike ExoPlayer's DefaultTimeBar, this stub has no ad group markers, no D-pad key seeking and
 * no accessibility seek actions, so touch drags are the only way to move it.
 */
public class DefaultTimeBar extends View implements TimeBar {

    private final CopyOnWriteArrayList<OnScrubListener> listeners = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private long duration;
    private long position;
    private long bufferedPosition;
    private boolean scrubbing;
    private long scrubPosition;

    public DefaultTimeBar(Context context) {
        this(context, null);
    }

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultTimeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void addListener(OnScrubListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(OnScrubListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setPosition(long position) {
        this.position = position;
        invalidate();
    }

    @Override
    public void setBufferedPosition(long bufferedPosition) {
        this.bufferedPosition = bufferedPosition;
        invalidate();
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
        if (scrubbing && duration <= 0) {
            stopScrubbing(true);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (26 * density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    private float barLeft() {
        return getPaddingLeft() + 6 * density;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - 6 * density;
    }

    private float xOf(long time) {
        if (duration <= 0) {
            return barLeft();
        }
        float fraction = Math.max(0f, Math.min(1f, (float) time / duration));
        return barLeft() + fraction * (barRight() - barLeft());
    }

    private long timeAt(float x) {
        float width = barRight() - barLeft();
        if (duration <= 0 || width <= 0) {
            return 0;
        }
        float fraction = Math.max(0f, Math.min(1f, (x - barLeft()) / width));
        return (long) (fraction * duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float halfBar = 2 * density;
        float left = barLeft();
        float right = barRight();
        float played = xOf(scrubbing ? scrubPosition : position);
        float buffered = Math.max(played, xOf(bufferedPosition));
        paint.setColor(0x33FFFFFF);
        canvas.drawRect(left, centerY - halfBar, right, centerY + halfBar, paint);
        paint.setColor(0xCCFFFFFF);
        canvas.drawRect(left, centerY - halfBar, buffered, centerY + halfBar, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(left, centerY - halfBar, played, centerY + halfBar, paint);
        if (duration > 0) {
            canvas.drawCircle(played, centerY, (scrubbing ? 8 : 6) * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || duration <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            // A press anywhere in the view starts a scrub here, whereas ExoPlayer's DefaultTimeBar
            // starts one only when the press lands within its seek bar bounds.
            case MotionEvent.ACTION_DOWN:
                scrubbing = true;
                scrubPosition = timeAt(event.getX());
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                for (OnScrubListener listener : listeners) {
                    listener.onScrubStart(this, scrubPosition);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scrubbing) {
                    scrubPosition = timeAt(event.getX());
                    for (OnScrubListener listener : listeners) {
                        listener.onScrubMove(this, scrubPosition);
                    }
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (scrubbing) {
                    scrubPosition = timeAt(event.getX());
                    stopScrubbing(false);
                    performClick();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (scrubbing) {
                    stopScrubbing(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void stopScrubbing(boolean canceled) {
        scrubbing = false;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
        if (!canceled) {
            position = scrubPosition;
        }
        for (OnScrubListener listener : listeners) {
            listener.onScrubStop(this, scrubPosition, canceled);
        }
        invalidate();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
