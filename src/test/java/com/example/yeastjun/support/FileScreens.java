/*
 * Lets tests drive the file manager's screens built by Robolectric the way a user would. `list`
 * finds the first RecyclerView of the current screen; on the launcher it looks inside the view of
 * the local file fragment's `left` fragment. The wait helpers poll through `TestServer.waitFor`
 * until the expected labels are present and no refresh layout is mid-refresh. The list is then
 * measured and laid out so it binds rows, and items are found by their visible texts and clicked.
 * Screens a tap started are read from the shadow activity's queue of started intents and then
 * built with that intent.
 */
package com.example.yeastjun.support;

import static org.junit.Assert.assertTrue;

import com.example.yeastjun.utils.gesturelock.TGGestureLockView;
import android.view.MotionEvent;
import android.os.SystemClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.TGTabBarActivity;
import com.example.yeastjun.filesystem.local.FileLocalFragment;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The file manager's screens as a user reaches them: the launcher's repository list, its items, the next screen. */
public final class FileScreens {

    private FileScreens() {
    }

    /** Starts the launcher and waits until its repository list shows every label. */
    public static TGTabBarActivity launcher(String... labels) {
        // `setup()` takes the activity through create, start and resume, so the fragments and the
        // list exist before the wait starts polling the main looper.
        TGTabBarActivity activity = Robolectric.buildActivity(TGTabBarActivity.class).setup().get();
        waitForItems(activity, labels);
        return activity;
    }

    /** The repository list of the launcher, or the file list of any other screen. */
    public static RecyclerView list(Activity activity) {
        // `find` searches depth first and returns the first RecyclerView it reaches, or null if
        // the screen has none.
        return find(screen(activity));
    }

    private static View screen(Activity activity) {
        if (activity instanceof TGTabBarActivity) {
            // Looks the fragment up by its container id in the tab activity's fragment manager;
            // the list lives in the view of the fragment held in its `left` field.
            FileLocalFragment local = (FileLocalFragment) ((TGTabBarActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_file_local);
            return local.left.getView();
        }
        return activity.findViewById(android.R.id.content);
    }

    /** Whether the list's pull-to-refresh has finished, as it has before a user's next tap. */
    private static boolean settled(View view) {
        // Any RefreshLayout whose state is not None counts as busy. The walk visits every
        // descendant, so a nested refresh layout also holds the wait back.
        if (view instanceof RefreshLayout && ((RefreshLayout) view).getState() != RefreshState.None) {
            return false;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!settled(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void waitForItems(Activity activity, String... labels) {
        try {
            // On a timeout, the rethrown error lists the texts currently shown, e.g. "shown:
            // [Docs, Music]", and keeps the timeout as its cause.
            waitForAll(activity, labels);
        } catch (AssertionError e) {
            throw new AssertionError("shown: " + texts(list(activity)), e);
        }
    }

    private static void waitForAll(Activity activity, String... labels) {
        // The condition is evaluated again on each poll. It fails as soon as any label is missing,
        // and checks the refresh state only once all labels are present. With no labels, only the
        // refresh state is checked.
        TestServer.waitFor(() -> {
            List<String> shown = texts(list(activity));
            for (String label : labels) {
                if (!shown.contains(label)) {
                    return false;
                }
            }
            return settled(screen(activity));
        });
    }

    public static void waitForNoItem(Activity activity, String label) {
        // Both must hold: the label has left the list and no refresh is running, so a list that is
        // still refreshing is not taken as final.
        TestServer.waitFor(() -> !texts(list(activity)).contains(label) && settled(screen(activity)));
    }

    /** The texts a user sees in the list, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof RecyclerView) {
            // Laying out a RecyclerView before walking its children makes it create and bind its
            // rows. Texts are collected in pre-order: a parent's own text comes before its
            // children's texts.
            layout((RecyclerView) view);
        }
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static void layout(RecyclerView list) {
        // The width is exactly 1080 px and the height at most 20000 px, so a long list binds many
        // rows; the layout then uses the measured height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    /** The list item that shows the label. */
    public static View item(Activity activity, String label) {
        RecyclerView list = list(activity);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(label)) {
                // Returns the row's `item_layout` child rather than the row itself, because that
                // is the view the tap and long-press helpers click.
                return list.getChildAt(i).findViewById(R.id.item_layout);
            }
        }
        throw new AssertionError("no item " + label + " in " + texts(list));
    }

    public static void tap(Activity activity, String label) {
        item(activity, label).performClick();
    }

    public static void longPress(Activity activity, String label) {
        item(activity, label).performLongClick();
    }

    /** The screen the last tap started (waiting for it, asserting which one). */
    public static Intent started(Activity from, Class<?> screen) {
        // `peekNextStartedActivity` leaves the intent queued; `getNextStartedActivity` then
        // removes it, so each call to this method uses up one start.
        TestServer.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // Compares fully qualified class names, so a class with the same simple name in another
        // package fails the check.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen the last tap started, created as the system would. */
    public static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Building with the started intent hands its extras to the new screen, as a real launch
        // would.
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /** The row of a list (a settings, tools or transfer list) whose texts include the label. */
    public static View row(Activity activity, String label) {
        RecyclerView list = list(activity);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(label)) {
                // Unlike `item`, this returns the whole row, because rows of settings, tools or
                // transfer lists have no fixed clickable child.
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label + " in " + texts(list));
    }

    public static void tapRow(Activity activity, String label) {
        // `clickable` returns the row itself if it has a click listener, otherwise the first
        // descendant that has one, searching depth first.
        clickable(row(activity, label)).performClick();
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Drags a finger through the dots (0-8, row by row) of the gesture screen. */
    public static void draw(Activity screen, int... dots) {
        TGGestureLockView view = lockView(screen.findViewById(android.R.id.content));
        // The dots fill a centred square whose side is the smaller dimension, each dot at the
        // centre of its third. For a 1080×1920 view: side 1080, cell 360; dot 4 gives x = 0 + 360
        // + 180 = 540 and y = 420 + 360 + 180 = 960.
        float side = Math.min(view.getWidth(), view.getHeight());
        // A zero size means the view has not been laid out yet, and every point would then
        // collapse to one spot.
        assertTrue(side > 0);
        float cell = side / 3f;
        long now = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < dots.length; i++) {
            x = (view.getWidth() - side) / 2f + cell * (dots[i] % 3) + cell / 2f;
            y = (view.getHeight() - side) / 2f + cell * (dots[i] / 3) + cell / 2f;
            // The first dot sends ACTION_DOWN and each later dot sends ACTION_MOVE, all with the
            // same event time. The final ACTION_UP is sent at the last dot; with no dots it goes
            // to (0, 0).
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
