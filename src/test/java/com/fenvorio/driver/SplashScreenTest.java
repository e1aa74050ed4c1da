/*
 * Checks that SplashScreen starts DriverLogin after its wait and finishes itself.
 */
package com.fenvorio.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @Test
    public void splashOpensLoginAfterItsWait() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = null;
        // Polls every 100 ms for up to 10 s, since the splash starts the next screen after a
        // real-time wait; if none starts, next stays null and the test fails.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(100))
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DriverLogin.class.getName(), next.getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }
}
