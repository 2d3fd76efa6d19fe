/*
 * Robolectric tests of the main screen's playlist tabs. Each test starts MainActivity, either
 * through AppTestCase's startProgram or with the APIs pointed at a local MockWebServer whose
 * dispatcher returns a fixed playlist body or a 500. It then finds a tab's fragment by its exact
 * class and idles the looper until that tab's views reach the expected state. The tests cover
 * which playlists the genres tab keeps, its empty text, reloading a tab whose load failed, and
 * finishing the activity while a request is still held back.
 */
package com.dorvilix.binhtd.musicplayer.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvilix.binhtd.musicplayer.AppTestCase;
import com.dorvilix.binhtd.musicplayer.R;
import com.dorvilix.binhtd.musicplayer.UI.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;

public class GenresFragmentTest extends AppTestCase {

    /**
     * Returns the first attached fragment whose runtime class equals the type exactly, so a
     * subclass does not match; throws an AssertionError naming the class when no such tab is
     * attached, which fails the calling test.
     */
    private static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void genresDropTheFeaturedAndBestPlaylists() {
        MainActivity main = startProgram().get();
        RecyclerView genres = tab(main, GenresFragment.class).getView().findViewById(R.id.playlist_grid);
        // Waits on the adapter count rather than the child count, since rows exist only after the
        // load ends; reading the children below then assumes all three rows are laid out.
        idleUntil(() -> genres.getAdapter().getItemCount() == 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < genres.getChildCount(); i++) {
            names.add(((TextView) genres.getChildAt(i).findViewById(R.id.playlist_name)).getText().toString());
        }
        // Only three names are expected, in the server's order, so any featured or best playlist
        // showing up in the genres grid fails the test.
        assertEquals("[Jazz, Rock, Electronic]", names.toString());
    }

    @Test
    public void genresShowTheEmptyTextWhenNoneIsLeft() throws Exception {
        try (MockWebServer config = new MockWebServer()) {
            config.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // Every request gets the same body: one playlist flagged featured and one
                    // flagged best, so the genres tab has nothing left to show while the best tab
                    // keeps one.
                    return new MockResponse().setBody("{\"playlists\": [{\"id\": 1, \"name\": \"F\", \"is_featured\": 1},"
                            + " {\"id\": 2, \"name\": \"B\", \"is_best_playlist\": 1}]}");
                }
            });
            pointApisAt(config.url("/").toString());
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View genresEmpty = tab(main, GenresFragment.class).getView().findViewById(R.id.no_playlist_text);
            View topEmpty = tab(main, BestFragment.class).getView().findViewById(R.id.no_playlist_text);
            idleUntil(() -> genresEmpty.getVisibility() == View.VISIBLE);
            // The best tab's empty text must stay GONE, because the one best playlist still fills
            // its list.
            assertEquals(View.GONE, topEmpty.getVisibility());
        }
    }

    @Test
    public void aTabWhoseLoadFailedLoadsAgainWhenItComesBack() throws Exception {
        try (MockWebServer config = new MockWebServer()) {
            // True makes every request get a 500 until the first load has failed; once it is set
            // to false, later requests get one best playlist.
            AtomicBoolean down = new AtomicBoolean(true);
            config.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return down.get() ? new MockResponse().setResponseCode(500) : new MockResponse()
                            .setBody("{\"playlists\": [{\"id\": 2, \"name\": \"Top 50 Pop\", \"is_best_playlist\": 1}]}");
                }
            });
            pointApisAt(config.url("/").toString());
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View loading = tab(main, BestFragment.class).getView().findViewById(R.id.playlist_loading);
            // The loading view turning GONE marks that the failed first load has finished.
            idleUntil(() -> loading.getVisibility() == View.GONE);
            down.set(false);

            ViewPager tabs = find(main, R.id.view_pager);
            // Jumping to item 2 and back to item 0 without smooth scrolling takes the best tab
            // away and brings it back; the test expects that return to request again, which now
            // succeeds with one item.
            tabs.setCurrentItem(2, false);
            tabs.setCurrentItem(0, false);
            RecyclerView top = tab(main, BestFragment.class).getView().findViewById(R.id.playlist_grid);
            idleUntil(() -> top.getAdapter().getItemCount() == 1);
        }
    }

    @Test
    public void leavingTheMainScreenBeforeASlowRequestFailsCrashesNothing() throws Exception {
        // Counted down only after the activity is finished and destroyed, so the slow 500 response
        // it gates arrives after the screen is gone.
        CountDownLatch left = new CountDownLatch(1);
        try (MockWebServer config = slowServer(left, new MockResponse().setResponseCode(500))) {
            pointApisAt(config.url("/").toString());
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            main.get().finish();
            main.pause().stop().destroy();
            left.countDown();
            // One second of idling lets the late failure reach the destroyed screen; the test
            // passes if nothing throws.
            idleFor(1000);
        }
    }
}
