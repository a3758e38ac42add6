/*
 * Drives the account screens in Robolectric against a TestServer that is started once for the
 * class: email login, registration, phone login, password reset, log out, account deletion and the
 * about-us page. Each test builds an activity, fills its fields through type, clicks the submit
 * view, and then blocks in TestServer.waitFor until the asynchronous request is done. Completion
 * is usually signalled by the activity finishing, or else by a toast or a list refresh. Results
 * are checked twice: through the user held by TGUserManager, and by calling the server directly
 * with Social.call. New accounts get unique emails or phone numbers so tests sharing the server do
 * not collide.
 */
package com.example.yeastjun.user;

import static com.example.yeastjun.support.Social.call;
import static com.example.yeastjun.support.Social.params;
import static com.example.yeastjun.support.Social.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;


import com.example.yeastjun.R;
import com.example.yeastjun.base.TGWebCommonActivity;
import com.example.yeastjun.support.Social;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.user.my.TGUserAboutUsActivity;
import com.example.yeastjun.user.my.TGUserInfoActivity;
import com.example.yeastjun.utils.sql.TGUserModel;
import com.example.yeastjun.utils.usermanager.TGUserManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void server() {
        // Every screen below sends its requests to this server, so it must be running before the
        // first test.
        TestServer.start();
    }

    /**
     * The cast has no check, so an id that is not an EditText throws ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Counts as logged in only if a user model exists, its email matches and it holds a session
     * key, so a guest or a session-less model fails.
     */
    private static boolean loggedInAs(String email) {
        TGUserModel u = TGUserManager.share().getUserModel();
        return u != null && email.equals(u.getEmail()) && u.getUserExt().getSessionKey() != null;
    }

    @Test
    public void emailLoginRefusesAWrongPasswordThenLogsIn() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are typed into.
        TGEmailLoginActivity a = Robolectric.buildActivity(TGEmailLoginActivity.class).setup().get();
        type(a, R.id.email_edit, "tester@example.com");
        type(a, R.id.password_edit, "654321");
        // The wrong password does not finish the activity, so the wait is on the failure toast
        // instead.
        a.findViewById(R.id.finishe_text).performClick();
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is passed as the assertion message, so a failure shows what the screen
        // actually said.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("wrong email or password"));
        assertFalse(TGUserManager.share().isLogin());

        // The same activity is reused after the refusal; a successful login is signalled by it
        // finishing.
        type(a, R.id.password_edit, "123456");
        a.findViewById(R.id.finishe_text).performClick();
        TestServer.waitFor(a::isFinishing);
        assertTrue(loggedInAs("tester@example.com"));
        assertEquals("Tester", TGUserManager.share().getUserModel().getUsername());
        // Login must also send a broadcast with the action "LoginBroadcastReceiver"; the
        // application shadow records every broadcast sent.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().anyMatch(i -> "LoginBroadcastReceiver".equals(i.getAction())));
    }

    @Test
    public void registersByEmailWithTheEmailedCode() {
        String email = Social.uniqueEmail();
        TGRegisterActivity a = Robolectric.buildActivity(TGRegisterActivity.class).setup().get();
        type(a, R.id.email_edit, email);
        // Asking for a code makes the server issue one for that email; codeFor stays null until
        // then.
        a.findViewById(R.id.fetch_code_text).performClick();
        TestServer.waitFor(() -> TestServer.codeFor(email) != null);
        type(a, R.id.code_edit, TestServer.codeFor(email));
        type(a, R.id.password_edit, "secret1");
        a.findViewById(R.id.finishe_text).performClick();
        TestServer.waitFor(a::isFinishing);
        // The register screen hands RESULT_OK back to its caller on success.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(loggedInAs(email));
        // A direct login with the new password returns a user model, so the server stored the
        // account and not just the app.
        assertNotNull(call("user/emailLogin.do", params("email", email, "password", "secret1"), TGUserModel.class, true).obj);
    }

    @Test
    public void phoneLoginWithTheSmsCode() {
        // "139" plus the first 8 digits of nanoTime gives an 11-digit number; for example
        // 1234567890123 becomes 13912345678.
        String phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
        TGPhoneLoginActivity a = Robolectric.buildActivity(TGPhoneLoginActivity.class).setup().get();
        // The phone login screen takes its number in the view with the email_edit id.
        type(a, R.id.email_edit, phone);
        a.findViewById(R.id.fetch_code_text).performClick();
        TestServer.waitFor(() -> TestServer.codeFor(phone) != null);
        type(a, R.id.code_edit, TestServer.codeFor(phone));
        a.findViewById(R.id.finishe_text).performClick();
        TestServer.waitFor(a::isFinishing);
        assertEquals(phone, TGUserManager.share().getUserModel().getPhone());
        // This check is false for a guest, so it shows that the login was a phone login.
        assertTrue(TGUserManager.share().isLoginByEmailOrPhone());
    }

    @Test
    public void resetsThePasswordWithTheEmailedCode() {
        String email = Social.uniqueEmail();
        Social.register(email, "before1");
        // Registration already issued a code. Keeping it lets the wait below tell a newly issued
        // reset code from the stale one.
        String used = TestServer.codeFor(email);
        TGForgetPasswordActivity a = Robolectric.buildActivity(TGForgetPasswordActivity.class).setup().get();
        type(a, R.id.email_edit, email);
        a.findViewById(R.id.fetch_code_text).performClick();
        TestServer.waitFor(() -> !used.equals(TestServer.codeFor(email)));
        type(a, R.id.code_edit, TestServer.codeFor(email));
        type(a, R.id.password_edit, "after12");
        a.findViewById(R.id.finishe_text).performClick();
        TestServer.waitFor(a::isFinishing);
        assertTrue(loggedInAs(email));
        // After the reset the old password yields no user while the new one does.
        assertNull(call("user/emailLogin.do", params("email", email, "password", "before1"), TGUserModel.class, true).obj);
        assertNotNull(call("user/emailLogin.do", params("email", email, "password", "after12"), TGUserModel.class, true).obj);
    }

    @Test
    public void logOutTurnsTheAccountIntoAGuest() {
        // The returned model is kept so its service id can be compared with the guest's after
        // logging out.
        TGUserModel user = Social.registerAndUse("secret1");
        TGUserInfoActivity a = Robolectric.buildActivity(TGUserInfoActivity.class).setup().get();
        // tap clicks the list row whose text matches the given string.
        tap(a.recyclerView, a.getString(R.string.Log_out_email));
        // The row list switches to show a Login entry once logout has finished.
        TestServer.waitFor(() -> Social.texts(a.recyclerView).contains(a.getString(R.string.Login)));
        TGUserModel guest = TGUserManager.share().getUserModel();
        assertTrue(guest.getUsername().startsWith("Guest"));
        // The guest has a different service id, so logging out switches to another account and
        // does not just rename this one.
        assertFalse(guest.getServiceId().equals(user.getServiceId()));
        assertFalse(TGUserManager.share().isLoginByEmailOrPhone());
    }

    @Test
    public void deletesTheAccountAfterConfirming() {
        TGUserModel user = Social.registerAndUse("secret1");
        TGUserInfoActivity a = Robolectric.buildActivity(TGUserInfoActivity.class).setup().get();
        // Choosing Delete account opens a confirmation dialog; the next step clicks its positive
        // button.
        tap(a.recyclerView, a.getString(R.string.Delete_account));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion ends with a logged-in user that has no email, which is a guest.
        TestServer.waitFor(() -> TGUserManager.share().isLogin() && TGUserManager.share().getUserModel().getEmail() == null);
        Social.Answer login = call("user/emailLogin.do", params("email", user.getEmail(), "password", "secret1"), TGUserModel.class, true);
        assertNull(login.obj);
        // A deleted account is refused with the same message as a wrong password.
        assertEquals("wrong email or password", login.msg);
    }

    @Test
    public void aboutUsOpensThePrivacyPolicyPage() throws Exception {
        TGUserAboutUsActivity a = Robolectric.buildActivity(TGUserAboutUsActivity.class).setup().get();
        // The entries load asynchronously, so the wait lasts until the Privacy policy text is on
        // screen.
        TestServer.waitFor(() -> Social.texts(a.findViewById(android.R.id.content)).contains(a.getString(R.string.Privacy_policy)));
        tap(a.findViewById(android.R.id.content), a.getString(R.string.Privacy_policy));
        // The shadow records the started intent but launches nothing, so the web activity is built
        // from that intent by hand.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(TGWebCommonActivity.class.getName(), started.getComponent().getClassName());
        TGWebCommonActivity web = Robolectric.buildActivity(TGWebCommonActivity.class, started).setup().get();
        // The URL the WebView was last asked to load must be the one passed in the "url" extra.
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(started.getStringExtra("url"), url);
        // The "\A" delimiter makes next() return the whole stream; try-with-resources closes the
        // stream afterwards.
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(page.next().contains("<h1>Privacy policy</h1>"));
        }
    }
}
