/*
 * Drives the gesture password screens the way a logged-in user reaches them from the user info
 * list. With nothing stored, the row opens TGGestureLockActivity, where a pattern is drawn twice.
 * Once a pattern is stored, the same row opens TGGestureLockModifyActivity, which asks for the old
 * pattern before taking a new one drawn twice. The stored bytes are read from ACache and compared
 * with TGGestureLockBaseActivity.patternToHash.
 */
package com.example.yeastjun.utils.gesturelock;

import static com.example.yeastjun.support.FileScreens.draw;
import static com.example.yeastjun.support.Social.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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
        // Robolectric records the started activity instead of launching it. The test therefore
        // reads the intent and builds the next screen from it itself.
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
        // A wrong old pattern only shows a toast, and the next draw is again taken as the old
        // pattern.
        assertEquals(modify.getString(R.string.gesture_wrong), ShadowToast.getTextOfLatestToast());
        draw(modify, 0, 1, 2, 5);
        draw(modify, 6, 7, 8, 5);
        draw(modify, 6, 7, 8, 5);
        assertTrue(modify.isFinishing());
        assertArrayEquals(TGGestureLockBaseActivity.patternToHash(Arrays.asList(6, 7, 8, 5)), stored(modify));
        // Checks that the old hash is gone, not merely that the new one matches.
        assertFalse(Arrays.equals(TGGestureLockBaseActivity.patternToHash(Arrays.asList(0, 1, 2, 5)), stored(modify)));
    }
}
