/*
 * Puts a check of the current pattern in front of the set flow. Until a drawing matches the stored
 * hash, drawings are only checked. After that, each drawing goes to the parent's two-round setup.
 */
package com.example.yeastjun.utils.gesturelock;

import android.os.Bundle;

import com.example.yeastjun.R;

import java.util.List;

/**
 * Changes the gesture pattern: the current one first, then a new one as on the set screen.
 */
public class TGGestureLockModifyActivity extends TGGestureLockActivity {

    /**
     * This is never set back to false, so a later mismatch of the new pattern restarts only the
     * new-pattern rounds.
     */
    boolean isOldPatternVerified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has just shown gesture_draw_pattern; this tip replaces it until the old
        // pattern is verified.
        showTips(R.string.gesture_draw_old);
    }

    @Override
    public void onPatternComplete(List<Integer> pattern) {
        if (isOldPatternVerified) {
            super.onPatternComplete(pattern);
            return;
        }
        if (!isStoredPattern(pattern)) {
            showError(R.string.gesture_wrong);
            showToast(R.string.gesture_wrong);
            return;
        }
        isOldPatternVerified = true;
        showTips(R.string.gesture_draw_pattern);
    }
}
