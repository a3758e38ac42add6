package com.example.yeastjun.utils.gesturelock;

import android.os.Bundle;

import com.example.yeastjun.R;

import java.util.List;

/**
 * Checks a drawn pattern against the stored one; only the right one reports success.
 */
public class TGGestureLockVerifyActivity extends TGGestureLockBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTips(R.string.gesture_draw_to_unlock);
    }

    @Override
    public void onPatternComplete(List<Integer> pattern) {
        if (!isStoredPattern(pattern)) {
            showError(R.string.gesture_wrong);
            showToast(R.string.gesture_wrong);
            return;
        }
        notifySuccessAndFinish();
    }
}
