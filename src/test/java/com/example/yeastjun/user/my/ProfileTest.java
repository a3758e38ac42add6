/*
 * Checks the profile screens against a TestServer: the counts and lists on the my-page tab,
 * refreshing when a login happens elsewhere, and the edit hub whose name, sex, bio, avatar and
 * header background editors save to the server. Fixtures are set up directly over HTTP with
 * Social.call and Social.publish. The screens are then built in Robolectric, and each test waits
 * with TestServer.waitFor until the asynchronous results show up. The edit tests go through edit
 * or pick, which walk the hub through its lifecycle the way a real navigation would. Results are
 * checked both in the hub's rows and through fromServer.
 */
package com.example.yeastjun.user.my;

import static com.example.yeastjun.support.Social.byId;
import static com.example.yeastjun.support.Social.call;
import static com.example.yeastjun.support.Social.params;
import static com.example.yeastjun.support.Social.tap;
import static com.example.yeastjun.support.Social.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.yeastjun.R;
import com.example.yeastjun.TGTabBarActivity;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.support.Social;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.user.TGEmailLoginActivity;
import com.example.yeastjun.utils.sql.TGResource;
import com.example.yeastjun.utils.sql.TGUserModel;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.ypx.imagepicker.activity.PickerHostActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    private static String session(TGUserModel u) {
        // The session key sent with every authenticated call made on behalf of that user.
        return u.getUserExt().getSessionKey();
    }

    /**
     * Writes a uniquely named 40×30 PNG to the cache dir, uploads it as a post picture and returns
     * what upload gives back, which publish takes as the first element of its resource array.
     */
    private static String picture() throws Exception {
        return Social.upload(Social.png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + System.nanoTime() + ".png"), 40, 30),
                TGResource.FileTypePicture, TGResource.SubTypePostResource);
    }

    private static View me(TGTabBarActivity a) {
        // Looked up again on every call, so the checks always read the current my-page fragment
        // view.
        return a.findViewById(R.id.fragment_me);
    }

    @Test
    public void myPageShowsCountsMyPostsAndMyCollections() throws Exception {
        TGUserModel other = Social.registerAndUse("secret1");
        Social.publish("Beta post", "#life", new Object[]{picture(), 0, 0});
        // Registered last, so this account is the one the tab activity opens as.
        TGUserModel me = Social.registerAndUse("secret1");
        Social.publish("Alpha post", "#travel", new Object[]{picture(), 0, 0});
        call("user/v1/follow.do", params("followedUserId", me.getServiceId(), "sessionkey", session(other)), null, false);
        call("user/v1/follow.do", params("followedUserId", other.getServiceId(), "sessionkey", session(me)), null, false);
        // The id of the post to collect, looked up with its author's session.
        Integer beta = postOf(other, "Beta post");
        call("like/add.do", params("sharePostId", postOf(me, "Alpha post"), "sessionkey", session(other)), null, false);
        call("collection/add2.do", params("sharePostId", beta, "sessionkey", session(me)), null, false);

        TGTabBarActivity a = Robolectric.buildActivity(TGTabBarActivity.class).setup().get();
        a.findViewById(R.id.tab_me).performClick();
        TestServer.waitFor(() -> texts(me(a)).contains("Alpha post"));
        assertEquals(me.getUsername(), ((TextView) byId(me(a), R.id.puo_name_textview)).getText().toString());
        // Following 1, fans 1 and likes 1, all coming from the other account.
        assertEquals("1", ((TextView) byId(me(a), R.id.puo_followvalue_textview)).getText().toString());
        assertEquals("1", ((TextView) byId(me(a), R.id.puo_fansvalue_textview)).getText().toString());
        assertEquals("1", ((TextView) byId(me(a), R.id.puo_likevalue_textview)).getText().toString());

        // The collections tab should list the other account's post.
        byId(me(a), R.id.text_collect).performClick();
        TestServer.waitFor(() -> texts(me(a)).contains("Beta post"));
    }

    /**
     * Lists the author's posts filtered by title and takes the first; no match throws
     * IndexOutOfBoundsException.
     */
    private static Integer postOf(TGUserModel author, String title) {
        List<?> posts = (List<?>) call("sharePost/list.do", params("authorUserId", author.getServiceId(),
                "title", title, "sessionkey", session(author)), TGPostModel.class, false).obj;
        return ((TGPostModel) posts.get(0)).getId();
    }

    @Test
    public void aLoginElsewhereRefreshesMyPage() {
        // No login happens first, so the tab opens as a guest.
        TGTabBarActivity a = Robolectric.buildActivity(TGTabBarActivity.class).setup().get();
        a.findViewById(R.id.tab_me).performClick();
        TestServer.waitFor(() -> texts(me(a)).stream().anyMatch(t -> t.startsWith("Guest"))); // the start's visitor
        TGEmailLoginActivity login = Robolectric.buildActivity(TGEmailLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_edit)).setText("tester@example.com");
        ((EditText) login.findViewById(R.id.password_edit)).setText("123456");
        // The login happens in a separate activity; the my-page view that is already open must
        // update without being rebuilt.
        login.findViewById(R.id.finishe_text).performClick();
        TestServer.waitFor(() -> texts(me(a)).contains("Tester"));
    }

    /** Opens the edit hub's row, changes it in its editor, saves, and returns to the hub. */
    private static TGUserInfoActivity edit(String row, Class<? extends Activity> editorClass, Consumer<Activity> change) {
        // Built through a controller so the hub's lifecycle can be driven step by step.
        ActivityController<TGUserInfoActivity> hub = Robolectric.buildActivity(TGUserInfoActivity.class).setup();
        tap(hub.get().recyclerView, row);
        Intent started = shadowOf(hub.get()).getNextStartedActivity();
        // Pausing and stopping the hub copies what happens when the editor comes to the front.
        hub.pause().stop();
        assertEquals(editorClass.getName(), started.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(editorClass, started).setup().get();
        change.accept(editor);
        // toolbar_right is the editor's save action; the editor finishes once the save request is
        // done.
        editor.findViewById(R.id.toolbar_right).performClick();
        TestServer.waitFor(editor::isFinishing);
        // Restarting and resuming the hub runs its return path, which must show the saved value.
        hub.restart().start().resume();
        return hub.get();
    }

    private static TGUserModel fromServer() {
        // Reads the current user's profile from the server with the session held by TGUserManager.
        return (TGUserModel) call("user/owndetailForPost.do", params("sessionkey", TGUserManager.share().getSessionkey()), TGUserModel.class, false).obj;
    }

    @Test
    public void aStoredUserTakesACoinCountOfZeroAndAClearedEmail() {
        // Two saves share one serviceId; the second model sets no coin count and no email.
        TGUserModel before = new TGUserModel();
        before.setServiceId(424242);
        before.setCoinCount(5);
        before.setEmail("old@example.com");
        before.saveOrUpdate();
        TGUserModel now = new TGUserModel();
        now.setServiceId(424242);
        now.saveOrUpdate();
        // The row found for that serviceId must carry the second model's defaults and nothing left
        // over from the first save.
        TGUserModel stored = LitePal.where("serviceId = ?", "424242").find(TGUserModel.class).get(0);
        assertEquals(0, stored.getCoinCount());
        assertEquals(null, stored.getEmail());
    }

    @Test
    public void editsTheName() {
        Social.registerAndUse("secret1");
        // The hub row is found by its label, Name; the editor's text field takes the new name.
        TGUserInfoActivity hub = edit("Name", TGUserEditorUserNameActivity.class, e -> ((EditText) e.findViewById(R.id.pdc_input_edittext)).setText("Renamed"));
        assertEquals("Renamed", fromServer().getUsername());
        assertTrue(texts(hub.recyclerView).contains("Renamed"));
    }

    @Test
    public void editsTheSex() {
        Social.registerAndUse("secret1");
        TGUserInfoActivity hub = edit("Sex", TGUserEditorSexActivity.class, e -> e.findViewById(R.id.puser_sex_womanbg).performClick());
        // Tapping the woman option stores sex 2 on the server.
        assertEquals(Integer.valueOf(2), fromServer().getSex());
        assertTrue(texts(hub.recyclerView).contains(hub.getString(R.string.Female)));
    }

    @Test
    public void editsTheBio() {
        Social.registerAndUse("secret1");
        TGUserInfoActivity hub = edit("Profile", TGUserEditorProfileActivity.class, e -> ((EditText) e.findViewById(R.id.pdc_input_edittext)).setText("I read comics"));
        assertEquals("I read comics", fromServer().getUserExt().getProfile());
        assertTrue(texts(hub.recyclerView).contains("I read comics"));
    }

    /** Taps the picture row, picks the file in the system picker the stand-in opens; crop and upload follow. */
    private static void pick(TGUserInfoActivity hub, int row, File png) {
        // Clicking the row opens the picker host, which asks for a file with a GET_CONTENT request
        // for a result. Answering it with the PNG's file URI starts the crop and upload, which run
        // on asynchronously.
        byId(hub.recyclerView, row).performClick();
        PickerHostActivity picker = Robolectric.buildActivity(PickerHostActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        Intent request = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    private static Bitmap load(String url) throws Exception {
        byte[] bytes = Social.fetch(url);
        // decodeByteArray returns null for bytes that are not an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changesAvatarAndHeaderBackgroundThroughPickerCropAndUpload() throws Exception {
        Social.registerAndUse("secret1");
        // A 200×100 image, so cropping shows up in the sizes of what comes back.
        File png = Social.png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), 200, 100);
        TGUserInfoActivity hub = Robolectric.buildActivity(TGUserInfoActivity.class).setup().get();

        pick(hub, R.id.puser_headimg, png);
        TestServer.waitFor(() -> fromServer().getHeadUrl() != null);
        Bitmap avatar = load(fromServer().getHeadUrl());
        // The avatar is square on the short side: 200×100 comes back as 100×100.
        assertEquals(100, avatar.getWidth());
        assertEquals(100, avatar.getHeight());
        // The upload overlay must be hidden once the avatar is saved.
        assertEquals(View.GONE, hub.findViewById(R.id.progress_bg_view).getVisibility());

        pick(hub, R.id.puser_headbgimg, png);
        TestServer.waitFor(() -> fromServer().getHeadBgResource() != null);
        TGResource bg = fromServer().getHeadBgResource();
        assertEquals(TGResource.SubTypeUserHeadBackground, (int) bg.getSubType());
        // The 100-pixel square is cut to 4:3, so 100 × 3 / 4 = 75 in height.
        Bitmap header = load(bg.getFilepath());
        assertEquals(100, header.getWidth()); // the picker's square, cropped again to 4:3
        assertEquals(75, header.getHeight());

        pick(hub, R.id.puser_headbgimg, png); // a second background replaces the first, also after reopening
        // The wait is on the hub's first row model, so it ends only when the screen itself shows a
        // new path.
        TestServer.waitFor(() -> !bg.getFilepath().equals(hub.datas.get(0).obj.getHeadBgResource().getFilepath()));
        String second = fromServer().getHeadBgResource().getFilepath();
        assertEquals(second, hub.datas.get(0).obj.getHeadBgResource().getFilepath());
        // A freshly built hub must also show the second background.
        TGUserInfoActivity reopened = Robolectric.buildActivity(TGUserInfoActivity.class).setup().get();
        assertEquals(second, reopened.datas.get(0).obj.getHeadBgResource().getFilepath());
    }
}
