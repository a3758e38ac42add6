/*
 * Exercises Http.post2 through Social.call against a TestServer: encrypted parameters too long for
 * one Base64 line, the failure forms of the response envelope, and typed list results with
 * pagination. Answers are read from Social.Answer's obj, code, failed, msg and page fields.
 */
package com.example.yeastjun.utils;

import static com.example.yeastjun.support.Social.call;
import static com.example.yeastjun.support.Social.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.support.Social;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.utils.sql.TGUserModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Http.post2 against the backend replacement: encrypted requests and the envelope's success and failure forms. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void encryptedParamsSpanningSeveralBase64LinesReachTheServer() {
        // The long address makes the encrypted JSON long enough to wrap onto several Base64 lines.
        String email = "a.rather.long.address.for.several.base64.lines." + System.nanoTime() + "@example.com";
        // Non-ASCII characters check that the text survives encryption and decoding unchanged.
        String password = "pässwörd-with-unicode-密码";
        // Guards the premise: the ciphertext must really contain a line break.
        assertTrue(AesUtil.encrypt("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}").contains("\n"));
        Social.register(email, password);
        Social.Answer login = call("user/emailLogin.do", params("email", email, "password", password), TGUserModel.class, true);
        assertEquals(email, ((TGUserModel) login.obj).getEmail());
        // Code 0 is the success form of the envelope.
        assertEquals(Integer.valueOf(0), login.code);
    }

    @Test
    public void untypedRefusalsMissingSessionsAndUnknownPathsAreFailures() {
        TGUserModel me = Social.register(Social.uniqueEmail(), "secret1");
        // No post has this id, so the like is refused and carries no object.
        Social.Answer like = call("like/add.do", params("sharePostId", 999999, "sessionkey", me.getUserExt().getSessionKey()), null, false);
        assertTrue(like.failed);
        assertNull(like.obj);
        // The literal text "null" as a session is refused.
        Social.Answer mine = call("user/owndetailForPost.do", params("sessionkey", "null"), TGUserModel.class, false);
        assertTrue(mine.failed);
        Social.Answer unknown = call("nothing/here.do", params("sessionkey", me.getUserExt().getSessionKey()), null, false);
        assertTrue(unknown.failed);
        // An unknown path fails with code -23.
        assertEquals(Integer.valueOf(-23), unknown.code);
    }

    @Test
    public void listsAreTypedWithTheirPagination() {
        TGUserModel me = Social.register(Social.uniqueEmail(), "secret1");
        // A new account follows no one, so its follow feed is empty but still carries pagination:
        // total 0 on page 1.
        Social.Answer empty = call("sharePost/listOfFollow.do", params("pageNumber", 1, "pageSize", 6, "sessionkey",
                me.getUserExt().getSessionKey()), TGPostModel.class, false);
        assertEquals(0, ((List<?>) empty.obj).size());
        assertEquals(Integer.valueOf(0), empty.page.getTotalCount());
        assertEquals(Integer.valueOf(1), empty.page.getPageNo());
    }
}
