/*
 * Drives the future-jobs tab against the test server with AppTestBase's helpers. After login, tab
 * 1 shows DriverFutureGroup, whose LocalActivityManager holds the list screen as "DriverFutureJob"
 * and an opened trip as "DriverCurrentRent". The list first shows days, a tap on a day shows that
 * day's trips, and a tap on a trip opens it. The tests also check that a trip the server drops
 * disappears on the next visit, and that TFutureJob.loadFuture reads back what the app stored.
 */
package com.fenvorio.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvorio.driver.Types.TFutureItem;
import com.fenvorio.driver.Types.TFutureJob;
import com.fenvorio.driver2.R;

import org.junit.Test;

import java.util.Date;

public class FutureJobTest extends AppTestBase {

    /**
     * Looked up on every call, because going back from a trip puts a new FutureJob in the group,
     * as the first test waits for.
     */
    static FutureJob futureJob() {
        return (FutureJob) DriverFutureGroup._instance.getLocalActivityManager().getActivity("DriverFutureJob");
    }

    /** Clicks a row of the list as a person would, returning the row's view. */
    static View clickRow(ListView list, int position) {
        // Builds a fresh row with a null convertView and clicks it, with the position doubling as
        // the id.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return row;
    }

    /**
     * Rebuilds the row each time, so the text reflects what the adapter shows now, whether days or
     * trips.
     */
    static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * The seeded server holds one future trip, Henry Irwin's from Coogee to Mascot. There is one
     * day row, and a click turns it into a trip row dated with the date-time format. b_futureback
     * returns to days, and two clicks open the trip, whose b_back brings back the trip list, not
     * the days.
     */
    @Test
    public void datesThenTripsThenATripOpensAsAFutureCurrentRentWhoseBackReturns() throws Exception {
        DriverTabs tabs = loginToTabs();
        tabs.getTabHost().setCurrentTab(1);
        idleUntil(() -> ((ListView) futureJob().findViewById(R.id.lv_futurejob)).getAdapter() != null);
        ListView list = (ListView) futureJob().findViewById(R.id.lv_futurejob);
        // Taken from the app's own data, so the expected day matches whatever time the server gave
        // the trip.
        TFutureItem henry = DriverApplication._instance.getFutureJobs().getFutureItems(
                DriverApplication._instance.getFutureDates().get(0)).get(0);
        String day = TFutureJob._server_date_format.format(new Date(henry.date * 1000));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(day, rowText(list, 0, R.id.tv_date));

        clickRow(list, 0);
        assertEquals(TFutureJob._server_date_time_format.format(new Date(henry.date * 1000)), rowText(list, 0, R.id.tv_date));
        assertEquals("Coogee", rowText(list, 0, R.id.tv_address_from));
        assertEquals("Mascot", rowText(list, 0, R.id.tv_address_to));
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.tv_canceled).getVisibility());
        click(futureJob(), R.id.b_futureback);
        assertEquals(day, rowText(list, 0, R.id.tv_date));

        clickRow(list, 0);
        clickRow(list, 0);
        DriverCurrentRentActivity trip = (DriverCurrentRentActivity) DriverFutureGroup._instance.getLocalActivityManager()
                .getActivity("DriverCurrentRent");
        assertEquals("Henry Irwin", text(trip, R.id.tv_customer_name));
        assertEquals(View.VISIBLE, trip.findViewById(R.id.b_back).getVisibility());
        FutureJob before = futureJob();
        click(trip, R.id.b_back);
        // Back replaces FutureJob, so the wait is for a new instance whose adapter is already set.
        idleUntil(() -> futureJob() != before && ((ListView) futureJob().findViewById(R.id.lv_futurejob)).getAdapter() != null);
        ListView trips = (ListView) futureJob().findViewById(R.id.lv_futurejob);
        assertEquals("Coogee", rowText(trips, 0, R.id.tv_address_from));
        assertEquals(View.VISIBLE, futureJob().findViewById(R.id.b_futureback).getVisibility());
    }

    /**
     * After the customer cancels order 108, leaving the tab and returning must reload it to an
     * empty list.
     */
    @Test
    public void aTripTheServerNoLongerListsLeavesTheTabOnTheNextVisit() throws Exception {
        DriverTabs tabs = loginToTabs();
        tabs.getTabHost().setCurrentTab(1);
        idleUntil(() -> DriverApplication._instance.getFutureDates().size() == 1);
        server.cancelByCustomer(108, "Plans changed");
        tabs.getTabHost().setCurrentTab(0);
        tabs.getTabHost().setCurrentTab(1);
        idleUntil(() -> ((ListView) futureJob().findViewById(R.id.lv_futurejob)).getAdapter().getCount() == 0);
    }

    @Test
    public void everyStoredFutureTripIsLoadedBackIntoTheApp() throws Exception {
        // A second confirmed preorder, 172800 s (two days) ahead, gives two days and two stored
        // ids.
        server.seed(DriverTabsTest.ORDER + "|id=124|preorder=1|state=confirmed|driver=1|ordertime=now+172800");
        DriverTabs tabs = loginToTabs();
        tabs.getTabHost().setCurrentTab(1);
        idleUntil(() -> DriverApplication._instance.getFutureDates().size() == 2);
        DriverApplication._instance.getFutureJobs().loadFuture();
        assertEquals(2, DriverApplication._instance.getFutureJobs().getFutureIds().split(",").length);
    }

    @Test
    public void aStoredFutureTripIsReadBack() throws Exception {
        DriverTabs tabs = loginToTabs();
        tabs.getTabHost().setCurrentTab(1);
        idleUntil(() -> DriverApplication._instance.getFutureDates().size() == 1);
        TFutureJob stored = new TFutureJob();
        stored.loadFuture();
        assertEquals("108", stored.getFutureIds());
        TFutureItem henry = stored.getFutureItems(stored.getDates().get(0)).get(0);
        assertEquals("Coogee", henry.from);
        assertEquals("Henry", henry.fname);
        assertEquals("0411000108", henry.phone);
        assertEquals("Ring on arrival", henry.comments);
        assertEquals(65.0, henry.cost, 0);
        assertEquals("9.0", henry.distance);
        assertTrue(henry.preorder);
    }
}
