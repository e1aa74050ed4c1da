/*
 * Tests the tab screen: each tab's screen, back-key handling, reopening a current order, and
 * preorder alerts. ORDER is the base seed line, to which each test appends an id and order state.
 * The preorder alerts appear once a fresh DriverTabs is built, and they then show one at a time.
 */
package com.fenvorio.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fenvorio.driver.Types.TFutureJob;
import com.fenvorio.driver2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

public class DriverTabsTest extends AppTestBase {

    /**
     * Looks up a child screen by its id in an activity group. The rent and futurejob tabs are
     * groups themselves, so their screens are found one level deeper.
     */
    static Activity child(ActivityGroup group, String id) {
        return group.getLocalActivityManager().getActivity(id);
    }

    static final String ORDER = "order|client_id=520|fname=Kate|sname=Lee|phone=0411000120|from_place=Museum|to_place=Zoo"
            + "|from_x=-33.87|from_y=151.21|to_x=-33.84|to_y=151.24|distance=7000|accept=60";

    @Test
    public void eachTabOpensItsScreenAndBackSendsTheTaskToTheBackground() throws Exception {
        DriverTabs tabs = loginToTabs();
        assertTrue(child((ActivityGroup) child(tabs, "rent"), "DriverMainActivity") instanceof DriverMainActivity);
        tabs.getTabHost().setCurrentTab(1);
        assertTrue(child((ActivityGroup) child(tabs, "futurejob"), "DriverFutureJob") instanceof FutureJob);
        tabs.getTabHost().setCurrentTab(2);
        assertTrue(child(tabs, "History") instanceof DriverHistory);
        tabs.getTabHost().setCurrentTab(3);
        assertTrue(child(tabs, "settings") instanceof DriverSettings);

        // Back moves the task to the background and must not finish the tab screen.
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf((Activity) tabs).isTaskMovedToBack());
        assertTrue(!tabs.isFinishing());
    }

    @Test
    public void aCurrentOrderReopensItsCurrentRentScreen() throws Exception {
        server.seed(ORDER + "|id=120|state=confirmed|driver=1");
        DriverTabs tabs = loginToTabs();
        Activity rent = child((ActivityGroup) child(tabs, "rent"), "DriverCurrentRent");
        assertTrue(rent instanceof DriverCurrentRentActivity);
        assertEquals("Kate Lee", ((TextView) rent.findViewById(R.id.tv_customer_name)).getText().toString());
    }

    static String alertFor(Activity a, long at) {
        // Order times are in seconds, hence the multiplication by 1000 before formatting with the
        // server's date-time format.
        return a.getString(R.string.PREORDER_NOTIFICATIN_DRD, TFutureJob._server_date_time_format.format(new Date(at * 1000)));
    }

    @Test
    public void todaysFutureTripsWithinHalfAnHourAlertOneAfterAnother() throws Exception {
        server.seed(ORDER + "|id=121|preorder=1|state=confirmed|driver=1|ordertime=now+120");
        server.seed(ORDER + "|id=122|preorder=1|state=confirmed|driver=1|ordertime=now+240");
        server.seed(ORDER + "|id=123|preorder=1|state=confirmed|driver=1|ordertime=now+7200");
        DriverTabs tabs = loginToTabs();
        tabs.getTabHost().setCurrentTab(1);
        idleUntil(() -> DriverApplication._instance.getFutureDates().size() > 0);

        // Building a second tab screen is what raises the preorder alerts in this test.
        Robolectric.buildActivity(DriverTabs.class).setup();
        long now = System.currentTimeMillis() / 1000;
        AlertDialog first = alertSaying(alertFor(tabs, now + 120));
        assertTrue(first.isShowing());
        // The trip 240 seconds out stays hidden until the first alert is acknowledged, then shows.
        // The trip 7200 seconds out is beyond half an hour and never alerts.
        assertEquals(null, alertSaying(alertFor(tabs, now + 240)));
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(alertSaying(alertFor(tabs, now + 240)).isShowing());
        assertEquals(null, alertSaying(alertFor(tabs, now + 7200)));
    }
}
