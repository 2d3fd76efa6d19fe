/*
 * Covers the user's own playlists from end to end. One test adds a track from a remote list to a
 * new playlist through the add-playlist dialog. Another renames and removes playlists from the
 * Favorite tab. The last removes one track from a local list. The tests seed and check
 * DatabaseManager.INSTANCE directly. chooseOption presses a row's option button and then an item
 * of the popup menu it opens. Lists are read through their laid-out children, and child 0 of a
 * track list is its header.
 */
package com.dorvilix.binhtd.musicplayer.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dorvilix.binhtd.musicplayer.AppTestCase;
import com.dorvilix.binhtd.musicplayer.R;
import com.dorvilix.binhtd.musicplayer.UI.MainActivity;
import com.dorvilix.binhtd.musicplayer.UI.TrackActivity;
import com.dorvilix.binhtd.musicplayer.adapter.PlaylistAdapter;
import com.dorvilix.binhtd.musicplayer.constant.TrackListType;
import com.dorvilix.binhtd.musicplayer.database.DatabaseManager;
import com.dorvilix.binhtd.musicplayer.dialog.AddPlaylistDialog;
import com.dorvilix.binhtd.musicplayer.model.Playlist;
import com.dorvilix.binhtd.musicplayer.model.Track;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoriteFragmentTest extends AppTestCase {
    private static final DatabaseManager DATABASE = DatabaseManager.INSTANCE;

    /**
     * Builds the track screen from the intent and waits until the adapter holds more than the
     * header, which means at least one track has loaded.
     */
    private static TrackActivity open(Intent intent) {
        TrackActivity playlist = Robolectric.buildActivity(TrackActivity.class, intent).setup().get();
        RecyclerView tracks = find(playlist, R.id.track_list);
        idleUntil(() -> tracks.getAdapter().getItemCount() > 1);
        return playlist;
    }

    /**
     * Pager item 2 is the third tab, "Favorite", as MainActivityTest shows. Idling lets the pager
     * create and lay out that fragment before its view is searched.
     */
    private static RecyclerView favoriteTab(MainActivity main) {
        ((ViewPager) find(main, R.id.view_pager)).setCurrentItem(2);
        shadowOf(main.getMainLooper()).idle();
        // The tab is picked out by its type from the activity's fragments; if none is a
        // FavoriteFragment, the test fails.
        for (android.support.v4.app.Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof FavoriteFragment) {
                return tab.getView().findViewById(R.id.playlist_grid);
            }
        }
        throw new AssertionError("no Favorite tab");
    }

    /** Taps the option button of the row and the item of the menu it opens. */
    private static void chooseOption(RecyclerView list, int row, int option, int item) {
        list.getChildAt(row).findViewById(option).performClick();
        // The button's click shows a PopupMenu, which Robolectric records as the latest one. The
        // item is chosen by calling the menu's listener with that item directly.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aTrackAddedToANewPlaylistShowsInFavoriteAndInThatPlaylist() {
        MainActivity main = startProgram().get();
        TrackActivity remote = open(new Intent().putExtra(PlaylistAdapter.PLAYLIST_ID, 3)
                .putExtra(PlaylistAdapter.PLAYLIST_NAME, "Top Chill")
                .putExtra(PlaylistAdapter.TRACK_LIST_TYPE, TrackListType.REMOTE));
        // Row 1 is the first track of Top Chill, because row 0 is the header.
        chooseOption(find(remote, R.id.track_list), 1, R.id.track_option, R.id.add_playlist_option);
        AddPlaylistDialog dialog = (AddPlaylistDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_playlist_name)).setText("Road trip");
        dialog.findViewById(R.id.create_playlist).performClick();
        // Creating the playlist closes the dialog and shows the toast; the added track is the one
        // checked below as "Morning Coffee".
        assertFalse(dialog.isShowing());
        assertEquals("Added to playlist", ShadowToast.getTextOfLatestToast());

        RecyclerView favorites = favoriteTab(main);
        // This test seeds no playlists, so the new one is the only row in the tab.
        assertEquals(1, favorites.getChildCount());
        assertEquals("Road trip", text(favorites.getChildAt(0), R.id.playlist_name));
        favorites.getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // A playlist opened from the Favorite tab carries TrackListType.LOCAL, unlike the REMOTE
        // lists opened from the top lists.
        assertEquals(TrackListType.LOCAL, next.getSerializableExtra(PlaylistAdapter.TRACK_LIST_TYPE));
        TrackActivity local = open(next);
        assertEquals("Road trip", local.getTitle());
        RecyclerView tracks = find(local, R.id.track_list);
        // Two children: the header and the one track that was added.
        assertEquals(2, tracks.getChildCount());
        assertEquals("Morning Coffee", text(tracks.getChildAt(1), R.id.track_title));
    }

    @Test
    public void renameAndRemoveChangeTheDatabaseAndTheList() {
        // Both playlists are stored before startProgram, so they are already in the database when
        // the Favorite tab first shows.
        long kept = DATABASE.addPlaylist(new Playlist(0, "Old name", null));
        long removed = DATABASE.addPlaylist(new Playlist(0, "Doomed", null));
        Track track = new Track();
        track.title = "Slow Dance";
        DATABASE.addTrack(track, (int) removed);
        MainActivity main = startProgram().get();
        RecyclerView favorites = favoriteTab(main);
        assertEquals(2, favorites.getChildCount());
        // The order of the two rows is not assumed: keptRow is the row that shows "Old name", and
        // 1 - keptRow is the other one.
        int keptRow = text(favorites.getChildAt(0), R.id.playlist_name).equals("Old name") ? 0 : 1;

        chooseOption(favorites, keptRow, R.id.playlist_option, R.id.rename_playlist);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rename dialog's text field is the first child of AppCompat's custom panel.
        ViewGroup field = rename.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) field.getChildAt(0)).setText("New name");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the main-looper work posted by the button before the database is read.
        shadowOf(main.getMainLooper()).idle();
        assertEquals("New name", DATABASE.getPlaylist(String.valueOf(kept)).name);

        // Removes "Doomed". The check at the end confirms that its track rows went with it.
        chooseOption(favorites, 1 - keptRow, R.id.playlist_option, R.id.remove_playlist);
        shadowOf(main.getMainLooper()).idle();
        assertEquals(1, favorites.getChildCount());
        assertEquals("New name", text(favorites.getChildAt(0), R.id.playlist_name));
        List<Playlist> left = DATABASE.getPlaylists();
        assertEquals(1, left.size());
        assertTrue(DATABASE.getTracks(String.valueOf(removed)).isEmpty());
    }

    @Test
    public void removingATrackFromALocalListRemovesOnlyIt() {
        // Both playlists get the same two titles, so the removal below must only touch "Mine";
        // "Other" is checked at the end to still hold both.
        int mine = (int) DATABASE.addPlaylist(new Playlist(0, "Mine", null));
        int other = (int) DATABASE.addPlaylist(new Playlist(0, "Other", null));
        for (String title : new String[]{"Ocean Waves", "Golden Hour"}) {
            Track track = new Track();
            track.title = title;
            DATABASE.addTrack(track, mine);
            DATABASE.addTrack(track, other);
        }
        startProgram();
        TrackActivity local = open(new Intent().putExtra(PlaylistAdapter.PLAYLIST_ID, mine)
                .putExtra(PlaylistAdapter.PLAYLIST_NAME, "Mine")
                .putExtra(PlaylistAdapter.TRACK_LIST_TYPE, TrackListType.LOCAL));
        RecyclerView tracks = find(local, R.id.track_list);
        assertEquals("Ocean Waves", text(tracks.getChildAt(1), R.id.track_title));

        // Removes row 1, "Ocean Waves", which leaves the header plus "Golden Hour" in the list and
        // one row for "Mine" in the database.
        chooseOption(tracks, 1, R.id.track_option, R.id.remove_playlist_option);
        shadowOf(local.getMainLooper()).idle();
        assertEquals(2, tracks.getChildCount());
        assertEquals("Golden Hour", text(tracks.getChildAt(1), R.id.track_title));
        assertEquals(1, DATABASE.getTracks(String.valueOf(mine)).size());
        assertEquals(2, DATABASE.getTracks(String.valueOf(other)).size());
    }
}
