/*
 * Tests the settings tab, index 3 of the tab screen: moves between pages of its view flipper, the
 * account balance read from the server, the login dialog with logout, and the PayPal add-money
 * panel. The settings helper switches tabs and returns the child activity. The page helper reports
 * which flipper child is shown: 0 for the main menu, 1 for About and 2 for My account.
 */
package com.fenvorio.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenvorio.driver2.R;
import com.paypal.android.MEP.PayPalActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DriverSettingsTest extends AppTestBase {

    static DriverSettings settings(DriverTabs tabs) {
        tabs.getTabHost().setCurrentTab(3);
        return (DriverSettings) tabs.getLocalActivityManager().getActivity("settings");
    }

    static int page(DriverSettings s) {
        return ((ViewFlipper) s.findViewById(R.id.settings_flipper)).getDisplayedChild();
    }

    @Test
    public void aboutAndMyAccountWithTheBalanceOrFailed() throws Exception {
        DriverSettings s = settings(loginToTabs());
        click(s, R.id.b_settings_about);
        assertEquals(1, page(s));
        click(s, R.id.back_btn);
        assertEquals(0, page(s));
        click(s, R.id.b_settings_my_acc);
        assertEquals(2, page(s));
        // The seeded balance is shown as 42.50 once it has been fetched.
        idleUntil(() -> text(s, R.id.amount_txt).equals("42.50"));

        // the dispatcher ends John's session, so the server refuses the next request
        server.handle("logout", java.util.Collections.singletonMap("driver_id", "1"));
        // Leaving My account and reopening it fetches the balance again, which now fails after the
        // server-side logout.
        click(s, R.id.ac_back);
        click(s, R.id.b_settings_my_acc);
        idleUntil(() -> text(s, R.id.amount_txt).equals("...failed..."));
    }

    @Test
    public void loginButtonOpensTheLogoutDialogWhoseLogOutReturnsToLoginLoggedOut() throws Exception {
        DriverSettings s = settings(loginToTabs());
        assertEquals("Login 0400000001", text(s, R.id.b_settings_login));
        click(s, R.id.b_settings_login);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("0400000001", ((TextView) dialog.findViewById(R.id.tv_login)).getText().toString());
        // Cancel only closes the dialog. The second open and its logout return to a new login
        // screen, clear the logged-in state and notify the server.
        dialog.findViewById(R.id.b_cancel).performClick();
        assertFalse(dialog.isShowing());

        click(s, R.id.b_settings_login);
        ShadowDialog.getLatestDialog().findViewById(R.id.b_logout).performClick();
        assertNotNull(nextStarted(DriverLogin.class.getName()));
        assertFalse(DriverApplication.isLoggedIn());
        idleUntil(() -> server.received().contains("logout {daction=logout, driver_id=1}"));
    }

    @Test
    public void addMoneyOpensTheAmountPanelAndTheCheckoutAnswersUnpaid() throws Exception {
        DriverSettings s = settings(loginToTabs());
        click(s, R.id.b_settings_my_acc);
        click(s, R.id.pay_pal_btn);
        assertEquals(View.VISIBLE, s.findViewById(R.id.enter_amount).getVisibility());
        // While the amount panel is open the PayPal button is disabled, and pressing OK with the
        // field empty raises the wrong-amount alert.
        assertFalse(s.findViewById(R.id.pay_pal_btn).isEnabled());

        click(s, R.id.amount_ok_btn);
        assertNotNull(alertSaying(s.getString(R.string.WRONG_AMOUNT_MSG)));

        ((EditText) s.findViewById(R.id.enter_amount_edit)).setText("20");
        click(s, R.id.amount_ok_btn);
        Intent checkout = nextStarted(PayPalActivity.class.getName());
        // The checkout activity finishes at once. Its result code and intent are handed back to
        // the settings screen by hand, and the screen treats them as not paid.
        Activity paypal = Robolectric.buildActivity(PayPalActivity.class, checkout).setup().get();
        assertTrue(paypal.isFinishing());
        shadowOf(s).receiveResult(checkout, shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());
        assertNotNull(alertSaying(s.getString(R.string.ERROR_WHILE_ADDING)));

        // Cancel undoes the panel fully: it is hidden, the field is cleared and the PayPal button
        // is enabled again.
        click(s, R.id.amount_cancel_btn);
        assertEquals(View.INVISIBLE, s.findViewById(R.id.enter_amount).getVisibility());
        assertEquals("", ((EditText) s.findViewById(R.id.enter_amount_edit)).getText().toString());
        assertTrue(s.findViewById(R.id.pay_pal_btn).isEnabled());
    }

    @Test
    public void anAmountThatIsNoNumberIsRefused() throws Exception {
        DriverSettings s = settings(loginToTabs());
        click(s, R.id.b_settings_my_acc);
        click(s, R.id.pay_pal_btn);
        ((EditText) s.findViewById(R.id.enter_amount_edit)).setText(".");
        click(s, R.id.amount_ok_btn);
        assertNotNull(alertSaying(s.getString(R.string.WRONG_AMOUNT_MSG)));
    }
}
