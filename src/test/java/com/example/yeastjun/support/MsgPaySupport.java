/*
 * Test helpers that talk to the server through the app's `Http.post2` and block until it answers.
 * They also create guest accounts, make one the logged-in user, and build parameter maps that
 * carry a user's session key. `recordBill` reaches into the running test server by reflection to
 * add a billing row. The screen helpers start the next activity from the shadow's started intent,
 * open the edit-info page from the me tab, tap rows by type or text, and collect visible texts.
 * Lists are measured 1080 px wide and at most 4000 px tall so they bind rows before they are read
 * or clicked.
 */
package com.example.yeastjun.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.TGTabBarActivity;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.user.my.TGUserInfoActivity;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.sql.TGUserModel;
import com.example.yeastjun.utils.usermanager.TGUserManager;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

/** Helpers of the message, pay, transfer, AI and QR tests: server calls as some user, screen texts. */
public final class MsgPaySupport {

    private MsgPaySupport() {
    }

    /** Http.post2 run to its end; the data object (null on a failure). */
    public static Object call(String path, Map<String, Object> params, Class<?> clazz, boolean ency) {
        // The one-element array lets the anonymous callback hand back the data. Either callback
        // releases the latch, but only a response sets a value.
        Object[] out = new Object[1];
        CountDownLatch done = new CountDownLatch(1);
        Http.post2(path, null, params, clazz, ency, new HttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e, String msg, Integer code) {
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response, Object data, TGPaginationVo pagination, String msg, Integer code) {
                out[0] = data;
                done.countDown();
            }
        });
        try {
            // The await's boolean result is ignored. If no answer comes within 15 s, the method
            // returns whatever `out` holds, which is null unless a response arrived.
            done.await(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return out[0];
    }

    /** A new guest account on the server (a device of its own). */
    public static TGUserModel newGuest() {
        Map<String, Object> p = new HashMap<>();
        p.put("sex", "0");
        // A random session key makes the server see each guest as a separate device.
        p.put("sessionkey", UUID.randomUUID().toString());
        return (TGUserModel) call("user/v1/visitorlogin.do", p, TGUserModel.class, true);
    }

    /**
     * A new guest account, also the app's logged-in user. Also forgets the loading dialog an
     * earlier test's screen left on UIHelper (a dialog of a torn-down window cannot be dismissed).
     */
    public static TGUserModel logInNewGuest() {
        // Clears the field only; any dialog still showing is not dismissed.
        UIHelper.share().mAlertDialog = null;
        TGUserModel user = newGuest();
        TGUserManager.share().saveUserToSql(user);
        return user;
    }

    public static Map<String, Object> as(TGUserModel user, Object... keysAndValues) {
        Map<String, Object> p = new HashMap<>();
        // The session key is put first, so a "sessionkey" pair among `keysAndValues` replaces it.
        // For example, `as(user, "page", 1)` gives {sessionkey=<user's key>, page=1}. An odd
        // number of arguments throws ArrayIndexOutOfBoundsException.
        p.put("sessionkey", user.getUserExt().getSessionKey());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            p.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return p;
    }

    /**
     * Puts a billing record on the replacement, as a completed payment would leave one (no payment
     * completes there: billing answers unpaid).
     */
    @SuppressWarnings("unchecked")
    public static void recordBill(TGUserModel user, String title, int calculateType, String price) throws Exception {
        // Follows private fields step by step: TestServer's static `server`, then that object's
        // `api`, then the `bills` list of `api`. `server` is null unless `TestServer.start` has
        // run.
        Field serverField = TestServer.class.getDeclaredField("server");
        serverField.setAccessible(true);
        Object server = serverField.get(null);
        Field apiField = server.getClass().getDeclaredField("api");
        apiField.setAccessible(true);
        Object api = apiField.get(server);
        Field billsField = api.getClass().getDeclaredField("bills");
        billsField.setAccessible(true);
        // The add holds the `api` object's monitor, so it is serialized with any code that locks
        // that same object. Each row holds five strings: service id, title, a fixed timestamp,
        // calculateType and price.
        synchronized (api) {
            ((List<String[]>) billsField.get(api)).add(new String[]{String.valueOf(user.getServiceId()), title,
                    "2024-05-01 10:00:00", String.valueOf(calculateType), price});
        }
    }

    /** Starts the activity the last click of from started, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Removes the next started intent from the queue. If nothing was started or the class
        // differs, the error shows what actually started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** My page (the me tab) -> the edit-info button. */
    public static TGUserInfoActivity openUserInfoFromMyPage() {
        TGTabBarActivity tabs = Robolectric.buildActivity(TGTabBarActivity.class).setup().get();
        tabs.findViewById(R.id.tab_me).performClick();
        // The me tab's list is laid out first so the view the next line clicks has been created.
        layOut(tabs.findViewById(R.id.puo_recyclerview));
        tabs.findViewById(R.id.puo_followstatus_textview).performClick();
        return next(tabs, TGUserInfoActivity.class);
    }

    /** Taps the edit-info row of this type. */
    public static void tapRow(TGUserInfoActivity info, int type) {
        RecyclerView list = info.findViewById(R.id.recyclerview_my);
        layOut(list);
        // Uses the index of the first entry in `datas` with that type as the adapter position. It
        // scrolls there and lays out again so a view holder exists for that position.
        for (int i = 0; i < info.datas.size(); i++) {
            if (info.datas.get(i).getType() == type) {
                list.scrollToPosition(i);
                layOut(list);
                list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.puser_bg_text_layout).performClick();
                return;
            }
        }
        throw new AssertionError("no row of type " + type);
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.findViewById(android.R.id.content));
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // An invisible or gone view is skipped together with its whole subtree, so only what a
        // user could see is returned.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof RecyclerView) {
            layOut(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** The view holding exactly this text, or null. */
    public static View withText(View root, String text) {
        // Matches the whole text exactly; `showsText` matches a part of any text instead.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof RecyclerView) {
            layOut(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks what a user taps to hit this text: the nearest view up from it that takes clicks. */
    public static void tapText(Activity activity, String text) {
        View view = withText(activity.findViewById(android.R.id.content), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + texts(activity));
        }
        // Climbs the parent chain until it reaches a view with a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    public static boolean showsText(Activity activity, String part) {
        for (String t : texts(activity)) {
            if (t.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
