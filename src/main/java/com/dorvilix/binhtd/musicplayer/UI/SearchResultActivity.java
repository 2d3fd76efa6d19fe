/*
 * Shows a paged list of tracks that match the query passed in the launching intent, fetched ten at
 * a time from a remote search API and appended when the user scrolls to the end. The media player
 * service is started and bound in onStart. Once it connects, the service is posted on the event
 * bus and, if a track index was stored earlier, the mini and full player fragments are attached
 * inside a sliding panel. Tapping a row stores the loaded list and the tapped index, asks the
 * service to prepare, and expands the panel. The scroll listener and the Retrofit callbacks share
 * offset, isLoading and isLastPage, all on the main thread.
 */
package com.dorvilix.binhtd.musicplayer.UI;

import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dorvilix.binhtd.musicplayer.Api.SoundCloudApiBuilder;
import com.dorvilix.binhtd.musicplayer.R;
import com.dorvilix.binhtd.musicplayer.ServerConfig;
import com.dorvilix.binhtd.musicplayer.adapter.TrackAdapter;
import com.dorvilix.binhtd.musicplayer.constant.PlaybackStatus;
import com.dorvilix.binhtd.musicplayer.constant.TrackListType;
import com.dorvilix.binhtd.musicplayer.event.OnBoundMediaService;
import com.dorvilix.binhtd.musicplayer.event.OnNewTrack;
import com.dorvilix.binhtd.musicplayer.event.OnPanelCollapsed;
import com.dorvilix.binhtd.musicplayer.event.OnPanelExpanded;
import com.dorvilix.binhtd.musicplayer.event.OnShowIntersAds;
import com.dorvilix.binhtd.musicplayer.fragment.MediaPlayerFragment;
import com.dorvilix.binhtd.musicplayer.fragment.MiniPlayerFragment;
import com.dorvilix.binhtd.musicplayer.model.Track;
import com.dorvilix.binhtd.musicplayer.service.MediaPlayerService;
import com.dorvilix.binhtd.musicplayer.util.Ads.AdManager;
import com.dorvilix.binhtd.musicplayer.util.Ads.AdsNetwork;
import com.dorvilix.binhtd.musicplayer.util.Helper;
import com.dorvilix.binhtd.musicplayer.util.StorageUtil;
import com.dorvilix.binhtd.musicplayer.util.TimeManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragments call back through the two fragment interfaces to reach the bound service and the
 * panel, and the adapter reports row taps through its listener.
 */
