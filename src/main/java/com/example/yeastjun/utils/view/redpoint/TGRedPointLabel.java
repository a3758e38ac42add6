package com.example.yeastjun.utils.view.redpoint;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Red round label with an unread count, pinned to the top right corner of a target view. Shown
 * only while the count is above 0.
 */
public class TGRedPointLabel extends AppCompatTextView {

    private final int size;

    /**
     * @param size height of the label, and its least width, in pixels
     */
    public TGRedPointLabel(Context context, int size) {
        super(context);
        this.size = size;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(size / 2f);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.6f);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        setMaxLines(1);
        setMinWidth(size);
        setPadding(size / 5, 0, size / 5, 0);
        setVisibility(GONE);
    }

    /**
     * Numbers above 99 show as "99+".
     */
    public void setNum(int num) {
        if (num <= 0) {
            setText("");
            setVisibility(GONE);
            return;
        }
        setText(num > 99 ? "99+" : String.valueOf(num));
        setVisibility(VISIBLE);
    }

    /**
     * A RelativeLayout or FrameLayout target holds the label itself; any other view is wrapped in a
     * FrameLayout that takes its place.
     */
    public void setTargetView(View target) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, size);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            ((RelativeLayout) target).addView(this, params);
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                size, Gravity.TOP | Gravity.END);
        if (target instanceof FrameLayout) {
            ((FrameLayout) target).addView(this, params);
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, params);
        parent.addView(container, index, targetParams);
    }
}
