/*
 * Robolectric tests of interstitial and banner ads on the main screen, checked through the lines
 * written to the log under the Admob, FAN and Answers tags. The tap tests open the first grid item
 * four times and expect an interstitial line just before the fourth opening. The resume test moves
 * the looper clock to either side of the resume interval. The banner test compares the banner
 * container with IS_ADS set and with it cleared.
 */
package com.dorvilix.binhtd.musicplayer.util.Ads;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dorvilix.binhtd.musicplayer.AppTestCase;
import com.dorvilix.binhtd.musicplayer.R;
import com.dorvilix.binhtd.musicplayer.ServerConfig;
import com.dorvilix.binhtd.musicplayer.UI.MainActivity;
import com.dorvilix.binhtd.musicplayer.UI.TrackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// TimeManager reads System.currentTimeMillis, which follows Robolectric's clock in instrumented classes
@Config(instrumentedPackages = "com.dorvilix.binhtd.musicplayer.util")
public class AdManagerTest extends AppTestCase {

    /** What the ad and analytics stand-ins logged, in order. */
    private static List<String> logs() {
        // Keeps only the ad and analytics tags, each as "tag: message", so other logging cannot
        // change the counts below.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("Admob") || item.tag.equals("FAN") || item.tag.equals("Answers")) {
                messages.add(item.tag + ": " + item.msg);
            }
        }
        return messages;
    }

    /**
     * ADS_RATE is 4 on the stub server: three taps open the playlist at once, the fourth after
     * the network's interstitial.
     */
    private static void everyFourthTapOpensThePlaylistAfterTheInterstitial(MainActivity main, String shown) {
        RecyclerView top = find(main, R.id.playlist_grid);
        idleUntil(() -> top.getChildCount() == 2);
        for (int tap = 1; tap <= 4; tap++) {
            // Clearing before each tap limits the checked lines to that tap alone.
            ShadowLog.clear();
            top.getChildAt(0).performClick();
            // Every tap, the fourth too, must start TrackActivity; on the fourth the interstitial
            // line comes before the choose event, so the ad is shown and dismissed before the
            // playlist opens. Taps 1 to 3 log one line each, and tap 4 logs two.
            assertEquals(TrackActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            List<String> logs = logs();
            String chosen = "Answers: Choose playlist {Playlist ID=2, Playlist name=Top 50 Pop,";
            if (tap < 4) {
                assertEquals(1, logs.size());
                assertTrue(logs.get(0).startsWith(chosen));
            } else {
                assertEquals(2, logs.size());
                assertEquals(shown, logs.get(0));
                assertTrue(logs.get(1).startsWith(chosen));
            }
        }
    }

    @Test
    public void admobInterstitialComesBeforeTheFourthPlaylist() {
        MainActivity main = startProgram().get();
        assertTrue(AdManager.getInstance().getNetwork() instanceof com.dorvilix.binhtd.musicplayer.util.Ads.networks.Admob);
        everyFourthTapOpensThePlaylistAfterTheInterstitial(main, "Admob: interstitial YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID shown");
    }

    @Test
    public void fanInterstitialComesBeforeTheFourthPlaylist() {
        // The first activity is stopped before the switch to FAN, so the MainActivity built next
        // uses FAN as its network.
        startProgram().pause().stop();
        AdManager.getInstance().setNetwork("FAN");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        everyFourthTapOpensThePlaylistAfterTheInterstitial(main, "FAN: interstitial YOUR_FAN_INTERSTITIAL_PLACEMENT_ID shown");
    }

    @Test
    public void theResumeInterstitialWaitsForIntersResumeTime() {
        ActivityController<MainActivity> main = startProgram();
        main.pause().stop();
        // 299 s and then 301 s bracket the resume interval: the first resume must log nothing, and
        // the second logs the interstitial followed by an Answers event.
        shadowOf(main.get().getMainLooper()).idleFor(Duration.ofSeconds(299));
        ShadowLog.clear();
        main.restart().start().resume();
        assertTrue(logs().isEmpty());

        main.pause().stop();
        shadowOf(main.get().getMainLooper()).idleFor(Duration.ofSeconds(301));
        ShadowLog.clear();
        main.restart().start().resume();
        List<String> logs = logs();
        assertEquals("Admob: interstitial YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID shown", logs.get(0));
        // The resume event's message starts with its Time attribute.
        assertTrue(logs.get(1).startsWith("Answers: Show inters on resume {Time="));
    }

    @Test
    public void bannersLoadOnlyWithIsAds() {
        MainActivity withAds = startProgram().get();
        ViewGroup banner = find(withAds, R.id.banner_container);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        // Storing IS_ADS as 0 and building a fresh activity must leave that activity's banner
        // container empty.
        ServerConfig.putConfigInt(withAds, "IS_ADS", 0);
        MainActivity withoutAds = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) find(withoutAds, R.id.banner_container)).getChildCount());
    }
}
