/*
 * Fetches the app record from the server once and shows its playlists, minus the featured and best
 * ones, in a two-column grid. onCreateView inflates the layout and builds the adapter over the
 * fragment's own playlists list, then starts the request only while isFirstLoad is set. The
 * Retrofit callback fills the list and switches the loading and empty-state views, and on an error
 * it sets isFirstLoad again so a later view retries. onDetach cancels the pending call, whose
 * onFailure then returns early.
 */
package com.dorvilix.binhtd.musicplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvilix.binhtd.musicplayer.Api.ApiBuilder;
import com.dorvilix.binhtd.musicplayer.Instance;
import com.dorvilix.binhtd.musicplayer.R;
import com.dorvilix.binhtd.musicplayer.ServerConfig;
import com.dorvilix.binhtd.musicplayer.adapter.PlaylistAdapter;
import com.dorvilix.binhtd.musicplayer.model.App;
import com.dorvilix.binhtd.musicplayer.model.Playlist;
import com.dorvilix.binhtd.musicplayer.util.Helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GenresFragment extends Fragment {
    /**
     * Obtained once when the fragment is created and used for every request.
     */
    private ApiBuilder.Service apiService = ApiBuilder.getService();
    private PlaylistAdapter adapter;
    /**
     * Handed to the adapter in initRecyclerView, so rows appended here belong to the list the
     * adapter was built with.
     */
    private List<Playlist> playlists = new ArrayList<>();
    private ProgressBar loading;
    private TextView noPlaylist;
    private RecyclerView recyclerView;
    /**
     * Starts true so the first onCreateView sends the request.
     */
    private boolean isFirstLoad = true;
    /**
     * Kept in a field so onDetach can cancel the request.
     */
    private Call<App> appCall;

    public GenresFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_featured, container, false);
        loading = view.findViewById(R.id.playlist_loading);
        noPlaylist = view.findViewById(R.id.no_playlist_text);
        recyclerView = view.findViewById(R.id.playlist_grid);
        // Must run before getApp, because the response callback calls adapter.setPlaylists and the
        // adapter is only assigned here.
        initRecyclerView();
        if(isFirstLoad){
            getApp();
        }

        return view;
    }

    private void getApp(){
        // Cleared while the request runs and after it succeeds, so a view recreated later, such
        // as when its tab comes back, skips getApp; a failure sets it again so that view retries.
        isFirstLoad = false;
        loading.setVisibility(View.VISIBLE);
        // The access token is read from the server config each time a request is built.
        appCall = apiService.getApp(Instance.appId, ServerConfig.getConfigString(getActivity(), "ACCESS_TOKEN"));
        appCall.enqueue(new Callback<App>() {
            @Override
            public void onResponse(Call<App> call, Response<App> response) {
                if(response.isSuccessful()){
                    App app = response.body();
                    // Filters app.playlists in place and returns that same list, so for 5
                    // playlists with 2 flagged, 3 remain and are shown.
                    List<Playlist> newPlaylists = getPlaylistByType(app.playlists);
                    // The empty-state text is only ever made visible here; nothing in this class
                    // hides it again.
                    if(newPlaylists.size() == 0){
                        noPlaylist.setVisibility(View.VISIBLE);
                    }
                    playlists.addAll(newPlaylists);
                    adapter.setPlaylists(newPlaylists);
                    loading.setVisibility(View.GONE);
                }else{
                    // A non-2xx reply is handled like a network failure, so the next view creation
                    // requests again.
                    isFirstLoad = true;
                    loading.setVisibility(View.GONE);
                    Helper.showMessage(getActivity(), "Server error. Please comeback later");
                }
            }

            @Override
            public void onFailure(Call<App> call, Throwable t) {
                // A call cancelled in onDetach ends here, with no activity left to show a message.
                if (call.isCanceled()) {
                    return;
                }
                isFirstLoad = true;
                loading.setVisibility(View.GONE);
                Helper.showMessage(getActivity(), "Server error. Please comeback later");
            }
        });
    }

    // Drops featured and best playlists from the given list in place
    protected List<Playlist> getPlaylistByType(List<Playlist> playlists){
        Iterator<Playlist> newPlaylistIterator =  playlists.iterator();
        while(newPlaylistIterator.hasNext()){
            Playlist playlist = newPlaylistIterator.next();
            // Only a flag equal to 1 removes a playlist; 0 or any other value keeps it.
            if(playlist.is_featured == 1 || playlist.is_best_playlist == 1){
                // Removing through the iterator avoids the ConcurrentModificationException that
                // removing inside a for-each loop would raise.
                newPlaylistIterator.remove();
            }
        }
        return playlists;
    }

    private void initRecyclerView(){
        // Two columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new PlaylistAdapter(getActivity(), playlists);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling makes Retrofit call onFailure with isCanceled() true, which the callback
        // ignores.
        appCall.cancel();
    }
}
