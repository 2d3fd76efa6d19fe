/*
 * Lists the saved playlists with their row options hidden and accepts either a tap on one or a
 * name typed for a new one. Both paths end in addTrack, which saves the track under that playlist
 * id, logs it and posts OnAddedToPlaylist.
 */
package com.dorvilix.binhtd.musicplayer.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dorvilix.binhtd.musicplayer.R;
import com.dorvilix.binhtd.musicplayer.adapter.MyPlaylistAdapter;
import com.dorvilix.binhtd.musicplayer.database.DatabaseManager;
import com.dorvilix.binhtd.musicplayer.event.OnAddedToPlaylist;
import com.dorvilix.binhtd.musicplayer.model.Playlist;
import com.dorvilix.binhtd.musicplayer.model.Track;
import com.dorvilix.binhtd.musicplayer.util.EvenLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Adds a track to one of the user's playlists, or to a new one named in the dialog. It posts
 * OnAddedToPlaylist, on which its opener dismisses it.
 */
public class AddPlaylistDialog extends AppCompatDialog implements MyPlaylistAdapter.OnItemClickListener {
    /**
     * The opening activity serves as the context for the layout manager, the adapter and the log
     * call.
     */
    private final Activity activity;
    private final Track track;

    public AddPlaylistDialog(Activity activity, Track track) {
        super(activity);
        this.activity = activity;
        this.track = track;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Add to playlist");
        setContentView(R.layout.dialog_add_playlist);

        RecyclerView playlistList = findViewById(R.id.playlist_list);
        playlistList.setLayoutManager(new LinearLayoutManager(activity));
        // Playlists are read once, when the dialog is created.
        MyPlaylistAdapter adapter = new MyPlaylistAdapter(activity, DatabaseManager.INSTANCE.getPlaylists());
        adapter.setHideOption(true);
        adapter.setOnItemClickListener(this);
        playlistList.setAdapter(adapter);

        final EditText playlistName = findViewById(R.id.new_playlist_name);
        findViewById(R.id.create_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Playlist playlist = new Playlist();
                // The name is taken exactly as typed; nothing here checks for empty or duplicate
                // names.
                playlist.name = String.valueOf(playlistName.getText());
                // The new playlist uses the track's artwork as its thumbnail.
                playlist.thumbnail = track.artworkUrl;
                // The long id returned by addPlaylist is narrowed to int for addTrack.
                addTrack((int) DatabaseManager.INSTANCE.addPlaylist(playlist));
            }
        });
    }

    private void addTrack(int playlistId) {
        // The event is posted last because the opener dismisses the dialog when it arrives, after
        // the track is already saved and logged.
        DatabaseManager.INSTANCE.addTrack(track, playlistId);
        EvenLog.favoriteTrack(track.id, track.title, activity);
        EventBus.getDefault().post(new OnAddedToPlaylist());
    }

    @Override
    public void onItemClick(View view, int playlistId) {
        // The adapter passes the tapped playlist's id, not its row position.
        addTrack(playlistId);
    }

    /**
     * Not reached: the options are hidden here.
     */
    @Override
    public void removeMyPlaylist(int playlistId) {
    }

    @Override
    public void renamePlaylist(int playlistId, String newName) {
    }
}
