/*
 * Drives the history tab, index 2 of the logged-in tab screen, against the seeded server. The
 * first test walks the list from its two date rows into yesterday's trips and back. The second
 * checks that the stored past trips load into DriverApplication. Both wait with idleUntil because
 * the list and the date set fill in asynchronously after login.
 */
package com.fenvorio.driver;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.fenvorio.driver2.R;

import org.junit.Test;

public class DriverHistoryTest extends AppTestBase {

    @Test
    public void datesLabelledTodayAndYesterdayThenADaysTripsThenBack() throws Exception {
        DriverTabs tabs = loginToTabs();
        tabs.getTabHost().setCurrentTab(2);
        DriverHistory history = (DriverHistory) tabs.getLocalActivityManager().getActivity("History");
        ListView list = (ListView) history.findViewById(R.id.lv_history);
        // Two rows are expected, one per seeded day; waiting on the adapter count keeps the test
        // from reading rows before the dates arrive.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(history.getString(R.string.s_today), FutureJobTest.rowText(list, 0, R.id.tv_date));
        assertEquals(history.getString(R.string.s_yesterday), FutureJobTest.rowText(list, 1, R.id.tv_date));
        assertEquals(history.getString(R.string.HISTORY), text(history, R.id.header_history));

        // Clicking a date row swaps the same ListView to that day's trips, so row 0 afterwards is
        // a trip and the header takes the day's label.
        FutureJobTest.clickRow(list, 1);
        assertEquals(history.getString(R.string.s_yesterday), text(history, R.id.header_history));
        assertEquals("Hill Grace", FutureJobTest.rowText(list, 0, R.id.tv_name));
        assertEquals("Redfern", FutureJobTest.rowText(list, 0, R.id.tv_address_from));
        assertEquals("Surry Hills", FutureJobTest.rowText(list, 0, R.id.tv_address_to));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.tv_canceled).getVisibility());

        click(history, R.id.b_back);
        assertEquals(history.getString(R.string.s_today), FutureJobTest.rowText(list, 0, R.id.tv_date));
        assertEquals(View.INVISIBLE, history.findViewById(R.id.b_back).getVisibility());
    }

    @Test
    public void everyStoredPastTripIsLoadedBackIntoTheApp() throws Exception {
        DriverTabs tabs = loginToTabs();
        tabs.getTabHost().setCurrentTab(2);
        idleUntil(() -> DriverApplication._instance.getHistoryDates().size() == 2);
        DriverApplication._instance.getHistory().loadHistory();
        assertEquals(2, DriverApplication._instance.getHistory().getHistoryIds().split(",").length);
    }
}
