package com.selbera.pakistancurrentaffairs;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the web API stand-in and then the app under Robolectric from the command line
 * (see pom: exec:exec@launch).
 */
public final class AppLauncher {
    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        TestApi.start();
        Result result = new JUnitCore().run(LaunchRun.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "LAUNCH OK" : "LAUNCH FAILED");
        System.out.flush();
        // Robolectric leaves a non-daemon main-looper thread behind: without exit, exec:java (which waits
        // for non-daemon threads) and a forked JVM would both hang here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
