/*
 * Exercises DriverQuotation, the quote screen the map opens for a waiting customer. It covers what
 * the screen shows, the checks on an empty or too-low cost, the submit_quotation and cancel_bid
 * requests as the server logs them, and the locked view of an order already quoted. It also covers
 * a refused quote, a preorder that asks only for a cost, and the minimum fare of each distance
 * band. open and quote drive the screen as a driver would, and results are read from views, alerts
 * and server.received().
 */
package com.fenvorio.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.fenvorio.driver.Types.TFutureJob;
import com.fenvorio.driver2.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

public class QuotationTest extends AppTestBase {

    /** Opens the quote screen the way the map does for a waiting customer. */
    static DriverQuotation open(long orderId) {
        map().showCurrentRent(DriverApplication._instance.findClient(orderId));
        return (DriverQuotation) rentScreen("DriverQuotation");
    }

    /** Quotes the cost, picking the arrival time at that index of the list (for an immediate order). */
    static DriverQuotation quote(long orderId, String cost, int arrival) {
        // An arrival index below 0 skips the picker, as a preorder hides it; otherwise it picks
        // that item of the arrival dialog, and index 2 is sent as arr_time=15 in the submit test.
        DriverQuotation q = open(orderId);
        ((EditText) q.findViewById(R.id.et_cost)).setText(cost);
        if (arrival >= 0) {
            click(q, R.id.ll_arrival);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(arrival);
        }
        click(q, R.id.b_submit);
        return q;
    }

    /**
     * Order 101 is 12.5 km with a minimum of 55. An empty cost gets MESSAGE_CINFIRM and a cost of
     * 40 gets the minimum alert; after a 300 ms wait, no submit_quotation has reached the server.
     */
    @Test
    public void showsTheOrderAndRefusesMissingOrTooLowInput() throws Exception {
        loginToMap();
        DriverQuotation q = open(101);
        assertEquals("Central Station", text(q, R.id.tv_from));
        assertEquals("Sydney Airport", text(q, R.id.tv_to));
        assertEquals("12.5 km", text(q, R.id.qt_distance));
        assertEquals("55 (Minimum cost)", ((EditText) q.findViewById(R.id.et_cost)).getHint().toString());

        click(q, R.id.b_submit);
        assertNotNull(alertSaying(q.getString(R.string.MESSAGE_CINFIRM)));
        quote(101, "40", 1);
        assertNotNull(alertSaying("Minimum cost for this trip is \n $ 55"));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, requests("submit_quotation"));
    }

    /**
     * A cost of 50 with arrival index 2 is sent as cost=50 and arr_time=15, and the map is
     * replaced. Reopening 102 shows it locked with the cost as 50.00 and no submit, and its back
     * button replaces the map again.
     */
    @Test
    public void submitSendsTheQuoteReturnsToTheMapAndTheQuotedOrderReopensLocked() throws Exception {
        loginToMap();
        DriverMainActivity before = map();
        quote(102, "50", 2);
        idleUntil(() -> alertSaying(before.getString(R.string.SUBMIT_QUOTATION_OK_MSG)) != null);
        assertTrue(server.received().contains(
                "submit_quotation {arr_time=15, cost=50, daction=submit_quotation, driver_id=1, order_id=102}"));
        assertTrue(map() != before);

        DriverQuotation locked = open(102);
        assertEquals(View.GONE, locked.findViewById(R.id.b_submit).getVisibility());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.b_back).getVisibility());
        assertTrue(!locked.findViewById(R.id.et_cost).isEnabled());
        assertEquals("50.00", text(locked, R.id.et_cost));
        DriverMainActivity again = map();
        click(locked, R.id.b_back);
        assertTrue(map() != again);
    }

    @Test
    public void aQuoteTheServerRefusesLeavesTheOrderOpenToQuoteAgain() throws Exception {
        loginToMap();
        // Cancelled on the server first, so the quote is refused and b_submit stays visible.
        server.cancelByCustomer(101, "Found a lift");
        DriverQuotation q = quote(101, "70", 0);
        idleUntil(() -> alertSaying(q.getString(R.string.SUBMIT_QUOTATION_FAIL_MSG)) != null);
        assertEquals(View.VISIBLE, open(101).findViewById(R.id.b_submit).getVisibility());
    }

    /**
     * Preorder 104 shows its date in the server date-time format and hides the arrival picker, and
     * its request carries no arr_time.
     */
    @Test
    public void aPreOrderShowsItsDateAndNeedsOnlyTheCost() throws Exception {
        loginToMap();
        DriverQuotation q = open(104);
        assertEquals(View.VISIBLE, q.findViewById(R.id.date_row).getVisibility());
        assertEquals(View.GONE, q.findViewById(R.id.arrival_lyt).getVisibility());
        long date = DriverApplication._instance.findClient(104).date;
        assertEquals(TFutureJob._server_date_time_format.format(new Date(date * 1000)), text(q, R.id.qt_date));
        quote(104, "150", -1);
        idleUntil(() -> requests("submit_quotation") == 1);
        assertTrue(server.received().contains("submit_quotation {cost=150, daction=submit_quotation, driver_id=1, order_id=104}"));
    }

    /**
     * No thanks sends cancel_bid and returns to the map, and the order later leaves the app's
     * client list.
     */
    @Test
    public void noThanksCancelsTheBidAndReturnsToTheMap() throws Exception {
        loginToMap();
        DriverMainActivity before = map();
        click(open(101), R.id.b_no_thanks);
        idleUntil(() -> map() != before);
        assertTrue(server.received().contains("cancel_bid {daction=cancel_bid, driver_id=1, order_id=101}"));
        idleUntil(15, () -> DriverApplication._instance.findClient(101) == null);
    }

    /** Trip lengths at and around the fare bands' edges, and the minimum fare of each. */
    static final int[] METRES = { 5000, 5100, 15000, 20000, 50000, 60000 };
    /**
     * Paired by index with METRES: 5000 m costs at least 44, 5100 m already 55, and 60000 m 153.
     */
    static final int[] MINIMUM = { 44, 55, 55, 74, 146, 153 };

    /** Seeds one order of each length, from the given id on, and logs in with them on the map. */
    static void loginWithFareBands(AppTestBase test, String extra, int firstId) throws InterruptedException {
        // Ids run from firstId to firstId + 5, and the login waits until the last of them is a
        // client.
        for (int i = 0; i < METRES.length; i++)
            test.server.seed(DriverTabsTest.ORDER + extra + "|id=" + (firstId + i) + "|distance=" + METRES[i]);
        loginToTabs();
        idleUntil(() -> DriverApplication._instance.findClient(firstId + METRES.length - 1) != null);
    }

    @Test
    public void minimumFareBands() throws Exception {
        loginWithFareBands(this, "", 140);
        // Each order's cost hint must read its band minimum, for example "44 (Minimum cost)" for
        // 5000 m.
        for (int i = 0; i < METRES.length; i++)
            assertEquals(MINIMUM[i] + " (Minimum cost)", ((EditText) open(140 + i).findViewById(R.id.et_cost)).getHint().toString());
    }
}
