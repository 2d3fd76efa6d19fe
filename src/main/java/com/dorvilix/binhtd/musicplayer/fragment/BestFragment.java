package com.dorvilix.binhtd.musicplayer.fragment;

import com.dorvilix.binhtd.musicplayer.model.Playlist;

import java.util.Iterator;
import java.util.List;

/**
 * The Top tab: the config's best playlists, loaded and shown as GenresFragment shows the genres.
 */
public class BestFragment extends GenresFragment {

    // Keeps only the best playlists of the given list, in place
    @Override
    protected List<Playlist> getPlaylistByType(List<Playlist> playlists) {
        Iterator<Playlist> iterator = playlists.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().is_best_playlist != 1) {
                iterator.remove();
            }
        }
        return playlists;
    }
}
