/*
 * Robolectric tests of the tab bar launcher against a test server started once per class. The
 * first test seeds a folder in the repository on disk and checks that the local tab lists it next
 * to the new-folder cell before switching tabs. The second checks that a fresh start logs in as a
 * guest whose profile leads to email login. Both poll with TestServer.waitFor because loads finish
 * asynchronously, and both read screen text through the recursive texts helper.
 */
package com.example.yeastjun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.support.Social;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.user.TGEmailLoginActivity;
import com.example.yeastjun.user.my.TGUserInfoActivity;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.usermanager.TGUserManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TGTabBarActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void opensOnTheRepositoryWithSeededCellsAndFolders() {
        // The folder is made before the activity is built, so the first load of the repository
        // sees it. mkdirs only returns false when the folder already exists; it does not throw.
        new File(TGFileManager.share().fetchRepositoryFile(), "Holiday").mkdirs();
        ActivityController<TGTabBarActivity> controller = Robolectric.buildActivity(TGTabBarActivity.class).setup();
        TGTabBarActivity activity = controller.get();
        // The lambda's list is thrown away after the poll, so the texts are collected again below
        // for the assertions.
        TestServer.waitFor(() -> texts(activity.findViewById(android.R.id.content)).contains("Holiday"));
        List<String> texts = texts(activity.findViewById(android.R.id.content));
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.New_folder)));
        assertTrue(activity.findViewById(R.id.tab_local).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_file_local).getVisibility());

        // The tab buttons switch which fragment container is visible.
        activity.findViewById(R.id.tab_me).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_me).getVisibility());
    }

    @Test
    public void aFreshStartIsAVisitorWhoseProfileLeadsToEmailLogin() {
        TGTabBarActivity activity = Robolectric.buildActivity(TGTabBarActivity.class).setup().get();
        activity.findViewById(R.id.tab_me).performClick();
        View me = activity.findViewById(R.id.fragment_me);
        // The guest login finishes in the background. The wait needs both isLogin and the username
        // shown on the me screen, so getUserModel is not read before it has been set.
        TestServer.waitFor(() -> TGUserManager.share().isLogin() && Social.texts(me).contains(TGUserManager.share().getUserModel().getUsername()));
        String visitor = TGUserManager.share().getUserModel().getUsername();
        assertTrue(visitor, visitor.startsWith("Guest"));

        // Robolectric records started activities instead of launching them, so the recorded
        // profile intent is built into a real activity by hand.
        Social.byId(me, R.id.puo_followstatus_textview).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        TGUserInfoActivity info = Robolectric.buildActivity(TGUserInfoActivity.class, profile).setup().get();
        assertTrue(Social.texts(info.recyclerView).contains(visitor));
        // The Login row of the profile list is checked by the class name of the activity it
        // starts.
        Social.tap(info.recyclerView, info.getString(R.string.Login));
        assertEquals(TGEmailLoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Collects TextView texts depth-first, including empty and hidden ones. A RecyclerView is
     * measured at 1080 pixels wide and at most 4000 high, then laid out, before its children are
     * read. Without that layout pass it has no child rows and their texts would be missed.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 4000);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
