/*
 * Reads the playlist id, list type and title from the intent. A LOCAL list is read at once from
 * the database, and any other type, a missing one included, is fetched asynchronously from the API
 * while a spinner shows. Both paths end in showTracks, which swaps the list held here and in the
 * adapter. A tap plays the current list from that position through BaseActivity, and removing a
 * track from a local list deletes it and reloads.
 */
package com.dorvilix.binhtd.musicplayer.UI;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.dorvilix.binhtd.musicplayer.Api.SoundCloudApiBuilder;
import com.dorvilix.binhtd.musicplayer.R;
import com.dorvilix.binhtd.musicplayer.ServerConfig;
import com.dorvilix.binhtd.musicplayer.adapter.PlaylistAdapter;
import com.dorvilix.binhtd.musicplayer.adapter.TrackAdapter;
import com.dorvilix.binhtd.musicplayer.constant.TrackListType;
import com.dorvilix.binhtd.musicplayer.database.DatabaseManager;
import com.dorvilix.binhtd.musicplayer.model.Track;
import com.dorvilix.binhtd.musicplayer.util.Helper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A playlist's tracks: a remote playlist's from the SoundCloud-style API, the user's own from the
 * database. Tracks play through the player panel.
 */
public class TrackActivity extends BaseActivity implements TrackAdapter.OnItemClickListener {
    /**
     * Replaced as a whole by showTracks, so playTrack gets the same list the adapter shows.
     */
    private List<Track> trackList = new ArrayList<>();
    private TrackAdapter adapter;
    private ProgressBar loading;
    private int playlistId;
    private TrackListType trackListType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The search results layout is reused; it holds track_list, track_list_loading, the banner
        // container and the player panel.
        setContentView(R.layout.activity_search_result);

        // The id is 0 when the extra is missing.
        playlistId = getIntent().getIntExtra(PlaylistAdapter.PLAYLIST_ID, 0);
        // Null when the extra is missing; null is not LOCAL, so loadTracks then takes the remote
        // path.
        trackListType = (TrackListType) getIntent().getSerializableExtra(PlaylistAdapter.TRACK_LIST_TYPE);
        setTitle(getIntent().getStringExtra(PlaylistAdapter.PLAYLIST_NAME));
        loading = findViewById(R.id.track_list_loading);

        RecyclerView recyclerView = findViewById(R.id.track_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TrackAdapter(this, trackList, trackListType);
        adapter.setCurrentPlaylistId(playlistId);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // The list gets bottom padding once the mini player shows.
        setUpPlayerPanel(recyclerView);

        if (ServerConfig.getConfigInt(this, "IS_ADS") == 1) {
            adsNetwork.loadBanner(findViewById(R.id.banner_container));
        }
        loadTracks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's EventBus subscription when the screen is destroyed.
        adapter.unregisterEventBus();
    }

    private void loadTracks() {
        if (trackListType == TrackListType.LOCAL) {
            // Local tracks are looked up by the playlist id as a string and shown synchronously,
            // with no spinner.
            showTracks(DatabaseManager.INSTANCE.getTracks(String.valueOf(playlistId)));
            return;
        }
        loading.setVisibility(View.VISIBLE);
        // The stored ACCESS_TOKEN is sent as the client_id query parameter.
        SoundCloudApiBuilder.getService()
                .getPlaylistTracks(playlistId, ServerConfig.getConfigString(this, "ACCESS_TOKEN"))
                .enqueue(new Callback<List<Track>>() {
                    @Override
                    public void onResponse(Call<List<Track>> call, Response<List<Track>> response) {
                        // Callbacks arrive on the main thread through ApiBuilder's executor, so
                        // views can be changed directly.
                        loading.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            // A 2xx body replaces the whole list.
                            showTracks(response.body());
                        } else {
                            // Non-2xx replies and network failures show the same toast and leave
                            // the current list in place.
                            Helper.showMessage(TrackActivity.this, "Internet error");
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Track>> call, Throwable t) {
                        loading.setVisibility(View.GONE);
                        Helper.showMessage(TrackActivity.this, "Internet error");
                    }
                });
    }

    private void showTracks(List<Track> tracks) {
        trackList = tracks;
        adapter.setTracks(trackList);
    }

    @Override
    public void onPlaylistItemClick(View view, int position) {
        // The position indexes trackList, the list the adapter was last given.
        playTrack(trackList, position);
    }

    @Override
    public void removeTrackFromPlaylistLocal(int trackId, int playlistId) {
        DatabaseManager.INSTANCE.removeTrack(trackId, playlistId);
        // Reloading re-reads the local playlist from the database.
        loadTracks();
    }
}
