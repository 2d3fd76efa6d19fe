/*
 * Drives the main screen against the stub server that AppTestCase starts. Each test launches the
 * program through the splash screen and idles the main looper until the network answers arrive. It
 * then taps or types, and checks the intent that was started, the analytics events logged under
 * the "Answers" tag, and the screen that intent opens. The titles, ids and counts asserted here
 * are those that the stub server's answers hold.
 */
package com.dorvilix.binhtd.musicplayer.UI;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.dorvilix.binhtd.musicplayer.AppTestCase;
import com.dorvilix.binhtd.musicplayer.R;
import com.dorvilix.binhtd.musicplayer.ServerConfig;
import com.dorvilix.binhtd.musicplayer.adapter.PlaylistAdapter;
import com.dorvilix.binhtd.musicplayer.customView.AnimatingRefreshButtonManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void showsTheTabsAndTopListsTheBestPlaylists() {
        // startProgram returns only after the splash screen has started MainActivity, so the
        // config the splash fetched is already stored, as SplashActivityTest checks.
        MainActivity main = startProgram().get();
        TabLayout tabs = find(main, R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Top", tabs.getTabAt(0).getText());
        assertEquals("Genres", tabs.getTabAt(1).getText());
        assertEquals("Favorite", tabs.getTabAt(2).getText());

        RecyclerView top = find(main, R.id.playlist_grid);
        // The grid fills only once the playlist answer has been handled on the main looper, so the
        // test waits until both rows are laid out before reading them.
        idleUntil(() -> top.getChildCount() == 2);
        assertEquals("Top 50 Pop", ((TextView) top.getChildAt(0).findViewById(R.id.playlist_name)).getText());
        assertEquals("Top Chill", ((TextView) top.getChildAt(1).findViewById(R.id.playlist_name)).getText());
    }

    @Test
    public void aSubmittedQueryOpensTheSearchResults() {
        MainActivity main = startProgram().get();
        // The search box is the action view of the menu's search item; setQuery with submit true
        // calls the submit listener, just as pressing enter would.
        SearchView search = (SearchView) optionsMenu(main).findItem(R.id.menu_search).getActionView();
        search.setQuery("love", true);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("love", next.getStringExtra("QUERY_STRING"));
        // The first "Answers" entry is the search event, and it carries the query as the track
        // name.
        assertTrue(ShadowLog.getLogsForTag("Answers").get(0).msg.startsWith("Search track {Track name=love,"));

        // 12 titles hold "love": a first page of 10, then the page at offset 10 on scrolling to the end
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
        RecyclerView list = find(results, R.id.track_list);
        // The activity's trackList field is read directly, so the check does not depend on which
        // rows happen to be laid out.
        idleUntil(() -> results.trackList.size() == 10);
        assertEquals("Love Me Again", results.trackList.get(0).title);
        // Scrolling to the last adapter position asks for the next page. Reaching 12 items means
        // that page added 2 titles after the first 10, the last of them at index 11.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleUntil(() -> results.trackList.size() == 12);
        assertEquals("Rock and Roll Love", results.trackList.get(11).title);
    }

    @Test
    public void aTopPlaylistTapOpensItsTracks() {
        MainActivity main = startProgram().get();
        RecyclerView top = find(main, R.id.playlist_grid);
        idleUntil(() -> top.getChildCount() == 2);
        // Tapping the first row opens its playlist; the intent carries the playlist id 2 that the
        // stub gives "Top 50 Pop".
        top.getChildAt(0).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TrackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra(PlaylistAdapter.PLAYLIST_ID, 0));
        // The screen's title comes from the intent. The rows appear only after the track answer
        // arrives, hence the wait below.
        TrackActivity playlist = Robolectric.buildActivity(TrackActivity.class, next).setup().get();
        assertEquals("Top 50 Pop", playlist.getTitle());
        RecyclerView tracks = find(playlist, R.id.track_list);
        idleUntil(() -> tracks.getChildCount() > 1);
        // Child 0 is the premium header (see TrackAdapterTest), so the first track sits at child
        // 1. The item count of 8 is that header plus 7 tracks.
        assertEquals("Love Me Again", ((TextView) tracks.getChildAt(1).findViewById(R.id.track_title)).getText());
        assertEquals(8, tracks.getAdapter().getItemCount());
    }

    @Test
    public void theGiftShowsOnlyWithTheAppWallAndOpensIt() {
        MainActivity withWall = startProgram().get();
        Menu menu = optionsMenu(withWall);
        // IS_APP_WALL is 1 in the stub config, as SplashActivityTest checks, so the gift item is
        // visible.
        assertTrue(menu.findItem(R.id.menu_gift).isVisible());
        menu.findItem(R.id.menu_gift).getActionView().performClick();
        assertTrue(ShadowLog.getLogsForTag("Answers").get(0).msg.startsWith("Click Gift {Time="));
        // Only the last MobVista log entry is read, which is the wall launch; earlier entries from
        // start-up do not matter.
        String wall = ShadowLog.getLogsForTag("MobVista").get(ShadowLog.getLogsForTag("MobVista").size() - 1).msg;
        assertTrue(wall, wall.startsWith("startWall {") && wall.contains("unit_id=YOUR_MOBVISTA_APP_WALL_UNIT_ID")
                && wall.contains("wall_tab_unselected_text_color=#ffffff"));

        // After storing 0, a fresh MainActivity is built without going through the splash, so its
        // menu can only have read the stored flag.
        ServerConfig.putConfigInt(withWall, "IS_APP_WALL", 0);
        MainActivity withoutWall = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(optionsMenu(withoutWall).findItem(R.id.menu_gift).isVisible());
    }

    @Test
    public void aSpinBegunAgainAfterItsRefreshCompletedIgnoresFurtherBegins() {
        MainActivity main = startProgram().get();
        MenuItem gift = optionsMenu(main).findItem(R.id.menu_gift);
        // This manager is built on the gift item, whose action view is the thing the spin swaps.
        AnimatingRefreshButtonManager spin = new AnimatingRefreshButtonManager(main, gift);
        spin.onRefreshBeginning(() -> null);
        // the first frame draws it: the spin has started its first turn
        gift.getActionView().getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        spin.onRefreshComplete();
        // This begin comes after a completed refresh; the next begin must leave the view that it
        // set in place, and assertSame checks that it is the same object.
        spin.onRefreshBeginning(() -> null);
        View spinning = gift.getActionView();
        spin.onRefreshBeginning(() -> null);
        assertSame(spinning, gift.getActionView());
    }
}
