/*
 * Filters touches in dispatchTouchEvent: only DOWN and UP are tested against a rectangle in the
 * view's own coordinates, and every other action passes to the image view unchanged.
 */
package com.example.yeastjun.utils.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that checks DOWN and UP touches against its own bounds, grown by extraTouchArea
 * pixels on every side.
 */
public class ExpandImageView extends AppCompatImageView {
    public ExpandImageView(Context context) {
        super(context);
    }

    public ExpandImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int extraTouchArea = 10;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP: {
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // 比如定义一个点击区域大小，比View本身默认的大
                int extend = extraTouchArea;
                // With a 100 by 50 view and the default 10, the rectangle runs from -10,-10 to
                // 110,60; Rect.contains excludes the right and bottom edges, so x from -10 to 109
                // is accepted.
                Rect r = new Rect();
                r.set(0, 0, getWidth(), getHeight());   // 获得 this 在自身坐标系中的区域
                r.top -= extend;
                r.bottom += extend;
                r.left -= extend;
                r.right += extend;
                if (r.contains(x, y)) {
                    return super.dispatchTouchEvent(ev);
                }
                // A rejected DOWN returns false, so the view does not take the gesture.
                return false;
            }
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    public int getExtraTouchArea() {
        return extraTouchArea;
    }

    public void setExtraTouchArea(int extraTouchArea) {
        // The margin is in pixels; a negative value shrinks the area to inside the bounds.
        this.extraTouchArea = extraTouchArea;
    }
}