public class SearchResultActivity extends BaseActivity implements TrackAdapter.OnItemClickListener,
        MiniPlayerFragment.OnMiniPlayerFragmentInteractionListener, MediaPlayerFragment.OnFragmentInteractionListener {

    private SoundCloudApiBuilder.SCService apiService = SoundCloudApiBuilder.getService();
    private RecyclerView recyclerView;
    private TrackAdapter adapter;
    /**
     * The adapter is given this same list instance, and each page is appended to it, so the
     * adapter and playAudio see every page loaded so far.
     */
    public List<Track> trackList = new ArrayList<>();
    /**
     * Null until onServiceConnected hands over the service instance.
     */
    private MediaPlayerService player;
    private LinearLayout miniPlayerContainer;
    private SlidingUpPanelLayout trackLayout;
    private LinearLayoutManager layoutManager;

    /**
     * Lets onStart bind only when not already bound and onStop unbind only when bound.
     */
    private boolean serviceBound = false;
    /**
     * Set once a page comes back empty, which stops any further requests from scrolling.
     */
    private boolean isLastPage = false;
    /**
     * True while a request is in flight, so scroll events during a request do not enqueue a second
     * one.
     */
    private boolean isLoading =  false;
    /**
     * Moves forward by 10 after each successful page, so requests go out at 0, 10, 20 and so on.
     */
    private int offset = 0;
    private ProgressBar loading;

    private String searchQuery;
    /**
     * Set once the player fragments are attached, so a later row tap does not attach them again.
     */
    private boolean isAddFragments = false;
    private LinearLayout bannerContainer;
    private AdsNetwork adsNetwork = AdManager.getInstance().getNetwork();

    /**
     * Hides the mini player while the panel is more than half open and shows it below half; at
     * exactly 0.5 the visibility stays as it was.
     */
    private SlidingUpPanelLayout.PanelSlideListener panelListener = new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View view, float slideOffset) {
            if (slideOffset > 0.5) {
                miniPlayerContainer.setVisibility(View.GONE);
            }

            if (slideOffset < 0.5) {
                miniPlayerContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            // Panel state changes go out as events so that subscribers, such as the player
            // fragments, can react without holding a reference to the panel.
            if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                EventBus.getDefault().post(new OnPanelExpanded());
            }

            if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                EventBus.getDefault().post(new OnPanelCollapsed());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        loading = findViewById(R.id.track_list_loading);
        miniPlayerContainer = findViewById(R.id.mini_player_container);
        trackLayout = findViewById(R.id.track_layout);
        bannerContainer = findViewById(R.id.banner_container);

        // Used as the search term for every page request and in the screen title.
        searchQuery = getIntent().getStringExtra("QUERY_STRING");

        initRecyclerView();
        setUpTrackLayout();
        // Requests the first page at offset 0.
        searchSongs();
        loadBannerAd();
        setTitle("Search for: " + searchQuery);
    }

    private void loadBannerAd() {
        // The banner loads only when the server config flag IS_ADS is 1.
        if (ServerConfig.getConfigInt(this, "IS_ADS") == 1) {
            adsNetwork.loadBanner(bannerContainer);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber is registered twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (!serviceBound) {
            Intent playerIntent = new Intent(this, MediaPlayerService.class);
            // Starting the service as well as binding it keeps it running after onStop unbinds, so
            // playback can continue while this screen is stopped.
            startService(playerIntent);
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (adapter != null) {
            adapter.unregisterEventBus();
        }

        if (serviceBound) {
            // The player reference is kept after unbinding, but serviceBound turns false, so the
            // player controls do nothing until onStart binds again.
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TimeManager.getInstance().resetTimeOpenApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Whether an interstitial actually appears is left to the ad network.
        adsNetwork.showResumeInterstitial();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (trackLayout != null) {
            trackLayout.removePanelSlideListener(panelListener);
        }
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.track_list);
        adapter = new TrackAdapter(this, trackList, TrackListType.REMOTE);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(this);
        setUpOnScroll();
    }

    private void setUpOnScroll() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 10 items loaded, the first visible at position 4 and 6 rows on
                // screen, 4 + 6 >= 10, so the next page is requested.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // firstVisibleItemPosition >= 0 rules out the -1 that the layout manager returns
                // when no row is visible. totalItemCount >= 10 means a first page shorter than 10
                // never triggers paging.
                if (!isLastPage && !isLoading) {
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0
                            && totalItemCount >= 10) {
                        searchSongs();
                    }
                }
            }
        });
    }

    private void setUpTrackLayout() {
        trackLayout.addPanelSlideListener(panelListener);
    }

    private void searchSongs() {
        // Also guards the direct call from onCreate, so only one request is ever in flight.
        if (!isLoading) {
            // Set before the request goes out, because scroll events keep arriving while it runs.
            isLoading = true;
            loading.setVisibility(View.VISIBLE);
            // Asks for 10 results starting at the current offset and passes the access token from
            // server config.
            apiService.searchTracks(searchQuery, 10, offset, ServerConfig.getConfigString(this, "ACCESS_TOKEN"))
                    .enqueue(new Callback<List<Track>>() {
                        @Override
                        public void onResponse(Call<List<Track>> call, Response<List<Track>> response) {
                            if (response.isSuccessful()) {
                                List<Track> tracks = response.body();
                                // Only an empty page marks the end. A page shorter than 10 leaves
                                // the next scroll free to request again.
                                if (tracks.size() == 0) {
                                    isLastPage = true;
                                }
                                trackList.addAll(tracks);
                                adapter.setTracks(trackList);
                                // The offset advances only on a successful response, so a failed
                                // page is requested again at the same offset on the next
                                // qualifying scroll.
                                offset += 10;
                            } else {
                                Helper.showMessage(SearchResultActivity.this, "Internet error");
                            }
                            loading.setVisibility(View.GONE);
                            // Cleared on both the success path and the error path, so paging can
                            // resume after an error.
                            isLoading = false;
                        }

                        @Override
                        public void onFailure(Call<List<Track>> call, Throwable t) {
                            loading.setVisibility(View.GONE);
                            isLoading = false;
                            Helper.showMessage(SearchResultActivity.this, "Internet error");
                        }
                    });
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Bound to MediaPlayerService, cast the IBinder and get the service instance
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) iBinder;
            player = binder.getService();
            serviceBound = true;

            // Subscribers such as the player fragments receive the service instance this way
            // instead of binding to it themselves.
            EventBus.getDefault().post(new OnBoundMediaService(player));
            // Runs on every connection, so a rebind after onStop replaces any fragments already in
            // the containers.
            addFragments();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };

    private void playAudio(int audioIndex) {
        StorageUtil storageUtil = new StorageUtil(getApplicationContext());
        // The whole loaded list and the tapped index are stored before prepareMedia is called.
        storageUtil.storeTracks(trackList);
        storageUtil.storeAudioIndex(audioIndex);

        player.prepareMedia();
    }

    private void addFragments() {
        StorageUtil storageUtil = new StorageUtil(this);
        int audioIndex = storageUtil.loadAudioIndex();

        // A stored index of -1 means nothing has been played yet, so no player fragments are
        // shown.
        if (audioIndex != -1) {
            MiniPlayerFragment miniPlayerFragment = new MiniPlayerFragment();
            MediaPlayerFragment mediaPlayerFragment = new MediaPlayerFragment();

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.mini_player_container, miniPlayerFragment);
            fragmentTransaction.replace(R.id.media_player_container, mediaPlayerFragment);
            // This can run from a service callback after the state has been saved, where a plain
            // commit would throw IllegalStateException.
            fragmentTransaction.commitAllowingStateLoss();

            isAddFragments = true;

            final float scale = getResources().getDisplayMetrics().density;
            // Converts 45dp to pixels, rounded to the nearest pixel: at density 2.0, 45 * 2 + 0.5
            // = 90.5, which becomes 90. The padding keeps the last row clear of the mini player.
            int pixels = (int) (45 * scale + 0.5f);
            recyclerView.setPadding(0,0,0,pixels);
        }
    }

    @Override
    public void onPressPlayerControl(View view) {
        if (serviceBound) {
            // STOP prepares the media, PAUSED resumes it and PLAYING pauses it. Any other status
            // does nothing.
            if (player.playbackStatus == PlaybackStatus.STOP) {
                player.prepareMedia();
            } else if (player.playbackStatus == PlaybackStatus.PAUSED) {
                player.resumeMedia();
            } else if (player.playbackStatus == PlaybackStatus.PLAYING) {
                player.pauseMedia();
            }
        }
    }

    @Override
    public void onPressMiniPlayerFragment() {
        trackLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Override
    public MediaPlayerService getService() {
        return player;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        // The search action from the shared main menu is hidden on this screen. Its listeners
        // return false, so the default handling applies.
        item.setVisible(false);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        return true;
    }

    @Override
    public void onPlaylistItemClick(View view, int position) {
        // The track is stored and prepared before the fragments are attached and before OnNewTrack
        // is posted.
        playAudio(position);
        if (!isAddFragments) {
            addFragments();
        }

        EventBus.getDefault().post(new OnNewTrack());
        trackLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Override
    public void removeTrackFromPlaylistLocal(int trackId, int playlistId) {

    }

    @Override
    public void onBackPressed() {
        // Back first collapses a panel that is expanded or being dragged, and leaves the screen
        // only when the panel is already collapsed.
        if (trackLayout.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING
                || trackLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            trackLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnShowIntersAds(OnShowIntersAds onShowIntersAds) {
        // Runs on the main thread and passes the callback carried by the event to the ad network.
        adsNetwork.showInterstitial(onShowIntersAds.callback, null, null);
    }
}
