/*
 * Checks, without any screens, the ordering and lookup rules of THistory and TFutureJob, how
 * TAddress parses and prints its '*'-separated key=value text, how a TFutureItem built from SAX
 * attributes derives its status, and that DriverDatesAdapter shows a date added after
 * construction. The helpers build items with only an id and a date. Dates are Unix seconds, so
 * each expected day string formats the same instant times 1000 with the format constant that
 * collection uses, which keeps the expectations in step with its locale and time zone.
 */
package com.fenvorio.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvorio.driver.Adapters.DriverDatesAdapter;
import com.fenvorio.driver.Types.TAddress;
import com.fenvorio.driver.Types.TFutureItem;
import com.fenvorio.driver.Types.TFutureJob;
import com.fenvorio.driver.Types.THistory;
import com.fenvorio.driver.Types.THistoryItem;
import com.fenvorio.driver2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.helpers.AttributesImpl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FutureAndHistoryRulesTest {
    /**
     * Seconds in a day, because item dates are Unix seconds; the new Date(...) calls below need
     * them times 1000.
     */
    static final long DAY = 86400;
    /**
     * Read once when the class loads, so every item and every expected day in a test is measured
     * from the same instant.
     */
    static final long NOW = System.currentTimeMillis() / 1000;

    /**
     * Pairs the arguments as name, value, name, value. The local name and the qualified name are
     * both the key, so a lookup by either finds it, and an odd count throws on the unpaired last
     * name.
     */
    static AttributesImpl attrs(String... kv) {
        AttributesImpl a = new AttributesImpl();
        for (int i = 0; i < kv.length; i += 2)
            a.addAttribute("", kv[i], kv[i], "CDATA", kv[i + 1]);
        return a;
    }

    static TFutureItem future(long id, long date) {
        TFutureItem f = new TFutureItem();
        f.id = id;
        f.date = date;
        return f;
    }

    /**
     * THistoryItem keeps its date as decimal text, unlike TFutureItem's long, which lets a test
     * put a non-number there.
     */
    static THistoryItem past(long id, long date) {
        THistoryItem h = new THistoryItem();
        h.id = id;
        h.date = Long.toString(date);
        return h;
    }

    /**
     * Five items are added. Days must come newest first with each day listed once, and the item
     * dated "yesterday" must add no day (three days, not four). On today, the later-added item 4
     * must lead item 2, and an unknown day gives null rather than an empty list.
     */
    @Test
    public void historyDaysComeNewestFirstWithTheLatestAddedItemFirst() {
        THistory history = new THistory();
        history.addHistoryItem(past(1, NOW - 3 * DAY));
        history.addHistoryItem(past(2, NOW));
        history.addHistoryItem(past(3, NOW - DAY));
        history.addHistoryItem(past(4, NOW));
        THistoryItem broken = past(5, 0);
        broken.date = "yesterday";
        history.addHistoryItem(broken);

        List<String> days = history.getDates();
        assertEquals(Arrays.asList(THistory._client_date_format.format(new Date(NOW * 1000)),
                THistory._client_date_format.format(new Date((NOW - DAY) * 1000)),
                THistory._client_date_format.format(new Date((NOW - 3 * DAY) * 1000))), days);
        assertEquals(4, history.getHistoryItems(days.get(0)).get(0).id);
        assertEquals(2, history.getHistoryItems(days.get(0)).get(1).id);
        assertNull(history.getHistoryItems("no such day"));
    }

    /**
     * Future days run oldest first and trips within a day run by time (id 3 at NOW+300 before id 2
     * at NOW+600). Adding id 2 again on the same day still leaves two trips, and the second is the
     * newer object itself, checked with == rather than by id.
     */
    @Test
    public void futureDaysComeOldestFirstTripsByTimeAndAnIdOnlyOncePerDay() {
        TFutureJob jobs = new TFutureJob();
        jobs.addToFuture(future(1, NOW + 2 * DAY));
        jobs.addToFuture(future(2, NOW + 600));
        jobs.addToFuture(future(3, NOW + 300));
        TFutureItem newer = future(2, NOW + 600);
        jobs.addToFuture(newer);

        List<String> days = jobs.getDates();
        assertEquals(Arrays.asList(TFutureJob._server_date_format.format(new Date((NOW + 300) * 1000)),
                TFutureJob._server_date_format.format(new Date((NOW + 2 * DAY) * 1000))), days);
        List<TFutureItem> today = jobs.getFutureItems(days.get(0));
        assertEquals(2, today.size());
        assertEquals(3, today.get(0).id);
        assertTrue(today.get(1) == newer);
        // A day string that holds no trips gives null.
        assertNull(jobs.getFutureItems("01.01.1970"));
    }

    @Test
    public void addressPartsArePositionalAndToStringParsesBack() {
        TAddress a = new TAddress();
        // Latitude and longitude are kept as millionths of a degree: -33.5 becomes -33500000 and
        // 151.25 becomes 151250000; addr1 joins street_address and street_number as "George St
        // 12".
        a.parse("lat=-33.5*lng=151.25*postal_code=2000*street_number=12*street_address=George St*locality=Sydney"
                + "*sublocality=CBD*administrative_area_level_1=NSW*country=Australia");
        assertEquals(-33500000, a._gp.getLatitudeE6());
        assertEquals(151250000, a._gp.getLongitudeE6());
        assertEquals("2000", a.post_code);
        assertEquals("George St 12", a.addr1);
        assertEquals("Sydney", a.suburb);
        assertEquals("CBD", a.subLocality);
        assertEquals("NSW", a.admin_area);
        assertEquals("Australia", a.country);

        TAddress again = new TAddress();
        // Parsing toString's own output must give back the same text.
        again.parse(a.toString());
        assertEquals(a.toString(), again.toString());

        TAddress gaps = new TAddress();
        // An unparsable lat gives 0, an empty postal_code stays empty rather than null, and keys
        // left out do not stop the ones given from being read.
        gaps.parse("lat=x*lng=2*postal_code=*street_number=5");
        assertEquals(0, gaps._gp.getLatitudeE6());
        assertEquals("", gaps.post_code);
        assertEquals("5", gaps.street_number);
    }

    /**
     * With no cost the status is 1, the item is not quoted and id is copied into clientId; a cost
     * makes it 3 and quoted; cost with opayment 2 makes it 4 "Confirmed". order_state 2, 11 and 12
     * give 5, 7 and 8, and with opayment 2 and no cost, order_state 12 still gives 8 "Begin trip".
     */
    @Test
    public void futureItemStatusFollowsCostPaymentAndOrderState() {
        TFutureItem f = new TFutureItem(attrs("id", "7", "from_place", "A", "to_place", "B"));
        assertEquals(1, f.status);
        assertFalse(f.quoted);
        assertEquals(7, f.clientId);

        f = new TFutureItem(attrs("from_place", "A", "to_place", "B", "cost", "25"));
        assertEquals(3, f.status);
        assertEquals(25.0, f.cost, 0);
        assertTrue(f.quoted);

        f = new TFutureItem(attrs("from_place", "A", "to_place", "B", "cost", "25", "opayment", "2"));
        assertEquals(4, f.status);
        assertEquals("Confirmed", f.s_status);

        assertEquals(5, new TFutureItem(attrs("from_place", "A", "to_place", "B", "order_state", "2")).status);
        assertEquals(7, new TFutureItem(attrs("from_place", "A", "to_place", "B", "order_state", "11")).status);
        f = new TFutureItem(attrs("from_place", "A", "to_place", "B", "opayment", "2", "order_state", "12"));
        assertEquals(8, f.status);
        assertEquals("Begin trip", f.s_status);
    }

    @Test
    public void aDateAddedToTheListIsShown() {
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        // The row layout id passed is 0, yet the row that getView builds must still contain
        // tv_date.
        DriverDatesAdapter dates = new DriverDatesAdapter(c, 0, new java.util.ArrayList<String>(Arrays.asList("May 01,2020")));
        dates.add("May 02,2020");
        // A null convertView makes getView build a new row for position 1, the date added last.
        android.view.View row = dates.getView(1, null, new android.widget.ListView(c));
        assertEquals("May 02,2020", ((android.widget.TextView) row.findViewById(R.id.tv_date)).getText().toString());
    }
}
