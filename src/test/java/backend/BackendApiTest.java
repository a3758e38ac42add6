/*
 * Checks server rules by sending requests through Social.call to the server that TestServer starts
 * once for the class. The rules covered are list paging with its total, reply counts and reply
 * paging under a top comment, and that a verification code works only while it is the latest one
 * and only once. Each test registers its own user with Social.registerAndUse and passes that
 * user's session key with every logged-in call, so the tests share no posts or comments.
 */
package backend;

import static com.example.yeastjun.support.Social.call;
import static com.example.yeastjun.support.Social.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.example.yeastjun.post.home.fragment.model.TGCommentModel;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.support.Social;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.utils.sql.TGUserModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The backend replacement's own rules, through the app's Http.post2: pages, reply counts, codes. */
@RunWith(RobolectricTestRunner.class)
public class BackendApiTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * Session key read from the user's extension data, sent as the "sessionkey" parameter.
     */
    private static String key(TGUserModel u) {
        return u.getUserExt().getSessionKey();
    }

    @Test
    public void listsArePagedNewestFirstWithTheTotal() {
        TGUserModel me = Social.registerAndUse("secret1");
        for (int i = 1; i <= 5; i++) {
            Social.publish("Page post " + i, "#study", new Object[]{"k" + i + ".png", 0, 0});
        }
        // Five posts, newest first, fall on pages as 5,4 | 3,2 | 1, so page 2 of size 2 starts
        // with post 3; the total still counts all five.
        Social.Answer second = call("sharePost/list.do", params("authorUserId", me.getServiceId(), "pageNumber", 2, "pageSize", 2,
                "sessionkey", key(me)), TGPostModel.class, false);
        List<?> page = (List<?>) second.obj;
        assertEquals(2, page.size());
        assertEquals("Page post 3", ((TGPostModel) page.get(0)).getTitle());
        assertEquals(Integer.valueOf(5), second.page.getTotalCount());
        assertEquals(Integer.valueOf(2), second.page.getPageNo());
        // Page 4 lies past the last of the three pages and must come back as an empty list.
        Social.Answer past = call("sharePost/list.do", params("authorUserId", me.getServiceId(), "pageNumber", 4, "pageSize", 2,
                "sessionkey", key(me)), TGPostModel.class, false);
        assertEquals(0, ((List<?>) past.obj).size());
    }

    @Test
    public void topCommentsCountTheirRepliesAndRepliesArePaged() {
        TGUserModel me = Social.registerAndUse("secret1");
        TGPostModel post = Social.publish("Thread", "#life", new Object[]{"t.png", 0, 0});
        TGCommentModel top = (TGCommentModel) call("comment/v1/add.do", params("sharePostId", post.getId(), "content", "top",
                "sessionkey", key(me)), TGCommentModel.class, false).obj;
        TGCommentModel first = null;
        // Seven replies go under the top comment: the first has no replyId, and each later one
        // answers that first reply.
        for (int i = 1; i <= 7; i++) {
            TGCommentModel reply = (TGCommentModel) call("comment/v1/add.do", params("sharePostId", post.getId(), "parentId", top.getId(),
                    "replyId", first == null ? null : first.getId(), "content", "r" + i, "sessionkey", key(me)), TGCommentModel.class, false).obj;
            first = first == null ? reply : first;
        }
        TGCommentModel listed = (TGCommentModel) ((List<?>) call("comment/v1/list.do", params("sharePostId", post.getId(),
                "pageNumber", 1, "pageSize", 20, "sessionkey", key(me)), TGCommentModel.class, false).obj).get(0);
        // In the main list the top comment carries the full reply count, 7, but previews only two
        // replies; the second of these points back to the top comment and has subType 2.
        assertEquals(Integer.valueOf(7), listed.getPaginationVo().getTotalCount());
        assertEquals(2, listed.getSubList().size());
        assertEquals(Integer.valueOf(2), listed.getSubList().get(1).getSubType());
        assertEquals(top.getId(), listed.getSubList().get(1).getParentId());

        // Reply paging on the top comment: six per page leaves only the seventh reply, r7, on page
        // 2. It answers the first reply, so its reply-author name is the user's own.
        Social.Answer replies = call("comment/v1/list.do", params("commentId", top.getId(), "pageNumber", 2, "pageSize", 6,
                "sessionkey", key(me)), TGCommentModel.class, false);
        assertEquals(1, ((List<?>) replies.obj).size());
        assertEquals("r7", ((TGCommentModel) ((List<?>) replies.obj).get(0)).getContent());
        assertEquals(me.getUsername(), ((TGCommentModel) ((List<?>) replies.obj).get(0)).getReplayAuthorname());
        assertEquals(Integer.valueOf(7), replies.page.getTotalCount());
        TGPostModel counted = (TGPostModel) call("sharePost/detail.do", params("sharePostId", post.getId(), "sessionkey", key(me)),
                TGPostModel.class, false).obj;
        // The post's count takes in every comment: 1 top comment plus 7 replies make 8.
        assertEquals(Integer.valueOf(8), counted.getCommentCount());
    }

    @Test
    public void aSupersededOrUsedCodeIsRefused() {
        String email = Social.uniqueEmail();
        // Requesting a second code makes the first one stale; TestServer.codeFor reads the code
        // the server holds for the address at that moment.
        call("email/getVerificationCode.do", params("email", email), null, true);
        String stale = TestServer.codeFor(email);
        call("email/getVerificationCode.do", params("email", email), null, true);
        String fresh = TestServer.codeFor(email);
        Social.Answer refused = call("user/emailRegister.do", params("email", email, "code", stale, "password", "secret1"),
                TGUserModel.class, true);
        assertNull(refused.obj);
        assertEquals("wrong verification code", refused.msg);
        assertNotNull(call("user/emailRegister.do", params("email", email, "code", fresh, "password", "secret1"), TGUserModel.class, true).obj);
        // Once used to register, the fresh code is spent too, so a password reset with it gets the
        // same refusal.
        Social.Answer reused = call("user/resetPassword.do", params("email", email, "code", fresh, "password", "other12"),
                TGUserModel.class, true);
        assertNull(reused.obj);
        assertEquals("wrong verification code", reused.msg);
    }
}
