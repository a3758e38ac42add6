package com.example.yeastjun.utils.musical.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Floating layout laid over the content of the activity it was created with (android.R.id.content),
 * so no system overlay permission is needed. A move longer than the touch slop drags it; a shorter
 * touch stays a tap and reaches the inner click listeners.
 */
public class TGDragViewLayout extends RelativeLayout {

    private static final String TAG = "TGDragViewLayout- ";

    private final int touchSlop;
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;
    private boolean isDragging = false;

    public TGDragViewLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Adds this layout to the content view of its activity, at the right edge a third of the way
     * down. Does nothing when it is already shown or the context has no activity.
     */
    public void createView() {
        if (getParent() != null) {
            return;
        }
        Activity activity = fetchActivity(getContext());
        if (activity == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END | Gravity.TOP;
        params.topMargin = content.getHeight() / 3;
        content.addView(this, params);
    }

    /**
     * Removes this layout from the window content. Safe to call more than once.
     */
    public void close() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    private static Activity fetchActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * With every child hidden the layout lets touches pass to the screen below.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !hasVisibleChild()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean hasVisibleChild() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                // Taken from the children only once the finger has moved past the slop.
                return checkDragStart(ev);
            default:
                return isDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down event.
                startTouch(ev);
                return super.onTouchEvent(ev) || isClickable();
            case MotionEvent.ACTION_MOVE:
                if (!isDragging && checkDragStart(ev)) {
                    // The drag ends this layout's own press, so no click follows.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (isDragging) {
                    moveTo(downX + ev.getRawX() - downRawX, downY + ev.getRawY() - downRawY);
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startTouch(MotionEvent ev) {
        downRawX = ev.getRawX();
        downRawY = ev.getRawY();
        downX = getX();
        downY = getY();
        isDragging = false;
    }

    private boolean checkDragStart(MotionEvent ev) {
        if (!isDragging) {
            float dx = ev.getRawX() - downRawX;
            float dy = ev.getRawY() - downRawY;
            if (dx * dx + dy * dy > touchSlop * touchSlop) {
                isDragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return isDragging;
    }

    /**
     * Moves the layout, kept inside its parent's bounds.
     */
    private void moveTo(float x, float y) {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        float maxX = Math.max(0, parent.getWidth() - getWidth());
        float maxY = Math.max(0, parent.getHeight() - getHeight());
        setX(Math.min(Math.max(0, x), maxX));
        setY(Math.min(Math.max(0, y), maxY));
    }
}
