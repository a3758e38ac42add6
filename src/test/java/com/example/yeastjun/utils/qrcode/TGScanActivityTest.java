/*
 * Follows the whole pick-an-image path. A scan cell in the repository opens the folder screen,
 * which starts TGScanActivity for a result. Pressing the toolbar's right button there leads to
 * PickerHostActivity, and picking a QR image of a shared post link opens TGPostDetailActivity for
 * that post. Robolectric records started activities without running them, so each next screen is
 * built from the recorded intent and each result is handed back with receiveResult. Native
 * graphics mode lets the generated QR bitmap hold real pixels for the later decode.
 */
package com.example.yeastjun.utils.qrcode;

import static com.example.yeastjun.support.MsgPaySupport.next;
import static com.example.yeastjun.support.MsgPaySupport.tapText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.example.yeastjun.R;
import com.example.yeastjun.TGTabBarActivity;
import com.example.yeastjun.filesystem.local.TGFileListOfFolderActivity;
import com.example.yeastjun.post.home.TGPostDetailActivity;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.utils.AesUtil;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.file.TGFileFunction;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.yxing.ScanCodeConfig;
import com.ypx.imagepicker.activity.PickerHostActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

/** The repository's Scan cell, its "pick an image" path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TGScanActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void aPickedImageOfAPostsQRCodeOpensThePost() throws Exception {
        // The link carries the post as AES-encrypted JSON, URL-encoded. Type 120 and postId 4242
        // are what the detail screen must end up with.
        String link = Http.getBaseDomainUrl() + "#/share/post?encryt="
                + URLEncoder.encode(AesUtil.encrypt("{\"type\":120,\"postId\":4242}"), "UTF-8");
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "post-qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The QR image is saved as a PNG in the cache folder so that the picker can return its
            // file URI.
            ScanCodeConfig.createQRCodeWithLogo(link, null).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // These permissions are granted up front, so the flow never has to answer a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        TGFolderModel root = TGFileManager.share().fetchRepository();
        // what the transfer screen's Scan row makes
        TGFileFunction.createBy(root.getRelativePath(), root.getBaseAdressType(), true, "Scan it", TGFileFunction.TGFunctionTypeScanQRCode);
        TGTabBarActivity tabs = Robolectric.buildActivity(TGTabBarActivity.class).setup().get();

        tapText(tabs, "Scan it");
        // the folder screen opens over the repository and runs the cell
        TGFileListOfFolderActivity folder = next(tabs, TGFileListOfFolderActivity.class);
        ShadowActivity.IntentForResult scanning = shadowOf(folder).getNextStartedActivityForResult();
        assertEquals(TGScanActivity.class.getName(), scanning.intent.getComponent().getClassName());
        TGScanActivity scan = Robolectric.buildActivity(TGScanActivity.class, scanning.intent).setup().get();
        // The scan screen sets a result, and the test copies it to the folder screen by hand.
        scan.findViewById(R.id.toolbar_right).performClick();
        shadowOf(folder).receiveResult(scanning.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());

        PickerHostActivity picker = next(folder, PickerHostActivity.class);
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Answers the gallery request as if the PNG had been chosen: RESULT_OK with its file URI.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        Intent opened = shadowOf(folder).getNextStartedActivity();
        assertEquals(TGPostDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The id 4242 shows that the link was decrypted and parsed all the way down to the post
        // id.
        assertEquals(Integer.valueOf(4242), ((TGPostModel) opened.getSerializableExtra("TGPostModel")).getId());
    }
}
