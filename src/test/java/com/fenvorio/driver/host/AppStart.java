/*
 * A JUnit test so that RunApp can run it with JUnitCore under Robolectric; it passes unless an
 * exception is thrown, and its printed output is what matters.
 */
package com.fenvorio.driver.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvorio.driver.DriverLogin;
import com.fenvorio.driver.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The host's part of a start: launches SplashScreen, follows it to the login screen and prints what that shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent next = null;
        // Polls with no time limit, unlike SplashScreenTest, until the splash has started some
        // activity.
        while (next == null) {
            Thread.sleep(100);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        DriverLogin login = Robolectric.buildActivity(DriverLogin.class, next).setup().get();
        // Runs the work posted during setup, so the printed texts are the ones set by then.
        ShadowLooper.idleMainLooper();
        System.out.println("The login screen shows:");
        print(login.getWindow().getDecorView(), "  ");
    }

    /**
     * Walks the tree depth first, skipping any view that is not VISIBLE along with all its
     * children. Any TextView, including subclasses such as Button and EditText, prints its class
     * and text. Because indent is passed down unchanged, every line gets the same two spaces.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView)
            System.out.println(indent + v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\"");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), indent);
    }
}
