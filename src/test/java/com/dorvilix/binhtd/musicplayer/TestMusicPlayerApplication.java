/*
 * Resets, by reflection, the static state that Robolectric keeps from one test to the next, then
 * runs the real start-up. onCreate clears the default EventBus, the database manager's helper and
 * three singletons' instance fields, and zeroes the counters of three adapters and two player
 * fragments. Only after all of that does it call the parent's onCreate.
 */
package com.dorvilix.binhtd.musicplayer;

import com.dorvilix.binhtd.musicplayer.adapter.MyPlaylistAdapter;
import com.dorvilix.binhtd.musicplayer.adapter.PlaylistAdapter;
import com.dorvilix.binhtd.musicplayer.adapter.TrackAdapter;
import com.dorvilix.binhtd.musicplayer.database.DatabaseManager;
import com.dorvilix.binhtd.musicplayer.fragment.MediaPlayerFragment;
import com.dorvilix.binhtd.musicplayer.fragment.MiniPlayerFragment;
import com.dorvilix.binhtd.musicplayer.util.Ads.AdManager;
import com.dorvilix.binhtd.musicplayer.util.Mobvista;
import com.dorvilix.binhtd.musicplayer.util.TimeManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The app's Application for tests. Robolectric keeps static fields from one test to the next, so
 * the app's singletons, counters and the default EventBus start afresh before the real start-up.
 */
public class TestMusicPlayerApplication extends MusicPlayerApplication {
    @Override
    public void onCreate() {
        // A missing or renamed field throws a ReflectiveOperationException here, which stops
        // start-up with an IllegalStateException instead of carrying stale values into the test.
        try {
            set(EventBus.class, null, "defaultInstance", null);
            set(DatabaseManager.class, DatabaseManager.INSTANCE, "mDatabaseHelper", null);
            for (Class<?> singleton : new Class<?>[]{AdManager.class, TimeManager.class, Mobvista.class}) {
                set(singleton, null, "instance", null);
            }
            for (Class<?> counting : new Class<?>[]{PlaylistAdapter.class, MyPlaylistAdapter.class, TrackAdapter.class}) {
                set(counting, null, "count", 0);
            }
            set(MiniPlayerFragment.class, null, "countPressPlay", 0);
            set(MediaPlayerFragment.class, null, "countPlay", 0);
            set(MediaPlayerFragment.class, null, "countNav", 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Called last, so the app's own start-up runs on the cleared fields.
        super.onCreate();
    }

    /**
     * Writes value into the field called name that is declared on type itself; getDeclaredField
     * does not look at inherited fields. owner is null for a static field, or the instance that
     * holds it, as with DatabaseManager.INSTANCE.
     */
    private static void set(Class<?> type, Object owner, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
