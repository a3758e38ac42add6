/*
 * Tests how the base activity's QR handler reacts to scanned text, using the folder list screen as
 * the concrete host. Share links are built the way the code under test reads them: the base
 * domain, a share/post fragment, and an AES-encrypted JSON payload URL-encoded into the encryt
 * parameter. A readable post link opens post detail, plain text goes to the clipboard and other
 * URLs open a browser view. A wrong type, an unreadable payload or an empty string only show a
 * toast.
 */
package com.example.yeastjun.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.example.yeastjun.filesystem.local.TGFileListOfFolderActivity;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.post.home.TGPostDetailActivity;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.utils.AesUtil;
import com.example.yeastjun.utils.Http;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/** What a scanned code does (TGFileBaseActivity.handleQRCodeResult). */
@RunWith(RobolectricTestRunner.class)
public class TGFileBaseActivityQRCodeResultTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * URL encoding turns the cipher text's special characters and any line breaks into percent
     * escapes, so the whole cipher survives as one query value.
     */
    private static String shareLink(String json) throws Exception {
        return Http.getBaseDomainUrl() + "#/share/post?encryt=" + URLEncoder.encode(AesUtil.encrypt(json), "UTF-8");
    }

    /**
     * The intent carries the repository folder model under the key model, which the folder screen
     * reads from its intent.
     */
    private static TGFileBaseActivity folderScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TGFileListOfFolderActivity.class)
                .putExtra("model", TGFileManager.share().fetchRepository());
        return Robolectric.buildActivity(TGFileListOfFolderActivity.class, intent).setup().get();
    }

    @Test
    public void plainTextIsCopiedAPostLinkOpensThePostOtherLinksOpenTheBrowser() throws Exception {
        TGFileBaseActivity activity = folderScreen();

        // Text that is not a link is copied to the clipboard, and no activity is started for it.
        activity.handleQRCodeResult("Meet at the harbour, 7 pm");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Meet at the harbour, 7 pm", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a payload long enough for Base64.DEFAULT to break its line survives the link
        activity.handleQRCodeResult(shareLink("{\"type\":120,\"postId\":31,\"note\":\"a longer payload that wraps its base64 text\"}"));
        // A payload with type 120 and postId 31 opens post detail with a TGPostModel whose id is
        // 31.
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(TGPostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(Integer.valueOf(31), ((TGPostModel) post.getSerializableExtra("TGPostModel")).getId());

        // A URL without the share prefix is passed unchanged to an ACTION_VIEW intent.
        activity.handleQRCodeResult("https://example.org/page?x=1");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/page?x=1", browser.getDataString());
    }

    @Test
    public void aShareLinkThatDoesNotReadAsAPostOpensNothing() throws Exception {
        TGFileBaseActivity activity = folderScreen();

        // This payload decrypts, but type 130 does not read as a post, so only the toast appears.
        activity.handleQRCodeResult(shareLink("{\"type\":130,\"postId\":31}"));
        assertEquals("unknow type QR.!", ShadowToast.getTextOfLatestToast());
        // This parameter is not a valid cipher, so decryption fails and a different toast is
        // shown.
        activity.handleQRCodeResult(Http.getBaseDomainUrl() + "#/share/post?encryt=bm90LWNpcGhlcg%3D%3D");
        assertEquals("decrypt failture.!", ShadowToast.getTextOfLatestToast());
        activity.handleQRCodeResult("");
        assertEquals("it is  empty!", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null only if none of the three inputs started an
        // activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
