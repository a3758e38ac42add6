/*
 * Covers the social screens for other users against a TestServer: another user's page opened from
 * a post, following and unfollowing there, the list of followed users opened from my page, and
 * user search by name. author creates accounts that each have a unique name and one post. The
 * viewing account is registered last so that it is the current user when the screens are built.
 * Each check waits on the server through fromServer, and then on the on-screen label or list.
 */
package com.example.yeastjun.user.my;

import static com.example.yeastjun.support.Social.byId;
import static com.example.yeastjun.support.Social.call;
import static com.example.yeastjun.support.Social.params;
import static com.example.yeastjun.support.Social.tap;
import static com.example.yeastjun.support.Social.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.yeastjun.R;
import com.example.yeastjun.TGTabBarActivity;
import com.example.yeastjun.post.home.TGPostDetailActivity;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.support.Social;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.utils.sql.TGResource;
import com.example.yeastjun.utils.sql.TGUserModel;
import com.example.yeastjun.utils.usermanager.TGUserManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UserSocialTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * Fetches the other user as seen by the current session; getFollowed tells whether the current
     * user follows them.
     */
    private static TGUserModel fromServer(TGUserModel other) {
        return (TGUserModel) call("user/otherdetailForPost.do", params("otherUserId", other.getServiceId(),
                "sessionkey", TGUserManager.share().getSessionkey()), TGUserModel.class, false).obj;
    }

    /** A new account with a name of its own and one post. */
    private static TGUserModel author(String name) throws Exception {
        TGUserModel u = Social.registerAndUse("secret1");
        // Renames the account on the server; the setUsername below keeps the returned model in
        // step with it.
        call("user/eidtorUserInfo.do", params("username", name, "sessionkey", u.getUserExt().getSessionKey()), TGUserModel.class, false);
        String key = Social.upload(Social.png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a" + System.nanoTime() + ".png"), 40, 30),
                TGResource.FileTypePicture, 0);
        Social.publish(name + "'s post", "#life", new Object[]{key, 0, 0});
        u.setUsername(name);
        return u;
    }

    @Test
    public void anotherUsersPageFromAPostFollowsAndUnfollows() throws Exception {
        // The nanoTime suffix keeps names unique across tests on the shared server.
        String name = "Painter" + System.nanoTime();
        TGUserModel painter = author(name);
        TGPostModel post = (TGPostModel) ((java.util.List<?>) call("sharePost/list.do", params("authorUserId", painter.getServiceId(),
                "sessionkey", painter.getUserExt().getSessionKey()), TGPostModel.class, false).obj).get(0);
        // A fresh viewer is registered, so the page shows someone else's profile.
        Social.registerAndUse("secret1");
        TGPostDetailActivity detail = Robolectric.buildActivity(TGPostDetailActivity.class, new Intent().putExtra("TGPostModel", post)).setup().get();
        detail.findViewById(R.id.toolbar_head_imgview1).performClick();
        // Built from the intent that the post's head image click started.
        TGPostUserOtherActivity page = Robolectric.buildActivity(TGPostUserOtherActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        View root = page.findViewById(android.R.id.content);
        TestServer.waitFor(() -> texts(root).contains(name) && texts(root).contains(name + "'s post"));

        TextView follow = (TextView) byId(root, R.id.puo_followstatus_textview);
        // Label shown while not following; after a follow it must change to "已关注".
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        // The server state is awaited first, then the label, so a failure shows which side lagged.
        TestServer.waitFor(() -> fromServer(painter).getFollowed());
        TestServer.waitFor(() -> "已关注".equals(follow.getText().toString()));
        follow.performClick();
        TestServer.waitFor(() -> !fromServer(painter).getFollowed());
        TestServer.waitFor(() -> "关注".equals(follow.getText().toString()));
    }

    @Test
    public void myFollowingListFromMyPage() throws Exception {
        String first = "Poet" + System.nanoTime();
        String second = "Singer" + System.nanoTime();
        TGUserModel a = author(first);
        TGUserModel b = author(second);
        // Registered last, so this account owns the my-page tab below.
        TGUserModel me = Social.registerAndUse("secret1");
        call("user/v1/follow.do", params("followedUserId", a.getServiceId(), "sessionkey", me.getUserExt().getSessionKey()), null, false);
        call("user/v1/follow.do", params("followedUserId", b.getServiceId(), "sessionkey", me.getUserExt().getSessionKey()), null, false);

        TGTabBarActivity tabs = Robolectric.buildActivity(TGTabBarActivity.class).setup().get();
        tabs.findViewById(R.id.tab_me).performClick();
        View mine = tabs.findViewById(R.id.fragment_me);
        // Following two accounts makes the count read 2 once loaded.
        TestServer.waitFor(() -> "2".equals(((TextView) byId(mine, R.id.puo_followvalue_textview)).getText().toString()));
        byId(mine, R.id.follow_bg).performClick();
        TGUserFollowListActivity list = Robolectric.buildActivity(TGUserFollowListActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        View root = list.findViewById(android.R.id.content);
        TestServer.waitFor(() -> texts(root).contains(first) && texts(root).contains(second));

        tap(root, first);
        Intent other = shadowOf(list).getNextStartedActivity();
        assertEquals(TGPostUserOtherActivity.class.getName(), other.getComponent().getClassName());
        // The row passes the tapped user in the "model" extra.
        assertEquals(a.getServiceId(), ((TGUserModel) other.getSerializableExtra("model")).getServiceId());
    }

    @Test
    public void searchesUsersByName() throws Exception {
        String name = "Sculptor" + System.nanoTime();
        author(name);
        author("Gardener" + System.nanoTime());
        Social.registerAndUse("secret1");
        TGUserSearchActivity search = Robolectric.buildActivity(TGUserSearchActivity.class).setup().get();
        // The query is the first 12 characters, "Sculptor" plus four digits, so a partial name
        // must still match while the Gardener account does not.
        View root = search.findViewById(android.R.id.content);
        ((EditText) search.findViewById(R.id.searchEditText)).setText(name.substring(0, 12));
        search.findViewById(R.id.searchIcon).performClick();
        TestServer.waitFor(() -> texts(root).contains(name));
        assertFalse(texts(root).stream().anyMatch(t -> t.startsWith("Gardener")));
    }
}
