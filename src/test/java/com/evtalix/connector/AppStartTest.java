package com.evtalix.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sdkserver.SdkServer;

/** The app starts from the manifest, shows the game page, and the SDK's first requests reach the server. */
public class AppStartTest extends AppTestBase {

    @Test
    public void startShowsGamePageAndStartsSdk() {
        AppRun app = new AppRun();
        // The page starts on the game_url string resource.
        assertEquals(app.activity.getString(R.string.game_url), app.page().getUrl());
        boolean signedInit = false;
        for (SdkServer.Call call : AppRun.server().calls()) {
            // At least one config.init call must have reached the server with a valid signature.
            signedInit |= call.signOk() && call.route().equals("config.init");
        }
        assertTrue("the SDK's init config request reached the server, signed", signedInit);
    }
}
