/*
 * Shows the saved playlists in a list whose adapter starts empty and is refilled from the database
 * on every onResume, so changes made on other screens appear when the tab comes back. A row tap
 * opens TrackActivity in LOCAL mode with the playlist's id and name. Delete and rename write to
 * the database and then reload the list.
 */
package com.dorvilix.binhtd.musicplayer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvilix.binhtd.musicplayer.R;
import com.dorvilix.binhtd.musicplayer.UI.TrackActivity;
import com.dorvilix.binhtd.musicplayer.adapter.MyPlaylistAdapter;
import com.dorvilix.binhtd.musicplayer.adapter.PlaylistAdapter;
import com.dorvilix.binhtd.musicplayer.constant.TrackListType;
import com.dorvilix.binhtd.musicplayer.database.DatabaseManager;
import com.dorvilix.binhtd.musicplayer.model.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * The Favorite tab: the user's own playlists, newest first, reloaded whenever the tab resumes.
 */
public class FavoriteFragment extends Fragment implements MyPlaylistAdapter.OnItemClickListener {
    private MyPlaylistAdapter adapter;
    private TextView noPlaylist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout supplies no_playlist_text and playlist_grid, shown here as a vertical list.
        View view = inflater.inflate(R.layout.fragment_featured, container, false);
        noPlaylist = view.findViewById(R.id.no_playlist_text);
        RecyclerView recyclerView = view.findViewById(R.id.playlist_grid);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Stays empty until onResume loads the playlists.
        adapter = new MyPlaylistAdapter(getActivity(), new ArrayList<Playlist>());
        // False shows each row's options, which call removeMyPlaylist and renamePlaylist below.
        adapter.setHideOption(false);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs on first show, after onCreateView, so noPlaylist and adapter are
        // already set.
        loadPlaylists();
    }

    private void loadPlaylists() {
        List<Playlist> playlists = DatabaseManager.INSTANCE.getPlaylists();
        // The hint shows only when no playlist is saved.
        noPlaylist.setVisibility(playlists.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.updateList(playlists);
    }

    @Override
    public void onItemClick(View view, int playlistId) {
        Intent intent = new Intent(getActivity(), TrackActivity.class);
        intent.putExtra(PlaylistAdapter.PLAYLIST_ID, playlistId);
        // The name is fetched with a second database lookup, by the id as a string.
        intent.putExtra(PlaylistAdapter.PLAYLIST_NAME, DatabaseManager.INSTANCE.getPlaylist(String.valueOf(playlistId)).name);
        // LOCAL makes TrackActivity read the tracks from the database instead of the API.
        intent.putExtra(PlaylistAdapter.TRACK_LIST_TYPE, TrackListType.LOCAL);
        startActivity(intent);
    }

    @Override
    public void removeMyPlaylist(int playlistId) {
        // The playlist row and then its tracks are deleted before the list reloads.
        DatabaseManager.INSTANCE.removePlaylist(playlistId);
        DatabaseManager.INSTANCE.removeTrackByPlaylist(playlistId);
        loadPlaylists();
    }

    @Override
    public void renamePlaylist(int playlistId, String newName) {
        DatabaseManager.INSTANCE.renamePlaylist(playlistId, newName);
        loadPlaylists();
    }
}
