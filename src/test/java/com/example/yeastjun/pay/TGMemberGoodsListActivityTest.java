/*
 * Walks the membership purchase from the me tab's user-info screen: tapRow(info, 60) leads to the
 * goods list, and buy() taps the buy button and returns the dialog that answers it. With no
 * payment completed, both attempts must end in the pay_failed message, and membership must stay
 * off in the local TGUserManager model and in the server's user detail. The second purchase checks
 * that a failed order does not stop a new one from being made.
 */
package com.example.yeastjun.pay;

import static com.example.yeastjun.support.MsgPaySupport.as;
import static com.example.yeastjun.support.MsgPaySupport.call;
import static com.example.yeastjun.support.MsgPaySupport.logInNewGuest;
import static com.example.yeastjun.support.MsgPaySupport.next;
import static com.example.yeastjun.support.MsgPaySupport.openUserInfoFromMyPage;
import static com.example.yeastjun.support.MsgPaySupport.showsText;
import static com.example.yeastjun.support.MsgPaySupport.tapRow;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.example.yeastjun.R;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.user.my.TGUserInfoActivity;
import com.example.yeastjun.utils.sql.TGUserModel;
import com.example.yeastjun.utils.usermanager.TGUserManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TGMemberGoodsListActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * Reads the dialog's standard message view; a null dialog or one without that view gives an
     * empty string, which buy() treats as not answered yet.
     */
    private static String message(Dialog dialog) {
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Taps buy and waits for the dialog that answers the payment. */
    private static Dialog buy(TGMemberGoodsListActivity screen, Dialog before) {
        screen.findViewById(R.id.buy_text).performClick();
        // Requiring a dialog other than before, with a non-empty message, skips both a stale
        // dialog and one whose text is not set yet.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != before && !message(ShadowDialog.getLatestDialog()).isEmpty());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void anUnpaidPurchaseGrantsNoMembershipAndANewOrderCanBeMade() {
        TGUserModel me = logInNewGuest();
        TGUserInfoActivity info = openUserInfoFromMyPage();
        tapRow(info, 60);
        TGMemberGoodsListActivity screen = next(info, TGMemberGoodsListActivity.class);
        TestServer.waitFor(() -> showsText(screen, "Monthly membership"));

        Dialog first = buy(screen, ShadowDialog.getLatestDialog());
        assertTrue(message(first), message(first).startsWith(screen.getString(R.string.pay_failed)));
        // The local user model and the server record are checked separately, so a grant in either
        // place fails the test.
        assertFalse(TGUserManager.share().getUserModel().jugementIsVip());
        TGUserModel onServer = (TGUserModel) call("user/getUserInfoDetail.do", as(me, "sex", 0), TGUserModel.class, true);
        assertFalse(onServer.jugementIsVip());

        // The first dialog is dismissed and then passed to buy() as before, so it cannot satisfy
        // the second wait.
        first.dismiss();
        Dialog second = buy(screen, first);
        assertNotSame(first, second);
        assertTrue(message(second), message(second).startsWith(screen.getString(R.string.pay_failed)));
    }
}
