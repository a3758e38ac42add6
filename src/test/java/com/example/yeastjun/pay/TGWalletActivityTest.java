/*
 * Covers three rows of the user-info screen: tapRow(info, 5) opens the wallet, from which the
 * billing list and the coin goods list are reached, and tapRow(info, 12) first fetches and then
 * copies the invite code. Bills are seeded on the server with recordBill before the wallet opens,
 * so the list finds them on its first load. Each screen is taken from the intent its tap started,
 * through next().
 */
package com.example.yeastjun.pay;

import static com.example.yeastjun.support.MsgPaySupport.logInNewGuest;
import static com.example.yeastjun.support.MsgPaySupport.next;
import static com.example.yeastjun.support.MsgPaySupport.openUserInfoFromMyPage;
import static com.example.yeastjun.support.MsgPaySupport.recordBill;
import static com.example.yeastjun.support.MsgPaySupport.showsText;
import static com.example.yeastjun.support.MsgPaySupport.tapRow;
import static com.example.yeastjun.support.MsgPaySupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGWebCommonActivity;
import com.example.yeastjun.support.Social;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.user.my.TGUserInfoActivity;
import com.example.yeastjun.user.my.utils.model.TGInviteCodeModel;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.sql.TGUserModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The wallet and invite-code rows of the edit-info screen (me tab). */
@RunWith(RobolectricTestRunner.class)
public class TGWalletActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * Opens user info from the me tab and taps row 5, which has to start TGWalletActivity for
     * next() to return it.
     */
    private static TGWalletActivity openWallet() {
        TGUserInfoActivity info = openUserInfoFromMyPage();
        tapRow(info, 5);
        return next(info, TGWalletActivity.class);
    }

    @Test
    public void billingRecordsAreListedWithTheirSign() throws Exception {
        TGUserModel me = logInNewGuest();
        // Kind 2 with "12.00" is expected to show as "-12.00" and kind 1 with "60" as "+60": the
        // sign follows the kind while the amount text is kept as given.
        recordBill(me, "Monthly membership", 2, "12.00");
        recordBill(me, "Invite reward", 1, "60");
        TGWalletActivity wallet = openWallet();
        wallet.findViewById(R.id.billing_bg).performClick();

        TGBillingRecorderListActivity bills = next(wallet, TGBillingRecorderListActivity.class);
        TestServer.waitFor(() -> showsText(bills, "Monthly membership"));
        List<String> shown = texts(bills);
        assertTrue(shown.toString(), shown.contains("+60"));
        assertTrue(shown.toString(), shown.contains("-12.00"));
    }

    @Test
    public void coinGoodsAreListedAndThePurchaseTermsOpen() {
        logInNewGuest();
        TGWalletActivity wallet = openWallet();
        wallet.findViewById(R.id.recharge_text).performClick();

        TGVirtualGoodsListActivity goods = next(wallet, TGVirtualGoodsListActivity.class);
        // The goods come from the server, so the product text serves as the wait condition.
        TestServer.waitFor(() -> showsText(goods, "980 coins, the best value"));
        goods.findViewById(R.id.purchase_protocol_text).performClick();
        TGWebCommonActivity terms = next(goods, TGWebCommonActivity.class);
        // The terms link opens the common web screen with a "url" extra ending in the service
        // protocol page.
        assertTrue(terms.getIntent().getStringExtra("url").endsWith("views/serviceProtocol.html"));
    }

    @Test
    public void theInviteCodeRowFetchesTheCodeThenCopiesIt() {
        // Clears the alert dialog held by UIHelper's shared instance, so this test starts without
        // a dialog kept from an earlier test in the same process.
        UIHelper.share().mAlertDialog = null;
        Social.registerAndUse("secret1");
        TGUserInfoActivity info = openUserInfoFromMyPage();
        tapRow(info, 12);
        // The first tap only fetches; fetchInviteCodeModel's extra object is set once the reply
        // arrives.
        TestServer.waitFor(() -> info.fetchInviteCodeModel().getExtraObj() != null);
        String code = ((TGInviteCodeModel) info.fetchInviteCodeModel().getExtraObj()).getCode();
        // The row then shows the code inside the fill_in_the_user_registration text.
        TestServer.waitFor(() -> showsText(info, info.getString(R.string.fill_in_the_user_registration, code)));

        // A second tap on the same row, now that a code is known, copies it to the clipboard.
        tapRow(info, 12);
        ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
