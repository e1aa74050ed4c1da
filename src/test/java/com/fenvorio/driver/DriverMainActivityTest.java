/*
 * Tests the map tab's customer handling against the seeded server: markers and their info windows,
 * periodic searches and order checks counted through server requests, busy and free status, quotes
 * with coupons, and customers dropping out. Most tests call loginToMap and then wait with
 * idleUntil for request counts or client lists to change, since the periodic work does not run on
 * the test's own steps. The marker helper finds a marker by title on the current map screen's map
 * view.
 */
package com.fenvorio.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.fenvorio.driver.Scheduler.DriverScheduler;
import com.fenvorio.driver.Types.TClient;
import com.fenvorio.driver2.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DriverMainActivityTest extends AppTestBase {

    /**
     * Linear scan that returns the first marker with that title, or null, so callers can also wait
     * for a marker to disappear.
     */
    static Marker marker(String title) {
        for (Marker m : map()._mv.getMarkers())
            if (title.equals(m.getTitle()))
                return m;
        return null;
    }

    @Test
    public void customersOnTheMapAreSearchedEveryTenSecondsAndSoundOnce() throws Exception {
        loginToMap();
        DriverMainActivity map = map();
        Set<String> titles = new HashSet<String>();
        for (Marker m : map._mv.getMarkers())
            titles.add(m.getTitle());
        // Five customers are expected by title, plus one marker whose title is null.
        assertTrue(titles.containsAll(java.util.Arrays.asList("Alice W", "Ben C", "Chloe N", "Dan E", "Emma F", null)));

        View window = map._mv.showInfoWindow(marker("Alice W"));
        assertEquals("Alice W", ((TextView) window.findViewById(R.id.tv_customer_name)).getText().toString());
        assertEquals("Central Station", ((TextView) window.findViewById(R.id.tv_suburb_from)).getText().toString());
        assertEquals("Sydney Airport", ((TextView) window.findViewById(R.id.tv_suburb_to)).getText().toString());
        assertTrue(((TextView) window.findViewById(R.id.tv_suburb_dist)).getText().toString().contains("12.5 km"));

        assertTrue(requests("send_position {daction=send_position, driver_id=1") >= 1);
        // At least 5 and later 10 check_order requests, with search_clients repeated, show that
        // the periodic cycles keep running.
        idleUntil(() -> requests("device_add") >= 1 && requests("check_order") >= 5);
        for (TClient c : DriverApplication._instance.getClients())
            assertTrue(c.getPlayedStatus());
        // Every client is already flagged as played. Holding the player object across another
        // search cycle and finding the same instance afterwards shows that no new sound was
        // started for known customers.
        Object player = DriverApplication.audioPlayer;
        idleUntil(15, () -> requests("search_clients") >= 2 && requests("check_order") >= 10);
        assertTrue(player == DriverApplication.audioPlayer);

        // Refresh recentres the camera exactly on the application's current location, hence the
        // zero tolerance.
        DriverApplication._instance.setCurrentLocation(-33.7, 151.0);
        click(map, R.id.b_refresh);
        LatLng camera = map._mv.getCameraTarget();
        assertEquals(-33.7, camera.latitude, 0);
        assertEquals(151.0, camera.longitude, 0);
    }

    @Test
    public void eachMarkerCarriesItsOwnCustomersTrip() throws Exception {
        loginToMap();
        for (Marker m : map()._mv.getMarkers())
            if (m.getTitle() != null) {
                // The snippet is split on '$' and its fourth field is read as the customer's order
                // id. The title must be the first name plus the initial of the last name.
                TClient c = DriverApplication._instance.findClient(Long.parseLong(m.getSnippet().split("\\$")[3]));
                assertEquals(m.getTitle(), c.first_name + " " + c.last_name.charAt(0));
            }
    }

    @Test
    public void aCustomerWhoIsGoneLeavesTheMap() throws Exception {
        loginToMap();
        server.cancelByCustomer(101, "Found a lift");
        // The customer's cancellation must remove both the client record and its marker within the
        // explicit limit passed to idleUntil.
        idleUntil(15, () -> DriverApplication._instance.findClient(101) == null && marker("Alice W") == null);
    }

    @Test
    public void freeIsSentAtOnceAndBusyAfterAskingWithdrawingEveryBid() throws Exception {
        loginToMap();
        DriverMainActivity map = map();
        click(map, R.id.b_busy);
        // Busy needs the confirmation dialog's positive button, whereas Free later changes status
        // without any dialog.
        alertSaying(map.getString(R.string.busy_dialog)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> text(map, R.id.tv_status).equals(map.getString(R.string.BUSY)));
        assertEquals(map.getResources().getColor(R.color.color_status_busy),
                ((ColorDrawable) map.findViewById(R.id.tv_status).getBackground()).getColor());
        assertTrue(server.received().contains("send_status {daction=send_status, driver_id=1, status_busy=true}"));
        // Five cancel_bid requests, matching the five customers on the map, and an empty client
        // list show that going busy withdraws every bid.
        idleUntil(() -> requests("cancel_bid") == 5);
        assertEquals(0, DriverApplication._instance.getClients().size());

        click(map, R.id.b_free);
        idleUntil(() -> text(map, R.id.tv_status).equals(map.getString(R.string.FREE)));
        assertTrue(server.received().contains("send_status {daction=send_status, driver_id=1, status_busy=false}"));
    }

    @Test
    public void aConfirmedQuoteWithACouponShowsTheReducedFareAndOpensItsCurrentRent() throws Exception {
        loginToMap();
        QuotationTest.quote(105, "60", 2);
        idleUntil(() -> alertSaying(map().getString(R.string.SUBMIT_QUOTATION_OK_MSG)) != null);
        // With a quote of 60 and a coupon of 5.00 the customer pays 55.00, which is also the cost
        // the current-rent screen shows.
        String coupon = map().getString(R.string.CUSTOMER_USED_COUPON_MSG_BEGIN) + " 5.00\n"
                + map().getString(R.string.CUSTOMER_USED_COUPON_MSG_END) + " 55.00";
        idleUntil(() -> alertSaying(coupon) != null);
        TClient emma = DriverApplication._instance.findClient(105);
        // Status 4 pairs with the Confirmed label.
        assertEquals(4, emma.status);
        assertEquals("Confirmed", emma.s_status);
        idleUntil(() -> rentScreen("DriverCurrentRent") != null);
        assertEquals("Emma Fox", text(rentScreen("DriverCurrentRent"), R.id.tv_customer_name));
        assertEquals("55.00", text(rentScreen("DriverCurrentRent"), R.id.tv_cost));
        // A looping player is expected once the confirmed order opens its current rent.
        assertTrue(DriverApplication.audioPlayer.isLooping());
    }

    @Test
    public void aCouponAboveTheCostLeavesNothingToCollect() throws Exception {
        // Seeds order 130 with a coupon of 80, more than the quote of 60. The alert then reads
        // 80.00 off and 0.00 left, and the cost ends at 0 rather than -20.
        server.seed(DriverTabsTest.ORDER + "|id=130|accept=90|coupon=80");
        DriverTabs tabs = loginToTabs();
        idleUntil(() -> DriverApplication._instance.findClient(130) != null);
        QuotationTest.quote(130, "60", 0);
        String coupon = tabs.getString(R.string.CUSTOMER_USED_COUPON_MSG_BEGIN) + " 80.00\n"
                + tabs.getString(R.string.CUSTOMER_USED_COUPON_MSG_END) + " 0.00";
        idleUntil(() -> alertSaying(coupon) != null);
        assertEquals(0.0, DriverApplication._instance.findClient(130).cost, 0);
    }

    @Test
    public void aRefusedQuoteOrACancelledOrderTakesTheCustomerOff() throws Exception {
        loginToMap();
        QuotationTest.quote(102, "50", 0);
        QuotationTest.quote(101, "70", 0);
        // Both quotes must reach the server before the customer cancels 101. Afterwards 102 is
        // expected to drop out as the refused quote, while 103, never quoted, stays.
        idleUntil(() -> requests("submit_quotation") == 2);
        server.cancelByCustomer(101, "Found a lift");
        idleUntil(15, () -> DriverApplication._instance.findClient(102) == null && DriverApplication._instance.findClient(101) == null);
        assertNotNull(DriverApplication._instance.findClient(103));
    }

    @Test
    public void aCustomersInfoWindowOpensTheQuotation() throws Exception {
        loginToMap();
        map()._mv.clickInfoWindow(marker("Alice W"));
        idleUntil(() -> rentScreen("DriverQuotation") != null);
        assertEquals(101, ((DriverQuotation) rentScreen("DriverQuotation")).order_id);
    }

    @Test
    public void aCustomerWithNoLastNameIsShownByFirstName() throws Exception {
        server.seed(DriverTabsTest.ORDER + "|id=132|sname=");
        loginToTabs();
        // With an empty last name the title is the first name followed by a space, so the lookup
        // includes that trailing space.
        idleUntil(() -> marker("Kate ") != null);
    }

    @Test
    public void twoCouponsConfirmedInOneCheckAreBothTakenOff() throws Exception {
        server.seed(DriverTabsTest.ORDER + "|id=131|coupon=10");
        loginToTabs();
        idleUntil(() -> DriverApplication._instance.findClient(131) != null && DriverApplication._instance.findClient(105) != null);
        // Quoting both orders before any check runs lets a single order check confirm the two
        // together.
        for (long id : new long[] { 105, 131 }) {
            // what a quote of 60 does on the quotation screen and at the server, which takes it
            Map<String, String> quote = new HashMap<String, String>();
            quote.put("driver_id", "1");
            quote.put("order_id", Long.toString(id));
            quote.put("cost", "60");
            server.handle("submit_quotation", quote);
            DriverApplication._instance.findClient(id).cost = 60;
            DriverApplication._instance.findClient(id).status = 3;
        }
        idleUntil(15, () -> DriverApplication._instance.findClient(105).status == 4 && DriverApplication._instance.findClient(131).status == 4);
        // Order 105 carries a coupon of 5 and 131 a coupon of 10, so 60 becomes 55 and 50
        // respectively; each is reduced once and independently.
        assertEquals(55.0, DriverApplication._instance.findClient(105).cost, 0);
        assertEquals(50.0, DriverApplication._instance.findClient(131).cost, 0);
    }

    @Test
    public void leavingTheTabsStopsTheMapsOrderChecks() throws Exception {
        typeLogin("0400000001", "secret", false);
        // Builds the tab screen directly from the started intent so the test holds its controller
        // and can pause and stop it.
        ActivityController<DriverTabs> tabs = Robolectric.buildActivity(DriverTabs.class, nextStarted(DriverActions.ACTION_TABS_ACTIVITY)).setup();
        DriverMainActivity map = map();
        tabs.pause().stop();
        // Reads the scheduler singleton's private request list by reflection. Once the tabs are
        // stopped, none of its tasks may still carry the map's _check_orders callback.
        List<?> scheduled = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(DriverScheduler.class, "_instance"), "_requests");
        for (Object task : scheduled)
            assertTrue(ReflectionHelpers.getField(task, "_callback") != map._check_orders);
    }
}
