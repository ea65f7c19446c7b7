package com.evtalix.connector;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Starts the server stand-in before Robolectric creates GameApplication, whose first requests reach it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() {
        // Runs before Robolectric builds the Application for the first test, so its first requests
        // find the server.
        AppRun.server();
    }
}
