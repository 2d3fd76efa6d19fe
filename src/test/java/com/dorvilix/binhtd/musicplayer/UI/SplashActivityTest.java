/*
 * Checks how the splash screen handles each kind of config answer. The stub server's good config
 * is stored through ServerConfig and hands over to MainActivity. A maintenance flag shows the
 * maintenance text and starts nothing, and an HTTP 500 shows an error toast. A request still
 * waiting when the screen is destroyed shows no dialog once it fails. The last three tests each
 * point both API base URLs at a MockWebServer of their own.
 */
package com.dorvilix.binhtd.musicplayer.UI;

import android.content.Intent;
import android.view.View;

import com.dorvilix.binhtd.musicplayer.AppTestCase;
import com.dorvilix.binhtd.musicplayer.R;
import com.dorvilix.binhtd.musicplayer.ServerConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void goodConfigIsStoredAndOpensMainActivity() {
        // setup runs create, start and resume, so the config request has already been sent when it
        // returns.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the intent, because getNextStartedActivity takes
        // it off the queue and a second call would return null.
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);

        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // Each value is read back through ServerConfig and must match what the stub server's
        // config answer holds.
        assertEquals(0, ServerConfig.getConfigInt(splash, "IS_ON_MAINTAIN"));
        assertEquals(4, ServerConfig.getConfigInt(splash, "ADS_RATE"));
        assertEquals(1, ServerConfig.getConfigInt(splash, "IS_ADS"));
        assertEquals("stub-client-id", ServerConfig.getConfigString(splash, "ACCESS_TOKEN"));
        assertEquals("Go premium: music without ads", ServerConfig.getConfigString(splash, "PREMIUM_TEXT"));
        assertEquals(300, ServerConfig.getConfigInt(splash, "INTERS_RESUME_TIME"));
        assertEquals(1, ServerConfig.getConfigInt(splash, "IS_APP_WALL"));
        assertEquals("admob", ServerConfig.getConfigString(splash, "ADS_NETWORK"));
    }

    @Test
    public void maintenanceShowsItsTextAndStaysHere() throws Exception {
        try (MockWebServer config = new MockWebServer()) {
            config.enqueue(new MockResponse().setBody("{\"is_on_maintain\": 1, \"ads_network\": \"admob\"}"));
            // pointApisAt appends "config/" to the base URL, so the request path begins with
            // /config/, as the assert below expects.
            pointApisAt(config.url("/").toString());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            View maintenance = splash.findViewById(R.id.maintenance_text);
            // The only sign of maintenance the test waits for is the text becoming visible; no
            // activity is started.
            idleUntil(() -> maintenance.getVisibility() == View.VISIBLE);

            // takeRequest returns the first request the server recorded: the base path /config/
            // followed by apps/musicplayer/config.
            assertEquals("/config/apps/musicplayer/config", config.takeRequest().getPath());
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    @Test
    public void httpErrorSaysInternetError() throws Exception {
        try (MockWebServer config = new MockWebServer()) {
            config.enqueue(new MockResponse().setResponseCode(500));
            pointApisAt(config.url("/").toString());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // A 500 answer ends in the "Internet error" toast; the test waits on the toast text
            // because no activity is started.
            idleUntil(() -> "Internet error".equals(ShadowToast.getTextOfLatestToast()));

            assertNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    @Test
    public void leavingBeforeASlowRequestFailsShowsNoDialog() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        // The latch holds the answer back until the activity is gone. DISCONNECT_AFTER_REQUEST
        // then drops the connection, so the request fails only after the screen is destroyed.
        try (MockWebServer config = slowServer(left, new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST))) {
            pointApisAt(config.url("/").toString());
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            splash.get().finish();
            // finish followed by pause, stop and destroy brings the activity down as leaving the
            // screen would, all before the answer is released.
            splash.pause().stop().destroy();
            left.countDown();
            // Idles for real time, 50 steps of 20 ms, so the failure can arrive and its callback
            // can run on the main looper.
            idleFor(1000);
            // A null latest dialog means no dialog was shown during this test.
            assertNull(ShadowDialog.getLatestDialog());
        }
    }
}
