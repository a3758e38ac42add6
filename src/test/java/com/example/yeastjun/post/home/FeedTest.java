/*
 * Drives the home feeds and the post detail screen against TestServer, mixing UI taps with direct
 * server calls that set up or verify state. Users come from Social.register or registerAndUse, and
 * postBy publishes as another author and then logs the current reader back in; open() starts the
 * detail screen the way the feeds do and waits for both of its lists. Most taps are followed by
 * TestServer.waitFor, since replies arrive asynchronously, and results are then confirmed on the
 * server through call(...).obj. Tests share one server, so titles, emails and file names are made
 * unique where a search or list could see other tests' data.
 */
package com.example.yeastjun.post.home;

import static com.example.yeastjun.support.Social.byId;
import static com.example.yeastjun.support.Social.call;
import static com.example.yeastjun.support.Social.params;
import static com.example.yeastjun.support.Social.tap;
import static com.example.yeastjun.support.Social.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.TGTabBarActivity;
import com.example.yeastjun.post.home.fragment.model.TGCommentModel;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.support.Social;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.user.my.utils.model.TGInviteCodeModel;
import com.example.yeastjun.utils.AesUtil;
import com.example.yeastjun.utils.sql.TGResource;
import com.example.yeastjun.utils.sql.TGUserModel;
import com.example.yeastjun.utils.usermanager.TGUserManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * The session key that each direct server call passes as "sessionkey", read from the user's
     * extension record.
     */
    private static String session(TGUserModel u) {
        return u.getUserExt().getSessionKey();
    }

    /** A new author (logged in while publishing) and a post of theirs with two pictures. */
    private static TGPostModel postBy(TGUserModel author, String title) throws Exception {
        // Remembers the logged-in user, possibly null, so it can be restored after publishing;
        // with no reader, the author is still logged in on return.
        TGUserModel reader = TGUserManager.share().getUserModel();
        if (reader != null) {
            reader.getUserExt(); // read before the switch removes the row
        }
        Social.use(author);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Each picture is a fresh PNG in the cache dir, named with nanoTime to avoid clashes; a is
        // 40x30 and b 30x30, and a's shape is what the detail test later measures.
        String a = Social.upload(Social.png(new File(dir, "a" + System.nanoTime() + ".png"), 40, 30), TGResource.FileTypePicture, 0);
        String b = Social.upload(Social.png(new File(dir, "b" + System.nanoTime() + ".png"), 30, 30), TGResource.FileTypePicture, 0);
        // Each resource entry is the uploaded path followed by two zeros, and the tags string is
        // what the detail screen later shows.
        TGPostModel post = Social.publish(title, "#travel #sea", new Object[]{a, 0, 0}, new Object[]{b, 0, 0});
        // The reader is restored only if there was one, so a test that registers its reader after
        // postBy is unaffected.
        if (reader != null) {
            Social.use(reader);
        }
        return post;
    }

    /**
     * Fetches the post again with the current session, so liked flags and counts are those that
     * user sees.
     */
    private static TGPostModel detail(TGPostModel post) {
        return (TGPostModel) call("sharePost/detail.do", params("sharePostId", post.getId(), "sessionkey",
                TGUserManager.share().getSessionkey()), TGPostModel.class, false).obj;
    }

    /** The detail screen as the feeds start it: the post from the list as extra "TGPostModel". */
    private static TGPostDetailActivity open(TGPostModel post) {
        TGPostDetailActivity a = Robolectric.buildActivity(TGPostDetailActivity.class,
                new Intent().putExtra("TGPostModel", post)).setup().get();
        // Waiting for both the post body list and the sheet list lets callers tap into either one
        // right away.
        TestServer.waitFor(() -> texts(a.recyclerView).contains(post.getTitle())
                && ((RecyclerView) a.findViewById(R.id.sheet_recyclerview)).getAdapter().getItemCount() > 0);
        return a;
    }

    private static View content(android.app.Activity a) {
        return a.findViewById(android.R.id.content);
    }

    @Test
    public void theHomeTabShowsWithAFollowedPostAndHoldsBothFeeds() throws Exception {
        // Three fresh users, with the reader following only one author, so the follow feed should
        // hold that author's post and the recommend feed the stranger's.
        TGUserModel followed = Social.register(Social.uniqueEmail(), "secret1");
        TGUserModel stranger = Social.register(Social.uniqueEmail(), "secret1");
        TGUserModel reader = Social.registerAndUse("secret1");
        postBy(followed, "Followed post");
        TGPostModel strangers = postBy(stranger, "Stranger post");
        call("user/v1/follow.do", params("followedUserId", followed.getServiceId(), "sessionkey", session(reader)), null, false);

        TGTabBarActivity a = Robolectric.buildActivity(TGTabBarActivity.class).setup().get();
        // The home tab becomes visible asynchronously, so the test waits before clicking it.
        TestServer.waitFor(() -> a.findViewById(R.id.tab_home).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.tab_home).performClick();
        View home = a.findViewById(R.id.fragment_home);
        assertEquals(View.VISIBLE, home.getVisibility());
        TestServer.waitFor(() -> texts(byId(home, R.id.recyclerview_fllow2)).contains("Followed post")
                && texts(byId(home, R.id.recyclerview_recommod)).contains("Stranger post"));
        // The follow feed must leave out the unfollowed author's post.
        assertFalse(texts(byId(home, R.id.recyclerview_fllow2)).contains("Stranger post"));

        tap(byId(home, R.id.recyclerview_recommod), "Stranger post");
        // The feed starts the detail screen with the tapped post as the "TGPostModel" extra.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(TGPostDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(strangers.getId(), ((TGPostModel) started.getSerializableExtra("TGPostModel")).getId());
    }

    @Test
    public void searchesPostsByTitleFromTheHomeTab() throws Exception {
        TGUserModel author = Social.register(Social.uniqueEmail(), "secret1");
        // A nanoTime suffix makes the search word unique, so posts left by other tests cannot
        // match it.
        String word = "Zebra" + System.nanoTime();
        postBy(author, "About " + word);
        postBy(author, "Something else");
        Social.registerAndUse("secret1");
        call("user/v1/follow.do", params("followedUserId", author.getServiceId(), "sessionkey", TGUserManager.share().getSessionkey()), null, false);
        TGTabBarActivity a = Robolectric.buildActivity(TGTabBarActivity.class).setup().get();
        TestServer.waitFor(() -> a.findViewById(R.id.tab_home).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.tab_home).performClick();
        a.findViewById(R.id.home_search).performClick();

        // The search screen is built from the intent the search button started, as the app would
        // start it.
        TGPostSearchActivity search = Robolectric.buildActivity(TGPostSearchActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.ps_input_edittext)).setText(word);
        search.findViewById(R.id.ps_search_textview1).performClick();
        TestServer.waitFor(() -> texts(content(search)).contains("About " + word));
        // Only the title containing the word matches; the same author's other post stays out of
        // the results.
        assertFalse(texts(content(search)).contains("Something else"));
    }

    /**
     * Runs with native graphics so the uploaded PNG decodes to its real size, which the aspect
     * check at the end relies on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void postDetailShowsPicturesTagsAndCounts() throws Exception {
        // The fan is registered but not logged in; the reader logs in next, and the fan acts only
        // through direct calls carrying its own session.
        TGUserModel fan = Social.register(Social.uniqueEmail(), "secret1");
        Social.registerAndUse("secret1");
        TGPostModel post = postBy(Social.register(Social.uniqueEmail(), "secret1"), "Seaside trip");
        call("like/add.do", params("sharePostId", post.getId(), "sessionkey", session(fan)), null, false);
        call("collection/add2.do", params("sharePostId", post.getId(), "sessionkey", session(fan)), null, false);
        call("comment/v1/add.do", params("sharePostId", post.getId(), "content", "Nice", "sessionkey", session(fan)), TGCommentModel.class, false);

        TGPostDetailActivity a = open(post);
        // The test waits on the comment count and then reads the like and collect counts directly,
        // expecting them from the same load.
        TestServer.waitFor(() -> "1".equals(((TextView) a.findViewById(R.id.pd_commentValue_textview)).getText().toString()));
        // The tags line ends with a space after the last tag.
        assertTrue(texts(a.recyclerView).contains("#travel #sea "));
        assertEquals("1", ((TextView) a.findViewById(R.id.pd_likeValue_textview)).getText().toString());
        assertEquals("1", ((TextView) a.findViewById(R.id.pd_collectValue_textview)).getText().toString());
        RecyclerView pictures = (RecyclerView) byId(a.recyclerView, R.id.recyclerview);
        assertEquals(2, pictures.getAdapter().getItemCount());

        // Tapping the first picture starts TGPictureLookActivity with that picture's server path
        // as the "url" extra.
        byId(pictures, R.id.pdm_picture).performClick();
        Intent look = shadowOf(a).getNextStartedActivity();
        assertEquals(detail(post).getResources().get(0).getFilepath(), look.getStringExtra("url"));
        TGPictureLookActivity picture = Robolectric.buildActivity(TGPictureLookActivity.class, look).setup().get();
        ImageView shown = (ImageView) ((android.view.ViewGroup) content(picture)).getChildAt(0);
        TestServer.waitFor(() -> shown.getDrawable() != null);
        Drawable d = shown.getDrawable();
        // The first upload was 40x30, so the shown drawable's width over height should be about
        // 1.33, within 0.05.
        assertEquals(40 / 30f, d.getIntrinsicWidth() / (float) d.getIntrinsicHeight(), 0.05f);
    }

    @Test
    public void likesAndUnlikesAPost() throws Exception {
        Social.registerAndUse("secret1");
        TGPostModel post = postBy(Social.register(Social.uniqueEmail(), "secret1"), "Like me");
        TGPostDetailActivity a = open(post);
        // The first click likes: count 1, icon selected and liked on the server; the second click
        // brings the count back to 0.
        a.findViewById(R.id.pd_like_imgview).performClick();
        TestServer.waitFor(() -> "1".equals(((TextView) a.findViewById(R.id.pd_likeValue_textview)).getText().toString()));
        assertTrue(a.findViewById(R.id.pd_like_imgview).isSelected());
        assertTrue(detail(post).getLiked());

        a.findViewById(R.id.pd_like_imgview).performClick();
        TestServer.waitFor(() -> "0".equals(((TextView) a.findViewById(R.id.pd_likeValue_textview)).getText().toString()));
        assertEquals(Integer.valueOf(0), detail(post).getLikeCount());
    }

    @Test
    public void collectsAPostIntoMyCollection() throws Exception {
        TGUserModel me = Social.registerAndUse("secret1");
        TGPostModel post = postBy(Social.register(Social.uniqueEmail(), "secret1"), "Keep me");
        TGPostDetailActivity a = open(post);
        a.findViewById(R.id.pd_collect_imgview).performClick();
        TestServer.waitFor(() -> "1".equals(((TextView) a.findViewById(R.id.pd_collectValue_textview)).getText().toString()));
        // The user is brand new, so the collected post should be the only and first entry of its
        // collection list.
        List<?> mine = (List<?>) call("collection/postList.do", params("authorUserId", me.getServiceId(), "sessionkey", session(me)),
                TGPostModel.class, false).obj;
        assertEquals(post.getId(), ((TGPostModel) mine.get(0)).getId());
    }

    private static void send(TGPostDetailActivity a, String text) {
        EditText input = (EditText) a.findViewById(R.id.comment_big_bg).findViewById(R.id.pdc_input_edittext);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void commentsAndRepliesWithMoreReplies() throws Exception {
        TGUserModel other = Social.register(Social.uniqueEmail(), "secret1");
        TGUserModel me = Social.registerAndUse("secret1");
        TGPostModel post = postBy(other, "Talk here");
        // A comment with eight replies, added directly on the server, so the panel has to page
        // through them.
        TGCommentModel busy = (TGCommentModel) call("comment/v1/add.do", params("sharePostId", post.getId(), "content", "Busy thread",
                "sessionkey", session(other)), TGCommentModel.class, false).obj;
        for (int i = 1; i <= 8; i++) {
            call("comment/v1/add.do", params("sharePostId", post.getId(), "parentId", busy.getId(), "content", "reply " + i,
                    "sessionkey", session(other)), TGCommentModel.class, false);
        }

        TGPostDetailActivity a = open(post);
        // The comment icon opens the comment_big_bg panel, which must be visible at once.
        a.findViewById(R.id.pd_comment_imgview).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.comment_big_bg).getVisibility());
        TestServer.waitFor(() -> texts(a.findViewById(R.id.comment_big_bg)).contains("Busy thread"));
        View more = byId(a.findViewById(R.id.comment_big_bg), R.id.pd_show_more);
        // Shown replies are counted by their "reply " text; the first show-more tap must raise
        // that count.
        int before = count(texts(a.findViewById(R.id.comment_big_bg)), "reply ");
        more.performClick();
        TestServer.waitFor(() -> count(texts(a.findViewById(R.id.comment_big_bg)), "reply ") > before);
        // Keeps tapping show-more, waiting for the count to grow after each tap, until all eight
        // replies are shown.
        while (count(texts(a.findViewById(R.id.comment_big_bg)), "reply ") < 8) {
            int shown = count(texts(a.findViewById(R.id.comment_big_bg)), "reply ");
            byId(a.findViewById(R.id.comment_big_bg), R.id.pd_show_more).performClick();
            TestServer.waitFor(() -> count(texts(a.findViewById(R.id.comment_big_bg)), "reply ") > shown);
        }
        assertEquals(8, count(texts(a.findViewById(R.id.comment_big_bg)), "reply "));

        View list = a.findViewById(R.id.recyclerview_comment);
        send(a, "My first comment");
        TestServer.waitFor(() -> texts(list).contains("My first comment"));
        EditText input = (EditText) a.findViewById(R.id.pdc_input_edittext);
        // Tapping my comment sets the input up to answer it; the hint then reads the reply prefix
        // followed by that comment author's name, here mine.
        tap(list, "My first comment"); // while typing, the first tap only closes the keyboard
        if (!String.valueOf(input.getHint()).startsWith("回复:")) {
            tap(list, "My first comment");
        }
        assertEquals("回复:" + me.getUsername(), input.getHint().toString());
        send(a, "Answering myself");
        TestServer.waitFor(() -> texts(list).stream().anyMatch(t -> t.endsWith("Answering myself")));
        // One busy comment, its eight replies, my comment and my reply make 11 in the comment
        // counter.
        TestServer.waitFor(() -> "11".equals(((TextView) a.findViewById(R.id.pd_commentValue_textview)).getText().toString()));
        List<?> top = (List<?>) call("comment/v1/list.do", params("sharePostId", post.getId(), "sessionkey", session(me)),
                TGCommentModel.class, false).obj;
        // The server lists my comment first, with my reply as the first of its sub-comments.
        TGCommentModel mine = (TGCommentModel) top.get(0);
        assertEquals("My first comment", mine.getContent());
        assertEquals("Answering myself", mine.getSubList().get(0).getContent());
    }

    /**
     * Counts entries containing prefix anywhere in their text, not only at the start.
     */
    private static int count(List<String> texts, String prefix) {
        return (int) texts.stream().filter(t -> t.contains(prefix)).count();
    }

    @Test
    public void likesAComment() throws Exception {
        TGUserModel other = Social.register(Social.uniqueEmail(), "secret1");
        TGUserModel me = Social.registerAndUse("secret1");
        TGPostModel post = postBy(other, "Comment likes");
        call("comment/v1/add.do", params("sharePostId", post.getId(), "content", "Like this comment", "sessionkey", session(other)),
                TGCommentModel.class, false);
        TGPostDetailActivity a = open(post);
        a.findViewById(R.id.pd_comment_imgview).performClick();
        TestServer.waitFor(() -> texts(a.findViewById(R.id.comment_big_bg)).contains("Like this comment"));
        // The like icon of the first comment shown in the panel.
        View like = byId(a.findViewById(R.id.comment_big_bg), R.id.pdc_like_imgView);
        like.performClick();
        // Polls the server list until the first comment is marked liked, then checks that the icon
        // is selected.
        TestServer.waitFor(() -> {
            List<?> list = (List<?>) call("comment/v1/list.do", params("sharePostId", post.getId(), "sessionkey", session(me)),
                    TGCommentModel.class, false).obj;
            return ((TGCommentModel) list.get(0)).getLiked();
        });
        assertTrue(like.isSelected());
    }

    @Test
    public void sharesALinkCarryingThePostAndMyInviteCode() throws Exception {
        TGUserModel me = Social.registerAndUse("secret1");
        TGPostModel post = postBy(Social.register(Social.uniqueEmail(), "secret1"), "Share me");
        TGPostDetailActivity a = open(post);
        // The invite code fetched as me is expected inside the shared link's payload.
        String code = ((TGInviteCodeModel) call("inviteCode/fetch.do", params("sessionkey", session(me)), TGInviteCodeModel.class, false).obj).getCode();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Opening the sheet and tapping its share entry are repeated on each poll until the
        // clipboard holds a link whose decoded payload contains the code.
        TestServer.waitFor(() -> {
            a.findViewById(R.id.toolbar_right).performClick();
            tap(byId(content(a), R.id.bottom_sheet), "分享链接");
            return clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("encryt=")
                    && decode(clipboard).contains(code);
        });
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The link is the base domain followed by the post share route, with the encrypted payload
        // in the encryt parameter.
        assertTrue(link, link.startsWith(com.example.yeastjun.utils.Http.getBaseDomainUrl() + "#/share/post?encryt="));
        // The decrypted payload is JSON carrying the numeric postId.
        assertTrue(decode(clipboard), decode(clipboard).contains("\"postId\":" + post.getId()));
        assertEquals(a.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Takes everything after "encryt=", which is seven characters long, hence + 7, URL-decodes it
     * as UTF-8 and decrypts it with AesUtil; for a link ending "encryt=ab%2Bc" the text handed to
     * decrypt is "ab+c".
     */
    private static String decode(ClipboardManager clipboard) {
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        try {
            return AesUtil.decrypt(URLDecoder.decode(link.substring(link.indexOf("encryt=") + 7), "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this only turns the checked exception into a
            // test failure.
            throw new AssertionError(e);
        }
    }

    @Test
    public void reportsAPost() throws Exception {
        Social.registerAndUse("secret1");
        TGPostModel post = postBy(Social.register(Social.uniqueEmail(), "secret1"), "Report me");
        TGPostDetailActivity a = open(post);
        a.findViewById(R.id.toolbar_right).performClick();
        tap(byId(content(a), R.id.bottom_sheet), "举报");
        TGReportListActivity list = Robolectric.buildActivity(TGReportListActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        tap(content(list), "存在诈骗行为");
        // Choosing a reason opens the report form with the post id as the int extra "postId".
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(post.getId(), Integer.valueOf(next.getIntExtra("postId", 0)));
        TGReportDetailActivity report = Robolectric.buildActivity(TGReportDetailActivity.class, next).setup().get();
        ((EditText) report.findViewById(R.id.pr_contact_edittext)).setText("me@example.com");
        ((EditText) report.findViewById(R.id.pr_des_edittext)).setText("asks for money");
        report.findViewById(R.id.pr_finished).performClick();
        // The form finishes itself after submitting; the test waits for that before checking the
        // toast.
        TestServer.waitFor(report::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockingTheAuthorHidesTheirPostsFromMyFeed() throws Exception {
        TGUserModel me = Social.registerAndUse("secret1");
        TGPostModel post = postBy(Social.register(Social.uniqueEmail(), "secret1"), "Blocked soon");
        TGPostDetailActivity a = open(post);
        a.findViewById(R.id.toolbar_right).performClick();
        tap(byId(content(a), R.id.bottom_sheet), "屏蔽用户");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(a::isFinishing);
        // Reads up to 100 posts from page 1 of the feed as me, and none of them may be the blocked
        // author's post.
        List<?> feed = (List<?>) call("sharePost/list2.do", params("pageNumber", 1, "pageSize", 100, "sessionkey", session(me)),
                TGPostModel.class, false).obj;
        assertFalse(feed.stream().anyMatch(p -> ((TGPostModel) p).getId().equals(post.getId())));
    }
}
