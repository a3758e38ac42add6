/*
 * Checks that the QR code shown for a post decodes back to that post and that the share card can
 * be saved. A new guest creates a post through sharePost/add.do with a cover image and a zip
 * resource. The QR screen is opened with the post in its "model" extra. The test saves the
 * rendered QR bitmap as a PNG, scans it with ScanCodeConfig and checks the link's prefix. It then
 * URL-decodes and AES-decrypts the encryt parameter and checks the type and post id in the
 * resulting JSON. Finally the toolbar's right button saves the card, and the test checks the toast
 * and the single saved file.
 */
package com.example.yeastjun.post.home;

import static com.example.yeastjun.support.MsgPaySupport.as;
import static com.example.yeastjun.support.MsgPaySupport.call;
import static com.example.yeastjun.support.MsgPaySupport.logInNewGuest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.example.yeastjun.R;
import com.example.yeastjun.filesystem.local.fragment.model.TGQRResultModel;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.utils.AesUtil;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.RegexUtil;
import com.example.yeastjun.utils.Utils;
import com.example.yeastjun.utils.sql.TGUserModel;
import com.yxing.ScanCodeConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;

/**
 * Native graphics mode gives the bitmap real pixels, which the scanner needs in order to decode
 * the code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TGPostQRCreateActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void thePostsQRCodeReadsBackToThePostAndTheCardIsSaved() throws Exception {
        TGUserModel me = logInNewGuest();
        TGPostModel post = (TGPostModel) call("sharePost/add.do", as(me, "type", 6, "title", "Map pack", "body", "Maps",
                "tags", "#travel", "coinCount", 0, "jsonResourceUrls",
                "[{\"url\":\"cover.jpg\",\"fileType\":0,\"subType\":41},{\"url\":\"maps.zip\",\"fileType\":40,\"subType\":40}]"),
                TGPostModel.class, false);
        // The storage permission is granted before the activity is built, so the save at the end
        // does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the post detail's menu passes the post as "model"
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TGPostQRCreateActivity.class).putExtra("model", post);
        TGPostQRCreateActivity screen = Robolectric.buildActivity(TGPostQRCreateActivity.class, intent).setup().get();
        ImageView qr = screen.findViewById(R.id.qrcode_img);
        // The QR image is set asynchronously, so the test waits until the view holds a
        // BitmapDrawable before reading its bitmap.
        TestServer.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);

        File png = new File(screen.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            ((BitmapDrawable) qr.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scanner reads from a file Uri, which is why the bitmap is first written to a PNG in
        // the cache directory.
        String link = ScanCodeConfig.scanningImage(screen, Uri.fromFile(png));
        assertTrue(link, link.startsWith(Http.getBaseDomainUrl() + "#/share/post?encryt="));
        // The steps run in reverse of how the link was built: the encryt value is URL-decoded
        // first, and only then AES-decrypted into JSON.
        String json = AesUtil.decrypt(URLDecoder.decode(RegexUtil.fetchUrlParam("encryt", link), "UTF-8"));
        TGQRResultModel result = Utils.jsonToObject(json, TGQRResultModel.class);
        // The decoded result must carry type 120 and the id of the post created above.
        assertEquals(120, result.getType());
        assertEquals(post.getId(), result.getPostId());

        screen.findViewById(R.id.toolbar_right).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Exactly one file in luoluoImges shows that one click wrote one card.
        File[] saved = new File(screen.getExternalCacheDir(), "luoluoImges").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
    }
}
