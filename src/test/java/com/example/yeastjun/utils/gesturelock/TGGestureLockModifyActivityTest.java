package com.example.yeastjun.utils.gesturelock;

import static com.example.yeastjun.support.Social.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.example.yeastjun.R;
import com.example.yeastjun.support.Social;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.user.my.TGUserInfoActivity;
import com.example.yeastjun.utils.gesturelock.cache.ACache;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TGGestureLockModifyActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** The gesture screen the user info row "Gesture password" opens. */
    private static <T extends Activity> T openFromUserInfo(Class<T> expected) {
        TGUserInfoActivity info = Robolectric.buildActivity(TGUserInfoActivity.class).setup().get();
        tap(info.recyclerView, info.getString(R.string.gesture_password));
        Intent started = shadowOf(info).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("lastActivityKey") != null);
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    private static byte[] stored(Activity a) {
        return ACache.get(a).getAsBinary("GesturePassword");
    }

    @Test
    public void modifyChecksTheOldPatternThenStoresTheNewOne() {
        Social.registerAndUse("secret1");
        TGGestureLockActivity set = openFromUserInfo(TGGestureLockActivity.class);
        draw(set, 0, 1, 2, 5);
        draw(set, 0, 1, 2, 5);
        assertTrue(set.isFinishing());

        TGGestureLockModifyActivity modify = openFromUserInfo(TGGestureLockModifyActivity.class);
        draw(modify, 6, 7, 8, 5);
        assertEquals(modify.getString(R.string.gesture_wrong), ShadowToast.getTextOfLatestToast());
        draw(modify, 0, 1, 2, 5);
        draw(modify, 6, 7, 8, 5);
        draw(modify, 6, 7, 8, 5);
        assertTrue(modify.isFinishing());
        assertArrayEquals(TGGestureLockBaseActivity.patternToHash(Arrays.asList(6, 7, 8, 5)), stored(modify));
        assertFalse(Arrays.equals(TGGestureLockBaseActivity.patternToHash(Arrays.asList(0, 1, 2, 5)), stored(modify)));
    }

    /** Drags a finger through the dots (0-8, row by row) of the gesture screen. */
    private static void draw(Activity screen, int... dots) {
        TGGestureLockView view = lockView(screen.findViewById(android.R.id.content));
        float side = Math.min(view.getWidth(), view.getHeight());
        assertTrue(side > 0);
        float cell = side / 3f;
        long now = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < dots.length; i++) {
            x = (view.getWidth() - side) / 2f + cell * (dots[i] % 3) + cell / 2f;
            y = (view.getHeight() - side) / 2f + cell * (dots[i] / 3) + cell / 2f;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static TGGestureLockView lockView(View view) {
        if (view instanceof TGGestureLockView) {
            return (TGGestureLockView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TGGestureLockView found = lockView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
