/*
 * Unit checks that need no server. They cover TClient built straight from SAX attributes, how
 * DriverTaskProcessor.parseResponse splits replies into a Bundle, and that a slow scheduled
 * callback is not started again while still running. A last check reads back the name the customer
 * overlay shows.
 */
package com.fenvorio.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvorio.driver.Types.TClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.helpers.AttributesImpl;

@RunWith(RobolectricTestRunner.class)
public class CurrentTabRulesTest {

    /** A client element with its addresses given, plus these attribute name/value pairs. */
    static TClient client(String... kv) {
        AttributesImpl a = new AttributesImpl();
        // Every client gets the same from and to addresses in the lat=..*lng=.. form, so only the
        // attributes under test vary.
        a.addAttribute("", "from_addr", "from_addr", "CDATA", "lat=1*lng=2");
        a.addAttribute("", "to_addr", "to_addr", "CDATA", "lat=3*lng=4");
        // kv alternates names and values; an odd-length kv throws on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2)
            a.addAttribute("", kv[i], kv[i], "CDATA", kv[i + 1]);
        return new TClient(a);
    }

    @Test
    public void statusFollowsPayCostPaymentAndOrderState() {
        TClient c = client();
        // Without pay or cost the client is greyed and not waiting.
        assertEquals(TClient.CLIENT_GREYED, c.status);
        assertFalse(c.isWaiting);

        // pay alone fills cost with 25 but leaves the client greyed.
        c = client("pay", "25");
        assertEquals(TClient.CLIENT_GREYED, c.status);
        assertEquals(25.0, c.cost, 0);

        // Adding cost and arr_time makes the client quoted and waiting.
        c = client("pay", "25", "cost", "25", "arr_time", "10");
        assertEquals(TClient.CLIENT_QUOTED, c.status);
        assertTrue(c.isWaiting);

        // cash_type 2 together with a cost makes it confirmed, and the cash type is kept as
        // payment_type.
        c = client("cost", "25", "cash_type", "2");
        assertEquals(TClient.CLIENT_CONFIRMED, c.status);
        assertEquals(2, c.payment_type);

        // order_state 2 gives trip started, order_state 11 gives status 7, and order_state 7 gives
        // status 8 with the text Begin trip, so status is not a copy of order_state.
        assertEquals(TClient.CLIENT_TRIP_STARTED, client("cash_type", "2", "order_state", "2").status);
        assertEquals(7, client("order_state", "11").status);
        c = client("cash_type", "2", "order_state", "7");
        assertEquals(8, c.status);
        assertEquals("Begin trip", c.s_status);
    }

    @Test
    public void idNamesTheOrderOnlyBesideAClientId() {
        // Beside client_id, id is the order id; without client_id, id is the client id and
        // order_id gives the order.
        TClient c = client("client_id", "5", "id", "9");
        assertEquals(5, c.client_id);
        assertEquals(9, c.order_id);
        c = client("id", "5", "order_id", "9");
        assertEquals(5, c.client_id);
        assertEquals(9, c.order_id);
    }

    @Test
    public void distanceInMetresIsShownInKilometresAndPreorderTakesTrueOrOne() {
        // 12345 metres shows as 12.3, and a missing distance as 0.0.
        assertEquals("12.3", client("distance", "12345").distance);
        assertEquals("0.0", client().distance);
        // is_preorder is true for 1 and for TRUE, and false for 0.
        assertTrue(client("is_preorder", "1").pre_order);
        assertTrue(client("is_preorder", "TRUE").pre_order);
        assertFalse(client("is_preorder", "0").pre_order);
    }

    @Test
    public void parseResponseSplitsIntoErrorAndParts() {
        DriverTaskProcessor p = DriverTaskProcessor._instance;
        // A reply of OK:42 is not an error: r holds OK, and the part after the colon is both data
        // and r0, with no r1.
        android.os.Bundle b = p.parseResponse("OK:42");
        assertFalse(b.getBoolean("error"));
        assertEquals("OK", b.getString("r"));
        assertEquals("42", b.getString("data"));
        assertEquals("42", b.getString("r0"));
        assertFalse(b.containsKey("r1"));

        // A FAIL reply is an error. After the ?, the parts split on the colon into r0 and r1, and
        // r2 holds the last part again.
        b = p.parseResponse("FAIL?CANCELED:Running late");
        assertTrue(b.getBoolean("error"));
        assertEquals("CANCELED", b.getString("r0"));
        assertEquals("Running late", b.getString("r1"));
        assertEquals("Running late", b.getString("r2"));

        // Semicolons separate parts as well: r0 is 5 and r1 is x.
        b = p.parseResponse("OK;5;x");
        assertEquals("5", b.getString("r0"));
        assertEquals("x", b.getString("r1"));

        // A bare OK yields just two entries, while an XML reply is not split at all and gives an
        // empty Bundle.
        b = p.parseResponse("OK");
        assertEquals(2, b.size());
        assertTrue(p.parseResponse("<?xml version=\"1.0\"?><clients/>").isEmpty());
    }

    @Test
    public void aScheduledCheckStillRunningIsNotStartedAgain() throws Exception {
        // An AtomicInteger because doSchedule runs on the scheduler's thread, not the test's.
        java.util.concurrent.atomic.AtomicInteger runs = new java.util.concurrent.atomic.AtomicInteger();
        com.fenvorio.driver.Scheduler.DriverSchedulerCallback slow = new com.fenvorio.driver.Scheduler.DriverSchedulerCallback() {
            @Override
            protected void doSchedule() {
                runs.incrementAndGet();
                try { Thread.sleep(2500); } catch (InterruptedException e) { }
            }
        };
        // The callback sleeps 2.5 s on each run, so within the 2.8 s wait below any second start
        // would overlap the first run; runs must stay at 1.
        DriverApplication._instance.addSchedule(10000, slow);
        Thread.sleep(2800);
        // Removed before the assertion so it cannot run again during later tests.
        DriverApplication._instance.removeSchedule(slow);
        assertEquals(1, runs.get());
    }

    @Test
    public void theOverlayShowsACustomerWithNoLastNameByFirstName() {
        com.fenvorio.driver.Overlays.CustomerOverlayView overlay = new com.fenvorio.driver.Overlays.CustomerOverlayView(
                org.robolectric.RuntimeEnvironment.getApplication(), null);
        overlay.setClient(client("fname", "Kate", "sname", ""), null);
        // An empty surname still leaves the space after the first name.
        assertEquals("Kate ", ((android.widget.TextView) overlay.findViewById(com.fenvorio.driver2.R.id.tv_customer_name)).getText().toString());
    }
}
