/*
 * Runs the post publish, edit and delete flows through the app's screens against TestServer. The
 * field helper picks the text box in a given form row. The myPosts helper lists a user's posts
 * through sharePost/list.do using that user's session key. The editMine helper opens a post's
 * detail screen and then its edit screen from the menu. The myPicturePost helper uploads a square
 * PNG and publishes it. Each test registers a new user, so that user's post list holds only the
 * posts the test itself made.
 */
package com.example.yeastjun.post.release;

import static com.example.yeastjun.support.Social.byId;
import static com.example.yeastjun.support.Social.call;
import static com.example.yeastjun.support.Social.params;
import static com.example.yeastjun.support.Social.tap;
import static com.example.yeastjun.support.Social.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.TGTabBarActivity;
import com.example.yeastjun.filesystem.local.TGFileListOfFolderActivity;
import com.example.yeastjun.post.home.TGPostDetailActivity;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.support.Social;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.sql.TGResource;
import com.example.yeastjun.utils.sql.TGUserModel;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.ypx.imagepicker.activity.PickerHostActivity;
import com.ypx.imagepicker.bean.ImageItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * The value returned by texts(rows) is discarded, and the call comes before the lookup by
     * adapter position. If the row at that position has no bound view holder, the lookup throws a
     * NullPointerException.
     */
    private static EditText field(RecyclerView rows, int position) {
        texts(rows);
        return (EditText) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.pr_edittext);
    }

    private static List<?> myPosts(TGUserModel me) {
        // The list is requested with the given user's author id and session key rather than the
        // current login's, and its obj field is cast to a List of TGPostModel.
        return (List<?>) call("sharePost/list.do", params("authorUserId", me.getServiceId(), "sessionkey", me.getUserExt().getSessionKey()),
                TGPostModel.class, false).obj;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void publishesAFolderToTheStoreAndShowsItInMyPosts() throws Exception {
        TGUserModel me = Social.registerAndUse("secret1");
        // System.nanoTime gives the folder a unique name, and the name is later expected to appear
        // in the release form's rows.
        String name = "Trip" + System.nanoTime();
        File dir = new File(TGFileManager.share().fetchRepositoryFile(), name);
        Social.png(new File(dir, "beach.png"), 60, 40);
        Social.png(new File(dir, "dunes.png"), 60, 40);
        // The cover file, under TGFolderModel.coverNameAndSuff, is what later becomes the second
        // download resource, checked at the zip's cover subtype.
        Social.png(new File(dir, TGFolderModel.coverNameAndSuff), 50, 50);
        File photo = Social.png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), 80, 40);
        // The tab bar is built now and paused and resumed at the end, so its me tab reloads and
        // shows the new post.
        ActivityController<TGTabBarActivity> tabs = Robolectric.buildActivity(TGTabBarActivity.class).setup();

        // The folder path is given relative to the repository with a leading separator.
        TGFolderModel folder = new TGFolderModel(File.separator + name, 1, false);
        TGFileListOfFolderActivity list = Robolectric.buildActivity(TGFileListOfFolderActivity.class,
                new Intent().putExtra("model", folder)).setup().get();
        list.findViewById(R.id.toolbar_right).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the releaseStore item, which is how
        // the release screen gets started for a result.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.releaseStore));
        Intent release = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(TGPostReleaseActivity.class.getName(), release.getComponent().getClassName());

        ActivityController<TGPostReleaseActivity> controller = Robolectric.buildActivity(TGPostReleaseActivity.class, release).setup();
        TGPostReleaseActivity a = controller.get();
        RecyclerView rows = (RecyclerView) a.findViewById(R.id.recyclerview);
        assertTrue(texts(rows).contains(name));
        // Row 1 holds the media grid, and its last child is the add cell whose background click
        // opens the picker.
        RecyclerView media = (RecyclerView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recyclerview);
        byId(media.getChildAt(media.getChildCount() - 1), R.id.pitem_bg).performClick();
        PickerHostActivity picker = Robolectric.buildActivity(PickerHostActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The picker's own request is answered with RESULT_OK and the photo's file Uri, which
        // brings the picked image back into the release form.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Rows 2, 3 and 4 take the title, body and tags in that order.
        field(rows, 2).setText("Sand and sea");
        field(rows, 3).setText("Two days by the sea.");
        field(rows, 4).setText("#travel #seaside");

        a.findViewById(R.id.pr_release_textview).performClick();
        // Releasing finishes the screen once the upload and publish are done, and the result code
        // must be RESULT_OK.
        TestServer.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        TGPostModel post = (TGPostModel) myPosts(me).get(0);
        assertEquals("Sand and sea", post.getTitle());
        assertEquals("#travel #seaside", post.getAllTagsStr());
        // A folder post has one display resource, the thumbnail, and two downloads: the zip first
        // and the zip's cover second.
        assertEquals(1, post.getResources().size());
        assertEquals(TGResource.SubTypePostThumnail, (int) post.getThumResource().getSubType());
        assertEquals(2, post.getDownlaodResources().size());
        TGResource zip = post.getDownlaodResources().get(0);
        assertEquals(TGResource.SubTypeCanDownlaodAttachementForPost, (int) zip.getSubType());
        // ISO_8859_1 maps each byte to one char, so the binary zip survives as a String. "PK" is
        // the zip header signature, and the entry names appear as plain text in the archive
        // headers.
        String zipped = new String(Social.fetch(zip.getFilepath()), StandardCharsets.ISO_8859_1);
        assertTrue(zipped.startsWith("PK") && zipped.contains("beach.png") && zipped.contains("dunes.png"));
        assertEquals(TGResource.SubTypecoverOfAttachementZip, (int) post.getDownlaodResources().get(1).getSubType());
        byte[] square = Social.fetch(post.getResources().get(0).getFilepath());
        android.graphics.Bitmap shown = android.graphics.BitmapFactory.decodeByteArray(square, 0, square.length);
        // The stored thumbnail has equal width and height, although the picked photo was 80×40.
        assertEquals(shown.getWidth(), shown.getHeight());

        tabs.pause().resume();
        tabs.get().findViewById(R.id.tab_me).performClick();
        TestServer.waitFor(() -> texts(tabs.get().findViewById(R.id.fragment_me)).contains("Sand and sea"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void publishesAPhotoPickedFromTheTabBarWithoutAFolder() throws Exception {
        TGUserModel me = Social.registerAndUse("secret1");
        File photo = Social.png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "tab.png"), 80, 40);
        ImageItem item = new ImageItem();
        item.setPath(photo.getPath());
        item.setUriPath(Uri.fromFile(photo).toString());
        item.setMimeType("image/png");
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        TGPostReleaseActivity a = Robolectric.buildActivity(TGPostReleaseActivity.class,
                new Intent().putExtra("models", items)).setup().get();
        RecyclerView rows = (RecyclerView) a.findViewById(R.id.recyclerview);
        field(rows, 2).setText("Just a photo");
        field(rows, 3).setText("Picked from the tab bar.");
        field(rows, 4).setText("#photo");

        a.findViewById(R.id.pr_release_textview).performClick();
        TestServer.waitFor(a::isFinishing);
        TGPostModel post = (TGPostModel) myPosts(me).get(0);
        assertEquals("Just a photo", post.getTitle());
        // Without a folder, no zip or cover is attached, so the post has no download resources.
        assertEquals(0, post.getDownlaodResources().size());
    }

    /** My post, open in the detail screen, its edit screen started from the menu's "编辑". */
    private static TGPostUpdateActivity editMine(TGPostModel post, TGPostDetailActivity[] detail) {
        detail[0] = Robolectric.buildActivity(TGPostDetailActivity.class, new Intent().putExtra("TGPostModel", post)).setup().get();
        TGPostDetailActivity d = detail[0];
        // The sheet adapter must have rows before the menu opens, or the tap on "编辑" would find
        // nothing.
        TestServer.waitFor(() -> ((RecyclerView) d.findViewById(R.id.sheet_recyclerview)).getAdapter().getItemCount() > 0);
        d.findViewById(R.id.toolbar_right).performClick();
        tap(d.findViewById(R.id.bottom_sheet), "编辑");
        // The edit screen is built from the intent that the detail screen started for a result.
        return Robolectric.buildActivity(TGPostUpdateActivity.class, shadowOf(d).getNextStartedActivityForResult().intent).setup().get();
    }

    private static TGPostModel myPicturePost(String title) throws Exception {
        // Each call writes a uniquely named 40×40 PNG and uploads it as a picture, with 0 as the
        // third argument.
        String key = Social.upload(Social.png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "m" + System.nanoTime() + ".png"), 40, 40),
                TGResource.FileTypePicture, 0);
        // The resource triple is the upload key followed by 0 and 0.
        return Social.publish(title, "#life", new Object[]{key, 0, 0});
    }

    @Test
    public void editsMyPost() throws Exception {
        TGUserModel me = Social.registerAndUse("secret1");
        TGPostModel post = myPicturePost("First title");
        TGPostDetailActivity[] detail = new TGPostDetailActivity[1];
        TGPostUpdateActivity edit = editMine(post, detail);
        RecyclerView rows = (RecyclerView) edit.findViewById(R.id.recyclerview);
        // In the edit form, row 1 is the title.
        field(rows, 1).setText("Better title");
        edit.findViewById(R.id.pr_release_textview).performClick();
        // The server is polled until the title has changed, and only then does the test wait for
        // the screen to close.
        TestServer.waitFor(() -> "Better title".equals(((TGPostModel) myPosts(me).get(0)).getTitle()));
        TestServer.waitFor(edit::isFinishing);
        TGPostModel saved = (TGPostModel) myPosts(me).get(0);
        assertEquals(1, saved.getResources().size());
        // The image is still stored and can be fetched after the edit, so editing the title keeps
        // the post's resource.
        assertTrue(Social.fetch(saved.getResources().get(0).getFilepath()).length > 0);
        // The detail screen that opened the editor must show the new title once the edit is done.
        TestServer.waitFor(() -> texts(detail[0].findViewById(android.R.id.content)).contains("Better title"));
    }

    @Test
    public void deletesMyPost() throws Exception {
        TGUserModel me = Social.registerAndUse("secret1");
        TGPostModel post = myPicturePost("Short lived");
        TGPostDetailActivity[] detail = new TGPostDetailActivity[1];
        TGPostUpdateActivity edit = editMine(post, detail);
        // The edit screen's right toolbar button asks for confirmation, and the positive button of
        // the latest AlertDialog confirms the delete.
        edit.findViewById(R.id.toolbar_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(edit::isFinishing);
        assertEquals(0, myPosts(me).size());
        // After deletion, a detail request for the post id returns no object.
        assertNull(call("sharePost/detail.do", params("sharePostId", post.getId(), "sessionkey", TGUserManager.share().getSessionkey()),
                TGPostModel.class, false).obj);
        // The edit screen reports RESULT_OK back to the detail screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }
}
