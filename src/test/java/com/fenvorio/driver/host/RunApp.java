/*
 * The exit code is 0 only when AppStart runs without failure. A startup exception or a failed test
 * leaves it at 1, and each failure prints its trace.
 */
package com.fenvorio.driver.host;

import com.fenvorio.driver.Utils;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import java.nio.file.Paths;

import dispatch.DispatchServer;

/**
 * The README's start command: runs the dispatch server replacement on a free loopback port, points
 * the app at it, and lets Robolectric, the app's host, launch SplashScreen (see AppStart).
 */
public class RunApp {
    public static void main(String[] args) {
        int rc = 1;
        try {
            // Port 0 leaves the choice of port to the server, and getPort reports the one taken;
            // the data file path is relative to the working directory.
            DispatchServer server = DispatchServer.start(0, Paths.get("stubs/dispatch/dispatch-data.txt"));
            System.setProperty(Utils.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
            Result result = JUnitCore.runClasses(AppStart.class);
            result.getFailures().forEach(f -> System.out.println(f.getTrace()));
            rc = result.wasSuccessful() ? 0 : 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(rc);
    }
}
