/*
 * Runs setup in two rounds. The first valid drawing is held, and the second must equal it exactly;
 * only then is the pattern hashed into the cache and success reported.
 */
package com.example.yeastjun.utils.gesturelock;

import android.os.Bundle;

import com.example.yeastjun.R;

import java.util.List;

/**
 * Sets the gesture pattern: drawn twice, the same both times, at least MinDotCount dots.
 */
public class TGGestureLockActivity extends TGGestureLockBaseActivity {

    /**
     * Null means the screen is waiting for the first drawing. A mismatch resets it, so the user
     * starts both rounds again.
     */
    List<Integer> firstPattern = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTips(R.string.gesture_draw_pattern);
    }

    @Override
    public void onPatternComplete(List<Integer> pattern) {
        // The length check comes before any state change, so a too-short second try keeps the
        // first pattern.
        if (pattern.size() < MinDotCount) {
            showError(R.string.gesture_too_short);
            return;
        }
        if (firstPattern == null) {
            firstPattern = pattern;
            showTips(R.string.gesture_draw_again);
            return;
        }
        // List.equals compares order as well as dots, so the same dots drawn in another order do
        // not match.
        if (!firstPattern.equals(pattern)) {
            firstPattern = null;
            showError(R.string.gesture_not_match);
            return;
        }
        storePattern(pattern);
        showToast(R.string.gesture_set_success);
        notifySuccessAndFinish();
    }
}
