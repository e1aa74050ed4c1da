/*
 * Robolectric tests of the agent quotation screen against the stub dispatch server. Clicking
 * Chloe's info window on the map opens the screen, and submit confirms her trip and switches tabs.
 * An order another driver already confirmed, or No thanks, leads back to the tab screen with the
 * bid cancelled. Each fare band's minimum cost is accepted, and one dollar less raises an alert.
 */
package com.fenvorio.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import com.fenvorio.driver2.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class AgentQuotationTest extends AppTestBase {

    /** A click on Chloe's info window opens her agent job (order 103). */
    static DriverAgentQuotation openChloe() throws InterruptedException {
        map()._mv.clickInfoWindow(DriverMainActivityTest.marker("Chloe N"));
        // The screen starts asynchronously in the Current tab's group, so the helper waits for it
        // to appear there before returning it.
        idleUntil(() -> rentScreen("DriverAgentQuotation") != null);
        return (DriverAgentQuotation) rentScreen("DriverAgentQuotation");
    }

    @Test
    public void showsTheJobAndSubmitConfirmsTheTripAndSwitchesToFuture() throws Exception {
        DriverTabs tabs = loginToMap();
        DriverAgentQuotation job = openChloe();
        assertEquals("3", text(job, R.id.passengers_tv));
        assertEquals("1", text(job, R.id.baby_seats_tv));
        assertEquals("3", text(job, R.id.luggage_tv));
        assertEquals("Wagon", text(job, R.id.cartype_tv));
        assertEquals("Child seat please", text(job, R.id.comments_tv));
        assertEquals("QF1", text(job, R.id.flight_num));
        assertEquals("90.00", text(job, R.id.et_cost));

        click(job, R.id.b_submit);
        // Waiting for the switch to tab 1 also ensures the submit has run before the request log
        // is checked.
        idleUntil(() -> tabs.getTabHost().getCurrentTab() == 1);
        assertTrue(server.received().contains("confirm_trip {daction=confirm_trip, driver_id=1, order_id=103}"));
    }

    @Test
    public void anOrderAnotherDriverTookSaysSoAndCancelsTheBid() throws Exception {
        loginToMap();
        // A second driver logs in and confirms order 103 directly on the server, so John's later
        // submit finds the order taken.
        Map<String, String> mary = new HashMap<String, String>();
        mary.put("mobile_number", "0400000002");
        mary.put("password", "secret2");
        // The part after OK: is Mary's driver id, which is used as driver_id below.
        assertEquals("OK:2", server.handle("login", mary));
        mary.put("driver_id", "2");
        mary.put("order_id", "103");
        assertEquals("OK", server.handle("confirm_trip", mary));
        DriverAgentQuotation job = openChloe();
        click(job, R.id.b_submit);
        idleUntil(() -> job.getString(R.string.ORDER_ALREADY_ACCEPTED).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(nextStarted(DriverTabs.class.getName()));
        // Two cancel_bid requests for order 103 are expected. The count is polled rather than
        // checked once, because they are sent from worker threads.
        idleUntil(() -> requests("cancel_bid {daction=cancel_bid, driver_id=1, order_id=103}") == 2);
    }

    @Test
    public void noThanksCancelsTheBid() throws Exception {
        loginToMap();
        click(openChloe(), R.id.b_no_thanks);
        assertNotNull(nextStarted(DriverTabs.class.getName()));
        idleUntil(() -> requests("cancel_bid {daction=cancel_bid, driver_id=1, order_id=103}") == 2);
    }

    @Test
    public void minimumFareBands() throws Exception {
        // The loop expects one client per entry of QuotationTest.MINIMUM, numbered 150, 151 and so
        // on.
        QuotationTest.loginWithFareBands(this, "|aid=9", 150);
        int[] minimum = QuotationTest.MINIMUM;
        for (int i = 0; i < minimum.length; i++) {
            // Clears the dialogs recorded so far, so alertSaying sees only this band's alerts.
            ShadowDialog.reset();
            map().showCurrentRent(DriverApplication._instance.findClient(150 + i));
            DriverAgentQuotation job = (DriverAgentQuotation) rentScreen("DriverAgentQuotation");
            TextView cost = (TextView) job.findViewById(R.id.et_cost);
            cost.setText(Integer.toString(minimum[i]));
            // Enter in the cost field runs the screen's editor listener, which checks the minimum;
            // exactly the minimum must pass without the alert.
            job._soft_p_hide.onEditorAction(cost, 0, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertNull(alertSaying("Minimum cost for this trip is $ " + minimum[i]));
            // One less than the band's minimum must produce the alert naming that minimum.
            cost.setText(Integer.toString(minimum[i] - 1));
            job._soft_p_hide.onEditorAction(cost, 0, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertNotNull(alertSaying("Minimum cost for this trip is $ " + minimum[i]));
        }
    }
}
