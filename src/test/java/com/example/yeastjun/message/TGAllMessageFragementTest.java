/*
 * Checks how the all-message fragment turns a list of per-kind unread counts into the text of
 * three red-dot labels, calling updateUIBy directly instead of going through the server. The hub
 * activity is built only to host the fragment, and dot() reads back each label under its
 * background view. Two updates on the same fragment show that each call replaces the previous
 * dots, including hiding one that was shown.
 */
package com.example.yeastjun.message;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.example.yeastjun.R;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.user.my.utils.model.TGMCatogryModel;
import com.example.yeastjun.utils.view.redpoint.TGRedPointLabel;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** How the unread counts of notification/unreadCountCategoryList.do map onto the hub's red dots. */
@RunWith(RobolectricTestRunner.class)
public class TGAllMessageFragementTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * Builds one category entry; unread may be null, which the test uses for a kind with no count
     * at all.
     */
    private static TGMCatogryModel count(int type, Integer unread) {
        TGMCatogryModel model = new TGMCatogryModel();
        model.setType(type);
        model.setUnReadCount(unread);
        return model;
    }

    /**
     * Finds the first TGRedPointLabel among bg's direct children and returns its text, or "hidden"
     * when it is not VISIBLE; a background without any label fails the test.
     */
    private static String dot(View hub, int bgId) {
        ViewGroup bg = hub.findViewById(bgId);
        for (int i = 0; i < bg.getChildCount(); i++) {
            if (bg.getChildAt(i) instanceof TGRedPointLabel) {
                TGRedPointLabel label = (TGRedPointLabel) bg.getChildAt(i);
                return label.getVisibility() == View.VISIBLE ? label.getText().toString() : "hidden";
            }
        }
        throw new AssertionError("no red dot");
    }

    @Test
    public void eachKindHasItsDotLargeCountsAreCappedAndNoneHidesTheDot() {
        TGPAllMessageActivity hub = Robolectric.buildActivity(TGPAllMessageActivity.class).setup().get();
        TGAllMessageFragement fragment = (TGAllMessageFragement) hub.getSupportFragmentManager().findFragmentById(R.id.all_message_fragment);
        View root = fragment.getView();

        // The test expects type 121 on the comment dot, 130 on like and 140 on follow; 120 unread
        // shows as "99+", and a null count hides the dot.
        List<TGMCatogryModel> counts = new ArrayList<>(List.of(count(121, 3), count(130, 120), count(140, null)));
        fragment.updateUIBy(counts);
        assertEquals(List.of("3", "99+", "hidden"),
                List.of(dot(root, R.id.pm_comment_bg), dot(root, R.id.pm_like_bg), dot(root, R.id.pm_follow_bg)));

        // A count of 0 must hide the comment dot that was showing "3", so updateUIBy has to reset
        // visibility as well as text.
        fragment.updateUIBy(List.of(count(121, 0), count(130, 1), count(140, 2)));
        assertEquals(List.of("hidden", "1", "2"),
                List.of(dot(root, R.id.pm_comment_bg), dot(root, R.id.pm_like_bg), dot(root, R.id.pm_follow_bg)));
    }
}
