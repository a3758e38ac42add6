/*
 * Exercises the message hub against TestServer: one user publishes, a second guest comments, likes
 * and follows, and the first user then reaches the hub from the me tab. Server state is read back
 * through unread(), which asks the unread-count endpoint by category type, while redDots() reads
 * the hub's labels. Activities reached by clicks are fetched with next(), so each tap has to come
 * before its matching next() call.
 */
package com.example.yeastjun.message;

import static com.example.yeastjun.support.MsgPaySupport.as;
import static com.example.yeastjun.support.MsgPaySupport.call;
import static com.example.yeastjun.support.MsgPaySupport.layOut;
import static com.example.yeastjun.support.MsgPaySupport.logInNewGuest;
import static com.example.yeastjun.support.MsgPaySupport.newGuest;
import static com.example.yeastjun.support.MsgPaySupport.next;
import static com.example.yeastjun.support.MsgPaySupport.showsText;
import static com.example.yeastjun.support.MsgPaySupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.TGTabBarActivity;
import com.example.yeastjun.post.home.fragment.model.TGCommentModel;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.user.my.utils.model.TGMCatogryModel;
import com.example.yeastjun.utils.sql.TGUserModel;
import com.example.yeastjun.utils.view.redpoint.TGRedPointLabel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TGPAllMessageActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * Creates a post for author with an empty resource list and zero coins, and returns the
     * server's TGPostModel so later calls can use its id.
     */
    private static TGPostModel publish(TGUserModel author) {
        return (TGPostModel) call("sharePost/add.do", as(author, "type", 6, "title", "Harbour walk", "body", "Boats",
                "tags", "#travel", "coinCount", 0, "jsonResourceUrls", "[]"), TGPostModel.class, false);
    }

    /** My page (the me tab) -> the message button, as a user gets there. */
    private static TGPAllMessageActivity openHubFromMyPage() {
        // Builds the tab bar, switches to the me tab, then lays out its list so the row holding
        // the message button exists before findViewById looks for it; clicking that button starts
        // the hub.
        TGTabBarActivity tabs = Robolectric.buildActivity(TGTabBarActivity.class).setup().get();
        tabs.findViewById(R.id.tab_me).performClick();
        layOut(tabs.findViewById(R.id.puo_recyclerview));
        tabs.findViewById(R.id.pd_message_bg).performClick();
        return next(tabs, TGPAllMessageActivity.class);
    }

    /**
     * Returns one category's unread count as the server reports it at this moment; the value is
     * unboxed to int, and a missing category fails the test.
     */
    private static int unread(TGUserModel user, int type) {
        for (Object o : (List<?>) call("notification/unreadCountCategoryList.do", as(user), TGMCatogryModel.class, false)) {
            if (((TGMCatogryModel) o).getType() == type) {
                return ((TGMCatogryModel) o).getUnReadCount();
            }
        }
        throw new AssertionError("no count of type " + type);
    }

    /**
     * Reads the comment, like and follow dots in that order; if a background held several labels
     * the last one would win, and an invisible label reads as "hidden".
     */
    private static List<String> redDots(View root) {
        List<String> out = new ArrayList<>();
        for (int id : new int[]{R.id.pm_comment_bg, R.id.pm_like_bg, R.id.pm_follow_bg}) {
            View label = null;
            android.view.ViewGroup bg = root.findViewById(id);
            for (int i = 0; i < bg.getChildCount(); i++) {
                if (bg.getChildAt(i) instanceof TGRedPointLabel) {
                    label = bg.getChildAt(i);
                }
            }
            out.add(label.getVisibility() == View.VISIBLE ? ((TGRedPointLabel) label).getText().toString() : "hidden");
        }
        return out;
    }

    @Test
    public void listsShowWhatAnotherUserDidAndOpeningOneMarksItRead() {
        TGUserModel me = logInNewGuest();
        TGPostModel post = publish(me);
        // Only me is logged in; other acts through direct server calls that pass its own session
        // via as(other, ...).
        TGUserModel other = newGuest();
        call("comment/v1/add.do", as(other, "content", "Lovely boats!", "sharePostId", post.getId()), TGCommentModel.class, false);
        call("like/add.do", as(other, "sharePostId", post.getId()), null, false);
        call("user/v1/follow.do", as(other, "followedUserId", me.getServiceId()), null, false);
        TGPAllMessageActivity hub = openHubFromMyPage();

        // The likes and follows lists are opened first, and like's count is still 1 at the end, so
        // visiting a list alone does not clear its unread count.
        hub.findViewById(R.id.pm_like).performClick();
        TGMLikeListActivity likes = next(hub, TGMLikeListActivity.class);
        TestServer.waitFor(() -> showsText(likes, other.getUsername()));
        hub.findViewById(R.id.pm_follow).performClick();
        TGMFollowListActivity follows = next(hub, TGMFollowListActivity.class);
        TestServer.waitFor(() -> showsText(follows, other.getUsername()));

        hub.findViewById(R.id.pm_comment).performClick();
        TGMCommentListActivity comments = next(hub, TGMCommentListActivity.class);
        TestServer.waitFor(() -> showsText(comments, "Lovely boats!"));
        assertTrue(texts(comments).contains(other.getUsername()));
        // Before any comment row is opened, the comment kind (type 121) still has its one unread.
        assertEquals(1, unread(me, 121));
        RecyclerView list = comments.findViewById(R.id.recyclerview);
        // Tapping the first comment row starts the post screen with the post as the "TGPostModel"
        // extra.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pitem_bg).performClick();

        Intent opened = shadowOf(comments).getNextStartedActivity();
        assertEquals(post.getId(), ((TGPostModel) opened.getSerializableExtra("TGPostModel")).getId());
        // The read mark reaches the server asynchronously, hence the wait; type 130 staying at 1
        // shows that only the opened kind is cleared.
        TestServer.waitFor(() -> unread(me, 121) == 0);
        assertEquals(1, unread(me, 130));
    }

    @Test
    public void redDotsShowTheUnreadCountsOfEachKind() {
        TGUserModel me = logInNewGuest();
        TGPostModel post = publish(me);
        TGUserModel other = newGuest();
        call("comment/v1/add.do", as(other, "content", "First", "sharePostId", post.getId()), TGCommentModel.class, false);
        call("comment/v1/add.do", as(other, "content", "Second", "sharePostId", post.getId()), TGCommentModel.class, false);
        call("like/add.do", as(other, "sharePostId", post.getId()), null, false);

        TGPAllMessageActivity hub = openHubFromMyPage();
        View root = hub.findViewById(android.R.id.content);
        // Counts load after the hub opens, so waiting on the comment dot avoids reading the labels
        // before the first update.
        TestServer.waitFor(() -> !redDots(root).get(0).equals("hidden"));

        // Two comments give "2", one like gives "1", and with no follow the third dot stays
        // hidden.
        assertEquals(List.of("2", "1", "hidden"), redDots(root));
    }

    @Test
    public void aPlatformMessageOpensItsDetail() {
        logInNewGuest();
        TGPAllMessageActivity hub = openHubFromMyPage();
        // A freshly logged-in guest already has a platform message containing "Welcome", which
        // must appear in the hub list.
        TestServer.waitFor(() -> showsText(hub, "Welcome"));
        RecyclerView list = hub.findViewById(R.id.recyclerview);
        // The click goes to the first row's item_layout, the view that starts the detail screen.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_layout).performClick();

        TGPlatformMessageDetailActivity detail = next(hub, TGPlatformMessageDetailActivity.class);
        assertTrue(texts(detail).contains("Welcome"));
        assertTrue(showsText(detail, "find your messages here"));
    }
}
