/*
 * Tests the current rent screen against the stub server. Order 120, seeded as confirmed to John,
 * reopens on login under id DriverCurrentRent. The tests walk through beginning and ending the
 * trip, cancelling with a reason, calling the customer, a cancellation by the customer, and the
 * customer map. One test checks that an address lookup the geocoder cannot name still returns the
 * point at once.
 */
package com.fenvorio.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvorio.driver2.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CurrentRentTest extends AppTestBase {

    /** Logs in with order 120 confirmed to John; the tab screen reopens its current rent. */
    DriverCurrentRentActivity loginToCurrentRent() throws InterruptedException {
        // Extends DriverTabsTest.ORDER with this order's own fields; the checks below expect this
        // customer, route, passenger count and comment.
        server.seed(DriverTabsTest.ORDER + "|id=120|state=confirmed|driver=1|pass=2|luggage=1|comments=Gate B");
        loginToTabs();
        return (DriverCurrentRentActivity) rentScreen("DriverCurrentRent");
    }

    @Test
    public void aPointTheGeocoderCannotNameGivesAnAddressAtOnce() throws Exception {
        // as the rent screen does, off the UI thread
        com.fenvorio.driver.Types.TAddress[] found = new com.fenvorio.driver.Types.TAddress[1];
        // Coordinates are in microdegrees, so -33883000 is -33.883 degrees. The lookup runs on its
        // own daemon thread, joined for at most five seconds.
        Thread lookup = new Thread(() -> found[0] = DriverApplication._instance.getAddressFromPoint(new GeoPoint(-33883000, 151206000)));
        lookup.setDaemon(true);
        lookup.start();
        lookup.join(5000);
        // The returned address still carries the requested point even though no name was found.
        assertEquals(-33883000, found[0]._gp.getLatitudeE6());
    }

    @Test
    public void beginThenEndTheTripReturnsToTheMapFree() throws Exception {
        DriverCurrentRentActivity rent = loginToCurrentRent();
        assertEquals("Kate Lee", text(rent, R.id.tv_customer_name));
        assertEquals("0411000120", text(rent, R.id.tv_customer_phone));
        assertEquals("Museum", text(rent, R.id.tv_from));
        assertEquals("Zoo", text(rent, R.id.tv_to));
        assertEquals("2", text(rent, R.id.passengers_tv));
        assertEquals("Gate B", text(rent, R.id.comments_tv));

        click(rent, R.id.b_trip);
        // Exactly one begin_trip for order 120 is expected.
        idleUntil(() -> requests("begin_trip {daction=begin_trip, order_id=120}") == 1);
        // The view with id 77777 is the one that reads End trip once the trip has begun, and the
        // next click uses it.
        assertEquals("End trip", ((TextView) rent.findViewById(77777)).getText().toString());
        DriverMainActivity before = map();
        click(rent, 77777);
        // map() returns a new instance once the group starts a screen again under the map's id;
        // comparing with the earlier instance detects the return.
        idleUntil(() -> map() != before);
        assertTrue(server.received().contains("close_order {daction=close_order, driver_id=1, order_id=120}"));
        // Closing leaves the driver free, and exactly one send_status with status_busy=false must
        // follow.
        assertTrue(DriverApplication._instance.getDriver().status_free);
        idleUntil(() -> requests("send_status {daction=send_status, driver_id=1, status_busy=false}") == 1);
    }

    @Test
    public void aConfirmedTripOffersToBeginIt() throws Exception {
        loginToCurrentRent();
        // Waits for the order loaded as current to reach status 5 before the button text is read.
        idleUntil(() -> DriverApplication._instance.getCurrentOrder().status == 5);
        assertEquals("Begin trip", text(rentScreen("DriverCurrentRent"), R.id.b_trip));
    }

    @Test
    public void aMonitorForAnOrderNoLongerHeldGoesBackToTheMap() throws Exception {
        loginToMap();
        DriverMainActivity before = map();
        // Order 999 is not in the seed data, so the monitor has no held order and must hand the
        // Current tab back to a new map.
        DriverRentGroup.launch("DriverMonitorCustomer",
                new Intent("ITCreate.Taxi.Driver.ACTION_DRIVER_MONITOR_CUSTOMER").putExtra(DriverParams.ORDER_ID, 999L));
        // The instanceof check comes first because map() casts whatever runs under the map's id.
        idleUntil(() -> rentScreen("DriverMainActivity") instanceof DriverMainActivity && map() != before);
    }

    @Test
    public void cancelWithAReasonReturnsToTheMap() throws Exception {
        DriverCurrentRentActivity rent = loginToCurrentRent();
        DriverMainActivity before = map();
        click(rent, R.id.b_cancel);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_cancel_reason)).setText("Car broke down");
        // The reason typed into the dialog must reach the server as the reason parameter.
        dialog.findViewById(R.id.b_cancel_booking).performClick();
        idleUntil(() -> map() != before);
        assertTrue(server.received().contains(
                "cancel_order {daction=cancel_order, driver_id=1, order_id=120, reason=Car broke down}"));
    }

    @Test
    public void theCallButtonDialsTheShownNumber() throws Exception {
        click(loginToCurrentRent(), R.id.cell_icon);
        // Matched by its action; the data must carry the number shown on the screen.
        Intent call = nextStarted(Intent.ACTION_CALL);
        assertEquals("tel:0411000120", call.getDataString());
    }

    @Test
    public void aCustomerCancellationShowsItsReasonAndOkReturnsToTheMap() throws Exception {
        loginToCurrentRent();
        // Marks order 120 as cancelled by the customer on the server, so the screen's next check
        // finds it.
        server.cancelByCustomer(120, "Flight delayed");
        // as the tab screen does for a current order, which checks it as it opens
        DriverRentGroup.launch("DriverCurrentRent", new Intent(DriverActions.ACTION_CURRENT_RENT));
        // Waits for the dialog that has the customer cancel reason view, because another dialog
        // may be shown before it.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_customer_cancel_reason) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Flight delayed", ((TextView) dialog.findViewById(R.id.tv_customer_cancel_reason)).getText().toString());
        DriverMainActivity before = map();
        dialog.findViewById(R.id.b_cancel_booking_ok).performClick();
        idleUntil(() -> map() != before);
    }

    @Test
    public void theMapIconMonitorsTheCustomerAndBackReturns() throws Exception {
        click(loginToCurrentRent(), R.id.iv_map_icon);
        DriverMonitorCustomerActivity monitor = (DriverMonitorCustomerActivity) rentScreen("DriverMonitorCustomer");
        MapView pins = (MapView) monitor.findViewById(R.id.mapView);
        // The monitor must ask for the customer's position exactly once.
        idleUntil(() -> requests("get_client_position {client_id=520") == 1);
        idleUntil(() -> {
            // Child 1 is the customer's pin; its point must reach -33.87 and 151.21 degrees, given
            // in microdegrees.
            GeoPoint customer = ((MapView.LayoutParams) pins.getChildAt(1).getLayoutParams()).point;
            return customer.getLatitudeE6() == -33870000 && customer.getLongitudeE6() == 151210000;
        });
        // The map holds exactly two children, the customer's pin at index 1 and one more.
        assertEquals(2, pins.getChildCount());
        click(monitor, R.id.b_back);
        // Back returns to the rent screen, which the group now holds under the map's id.
        assertTrue(rentScreen("DriverMainActivity") instanceof DriverCurrentRentActivity);
    }
}
