/*
 * Calls DatabaseManager.INSTANCE directly on the database that Robolectric provides. The tests
 * cover the order of playlists by creation time, looking up a track by its id and its playlist id,
 * the row counts that rename and remove return, and the helper's upgrade emptying both tables. Ids
 * from add calls come back as long and are cast to int, the type the lookups and removals take.
 */
package com.dorvilix.binhtd.musicplayer.database;

import com.dorvilix.binhtd.musicplayer.model.Playlist;
import com.dorvilix.binhtd.musicplayer.model.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private static final DatabaseManager DATABASE = DatabaseManager.INSTANCE;

    /**
     * Only the title is set; every other field keeps its default.
     */
    private static Track track(String title) {
        Track track = new Track();
        track.title = title;
        return track;
    }

    @Test
    public void playlistsComeNewestFirst() throws InterruptedException {
        DATABASE.addPlaylist(new Playlist(0, "older", null));
        // created_at counts whole seconds
        Thread.sleep(1100);
        DATABASE.addPlaylist(new Playlist(0, "newer", "http://art/1.jpg"));
        // The newer playlist, with its thumbnail, is at index 0 and the older one at index 1, so
        // the list is ordered newest first.
        assertEquals("newer", DATABASE.getPlaylists().get(0).name);
        assertEquals("http://art/1.jpg", DATABASE.getPlaylists().get(0).thumbnail);
        assertEquals("older", DATABASE.getPlaylists().get(1).name);
    }

    @Test
    public void getTrackFindsATrackOnlyInItsPlaylist() {
        // addTrack takes the playlist id as an int, but getTrack takes both the track id and the
        // playlist id as strings.
        int id = (int) DATABASE.addTrack(track("Slow Dance"), 7);
        assertEquals("Slow Dance", DATABASE.getTrack(String.valueOf(id), "7").title);
        // The right track id in the wrong playlist (8) and an id with no row (999) both give null.
        assertNull(DATABASE.getTrack(String.valueOf(id), "8"));
        assertNull(DATABASE.getTrack("999", "7"));
    }

    @Test
    public void removalsCountTheRowsTheyDrop() {
        int first = (int) DATABASE.addTrack(track("a"), 1);
        DATABASE.addTrack(track("b"), 1);
        DATABASE.addTrack(track("c"), 2);
        // removeTrack matches on both track id and playlist, so removing the same row again finds
        // nothing and returns 0.
        assertEquals(1, DATABASE.removeTrack(first, 1));
        assertEquals(0, DATABASE.removeTrack(first, 1));
        // Only "b" is left in playlist 1, so one row is dropped; "c" in playlist 2 stays, as the
        // next line checks.
        assertEquals(1, DATABASE.removeTrackByPlaylist(1));
        assertEquals(1, DATABASE.getTracks("2").size());

        int playlist = (int) DATABASE.addPlaylist(new Playlist(0, "p", null));
        assertEquals(1, DATABASE.renamePlaylist(playlist, "q"));
        // playlist + 1 has no row, so the rename changes 0 rows.
        assertEquals(0, DATABASE.renamePlaylist(playlist + 1, "q"));
        assertEquals(1, DATABASE.removePlaylist(playlist));
        assertEquals(0, DATABASE.removePlaylist(playlist));
    }

    @Test
    public void aVersionChangeRecreatesEmptyTables() {
        DATABASE.addPlaylist(new Playlist(0, "p", null));
        DATABASE.addTrack(track("a"), 1);
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // onUpgrade is called directly on a second helper, going from VERSION to VERSION + 1.
        // Afterwards the manager reads both tables as empty.
        helper.onUpgrade(helper.getWritableDatabase(), DatabaseManager.VERSION, DatabaseManager.VERSION + 1);
        assertTrue(DATABASE.getPlaylists().isEmpty());
        assertTrue(DATABASE.getTracks("1").isEmpty());
    }
}
