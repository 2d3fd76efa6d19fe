/*
 * Checks the premium header that a track list shows at position 0. When PREMIUM_TEXT is set, the
 * header shows that text, and its button opens the premium app's store page and logs an upgrade
 * event. When the text is empty, the header has no button, and still has none after the text is
 * set and the list is bound again. Each test runs startProgram first, so the config is stored
 * before the header is built.
 */
package com.dorvilix.binhtd.musicplayer.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvilix.binhtd.musicplayer.AppTestCase;
import com.dorvilix.binhtd.musicplayer.R;
import com.dorvilix.binhtd.musicplayer.ServerConfig;
import com.dorvilix.binhtd.musicplayer.UI.TrackActivity;
import com.dorvilix.binhtd.musicplayer.constant.TrackListType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackAdapterTest extends AppTestCase {

    /**
     * Opens "Top 50 Pop" (id 2) as a remote list and returns its first laid-out child, which is
     * the header.
     */
    private static View header() {
        Intent intent = new Intent().putExtra(PlaylistAdapter.PLAYLIST_ID, 2)
                .putExtra(PlaylistAdapter.PLAYLIST_NAME, "Top 50 Pop")
                .putExtra(PlaylistAdapter.TRACK_LIST_TYPE, TrackListType.REMOTE);
        TrackActivity playlist = Robolectric.buildActivity(TrackActivity.class, intent).setup().get();
        RecyclerView tracks = find(playlist, R.id.track_list);
        // More than one child means that both the header and at least one track row are laid out.
        idleUntil(() -> tracks.getChildCount() > 1);
        return tracks.getChildAt(0);
    }

    @Test
    public void thePremiumHeaderOpensThePremiumAppsStorePage() {
        startProgram();
        View header = header();
        assertEquals("Go premium: music without ads", ((TextView) header.findViewById(R.id.desc_upgrade)).getText());
        header.findViewById(R.id.up_premium).performClick();

        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is a market: URI whose id is the app's package name followed by
        // ".premium".
        assertEquals(Uri.parse("market://details?id=com.dorvilix.binhtd.musicplayer.premium"), store.getData());
        // Only the last "Answers" entry is read, which is the upgrade event.
        assertTrue(ShadowLog.getLogsForTag("Answers").get(ShadowLog.getLogsForTag("Answers").size() - 1)
                .msg.startsWith("Upgrade premium {Time="));
    }

    @Test
    public void withoutPremiumTextTheHeaderIsEmpty() {
        startProgram();
        // The empty text is stored before header() builds the list, so the header is made without
        // the button.
        ServerConfig.putConfigString(RuntimeEnvironment.getApplication(), "PREMIUM_TEXT", "");
        // The header's parent is the RecyclerView itself, so the whole list is searched below.
        RecyclerView tracks = (RecyclerView) header().getParent();
        assertNull(tracks.findViewById(R.id.up_premium));

        // the text arrives after the empty header was made, and the list is bound again from its top
        ServerConfig.putConfigString(RuntimeEnvironment.getApplication(), "PREMIUM_TEXT", "Go premium");
        tracks.getAdapter().notifyDataSetChanged();
        tracks.scrollToPosition(0);
        // Runs 100 ms of main-looper time, so the rebinding and layout posted by the calls above
        // happen before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The header built while the text was empty is kept, so the button still does not appear.
        assertNull(tracks.findViewById(R.id.up_premium));
    }
}
